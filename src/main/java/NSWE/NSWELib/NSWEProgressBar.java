/*
 * A loading screen: a form holding one non-interactive gauge that runs from 0 to 100, whose label
 * and value the caller updates while work proceeds. The static strings are ready-made titles and
 * labels. It registers itself as its own command listener, but it adds no commands and ignores any
 * it receives.
 */
package NSWE.NSWELib;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;

public class NSWEProgressBar extends Form implements CommandListener
{
	  private Gauge      m_ProgressBar;
	  private int 			 m_nCurrentProgress = 0;

	  public static String c_strPleaseWait = "Please wait";
	  public static String c_strLoadingGraphics = "Loading Graphics";
	  public static String c_strLoadingSounds = "Loading Sounds";
	  public static String c_strConvertingLevels = "Converting (1 min)";
	  
	public NSWEProgressBar()
	{
		super(c_strPleaseWait);
		m_ProgressBar = new Gauge("Initializing", false, 100, m_nCurrentProgress);
		
		append(m_ProgressBar);
		
		try
		{
			jbInit();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public void SetLabel(String in_strLabel)
	{
		m_ProgressBar.setLabel(in_strLabel);
	}
	
	/**
	 * A non-interactive gauge with a set maximum clamps values below 0 to 0 and values above 100
	 * to 100.
	 */
	public void SetValue(int in_nValue)
	{
		m_ProgressBar.setValue(in_nValue);
	}

	private void jbInit() throws Exception
	{
		setCommandListener(this);
	}
	
	public void commandAction(Command command, Displayable displayable)
	{
	}	
}
