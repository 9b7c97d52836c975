/*
 * Shows an error caption and text on a form with a single Quit command; choosing it calls
 * maptest.quitApp(), which saves the menu's data and ends the app.
 */
package NSWE.maptest;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public class MessageScreen extends Form implements CommandListener
{
	private final String c_strQuit = "Quit";

	StringItem m_StringItem;

	public MessageScreen(String in_strCaption, String in_strDescription)
	{
		super(in_strCaption);

		m_StringItem = new StringItem("", in_strDescription);
		append(m_StringItem);

		try {
			jbInit();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void jbInit() throws Exception
	{
		this.setCommandListener(this);
		// Quit gets the BACK type, the only type commandAction acts on.
		this.addCommand(new Command(c_strQuit, Command.BACK, 1));
	}

	public void commandAction(Command c, Displayable s)
	{
		int nCommand = c.getCommandType();

		switch(nCommand)
		{
		case Command.BACK:
			maptest.quitApp();
			break;
		}
	}

	void destroy()
	{

	}
}
