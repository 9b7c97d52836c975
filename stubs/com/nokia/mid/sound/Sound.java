/*
 * Stand-in for the Nokia sound device com.nokia.mid.sound.Sound, which no package registry serves.
 * No audio device is driven: play returns at once, so the sound is never reported as playing.
 */
package com.nokia.mid.sound;

public class Sound
{
	public static final int SOUND_PLAYING = 0;
	public static final int FORMAT_WAV = 5;

	private static final int SOUND_STOPPED = 1;

	public Sound(byte[] data, int type)
	{
	}

	public void init(byte[] data, int type)
	{
	}

	public void play(int loops)
	{
	}

	public int getState()
	{
		return SOUND_STOPPED;
	}

	public void release()
	{
	}
}
