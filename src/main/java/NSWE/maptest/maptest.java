/*
 * Runs the map test app: the constructor builds and initializes the main menu and both title
 * screens, and startApp checks the screen size and colour count. A fitting display loads saved
 * data and shows the first title screen, which leads to the second and then the main menu; a
 * smaller one gets a message screen whose Quit ends the app. The static m_Instance lets quitApp
 * and the menus reach this object.
 */
package NSWE.maptest;

import NSWE.NSWELib.NSWETitleScreen;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class maptest extends MIDlet
{
	// the minimum requirements for this app
	private final int c_nMinimumDisplayWidth = 96;
	private final int c_nMinimumDisplayHeight = 70;
	private final boolean c_bNeedsColor = false;
	private final int c_nNumberOfDeviceColors = 2;

	public static final String PREFERENCES_DATABASE = "Preferences";
	public static final String TILE_DATABASE = "Tiles";
	public static final String MAPPING = "Mapping";
	public static final String SECTORS = "Sectors";
	public static final String SAVEGAME = "SaveGame";

	public static final String[] LevelPacks = {"miner.lvl", "special.lvl"};

	public static int c_nRequestNumberOfTiles = 0;
	public static int c_nDownloadTile = 1;
	public static int c_nRequestNumberOfSectors = 2;
	public static int c_nRequestMapWidthInSectors = 3;
	public static int c_nRequestMapHeightInSectors = 4;
	public static int c_nDownloadSector = 5;
	public static int c_nRequestSectorWidthInTiles = 6;
	public static int c_nRequestSectorHeightInTiles = 7;
	public static int c_nRequestVariableValue = 8;
	public static int c_nRequestNumberOfMaps = 9;

	/**
	 * Set in the constructor and cleared by quitApp; MiniTrisGeneralMenu reaches the main menu
	 * through it.
	 */
	static maptest m_Instance;

	public maptest()
	{
		m_MainMenu = new MainMenu();

		// Create the title screens
		m_TitleScreen = new TitleScreen(this);
		m_TitleScreen2 = new TitleScreen2(this);

		// Static reference used by quitApp() and the menus
		m_Instance = this;

		// The menu is ready before startApp runs, so it exists even when the display check fails,
		// and destroyApp can still save it.
		m_MainMenu.Initialize();
	}

	public void startApp()
	{
		// startApp runs again when the app resumes from a pause, which keeps the screen it had.
		if (m_bStarted)
			return;
		m_bStarted = true;

		PropertyCanvas TempCanvas = new PropertyCanvas();
		int nWidth = TempCanvas.getWidth();
		int nHeight = TempCanvas.getHeight();

		int nColors = Display.getDisplay(this).numColors();

		TempCanvas = null;
		Runtime.getRuntime().gc();

		// Check the display's properties and switch to a message screen if they do not match the needed parameters
		if ((nWidth >= c_nMinimumDisplayWidth) &&
		    (nHeight >= c_nMinimumDisplayHeight) &&
		    (nColors >= c_nNumberOfDeviceColors))
		{
			m_MainMenu.LoadPersistentLocalData();
			// Both title screens get the measured width but a fixed height of 208, which bounds
			// the white area their paint fills.
			m_TitleScreen.SetDisplay(Display.getDisplay(this), nWidth, 208);
			m_TitleScreen2.SetDisplay(Display.getDisplay(this), nWidth, 208);
			m_TitleScreen2.Init();
			m_TitleScreen.Init();
			System.gc();
			Display.getDisplay(this).setCurrent(m_TitleScreen);
		}
		else
		{
			m_MessageScreen = new MessageScreen("Fehler", "Geraet erfuellt nicht die Mindest" +
	            "- voraussetzungen!");
			Display.getDisplay(this).setCurrent(m_MessageScreen);
		}
	}

	public void pauseApp()
	{
	}

	public void destroyApp(boolean unconditional)
	{
		// quitApp calls this before notifyDestroyed, so the data is also written when the user
		// quits.
		m_MainMenu.SavePersistentData();
		m_MainMenu.destroy();
		m_MainMenu = null;
		m_MessageScreen = null;
	}

	class PropertyCanvas extends Canvas
	{
		public void paint(Graphics g){}
	}

	public static void quitApp()
	{
		// destroyApp still runs on the instance, so the static reference is cleared only after it
		// and notifyDestroyed.
		m_Instance.destroyApp(true);
		m_Instance.notifyDestroyed();
		m_Instance = null;
	}

	static class TitleScreen extends NSWETitleScreen
	{
		private Image m_Image;
		private final maptest app;

		TitleScreen(maptest nmaptest)
		{
			app = nmaptest;
		}

		public void Init()
		{
            try {
				m_Image = Image.createImage("/nswe.png");
            } catch(Exception e) {
				System.err.println(e.toString());
            }
		}

		public void paint(Graphics g)
		{
			g.setColor(255 , 255 , 255);
			g.fillRect(0,0,m_nWidth,m_nHeight);

			g.drawImage(m_Image,0,0,Graphics.TOP | Graphics.LEFT);

			DelayScreenDisplay(1);
		}

		public void CloseScreen()
		{
			// Each title screen loads one part of the menu data as it closes, part 0 here and part
			// 1 in TitleScreen2.
			app.m_MainMenu.LoadData(0);
			super.CloseScreen();

			// Switch the display
			m_Display.setCurrent(app.m_TitleScreen2);
		}
	}

	static class TitleScreen2 extends NSWETitleScreen
	{
		private Image m_Image;
		private final maptest app;

		TitleScreen2(maptest nmaptest)
		{
			app = nmaptest;
		}

		public void Init()
		{
            try {
				m_Image = Image.createImage("/bouldersmash.png");
            } catch(Exception e) {
				System.err.println(e.toString());
            }
		}

		public void paint(Graphics g)
		{
			g.setColor(255 , 255 , 255);
			g.fillRect(0,0,m_nWidth,m_nHeight);

			g.drawImage(m_Image,0,0,Graphics.TOP | Graphics.LEFT);

			DelayScreenDisplay(1);
		}

		public void CloseScreen()
		{
			// The last data part is loaded before the main menu becomes current.
			app.m_MainMenu.LoadData(1);
			super.CloseScreen();

			// Switch the display
			m_Display.setCurrent(app.m_MainMenu);
		}
	}

	public MainMenu m_MainMenu;
	private boolean m_bStarted = false;
	private MessageScreen m_MessageScreen;
	private TitleScreen m_TitleScreen;
	private TitleScreen2 m_TitleScreen2;
}
