package NSWE.maptest;

import NSWE.NSWELib.BaseCanvas;
import NSWE.NSWELib.NSWEGeneralMenu;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * Mini-Tris-specific general menu subclass
 *
 */
public class MiniTrisGeneralMenu extends NSWEGeneralMenu
{
	/**
	 * Constructor
	 *
	 * @param in_Display
	 * @param in_Parent
	 * @param in_BaseCanvas
	 */
	public MiniTrisGeneralMenu(Display in_Display, Displayable in_Parent, BaseCanvas in_BaseCanvas)
	{
		super(in_Display, in_Parent, in_BaseCanvas);
	}

	/**
	 * Updates the level option when option 0 (the level pack) changes
	 * (always select the reached number of levels)
	 */
	public void CheckForOtherNecessaryUpdates(int in_nID)
	{
		// Option 0 is the level pack; choosing one resets the level option to range 1 to the
		// reached level and selects that highest level.
		if (in_nID == 0)
		{
			int nPack = m_Options.m_Options[0].m_nValue;
			int nLevels = maptest.m_Instance.m_MainMenu.GetReachedLevel(nPack);
			m_Options.m_Options[1].m_nRangeMin = 1;
			m_Options.m_Options[1].m_nRangeMax = nLevels;
			m_Options.m_Options[1].m_nValue = nLevels;
			m_Options.set(1, m_Options.GetOption(1), null);
		}
	}
}
