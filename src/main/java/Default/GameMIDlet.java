/*
 * Ties the MIDlet lifecycle to the game canvas. The constructor builds the full-screen canvas,
 * shows it and records the singleton. The first startApp launches the game thread. Later startApp
 * calls and every pauseApp call are passed on to the ConditionRegistry as resume and pause once it
 * exists. destroyApp only reports the MIDlet as destroyed.
 */
package Default;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.ConditionRegistry;
import unnamed.GameCanvas;
import unnamed.GraphicsUtil;

public class GameMIDlet extends MIDlet 
{
	public GameCanvas canvas;
	private static GameMIDlet instance;
	public boolean isFirstGame = true;
	public static String SmsCode1 = "null";
	public static String SmsCode2 = "null";
	public static String SmsDest1 = "null";
	public static String SmsDest2 = "null";
	public static String Term = "null";
	public static String FreeCode = "null";
	public static String FreeDest = "null";
	public static String InterChannel = "null";
	public static String ChannelFirst = "null";
	public static String ChannelSecond = "null";
	public static String QQ = "null";
	
	public GameMIDlet() 
	{
		System.out.println("midlet create");
		GraphicsUtil.midlet = this;
		canvas = new GameCanvas();
		Display.getDisplay(this).setCurrent(canvas);

		// Set last, so getInstance returns null while the canvas is still being constructed.
		instance = this;
	}
	public void getInfo() 
	{
	}

	public static GameMIDlet getInstance() 
	{
		return instance;
	}

	public void startApp() 
	{
		System.out.println("start app");
		// startApp is called again after each pause, and the flag keeps a second game thread from
		// being started.
		if (isFirstGame) 
		{
			isFirstGame = false;
			canvas.startGameThread();
		}
		else if (ConditionRegistry.getInstance() != null)
		{
			// The registry exists once the game thread has run its first tick.
			ConditionRegistry.getInstance().onAppResume();
		}
	}

	public void pauseApp() 
	{
		// A pause can arrive before the game thread's first tick has built the registry.
		if (ConditionRegistry.getInstance() != null)
			ConditionRegistry.getInstance().onAppPause();
	}

	public void destroyApp(boolean unconditional) 
	{
		notifyDestroyed();
	}
}
