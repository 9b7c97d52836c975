/*
 * Gives full-screen title canvases the display and screen size, and can close the screen after a
 * delay. DelayScreenDisplay starts a Timer whose task calls CloseScreen on the timer's thread.
 * CloseScreen then cancels that timer.
 */
package NSWE.NSWELib;

import com.nokia.mid.ui.FullCanvas;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Display;

public abstract class NSWETitleScreen extends FullCanvas
{
	private Timer					timer;
	private AutomaticClose		m_AutomaticClose;

	protected Display				m_Display;
	protected int					m_nHeight;
	protected int					m_nWidth;

	public void SetDisplay( Display in_Display, int in_nWidth, int in_nHeight )
	{
		m_nWidth = in_nWidth;
		m_nHeight = in_nHeight;

		m_Display = in_Display;
	}

	// closes the title screen once the timer fires
	static class AutomaticClose extends TimerTask
	{
		private final NSWETitleScreen	titleScreen;

		AutomaticClose( final NSWETitleScreen titleScreen )
		{
			this.titleScreen = titleScreen;
		}

		public void run()
		{
			this.titleScreen.CloseScreen();
		}
	}

	public void DelayScreenDisplay( int in_nDelayInMS )
	{
		timer = new Timer();
		m_AutomaticClose = new AutomaticClose( this );

		// The task repeats at the delay interval, but its first run calls CloseScreen, which
		// cancels the timer, so no further runs follow.
		timer.scheduleAtFixedRate( m_AutomaticClose, in_nDelayInMS, in_nDelayInMS );
	}

	public void CloseScreen()
	{
		timer.cancel();
		timer = null;
	}
}
