package NSWE.RocksAndGems;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

// This class defines a screen that displays a message
public class MessageScreen extends Form implements CommandListener
{
	// Displayable item on the form - will show the description message
	StringItem m_StringItem;

	// Command labels
	private final String c_strQuit		= "Quit";

	/**
	 * Shows a caption and a message text. Its only command, "Quit", ends the application.
	 */
	public MessageScreen(String in_strCaption, String in_strDescription)
	{
		// in_strCaption is the caption to the alert dialog
		super(in_strCaption);

		// in_strDescription is the description string to the alert dialog
		m_StringItem = new StringItem("", in_strDescription);
          append(m_StringItem);
		try
		{
			jbInit();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}


	private void jbInit() throws Exception
	{
		this.setCommandListener(this);

		// Menu commands
		this.addCommand(new Command(c_strQuit,Command.BACK,1));
	}

	public void commandAction(Command c, Displayable s)
	{
		int nCommand = c.getCommandType();

		// BACK is the type of the "Quit" command, so pressing it exits the whole application, not
		// just this screen.
		if (nCommand == Command.BACK) // Quit
		{
			// When the user presses Quit on message screen,
			// it means (s)he wants to EXIT the application
			RocksAndGems.quitApp();
		}
	}

	void destroy()
	{

	}
}
