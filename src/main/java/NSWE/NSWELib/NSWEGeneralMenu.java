/*
 * Builds LCDUI screens from a tagged description string and routes their commands. SetupMenu
 * parses the string through NSWEParser2's static state and shows a message form, a plain list or
 * the options list, recording which one in m_nType. This object is the command listener for each
 * of those screens, so commandAction dispatches on that type. The options screen edits copies of
 * the option array given to SetOptionPointer, and only OK writes them back. List selections and
 * options exits are passed to the BaseCanvas as menu command indices.
 */
package NSWE.NSWELib;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

public class NSWEGeneralMenu implements CommandListener
{
	public class NSWEForm extends Form
	{
		private Displayable m_Parent;
		private Display 	  m_Display;

		NSWEForm(String in_strHeading)
		{
			super (in_strHeading);			
			// The command has type SCREEN, which the outer commandAction handles for message boxes
			// by returning to the parent screen.
			addCommand(new Command("Ok", Command.SCREEN, 1));
		}

		public void Initialize(Displayable in_ParentMenu, Display in_Display)
		{
			m_Display = in_Display;
			m_Parent = in_ParentMenu;
		}

		/**
		 * Initialize must have been called first, or m_Display is null here.
		 */
		public void commandAction(Command command, Displayable displayable)
		{
			m_Display.setCurrent(m_Parent);
		}
	}

	/**
	 * Shows one row per option and cycles a row's value each time the row is selected. OK copies
	 * the edited values back into the original options, and Cancel drops them; both then return to
	 * the outer menu's parent screen.
	 */
	public static class NSWEOptions extends List implements CommandListener
	{
  	public NSWESingleOption [] m_Options;
  	private NSWESingleOption [] m_OriginalOptions;
  	private final NSWEGeneralMenu m_Menu;

		public NSWEOptions(NSWEGeneralMenu in_Menu)
		{
			super("Options", Choice.IMPLICIT);
			
			m_Menu = in_Menu;
			
			try
			{
				jbInit();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		
		/**
		 * Each option is deep-copied with Set, so edits touch only the working copies until
		 * SaveOptions runs. The original array is kept so the values can be written back later.
		 * in_Options must not be null.
		 */
		public void SetOptionPointer(NSWESingleOption[] in_Options)
		{
			m_Options = null;
			
			m_OriginalOptions = in_Options;
			
	        m_Options = new NSWESingleOption[in_Options.length];
	        
	        for(int i = 0; i < in_Options.length; i++)
	        {
	           m_Options[i] = new NSWESingleOption();
	           m_Options[i].Set(in_Options[i]);
	        }
		
			UpdateOptions();
		}
		
		/**
		 * Builds a "name: value" row. An int option named Level with value 3 gives "Level: 3". A
		 * string option shows m_strValues at index m_nValue. A boolean shows No for 0 and Yes for
		 * any other value.
		 */
		public String GetOption(int in_nID)
		{
		  String ListEntry = m_Options[in_nID].m_strName + ": ";

		  switch(m_Options[in_nID].m_nType)
			    {
			     case NSWESingleOption.c_nOptionTypeInt:		
			  	   ListEntry += Integer.toString(m_Options[in_nID].m_nValue);
			  	   break;
								 	
			     case NSWESingleOption.c_nOptionTypeString:
			   	   ListEntry += m_Options[in_nID].m_strValues[m_Options[in_nID].m_nValue];
			   	   break;
			   	
			     case NSWESingleOption.c_nOptionTypeBoolean:
			   	   if(m_Options[in_nID].m_nValue == 0)
			   		   ListEntry += "No";
			   	   else
			   		   ListEntry += "Yes";
			   	   break;
			    }
				
				return (ListEntry);
		}
		
		public void UpdateOptions()
		{
			// Rows are removed from the front until the list is empty, then appended in array
			// order, so row i always matches option i.
			while(this.size() > 0)
			  this.delete(0);
			
			for(int i = 0; i < m_Options.length; i++)
			{
		        String ListEntry = GetOption(i);
		        
		        this.append(ListEntry, null);	
			}		           
		}
		
		public void UpdateOption(int in_nID)
		{
			// Only the value changes here; the caller redraws the row.
			m_Options[in_nID].Increase();
		}

		private void jbInit() throws Exception
		{
			addCommand(new Command("OK", Command.OK, 1));
			addCommand(new Command("Cancel", Command.CANCEL, 1));
		}
		
		private void SaveOptions()
		{
			// Set writes into the original objects themselves, so anyone holding the original
			// array sees the new values. Both arrays have the same length because SetOptionPointer
			// built the copy from the original.
			for(int i = 0; i < m_Options.length; i++)
				m_OriginalOptions[i].Set(m_Options[i]);
		}

		public void commandAction(Command command, Displayable displayable)
		{
			boolean bBackToMain = false;

			switch (command.getCommandType())
			{
				// An implicit List reports a row pick through its select command, whose type is
				// SCREEN, so this branch runs when the user picks a row.
				case Command.SCREEN:				   // handle selection command
					int nIndex = this.getSelectedIndex();
					
					UpdateOption(nIndex);
					
					// Only the changed row is replaced, not the whole list.
					this.set(nIndex, GetOption(nIndex), null);
					break;

				case Command.CANCEL:
					bBackToMain = true;
					break;

				case Command.OK:
					SaveOptions();
					bBackToMain = true;
					break;
			}
			
			if(bBackToMain)
			{			
        m_Menu.m_Display.setCurrent(m_Menu.m_ParentMenu);
			}
		}
	}

	private final String c_strOptions = "Options";
	private final String c_strBack    = "Back";
	private final String c_strYes     = "Yes";
	private final String c_strNo      = "No";
	private final String c_strOK      = "Ok";

	private List 		   	    m_List;
	private NSWEForm 			  m_Form;
	protected NSWEOptions   m_Options;
  	
	/**
	 * Selects the branch commandAction takes. An unknown description type leaves the previous
	 * value in place.
	 */
	private int 		    		m_nType;	
	
	public Display      	  m_Display;
	public BaseCanvas       m_BaseCanvas;
	public NSWESingleOption [] m_GameOptions;
	private Displayable	      m_ParentMenu;

	/**
	 * The description starts with an int type: 0 gives a message box (title, text), 1 a list
	 * (title, count, entries), 2 the options screen. Other values leave the current screen
	 * unchanged. Each entry is copied out at once, so the substring table is freed for each menu.
	 */
	public void SetupMenu(String in_strMenuDescription)
	{
		NSWEParser2.Initialize(in_strMenuDescription, true);
		
		// first read the type of the menu...
		int nType = NSWEParser2.ReadInt();
			
		// The description is a sequence of tag, content and separator. For example
		// "i0@@sTitle@@sText@@" gives type 0, then the title, then the text.
		switch(nType)
		{
		  case 0: // message box
			 	m_nType = 0;
		  	
			 	m_Form = new NSWEForm(NSWECString.GetAsString(NSWEParser2.ReadString()));
			 	m_Form.Initialize(m_ParentMenu, m_Display);
			 	m_Form.setCommandListener(this);  	
			 	m_Form.append(NSWECString.GetAsString(NSWEParser2.ReadString()));

	 		  m_Display.setCurrent(m_Form);

	 		  break;
		  
		  case 1: // normal menu

			 	// put everything into a list...
			 	m_nType = 1;
			 	m_List = new List(NSWECString.GetAsString(NSWEParser2.ReadString()), Choice.IMPLICIT);
			    			 	
			 	// Exactly this many entry strings are read after the title.
			 	int nEntries = NSWEParser2.ReadInt();
			 	for(int i = 0; i < nEntries; i++)
			 		m_List.append(NSWECString.GetAsString(NSWEParser2.ReadString()), null);
			 	
	       	m_List.setCommandListener(this);
	 		  m_Display.setCurrent(m_List);
	 		  break;
	 		  
		  case 2:
			 	m_nType = 2;
			 	
			 	// A fresh options screen is built each time, so edits from an earlier cancelled
			 	// visit do not carry over. m_GameOptions must have been set, or SetOptionPointer
			 	// fails on null.
			 	m_Options = new NSWEOptions(this);
			 	m_Options.SetOptionPointer(m_GameOptions);
			 	// The outer menu replaces the options list as listener and forwards commands to
			 	// it.
			 	m_Options.setCommandListener(this);
			 	
	 		  m_Display.setCurrent(m_Options);
	 		  break;	 		
		}
	}

	public void SetOptionPointer(NSWESingleOption[] in_GameOptions)
	{
		m_GameOptions = in_GameOptions;
	}

	public NSWEGeneralMenu(Display in_Display, Displayable in_Parent, BaseCanvas in_BaseCanvas) 
	{ 
  	m_Display     = in_Display;
  	m_ParentMenu  = in_Parent;
  	m_BaseCanvas  = in_BaseCanvas;
	}	
	
	/**
	 * Empty here. It is public, so a subclass can override it to react after the option at in_nID
	 * has changed.
	 */
	public void CheckForOtherNecessaryUpdates(int in_nID)
	{		
	}
	
	public void commandAction(Command command, Displayable displayable)
	{		
		switch(command.getCommandType())
		{
		  case Command.SCREEN: // handle selection command
		  	if(m_nType == 2)
		  	{
		  		// The options screen cycles the selected value and redraws its row before the hook
		  		// is told which row changed.
		  		m_Options.commandAction(command, displayable);		  		
		  		
		  		CheckForOtherNecessaryUpdates(m_Options.getSelectedIndex());
		  	}
		  	else
		  	if(m_nType == 0)
		  		m_Display.setCurrent(m_ParentMenu);
		  	else
		      m_BaseCanvas.SendMenuCommand(m_List.getSelectedIndex());
		  	break;

		  case Command.CANCEL:
		  	// Cancel and OK matter only on the options screen; on other screens they are ignored.
		  	if(m_nType == 2)
		  	{
		  		m_Options.commandAction(command, displayable);		  		
		        m_BaseCanvas.SendMenuCommand(0);
		  	}
		  	break;

		  case Command.OK:
		  	if(m_nType == 2)
		  	{
		  		m_Options.commandAction(command, displayable);
		        // OK saves the values and returns to the parent, then reports 0, the same index
		        // that Cancel reports.
		        m_BaseCanvas.SendMenuCommand(0);
		  	}
		  	break;
		}
	}
}
