/*
 * Runs one playable level of a tile-based falling-rock game on a canvas. It loads the level from
 * record stores, turns key presses into player moves, advances rocks, diamonds, slime, monsters
 * and explosions once per game tick, and draws the map above a status bar. StartGame schedules a
 * repaint every 100 ms and a once-per-second countdown. SetupScene runs EvaluateGameflow on every
 * second call while the game runs (the player move, then MissionGoal.Move for the world, then a
 * monster-contact check) and then renders. The inner classes all read and rewrite the one shared
 * NSWEGameMap tile grid; the player is kept out of that grid and is tested by position instead.
 * ResetValues has to run before StartGame, because it loads and parses the map and sets the level
 * goal.
 */
package NSWE.maptest;

import NSWE.NSWELib.BaseCanvas;
import NSWE.NSWELib.NSWECString;
import NSWE.NSWELib.NSWEDebug;
import NSWE.NSWELib.NSWEGameMap;
import NSWE.NSWELib.NSWEParser2;
import NSWE.NSWELib.NSWEReadFromFile;
import NSWE.NSWELib.NSWETextbox;

import com.nokia.mid.sound.Sound;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 *
 * CLASS LAYOUT:
 * MainmaptestGame {
 *   - holds the gameflow information
 *   - vars:
 *      - DebugObject
 *      - m_GameMap
 *      - m_Player
 *      - m_Monsters
 *      - m_Explosions
 *   - classes:
 *      - AutomaticRepaint
 *      - DecreaseTime
 *      - MissionGoal
 *      - Monster
 *      - Explosion
 *      - Player
 * }
 *
 */

public class MainmaptestGame extends BaseCanvas {
	/**
	 * The menu canvas that GoBackToMainMenu shows again; it is also told which level was reached
	 * and which level of a pack is unlocked next.
	 */
	private MainMenu m_MainMenu;
	/**
	 * Repaint task of the `timer` that StartGame creates; it is replaced each time StartGame has
	 * to build a new timer after a pause.
	 */
	protected AutomaticRepaint m_AutomaticRepaint;
	/**
	 * A single goal object reused for every level; ParseMap resets it and refills it from each
	 * newly loaded map.
	 */
	private MissionGoal m_MissionGoal = new MissionGoal();
	
	// menu strings and positions
  private final String		c_strPressStart = "Press Start Button!";
  private final String		c_strPressStartContinue = "Press Start Button To Continue!";
  /**
   * Labels for m_nCommand values 0, 1 and 2, drawn in the left menu slot while waiting for the
   * start press.
   */
  private final String  	c_strCommandStart = "Start";
  private final String  	c_strCommandRestart = "Restart";
  private final String  	c_strCommandExit = "Exit";
  private final String  	c_strCommandSelect = "Select Command";
  private final String 		c_strCommandPause = "Pause";
  private final String		c_strCommandZoom = "Zoom";
  private final String          c_strFailed = "Failed!";
	
	// state definitions
  private final int		c_nStateGameRunning = 0;
  private final int		c_nStateWaitingForStartPress = 1;
  /**
   * The get-ready state renders only on request and leaves for the running state when its textbox
   * reports finished in SetupScene.
   */
  private final int		c_nStateGetReady = 2;
	
	
  // positions within status bar
  private final int		c_nStatusBarTextYOffset = 28;
  /**
   * Horizontal text anchors in the status bar: the level and time strings are right-aligned on
   * their x, the diamond string is left-aligned.
   */
  private final int		c_nLevelTextOffset = 40;
  private final int		c_nDiamondsTextOffset = 58;
  private final int		c_nTimeTextOffset = 174;
  
  // position of status and menu bar
  private final int		c_nStatusBarYOffset = 31;
  /**
   * The status bar image starts 31 pixels above the canvas bottom, and menu labels sit 12 pixels
   * above it; the right label is right-aligned at x 176.
   */
  private final int		c_nMenuTextYOffset = 12;
  private final int		c_nLeftMenuOffset = 0;
  private final int		c_nRightMenuOffset = 176;
  
  
	// tiles
	private final byte		c_nTileEmpty = 0;
  /**
   * Tile codes are compared with the values that NSWEGameMap.GetTileType returns and are written
   * back with ChangeTileType.
   */
  private final byte		c_nTileGrass = 1;
  private final byte		c_nTileRock = 2;
  private final byte		c_nTileDiamond = 3;
  private final byte		c_nTilePlayer = 4;
  private final byte		c_nTileExitClosed = 5;
  private final byte		c_nTileExitOpen = 6;
  private final byte		c_nTileDoor = 7;
  private final byte		c_nTileKey = 8;
  private final byte		c_nTileFluxIn = 9;
  private final byte		c_nTileFluxOut = 10;
  private final byte		c_nTileSlime = 11;
  private final byte		c_nTileWall = 12;
  private final byte		c_nTileAlienEmpty = 13;
  private final byte		c_nTileAlienRocks = 14;
  private final byte		c_nTileAlienDiamond = 15;
  private final byte		c_nTileExplosion = 16;
  private final byte		c_nTileWallSteel = 17;
  
  /**
   * The falling, grown and expanded codes are written during play by MissionGoal.Move and its
   * helpers; ParseMap reads the teleporter code from the loaded map.
   */
  private final byte		c_nTileFallingRock = 18;
  private final byte		c_nTileFallingDiamond = 19;
  private final byte		c_nTileSlimeGrown = 20;
  private final byte		c_nTileSlimeExpanded = 21;
  private final byte		c_nTileTeleporter = 22;
  
  /**
   * An explosion's type decides what its 3x3 area turns into when it ends: diamonds, rocks or
   * empty floor (see Explosion.EndExplosion).
   */
  private final int		c_nDiamondExplosion = 0;
  private final int		c_nRockExplosion = 1;
  private final int		c_nEmptyExplosion = 2;
  
	// game states
	private final int		c_nGameStateNormal = 0;
  private final int		c_nGameStatePlayerDead = 1;
  
	/**
	 * Repaint period in milliseconds; c_nMovementInterval is the number of SetupScene calls per
	 * game tick, so two frames pass for each world step.
	 */
	private final int		c_nUpdateInterval = 100;
  private final int		c_nMovementInterval = 2;
  /**
   * Countdown that SetupScene lowers by one each call; at zero it runs a tick and reloads
   * c_nMovementInterval.
   */
  private int				m_nMovementInterval;
  
  /**
   * While set, KillPlayer returns at once and Player.IsPlayerPositionValid accepts any tile inside
   * the map.
   */
  private boolean		m_bGodMode = false;
	
  /**
   * Set by KillPlayer and cleared by ResetValues; while set the player sprite is not drawn and the
   * left soft key's menu commands are ignored.
   */
  private boolean		m_bPlayerKilled;
	
  /**
   * Holds one of the c_nState values, which decide rendering, key handling and which status bar
   * labels appear.
   */
  private int				m_nGameState;
	
	// possible commands
  private int				m_nCommand;
  
  /**
   * Asks SetupScene for one render in a state that would not otherwise render; it is set after a
   * death reload and cleared when used.
   */
  private boolean		m_bForceRedraw = false;
  
  // current status bar values
  private String			m_strCurrentLevel;
  private String			m_strDiamonds;
  private String			m_strTimeLeft;
  
  // holds if the values for the game were set up already
  private boolean		m_bOneTimeInitDone = false;
  
  // default values for level related stuff
  private int				m_nDiamondsEasy;
  /**
   * Per-difficulty goals read from the level header by ResetValues; the switch on m_nDifficulty
   * picks one pair of them.
   */
  private int				m_nDiamondsMedium;
  private int				m_nDiamondsHard;
  private int				m_nTimeEasy;
  private int				m_nTimeMedium;
  private int				m_nTimeHard;
  private int				m_nDiamondsForLevel;
  private int				m_nTimeForLevel;
  private String			m_strLevelName;
  
  // timer for the mission goal
  protected Timer			m_MissionTimer = null;
  protected DecreaseTime	m_DecreaseTime;
  
  // which font/small font to use for displaying
  private Font			m_FontToUse;
  /**
   * Fonts are fetched once in ResetValues; the medium font is used for status values and the small
   * bold one for the menu labels.
   */
  private Font			m_SmallFontToUse;
	
  
	// some debug help
	private NSWEDebug							DebugObject = new NSWEDebug(); 
  
	// values for the current level pack for selection
  private int				m_nLevelPack;
  /**
   * Level numbers are 1-based within the pack; ResetValues reads record m_nCurrentLevel +
   * m_nFirstLevelInPack - 1.
   */
  private int				m_nNumberOfLevelsInPack;
  private int				m_nFirstLevelInPack;
  
  // currently selected difficulty
  private int				m_nDifficulty;
  /**
   * Any value above zero enables every play call below; zero or less keeps the game silent.
   */
  private int				m_nPlaySound;
  
  // sounds
  private Sound			m_SoundStoneFalling;
  /**
   * Filled by LoadSounds; a sound whose resource failed to load stays null.
   */
  private Sound			m_SoundExplosion;
  private Sound			m_SoundDiamondFalling;
  private Sound			m_SoundDiamondCollected;
  private Sound			m_SoundExitOpened;
  private Sound			m_SoundLevelCompleted;
  private Sound			m_SoundTeleporterUsed;
  private Sound			m_SoundTime;
  
  // definitions of maximum number of monsters/explosions to handle
  private final int		c_nMaxNumberOfMonsters = 50;
  /**
   * Capacity of the monster and explosion arrays; ParseMap fills monster slots and Explode
   * searches the explosion slots up to this count.
   */
  private final int		c_nMaxNumberOfExplosions = 50;
  
  // which directional keypresses are available
  private final int   c_nLeft = 0;
  /**
   * The codes run Left 0, Down 1, Right 2, Up 3 clockwise on screen, so Monster.Move turns
   * clockwise by decrementing with a wrap from 0 to Up.
   */
  private final int   c_nDown = 1;
  private final int   c_nRight = 2;
  private final int   c_nUp = 3;
  
  // which direction was the last pressed, and should be kept
  private int         m_nLastMovement = -1;
  /**
   * m_bKeepMovement means a direction key was pressed since the last tick, and m_bForgetMovement
   * means a key was released since then; keyReleased and EvaluateGameflow use both so that a short
   * tap still moves one tile.
   */
  private boolean     m_bKeepMovement = false;
  private boolean     m_bForgetMovement = false;
  
  // we are currently at level number
  private int				m_nCurrentLevel = 2;
  
  //the total number of levels in the stage
  private int				m_nTotalNumberOfLevels;
  
  // holds if the current tile size was already drawn
  private boolean		m_bTileSizeSwitch;
  
  // always false, until we're going to go back to the main menu
  boolean				m_bGameOver;
  
  // some objects
  NSWETextbox				m_Textbox = new NSWETextbox();
  /**
   * The tile grid shared by every inner class; monsters and explosions live in it as tile codes,
   * but the player does not.
   */
  NSWEGameMap				m_GameMap = new NSWEGameMap();
  Player					m_Player = new Player();
  /**
   * Monster objects are created per level by ParseMap; only the first
   * m_MissionGoal.m_nNumberOfMonsters entries belong to the current level.
   */
  Monster					m_Monsters[] = new Monster[c_nMaxNumberOfMonsters];
  /**
   * Pool of explosions built once in the constructor; a slot with m_nDuration of -1 is free.
   */
  Explosion				m_Explosions[] = new Explosion[c_nMaxNumberOfExplosions];
  
  
  private Image				m_StatusBar;
  
  
  
  
	
  /****
   *
   * Constructor
   *
   * Sets up the datastructures.
   *
   */
  public MainmaptestGame(MainMenu in_MainMenu) {
    m_MainMenu = in_MainMenu;
    
    // set up explosions
    for (int i = 0; i < c_nMaxNumberOfExplosions; i++) {
    	// Explosions are allocated once and reused, while monsters are replaced by ParseMap on
    	// every level load.
    	m_Explosions[i] = new Explosion();
    }
    
    // set up the static textbox
    m_Textbox.Setup(m_Textbox.c_nTextboxTypeStatic, 
                      20,
                      c_strPressStart,
                      -1,
                      -1,
                      -1,
                      -1,
                      255,
                      255,
                      255,
                      0,
                      0,
                      0,
                      0,
                      0,
                      0,
                      m_nCanvasWidth,
                      m_nCanvasHeight
                      );
     
  }
  
  /**
   * Called from the mission timer thread once per second; when the counter reaches zero the player
   * is killed where he stands. It is synchronized with the frames and the keys, which change the
   * same game state on the display's thread.
   */
  public synchronized void DecreaseTime() {
  	
  	// MissionGoal.DecreaseTime returns true only on the call that brings the counter to exactly
  	// zero, so the player is killed once.
  	if (m_MissionGoal.DecreaseTime() == true) {
  		// time is up, we're out of luck
  		KillPlayer(m_Player.m_nX, m_Player.m_nY, true, c_nDiamondExplosion);
  		
  	}
  	
  }
  
  public void SetNumberOfLevels(int in_nNumber) {
  	
  	m_nTotalNumberOfLevels = in_nNumber;
  	
  }
  
  /**
   * Must run before ResetValues, which uses the pack offset, the level number and the difficulty
   * to choose the record and the goals.
   */
  public void SetGameStartValues(int in_nLevelPack, int in_nNumberOfLevelsInPack, int in_nFirstLevelInPack, int in_nStartLevel, int in_nDifficulty, int in_nPlaySound) {
  	m_nLevelPack = in_nLevelPack;
  	m_nNumberOfLevelsInPack = in_nNumberOfLevelsInPack;
  	m_nFirstLevelInPack = in_nFirstLevelInPack;
    m_nCurrentLevel = in_nStartLevel;
    m_nDifficulty = in_nDifficulty;
    m_nPlaySound = in_nPlaySound;
  }
  
  
  /**
   * Reloads the current level from scratch: it resets the flow state, reads the level header and
   * map from the "Mapping" store, parses the map into monsters, exit and teleporters, and then
   * sets the diamond and time goals for the chosen difficulty. It is used for the first load, for
   * a restart, after a death and for each following level.
   */
  public void ResetValues() {
    
  	// The status bar image and the fonts do not change between levels, so they are loaded only on
  	// the first call.
  	if (m_bOneTimeInitDone == false) {
  		// load status bar image
			try {
				// If the image cannot be loaded the exception is swallowed and m_StatusBar stays
				// null.
				m_StatusBar = Image.createImage("/statusbar.png");
	  	} catch(Exception e) {
	  	}
  		
	    // get the fonts of the mobile device
	    m_FontToUse = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	    m_SmallFontToUse = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
	    
	    m_bOneTimeInitDone = true;
  	}
    
    
    // set some default values
    m_nCommand = 0;
   
    // Makes the next render clear the whole canvas and, at the smallest tile size, show the level
    // name.
    m_bTileSizeSwitch = true;
    
		m_nMovementInterval = c_nMovementInterval;
		
		m_bGameOver = false;
		
		// Every loaded level waits for the start press, so the automatic repaint does not advance
		// the world until StartGame.
		m_nGameState = c_nStateWaitingForStartPress;
	  
    m_bPlayerKilled = false;
    
    // This Reset runs with the previous map's size; ParseMap calls Reset again after SetupLocal,
    // so the slime threshold is taken from the new map.
    m_MissionGoal.Reset();
		
    // set up the static textbox
    m_Textbox.Setup(m_Textbox.c_nTextboxTypeStatic, 
                      20,
                      c_strPressStart,
                      -1,
                      -1,
                      -1,
                      -1,
                      255,
                      255,
                      255,
                      0,
                      0,
                      0,
                      0,
                      0,
                      0,
                      m_nCanvasWidth,
                      m_nCanvasHeight
                      );
	   
    /*
     * first, we parse the right record,
     * giving us a reference to the structure, which
     * describes how a level pack was designed
     */
    try {
    	// open record
      RecordStore MappingDatabase = RecordStore.openRecordStore("Mapping", false); // open an existing record store
      
      // Example: with the pack's first level at record 10 and the current level 2, record 11 is
      // read. ForceLength then limits the shared buffer to the bytes returned, so the parser stops
      // at the record's end.
      int nLength = MappingDatabase.getRecord(m_nCurrentLevel + m_nFirstLevelInPack - 1, MainMenu.m_DataBuffer.GetBytes(), 0);
      MainMenu.m_DataBuffer.ForceLength(nLength);

      // The header is read in a fixed order that must match the record: five layout ints, three
      // diamond goals, three time goals and the level name.
      NSWEParser2.Initialize(MainMenu.m_DataBuffer, true);
      // parse header
      int nTotalNumberOfSectors = NSWEParser2.ReadInt();
      int nMapWidthSectors = NSWEParser2.ReadInt();
      int nMapHeightSectors = NSWEParser2.ReadInt();
      int nSectorWidthTiles = NSWEParser2.ReadInt();
      int nSectorHeightTiles = NSWEParser2.ReadInt();
      
      m_nDiamondsEasy = NSWEParser2.ReadInt();
      m_nDiamondsMedium = NSWEParser2.ReadInt();
      m_nDiamondsHard = NSWEParser2.ReadInt();
      
      m_nTimeEasy = NSWEParser2.ReadInt();
      m_nTimeMedium = NSWEParser2.ReadInt();
      m_nTimeHard = NSWEParser2.ReadInt();
      
      m_strLevelName = NSWECString.GetAsString(NSWEParser2.ReadString()); 
      
      // The header store is closed before SetupLocal is given the store names and the same record
      // index.
      MappingDatabase.closeRecordStore();
      
      // The viewport is 32 pixels shorter than the canvas so the map does not cover the status bar
      // at the bottom.
      m_GameMap.SetupLocal("Preferences",
      										 "Mapping",
      										 "Tiles",
      										 "Sectors",
      										 m_nCurrentLevel + m_nFirstLevelInPack - 1, 
                           m_nCanvasWidth, 
                           m_nCanvasHeight - 32, 
                           0,
                           0, 
                           true,
                           nTotalNumberOfSectors, 
                           nMapWidthSectors, 
                           nMapHeightSectors, 
                           nSectorWidthTiles, 
                           nSectorHeightTiles,
                           MainMenu.m_DataBuffer
                           );
      
      // The player sprite is the map's player tile, taken at the current tile size so it lines up
      // with the grid.
      m_Player.SetImage(m_GameMap.GetTile(c_nTilePlayer), m_GameMap.GetTileSize());
      
    } catch (Exception e) {
    	// After a failure the rest of the method still runs, and any header field not yet read
    	// keeps its value from the previous level.
    	System.err.println("error while setting up map");
    }
    
    
		// mission goal shall parse all diamonds, exits, players, monsters and stuff
		m_MissionGoal.ParseMap();
		
		// get the goal information through the currently selected level
		switch (m_nDifficulty) {
			// SetEndValues has to follow ParseMap, whose Reset sets the needed diamonds to 5; a
			// difficulty outside 0 to 2 keeps that 5 and the previous time value.
			case 0:
				// easy
				m_MissionGoal.SetEndValues(m_nDiamondsEasy, m_nTimeEasy);
				break;
			case 1:
				// medium
				m_MissionGoal.SetEndValues(m_nDiamondsMedium, m_nTimeMedium);
				break;
			case 2:
				// hard
				m_MissionGoal.SetEndValues(m_nDiamondsHard, m_nTimeHard);
				break;
			default:
				// shouldn't occur
				break;
		}
				
		
		
		// set all the monster tiles accordingly
		for(int i = 0; i < m_MissionGoal.m_nNumberOfMonsters; i++) {
			// Index 0, 1 and 2 match the monster types passed by ParseMap, though Monster itself
			// never reads these images.
			m_Monsters[i].SetImage(0, m_GameMap.GetTile(c_nTileAlienEmpty));
			m_Monsters[i].SetImage(1, m_GameMap.GetTile(c_nTileAlienRocks));
			m_Monsters[i].SetImage(2, m_GameMap.GetTile(c_nTileAlienDiamond));
		}

    for(int i = 0; i < c_nMaxNumberOfExplosions; i++) {
			// Frees every explosion slot; an explosion still running from the last attempt is
			// dropped without EndExplosion.
			m_Explosions[i].m_nDuration = -1;
    }
    
  }
  
    void destroy() {

        m_AutomaticRepaint = null;
    }
    
    
  /**
   * Loads each WAV resource into one reused 16000-byte buffer and builds a Sound from its bytes;
   * an exception at any step leaves that sound and all later ones unset.
   */
  public void LoadSounds() {
  
  	NSWEReadFromFile TempFileReader = new NSWEReadFromFile();
    NSWECString SoundData = new NSWECString(16000);
    
  	try {
  		// stone falling
  		TempFileReader.LoadTextResource("resource", "stonefalls.wav", SoundData);
  		m_SoundStoneFalling = new Sound(SoundData.GetBytes(), Sound.FORMAT_WAV);
  		
  		// explosion
  		TempFileReader.LoadTextResource("resource", "explosion.wav", SoundData);
  		m_SoundExplosion = new Sound(SoundData.GetBytes(), Sound.FORMAT_WAV);
  		
  		// diamond falling
  		TempFileReader.LoadTextResource("resource", "diamondfalls.wav", SoundData);
  		m_SoundDiamondFalling = new Sound(SoundData.GetBytes(), Sound.FORMAT_WAV);
  		
  		// diamond collected
  		TempFileReader.LoadTextResource("resource", "diamondcollected.wav", SoundData);
  		m_SoundDiamondCollected = new Sound(SoundData.GetBytes(), Sound.FORMAT_WAV);
  			
  		// exit opened
  		TempFileReader.LoadTextResource("resource", "exitopen.wav", SoundData);
  		m_SoundExitOpened = new Sound(SoundData.GetBytes(), Sound.FORMAT_WAV);
  		
  		// level completed
  		TempFileReader.LoadTextResource("resource", "levelcomplete.wav", SoundData);
  		m_SoundLevelCompleted = new Sound(SoundData.GetBytes(), Sound.FORMAT_WAV);
  			
  		// teleporter
  		TempFileReader.LoadTextResource("resource", "teleporter.wav", SoundData);
  		m_SoundTeleporterUsed = new Sound(SoundData.GetBytes(), Sound.FORMAT_WAV);
  			
  		// time ticking
  		TempFileReader.LoadTextResource("resource", "time.wav", SoundData);
  		m_SoundTime = new Sound(SoundData.GetBytes(), Sound.FORMAT_WAV);
  		
  	} catch (Exception e) {
  	}

  }
  
	/**
	 * Soft keys arrive as the raw codes -6 (left) and -7 (right) and are handled first; after
	 * that, unless the game waits for the start press, the same key is checked as a movement key.
	 */
	public synchronized void keyPressed(int in_nKeyCode) {
  	
  	
    // left soft -> pause or execute the selected command
    if (in_nKeyCode == -6) {
      // In the running state the left soft key always pauses; in other states it runs the selected
      // command.
      if (m_nGameState == c_nStateGameRunning) {
        // go pause
        PauseGame();
      } else if (m_bPlayerKilled == false) {
        // While "Failed!" shows, the level restarts by itself and no command is taken.
        // m_nCommand cycles 0 (start or continue), 1 (restart the level) and 2 (exit to the menu),
        // matching the labels in RedrawStatusBar.
        switch (m_nCommand) {
          // Start and continue share this path, because StartGame recreates any timer that
          // PauseGame or KillPlayer cancelled.
          case 0:
            // continue
            StartGame();
            break;
          case 1:
            // restart this level
            m_Textbox.Shutdown();
            // Reloads the current level from its record, so diamonds, time and monsters all return
            // to their starting values.
            ResetValues();
            // remove that stupid Press Start text
            repaint();
            break;
          case 2:
            // go back to menu
            GoBackToMainMenu();
            break;
          default: break;
        }
      }
    
    } else if (in_nKeyCode == -7) {
      // right soft -> change tile size
      
      if (m_nGameState == c_nStateWaitingForStartPress) {
        // or choose between different menus/options
        m_nCommand++;
        // Cycles 0, 1, 2, 0, so a right soft press on Exit brings the selection back to Start.
        if (m_nCommand >= 3) {
          m_nCommand = 0;
        }
        
        // force redraw
        repaint();
        
      } else {
        // or change the tile size
        ChangeZoomLevel();        
      }
    }
    
		// movement keys are ignored while waiting for the start press
    if (m_nGameState == c_nStateWaitingForStartPress) {
      // Returning here also stops a direction from being stored while paused, so no step fires on
      // its own after resuming.
      return;
    }
    
   
    // Only keys 2, 4, 6 and 8 among the number keys set a direction; the other digits fall into
    // the default case and do nothing.
    if ((in_nKeyCode >= KEY_NUM0) && (in_nKeyCode <= KEY_NUM9)) {
      // check for the number keys, as they might be pressed as well
      switch (in_nKeyCode) {
        case KEY_NUM2:
          // up
          m_nLastMovement = c_nUp;
          m_bKeepMovement = true;
          break;
        case KEY_NUM4:
          // left
          m_nLastMovement = c_nLeft;
          m_bKeepMovement = true;
          break;
        case KEY_NUM6:
          // right
          m_nLastMovement = c_nRight;
          m_bKeepMovement = true;
          break;
        case KEY_NUM8:
          // down
          
          m_nLastMovement = c_nDown;
          m_bKeepMovement = true;
          break;
        default: break;
      }
    } else {
	    // Non-numeric keys, the soft key codes included, are mapped through the canvas game
	    // actions.
	    int nGameCode = getGameAction(in_nKeyCode);
      switch (nGameCode) {
        case UP:
          m_nLastMovement = c_nUp;
          m_bKeepMovement = true;
          break;
        case LEFT:
          m_nLastMovement = c_nLeft;
          m_bKeepMovement = true;
          break;
        case RIGHT:
          m_nLastMovement = c_nRight;
          m_bKeepMovement = true;
          break;
        case DOWN:
          m_nLastMovement = c_nDown;
          m_bKeepMovement = true;
          break;
        default: break;
      }	    
    }
    
  }

  /**
   * Tap example: a press then a release between two ticks keeps the direction, because
   * m_bKeepMovement is still true; the next tick moves one tile and then clears it through
   * m_bForgetMovement. A release after a tick has already cleared m_bKeepMovement drops the
   * direction at once.
   */
  public void keyReleased(int in_nKeyCode) {

    if (m_bKeepMovement == false) {
      m_nLastMovement = -1;
    }
    m_bForgetMovement = true;
  }
  
  
  /**
   * The world advances only in the running state and only on every c_nMovementInterval-th call;
   * the waiting state renders without advancing, and the other states render only when
   * m_bForceRedraw asks.
   */
  public synchronized void SetupScene(Graphics g) {
    
    if ((m_bGameOver == false) 
        && ((m_nGameState == c_nStateGameRunning) || (m_nGameState == c_nStateWaitingForStartPress))
       ) {
      // handle global movement stuff.
      // we only do that if we're not waiting for the start press
      if (m_nGameState != c_nStateWaitingForStartPress) {
        // With c_nMovementInterval at 2 the countdown goes 2, 1, 0, so EvaluateGameflow runs on
        // every second frame.
        m_nMovementInterval--;
        
        if (m_nMovementInterval == 0) {
          EvaluateGameflow();
          m_nMovementInterval = c_nMovementInterval;
        }
      } 
      
			RenderEntireGameState(g);
      
		} else {
			
      if (m_bForceRedraw == true) {
        m_bForceRedraw = false;
				RenderEntireGameState(g);
      }
      
    }
    
    
    
	  // now draw a textbox if necessary!
		if (m_Textbox.IsActive() == true) {
      // Update(1) advances the textbox by one step; what a finished box does depends on the state
      // that was set when it was shown.
      if (m_Textbox.c_nTextboxFinished == m_Textbox.Update(1)) {
        // textbox signals, it's finished
        switch (m_nGameState) {
          case c_nStateWaitingForStartPress:
            // The "Failed!" box set up by KillPlayer ends here, while the state is waiting, and
            // the same level is loaded again.
            m_Textbox.Shutdown();
            // retry the selected level
            ResetValues();
            m_bForceRedraw = true;
            break;
          case c_nStateGetReady:
            // The get-ready box hands over to play as soon as it finishes.
            m_Textbox.Shutdown();
            m_nGameState = c_nStateGameRunning;
            break;
          default:
            break;
        }
        
        
      } else {
        // The textbox is drawn after the scene so that it lies over the map.
        m_Textbox.Draw(g);
      }
    }

  }
  
  
  /**
   * One game tick: it passes the stored direction to the player, moves the player, moves the
   * world, and then checks whether a monster now shares the player's tile.
   */
  public void EvaluateGameflow() {
    if (m_nLastMovement != -1) {
      switch (m_nLastMovement) {
        case c_nLeft:
          m_Player.Move(-1, 0);
          break;
        case c_nUp:
          m_Player.Move(0, -1);
          break;
        case c_nRight:
          m_Player.Move(1, 0);
          break;
        case c_nDown:
          m_Player.Move(0, 1);
          break;
        default:
          break;
      }
    }
    
    // Clears the direction only when a release was seen, so a held key keeps moving the player one
    // tile per tick.
    if (m_bForgetMovement) {
      // if we let go of the key, we won't continue the moving direction
      m_nLastMovement = -1;
      m_bForgetMovement = false;
    }
    // Cleared after each tick, so a later release with no new press drops the direction at once in
    // keyReleased.
    m_bKeepMovement = false;
    
    // The player moves before the world, so a rock that starts falling this tick already sees the
    // player's new position.
    m_Player.Move();
    m_MissionGoal.Move();
    
    // check if the player was killed by a monster
    int nTile = m_GameMap.GetTileType(m_Player.GetXPosition(), m_Player.GetYPosition());
    if ((nTile == c_nTileAlienEmpty) || (nTile == c_nTileAlienRocks) || (nTile == c_nTileAlienDiamond)) {
      KillPlayer(m_Player.GetXPosition(), m_Player.GetYPosition(), true, c_nDiamondExplosion);
      
      if (m_nPlaySound > 0) {
      	m_SoundExplosion.play(1);
      }
      
    }
  
  }
  
  /**
   * Rebuilds the three status strings with zero padding to three digits: 7 gives "007", 42 gives
   * "042", and values from 100 up are printed as they are. Diamonds show as collected over needed,
   * for example "012 / 030".
   */
  public void RecreateStatusBarStrings() {
    
		// some status bar magic
    m_strDiamonds = "";
    m_strCurrentLevel = "";
    
    // A level without a time limit stores -1 and shows "---" instead of a number.
    if (m_MissionGoal.IsTimeRelevant() == true) {
			int nTimeLeft = m_MissionGoal.GetTimeLeft();
	    m_strTimeLeft = "";
			// recreate the time left
      if (nTimeLeft < 100) { m_strTimeLeft = m_strTimeLeft + "0"; }
      if (nTimeLeft < 10) { m_strTimeLeft = m_strTimeLeft + "0"; }
      m_strTimeLeft = m_strTimeLeft + String.valueOf(nTimeLeft);
      
    } else {
    	// no time relevant for this level
    	m_strTimeLeft = "---";
    }
    
    // recreate the current level
    if (m_nCurrentLevel < 100) { m_strCurrentLevel = m_strCurrentLevel + "0"; }
    if (m_nCurrentLevel < 10) { m_strCurrentLevel = m_strCurrentLevel + "0"; }
    m_strCurrentLevel = m_strCurrentLevel + String.valueOf(m_nCurrentLevel);
		
		// recreate the diamonds
		int nDiamonds = m_MissionGoal.GetNumberOfDiamondsCollected();
    int nNeededDiamonds = m_MissionGoal.m_nDiamondsNeededForLevel;
    
		if (nDiamonds < 100) { m_strDiamonds = m_strDiamonds + "0"; }
    if (nDiamonds < 10) { m_strDiamonds = m_strDiamonds + "0"; }
    m_strDiamonds = m_strDiamonds + String.valueOf(nDiamonds);
    
    m_strDiamonds = m_strDiamonds + " / ";
    
    if (nNeededDiamonds < 100) { m_strDiamonds = m_strDiamonds + "0"; }
    if (nNeededDiamonds < 10) { m_strDiamonds = m_strDiamonds + "0"; }
    m_strDiamonds = m_strDiamonds + String.valueOf(nNeededDiamonds);
    
  }
  
  /**
   * Recomputes the strings on every call and draws them over the status bar image; the menu labels
   * follow the current state.
   */
  public void RedrawStatusBar(Graphics g) {

    RecreateStatusBarStrings();
  
		g.setColor(0, 0, 0);
    // Black fill under the image, so a missing or short image does not leave old pixels in the
    // status bar.
    g.fillRect(0, m_nCanvasHeight - c_nStatusBarYOffset, m_nCanvasWidth, m_nCanvasHeight);
    g.drawImage(m_StatusBar, 0, m_nCanvasHeight - c_nStatusBarYOffset, Graphics.TOP | Graphics.LEFT);
    
    g.setColor(255, 255, 255);
    
    // draw all the crap we have created above
    g.setFont(m_FontToUse);
    g.drawString(m_strDiamonds, c_nDiamondsTextOffset, m_nCanvasHeight - c_nStatusBarTextYOffset, Graphics.TOP | Graphics.LEFT);
    g.drawString(m_strTimeLeft, c_nTimeTextOffset, m_nCanvasHeight - c_nStatusBarTextYOffset, Graphics.TOP | Graphics.RIGHT);
    g.drawString(m_strCurrentLevel, c_nLevelTextOffset, m_nCanvasHeight - c_nStatusBarTextYOffset, Graphics.TOP | Graphics.RIGHT);
    
    g.setFont(m_SmallFontToUse);
    
    // value depends on current state
    switch (m_nGameState) {
      
      // While playing, the left soft key pauses and the right one zooms, which matches keyPressed.
      case c_nStateGameRunning:
        // we are not waiting for the start button in a level, we're actually playing it
        // draw the commands accordingly
        g.drawString(c_strCommandPause, c_nLeftMenuOffset, m_nCanvasHeight - c_nMenuTextYOffset, Graphics.TOP | Graphics.LEFT);      
        g.drawString(c_strCommandZoom, c_nRightMenuOffset, m_nCanvasHeight - c_nMenuTextYOffset, Graphics.TOP | Graphics.RIGHT);
        break;
        
      // While waiting, the left label shows the command chosen with m_nCommand, and the right soft
      // key cycles it.
      case c_nStateWaitingForStartPress:
        // display the current selected command
        switch (m_nCommand) {
	        case 0:
	          g.drawString(c_strCommandStart, c_nLeftMenuOffset, m_nCanvasHeight - c_nMenuTextYOffset, Graphics.TOP | Graphics.LEFT);
	          break;
	        case 1:
	          g.drawString(c_strCommandRestart, c_nLeftMenuOffset, m_nCanvasHeight - c_nMenuTextYOffset, Graphics.TOP | Graphics.LEFT);
	          break;
	        case 2:
	          g.drawString(c_strCommandExit, c_nLeftMenuOffset, m_nCanvasHeight - c_nMenuTextYOffset, Graphics.TOP | Graphics.LEFT);
	          break;
	        default: break;
	      }
	      g.drawString(c_strCommandSelect, c_nRightMenuOffset, m_nCanvasHeight - c_nMenuTextYOffset, Graphics.TOP | Graphics.RIGHT);
		      
        break;
        
      
	    default: break;
    }

  }
  
  /**
   * Draws in layers: the map first, then the player sprite unless killed, then the goal layer, and
   * last the status bar on top of the bottom of the canvas.
   */
  public void RenderEntireGameState(Graphics g) {
    
    if (m_bTileSizeSwitch == true) {
      m_bTileSizeSwitch = false;
      g.setColor(0, 0, 0);
      g.fillRect(0, 0, m_nCanvasWidth, m_nCanvasHeight);
      
        // The level name appears only after a clear at the smallest tile size, because the map
        // drawn afterwards may cover that part of the screen at larger sizes.
        if (m_GameMap.GetTileSize() == m_GameMap.c_nSmallestTileSize) {
          g.setColor(255, 255, 255);
	        Font FontToUse = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	        g.setFont(FontToUse);
	        // Centres the name; for example, a 176-pixel canvas and a 60-pixel name give a left
	        // edge of 58.
	        int nLeft = (m_nCanvasWidth - FontToUse.stringWidth(m_strLevelName)) / 2;
		      g.drawString(m_strLevelName, nLeft, 20, Graphics.TOP | Graphics.LEFT);
	      }
      }
      
    
    m_GameMap.Draw(g);
    
    if (m_bPlayerKilled == false) {
      m_Player.Draw(g);
    }
    
    m_MissionGoal.Draw(g);
    
    RedrawStatusBar(g);
  }
  
  


  /**
   * Resumes or begins play: it creates the repaint timer if none runs and creates the
   * once-per-second countdown if the level has a time goal and none runs.
   */
  public void StartGame() {
    
    // first start the timer to push the image drawer ahead
    if (timer == null) {
      timer = new Timer();
      m_AutomaticRepaint = new AutomaticRepaint(this);
      // The first repaint comes at once and the next ones every 100 ms at a fixed rate.
      timer.scheduleAtFixedRate(m_AutomaticRepaint, 0, c_nUpdateInterval);
    }
    
    // start the timer, if the level holds a time goal
    if ((m_MissionTimer == null) && (m_MissionGoal.IsTimeRelevant() == true)) {
      m_MissionTimer = new Timer();
      m_DecreaseTime = new DecreaseTime(this);
      // The first decrease comes one second after start, so a full second passes before the
      // counter drops.
      m_MissionTimer.scheduleAtFixedRate(m_DecreaseTime, 1000, 1000);
    }
    
    // make sure the game is running
    m_nGameState = c_nStateGameRunning;
    m_Textbox.Shutdown();
  }
  
  /**
   * Cancels both timers, so neither the frames nor the countdown advance; the time left stays in
   * MissionGoal and resumes from there.
   */
  public void PauseGame() {
    timer.cancel();
    timer = null;
    
    if (m_MissionGoal.IsTimeRelevant() == true) {
      m_MissionTimer.cancel();
      m_MissionTimer = null;
    }

    
  
    // Switching to waiting makes the soft keys act as the command menu again, and repaint shows
    // the new textbox at once.
    m_nGameState = c_nStateWaitingForStartPress;
    m_Textbox.Setup(m_Textbox.c_nTextboxTypeStatic, 
                        20,
                        c_strPressStartContinue,
                        -1,
                        -1,
                        -1,
                        -1,
                        255,
                        255,
                        255,
                        0,
                        0,
                        0,
                        0,
                        0,
                        0,
                        m_nCanvasWidth,
                        m_nCanvasHeight
                      );
    
 		repaint();
    
  }
  
  /**
   * Stops both timers if they exist, records the reached level in the main menu and makes the main
   * menu the current screen.
   */
  public void GoBackToMainMenu() {
    if (timer != null) {
      timer.cancel();
    	timer = null;
    }
    
  	if (m_MissionTimer != null) {
	    m_MissionTimer.cancel();
	    m_MissionTimer = null;
    }
		
    // The main menu receives the level number within the pack, not the record index.
    m_MainMenu.SetReachedLevel(m_nCurrentLevel);
    Display.getDisplay(maptest.m_Instance).setCurrent(m_MainMenu);  
    
  }
  
  /**
   * Used when the last level of a pack is finished: it stops both timers, records the reached
   * level and passes a menu description string to the main menu's general menu.
   */
  public void GoBackToMainMenuWithMessage() {
    if (timer != null) {
      timer.cancel();
    	timer = null;
    }
    
  	if (m_MissionTimer != null) {
	    m_MissionTimer.cancel();
	    m_MissionTimer = null;
    }
		
    m_MainMenu.SetReachedLevel(m_nCurrentLevel);
    m_MainMenu.m_GeneralMenu.SetupMenu("i0@@s" +
    																											"Congratulations@@s" +
    																											"You have successfully completed this level pack!\n\n You may now go back to the main menu and select another level pack or another difficulty setting!@@");
  
  }
    
    
  /**
   * Switching the tile size changes the size of every tile, so the screen is cleared on the next
   * render and the player sprite is fetched again at the new size.
   */
  public void ChangeZoomLevel() {
    
    m_bTileSizeSwitch = true;
    
    m_GameMap.ChangeTileSize();
    m_Player.SetImage(m_GameMap.GetTile(c_nTilePlayer), m_GameMap.GetTileSize());
    
    
  }
    
  /**
   * Takes the first free slot and starts a five-tick explosion there; if all 50 slots are busy, no
   * explosion is started and no sound plays.
   */
  public void Explode(int x, int y, int nType) {
    for(int i = 0; i < c_nMaxNumberOfExplosions; i++) {
      if (m_Explosions[i].m_nDuration == -1) {
        // A duration of 5 counts down 4, 3, 2, 1, 0, -1 over six MissionGoal.Move calls, and
        // EndExplosion runs on the sixth.
        m_Explosions[i].Set(x, y, nType, 5);
        
        if (m_nPlaySound > 0) {
          m_SoundExplosion.play(1);
        }
        
        break;
      }
    }
  }
    
  /**
   * Ends the attempt unless god mode is on: it marks the player dead, switches to waiting, can
   * start an explosion at the given tile, shows a timed "Failed!" box and stops the countdown. The
   * repaint timer keeps running, so SetupScene can later see the box finish and reload the level.
   */
  public void KillPlayer(int x, int y, boolean in_bDetonate, int in_nType) {
		if (m_bGodMode == true) {
			return;
		}
		
    m_bPlayerKilled = true;
    // The waiting state stops EvaluateGameflow, so the world stays frozen until the level is
    // reloaded.
    m_nGameState = c_nStateWaitingForStartPress;
    
    if (in_bDetonate == true) {
      Explode(x, y, in_nType);
      if (m_nPlaySound > 0) {
        m_SoundExplosion.play(1);
      } 
    }
    
    
    // show the textbox, what happened!
    m_Textbox.Setup(m_Textbox.c_nTextboxTypeDuration, 
                      10,
                      c_strFailed,
                      -1,
                      -1,
                      -1,
                      -1,
                      255,
                      255,
                      255,
                      0,
                      0,
                      0,
                      0,
                      0,
                      0,
                      m_nCanvasWidth,
                      m_nCanvasHeight
                      );
    
    // The timer check covers a death that happens when no countdown is running.
    if ((m_MissionGoal.IsTimeRelevant() == true) && (m_MissionTimer != null)) {
      m_MissionTimer.cancel();
      m_MissionTimer = null;
    }
    
   
    
  }
  
  /**
   * The monster is first marked dead through RemoveMonster and its tile is then set to an
   * explosion, so Monster.Move skips it and EndExplosion can later replace the tile.
   */
  public void KillMonster(int x, int y, boolean in_bDetonate, int in_nType) {
    if (in_bDetonate == true) {
      Explode(x, y, in_nType);
      if (m_nPlaySound > 0) {
        m_SoundExplosion.play(1);
      }
    }
    
    // Looks the monster up by its grid position; only the first monster found there is removed.
    m_MissionGoal.RemoveMonster(x, y);
    m_GameMap.ChangeTileType(x, y, c_nTileExplosion);
    
  }
  
    
  /**
   * One pooled blast covering the 3x3 area around its centre: Set fills the area, MissionGoal.Move
   * counts m_nDuration down, and EndExplosion clears the area.
   */
  class Explosion {
    int m_nX;
    int m_nY;
    int m_nType;
    int m_nDuration;
    
    /**
     * Turns each tile of the 3x3 area that is still an explosion into the result of its type; a
     * tile already changed by something else is left as it is.
     */
    public void EndExplosion() {
    	 byte  byNewTile = c_nTileEmpty;
      switch(m_nType) {
        case c_nDiamondExplosion: byNewTile = c_nTileDiamond; break;
        case c_nRockExplosion: byNewTile = c_nTileRock; break;
        case c_nEmptyExplosion: default: break;
      }
      
      
      // The loop covers x-1 to x+1 and y-1 to y+1, so a centre on the map edge also asks for tiles
      // outside the map.
      for (int i = (m_nX - 1); i <= (m_nX + 1); i++) {
      	for (int j = (m_nY - 1); j <= (m_nY + 1); j++) {
      		if (m_GameMap.GetTileType(i, j) == c_nTileExplosion) {
						m_GameMap.ChangeTileType(i, j, byNewTile);
      		}
      	}
      }
      
    }
    
    
    /**
     * Starts the blast: it kills the player or any monster inside the 3x3 area, which can set off
     * further explosions, and then turns every tile except steel walls into an explosion tile.
     */
    public void Set(int in_nX, int in_nY, int in_nType, int in_nDuration) {
    	m_nX = in_nX;
      m_nY = in_nY;
      m_nType = in_nType;
      m_nDuration = in_nDuration;
      
      
      for (int i = (m_nX - 1); i <= (m_nX + 1); i++) {
        for (int j = (m_nY - 1); j <= (m_nY + 1); j++) {
        	
        	// The centre tile is already being handled by this explosion, so a player or monster
        	// there is killed without a second blast; the eight neighbours each set off their own.
        	boolean bDetonate = true;
        	if ((m_nX == i) && (m_nY == j)) {
        		bDetonate = false;
        	}
        	
        	// did we catch the player here?
          if (m_Player.IsOnPosition(i, j) == true) {  
            KillPlayer(i, j, bDetonate, c_nDiamondExplosion);
          
          } else {
            // did we catch a monster at this position?
            int nTile = m_GameMap.GetTileType(i, j);
            switch(nTile) {
              case c_nTileAlienEmpty:
                  KillMonster(i, j, bDetonate, c_nEmptyExplosion);
                break;
              case c_nTileAlienRocks:
                  KillMonster(i, j, bDetonate, c_nRockExplosion);
                break;
              case c_nTileAlienDiamond:
                  KillMonster(i, j, bDetonate, c_nDiamondExplosion);
                break;
              default: break;
            }
          
          }
          
          // Steel walls survive, and because EndExplosion only replaces explosion tiles they also
          // keep their place afterwards.
          if (m_GameMap.GetTileType(i, j) != c_nTileWallSteel) {
            m_GameMap.ChangeTileType(i, j, c_nTileExplosion);
          }
          
        }
      }
    }
    
  }
  
  
  /**
   * Level bookkeeping and world simulation: it parses the map for special tiles, tracks diamonds,
   * keys and time, and on each tick moves monsters, falling objects and slime and counts down
   * explosions.
   */
  class MissionGoal {
    int				m_nNumberOfKeys; 
    int				m_nNumberOfDiamonds;
    int				m_nDiamondsNeededForLevel;
    int				m_nTimeLeftForLevel;
    int				m_nTeleporter1X;
    int				m_nTeleporter1Y;
    int				m_nTeleporter2X;
    int				m_nTeleporter2Y;
    int				m_nFluxOutX;
    int				m_nFluxOutY;
    int				m_nNumberOfMonsters;
    int				m_nNumberOfSlimeTiles;
    
    /**
     * Slime turns into rock once its tile count reaches 25 percent of the map, and each slime tile
     * next to consumable tiles grows with a 2 percent chance per tick.
     */
    private final int			c_nSlimePercentage = 25;
    int			        m_nNeededSlimeTilesForTransform;
    private final int			c_nSlimeGrowPercentage = 2;
    
    /**
     * Position of the closed exit found by ParseMap; IncreaseNumberOfDiamonds opens this tile.
     */
    int				m_nExitX;
    int				m_nExitY;
    
    // are the slime tiles being transformed into rocks?
    boolean				m_bTransformSlimeTiles;
    
    
    MissionGoal() {
      
    }
    
    /**
     * A time of -1 stands for no limit (see SetEndValues); any value from 0 up counts as a running
     * limit.
     */
    public boolean IsTimeRelevant() {
      if (m_nTimeLeftForLevel >= 0) {
        return true;
      } else {
      	return false;
      }
    }
    
    public int GetTimeLeft() {
    	return m_nTimeLeftForLevel;
    }
    
    public int GetNumberOfDiamondsCollected() {
    	return m_nNumberOfDiamonds;
    }
    
    /**
     * Counts one second down and plays the tick sound for every remaining value below 10; it
     * returns true only when the value becomes exactly 0.
     */
    public boolean DecreaseTime() {

    	m_nTimeLeftForLevel--;
    	
    	// play tick sound if it's less than 10 seconds
    	if (m_nTimeLeftForLevel < 10) {
    		if (m_nPlaySound > 0) {
    			m_SoundTime.play(1);
    		}
    	}
    	
    	if (m_nTimeLeftForLevel == 0) {
    		// game over, we're out of time
    		return true;
    	
    	} else {
    		// still running
    		return false;
    	}
    
    }   
    		
    		
	  /**
	   * Draws nothing, because monsters, explosions and slime are all tiles drawn by the map.
	   */
	  public void Draw(Graphics g) {
    }
    
    
    /**
     * A time of 0 in the level data becomes -1, meaning no time limit, so IsTimeRelevant is false
     * and StartGame starts no countdown.
     */
    public void SetEndValues(int in_nDiamonds, int in_nTime) {
      m_nDiamondsNeededForLevel = in_nDiamonds;
      m_nTimeLeftForLevel = in_nTime;
      
      if (m_nTimeLeftForLevel == 0) {
        m_nTimeLeftForLevel = -1;
      }
    }
    
    
    /**
     * Setting m_nX to -1 marks the monster dead; Monster.Move returns early for it, and it no
     * longer matches any real position.
     */
    public void RemoveMonster(int in_nX, int in_nY) {
      for (int i = 0; i < m_nNumberOfMonsters; i++) {
        if ((m_Monsters[i].GetXPosition() == in_nX)
            && (m_Monsters[i].GetYPosition() == in_nY)) {
          m_Monsters[i].m_nX = -1;  
          break;
        }
      }
    }
    
    
    /**
     * Handles a resting rock or diamond: it falls if the tile below is empty and the player is not
     * there, and it rolls sideways if it rests on a rock, diamond or wall and the side tile and
     * the tile below that side are both free. The moved tile takes in_nType, its falling code.
     */
    public void MoveStationaryObject(int x, int y, byte in_nType) {
      // first check the tile below this one
      int nTileBelow = m_GameMap.GetTileType(x, y + 1);
      // The player is not stored in the grid, so an empty tile below must also be checked for the
      // player, or a rock would drop onto him as if on an empty tile.
      if ((nTileBelow == c_nTileEmpty) && (m_Player.IsOnPosition(x, y + 1) == false)) {
        m_GameMap.ChangeTileType(x, y, c_nTileEmpty);
        m_GameMap.ChangeTileType(x, y + 1, in_nType);
      
      } else if ((nTileBelow == c_nTileRock) || (nTileBelow == c_nTileDiamond) || (nTileBelow == c_nTileWall)) {
        // check for left and right
        if ((m_GameMap.GetTileType(x - 1, y) == c_nTileEmpty) 
         && (m_GameMap.GetTileType(x - 1, y + 1) == c_nTileEmpty)
         && (m_Player.IsOnPosition(x - 1, y) == false)
         && (m_Player.IsOnPosition(x - 1, y + 1) == false)) {
          // tile to the left can be filled
          m_GameMap.ChangeTileType(x, y, c_nTileEmpty);
          
          // Rolling places the object beside its old spot as a falling tile, and it drops on a
          // later visit; one rolled to x+1 is visited again in this same pass.
          m_GameMap.ChangeTileType(x - 1, y, in_nType);
          
        } else if ((m_GameMap.GetTileType(x + 1, y) == c_nTileEmpty) 
         && (m_GameMap.GetTileType(x + 1, y + 1) == c_nTileEmpty)
         && (m_Player.IsOnPosition(x + 1, y) == false)
         && (m_Player.IsOnPosition(x + 1, y + 1) == false)) {
          // tile to the right can be filled
          m_GameMap.ChangeTileType(x, y, c_nTileEmpty);
          
          m_GameMap.ChangeTileType(x + 1, y, in_nType);
          
        }
      }
    }
    
    // in_nType holds the falling type of this tile, in_nStopType the type it becomes when it stops
    public void MoveFallingObject(int x, int y, byte in_nType, byte in_nStopType) {
      // check the tile below this one
      int nTileBelow = m_GameMap.GetTileType(x, y + 1);
      
      // Aliens and explosion tiles below are treated like empty space: the object leaves its tile
      // and then sets off an explosion or disappears in the branch further down.
      if ((nTileBelow != c_nTileEmpty) && (nTileBelow != c_nTileAlienEmpty) 
       && (nTileBelow != c_nTileAlienRocks) && (nTileBelow != c_nTileAlienDiamond)
       && (nTileBelow != c_nTileExplosion)) {
        if ((nTileBelow == c_nTileRock)
          ||(nTileBelow == c_nTileDiamond)
          ||(nTileBelow == c_nTileWall)) {
	        
          if (m_nPlaySound > 0) {
	          if (in_nType == c_nTileFallingDiamond) {
	            m_SoundDiamondFalling.play(1);
	          } else {
	            m_SoundStoneFalling.play(1);
	          }
          }
          
	        // check if we can move to the right or left side
	        if ((m_GameMap.GetTileType(x - 1, y) == c_nTileEmpty) 
	         && (m_GameMap.GetTileType(x - 1, y + 1) == c_nTileEmpty)
	         && (m_Player.IsOnPosition(x - 1, y) == false)
	         && (m_Player.IsOnPosition(x - 1, y + 1) == false)) {
	          // tile to the left can be filled
	          m_GameMap.ChangeTileType(x, y, c_nTileEmpty);
	          
	          m_GameMap.ChangeTileType(x - 1, y, in_nType);
	          
	        } else if ((m_GameMap.GetTileType(x + 1, y) == c_nTileEmpty) 
	         && (m_GameMap.GetTileType(x + 1, y + 1) == c_nTileEmpty)
	         && (m_Player.IsOnPosition(x + 1, y) == false)
	         && (m_Player.IsOnPosition(x + 1, y + 1) == false)) {
	          // tile to the right can be filled
	          m_GameMap.ChangeTileType(x, y, c_nTileEmpty);
	          
	          m_GameMap.ChangeTileType(x + 1, y, in_nType);
	          
	        } else {
	          // Blocked on both sides, the object settles as its resting type.
	          m_GameMap.ChangeTileType(x, y, in_nStopType);
	        }
        } else {
        	// Landing on any other solid tile, such as grass or steel, stops the fall at once.
        	m_GameMap.ChangeTileType(x, y, in_nStopType);
          
          if (m_nPlaySound > 0) {
	          if (in_nType == c_nTileFallingDiamond) {
	            m_SoundDiamondFalling.play(1);
	          } else {
	            m_SoundStoneFalling.play(1);
	          }
          }
          
        }
      } else {
        // empty the current tile
        m_GameMap.ChangeTileType(x, y, c_nTileEmpty);
         
        // Because the player is not in the grid, a player below looks empty; the diamond explosion
        // centred on him kills him through Explosion.Set.
        if (m_Player.IsOnPosition(x, y + 1) == true) {
          // game lost
          Explode(x, y + 1, c_nDiamondExplosion);
          if (m_nPlaySound > 0) {
            m_SoundExplosion.play(1);
          }
          
        } else {
          
          // fill the tile below depending on its previous value
          switch(nTileBelow) {
            case c_nTileEmpty:
            
              // Falls one row per pass, because the scan goes upward and row y+1 has already been
              // visited.
              m_GameMap.ChangeTileType(x, y + 1, in_nType);
              
              break;
            case c_nTileAlienEmpty:
              // The alien's kind picks what its blast leaves behind.
              Explode(x, y + 1, c_nEmptyExplosion);
              if (m_nPlaySound > 0) {
                m_SoundExplosion.play(1);
              }
              break;
            case c_nTileAlienRocks:
              Explode(x, y + 1, c_nRockExplosion);
              if (m_nPlaySound > 0) {
                m_SoundExplosion.play(1);
              }
              break;
            case c_nTileAlienDiamond:
              Explode(x, y + 1, c_nDiamondExplosion);
              if (m_nPlaySound > 0) {
                m_SoundExplosion.play(1);
              }
              break;
            // An explosion tile below ends up here: the object's own tile was already emptied, so
            // the object is gone.
            default: break;
            
          }
        }
      }
      
    }
    
    /**
     * Grass, empty floor and all three alien tiles can be taken over by growing slime.
     */
    private boolean ConsumableBySlime(int in_nTile) {
      if ((in_nTile == c_nTileGrass)
       || (in_nTile == c_nTileEmpty)
       || (in_nTile == c_nTileAlienEmpty)
       || (in_nTile == c_nTileAlienDiamond)
       || (in_nTile == c_nTileAlienRocks)
       ) {
        return true;
      }
      return false;
    }


    /**
     * True only when all four direct neighbours are slime or expanded slime; diagonal tiles are
     * not checked.
     */
    private boolean SurroundedBySlime(int x, int y) {
      if (((m_GameMap.GetTileType(x - 1, y) == c_nTileSlime)
         || (m_GameMap.GetTileType(x - 1, y) == c_nTileSlimeExpanded)
        )
          &&
         ((m_GameMap.GetTileType(x + 1, y) == c_nTileSlime)
         || (m_GameMap.GetTileType(x + 1, y) == c_nTileSlimeExpanded)
        ) 
          &&
         ((m_GameMap.GetTileType(x, y - 1) == c_nTileSlime)
         || (m_GameMap.GetTileType(x, y - 1) == c_nTileSlimeExpanded)
        ) 
          &&
         ((m_GameMap.GetTileType(x, y + 1) == c_nTileSlime)
         || (m_GameMap.GetTileType(x, y + 1) == c_nTileSlimeExpanded)
        )
      ) {
        return true;
      } else {
        return false;
      }
    }
    
    
    /**
     * A world tick: monsters move first, then every tile is scanned column by column from the
     * bottom row up, then explosions count down, and last the slime mode flag is updated.
     */
    public void Move() {

			// Dead monsters have m_nX of -1 and return early inside Monster.Move.
			for(int i = 0; i < m_nNumberOfMonsters; i++) {
				if (m_Monsters[i] != null) {
	        m_Monsters[i].Move();
				}
			}
      
    	// move anything here
    	for (int x = 0; x < m_GameMap.GetMapWidthTiles(); x++) {
	      // The bottom-up scan keeps an object that moved down from being visited twice in one
	      // pass; tiles written to x+1 or y-1 are still visited later in the same pass.
	      for (int y = m_GameMap.GetMapHeightTiles() - 1; y >= 0; y--) {
	      	int nTile = m_GameMap.GetTileType(x, y);
	    		
	        // heavens mage, what a long switch statement
	        switch (nTile) {
	        	case c_nTileFallingDiamond:
                MoveFallingObject(x, y, c_nTileFallingDiamond, c_nTileDiamond);
                break;
          case c_nTileFallingRock:
                MoveFallingObject(x, y, c_nTileFallingRock, c_nTileRock);
                break;
          case c_nTileRock:
                MoveStationaryObject(x, y, c_nTileFallingRock);
                break;
          case c_nTileDiamond:
                MoveStationaryObject(x, y, c_nTileFallingDiamond);
                break;
          case c_nTileSlime:
          			// check if we need to transform the slime
          			if (m_bTransformSlimeTiles == true) {
            			// In transform mode every slime tile becomes rock in a single pass.
            			m_GameMap.ChangeTileType(x, y, c_nTileRock);
          			} else {
          			
	                // consume materials around this slime tile
	                if ((ConsumableBySlime(m_GameMap.GetTileType(x - 1, y)) == true)
	                 || (ConsumableBySlime(m_GameMap.GetTileType(x + 1, y)) == true)
	                 || (ConsumableBySlime(m_GameMap.GetTileType(x, y - 1)) == true)
	                 || (ConsumableBySlime(m_GameMap.GetTileType(x, y + 1)) == true)
	                ) {
	                  // The first consumable neighbour is taken in the order left, right, up,
	                  // down; slime that is surrounded by slime skips this branch.
	                  int nX = 0;
	                  int nY = 0;
	                  // there are some materials nearby we can use
	                  
			              if (RandomGenerator.nextInt(100) < c_nSlimeGrowPercentage) {
				              // we might drop slime next to us, but keep in mind how much we are allowed to drop
				              m_nNumberOfSlimeTiles++;
	                    // finds the right position
	                    if (ConsumableBySlime(m_GameMap.GetTileType(x - 1, y)) == true) {
	                      // use this tile
	                      nX = x - 1;
	                      nY = y;
	                    } else if (ConsumableBySlime(m_GameMap.GetTileType(x + 1, y)) == true) {
	                      // use this tile
	                      nX = x + 1;
	                      nY = y;
	                    } else if (ConsumableBySlime(m_GameMap.GetTileType(x, y - 1)) == true) {
	                      // use this tile
	                      nX = x;
	                      nY = y - 1;
	                    } else if (ConsumableBySlime(m_GameMap.GetTileType(x, y + 1)) == true) {
	                      // use this tile
	                      nX = x;
	                      nY = y + 1;
	                    }
	                    
		                  // consume whatever is written on this tile
		                  int nConsumedTile = m_GameMap.GetTileType(nX, nY);
		                  
		                  // change the tile into this
		                  m_GameMap.ChangeTileType(nX, nY, c_nTileSlimeGrown);
			                  
	                    // is the player on this tile
	                    if (m_Player.IsOnPosition(nX, nY) == true) {
	                      // Slime growing onto the player's tile kills him with a detonation.
	                      KillPlayer(nX, nY, true, c_nDiamondExplosion);
	                      if (m_nPlaySound > 0) {
	                        m_SoundExplosion.play(1);
	                      }
	                      
	                    } else {
		                   // check what's on this tile
		                   switch (nConsumedTile) {
	                           case c_nTileAlienEmpty:
	                             KillMonster(nX, nY, true, c_nEmptyExplosion);
	                             if (m_nPlaySound > 0) {
	                               m_SoundExplosion.play(1);
	                             }
	                             break;
	                           case c_nTileAlienRocks:
	                             KillMonster(nX, nY, true, c_nRockExplosion);
	                             if (m_nPlaySound > 0) {
	                               m_SoundExplosion.play(1);
	                             }
	                             break;
	                           case c_nTileAlienDiamond:
	                             KillMonster(nX, nY, true, c_nDiamondExplosion);
	                             if (m_nPlaySound > 0) {
	                               m_SoundExplosion.play(1);
	                             }
	                             break;
	                      default: break;
		                     }
		                    }
		                  }
		                } else {
		                  // surrounded by slime elements? Then this one becomes expanded
		                  if (SurroundedBySlime(x, y) == true) {
		                    // Expanded slime neither grows nor spreads; it only becomes rock in
		                    // transform mode.
		                    m_GameMap.ChangeTileType(x, y, c_nTileSlimeExpanded);
		                  }
		                }
          			}
	                
                	break;
          // A grown tile turns into normal slime when it is visited; one grown at x+1 or y-1 is
          // visited later in this pass and can spread in the same tick.
          case c_nTileSlimeGrown:
                if (m_bTransformSlimeTiles == true) {
                  m_GameMap.ChangeTileType(x, y, c_nTileRock);
                } else {
                  // grow that slime tile, really
                  m_GameMap.ChangeTileType(x, y, c_nTileSlime);
                }
                break;
          case c_nTileSlimeExpanded:
                if (m_bTransformSlimeTiles == true) {
                  m_GameMap.ChangeTileType(x, y, c_nTileRock);
                }
                break;
          default: break;
	        }
	        
      	}
      }
      
    			
	    // Decrements only active slots, so free slots stay at -1 and each explosion ends once.
	    for(int i = 0; i < c_nMaxNumberOfExplosions; i++) {
				if (m_Explosions[i].m_nDuration > -1) {
					m_Explosions[i].m_nDuration--;
					if (m_Explosions[i].m_nDuration == -1) {
						m_Explosions[i].EndExplosion();
					}
				}
	    }
	    
        // mode switch
        if (m_bTransformSlimeTiles == true) {
          // The flag is cleared one tick after it was set, once the scan above has turned all
          // slime into rock, and the count starts again from zero.
          m_bTransformSlimeTiles = false;
          m_nNumberOfSlimeTiles = 0;
        } 
        
        // Growth adds to this count but nothing in this code lowers it, so each grown tile brings
        // the transform closer.
        if (m_nNumberOfSlimeTiles >= m_nNeededSlimeTilesForTransform) {
          m_bTransformSlimeTiles = true;
        }
	    
	  }
	  

    
    /**
     * Resets the goal counters and marks the exit, flux-out and teleporters as not found (-1); it
     * keeps the remaining time, which SetEndValues sets later.
     */
    public void Reset() {
      m_nNumberOfKeys = 0;
      m_nNumberOfMonsters = 0;
      m_nNumberOfDiamonds = 0;
      m_nDiamondsNeededForLevel = 5;
      
      m_nFluxOutX = -1;
      m_nExitX = -1;
      m_nTeleporter1X = -1;
      m_nTeleporter1Y = -1;
      m_nTeleporter2X = -1;
      m_nTeleporter2Y = -1;
      
      m_nNumberOfSlimeTiles = 0;
      // Example: a 40 by 22 map has 880 tiles, so 880 * 25 / 100 = 220 slime tiles trigger the
      // transform.
      m_nNeededSlimeTilesForTransform = (m_GameMap.GetMapWidthTiles() * m_GameMap.GetMapHeightTiles() * c_nSlimePercentage) / 100;
      m_bTransformSlimeTiles = false;
      
    }
    
    
    /**
     * A door can be entered only while at least one key is held.
     */
    public boolean KeysLeft() {
      return (m_nNumberOfKeys > 0);
    }
    
    
    /**
     * Opens the exit when the count reaches the goal; with a goal of 5 the fifth diamond opens it,
     * and every later diamond sets the open tile again and plays the exit sound.
     */
    public void IncreaseNumberOfDiamonds() {
      m_nNumberOfDiamonds++;
      
      
      if (m_nNumberOfDiamonds >= m_nDiamondsNeededForLevel) {
        // now open the exit here
        m_GameMap.ChangeTileType(m_nExitX, m_nExitY, c_nTileExitOpen);
        if (m_nPlaySound > 0) {
          m_SoundExitOpened.play(1);
        }
      } else {
      if (m_nPlaySound > 0) {
        m_SoundDiamondCollected.play(1);
      }
      }
    }
    
    public void IncreaseNumberOfKeys() {
      m_nNumberOfKeys++;
    }
    
    public void DecreaseNumberOfKeys() {
      m_nNumberOfKeys--;
    }
    
    /**
     * Moves the player and the map view to the flux-out tile found by ParseMap.
     */
    public void GotoFluxOut() {
      
      m_Player.SetPosition(m_nFluxOutX, m_nFluxOutY);
      m_GameMap.SetPosition(m_nFluxOutX, m_nFluxOutY);
      
    }
    
    /**
     * Only the player's column is compared with the first teleporter: a match sends him to the
     * second one, and any other column sends him to the first.
     */
    public void UseTeleporter() {
      if (m_Player.m_nX == m_nTeleporter1X) {
        m_Player.SetPosition(m_nTeleporter2X, m_nTeleporter2Y);
        m_GameMap.SetPosition(m_nTeleporter2X, m_nTeleporter2Y);
      } else {
        m_Player.SetPosition(m_nTeleporter1X, m_nTeleporter1Y);
        m_GameMap.SetPosition(m_nTeleporter1X, m_nTeleporter1Y);
      }
      
      if (m_nPlaySound > 0) {
	      m_SoundTeleporterUsed.play(1);
      }
    }
    
    
 

    /**
     * Scans the loaded map row by row, from top to bottom and left to right, to create monsters,
     * count slime and record the player, flux-out, exit and teleporters; Reset runs first so that
     * counts start from zero.
     */
    public void ParseMap() {
        Reset();
        
        m_nNumberOfMonsters = 0;
        
        
        // look for the player, exit, flux out, slime, monsters and teleporters
        for (int i = 0; i < m_GameMap.GetMapHeightTiles(); i++) {
          for (int j = 0; j < m_GameMap.GetMapWidthTiles(); j++) {
            switch (m_GameMap.GetTileType(j, i)) {
            	case c_nTileSlime:
	                m_nNumberOfSlimeTiles++;
                	break;
              case c_nTileAlienRocks:
                // The third constructor argument is the monster type, 0 empty, 1 rocks or 2
                // diamonds, matching the alien tile that was found.
                m_Monsters[m_nNumberOfMonsters] = new Monster(j, i, 1);
                m_nNumberOfMonsters++;
                break;
              case c_nTileAlienDiamond:
                m_Monsters[m_nNumberOfMonsters] = new Monster(j, i, 2);
                m_nNumberOfMonsters++;
                break;
              case c_nTileAlienEmpty:
                m_Monsters[m_nNumberOfMonsters] = new Monster(j, i, 0);
                m_nNumberOfMonsters++;
                break;
              case c_nTilePlayer:
                m_Player.SetPosition(j, i);
                m_GameMap.SetPosition(j, i);
                
                // The player's tile is turned into floor, so from here on the player exists only
                // as a position in Player.
                m_GameMap.ChangeTileType(j, i, c_nTileEmpty);
                break;
              case c_nTileFluxOut:
                  m_nFluxOutX = j;
                  m_nFluxOutY = i;
                break;
              case c_nTileExitClosed:
                  m_nExitX = j;
                  m_nExitY = i;
                break;
              case c_nTileTeleporter:
                  // Only the first two teleporters in scan order are recorded; any more are
                  // ignored.
                  if (m_nTeleporter1X == -1) {
                    m_nTeleporter1X = j;
                    m_nTeleporter1Y = i;
                  } else {
                    if (m_nTeleporter2X == -1) {
                      m_nTeleporter2X = j;
                      m_nTeleporter2Y = i;
                    }
                  }
                  break;
              default:
                break;
            }
          }
        }
      
    }
    
    
  }
    
  /**
   * Timer task that only requests a repaint; StartGame schedules it every c_nUpdateInterval
   * milliseconds.
   */
  static class AutomaticRepaint extends TimerTask {

        private final MainmaptestGame            m_Game;
        
        AutomaticRepaint(MainmaptestGame in_Game) {
            m_Game = in_Game;
        }
        public void run() {
            m_Game.repaint();
        }
    }
  
    /**
     * Timer task that calls the game's synchronized DecreaseTime once per period on the timer's
     * thread.
     */
    static class DecreaseTime extends TimerTask {

        private final MainmaptestGame            m_Game;
        
        DecreaseTime(MainmaptestGame in_Game) {
            m_Game = in_Game;
        }
        public void run() {
            m_Game.DecreaseTime();
        }
    }

  
  /**
   * The player as a grid position outside the tile map: Move(dx, dy) stores a pending step, and
   * Move() applies it on the next tick and acts on the tile entered.
   */
  class Player {
    int m_nX;
    int m_nY;
    int m_nMoveX;
    int m_nMoveY;
    
    private Image       m_PlayerImage;
    
    int                 m_nPlayerSize;
    
    
    Player() {
      try {
        m_PlayerImage = null;
      } catch (Exception e) {}
           
    }
    
    public void SetImage(Image in_Image, int in_nSize) {
      m_nPlayerSize = in_nSize;
      m_PlayerImage = in_Image;
    }
    
    boolean IsOnPosition(int in_nX, int in_nY) {
      if ((in_nX == m_nX) && (in_nY == m_nY)) {
        return true;
      }
      return false;
    }
    
    void SetPosition(int in_nX, int in_nY) {
      m_nX = in_nX;
      m_nY = in_nY;
    }
    
    /**
     * Only stores the step; the last call before a tick wins, and Move() consumes it.
     */
    void Move(int in_nXOffset, int in_nYOffset) {
      m_nMoveX = in_nXOffset;
      m_nMoveY = in_nYOffset;
    }
    
    /**
     * Applies the pending step if the target is valid and then acts on what was there: it digs
     * grass, collects diamonds and keys, opens doors, pushes rocks, uses flux tiles and
     * teleporters, or finishes the level. The pending step is cleared in every case.
     */
    void Move() {

      // if nothing's set, there is nothing to do
      if ((m_nMoveX == 0) && (m_nMoveY == 0)) {
        return;
      }
      
      int nTempX = m_nX + m_nMoveX;
      int nTempY = m_nY + m_nMoveY;
      
    	// Gets back the tile type of the target, or -1 if the step is not allowed.
    	int nNewPositionTile = IsPlayerPositionValid(nTempX, nTempY);
      
      if (nNewPositionTile != -1) {
      	m_nX = nTempX;
      	m_nY = nTempY;
 				m_GameMap.SetPosition(m_nX, m_nY);
              
          switch(nNewPositionTile) {
          	case c_nTileRock:
	            m_GameMap.ChangeTileType(m_nX, m_nY, c_nTileEmpty);
              // Pushes the rock one tile further along the move; for example, moving right from
              // (5,3) onto a rock at (6,3) puts the player at (6,3) and the rock at (7,3).
              m_GameMap.ChangeTileType(m_nX + m_nMoveX, m_nY, c_nTileRock);
            	break;
            case c_nTileGrass:
            	m_GameMap.ChangeTileType(m_nX, m_nY, c_nTileEmpty);
            	break;
            case c_nTileDiamond:
							m_GameMap.ChangeTileType(m_nX, m_nY, c_nTileEmpty);
							m_MissionGoal.IncreaseNumberOfDiamonds();
            	break;
            // Completes the level: it raises the level number, plays a sound, stops the countdown,
            // and then either loads the next level or leaves the pack.
            case c_nTileExitOpen:
              // increase the current level to the next one
              m_nCurrentLevel++;
              boolean bLevelPackFulfilled = false;
              
              if (m_nPlaySound > 0) {
                m_SoundLevelCompleted.play(1);
              }
              
              // Example: in a pack of 10 levels, finishing level 10 gives 11, which is more than
              // 10, so the number goes back to 10 and the pack counts as done.
              if (m_nCurrentLevel > m_nNumberOfLevelsInPack) {
                // we're done, go to main menu
                m_nCurrentLevel--;
                
                bLevelPackFulfilled = true;
                
              } else {
                // set up the next main menu level
              	m_MainMenu.IncreaseLevelInPack(m_nLevelPack, m_nCurrentLevel);
              }

              if (m_MissionTimer != null) {
              m_MissionTimer.cancel();
              m_MissionTimer = null;
              }
              
              if (bLevelPackFulfilled == true) {
                // go back to main menu
                GoBackToMainMenuWithMessage();
              } else {
	              // Loads the next level and waits for the start press; the repaint timer keeps
	              // running.
	              ResetValues();
	              m_nGameState = c_nStateWaitingForStartPress;
              }
              break;
            case c_nTileKey:  
            	m_GameMap.ChangeTileType(m_nX, m_nY, c_nTileEmpty);
              m_MissionGoal.IncreaseNumberOfKeys();
            	break;
            case c_nTileDoor:
            	// the door is open, we only reach this point if the player has the key
            	m_GameMap.ChangeTileType(m_nX, m_nY, c_nTileEmpty);
            	// Entering a door uses up one key.
            	m_MissionGoal.DecreaseNumberOfKeys();
            	break;
            case c_nTileFluxIn:
            	// this is a transportation mechanism
            	m_MissionGoal.GotoFluxOut();
            	break;
          	// After teleporting, control drops into the empty default case.
          	case c_nTileTeleporter:
              m_MissionGoal.UseTeleporter();
          	default:
          }
          
      }
      
      m_nMoveX = 0;
      m_nMoveY = 0;
    }

    /**
     * Allows a step inside the map onto floor, grass, diamonds, keys, flux tiles, an open exit or
     * a teleporter, onto a door while keys are held, and onto a rock that can be pushed; it
     * returns that tile's type, or -1 otherwise.
     */
    public int IsPlayerPositionValid(int in_nX, int in_nY) {
      
      // we check if a player can walk onto a specific position, chosen by the player
      
      if ((in_nX >= 0) && (in_nX < m_GameMap.GetMapWidthTiles()) && (in_nY >= 0) && (in_nY < m_GameMap.GetMapHeightTiles())) {
        int nTile = m_GameMap.GetTileType(in_nX, in_nY);
        
        if (m_bGodMode == true) {
	        return nTile;
        }
        
        boolean bCanPush = false;
        // Rocks can be pushed only sideways and only into an empty tile, so a vertical step onto a
        // rock is refused.
        if (in_nY == m_nY) {
	        if (in_nX < m_nX) {
	        	bCanPush = (m_GameMap.GetTileType(in_nX - 1, in_nY) == c_nTileEmpty);
	       	} else {
	        	bCanPush = (m_GameMap.GetTileType(in_nX + 1, in_nY) == c_nTileEmpty);
	       	}
        }        
        
        if ((nTile == c_nTileGrass)
        || (nTile == c_nTileEmpty) 
        || (nTile == c_nTileDiamond)
        || (nTile == c_nTileKey)
        || (nTile == c_nTileFluxIn)
        || (nTile == c_nTileFluxOut)
        || (nTile == c_nTileExitOpen)
        || (nTile == c_nTileTeleporter)
        || ((nTile == c_nTileDoor) && (m_MissionGoal.KeysLeft() == true))
       	|| ((nTile == c_nTileRock) && (bCanPush == true))) {
          
          // we found the player in a valid state
          return nTile;
        }
      }
      
      // invalid position
      return -1;
      
    }
        
    /**
     * The sprite is drawn at the map's screen-centre cell, so its place on screen comes from the
     * map's scroll position and not from m_nX and m_nY.
     */
    public void Draw(Graphics g) {
      
      g.drawImage(m_PlayerImage, 
                  (m_GameMap.GetScreenCenterPositionX() * m_nPlayerSize) + m_GameMap.GetMapDisplayXOffset(),
                  (m_GameMap.GetScreenCenterPositionY() * m_nPlayerSize) + m_GameMap.GetMapDisplayYOffset(), 
                  Graphics.TOP | Graphics.LEFT);
    }
    
    
    // return the current x position
    int GetXPosition() {
      return m_nX;
    }

    // return the current y position
    int GetYPosition() {
      return m_nY;
    }

    
  }
    
  
  // a monster walking around on the map
  class Monster {
    /**
     * A monster walks through empty tiles only, turning clockwise at each obstacle, and writes its
     * alien tile at its current position.
     */
    int     m_nX;
    int     m_nY;
    
    private int     m_nMonsterType;
    
    public Image    m_MonsterImage[];
    
    private final int			c_nMonsterTypeEmpty = 0;
    private final int			c_nMonsterTypeRocks = 1;
    private final int			c_nMonsterTypeDiamonds = 2;
    
    private int     m_nMovingDirection;
    
    Monster(int in_nX, int in_nY, int in_nMonsterType) {
      try {
        m_MonsterImage = new Image[3];
              
        m_nX = in_nX;
        m_nY = in_nY;
        m_nMonsterType = in_nMonsterType;
    
        // Empty-type monsters start walking left; the other two types start walking right.
        switch (m_nMonsterType) {
          case c_nMonsterTypeEmpty:
            m_nMovingDirection = c_nLeft;
            break;
          case c_nMonsterTypeRocks:
            m_nMovingDirection = c_nRight;
            break;
          case c_nMonsterTypeDiamonds:
            m_nMovingDirection = c_nRight;
            break;
          default: break;
        }
      } catch (Exception e) {}
    }
    
    
    public void SetImage(int in_nIndex, Image in_Image) {
      m_MonsterImage[in_nIndex] = in_Image;
    }
    
    
    /**
     * Tries up to four directions, turning clockwise after each block; once a direction works it
     * clears its old tile, writes its tile at the new spot and stops. After four blocks it stays,
     * facing its original direction again.
     */
    public void Move() {
      if (m_nX == -1) {
        return;
      }
      
      // try to move four times, then stay where we are
    	
    	int nTimes = 4;
    	
    	while (nTimes > 0) {
        int nNewX = m_nX;
        int nNewY = m_nY;
    		
        switch (m_nMovingDirection) {
          case c_nLeft:
            nNewX--;
            break;
          case c_nUp:
            nNewY--;
            break;
          case c_nRight:
            nNewX++;
            break;
          case c_nDown:
            nNewY++;
            break;
          default: break;
        }
        
        // Gets back 0 for empty floor, -2 for a falling rock and -1 for anything else or for a
        // position outside the map.
        int nTile = IsPlayerPositionValid(nNewX, nNewY);
        // A falling rock ahead makes the monster wait in place for this tick without turning: it
        // clears and rewrites its own tile.
        if (nTile == -2) {
        	nNewX = m_nX;
        	nNewY = m_nY;
        }
        
        if (nTile == -1) {
          // obstacle in our way, change direction
          m_nMovingDirection--;
          if (m_nMovingDirection < 0) {
            m_nMovingDirection = c_nUp;
          }
          
          nTimes--;
        } else {
	      	// Its old tile becomes floor, which can also erase a tile another object wrote there
	      	// in this tick.
	      	m_GameMap.ChangeTileType(m_nX, m_nY, c_nTileEmpty);
	      	
	        m_nX = nNewX;
	        m_nY = nNewY;
	        
	        switch (m_nMonsterType) {
	          case c_nMonsterTypeEmpty:
	            m_GameMap.ChangeTileType(m_nX, m_nY, c_nTileAlienEmpty);
	            break;
	          case c_nMonsterTypeRocks:
	            m_GameMap.ChangeTileType(m_nX, m_nY, c_nTileAlienRocks);
	            break;
	          case c_nMonsterTypeDiamonds:
	            m_GameMap.ChangeTileType(m_nX, m_nY, c_nTileAlienDiamond);
	            break;
	          default: break;
	        }
	        break;
	      }
      }
    }
    


    /**
     * Only empty floor is open to monsters, so they never dig, push or collect; the player is not
     * in the grid, so a monster can walk onto him.
     */
    public int IsPlayerPositionValid(int in_nX, int in_nY) {
      
      // we check if the monster can walk onto a specific position, chosen by the monster
      
      if ((in_nX >= 0) && (in_nX < m_GameMap.GetMapWidthTiles()) && (in_nY >= 0) && (in_nY < m_GameMap.GetMapHeightTiles())) {
        int nTile = m_GameMap.GetTileType(in_nX, in_nY);
        
        if (nTile == c_nTileEmpty) {
          return nTile;
        } else if (nTile == c_nTileFallingRock) {
        	return -2;
        } else {
        	return -1;
        }
      }
      
      // invalid position
      return -1;
            
    }
        
    
    // return the current x position
    int GetXPosition() {
      return m_nX;
    }

    // return the current y position
    int GetYPosition() {
      return m_nY;
    }




  }
 
  
  
  
  
}
