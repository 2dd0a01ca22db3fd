/*
 * Draws text with one Font and color: a scrolling single-line marquee, paging and line splitting,
 * anchored multi-line blocks with '^' highlighting, centered and shadowed strings, and width-aware
 * wrapping. paginate, countLines, measureWidth and the anchored block treat every character as one
 * glyph as wide as '啊', while the five-argument drawWrapped uses each character's own width.
 * paginate must run before drawWrappedLines because it fills charsPerLine; the seven-argument
 * drawWrapped calls them in that order. scrollOffset, highlighted and columnIndex carry state
 * between calls.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextCanvas {
	public Font font;
	private int cjkCharWidth;
	public int lineSpacing;
	public boolean clipEnabled;
	public int clipX;
	public int clipY;
	public int clipWidth;
	public int clipHeight;
	/**
	 * Pixels the marquee has moved left; 0 puts the text's start at the right edge.
	 */
	private int scrollOffset;
	public int defaultColor;
	private int columnSpacing;
	public int textLength;
	public int charsPerLine;
	public int linesPerPage;
	public int charsPerPage;
	public static int defaultFontSize;
	public byte columnIndex;
	public boolean highlighted;
	public int lineHeight;
	public int color;

	static {
		TextCanvas.defaultFontSize = 12;
	}

	public TextCanvas(final Font font, final int color) {
		this.defaultColor = 0;
		this.scrollOffset = 0;
		this.textLength = 0;
		this.charsPerLine = 0;
		this.linesPerPage = 0;
		this.charsPerPage = 0;
		this.columnIndex = 0;
		this.highlighted = false;
		this.color = 0;
		this.font = font;
		this.color = color;
		this.lineHeight = this.font.getHeight();
		this.font.charWidth(' ');
		this.cjkCharWidth = this.font.charWidth('啊');
	}

	public final void setClip(final boolean clipEnabled, final int clipX, final int clipY, final int clipWidth, final int clipHeight) {
		this.clipEnabled = clipEnabled;
		this.clipX = clipX;
		this.clipY = clipY;
		this.clipWidth = clipWidth;
		this.clipHeight = clipHeight;
	}

	public final void setFont(final Font font) {
		if (font != null) {
			this.font = null;
			this.font = font;
			this.lineHeight = this.font.getHeight();
			this.font.charWidth(' ');
			this.cjkCharWidth = this.font.charWidth('啊');
		}
	}

	public final void resetScroll() {
		this.scrollOffset = 0;
	}

	public final void drawScrolling(final Graphics graphics, final String s, final int x, final int y, final int width) {
		graphics.setColor(this.color);
		graphics.setClip(x, y, width, this.lineHeight + 4);
		graphics.setFont(GameData.plainSmallFont);
		// Text that fits is drawn still; longer text starts at the right edge plus scrollOffset
		// and moves 3 px left per call. Once it has travelled width plus its measured width,
		// scrollOffset returns to 0 and it re-enters from the right.
		if (this.measureWidth(s) <= width) {
			graphics.drawString(s, x, y, 20);
		}
		else {
			graphics.drawString(s, this.scrollOffset + x + width, y, 20);
			this.scrollOffset -= 3;
		}
		if (-this.scrollOffset > width + this.measureWidth(s)) {
			this.scrollOffset = 0;
		}
		graphics.setClip(0, 0, GameCanvas.width, GameCanvas.height);
	}

	public final int measureWidth(final String s) {
		// Every character counts as wide as '啊': 5 characters at 12 px give 60.
		final int charWidth = this.font.charWidth('啊');
		return charWidth * s.toCharArray().length;
	}

	public final String[] paginate(final String s, final int width, final int height) {
		this.textLength = s.toCharArray().length;
		// Example: width 120 with 12 px glyphs plus 1 px spacing gives 9 per line; height 60 with
		// lineHeight 14 and lineSpacing 2 gives 3 lines, so 27 per page, and 30 characters become
		// pages [0, 27) and [27, 30). If fewer than one glyph or one line fits, the page division
		// throws ArithmeticException.
		this.charsPerLine = width / (this.cjkCharWidth + this.getColumnSpacing());
		this.linesPerPage = height / (this.lineHeight + this.lineSpacing);
		this.charsPerPage = this.charsPerLine * this.linesPerPage;
		// An empty string still yields one empty page, since -1 / 27 truncates to 0.
		final int pageCount = (this.textLength - 1) / this.charsPerPage + 1;
		final String[] pageTexts = new String[pageCount];
		for (int i = 0; i < pageCount; ++i) {
			if (i == pageCount - 1) {
				pageTexts[i] = s.substring(this.charsPerPage * i, this.textLength);
			}
			else {
				pageTexts[i] = s.substring(this.charsPerPage * i, this.charsPerPage * (i + 1));
			}
		}
		return pageTexts;
	}

	public final int countLines(final String s, final int width) {
		int length = 0;
		length = s.toCharArray().length;
		// Rounds up: 20 characters at 9 per line give 3 lines.
		final int perLine = width / (this.cjkCharWidth + this.getColumnSpacing());
		int lines = length / perLine;
		if (length % perLine != 0) {
			++lines;
		}
		return lines;
	}

	public final Object[] drawWrapped(final Graphics graphics, final String s, final int x, final int y, final int width, final int height, final int anchor) {
		// Called for its side effect of setting charsPerLine and the page sizes drawWrappedLines
		// needs; the page array is discarded and null is returned.
		this.paginate(s, width, height);
		this.drawWrappedLines(graphics, s, x, y, width, height, anchor);
		return null;
	}

	/**
	 * Draws s from (x, y) downwards, one line every lineHeight pixels, with the font and color of
	 * drawText. A line ends at '\n' or before the character that would pass width, measured with
	 * the font's own widths; CJK text may break between any two characters, while a break inside
	 * a Latin word moves back to the last space on the line, if it has one. Each line takes at
	 * least one character, so a width narrower than one glyph still terminates. A null s draws
	 * nothing.
	 */
	public final void drawWrapped(final Graphics graphics, final String s, final int x, int y, final int width) {
		if (s == null) {
			return;
		}
		final char[] chars = s.toCharArray();
		int start = 0;
		while (start < chars.length) {
			int end = start;
			int lineWidth = 0;
			int lastSpace = -1;
			while (end < chars.length && chars[end] != '\n') {
				final int charWidth = this.font.charWidth(chars[end]);
				if (end > start && lineWidth + charWidth > width) {
					break;
				}
				if (chars[end] == ' ') {
					lastSpace = end;
				}
				lineWidth += charWidth;
				++end;
			}
			int next = end;
			if (end < chars.length) {
				if (chars[end] == '\n' || chars[end] == ' ') {
					// The newline or the space at the break is not drawn.
					next = end + 1;
				}
				else if (lastSpace > start && isWordChar(chars[end - 1]) && isWordChar(chars[end])) {
					// Example: if "hello world" overflows between 'o' and 'r', this line becomes
					// "hello" and the next one starts at "world".
					end = lastSpace;
					next = lastSpace + 1;
				}
			}
			this.drawText(graphics, new String(chars, start, end - start), x, y, 20);
			y += this.lineHeight;
			start = next;
		}
	}

	// Latin letters, digits and ASCII punctuation, which wrap as whole words.
	private static boolean isWordChar(final char c) {
		return c > ' ' && c < 0x80;
	}

	private Object[] drawWrappedLines(final Graphics graphics, final String s, int x, int y, final int width, final int height, final int anchor) {
		final int length = s.toCharArray().length;
		// Rounds up as in countLines; an empty string gives 0 lines and draws nothing.
		int lineCount = length / this.charsPerLine + 1;
		if (length % this.charsPerLine == 0) {
			--lineCount;
		}
		// Line spacing is added only when there is more than one line, and then once per line,
		// trailing gap included.
		final int textHeight = (lineCount == 1) ? (lineCount * this.lineHeight) : (lineCount * (this.lineSpacing + this.lineHeight));
		final String[] lineTexts = new String[lineCount];
		for (int i = 0; i < lineCount; ++i) {
			if (i == lineCount - 1) {
				lineTexts[i] = s.substring(this.charsPerLine * i, s.toCharArray().length);
			}
			else {
				lineTexts[i] = s.substring(this.charsPerLine * i, this.charsPerLine * (i + 1));
			}
		}
		// The bits are the Graphics anchors RIGHT (8), HCENTER (1), BOTTOM (32) and VCENTER (2). x
		// becomes the box's right edge or middle; each line is then moved left by its width or half
		// of it.
		if ((anchor & 0x8) != 0x0) {
			x += width;
		}
		else if ((anchor & 0x1) != 0x0) {
			x += width / 2;
		}
		if ((anchor & 0x20) != 0x0) {
			y -= textHeight;
		}
		else if ((anchor & 0x2) != 0x0) {
			// Parses as (height - textHeight) >> 1, centering the block in the box.
			y += height - textHeight >> 1;
		}
		if (this.clipEnabled) {
			graphics.setClip(this.clipX, this.clipY, this.clipWidth, this.clipHeight);
		}
		// The caller's color and font are saved here and restored after the loop.
		final int callerColor = graphics.getColor();
		final Font callerFont = graphics.getFont();
		graphics.setColor(this.color);
		graphics.setFont(this.font);
		for (int j = 0; j < lineCount; ++j) {
			this.drawHighlighted(graphics, lineTexts[j], x - (((anchor & 0x8) != 0x0) ? this.measureWidth(lineTexts[j])
					: ((anchor & 0x1) != 0x0) ? this.measureWidth(lineTexts[j]) / 2 : 0), y);
			y += this.lineHeight + this.lineSpacing;
		}
		// highlighted carries across lines within one call, so a '^' run can span a line break,
		// but it is cleared here so it never leaks into the next call.
		this.highlighted = false;
		graphics.setColor(0);
		graphics.setColor(callerColor);
		graphics.setFont(callerFont);
		return lineTexts;
	}

	private int getColumnSpacing() {
		this.columnSpacing = 1;
		return this.columnSpacing;
	}

	public final int getCjkCharWidth() {
		return this.font.charWidth('啊');
	}

	public final void drawCentered(final Graphics graphics, final String s, final int y) {
		final int length = s.toCharArray().length;
		final int cjkCharWidth = this.getCjkCharWidth();
		// Parses as (screen width - text width) >> 1: 10 characters of 12 px on a 240 px screen
		// start at x = 60.
		final int x = GameCanvas.width - length * cjkCharWidth >> 1;
		graphics.setFont(this.font);
		graphics.setClip(0, 0, GameCanvas.width, GameCanvas.height);
		graphics.setColor(this.color);
		graphics.drawString(s, x, y, 20);
	}

	public final void drawText(final Graphics graphics, final String s, final int x, final int y, final int anchor) {
		graphics.setFont(this.font);
		// Resets the clip to the full screen, discarding any clip set earlier.
		graphics.setClip(0, 0, GameCanvas.width, GameCanvas.height);
		graphics.setColor(this.color);
		graphics.drawString(s, x, y, anchor);
	}

	public final void drawShadowed(final Graphics graphics, final String s, final int x, final int y, final int anchor, final int color, final int shadowColor) {
		if (s == null) {
			return;
		}
		// The shadow goes one pixel up and left; this.color stays set to color afterwards, and
		// later draws use it.
		this.color = shadowColor;
		this.drawText(graphics, s, x - 1, y - 1, anchor);
		this.color = color;
		this.drawText(graphics, s, x, y, anchor);
	}

	public final void drawHighlighted(final Graphics graphics, final String s, final int x, final int y) {
		graphics.setFont(this.font);
		graphics.setColor(this.color);
		// Each '^' toggles highlighting and takes no column; other characters sit on a fixed grid
		// of '啊' widths, drawn red (0xFF0000) when highlighted and in defaultColor otherwise, so
		// the this.color set above is overridden for every drawn character.
		for (int length = s.toCharArray().length, i = 0; i < length; ++i) {
			switch (s.toCharArray()[i]) {
				case '^':
					this.highlighted = !this.highlighted;
					continue;
				default:
					if (this.highlighted) {
						graphics.setColor(16711680);
					}
					else {
						graphics.setColor(this.defaultColor);
					}
					graphics.drawChar(s.toCharArray()[i], x + this.columnIndex * this.getCjkCharWidth(), y, 20);
					++this.columnIndex;
			}
		}
		// Reset so the next string starts at column 0.
		this.columnIndex = 0;
	}
}
