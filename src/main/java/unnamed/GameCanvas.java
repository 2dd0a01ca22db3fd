/*
 * Runs the game on one thread over a full-screen canvas. Key and pointer callbacks OR bit masks
 * into pending pressed, held and released sets under the canvas lock. Each tick latches those sets
 * into the public snapshot, then steps the state in GameData.appMode: mode 0 builds the
 * ConditionRegistry and switches to 1, mode 1 hands update and drawing to it, and mode 2 shows a
 * restart prompt. After painting, the loop sleeps out the rest of a frame period chosen from the
 * registry's screenMode.
 */
package unnamed;

import Default.GameMIDlet;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable 
{
	public ConditionRegistry manager;
	public static DataInputStream dataStream;
	public static InputStream inputStream; 
	public static int initialCameraX = 0;
	public static int initialCameraY = 0;
	public static int screenWidth = 240;
	public static int screenHeight = 320;
	public static int width = screenWidth;
	public static int height = screenHeight;
	public static Image[] images;
	public Image background = null;
	/**
	 * Pending masks: heldKeys tracks the keys down right now, while pressedKeys and releasedKeys
	 * collect edges since the last latch.
	 */
	private static int heldKeys = 0;
	private static int pressedKeys = 0;
	private static int releasedKeys = 0;
	private static boolean dragging = false;
	private static int pointerX;
	private static int pointerY;
	private static int keysHeld = 0;
	public static int keysPressed = 0;
	private static int keysReleased = 0;
	public static int touchX;
	public static int touchY;

	public final void hideNotify() 
	{
		// The registry is built on the game thread's first tick, so a hide can come before it
		// exists.
		if (ConditionRegistry.getInstance() != null)
			ConditionRegistry.getInstance().onAppPause();
	}

	public final void showNotify() 
	{
		// Before the first start, and before the first tick builds it, there is no registry state
		// to resume. The registry is checked first: once it exists, the MIDlet instance does too.
		if (ConditionRegistry.getInstance() != null && !GameMIDlet.getInstance().isFirstGame) 
		{
			ConditionRegistry.getInstance().onAppResume();
		}
	}

	/**
	 * Full-screen mode is set before the size is read, so the static 240x320 defaults give way to
	 * the full-screen area.
	 */
	public GameCanvas() 
	{
		setFullScreenMode(true);
		width = getWidth();
		height = getHeight();
		screenWidth = width;
		screenHeight = height;
		System.out.println("screen_width is " + width);
		System.out.println("screen_height is " + height);
	}

	public final void startGameThread() 
	{
		Thread thread = new Thread(this);
		thread.start();
	}

	/**
	 * Maps a device key code to an input bit, and several codes share one bit, so -5, 20 and -20
	 * all give 262144. Unlisted codes give Integer.MIN_VALUE, the sign bit, which no listed code
	 * returns.
	 */
	private static final int keyCodeToMask(int code) 
	{
		switch (code) 
		{
		case -1:
		case 1:
			return 0x1000;

		case -7:
		case 22:
		case -22:
			return 0x20000;

		case -30:
		case -9:
			return 33554432;

		case -5:
		case 20:
		case -20:
			return 262144;

		case -50:
			return 4194304;

		case 35:
			return 1024;

		case -21:
		case -6:
		case 21:
			return 65536;

		case 48:
			return 1;
		case 49:
			return 2;
		case 50:
			return 4;
		case 51:
			return 8;
		case 52:
			return 16;
		case 53:
			return 32;
		case 54:
			return 64;
		case 55:
			return 128;
		case 56:
			return 256;
		case 57:
			return 512;

		case 42:
			return 2048;

		case 5:
		case -4:
			return 32768;

		case 2:
		case -3:
			return 16384;

		case 6:
		case -2:
			return 8192;

		case -10:
		case 10:
			return 524288;

		case -31:
			return 67108864;
		case -23:
		case 23:
			return 8388608;
		case -8:
			// Sets two bits at once: 69206016 is 67108864, the bit for -31, plus 2097152.
			return 69206016;
		case -12:
			return 16777216;
		case -11:
			return 1048576;

		}
		return Integer.MIN_VALUE;
	}

	public final synchronized void keyPressed(int keyCode) 
	{
		int keyMask = keyCodeToMask(keyCode);

		// The press bit stays set until the next latch even if the key is released first, so a
		// quick tap is still seen for one tick.
		pressedKeys |= keyMask;
		heldKeys |= keyMask;
	}

	public final synchronized void keyReleased(int keyCode) 
	{
		int keyMask = keyCodeToMask(keyCode);

		releasedKeys |= keyMask;
		heldKeys &= ~keyMask;
	}

	public final synchronized void pointerPressed(int x, int y) 
	{
		// the pointer has its own bit in the key masks
		pressedKeys |= 0x8000000;
		heldKeys |= 0x8000000;
		dragging = false;
		pointerX = x;
		pointerY = y;
	}

	public final synchronized void pointerReleased(int x, int y) 
	{
		releasedKeys |= 0x8000000;
		// 0xf7ffffff is the complement of the pointer bit 0x8000000, so only that bit is cleared.
		heldKeys &= 0xf7ffffff;
		dragging = false;
		pointerX = x;
		pointerY = y;
	}

	public final void pointerDragged(int x, int y) 
	{
		dragging = true;
		pointerX = x;
		pointerY = y;
	}

	/**
	 * Snapshots this frame's input and clears the edge bits; called once per tick before game
	 * logic reads the keysPressed family.
	 */
	private static final void latchInput() 
	{
		keysPressed = pressedKeys;
		keysHeld = heldKeys;
		keysReleased = releasedKeys;
		touchX = pointerX;
		touchY = pointerY;
		// Only the edge sets are cleared, so held bits carry over to later ticks until a release
		// arrives.
		pressedKeys = 0;
		releasedKeys = 0;
	}

	/**
	 * Clears the held bits too, so a key still physically down reads as up until it is pressed
	 * again.
	 */
	public static final void resetInput() 
	{
		pressedKeys = 0;
		heldKeys = 0;
		releasedKeys = 0;
		dragging = false;
		keysPressed = 0;
		keysHeld = 0;
		keysReleased = 0;
	}

	public static final boolean isKeyPressed(int mask) 
	{
		if ((keysPressed & mask) != 0)
			return true;
		return false;
	}

	public static final boolean wasKeyReleased(int mask) 
	{
		if ((keysReleased & mask) != 0)
			return true;
		return false;
	}

	public static final boolean isKeyDown(int mask) 
	{
		// keysPressed is included so a key pressed and released within one tick still counts as
		// down for that tick.
		if (((keysPressed | keysHeld) & mask) != 0)
			return true;
		return false;
	}

	public static final boolean isPointerInRect(int x, int y, int w, int h) 
	{
		// 134217728 is 0x8000000, the pointer bit, so the test fails unless the pointer is down or
		// went down this tick.
		if (!isKeyDown(134217728))
			return false;
		if (GraphicsUtil.containsPoint(touchX, touchY, x, y, w, h))
			return true;
		return false;
	}

	private void updateState() 
	{
		// The key and pointer events take the same lock, so none lands between the latch and the
		// clearing of the bits.
		synchronized (this)
		{
			latchInput();
		}
		switch (GameData.appMode) 
		{
		// Mode 0 has no registry yet. tickState builds it, so updateScreen first runs on the
		// following tick.
		case 0:
			break;

		case 1:
			manager.updateScreen();
			break;

		}
	}

	public final void paint(Graphics g) 
	{
		switch (GameData.appMode) 
		{
		case 0:
			g.setColor(0);
			g.fillRect(0, 0, getWidth(), getHeight());
			if (background != null) 
			{
				g.drawImage(background, 0, 0, 20);
			}
			break;

		case 1:
			manager.renderScreen(g);
			break;

		case 2:
			g.setColor(0);
			g.fillRect(0, 0, getWidth(), getHeight());
			g.setColor(0xffffff);
			g.drawString("按5键重新开始！", 50, 150, 20);
			break;
		}
	}

	private void tickState() 
	{
		switch (GameData.appMode) 
		{
		case 0:
			// The registry is built here on the game thread, which is why the lifecycle callbacks
			// check it for null.
			manager = new ConditionRegistry();
			GameData.appMode = 1;
			break;

		case 1:
			manager.update();
			break;

		case 2:
			// 0x40020 is 262144 | 32: the bit for codes -5, 20 and -20, plus the bit for the 5
			// key, code 53.
			if (isKeyPressed(0x40020))
				GameData.appMode = 0;
			break;

		}
	}

	private void tick() 
	{
		updateState();
		tickState();
		GraphicsUtil.tickCount++;
	}
	public static int delay = 75;

	public final void run() 
	{
		do 
			while (true) 
			{
				long tickStart = System.currentTimeMillis();
				tick();
				repaint();
				// serviceRepaints waits until paint has finished, so tickTime covers drawing as
				// well as logic.
				serviceRepaints();
				long tickTime = System.currentTimeMillis() - tickStart;
				try 
				{
					if (ConditionRegistry.getInstance().screenMode == 14) 
					{
						delay = 150;
					}
					else if (ConditionRegistry.getInstance().screenMode == 17) 
					{
						delay = 150;
					}
					else 
					{
						// For example, a 20 ms tick with delay 65 sleeps 45 ms, and a tick longer
						// than the delay does not sleep at all.
						delay = 65;
					}
					if (delay - tickTime > 0L)
						Thread.sleep(delay - tickTime);
				} 
				catch (InterruptedException interruptedexception)
				{
					interruptedexception.printStackTrace();
				}
			}
		while (true);
	}
}
