/*
 * Plays one sound at a time from the sounds table, whose rows hold the audio bytes, a Byte index
 * into mimeTypes and a Byte loop count. play does nothing while a sound is playing. Asking again
 * for the loaded index restarts the realized player, while any other index closes it and builds a
 * new one. stop halts without releasing, and close releases the player and stream.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer 
{

	private static Player player;

	private static InputStream soundStream;

	/**
	 * Starts empty, so play with any index fails inside its try block and does nothing.
	 */
	public static Object sounds[][] = new Object[0][];

	/**
	 * VolumeControl's full level. Nothing else sets it, and play does nothing while it is 0.
	 */
	private static byte volume = 100;

	private static byte currentIndex = -1;

	private static final String mimeTypes[] = {
			"audio/x-wav", "audio/midi", "audio/x-tone-seq", "audio/amr"
	};

	public SoundPlayer() 
	{
	}

	public static final synchronized void play(int index) 
	{
		if (volume > 0 && !isPlaying())
		{
			try
			{
				// currentIndex is -1 after close, which forces a rebuild.
				if (currentIndex != index)
				{
					close();
					soundStream = new ByteArrayInputStream(
							(byte[]) sounds[index][0]);
					player = Manager.createPlayer(soundStream,
							mimeTypes[((Byte) sounds[index][1]).byteValue()]);
					player.realize();
					player.setLoopCount(((Byte) sounds[index][2]).byteValue());
					currentIndex = (byte) index;
				}
				setVolume(volume);
				player.start();
			} 
			catch (Exception exception)
			{
			}
		}
	}

	public static final void stop()
	{
		try 
		{
			if (player != null) player.stop();
		} 
		catch (MediaException mediaexception)
		{
		}
	}

	public static final void close() 
	{
		if (player != null)
		{
			player.close();
			player = null;
		}
		if (soundStream != null)
		{
			try 
			{
				soundStream.close();
			} 
			catch (IOException ioexception)
			{
			}
			soundStream = null;
		}
		currentIndex = -1;
	}

	private static void setVolume(int v)
	{
		volume = (byte) v;
		if (player != null)
		{
			((VolumeControl) player.getControl("VolumeControl")).setLevel(v);
		}
	}

	public static final boolean isPlaying() 
	{
		if ((player == null) || (player.getState() != Player.STARTED)) return false;
		return true;
	}
}
