/*
 * Static drawing helpers: a framed bar along the bottom edge, translucent black and white fades,
 * falling star-shaped flakes, and numbers drawn from a digit strip image. The fades keep their
 * progress in static fields and advance on each call, so a caller draws one every frame until it
 * returns true. Nothing here resets that progress. All fades share rowBuffer, and drawSnow seeds
 * its flake arrays on its first call.
 */
package unnamed;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScreenEffects {

	public static int colors[] = {
			4865081, 11369785, 14595691, 16768908
	};

	public static int fadeStep = 100;

	public static int fadeLimit = 100;

	public static int fadeAlpha = 0;

	/**
	 * Holds one ARGB row, sized by the width of the first fade call. drawRGB is given a scan
	 * length of 0, so every line of the rectangle reads this same row.
	 */
	public static int rowBuffer[] = null;

	public static int fadeTicks = 0;

	/**
	 * Starts as white with zero alpha. Each step adds 0x11000000, so 15 steps reach opaque
	 * 0xffffffff.
	 */
	public static int whiteLevel = 0xffffff;

	public static int whiteTicks = 0;

	public static int flakeCount = 100;

	public static int[] flakeX = new int[flakeCount];

	public static int[] flakeY = new int[flakeCount];

	public static int[] flakeSize = new int[flakeCount];

	public static Random random = new Random();

	public static int snowReady = 0;

	public static int snowStep = 10;

	private static final int primaryColors[] = {
			0xff0000, 0x00ff00, 0x0000ff
	};

	private static final short twinkleColors[][][] = {
			{
					{
							255, 255, 255
					}, {
							255, 255, 255
					}
			}, {
					{
							59, 50, 37
					}, {
							31, 51, 12
					}
			}, {
					{
							130, 121, 104
					}, {
							62, 127, 44
					}
			}, {
					{
							205, 200, 188
					}, {
							156, 197, 12
					}
			}, {
					{
							234, 232, 227
					}, {
							234, 241, 51
					}
			}
	};

	private static final short snowColors[][][] = {
			{
					{
							153, 153, 153
					}, {
							6, 238, 248
					}
			}, {
					{
							204, 204, 204
					}, {
							123, 92, 255
					}
			}, {
					{
							51, 51, 51
					}, {
							28, 0, 148
					}
			}
	};

	private static final short breathColors[][][] = {
			{
					{
							153, 153, 153
					}, {
							6, 238, 248
					}
			}, {
					{
							204, 204, 204
					}, {
							123, 92, 255
					}
			}, {
					{
							51, 51, 51
					}, {
							28, 0, 148
					}
			}
	};

	private static final short lightningColors[][][] = {
			{
					{
							255, 255, 255
					}, {
							255, 255, 255
					}
			}, {
					{
							153, 153, 153
					}, {
							255, 166, 166
					}
			}, {
					{
							204, 204, 204
					}, {
							255, 92, 92
					}
			}, {
					{
							51, 51, 51
					}, {
							217, 0, 0
					}
			}
	};

	private static final short butterflyColors[][][] = {
			{
					{
							255, 255, 255
					}, {
							255, 255, 255
					}
			}, {
					{
							153, 153, 153
					}, {
							255, 116, 247
					}
			}, {
					{
							204, 204, 204
					}, {
							255, 0, 240
					}
			}, {
					{
							51, 51, 51
					}, {
							166, 0, 252
					}
			}
	};

	private static final short beeColors[][][] = {
			{
					{
							255, 255, 255
					}, {
							255, 255, 255
					}
			}, {
					{
							153, 153, 153
					}, {
							249, 255, 158
					}
			}, {
					{
							204, 204, 204
					}, {
							240, 255, 0
					}
			}, {
					{
							51, 51, 51
					}, {
							255, 205, 3
					}
			}
	};

	private static final short butterflyColors2[][][] = {
			{
					{
							255, 255, 255
					}, {
							255, 255, 255
					}
			}, {
					{
							0, 255, 255
					}, {
							249, 255, 158
					}
			}, {
					{
							102, 102, 255
					}, {
							240, 255, 0
					}
			}, {
					{
							28, 0, 148
					}, {
							255, 205, 3
					}
			}
	};

	public ScreenEffects() 
			throws IOException
	{
	}

	/**
	 * Draws a bar of the given height against the bottom of the screen in four layers: an outer
	 * fill, a fill inset 3 px, a white top and left highlight, and an inner fill 4 px further in.
	 * For height 40 on 240x320, the bar starts at y 280 and the inner fill is 227 by 27 at (7,
	 * 287).
	 */
	public static void drawBottomBar(Graphics g, int height) 
	{
		int x = 0;
		int y = GameCanvas.height - height;
		int width = GameCanvas.width;
		int x1 = x + 3;
		int y1 = y + 3;
		int x2 = x + width - 3;
		int y2 = y + height - 3;
		g.setClip(0, 0, GameCanvas.width, GameCanvas.height);

		g.setColor(colors[1]);
		g.fillRect(x, y, width, height);

		g.setColor(colors[2]);
		g.fillRect(x1, y1, x2 - x1, y2 - y1);
		g.setColor(0xffffff);
		g.drawLine(x1 + 4, y1 + 3, x2 - 4, y1 + 3);
		g.drawLine(x1 + 3, y1 + 4, x1 + 3, y2 - 4);
		g.setColor(colors[3]);
		g.fillRect(x1 + 4, y1 + 4, (x2 - x1) - 7, (y2 - y1) - 7);
	}

	public static boolean fadeInRows(Graphics g, int x, int y, int width, int height, boolean black) 
	{
		boolean rc = false;
		fadeTicks++;
		if (rowBuffer == null) rowBuffer = new int[width];
		// The row is filled before alpha steps, so each frame draws the value reached on the
		// previous call.
		for (int i = 0; i < width; i++) rowBuffer[i] = fadeAlpha;

		if (black) 
		{
			// Alpha rises by 0x11000000 on every second call. From 0, a black fade ends at
			// 0xff000000 after 15 steps and a half fade at 0x88000000 after 8. The sum turns
			// negative past 0x7f000000, but the equality tests compare bit patterns and still
			// match.
			if (fadeAlpha == 0xff000000) rc = true;
			else if (fadeTicks % 2 == 0) fadeAlpha += 0x11000000;
		}
		else
		{
			if (fadeAlpha == 0x88000000) rc = true;
			else if (fadeTicks % 2 == 0) fadeAlpha += 0x11000000;
		}
		g.drawRGB(rowBuffer, 0, 0, x, y, width, height, true);
		return rc;
	}

	/**
	 * Steps alpha down on every second call and draws with the new value. Once alpha is 0, it
	 * returns true without drawing. It lands on 0 from multiples of 0x11000000, such as either end
	 * point of fadeInRows.
	 */
	public static boolean fadeOutRows(Graphics g, int x, int y, int width, int height) 
	{
		fadeTicks++;
		if (rowBuffer == null) rowBuffer = new int[width];
		if (fadeAlpha == 0) return true;
		if (fadeTicks % 2 == 0) fadeAlpha -= 0x11000000;
		for (int i = 0; i < width; i++) 
		{
			rowBuffer[i] = fadeAlpha;
		}
		g.drawRGB(rowBuffer, 0, 0, x, y, width, height, true);
		return false;
	}

	/**
	 * Unlike the black fades, it steps on every call, counted by whiteTicks. It returns true on
	 * the call that draws opaque white.
	 */
	public static boolean fadeInWhite(Graphics g, int x, int y, int width, int height) 
	{
		boolean rc = false;
		whiteTicks++;
		if (rowBuffer == null) rowBuffer = new int[width];
		for (int i = 0; i < width; i++) 
		{
			rowBuffer[i] = whiteLevel;
		}
		if (whiteLevel == 0xffffffff)
			rc = true;
		else
			whiteLevel += 0x11000000;
		g.drawRGB(rowBuffer, 0, 0, x, y, width, height, true);
		return rc;
	}

	public static boolean fadeOutWhite(Graphics g, int x, int y, int width, int height) 
	{
		// Shares fadeTicks with the black fades, so the parity of its steps depends on how many
		// fade calls came before.
		fadeTicks++;
		if (rowBuffer == null)
			rowBuffer = new int[width];
		if (whiteLevel == 0x00ffffff)
			return true;
		if (fadeTicks % 2 == 0)
			whiteLevel -= 0x11000000;
		for (int i = 0; i < width; i++)
			rowBuffer[i] = whiteLevel;
		g.drawRGB(rowBuffer, 0, 0, x, y, width, height, true);
		return false;
	}

	/**
	 * nextInt() % limit keeps the sign of nextInt, so negative remainders are drawn again. The
	 * result lies in 0 to limit - 1, and limit must be positive.
	 */
	private static int randomBelow(int limit) 
	{
		int value;
		do
		{
			value = random.nextInt() % limit;
		}while (value < 0);
		return value;
	}

	/**
	 * Size 1 draws a dot, 2 a plus with 3 px arms, and 3 a plus with 5 px arms; other sizes draw
	 * nothing.
	 */
	private static void drawStar(Graphics g, int x, int y, int size) 
	{
		if (size == 1)
		{
			g.fillRect(x, y, 1, 1);
			return;
		} 
		if (size == 2) 
		{
			g.fillRect(x, y - 1, 1, 3);
			g.fillRect(x - 1, y, 3, 1);
			return;
		}
		if (size == 3) 
		{
			g.fillRect(x, y - 2, 1, 5);
			g.fillRect(x - 2, y, 5, 1);
			return;
		} else 
		{
			return;
		}
	}

	public static void drawSnow(Graphics g, int maxX, int maxY)
	{
		if (snowReady == 0) 
		{
			for (int i = 0; i < flakeCount; i++) 
			{
				// Seeding uses a fixed 240 by 320 area whatever maxX and maxY are.
				flakeX[i] = randomBelow(240);
				flakeY[i] = randomBelow(320);
				flakeSize[i] = GameData.randomInRange(1, 3);
			}

			snowReady++;
		}
		for (int i = 0; i < flakeCount; i++) 
		{
			if (GameData.randomInRange(0, 1) == 1) 
			{
				g.setColor(0xfcff00);
			} 
			else 
			{
				g.setColor(0xffffff);
			}
			drawStar(g, flakeX[i], flakeY[i], flakeSize[i]);
			flakeX[i] += 0;
			flakeY[i] += randomBelow(8) + 4;
			// x does not change after seeding, so this only catches flakes seeded past a maxX
			// below 240.
			if (flakeX[i] > maxX) 
			{
				flakeX[i] = 0;
				flakeY[i] = randomBelow(maxY);
				flakeSize[i] = GameData.randomInRange(1, 3);
			}
			// A flake past maxY restarts at the top at a random x from 0 to maxX - 1.
			if (flakeY[i] > maxY) 
			{
				flakeX[i] = randomBelow(maxX);
				flakeY[i] = 0;
				flakeSize[i] = GameData.randomInRange(1, 3);
			}
		}
	}
	/**
	 * The strip holds 10 equal cells, with digit d in cell d. The digit at index i is drawn i
	 * cells left of x, and the method returns the digit count.
	 */
	public static int drawDigitsLeft(Graphics g, Image img, int value, int x, int y)
	{
		if (img == null)
			return 0;
		int charW = img.getWidth() / 10;
		int charH = img.getHeight();
		int digits[] = GameData.splitDigits(value);
		for (int i = 0; i < digits.length; i++)
		{
			GraphicsUtil.drawRegionSafe(g, img, digits[i] * charW, 0, charW, charH, (x - i * charW), y);
		}
		return digits.length;
	}
	/**
	 * The strip is cut into 11 cells, and digit i goes (length - i) cells right of x. For three
	 * digits, index 2 sits at x + w and index 0 at x + 3w, so nothing is drawn at x itself.
	 */
	public static int drawDigitsRight(Graphics g, Image img, int value, int x, int y)
	{
		if (img == null)
			return 0;
		int charW = img.getWidth() / 11;
		int charH = img.getHeight();
		int digits[] = GameData.splitDigits(value);
		for (int i = digits.length - 1; i >= 0; i--)
		{
			GraphicsUtil.drawRegionSafe(g, img, digits[i] * charW, 0, charW, charH, (x + (digits.length - i) * charW), y);
		}
		return digits.length;
	}
}
