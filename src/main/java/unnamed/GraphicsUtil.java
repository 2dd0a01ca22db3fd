/*
 * Collects static helpers for a MIDP game: drawing primitives built on Graphics, a shared current
 * font, string splitting, a packed resource loader, record-store persistence and small math
 * helpers. The image helpers build on each other: drawFramedBox places corners with drawAligned
 * and edges with tileImage, and both end in drawImageTransformed. Every image and text draw uses
 * anchor 20 (TOP|LEFT). State lives in public static fields. font and fontHeight change together
 * through setFontSize. loadResources fills resourceCache, which getImage decodes from until
 * clearResources drops it. The midlet field must be assigned before loadResources, because the
 * resource stream is opened through its class.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class GraphicsUtil {

    /**
     * Shared by loadResources for the packed resource file; the stream is closed once every entry
     * has been read.
     */
    public static InputStream stream;
    public static DataInputStream dataStream;
    public static int tickCount;
    /**
     * Must be set before loadResources runs, because its class opens the resource stream.
     */
    public static MIDlet midlet;
    /**
     * Current drawing font for drawOutlinedString and stringWidth; change it only through
     * setFontSize so that fontHeight stays matched to it.
     */
    public static Font font;
    public static int fontHeight;
    /**
     * One decoded byte array per packed entry, in file order; null before loadResources runs and
     * after clearResources.
     */
    public static byte[][] resourceCache;
    /**
     * Shared generator behind randomInt.
     */
    public static Random random;

    static {
        font = Font.getDefaultFont();
        // Falls back to Font.getFont(FACE_SYSTEM, STYLE_PLAIN, SIZE_SMALL) when the platform
        // reports no default font.
        if (font == null) {
            font = Font.getFont(0, 0, 8);
        }

        fontHeight = font.getHeight();
        new Hashtable();
        new Hashtable();
        new Vector();
        random = new Random();
        buildCrcTable();
        char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
    }

    /** Fills a rectangle; colors with partial alpha are drawn through drawRGB. */
    public static final void fillRectColor(Graphics g, int x, int y, int width, int height, int color) {
        // An alpha of 0xFF draws opaquely with fillRect; an alpha of 0 matches neither branch and
        // draws nothing.
        if ((color & 0xFF000000) == -16777216) {
            g.setColor(color);
            g.fillRect(x, y, width, height);
        } else if ((color & 0xFF000000) != 0) {
            // Only one row is built; drawRGB with a scanlength of 0 reuses that row for every line
            // of the rectangle.
            int[] buffer = new int[width];
            buffer[0] = color;

            // Doubles the filled prefix on each pass. For width 5 it copies 1, then 2, then the
            // last 1 element, so the row fills in about log2(width) copies.
            for (int k = 1; k < buffer.length; k += k) {
                System.arraycopy(buffer, 0, buffer, k, k + k > buffer.length ? buffer.length - k : k);
            }

            try {
                g.drawRGB(buffer, 0, 0, x, y, width, height, true);
            } catch (RuntimeException re) {
                int rowY = height;

                while (--rowY >= 0) {
                    g.drawRGB(buffer, 0, width, x, y + rowY, width, 1, true);
                }
            }
        }
    }

    /** Draws an arc centered on a coordinate. */
    public static final void drawArcCentered(Graphics g, int x, int y, int width, int height, int startAngle, int sweepAngle, int color) {
        g.setColor(color);
        // Offsets by half the size so that (x, y) is the centre; the size is reduced by one
        // because drawArc covers width + 1 by height + 1 pixels.
        g.drawArc(x - (width >> 1), y - (height >> 1), width - 1, height - 1, startAngle, sweepAngle);
    }

    /** Draws an untransformed image region, ignoring invalid regions. */
    public static final void drawRegionSafe(Graphics g, Image image, int sx, int sy, int sw, int sh, int dx, int dy) {
        try {
            // Transform 0 is TRANS_NONE and anchor 20 is TOP|LEFT, so (dx, dy) is the region's
            // top-left corner on screen.
            g.drawRegion(image, sx, sy, sw, sh, 0, dx, dy, 20);
        } catch (IllegalArgumentException ex) {
            // Skip invalid region data.
        }
    }

    /**
     * Draws an image region with the supplied transform code.
     *
     * <p>Codes 1, 3 and 7 draw nothing; invalid regions are ignored.</p>
     */
    public static final void drawTransformedRegion(Graphics g, Image image, int sx, int sy, int sw, int sh, int dx, int dy, int transform) {
        try {
            // Maps the caller's codes to MIDP Sprite transforms: 0 none, 2 TRANS_MIRROR, 4
            // TRANS_MIRROR_ROT90 (7), 5 TRANS_ROT270 (6) and 6 TRANS_ROT90 (5); any other code
            // returns without drawing.
            switch (transform) {
                case 0:
                    g.drawRegion(image, sx, sy, sw, sh, 0, dx, dy, 20);
                    break;
                case 2:
                    g.drawRegion(image, sx, sy, sw, sh, 2, dx, dy, 20);
                    break;
                case 4:
                    g.drawRegion(image, sx, sy, sw, sh, 7, dx, dy, 20);
                    return;
                case 5:
                    g.drawRegion(image, sx, sy, sw, sh, 6, dx, dy, 20);
                    break;
                case 6:
                    g.drawRegion(image, sx, sy, sw, sh, 5, dx, dy, 20);
                    break;
                case 1:
                case 3:
                case 7:
                default:
                    return;
            }

        } catch (IllegalArgumentException exception) {
            return;
        }
    }

    /** Draws a full image using the platform transform constants. */
    public static final void drawImageTransformed(Graphics g, Image image, int x, int y, int transform) {
        if (transform == 0) {
            g.drawImage(image, x, y, 20);
        } else {
            // Here the transform is a MIDP Sprite constant passed straight through, with the whole
            // image as the region.
            g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, 20);
        }
    }

    /** Aligns and draws an image into the rectangle described by its upper-left corner and size. */
    public static final void drawAligned(Graphics g, Image image, int leftX, int topY, int width, int height, int transform, int anchor) {
        int imageWidth;
        int imageHeight;

        // MIDP codes 4 to 7 all include a quarter turn, so the drawn footprint has width and
        // height swapped. A 16x8 image with transform 5 is aligned as 8x16.
        if (transform < 4) {
            imageWidth = image.getWidth();
            imageHeight = image.getHeight();
        } else {
            imageWidth = image.getHeight();
            imageHeight = image.getWidth();
        }

        drawImageTransformed(
                g,
                image,
                alignX(imageWidth, leftX, width, anchor),
                alignY(imageHeight, topY, height, anchor),
                transform);
    }

    /**
     * LEFT (4) keeps leftX and RIGHT (8) puts the right edge at leftX + width; anything else
     * centres, so a region of 30 in a width of 100 starts at leftX + 35. A region wider than the
     * box gets a negative offset and overhangs both sides.
     */
    private static int alignX(int regionWidth, int leftX, int width, int anchor) {
        if ((anchor & 4) != 0) {
            return leftX;
        }

        if ((anchor & 8) != 0) {
            return leftX + width - regionWidth;
        }

        return leftX + (width - regionWidth >> 1);
    }

    /**
     * Same scheme vertically: TOP (16), BOTTOM (32), otherwise centred.
     */
    private static int alignY(int regionHeight, int topY, int height, int anchor) {
        if ((anchor & 16) != 0) {
            return topY;
        }

        if ((anchor & 32) != 0) {
            return topY + height - regionHeight;
        }

        return topY + (height - regionHeight >> 1);
    }

    /** Fills the target rectangle by repeating an image in the requested orientation. */
    public static final void tileImage(Graphics g, Image image, int leftX, int topY, int width, int height, int transform) {
        int imageWidth;
        int imageHeight;
        // Quarter-turn transforms (4 to 7) swap the tile's footprint, as in drawAligned.
        if (transform < 4) {
            imageWidth = image.getWidth();
            imageHeight = image.getHeight();
        } else {
            imageWidth = image.getHeight();
            imageHeight = image.getWidth();
        }

        // Ceiling division: a width of 50 with 16-pixel tiles gives 4 columns, and the clip cuts
        // the last one.
        int columns = (width + imageWidth - 1) / imageWidth;
        int rows = (height + imageHeight - 1) / imageHeight;
        // Saves the caller's clip so it can be restored afterwards. clipRect only narrows the
        // clip, so tiles never spill outside the target or outside the earlier clip.
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        g.clipRect(leftX, topY, width, height);
        int drawY = topY;

        for (int row = 0; row < rows; row++) {
            int drawX = leftX;
            for (int column = 0; column < columns; column++) {
                drawImageTransformed(g, image, drawX, drawY, transform);
                drawX += imageWidth;
            }
            drawY += imageHeight;
        }

        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /** Draws a frame from one corner image and one edge image, each drawn in four orientations. */
    public static final void drawFramedBox(Graphics g, Image corner, Image edge, int leftX, int topY, int width, int height) {
        // Corners are aligned on the whole box: TOP|LEFT plain, TOP|RIGHT mirrored (2),
        // BOTTOM|LEFT with TRANS_MIRROR_ROT180 (1) and BOTTOM|RIGHT with TRANS_ROT180 (3). One
        // top-left corner image therefore serves all four corners.
        drawAligned(g, corner, leftX, topY, width, height, 0, 20);
        drawAligned(g, corner, leftX, topY, width, height, 2, 24);
        drawAligned(g, corner, leftX, topY, width, height, 1, 36);
        drawAligned(g, corner, leftX, topY, width, height, 3, 40);
        int cornerWidth = corner.getWidth();
        int cornerHeight = corner.getHeight();
        // Shrinks the box to the span between the corners: a box 100 wide with 8-pixel corners
        // leaves 84 pixels starting at leftX + 8.
        leftX += cornerWidth;
        width -= cornerWidth << 1;
        topY += cornerHeight;
        height -= cornerHeight << 1;
        int edgeHeight = edge.getHeight();
        // Top and bottom edges use transforms 0 and 1 and sit on the outer box's top and bottom.
        // Left and right edges use the quarter turns 6 and 5, so their thickness is the edge
        // image's height.
        tileImage(g, edge, leftX, topY - cornerHeight, width, edgeHeight, 0);
        tileImage(g, edge, leftX, topY + height + cornerHeight - edgeHeight, width, edgeHeight, 1);
        tileImage(g, edge, leftX - cornerWidth, topY, edgeHeight, height, 6);
        tileImage(g, edge, leftX + width + cornerWidth - edgeHeight, topY, edgeHeight, height, 5);
    }

    public static final void setFontSize(int size) {
        // Keeps face and style, and fetches no new Font when the size already matches.
        if (font.getSize() != size) {
            font = Font.getFont(font.getFace(), font.getStyle(), size);
            fontHeight = font.getHeight();
        }
    }

    public static final int stringWidth(String text) {
        return font.stringWidth(text);
    }

    /** Draws text with an eight-neighbor outline based on the supplied neighbor mask. */
    public static final void drawOutlinedString(Graphics g, String text, int x, int y, int textColor, int outlineColor, int outlineMask) {
        g.setFont(font);
        if (outlineMask != 0) {
            g.setColor(outlineColor);

            // Mask bits are read low first, row by row from the top-left neighbour: bit 0 is (x-1,
            // y-1), bit 4 is the centre and bit 8 is (x+1, y+1). 0x1EF draws all eight neighbours
            // and skips the centre.
            for (int dy = y - 1; dy <= y + 1; dy++) {
                for (int dx = x - 1; dx <= x + 1; dx++) {
                    if ((outlineMask & 1) != 0) {
                        g.drawString(text, dx, dy, 20);
                    }

                    outlineMask >>= 1;
                }
            }
        }

        // The text is drawn last so that it sits on top of the outline copies.
        g.setColor(textColor);
        g.drawString(text, x, y, 20);
    }

    /**
     * Keeps empty tokens: a,,b split on a comma gives {a, "", b}, a trailing separator adds a
     * final empty token, and an empty source gives an empty array.
     */
    public static final String[] splitString(String source, char separator) {
        Vector<String> tokens = new Vector<String>();
        int start = 0;
        int end = 0;

        while (end < source.length()) {
            if ((end = source.indexOf(separator, start)) == -1) {
                end = source.length();
            }
            tokens.addElement(source.substring(start, end));
            start = end + 1;
        }

        String[] result = new String[tokens.size()];
        tokens.copyInto(result);
        return result;
    }

    /**
     * Reads a packed resource file; every stored byte is shifted by a key
     * derived from the entry count.
     */
    public static final int loadResources(String path) {
        short count = 0;
        try {
            resourceCache = null;
            stream = midlet.getClass().getResourceAsStream(path);
            dataStream = new DataInputStream(stream);
            // Format: a signed short entry count, then for each entry a two-byte length read as
            // unsigned and that many bytes.
            resourceCache = new byte[count = dataStream.readShort()][];
            // The key is count * 2 + 1, subtracted from each byte modulo 256. With 3 entries the
            // key is 7, so a stored 0x0A becomes 0x03.
            int decodeKey = (count << 1) + 1;

            for (int index = 0; index < count; index++) {
                int length;

                if ((length = dataStream.readShort()) < 0) {
                    // readShort is signed; adding 65536 turns -1 into 65535, so an entry can hold
                    // up to 65535 bytes.
                    length += 65536;
                }
                resourceCache[index] = new byte[length];
                dataStream.readFully(resourceCache[index]);
                for (int i = length - 1; i >= 0; i--) {
                    resourceCache[index][i] -= decodeKey;
                }
            }
            dataStream.close();

        } catch (IOException ioException) {
            ioException.printStackTrace();
        }
        return count;
    }

    public static final void clearResources() {
        resourceCache = null;
    }

    /**
     * Builds a new Image from the cached bytes on every call; loadResources must have run, with no
     * clearResources call since.
     */
    public static final Image getImage(int index) {
        return decodeImage(resourceCache[index]);
    }

    private static Image decodeImage(byte[] bytes) {
        return Image.createImage(bytes, 0, bytes.length);
    }

    /**
     * Slot index maps to record id index + 1. Returns null when the store has no record at that
     * slot or when any step throws; opening with true creates the store if it is missing.
     */
    public static final byte[] readRecord(int index) {
        byte[] data = null;
        try {
            RecordStore store;
            if ((store = RecordStore.openRecordStore("HavenLight_S700", true)).getNumRecords() > index) {
                data = store.getRecord(index + 1);
            }

            store.closeRecordStore();
        } catch (Exception e) {
        }
        return data;
    }

    public static final void writeRecord(int index, byte[] data) {
        try {
            RecordStore store = RecordStore.openRecordStore("HavenLight_S700", true);
            // Rewrites the whole store in place, so record ids stay consecutive and a failed write
            // leaves the records not yet rewritten as they were. Gaps are filled with empty
            // arrays, and a null data throws before its record is touched.
            byte[][] snapshot = new byte[Math.max(index + 1, store.getNumRecords())][0];

            // Reads every existing record into slots 0 to n-1 before anything is written.
            for (int cursor = store.getNumRecords(); cursor > 0; cursor--) {
                snapshot[cursor - 1] = store.getRecord(cursor);
            }

            snapshot[index] = data;
            int stored = store.getNumRecords();

            // Existing ids are overwritten with setRecord and the remaining slots are appended.
            // With 2 stored records and index 4, ids 1 and 2 are rewritten and three records are
            // added for slots 2 to 4.
            for (int cursor = 0; cursor < snapshot.length; cursor++) {
                if (cursor < stored) {
                    store.setRecord(cursor + 1, snapshot[cursor], 0, snapshot[cursor].length);
                } else {
                    store.addRecord(snapshot[cursor], 0, snapshot[cursor].length);
                }
            }

            store.closeRecordStore();
        } catch (Exception e) {
        }
    }

    private static boolean inBounds(int x, int y, int minX, int minY, int maxX, int maxY) {
        // Both ends are inclusive on each axis.
        if (x >= minX && x <= maxX && y >= minY && y <= maxY) {
            return true;
        }
        return false;
    }

    public static final boolean containsPoint(int pointX, int pointY, int rectX, int rectY, int width, int height) {
        // Converts the size to an inclusive far edge: a rectangle at 10 with width 5 covers 10 to
        // 14, so 15 lies outside.
        return inBounds(pointX, pointY, rectX, rectY, rectX + width - 1, rectY + height - 1);
    }

    public static final boolean hasFlag(int value, int flag) {
        // True when any bit of flag is set in value, not only when all of them are.
        if ((value & flag) != 0) {
            return true;
        }
        return false;
    }

    public static final int randomInt(int min, int max) {
        // Inclusive at both ends. The unsigned shift makes the value non-negative before the
        // modulo, so randomInt(3, 5) yields 3, 4 or 5; max must be at least min.
        return (random.nextInt() >>> 1) % (max - min + 1) + min;
    }

    /** Builds the standard reflected CRC-32 lookup table. */
    private static final int[] buildCrcTable() {
        int[] values = new int[256];

        for (int index = 0; index < 256; index++) {
            int crc = index;

            // Processes the eight bits low first, shifting right and folding in the polynomial
            // whenever the bit shifted out is 1.
            for (int bit = 0; bit < 8; bit++) {
                if ((crc & 1) != 0) {
                    crc = (crc >>> 1) ^ -306674912;
                } else {
                    crc >>>= 1;
                }
            }

            values[index] = crc;
        }

        return values;
    }
}
