package NSWE.RocksAndGems;

import NSWE.NSWELib.NSWEProgressBar;
import NSWE.NSWELib.NSWETitleScreen;

import com.nokia.mid.ui.FullCanvas;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * MIDlet entry point; startApp shows a progress bar and a timer task later builds the menu and
 * title screens, ending on the first title screen.
 */
public class RocksAndGems extends MIDlet
{
	// the minimum requirements for this app
	private final int c_nMinimumDisplayWidth = 96;
	/**
	 * Display checks compare against width and height in pixels and the colour count; a smaller
	 * screen gets the message screen, whose Quit ends the app.
	 */
	private final int c_nMinimumDisplayHeight = 70;
	private final boolean c_bNeedsColor = false;
	private final int c_nNumberOfDeviceColors = 2;

	public static final String PREFERENCES_DATABASE = "Preferences";
	public static final String TILE_DATABASE = "Tiles";
	public static final String MAPPING = "Mapping";
	public static final String SECTORS = "Sectors";
	public static final String SAVEGAME = "SaveGame";

	public static final String[] LevelPacks = {"Trial.lvl"};

	/**
	 * Request codes 0 to 9, kept as plain statics so every class can reference them by name.
	 */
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

	private Runtime runtime = null;
	/**
	 * Forces a collection and prints total, free and used heap, e.g. total 200000 and free 50000
	 * prints used 150000.
	 */
	public void gc()
	{
		System.gc();

		if(runtime == null)
			runtime = Runtime.getRuntime();

		System.out.println("total:"+runtime.totalMemory() + " free:"+runtime.freeMemory()+ " used:"+ (runtime.totalMemory() - runtime.freeMemory()));
	}

	static RocksAndGems m_Instance;

	/**
	 * These title screens are replaced by new instances during Initialize, so only those later
	 * instances get a display and image.
	 */
	public RocksAndGems()
	{
		// Create the title screens
		m_TitleScreen = new TitleScreen(this);
		m_TitleScreen2 = new TitleScreen2(this);

		// Static reference used by quitApp()
		m_Instance = this;
	}

	public void startApp()
	{
		// startApp runs again when the app resumes from a pause, which keeps the screen it had.
		if (m_bStarted)
			return;
		m_bStarted = true;

		System.gc();

		// A throwaway full-screen canvas is created only to read the usable screen size, then
		// dropped before the collection.
		PropertyCanvas TempCanvas = new PropertyCanvas();
		int nWidth = TempCanvas.getWidth();
		int nHeight = TempCanvas.getHeight();

		int nColors = Display.getDisplay(this).numColors();

		TempCanvas = null;
		Runtime.getRuntime().gc();

		// Check the display's properties against the minimum requirements
		if((nWidth >= c_nMinimumDisplayWidth) &&
		   (nHeight >= c_nMinimumDisplayHeight) &&
		   (nColors >= c_nNumberOfDeviceColors))
		{
			// Divide the initialization work into small parts and give a
			// visual clue with a "loading" progress bar.
			m_ProgressBar = new RocksAndGemsProgressBar(this);
			// The bar must be current before Initialize so it can be painted while loading runs
			// from the timer thread.
			Display.getDisplay(this).setCurrent(m_ProgressBar);
			m_ProgressBar.Initialize(this);
		}
		else
		{
			m_MessageScreen = new MessageScreen("Error", "The device does not meet the minimum " +
				"requirements!");
			Display.getDisplay(this).setCurrent(m_MessageScreen);
		}
	}

	/**
	 * Runs on the timer thread; steps go in order 0, 1, 2, then the no-argument Initialize, and
	 * the bar values rise 5, 15, 30, 60, 95.
	 */
	public void Initialize(RocksAndGemsProgressBar ProgressBar)
	{
		m_MainMenu = new MainMenu();

		ProgressBar.SetValue(5);
		ProgressBar.SetLabel(ProgressBar.c_strLoadingGraphics);
		m_MainMenu.Initialize(0);
		ProgressBar.SetValue(15);

		m_MainMenu.Initialize(1);
		ProgressBar.SetValue(30);
		ProgressBar.SetLabel(ProgressBar.c_strLoadingSounds);

		m_MainMenu.Initialize(2);

		// Now re-get the Canvas's properties
		PropertyCanvas TempCanvas = new PropertyCanvas();
		int nWidth = TempCanvas.getWidth();
		int nHeight = TempCanvas.getHeight();

		m_TitleScreen = new TitleScreen(this);
		m_TitleScreen2 = new TitleScreen2(this);
		m_TitleScreen.SetDisplay(Display.getDisplay(this), nWidth, nHeight);
		m_TitleScreen.Init();
		m_TitleScreen2.SetDisplay(Display.getDisplay(this), nWidth, nHeight);
		m_TitleScreen2.Init();

		TempCanvas = null;

		ProgressBar.SetValue(60);
		ProgressBar.SetLabel(ProgressBar.c_strConvertingLevels);

		m_MainMenu.Initialize();
		m_MainMenu.LoadPersistentLocalData();

		ProgressBar.SetValue(95);

		// Dropping the bar reference after switching screens lets its memory be reclaimed by the
		// following collection.
		Display.getDisplay(this).setCurrent(m_TitleScreen);
		m_ProgressBar = null;
		System.gc();
	}

	public void pauseApp()
	{
	}

	public void destroyApp(boolean unconditional)
	{
		// Persistent data is saved before destroy so nothing is lost; there is no menu when the
		// app stopped at the message screen, nor after a first call, and none to save while the
		// progress bar still loads it.
		if (m_MainMenu != null && m_ProgressBar == null)
		{
			m_MainMenu.SavePersistentData();
			m_MainMenu.destroy();
			m_MainMenu = null;
		}
	}

	/**
	 * A full canvas reports the whole screen, not the area left over for soft key labels.
	 */
	class PropertyCanvas extends FullCanvas
	{
		public void paint(Graphics g){}
	}

	/**
	 * The timer fires its task at once and the task cancels the timer on its first run, so the
	 * loading work runs a single time.
	 */
	static class RocksAndGemsProgressBar extends NSWEProgressBar
	{
		private Timer timer = new Timer();
		private AutomaticInitialize m_AutomaticInitialize = new AutomaticInitialize(this);

		private RocksAndGems theApp;

		static class AutomaticInitialize extends TimerTask
		{
			private RocksAndGemsProgressBar theBar;
			private final RocksAndGemsProgressBar outerBar;

			AutomaticInitialize(RocksAndGemsProgressBar b)
			{
				super();

				outerBar = b;
			}

			public void setParent(RocksAndGemsProgressBar b)
			{
				theBar = b;
			}

			public void run()
			{
				// Cancelling first keeps the fixed rate from running Initialize again 10 seconds
				// later.
				outerBar.timer.cancel();
				outerBar.timer = null;

				outerBar.theApp.Initialize(theBar);
			}
		}

	    public RocksAndGemsProgressBar(RocksAndGems theApp)
		{
			super();

			this.theApp = theApp;
			m_AutomaticInitialize.setParent(this);
		    // Delay 0 runs the task right away, so theApp is kept above before the task reads it.
		    timer.scheduleAtFixedRate(m_AutomaticInitialize, 0, 10000);
		}

		public void Initialize(RocksAndGems theApp)
		{
			this.theApp = theApp;
		}
	}

	static class TitleScreen2 extends NSWETitleScreen
	{
		private Image m_Image;
		private final RocksAndGems app;

		TitleScreen2(RocksAndGems theApp)
		{
			app = theApp;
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

			// Holds the screen for 2000 milliseconds before it closes.
			DelayScreenDisplay(2000);
		}

		public void CloseScreen()
		{
			super.CloseScreen();

			m_Image = null;

			// Switch the display
			m_Display.setCurrent(app.m_MainMenu);
		}
	}

	static class TitleScreen extends NSWETitleScreen
	{
		private Image m_Image;
		private final RocksAndGems app;

		TitleScreen(RocksAndGems theApp)
		{
			app = theApp;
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

			DelayScreenDisplay(2000);
		}

		public void CloseScreen()
		{
			super.CloseScreen();

			m_Image = null;

			// Switch the display
			m_Display.setCurrent(app.m_TitleScreen2);
		}
	}

	public static void quitApp()
	{
		// Data is saved through destroyApp before the MIDlet reports itself destroyed.
		m_Instance.destroyApp(true);
		m_Instance.notifyDestroyed();
		m_Instance = null;
	}

	public MainMenu m_MainMenu;
	private boolean m_bStarted = false;
	private MessageScreen m_MessageScreen;
	private RocksAndGemsProgressBar m_ProgressBar;
	private TitleScreen m_TitleScreen;
	private TitleScreen2 m_TitleScreen2;
}
