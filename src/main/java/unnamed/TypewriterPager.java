/*
 * Shows text in the bottom bar one page at a time, revealing each page character by character
 * beside a blinking indicator image. setText lays out the text box, counts lines and pages, and
 * has the renderer split the text into pages. render is called each frame to grow the reveal and
 * draw it. advance steps through the sequence: reveal the whole page, go to the next page, then
 * finish. finished, pageRevealed and scrollingBack are static, so all instances share them, and
 * the constructor resets the first two.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TypewriterPager {
    private String text = null;
    private String[] pages = null;

    private int visibleChars = 0;
    private int pageIndex = 0;
    private int textX = 0;
    private int textY = 0;
    private int textWidth = GameCanvas.width;
    private int textHeight = GameCanvas.height;
    private int lineHeight = 0;
    public int scrollOffset;
    private int maxScroll;
    private int lineCount;
    private int linesPerPage;
    private int mode;
    private int pageCursor;
    private int pageCount;
    private int flags;

    public static boolean finished = false;
    public static boolean pageRevealed = false;
    public boolean showIndicator = true;

    public TextCanvas renderer;
    public Image indicatorImage = null;

    public long blinkTick = 0;
    public long blinkPeriod = 3;
    public int blinkFrame = 0;

    public static boolean scrollingBack = false;

    public TypewriterPager(TextCanvas canvas) {
        this.renderer = canvas;
        // Line pitch in pixels, the glyph height plus the spacing; it sizes the pages and sets the
        // scroll steps.
        this.lineHeight = this.renderer.lineHeight + this.renderer.lineSpacing;
        pageRevealed = false;
        finished = false;
        reset();
        try {
            // If loading fails, the image stays null and render skips the indicator.
            this.indicatorImage = Image.createImage("/tile.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void setText(String newText) {
        this.text = newText;
        this.textX = 15;
        // The text box sits inside the bottom bar, with 15 pixels of margin on each side and 10
        // pixels taken off the top.
        this.textY = GameCanvas.height - GameData.bottomBarHeight + 10;
        this.textWidth = GameCanvas.width - 30;
        this.textHeight = GameData.bottomBarHeight - 10;
        this.lineCount = this.renderer.countLines(this.text, this.textWidth);
        // The box must be at least one line pitch tall; otherwise linesPerPage is 0 and the next
        // division throws ArithmeticException.
        this.linesPerPage = this.textHeight / this.lineHeight;
        // Round the page count up when the last page is only partly filled
        this.pageCount = (this.lineCount / this.linesPerPage) + 1;
        // For example, 7 lines at 3 per page give 7 / 3 + 1 = 3 pages, while 6 lines give 3 and
        // the exact fit drops that to 2; 0 lines give 0 pages.
        if (this.lineCount % this.linesPerPage == 0) {
            this.pageCount--;
        }
        this.scrollOffset = 0;
        this.pageCursor = 1;
        this.pages = this.renderer.paginate(this.text, this.textWidth, this.textHeight);
    }

    private void reset() {
        this.mode = 1;
        clearFlags();
        setFlag(1);
        setFlag(2);
    }

    private void setFlag(int mask) {
        if ((this.flags & mask) == 0) {
            this.flags |= mask;
        }
    }

    private void clearFlags() {
        this.flags = 0;
    }

    public final void render(Graphics g) {
        this.blinkTick++;
        if (this.blinkTick == this.blinkPeriod) {
            this.blinkFrame = (this.blinkFrame == 0) ? 1 : 0;
            this.blinkTick = 0;
        }

        if (this.indicatorImage != null && this.showIndicator) {
            // Anchor 20 is TOP | LEFT; blinkFrame moves the indicator down 5 pixels on every other
            // half-cycle, which changes every blinkPeriod frames.
            g.drawImage(this.indicatorImage, GameCanvas.width - 30, (GameCanvas.height - 30) + (this.blinkFrame * 5), 20);
        }

        if (this.pages == null) {
            this.pages = this.renderer.paginate(this.text, this.textWidth, this.textHeight);
        }

        // Reveal one more character per frame until the page is fully shown
        int quickSlotFocus = this.pages[this.pageIndex].toCharArray().length;
        if (this.visibleChars < quickSlotFocus) {
            // If advance marked the page revealed partway through, the rest of the page appears at
            // once.
            if (pageRevealed) {
                this.visibleChars = quickSlotFocus;
            } else {
                this.visibleChars++;
            }
        } else {
            // Once the full length is reached the page counts as revealed, so the next advance
            // turns the page instead of completing it.
            pageRevealed = true;
        }

        // Drawing is clipped to the text box, and the clip is then put back to the full screen on
        // both the renderer and the Graphics.
        this.renderer.setClip(true, this.textX, this.textY, this.textWidth, this.textHeight);
        String substring = this.pages[this.pageIndex].substring(0, this.visibleChars);
        this.renderer.drawWrapped(g, substring, this.textX, this.textY, this.textWidth, this.textHeight, 20);
        this.renderer.setClip(true, 0, 0, GameCanvas.width, GameCanvas.height);
        g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
    }

    public final void advance() {
        // Each call takes one step; once finished is set, further calls do nothing.
        if (!finished) {
            if (!pageRevealed) {
                pageRevealed = true;
            } else if (this.pageIndex < this.pageCount - 1) {
                this.pageIndex++;
                this.visibleChars = 0;
                pageRevealed = false;
            } else {
                finished = true;
            }
        }
    }

    public final void handleInput() {
        // Mode 0 moves by one line pitch while a key is down, clamping scrollOffset between
        // -maxScroll and 0; while scrollingBack is set, it instead slides 2 pixels per call until
        // it reaches -maxScroll, then clears the flag.
        if (this.mode == 0) {
            if (scrollingBack) {
                this.scrollOffset -= 2;
                if (this.scrollOffset <= -this.maxScroll) {
                    this.scrollOffset = -this.maxScroll;
                    scrollingBack = false;
                }
            } else {
                if (GameCanvas.isKeyDown(4100)) {
                    this.scrollOffset += this.lineHeight;
                    if (this.scrollOffset > 0) {
                        this.scrollOffset = 0;
                    }
                }
                if (GameCanvas.isKeyDown(8448)) {
                    this.scrollOffset -= this.lineHeight;
                    if (this.scrollOffset <= -this.maxScroll) {
                        this.scrollOffset = -this.maxScroll;
                    }
                }
            }
            if (this.scrollOffset <= -this.maxScroll) {
                return;
            }
            return;
        }
        // Mode 1 moves a full page of pixels per press and keeps pageCursor between 1 and
        // pageCount; for example, 3 lines of 12 pixels shift scrollOffset by 36.
        if (this.mode == 1) {
            if (GameCanvas.isKeyPressed(4100) && this.pageCursor > 1) {
                this.scrollOffset += this.linesPerPage * this.lineHeight;
                this.pageCursor--;
            }
            if (GameCanvas.isKeyPressed(8448) && this.pageCursor < this.pageCount) {
                this.scrollOffset -= this.linesPerPage * this.lineHeight;
                this.pageCursor++;
            }
        }
    }

}
