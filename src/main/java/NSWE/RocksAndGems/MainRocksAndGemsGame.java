/*
 * Runs one level of a tile-based rocks-and-diamonds game on a canvas. It loads a level record from
 * the record store, scans the map for the player, exit, aliens, teleporters and slime, and then
 * advances the world from timer-driven repaints. A repeating task calls repaint every 100 ms, and
 * SetupScene runs one logic step every second frame before drawing the map, player, status bar and
 * the text box that gates start, pause and failure. A second timer exists only for timed levels
 * and calls DecreaseTime once a second. The inner Player, Monster, Explosion and MissionGoal
 * classes all change the shared NSWEGameMap tiles and outer fields, so DoOneTimeInit (which
 * creates MissionGoal) and SetGameStartValues must run before ResetValues, and ResetValues must
 * run before StartGame.
 */
package NSWE.RocksAndGems;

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

public class MainRocksAndGemsGame extends BaseCanvas
{
	private MainMenu m_MainMenu;
	protected AutomaticRepaint m_AutomaticRepaint;
	public MissionGoal m_MissionGoal;

	/**
	 * Plays at most one sound per frame, because SetupScene clears m_bPlayedThisFrame at the start
	 * of every frame. The flag is set even when sound is off. When sound is on (m_nPlaySound > 0),
	 * a new request is also dropped while the previous sound is still playing instead of cutting
	 * it off. m_CurrentlyPlayed must not be null here, and LoadSounds seeds it with the
	 * level-complete sound.
	 */
	public void PlaySound(Sound SoundToPlay)
	{	
		if(m_bPlayedThisFrame)
			return;
		m_bPlayedThisFrame = true;
		if(m_nPlaySound > 0)
		{
			if (m_CurrentlyPlayed.getState() == Sound.SOUND_PLAYING)
			{
				return;
			}

			m_CurrentlyPlayed = SoundToPlay;		
			m_CurrentlyPlayed.play(1);		
		}
	}

	private int m_nDebugCount = 0;	
	/**
	 * Labels for the soft keys and the prompts shown in the text box.
	 */
	private
		final String c_strPressStart = "Press Start Button!";
	private
		final String c_strPressStartContinue = "Press Start Button To Continue!";
	private
		final String c_strCommandStart = "Start";
	private
		final String c_strCommandRestart = "Restart";
	private
		final String c_strCommandExit = "Exit";
	private
		final String c_strCommandSelect = "Select Command";
	private
		final String c_strCommandPause = "Pause";
	private
		final String c_strCommandZoom = "Zoom";
	private
		final String c_strFailed = "Failed!";

	/**
	 * These screen states share m_nGameState with c_nGameStateNormal (0) and
	 * c_nGameStatePlayerDead (1) further down, so running equals normal and waiting-for-start
	 * equals player-dead; every check for one of a pair also matches the other.
	 */
	private
		final int c_nStateGameRunning = 0;
	private
		final int c_nStateWaitingForStartPress = 1;
	private
		final int c_nStateGetReady = 2;

	/**
	 * Pixel offsets measured up from the bottom of the canvas; text x positions are measured from
	 * the left edge.
	 */
	private
		final int c_nStatusBarTextYOffset = 28;

	private
		final int c_nLevelTextOffset = 40;
	private
		final int c_nDiamondsTextOffset = 73;
	private
		final int c_nTimeTextOffset = 174;

	private
		final int c_nStatusBarYOffset = 31;

	private
		final int c_nMenuTextYOffset = 12;
	private
		final int c_nLeftMenuOffset = 0;
	private
		final int c_nRightMenuOffset = 176;

	/**
	 * Tile codes as stored in the level data. The same code is also used as the index passed to
	 * m_GameMap.GetTile, for example to fetch the player and alien images.
	 */
	private
		final byte c_nTileEmpty = 0;
	private
		final byte c_nTileGrass = 1;
	private
		final byte c_nTileRock = 2;
	private
		final byte c_nTileDiamond = 3;	
	private
		final byte c_nTilePlayer = 4;	
	private
		final byte c_nTileExitClosed = 5;
	private
		final byte c_nTileExitOpen = 6;
	private
		final byte c_nTileDoor = 7;
	private
		final byte c_nTileKey = 8;
	private
		final byte c_nTileFluxIn = 9;
	private
		final byte c_nTileFluxOut = 10;
	private
		final byte c_nTileSlime = 11;
	private
		final byte c_nTileWall = 12;
	private
		final byte c_nTileAlienEmpty = 13;
	private
		final byte c_nTileAlienRocks = 14;
	private
		final byte c_nTileAlienDiamond = 15;
	private
		final byte c_nTileExplosion = 16;
	private
		final byte c_nTileWallSteel = 17;
	private
		final byte c_nTileFallingRock = 18;
	private
		final byte c_nTileFallingDiamond = 19;
	private
		final byte c_nTileSlimeGrown = 20;
	private
		final byte c_nTileSlimeExpanded = 21;
	private
		final byte c_nTileTeleporter = 22;

	/**
	 * An explosion type chooses what its 3x3 area becomes once the blast ends: diamonds, rocks, or
	 * empty floor (see Explosion.EndExplosion).
	 */
	private
		final int c_nDiamondExplosion = 0;
	private
		final int c_nRockExplosion = 1;
	private
		final int c_nEmptyExplosion = 2;

	private
		final int c_nGameStateNormal = 0;
	private
		final int c_nGameStatePlayerDead = 1;

	/**
	 * Repaint period in ms. Together with c_nMovementInterval = 2, the world advances once every
	 * 200 ms.
	 */
	private
		final int c_nUpdateInterval = 100;

	private
		final int c_nMovementInterval = 2;

	/**
	 * Frame countdown from c_nMovementInterval down to 0; a logic step runs when it reaches 0.
	 */
	private int m_nMovementInterval;

	/**
	 * When true, KillPlayer returns at once and the player may enter any tile inside the map.
	 */
	private boolean m_bGodMode = false;
	/**
	 * Hides the player sprite and blocks the left soft-key commands until ResetValues reloads the
	 * level.
	 */
	private boolean m_bPlayerKilled;

	private int m_nGameState;
	private int m_nCommand;
	/**
	 * Requests one full render on a frame that would otherwise skip drawing the game.
	 */
	private boolean m_bForceRedraw = false;

	private String m_strCurrentLevel;
	private String m_strDiamonds;
	private String m_strTimeLeft;

	private boolean m_bOneTimeInitDone = false;

	/**
	 * Per-difficulty goals read from the level header; m_nDifficulty 0, 1 or 2 selects which pair
	 * reaches MissionGoal.SetEndValues.
	 */
	private int m_nDiamondsEasy;
	private int m_nDiamondsMedium;
	private int m_nDiamondsHard;

	private int m_nTimeEasy;
	private int m_nTimeMedium;
	private int m_nTimeHard;

	private int m_nDiamondsForLevel;
	private int m_nTimeForLevel;

	private String m_strLevelName;

	protected Timer m_MissionTimer = null;
	protected DecreaseTime m_DecreaseTime;

	private Font m_FontToUse;
	private Font m_SmallFontToUse;

	private NSWEDebug DebugObject = new NSWEDebug();

	private int m_nLevelPack;
	private int m_nNumberOfLevelsInPack;
	private int m_nFirstLevelInPack;

	private int m_nDifficulty;
	private int m_nPlaySound;

	private Sound m_SoundStoneFalling;
	private Sound m_SoundExplosion;
	private Sound m_SoundDiamondFalling;
	private Sound m_SoundDiamondCollected;
	private Sound m_SoundExitOpened;
	private Sound m_SoundLevelCompleted;
	private Sound m_SoundTeleporterUsed;
	private Sound m_SoundTime;

	private Sound m_CurrentlyPlayed;

	public void SetNumberOfLevels(int nNumberOfLevels)
	{
		m_nTotalNumberOfLevels = nNumberOfLevels;
	}

	/**
	 * Must run before ResetValues, which reads record m_nCurrentLevel + m_nFirstLevelInPack - 1.
	 * m_nCurrentLevel counts from 1 within the pack, so first level 11 and start level 3 load
	 * record 13.
	 */
	public void SetGameStartValues(int nLevelPack, int nNumberOfLevelsInPack, int nFirstLevel, int nStartLevel, int nDifficulty, int nPlaySound)
	{
		m_nLevelPack = nLevelPack;
		m_nNumberOfLevelsInPack = nNumberOfLevelsInPack;
		m_nFirstLevelInPack = nFirstLevel;
		m_nCurrentLevel = nStartLevel;
		m_nDifficulty = nDifficulty;
		m_nPlaySound = nPlaySound;
	}

	/**
	 * ParseMap fills one slot per alien tile it finds, so a level can hold at most 30 aliens.
	 */
	private
		final int c_nMaxNumberOfMonsters = 30;

	/**
	 * Size of the explosion pool. When every slot is busy, Explode does nothing at all.
	 */
	private
		final int c_nMaxNumberOfExplosions = 50;

	/**
	 * The order left, down, right, up matters: Monster.Move turns by adding to or subtracting from
	 * these codes and wraps the out-of-range results.
	 */
	private
		final int c_nLeft = 0;
	private
		final int c_nDown = 1;
	private
		final int c_nRight = 2;
	private
		final int c_nUp = 3;

	/**
	 * Pending direction for the next logic step; -1 means none.
	 */
	private int m_nLastMovement = -1;
	/**
	 * Set by each key press and cleared after each logic step. keyReleased drops the direction at
	 * once only when a step has already used the press, so a tap shorter than a step still moves
	 * the player exactly one tile.
	 */
	private boolean m_bKeepMovement = false;
	/**
	 * Set on key release. The next logic step still applies the direction and then clears it.
	 */
	private boolean m_bForgetMovement = false;
	private int m_nCurrentLevel = 2;
	private int m_nTotalNumberOfLevels;
	/**
	 * When set, the next render clears the whole canvas first; m_bChangeTileSize also switches the
	 * zoom before that clear.
	 */
	private boolean m_bTileSizeSwitch;
	private boolean m_bChangeTileSize = false;
	boolean m_bGameOver;

	NSWETextbox m_Textbox = new NSWETextbox();	
	NSWEGameMap m_GameMap = new NSWEGameMap();

	Player m_Player = new Player();

	/**
	 * The slots are filled by the MissionGoal constructor; the explosions are filled by this
	 * class's constructor.
	 */
	Monster[] m_Monsters = new Monster[c_nMaxNumberOfMonsters];
	Explosion[] m_Explosions = new Explosion[c_nMaxNumberOfExplosions];

	private Image m_StatusBar;
	private boolean m_bPlayedThisFrame = false;

	/**
	 * The explosion pool is created here because ResetValues writes m_nDuration on every slot. The
	 * monster slots are filled later by the MissionGoal constructor.
	 */
	public MainRocksAndGemsGame(MainMenu MainMenu)
	{
		m_MainMenu = MainMenu;

		for (int i=0; i < c_nMaxNumberOfExplosions; i++)
		{
			m_Explosions[i] = new Explosion();
		}

	}

	/**
	 * Runs on the mission timer thread once a second. When MissionGoal.DecreaseTime reports that
	 * time has reached zero, the player is killed where they stand. It is synchronized with the
	 * frames and the keys, which change the same game state on the display's thread.
	 */
	public synchronized void DecreaseTime()
	{
		if(m_MissionGoal.DecreaseTime())
		{
			KillPlayer(m_Player.m_nX, m_Player.m_nY, true, c_nDiamondExplosion);
		}
	}

	/**
	 * Restarts the current level from its stored record. Callers are the Restart command, the end
	 * of the "Failed!" message, and the step after a completed level. It clears the explosions,
	 * returns to the waiting state with the start prompt, stops the timers without showing text,
	 * reloads the header and map, rescans the map, and applies the goals for the chosen
	 * difficulty.
	 */
	public void ResetValues()
	{
		m_nDebugCount = 0;

		for (int i=0; i < c_nMaxNumberOfExplosions; i++)
		{
			// -1 marks a free slot. Explode only takes slots in this state, and MissionGoal.Move
			// stops counting down at -1.
			m_Explosions[i].m_nDuration = -1;
		}

		m_nCommand = 0;
		m_bTileSizeSwitch = true;
		m_bChangeTileSize = false;
		m_nMovementInterval = c_nMovementInterval;

		m_bGameOver = false;
		m_nGameState = c_nStateWaitingForStartPress;

		m_bPlayerKilled = false;

		// At this point Reset computes the slime threshold from the previous map's size. ParseMap
		// calls Reset again after the new map has loaded, so the final value matches the new
		// level.
		m_MissionGoal.Reset();

		m_Textbox.Setup(m_Textbox.c_nTextboxTypeStatic,
			20,
			c_strPressStart,
			-1, -1, -1, -1,
			255, 255, 255,
			0,0,0,0,0,0,
			m_nCanvasWidth,
			m_nCanvasHeight);

		// Stops the repaint timer and, for a timed level, the mission timer, so nothing advances
		// until StartGame schedules new ones.
		PauseGame(false);
		try
		{			
			RecordStore RS = RecordStore.openRecordStore("Mapping", false);
			// Reads the level record into the shared buffer. ForceLength trims the buffer to the
			// bytes actually read so the parser does not run into stale data from an earlier,
			// longer record.
			int nLength = RS.getRecord(m_nCurrentLevel+m_nFirstLevelInPack-1, MainMenu.m_DataBuffer.GetBytes(), 0);
			MainMenu.m_DataBuffer.ForceLength(nLength);

			// The header is read in a fixed order: the sector count, map and sector sizes, then the
			// diamond targets for easy, medium and hard, then the time limits for easy, medium and
			// hard, then the level name. Reordering these reads breaks every stored level.
			NSWEParser2.Initialize(MainMenu.m_DataBuffer, true);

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

			RS.closeRecordStore();
			Runtime.getRuntime().gc();

			// The map viewport is 32 px shorter than the canvas, which leaves room for the status
			// bar drawn at the bottom.
			m_GameMap.SetupLocal("Preferences",
				"Mapping",
				"Tiles",
				"Sectors",
				m_nCurrentLevel+m_nFirstLevelInPack-1,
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
				MainMenu.m_DataBuffer);

			// The player image is fetched at the current tile size, so it has to be fetched again
			// after every zoom change (see RenderEntireGameState).
			m_Player.SetImage(m_GameMap.GetTile(c_nTilePlayer), m_GameMap. GetTileSize());
		}
		catch(Exception e)
		{
			// Only a message is printed. The rest of the method still runs on whatever map state
			// exists.
			System.err.println("error while setting up map");
		}

		// Must follow the map load, because it reads the new tiles and clears the player's start
		// tile.
		m_MissionGoal.ParseMap();

		// A difficulty outside 0 to 2 leaves the diamond target set by Reset (5) and does not
		// change the time left.
		switch(m_nDifficulty)
		{
		case 0:
			m_MissionGoal.SetEndValues(m_nDiamondsEasy, m_nTimeEasy);
			break;
		case 1:
			m_MissionGoal.SetEndValues(m_nDiamondsMedium, m_nTimeMedium);
			break;
		case 2:
			m_MissionGoal.SetEndValues(m_nDiamondsHard, m_nTimeHard);
			break;
		}		

		Runtime.getRuntime().gc();
		repaint();
	}

	/**
	 * Cancels both timers and clears their fields. A cancelled java.util.Timer cannot schedule
	 * again, so StartGame tests for null to know when to create fresh ones.
	 */
	public void ShutdownGame()
	{
		if(m_MissionTimer != null)
		{
			m_MissionTimer.cancel();
			m_MissionTimer  = null;
		}

		if(timer != null)
		{
			timer.cancel();
			timer = null;
		}

		Runtime.getRuntime().gc();
	}

	/**
	 * Releases every one of the eight Sound objects, so it expects LoadSounds to have created all
	 * of them.
	 */
	void destroy()
	{
		ShutdownGame();

		for (int i=0; i < c_nMaxNumberOfMonsters; i++)
		{
			m_Monsters[i] = null;	

		}
		m_Monsters = null;
		for (int i=0; i < c_nMaxNumberOfExplosions; i++)
		{
			m_Explosions[i] = null;
		}
		m_Explosions = null;
		m_FontToUse = null;
		m_SmallFontToUse = null;
		m_CurrentlyPlayed = null;

		m_SoundStoneFalling.release();
		m_SoundStoneFalling = null;
		m_SoundExplosion.release();
		m_SoundExplosion = null;
		m_SoundDiamondFalling.release();
		m_SoundDiamondFalling = null;
		m_SoundDiamondCollected.release();
		m_SoundDiamondCollected = null;
		m_SoundExitOpened.release();
		m_SoundExitOpened = null;
		m_SoundLevelCompleted.release();
		m_SoundLevelCompleted = null;
		m_SoundTeleporterUsed.release();
		m_SoundTeleporterUsed = null;
		m_SoundTime.release();
		m_SoundTime = null;

		m_AutomaticRepaint = null;
	}

	
	/**
	 * Reads each WAV resource into one 24000-byte buffer that is reused for the next file, and
	 * builds a Sound from it. An exception ends loading silently, and every sound after the
	 * failing one stays null.
	 */
	public void LoadSounds()
	{
		NSWEReadFromFile rff = new NSWEReadFromFile();		
		NSWECString Buffer = new NSWECString(24000);

		try 
		{
			rff.LoadTextResource("resource", "stonefalls.wav", Buffer);
			m_SoundStoneFalling = new Sound(Buffer.GetBytes(), Sound.FORMAT_WAV);
			m_SoundStoneFalling.init(Buffer.GetBytes(), Sound.FORMAT_WAV);			

			rff.LoadTextResource("resource", "explosion.wav", Buffer);
			m_SoundExplosion = new Sound(Buffer.GetBytes(), Sound.FORMAT_WAV);
			m_SoundExplosion.init(Buffer.GetBytes(), Sound.FORMAT_WAV);			

			rff.LoadTextResource("resource", "diamondfalls.wav", Buffer);
			m_SoundDiamondFalling = new Sound(Buffer.GetBytes(), Sound.FORMAT_WAV);
			m_SoundDiamondFalling.init(Buffer.GetBytes(), Sound.FORMAT_WAV);			

			rff.LoadTextResource("resource", "diamondcollected.wav", Buffer);
			m_SoundDiamondCollected = new Sound(Buffer.GetBytes(), Sound.FORMAT_WAV);
			m_SoundDiamondCollected.init(Buffer.GetBytes(), Sound.FORMAT_WAV);			

			rff.LoadTextResource("resource", "exitopen.wav", Buffer);
			m_SoundExitOpened = new Sound(Buffer.GetBytes(), Sound.FORMAT_WAV);
			m_SoundExitOpened.init(Buffer.GetBytes(), Sound.FORMAT_WAV);			

			rff.LoadTextResource("resource", "levelcomplete.wav", Buffer);
			m_SoundLevelCompleted = new Sound(Buffer.GetBytes(), Sound.FORMAT_WAV);
			m_SoundLevelCompleted.init(Buffer.GetBytes(), Sound.FORMAT_WAV);			

			rff.LoadTextResource("resource", "teleporter.wav", Buffer);
			m_SoundTeleporterUsed = new Sound(Buffer.GetBytes(), Sound.FORMAT_WAV);
			m_SoundTeleporterUsed.init(Buffer.GetBytes(), Sound.FORMAT_WAV);			

			rff.LoadTextResource("resource", "time.wav", Buffer);
			m_SoundTime = new Sound(Buffer.GetBytes(), Sound.FORMAT_WAV);
			m_SoundTime.init(Buffer.GetBytes(), Sound.FORMAT_WAV);			
		
			m_CurrentlyPlayed = m_SoundLevelCompleted;	

		}
		catch(Exception e)
		{

		}

		Buffer = null;
		rff = null;
	}

	/**
	 * Creates the fonts, the status bar image and MissionGoal. The MissionGoal constructor fills
	 * the monster slots, and ResetValues dereferences m_MissionGoal, so this must run first.
	 */
	public void DoOneTimeInit()
	{		
		m_FontToUse = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		m_SmallFontToUse = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);			
		m_MissionGoal = new MissionGoal();		

		try 
		{
			m_StatusBar = Image.createImage("/statusbar.png");
		}
		catch (Exception e)
		{

		}
	}

	/**
	 * Synchronized with SetupScene and DecreaseTime, which change the same state from the display
	 * and timer threads. -6 and -7 are the left and right soft-key codes.
	 */
	public synchronized void keyPressed(int keyCode)
	{
		// left soft key
		if (keyCode == -6)
		{
			// While the game runs, the left soft key pauses it and shows the continue prompt. In
			// any other state it runs the command chosen with the right soft key.
			if (m_nGameState == c_nStateGameRunning)
			{
				PauseGame(true);
			}
			// While "Failed!" shows, the level restarts by itself and no command is taken.
			else if (!m_bPlayerKilled)
			{
				switch (m_nCommand)
				{
				case 0: // Start
					StartGame();
					break;
				case 1: // Restart
					m_Textbox.Shutdown();
					ResetValues();
					repaint();

					break;
				case 2: // Exit
					GoBackToMainMenu();
					break;
				}
			}
		}
		// right soft key
		else if (keyCode == -7)
		{
			if (m_nGameState == c_nStateWaitingForStartPress)
			{
				// Cycles Start, Restart, Exit and back to Start; RedrawStatusBar shows the current
				// choice.
				m_nCommand++;
				if (m_nCommand >= 3)
				{
					m_nCommand = 0;
				}
				repaint();
			}
			else
			{
				ChangeZoomLevel();
			}
		}

		// Movement keys are ignored while waiting. Because the dead state has the same value, they
		// are also ignored during the "Failed!" message.
		if ( m_nGameState == c_nStateWaitingForStartPress)
		{
			return;
		}

		// Digits 2, 8, 4 and 6 act as up, down, left and right, and other digits do nothing. Any
		// other key goes through the canvas game-action mapping.
		if (keyCode >= '0' && keyCode <= '9')
		{
			switch (keyCode)
			{
			case '2':
				m_nLastMovement = c_nUp;
				m_bKeepMovement = true;
				break;
			case '8':
				m_nLastMovement = c_nDown;
				m_bKeepMovement = true;
				break;
			case '4':
				m_nLastMovement = c_nLeft;
				m_bKeepMovement = true;
				break;
			case '6':
				m_nLastMovement = c_nRight;
				m_bKeepMovement = true;
				break;
			}         
		}
		else 
		{

			switch (super.getGameAction(keyCode))
			{
			case BaseCanvas.UP:
				m_nLastMovement = c_nUp;
				m_bKeepMovement = true;
				break;
			case BaseCanvas.DOWN:
				m_nLastMovement = c_nDown;
				m_bKeepMovement = true;
				break;
			case BaseCanvas.LEFT:
				m_nLastMovement = c_nLeft;
				m_bKeepMovement = true;
				break;
			case BaseCanvas.RIGHT:
				m_nLastMovement = c_nRight;
				m_bKeepMovement = true;
				break;
			}
		}

	}

	/**
	 * Any key release marks the pending direction to be dropped after the next logic step. The
	 * direction is cleared at once only if a logic step has already used the press.
	 */
	public void keyReleased(int keyCode)
	{
		if (!m_bKeepMovement)
		{
			m_nLastMovement = -1;
		}
		m_bForgetMovement = true;
	}	

	/**
	 * Draws one frame. The logic runs every c_nMovementInterval frames: with an interval of 2 the
	 * countdown goes 2 to 1 (no step), then 1 to 0 (step, reset to 2).
	 */
	public synchronized void SetupScene(Graphics g)
	{
		m_bPlayedThisFrame = false;
		m_nDebugCount++;
		// State values 0 and 1 cover running, waiting and dead, and all of them render every
		// frame. Logic is skipped for value 1, so the world stands still while waiting or dead.
		// Get-ready (2) draws only when a redraw is forced.
		if( !m_bGameOver && (m_nGameState == c_nGameStateNormal || m_nGameState == c_nGameStatePlayerDead))
		{		
			if (m_nGameState != c_nGameStatePlayerDead)
			{
				m_nMovementInterval--;
				if (m_nMovementInterval == 0)
				{
					EvaluateGameflow();		
					m_nMovementInterval = c_nMovementInterval;
				}
			}
			RenderEntireGameState(g);
		}
		else
		{
			if (m_bForceRedraw)
			{
				m_bForceRedraw = false;
				RenderEntireGameState(g);
			}
		}

		// The text box advances one tick per frame. When a box finishes while the player is dead,
		// the level restarts; when it finishes in get-ready, play begins.
		if (m_Textbox.IsActive())
		{
			if (m_Textbox.c_nTextboxFinished == m_Textbox.Update(1))
			{              
				switch(m_nGameState)
				{            
				case c_nGameStatePlayerDead:
					m_Textbox.Shutdown();
					ResetValues();              
					m_bForceRedraw = true;
					break;                                   
				case c_nStateGetReady:
					m_Textbox.Shutdown();
					m_nGameState = c_nStateGameRunning;
					break;                                   
				}           
			}
			else 
			{
				m_Textbox.Draw(g);
			}
		}      
	}

	/**
	 * One logic step, in this order: record the requested player move, drop the direction if its
	 * key was released, move the player, advance the world through MissionGoal.Move, and finally
	 * check whether an alien now shares the player's tile.
	 */
	public void EvaluateGameflow()
	{
		if (m_nLastMovement != -1)
		{
			switch(m_nLastMovement)
			{
			case c_nLeft: m_Player.Move(-1, 0); break;
			case c_nDown: m_Player.Move(0, 1); break;
			case c_nRight: m_Player.Move(1, 0); break;
			case c_nUp: m_Player.Move(0, -1); break;
			}
		}
		if (m_bForgetMovement)
		{
			m_nLastMovement = -1;
			m_bForgetMovement = false;
		}

		m_bKeepMovement = false;

		m_Player.Move();
		m_MissionGoal.Move();

		// The player is not stored in the map, so aliens can walk onto the player's cell. Reading
		// the tile under the player after the world step is how contact is detected.
		int nTileType = m_GameMap.GetTileType(m_Player.GetXPosition(), m_Player.GetYPosition());

		if (nTileType == c_nTileAlienEmpty
			|| nTileType == c_nTileAlienRocks
			|| nTileType == c_nTileAlienDiamond)
		{
			KillPlayer(m_Player.GetXPosition(), m_Player.GetYPosition(), true, c_nDiamondExplosion);
			PlaySound(m_SoundExplosion);
		}
	}

	/**
	 * Pads each number to three digits: 7 becomes "007" and 42 becomes "042"; numbers of 100 or
	 * more are not padded. A level without a time limit shows "---".
	 */
	public void RecreateStatusBarStrings()
	{
		m_strDiamonds = "";
		m_strCurrentLevel = "";

		if(m_MissionGoal.IsTimeRelevant())
		{
			int nTime = m_MissionGoal.GetTimeLeft();
			m_strTimeLeft = "";
			if (nTime < 100)
			{
				m_strTimeLeft += "0";
			}
			if (nTime < 10)
			{
				m_strTimeLeft += "0";
			}
			m_strTimeLeft += String.valueOf(nTime);
		}
		else
		{
			m_strTimeLeft = "---";
		}

		if (m_nCurrentLevel < 100)
		{
			m_strCurrentLevel += "0";
		}
		if (m_nCurrentLevel < 10)
		{
			m_strCurrentLevel += "0";
		}
		m_strCurrentLevel += String.valueOf(m_nCurrentLevel);

		int nDiamondsCollected = m_MissionGoal.GetNumberOfDiamondsCollected();
		int nDiamondsNeededForLevel = m_MissionGoal.m_nDiamondsNeededForLevel;
		
		if (nDiamondsCollected < 100)
		{
			m_strDiamonds += "0";
		}
		if (nDiamondsCollected < 10)
		{
			m_strDiamonds += "0";
		}
		m_strDiamonds += String.valueOf(nDiamondsCollected);

		m_strDiamonds += " / ";

		if (nDiamondsNeededForLevel < 100)
		{
			m_strDiamonds+= "0";
		}
		if (nDiamondsNeededForLevel < 10)
		{
			m_strDiamonds+= "0";
		}
		m_strDiamonds += String.valueOf(nDiamondsNeededForLevel);
	}

	/**
	 * Clears a black band at the bottom, draws the bar image 31 px above the bottom edge, then the
	 * counters 28 px above it. The diamonds are left-aligned at x 73, the time is right-aligned at
	 * x 174 and the level is right-aligned at x 40.
	 */
	public void RedrawStatusBar(Graphics g)
	{
		RecreateStatusBarStrings();

		g.setColor(0,0,0);
		g.fillRect(0, m_nCanvasHeight - c_nStatusBarYOffset, m_nCanvasWidth, m_nCanvasHeight);

		g.drawImage(m_StatusBar,
			0, m_nCanvasHeight - c_nStatusBarYOffset,
			Graphics.TOP|Graphics.LEFT);				

		g.setFont(m_FontToUse);
		g.drawString(m_strDiamonds,
			c_nDiamondsTextOffset,
			m_nCanvasHeight - c_nStatusBarTextYOffset,
			Graphics.TOP|Graphics.LEFT);				

		g.drawString(m_strTimeLeft,
			c_nTimeTextOffset,
			m_nCanvasHeight - c_nStatusBarTextYOffset,
			Graphics.TOP|Graphics.RIGHT);					

		g.drawString(m_strCurrentLevel,
			c_nLevelTextOffset,
			m_nCanvasHeight - c_nStatusBarTextYOffset,
			Graphics.TOP|Graphics.RIGHT);			

		g.setFont(m_SmallFontToUse);
		g.setColor(255,255,255);
		// Soft-key labels appear only for state 0 (Pause and Zoom) and state 1 (the selected
		// command and Select Command).
		switch (m_nGameState)
		{
		case c_nGameStateNormal:
			g.drawString(c_strCommandPause,
				c_nLeftMenuOffset,
				m_nCanvasHeight - c_nMenuTextYOffset,
				Graphics.TOP|Graphics.LEFT);	

			g.drawString(c_strCommandZoom,
				c_nRightMenuOffset,
				m_nCanvasHeight - c_nMenuTextYOffset,
				Graphics.TOP|Graphics.RIGHT);	

			break;
		case c_nStateWaitingForStartPress:
			{
				switch (m_nCommand)
				{
				case 0: // Start
					g.drawString(c_strCommandStart,
						c_nLeftMenuOffset,
						m_nCanvasHeight - c_nMenuTextYOffset,
						Graphics.TOP|Graphics.LEFT);		
					break;
				case 1: // Restart
					g.drawString(c_strCommandRestart,
						c_nLeftMenuOffset,
						m_nCanvasHeight - c_nMenuTextYOffset,
						Graphics.TOP|Graphics.LEFT);		
					break;
				case 2: // Exit
					g.drawString(c_strCommandExit,
						c_nLeftMenuOffset,
						m_nCanvasHeight - c_nMenuTextYOffset,
						Graphics.TOP|Graphics.LEFT);		
					break;
				}
				g.drawString(c_strCommandSelect,
					c_nRightMenuOffset,
					m_nCanvasHeight - c_nMenuTextYOffset,
					Graphics.TOP|Graphics.RIGHT);		
				break;
			}
		}
	}

	/**
	 * After a tile-size switch, set by ResetValues and ChangeZoomLevel, the whole canvas is
	 * cleared first. Only a zoom request changes the tile size and reloads the player image.
	 */
	public void RenderEntireGameState(Graphics g)
	{
		if (m_bTileSizeSwitch)
		{			
			if (m_bChangeTileSize)
			{
				m_GameMap.ChangeTileSize();
				m_Player.SetImage(m_GameMap.GetTile(c_nTilePlayer), m_GameMap. GetTileSize());
				Runtime.getRuntime().gc();
				m_bChangeTileSize = false;
			}

			m_bTileSizeSwitch = false;
			g.setColor(0,0,0);
			g.fillRect(0, 0, m_nCanvasWidth, m_nCanvasHeight);

			if (m_GameMap.GetTileSize() == m_GameMap.c_nSmallestTileSize)
			{
				g.setColor(255,255,255);
				g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
				// Centres the level name horizontally: a 60 px name on a 176 px canvas starts at x
				// 58.
				int nTextOffset = (m_nCanvasWidth - g.getFont().stringWidth(m_strLevelName))	/ 2;
				g.drawString(m_strLevelName, nTextOffset, 20, Graphics.TOP|Graphics.LEFT);			
			}
			
		}	

		// The map is drawn before the player so the sprite ends up on top; the status bar is drawn
		// last.
		m_GameMap.Draw(g);

		if (!m_bPlayerKilled)
		{
			m_Player.Draw(g);
		}

		m_MissionGoal.Draw(g);
		RedrawStatusBar(g);
	}


	/**
	 * Creates the repaint timer only if none is running. The mission timer is created only for
	 * timed levels, and its first tick comes after one second. Time left lives in MissionGoal, so
	 * resuming after a pause keeps the remaining seconds.
	 */
	public void StartGame()
	{
		if(timer == null)
		{
			timer = new Timer();
			m_AutomaticRepaint = new AutomaticRepaint(this);
			timer.scheduleAtFixedRate(m_AutomaticRepaint, 0, c_nUpdateInterval);		
		}

		if(m_MissionTimer == null && m_MissionGoal.IsTimeRelevant())
		{
			m_MissionTimer = new Timer();
			m_DecreaseTime = new DecreaseTime(this);
			m_MissionTimer.scheduleAtFixedRate(m_DecreaseTime, 1000, 1000);		
		}

		m_nGameState = c_nGameStateNormal;
		m_Textbox.Shutdown();
	}


	/**
	 * Stopping the repaint timer freezes the game, because logic only advances inside frame
	 * drawing. With bShowText the state returns to waiting, so the left soft key then runs the
	 * selected command.
	 */
	public void PauseGame(boolean bShowText)
	{
		if(timer != null)
		{
			timer.cancel();
			timer = null;
		}

		if(m_MissionTimer != null && m_MissionGoal.IsTimeRelevant())
		{
			m_MissionTimer.cancel();
			m_MissionTimer = null;
		}

		if (bShowText)
		{
			m_nGameState = c_nStateWaitingForStartPress;
			m_Textbox.Setup(m_Textbox.c_nTextboxTypeStatic,
				20,
				c_strPressStartContinue,
				-1, -1, -1, -1,
				255, 255, 255,
				0,0,0,0,0,0,
				m_nCanvasWidth,
				m_nCanvasHeight);

			repaint();
		}
	}	

	/**
	 * Saves the level reached, stops both timers and shows the main menu through the MIDlet's
	 * Display.
	 */
	public void GoBackToMainMenu()
	{				
		m_MainMenu.SetReachedLevel(m_nCurrentLevel);
		ShutdownGame();
		Display.getDisplay(RocksAndGems.m_Instance).setCurrent(m_MainMenu);
	}

	/**
	 * Used when the last level of a pack has been finished. It saves progress and stops the
	 * timers, then fills the main menu's general menu with a completion text instead of switching
	 * the display.
	 */
	public void GoBackToMainMenuWithMessage()
	{				
		m_MainMenu.SetReachedLevel(m_nCurrentLevel);
		ShutdownGame();

		m_MainMenu.m_GeneralMenu.SetupMenu("i0@@sCongratulations" +
			"@@sYou have successfully completed the trial version of Rocks And Gems!\n\n" +
            " Find the full version with 150 levels at www.handango.com!" +
            "@@");
	}

	/**
	 * Sets flags only. The tile size actually changes during the next RenderEntireGameState, and
	 * m_bForceRedraw makes sure that render happens even on frames that would otherwise skip
	 * drawing.
	 */
	public void ChangeZoomLevel()
	{
		m_bTileSizeSwitch = true;		
		m_bChangeTileSize = true;
		m_bForceRedraw = true;
	}

	/**
	 * A pooled 3x3 blast. Set kills whatever is inside and turns the area into explosion tiles,
	 * MissionGoal.Move counts m_nDuration down, and EndExplosion converts the tiles that remain.
	 */
	class Explosion
	{
		int m_nX;
		int m_nY;

		int m_nType;
		int m_nDuration;

		public void EndExplosion()
		{
			// An empty-type explosion leaves empty floor. Only cells that are still explosion
			// tiles are converted, so anything that moved into the area in the meantime is kept.
			int nTileTo = c_nTileEmpty;
			switch (m_nType)
			{
			case c_nDiamondExplosion:
				{
					nTileTo = c_nTileDiamond;
					break;
				}
			case c_nRockExplosion:
				{
					nTileTo = c_nTileRock;
					break;
				}
			}
			for (int i=m_nX-1; i<=m_nX+1; i++)
			{
				for (int j=m_nY-1; j<=m_nY+1; j++)
				{
					if (m_GameMap.GetTileType(i, j) == c_nTileExplosion)
					{
						m_GameMap.ChangeTileType(i, j, (byte)nTileTo);
					}
				}
			}
		}

		public void Set(int nX, int nY, int nType, int nDuration)
		{
			m_nX = nX;
			m_nY = nY;

			m_nType = nType;
			m_nDuration = nDuration;

			for (int i=m_nX-1; i<=m_nX+1; i++)
			{
				for (int j=m_nY-1; j<=m_nY+1; j++)
				{
					// False only for the centre cell. A victim at the centre dies without starting
					// a second blast on the same spot, while aliens or the player in the eight
					// neighbouring cells start blasts of their own.
					boolean bPlayEffect = (m_nX != i || m_nY != j);
					// The player is checked by position because the player never appears in the
					// map's tiles.
					if (m_Player.IsOnPosition(i, j))
					{
						KillPlayer(i, j, bPlayEffect, c_nDiamondExplosion);
					}
					else
					{
						switch (m_GameMap.GetTileType(i, j))
						{
						case c_nTileAlienDiamond:
							KillMonster(i, j, bPlayEffect, c_nDiamondExplosion);
							break;
						case c_nTileAlienRocks:
							KillMonster(i, j, bPlayEffect, c_nRockExplosion);
							break;
						case c_nTileAlienEmpty:
							KillMonster(i, j, bPlayEffect, c_nEmptyExplosion);
							break;
						}
					}

					// Steel walls are the only tiles a blast leaves unchanged.
					if (m_GameMap.GetTileType(i, j) != c_nTileWallSteel)
					{
						m_GameMap.ChangeTileType(i, j, c_nTileExplosion);
					}
				}
			}
		}
	}

	/**
	 * Takes the first free slot. A duration of 5 counts 4, 3, 2, 1, 0, -1 over six logic steps,
	 * about 1.2 s at 200 ms per step. With no free slot, no tiles change and nobody is killed.
	 */
	public void Explode(int nX, int nY, int nType)
	{
		for (int i=0; i < c_nMaxNumberOfExplosions; i++)
		{
			if (m_Explosions[i].m_nDuration == -1)
			{
				m_Explosions[i].Set(nX, nY, nType, 5);
				break;
			}
		}
	}
	
	/**
	 * Marks the player dead, optionally starts a blast at the given cell, and shows "Failed!" as a
	 * timed box; SetupScene restarts the level when that box finishes. The mission timer is
	 * stopped so the countdown does not run during the message. Callers play the sound themselves.
	 */
	public void KillPlayer(int nX, int nY, boolean bExplode, int nExplosionType)
	{
		if (m_bGodMode)
		{
			return;
		}

		m_bPlayerKilled = true;
		m_nGameState = c_nGameStatePlayerDead;

		if (bExplode)
		{			
			Explode(nX, nY, nExplosionType);
		}

		m_Textbox.Setup(m_Textbox.c_nTextboxTypeDuration,
			10,
			c_strFailed,
			-1, -1, -1, -1,
			255, 255, 255,
			0,0,0,0,0,0,
			m_nCanvasWidth,
			m_nCanvasHeight);

		if(m_MissionGoal.IsTimeRelevant() && m_MissionTimer != null)
		{
			m_MissionTimer.cancel();
			m_MissionTimer = null;
		}
	}

	/**
	 * The blast covers the centre cell, the monster is then retired by position, and the cell is
	 * set to an explosion tile so that even a kill without a blast leaves the cell cleared once
	 * the explosion ends.
	 */
	public void KillMonster(int nX, int nY, boolean bExplode, int nExplosionType)
	{
		if (bExplode)
		{			
			Explode(nX, nY, nExplosionType);
			PlaySound(m_SoundExplosion);
		}
		m_MissionGoal.RemoveMonster(nX, nY);
		m_GameMap.ChangeTileType(nX, nY, c_nTileExplosion);
	}


	/**
	 * The player's position lives only in these fields, never in the map. m_nMoveX and m_nMoveY
	 * hold a one-step request that Move() consumes.
	 */
	class Player
	{
		int m_nX;
		int m_nY;

		int m_nMoveX;
		int m_nMoveY;

		private Image m_PlayerImage;

		int m_nPlayerSize;

		Player()
		{
			try
			{
				m_PlayerImage = null;
			}
			catch (Exception e)
			{

			}
		}

		public void SetImage(Image Img, int nSize)
		{
			m_nPlayerSize = nSize;
			m_PlayerImage = Img;
		}

		boolean IsOnPosition(int nX, int nY)
		{
			return nX == m_nX && nY == m_nY;
		}

		void SetPosition(int nX, int nY)
		{
			m_nX = nX;
			m_nY = nY;
		}

		void Move(int nX, int nY)
		{
			m_nMoveX = nX;
			m_nMoveY = nY;
		}

		/**
		 * Applies the pending request. If the target can be entered, the player moves, the map
		 * view re-centres on the player, and the tile entered (as it was before the move) decides
		 * the effect. The request is cleared either way, so a blocked move is not retried.
		 */
		void Move()
		{
			if (m_nMoveX == 0 && m_nMoveY == 0)
			{
				return;
			}

			int nNewX = m_nX + m_nMoveX;
			int nNewY = m_nY + m_nMoveY;

			int nStatus = IsPlayerPositionValid(nNewX, nNewY);
			if (nStatus != -1)
			{
				m_nX = nNewX;
				m_nY = nNewY;

				m_GameMap.SetPosition(m_nX, m_nY);

				switch (nStatus)
				{
				case c_nTileGrass:
					{
						m_GameMap.ChangeTileType(m_nX, m_nY, c_nTileEmpty);
						break;
					}
				case c_nTileDiamond:
					{
						m_GameMap.ChangeTileType(m_nX, m_nY, c_nTileEmpty);						
						m_MissionGoal.IncreaseNumberOfDiamonds();
						break;
					}
				// IsPlayerPositionValid allows a rock only on a sideways move with an empty tile
				// beyond it, so m_nMoveX is always plus or minus 1 here. A player stepping from x
				// 5 onto a rock at x 6 pushes the rock to x 7.
				case c_nTileRock:
					{
						m_GameMap.ChangeTileType(m_nX, m_nY, c_nTileEmpty);
						m_GameMap.ChangeTileType(m_nX + m_nMoveX, m_nY, c_nTileRock);
						break;
					}
				// A door can only be entered while a key is held (see IsPlayerPositionValid), and
				// entering it uses up one key.
				case c_nTileDoor:
					{
						m_GameMap.ChangeTileType(m_nX, m_nY, c_nTileEmpty);						
						m_MissionGoal.DecreaseNumberOfKeys();						
						break;
					}
				case c_nTileKey:
					{
						m_GameMap.ChangeTileType(m_nX, m_nY, c_nTileEmpty);
						m_MissionGoal.IncreaseNumberOfKeys();						
						break;
					}
				case c_nTileExitOpen:
					{
						// With 10 levels in the pack, finishing level 10 makes this 11 > 10. The
						// counter goes back to 10 and the pack-completed message is shown;
						// otherwise the menu records the new level and the next level loads.
						m_nCurrentLevel++;
						boolean bPackCompleted = false;
						PlaySound(m_SoundLevelCompleted);
						if(m_nCurrentLevel > m_nNumberOfLevelsInPack)
						{
							m_nCurrentLevel--;
							bPackCompleted = true;
						}
						else
						{
							m_MainMenu.IncreaseLevelInPack(m_nLevelPack, m_nCurrentLevel);
						}
						
						if(m_MissionTimer != null)
						{
							m_MissionTimer.cancel();
							m_MissionTimer  = null;
						}
						
						if (bPackCompleted)
						{
							GoBackToMainMenuWithMessage();
						}
						else
						{
							ResetValues();
							m_nGameState = c_nGameStatePlayerDead;
						}
					}
					break;
				// Moves the player to the flux-out tile that ParseMap recorded.
				case c_nTileFluxIn:
					m_MissionGoal.GotoFluxOut();
					break;
				case c_nTileTeleporter:
					m_MissionGoal.UseTeleporter();
					break;
				}
			}

			m_nMoveX = 0;
			m_nMoveY = 0;
		}

		/**
		 * Returns the target tile's type when the player may enter it, and -1 otherwise, including
		 * outside the map. A rock is pushable only on a sideways move when the tile one further in
		 * the same direction is empty; vertical moves never push.
		 */
		public int IsPlayerPositionValid(int nX, int nY)
		{
			if (nX >= 0 && nX < m_GameMap.GetMapWidthTiles()
				&& nY >= 0 && nY < m_GameMap.GetMapHeightTiles())
			{
				int nTileType = m_GameMap.GetTileType(nX, nY);

				if (m_bGodMode)
				{
					return nTileType;
				}

				boolean bCanPush = false;
				if (nY == m_nY)
				{
					if (nX < m_nX)
					{
						bCanPush = m_GameMap.GetTileType(nX - 1, nY) == c_nTileEmpty;
					}
					else
					{
						bCanPush = m_GameMap.GetTileType(nX + 1, nY) == c_nTileEmpty;
					}
				}

				if (nTileType == c_nTileGrass
					|| nTileType == c_nTileEmpty
					|| nTileType == c_nTileDiamond
					|| nTileType == c_nTileKey
					|| nTileType == c_nTileFluxIn
					|| nTileType == c_nTileFluxOut
					|| nTileType == c_nTileExitOpen
					|| nTileType == c_nTileTeleporter
					|| (nTileType == c_nTileDoor && m_MissionGoal.KeysLeft())
					|| (nTileType == c_nTileRock && bCanPush))					
				{
					return nTileType;
				}
				else
				{
					return -1;
				}
			}
			return -1;
		}

		/**
		 * Draws the sprite at the cell the map reports as its screen-centre position, scaled by
		 * the tile size and shifted by the map's display offset.
		 */
		public void Draw(Graphics g)
		{
			g.drawImage(m_PlayerImage, 
				m_GameMap.GetScreenCenterPositionX() * m_nPlayerSize + m_GameMap.GetMapDisplayXOffset(),
				m_GameMap.GetScreenCenterPositionY() * m_nPlayerSize + m_GameMap.GetMapDisplayYOffset(),
				Graphics.TOP|Graphics.LEFT);
		}

		int GetXPosition()
		{
			return m_nX;
		}

		int GetYPosition()
		{
			return m_nY;
		}
	}

	/**
	 * An alien that walks only on empty tiles. Move keeps its fields and its tile in the map in
	 * step, and an x of -1 marks a dead or unused slot.
	 */
	class Monster
	{
		int m_nX;
		int m_nY;

		private int m_nMonsterType;
		public Image m_MonsterImage[] = new Image[3];

		private
			final int c_nMonsterTypeEmpty = 0;
		private
			final int c_nMonsterTypeRocks = 1;
		private
			final int c_nMonsterTypeDiamonds = 2;

		/**
		 * Position and type are set later by Initialize.
		 */
		Monster(int nX, int nY, int nMonsterType)
		{

		}

		private int m_nMovingDirection;

		/**
		 * Aliens of the empty type start out heading left; the rock and diamond types start out
		 * heading right.
		 */
		public void Initialize(int nX, int nY, int nMonsterType)
		{
			m_nX = nX;
			m_nY = nY;
			m_nMonsterType = nMonsterType;

			switch (m_nMonsterType)
			{
			case c_nMonsterTypeEmpty:
				m_nMovingDirection = c_nLeft;
				break;
			case c_nMonsterTypeRocks:
				m_nMovingDirection = c_nRight;
				break;
			case c_nMonsterTypeDiamonds:
				m_nMovingDirection = c_nRight;
				break;
			}
		}

		public void SetImage(int nWhichMonster, Image Img)
		{
			m_MonsterImage[nWhichMonster] = Img;
		}

		/**
		 * Tries the current direction first, then old-1, old+1 and old-2, wrapping -1 to up, -2 to
		 * right and 4 to left. Starting from left (0), the order is left, up, down, right, so all
		 * four directions are tried. If every one is blocked, the alien stays where it is with a
		 * changed heading.
		 */
		public void Move()
		{
			if (m_nX == -1)
			{
				return;
			}

			int nAttempts = 4;
			int nOldMovingDirection = m_nMovingDirection;

			while (nAttempts > 0)
			{
				int nNewX = m_nX;
				int nNewY = m_nY;

				switch (m_nMovingDirection)
				{
				case c_nUp:
					nNewY--;
					break;
				case c_nLeft:
					nNewX--;
					break;
				case c_nRight:
					nNewX++;
					break;
				case c_nDown:
					nNewY++;
					break;
				}

				int nResult = IsPlayerPositionValid(nNewX, nNewY);

				// a falling rock is in the way: stay in place
				if (nResult == -2)
				{
					nNewX = m_nX;
					nNewY = m_nY;
				}

				if (nResult == -1)
				{					
					switch (nAttempts)
					{
					case 4:
						m_nMovingDirection = nOldMovingDirection - 1;
						break;
					case 3:
						m_nMovingDirection = nOldMovingDirection + 1;						
						break;
					case 2:
						m_nMovingDirection = nOldMovingDirection - 2;
						break;
					}

					if (m_nMovingDirection == -1)
					{
						m_nMovingDirection = c_nUp;
					}
					else
					{
						if(m_nMovingDirection == -2)
						{
							m_nMovingDirection = c_nRight;
						}
						else
						{
							if (m_nMovingDirection > c_nUp)
							{
								m_nMovingDirection = c_nLeft;
							}
						}
					}
					nAttempts--;
				}
				else
				{
					// The old cell is emptied before the alien's tile is written at the new cell.
					// The map tile is the only thing falling objects, slime and the player check
					// to find aliens.
					m_GameMap.ChangeTileType(m_nX, m_nY, c_nTileEmpty);
					m_nX = nNewX;
					m_nY = nNewY;
					switch (m_nMonsterType)
					{
					case c_nMonsterTypeEmpty:
						m_GameMap.ChangeTileType(m_nX, m_nY, c_nTileAlienEmpty);
						break;
					case c_nMonsterTypeRocks:
						m_GameMap.ChangeTileType(m_nX, m_nY, c_nTileAlienRocks);
						break;
					case c_nMonsterTypeDiamonds:
						m_GameMap.ChangeTileType(m_nX, m_nY, c_nTileAlienDiamond);
						break;
					}
					break;
				}
			}
		}			

		/**
		 * Returns the tile type when the target is empty, -2 for a falling rock, and -1 for
		 * anything else or for a cell outside the map.
		 */
		public int IsPlayerPositionValid(int nX, int nY)
		{
			if (nX >= 0 && nX < m_GameMap.GetMapWidthTiles()
				&& nY >= 0 && nY < m_GameMap.GetMapHeightTiles())
			{
				int nTileType = m_GameMap.GetTileType(nX, nY);

				if (nTileType == c_nTileEmpty)
				{
					return nTileType;
				}

				if (nTileType == c_nTileFallingRock)
				{
					return -2;
				}

				return -1;
			}
			return -1;
		}

		int GetXPosition()
		{
			return m_nX;
		}

		int GetYPosition()
		{
			return m_nY;
		}
	}

	/**
	 * Holds the level-wide rules: collected diamonds and keys, time left, the teleporter, flux and
	 * exit positions, slime growth, and the per-step world update.
	 */
	class MissionGoal
	{
		int m_nNumberOfKeys;

		int m_nNumberOfDiamonds;
		int m_nDiamondsNeededForLevel;

		int m_nTimeLeftForLevel;

		int m_nTeleporter1X, m_nTeleporter1Y;
		int m_nTeleporter2X, m_nTeleporter2Y;

		int m_nFluxOutX, m_nFluxOutY;

		int m_nNumberOfMonsters;

		/**
		 * Slime turns to rock once it has counted 25% of the map's tiles. Each growing slime tile
		 * has a 2-in-100 chance per step to spread.
		 */
		private 
			final int c_nSlimePercentage = 25;
		private 
			final int c_nSlimeGrowPercentage = 2;

		/**
		 * Counts the slime found by ParseMap plus every growth. Once it reaches
		 * m_nNeededSlimeTilesForTransform, all slime becomes rock on the next step; a 40x30 map
		 * gives a threshold of 300.
		 */
		int m_nNumberOfSlimeTiles;
		int m_nNeededSlimeTilesForTransform;

		boolean m_bTransformSlimeTiles;

		/**
		 * Fills all 30 monster slots with unused placeholders and gives each one the three alien
		 * images.
		 */
		MissionGoal()
		{
			for (int i=0; i < c_nMaxNumberOfMonsters; i++)
			{
				m_Monsters[i] = new Monster(-1, -1, -1);

				m_Monsters[i].SetImage(0, m_GameMap.GetTile(c_nTileAlienEmpty));
				m_Monsters[i].SetImage(1, m_GameMap.GetTile(c_nTileAlienRocks));
				m_Monsters[i].SetImage(2, m_GameMap.GetTile(c_nTileAlienDiamond));
			}
		}

		/**
		 * A negative time means the level has no limit; SetEndValues stores a limit of 0 as -1.
		 */
		public boolean IsTimeRelevant()
		{
			if(m_nTimeLeftForLevel >= 0)
			{
				return true;
			}
			
			return false;
		}

		public int GetTimeLeft()
		{
			return m_nTimeLeftForLevel;
		}

		public int GetNumberOfDiamondsCollected()
		{
			return m_nNumberOfDiamonds;
		}

		/**
		 * Plays the warning sound whenever fewer than 10 seconds remain after the decrement, so 10
		 * to 9 plays and so does 1 to 0. It returns true only on the exact step to 0, so expiry is
		 * reported once.
		 */
		public boolean DecreaseTime()
		{
			m_nTimeLeftForLevel--;
            if ((m_nTimeLeftForLevel < 10)) 
			{            
                PlaySound(m_SoundTime);
			}                
			if(m_nTimeLeftForLevel == 0)
			{
				return true;
			}
			return false;
		}

		public void Draw(Graphics g)
		{     

		}

		public void SetEndValues(int nDiamonds, int nTime)
		{
			m_nDiamondsNeededForLevel = nDiamonds;
			m_nTimeLeftForLevel = nTime;

			if(m_nTimeLeftForLevel == 0)
			{
				m_nTimeLeftForLevel = -1;				
			}
			
		}

		/**
		 * Retires the first alien at these coordinates by setting its x to -1, which Monster.Move
		 * skips. The caller handles the map tile.
		 */
		public void RemoveMonster(int nX, int nY)
		{
			for (int i=0; i<m_nNumberOfMonsters; i++)
			{
				if (m_Monsters[i].GetXPosition() == nX
					&& m_Monsters[i].GetYPosition() == nY)
				{
					m_Monsters[i].m_nX = -1;
					break;
				}
			}		
		}

		/**
		 * Handles a resting rock or diamond. Over an empty tile that the player does not occupy,
		 * it turns into its falling type in place. Resting on a rock or diamond, it rolls to the
		 * left, or else to the right, when that side and the cell below the side are empty and
		 * free of the player. A rolled object arrives as its falling type.
		 */
		public void MoveStationaryObject(int nX, int nY, byte nOperand)
		{
			int nTile = m_GameMap.GetTileType(nX, nY+1);

			if (nTile == c_nTileEmpty && !m_Player.IsOnPosition(nX, nY+1))
			{
				m_GameMap.ChangeTileType(nX, nY, nOperand);
			}
			else if (nTile == c_nTileRock
				|| nTile == c_nTileDiamond)
			{
				if (m_GameMap.GetTileType(nX-1, nY) == c_nTileEmpty 
					&& m_GameMap.GetTileType(nX-1, nY+1) == c_nTileEmpty
					&& !m_Player.IsOnPosition(nX-1, nY)
					&& !m_Player.IsOnPosition(nX-1, nY+1))
				{
					m_GameMap.ChangeTileType(nX, nY, c_nTileEmpty);
					m_GameMap.ChangeTileType(nX-1, nY, nOperand);
				}
				else
				{
					if (m_GameMap.GetTileType(nX+1, nY) == c_nTileEmpty 
						&& m_GameMap.GetTileType(nX+1, nY+1) == c_nTileEmpty
						&& !m_Player.IsOnPosition(nX+1, nY)
						&& !m_Player.IsOnPosition(nX+1, nY+1))
					{
						m_GameMap.ChangeTileType(nX, nY, c_nTileEmpty);
						m_GameMap.ChangeTileType(nX+1, nY, nOperand);
					}
				}
			}
		}

		/**
		 * A falling object moves into an empty, alien or explosion tile below it. With the player
		 * below, the object disappears and a diamond blast at the player's cell kills them. An
		 * alien below is blown up with its own type, and an object falling onto an explosion tile
		 * is simply removed.
		 */
		public void MoveFallingObject(int nX, int nY, byte nOperand, byte nPermOperand)
		{
			int nTile = m_GameMap.GetTileType(nX, nY+1);

			if (nTile == c_nTileEmpty 
				|| nTile == c_nTileAlienEmpty
				|| nTile == c_nTileAlienRocks
				|| nTile == c_nTileAlienDiamond
				|| nTile == c_nTileExplosion)
			{
				m_GameMap.ChangeTileType(nX, nY, c_nTileEmpty);

				if (m_Player.IsOnPosition(nX, nY+1))
				{
					Explode(nX, nY+1, c_nDiamondExplosion);
					PlaySound(m_SoundExplosion);
				}
				else
				{
					switch (nTile)
					{
					case c_nTileEmpty:
						{
							m_GameMap.ChangeTileType(nX, nY+1, nOperand);
							break;
						}
					case c_nTileAlienEmpty:
						Explode(nX, nY+1, c_nEmptyExplosion);
						PlaySound(m_SoundExplosion);
						break;
					case c_nTileAlienRocks:
						Explode(nX, nY+1, c_nRockExplosion);
						PlaySound(m_SoundExplosion);
						break;
					case c_nTileAlienDiamond:
						Explode(nX, nY+1, c_nDiamondExplosion);
						PlaySound(m_SoundExplosion);
						break;
					}
				}
			}
			else 
			{
				// On a rock, diamond or wall it makes a landing sound and tries to roll left, then
				// right. Failing that, and on any other tile, it settles as its resting type,
				// which ends further landing sounds.
				if (nTile == c_nTileRock
					|| nTile == c_nTileDiamond
					|| nTile == c_nTileWall)
				{
					if (nOperand == c_nTileFallingDiamond)
					{
						PlaySound(m_SoundDiamondFalling);
					}
					else
					{
						PlaySound(m_SoundStoneFalling);
					}

					if (m_GameMap.GetTileType(nX-1, nY) == c_nTileEmpty 
						&& m_GameMap.GetTileType(nX-1, nY+1) == c_nTileEmpty
						&& !m_Player.IsOnPosition(nX-1, nY)
						&& !m_Player.IsOnPosition(nX-1, nY+1))
					{
						m_GameMap.ChangeTileType(nX, nY, c_nTileEmpty);
						m_GameMap.ChangeTileType(nX-1, nY, nOperand);
					}
					else
					{
						if (m_GameMap.GetTileType(nX+1, nY) == c_nTileEmpty 
							&& m_GameMap.GetTileType(nX+1, nY+1) == c_nTileEmpty
							&& !m_Player.IsOnPosition(nX+1, nY)
							&& !m_Player.IsOnPosition(nX+1, nY+1))
						{
							m_GameMap.ChangeTileType(nX, nY, c_nTileEmpty);
							m_GameMap.ChangeTileType(nX+1, nY, nOperand);
						}
						else
						{
							m_GameMap.ChangeTileType(nX, nY, nPermOperand);
						}
					}
				}
				else
				{
					m_GameMap.ChangeTileType(nX, nY, nPermOperand);

					if (nOperand == c_nTileFallingDiamond)
					{
						PlaySound(m_SoundDiamondFalling);
					}
					else
					{
						PlaySound(m_SoundStoneFalling);
					}
				}				
			}
		}

		/**
		 * Slime may grow into grass, empty tiles and aliens.
		 */
		private boolean ConsumableBySlime(int nTileType)
		{
			if (nTileType == c_nTileGrass
				|| nTileType == c_nTileEmpty
				|| nTileType == c_nTileAlienEmpty
				|| nTileType == c_nTileAlienDiamond
				|| nTileType == c_nTileAlienRocks)
			{
				return true;
			}
			return false;
		}

		/**
		 * True when all four neighbours are slime or expanded slime. Such a tile becomes expanded
		 * slime, which Move no longer tries to grow from.
		 */
		private boolean SurroundedBySlime(int nX, int nY)
		{
			return (m_GameMap.GetTileType(nX - 1, nY) == c_nTileSlime 
				|| m_GameMap.GetTileType(nX - 1, nY) == c_nTileSlimeExpanded)						
				&& (m_GameMap.GetTileType(nX + 1, nY) == c_nTileSlime 
				|| m_GameMap.GetTileType(nX + 1, nY) == c_nTileSlimeExpanded)						
				&& (m_GameMap.GetTileType(nX, nY - 1) == c_nTileSlime 
				|| m_GameMap.GetTileType(nX, nY - 1) == c_nTileSlimeExpanded)						
				&& (m_GameMap.GetTileType(nX, nY + 1) == c_nTileSlime 
				|| m_GameMap.GetTileType(nX, nY + 1) == c_nTileSlimeExpanded);
		}

		/**
		 * Monsters move first, then the tiles are scanned column by column from the bottom row up.
		 * An object falling into row y+1 lands in a row that has already been scanned, so it falls
		 * one tile per step.
		 */
		public void Move()
		{
			// Alien is moving			
			for (int i=0; i<m_nNumberOfMonsters; i++)
			{
				if (m_Monsters[i] != null)
				{
					m_Monsters[i].Move();
				}
			}

			// Falling rock/diamond is moving
			for (int x=0; x<m_GameMap.GetMapWidthTiles(); x++)
			{
				for (int y=m_GameMap.GetMapHeightTiles()-1; y>=0; y--)
				{
					switch (m_GameMap.GetTileType(x, y))
					{
					case c_nTileRock:
						{
							MoveStationaryObject(x, y, c_nTileFallingRock);
							break;
						}
					case c_nTileDiamond:
						{
							MoveStationaryObject(x, y, c_nTileFallingDiamond);
							break;
						}
					case c_nTileFallingRock:
						{
							MoveFallingObject(x, y, c_nTileFallingRock, c_nTileRock);
							break;
						}
					case c_nTileFallingDiamond:
						{
							MoveFallingObject(x, y, c_nTileFallingDiamond, c_nTileDiamond);
							break;
						}
					case c_nTileSlime:
						{
							if(m_bTransformSlimeTiles)
							{
								// Transformation takes priority: every slime tile becomes rock
								// during the step after the threshold is reached.
								m_GameMap.ChangeTileType(x, y, c_nTileRock);
								break;
							}
							if (!ConsumableBySlime(m_GameMap.GetTileType(x - 1, y))
								&& !ConsumableBySlime(m_GameMap.GetTileType(x + 1, y))
								&& !ConsumableBySlime(m_GameMap.GetTileType(x, y - 1))
								&& !ConsumableBySlime(m_GameMap.GetTileType(x, y + 1)))
							{
								if(SurroundedBySlime(x, y))
								{
									m_GameMap.ChangeTileType(x, y, c_nTileSlimeExpanded);
								}
								break;
							}

							// Picks the first consumable neighbour in the order left, right, up,
							// down. The new cell gets the grown marker, which becomes ordinary
							// slime when its own cell is scanned.
							if (RandomGenerator.nextInt(100) < c_nSlimeGrowPercentage)
							{
								m_nNumberOfSlimeTiles++;
								
								int nChangeX = 0;
								int nChangeY = 0;

								if (ConsumableBySlime(m_GameMap.GetTileType(x - 1, y)))
								{
									nChangeX = x - 1;
									nChangeY = y;
								}
								else if (ConsumableBySlime(m_GameMap.GetTileType(x + 1, y)))
								{
									nChangeX = x + 1;
									nChangeY = y;
								}
								else if (ConsumableBySlime(m_GameMap.GetTileType(x, y - 1)))
								{
									nChangeX = x;
									nChangeY = y - 1;
								}
								else if (ConsumableBySlime(m_GameMap.GetTileType(x, y + 1)))
								{
									nChangeX = x;
									nChangeY = y + 1;
								}

								// The old tile is saved before it is overwritten, so an alien
								// eaten by slime still gets a blast of its own type.
								int nTileType = m_GameMap.GetTileType(nChangeX, nChangeY);

								m_GameMap.ChangeTileType(nChangeX, nChangeY, c_nTileSlimeGrown);

								if(m_Player.IsOnPosition(nChangeX, nChangeY))
								{
									KillPlayer(nChangeX, nChangeY, true, c_nDiamondExplosion);
									PlaySound(m_SoundExplosion);
								}
								else
								{
									switch(nTileType)
									{
									case c_nTileAlienEmpty:
										KillMonster(nChangeX, nChangeY, true, c_nEmptyExplosion);
										PlaySound(m_SoundExplosion);
										break;
									case c_nTileAlienRocks:
										KillMonster(nChangeX, nChangeY, true, c_nRockExplosion);
										PlaySound(m_SoundExplosion);
										break;
									case c_nTileAlienDiamond:
										KillMonster(nChangeX, nChangeY, true, c_nDiamondExplosion);
										PlaySound(m_SoundExplosion);
										break;
									}
								}
							}							
							break;
						}
					case c_nTileSlimeGrown:
						{
							if(m_bTransformSlimeTiles)
							{
								m_GameMap.ChangeTileType(x, y, c_nTileRock);
							}
							else
							{
								m_GameMap.ChangeTileType(x, y, c_nTileSlime);
							}
							break;
						}
					case c_nTileSlimeExpanded:
						{
							if(m_bTransformSlimeTiles)
							{
								m_GameMap.ChangeTileType(x, y, c_nTileRock);
							}
							break;
						}
					}
				}
			}

			// Explosions end
			for (int i=0; i<c_nMaxNumberOfExplosions; i++)
			{
				if (m_Explosions[i].m_nDuration > -1)
				{
					m_Explosions[i].m_nDuration--;
					if (m_Explosions[i].m_nDuration == -1)
					{
						m_Explosions[i].EndExplosion();
					}
				}
			}

			// The flag raised at the end of one step transforms every slime tile during the next
			// step, and is then cleared together with the counter.
			if(m_bTransformSlimeTiles)
			{
				m_bTransformSlimeTiles = false;
				m_nNumberOfSlimeTiles = 0;
			}

			if(m_nNumberOfSlimeTiles >= m_nNeededSlimeTilesForTransform)
			{
				m_bTransformSlimeTiles = true;
			}
		}		

		/**
		 * Sets the default target of 5 diamonds and computes the slime threshold from the current
		 * map size. The time left is not changed here; SetEndValues sets it.
		 */
		public void Reset()
		{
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
			m_nNeededSlimeTilesForTransform = (m_GameMap.GetMapWidthTiles()*m_GameMap.GetMapHeightTiles()) * c_nSlimePercentage / 100;
			m_bTransformSlimeTiles = false;

		}

		public boolean KeysLeft()
		{
			return (m_nNumberOfKeys > 0);
		}

		int m_nExitX;
		int m_nExitY;

		/**
		 * Opens the exit on every diamond from the target onward. The exit-open sound plays only
		 * when the count exactly reaches the target, and later diamonds play the collect sound.
		 */
		public void IncreaseNumberOfDiamonds()
		{
			m_nNumberOfDiamonds++;			
			if (m_nNumberOfDiamonds >= m_nDiamondsNeededForLevel)
			{
				m_GameMap.ChangeTileType(m_nExitX, m_nExitY, c_nTileExitOpen);
				if (m_nNumberOfDiamonds == m_nDiamondsNeededForLevel)
				{
					PlaySound(m_SoundExitOpened);
				}
				else
				{
					PlaySound(m_SoundDiamondCollected);
				}
			}
			else
			{
				PlaySound(m_SoundDiamondCollected);
			}

		}

		public void IncreaseNumberOfKeys()
		{
			m_nNumberOfKeys++;		
		}

		public void DecreaseNumberOfKeys()
		{
			m_nNumberOfKeys--;		
		}

		public void GotoFluxOut()
		{
			m_Player.SetPosition(m_nFluxOutX, m_nFluxOutY);			
			m_GameMap.SetPosition(m_nFluxOutX, m_nFluxOutY);			
		}

		/**
		 * Needs two teleporters: with fewer, entering one kills the player. When the player's x
		 * equals the first teleporter's x, the player goes to the second; otherwise to the first.
		 */
		public void UseTeleporter()
		{
			if (m_nTeleporter2X == -1)
			{
				KillPlayer(m_Player.m_nX, m_Player.m_nY, true, c_nDiamondExplosion);
				return;
			}

			if (m_Player.m_nX == m_nTeleporter1X)
			{
				m_Player.SetPosition(m_nTeleporter2X, m_nTeleporter2Y);			
				m_GameMap.SetPosition(m_nTeleporter2X, m_nTeleporter2Y);			
			}
			else
			{
				m_Player.SetPosition(m_nTeleporter1X, m_nTeleporter1Y);			
				m_GameMap.SetPosition(m_nTeleporter1X, m_nTeleporter1Y);			
			}
			PlaySound(m_SoundTeleporterUsed);
		}


		/**
		 * Scans row by row. The player's start tile becomes empty because the player is drawn
		 * separately. Only the first two teleporters in scan order are used, and the last flux-out
		 * found wins. An exception ends the scan silently.
		 */
		public void ParseMap()
		{
			try
			{
				Reset();				

				m_nNumberOfMonsters = 0;

				for(int y=0; y<m_GameMap.GetMapHeightTiles(); y++)
				{
					for(int x=0; x<m_GameMap.GetMapWidthTiles(); x++)
					{
						switch(m_GameMap.GetTileType(x, y))
						{
						case c_nTilePlayer:
							m_Player.SetPosition(x, y);
							m_GameMap.SetPosition(x, y);			
							m_GameMap.ChangeTileType(x, y, c_nTileEmpty);			
							break;
						case c_nTileSlime:
							m_nNumberOfSlimeTiles++;
							break;
						case c_nTileExitClosed:
							m_nExitX = x;
							m_nExitY = y;
							break;
						case c_nTileFluxOut:
							m_nFluxOutX = x;
							m_nFluxOutY = y;
							break;
						// monster types: 0 empty, 1 rocks, 2 diamonds
						case c_nTileAlienEmpty:
							m_Monsters[m_nNumberOfMonsters].Initialize(x, y, 0);
							m_nNumberOfMonsters++;
							break;
						case c_nTileAlienRocks:
							m_Monsters[m_nNumberOfMonsters].Initialize(x, y, 1);
							m_nNumberOfMonsters++;
							break;
						case c_nTileAlienDiamond:
							m_Monsters[m_nNumberOfMonsters].Initialize(x, y, 2);
							m_nNumberOfMonsters++;
							break;
						case c_nTileTeleporter:
							if (m_nTeleporter1X == -1)
							{
								m_nTeleporter1X = x;
								m_nTeleporter1Y = y;
							}
							else if (m_nTeleporter2X == -1)
							{
								m_nTeleporter2X = x;
								m_nTeleporter2Y = y;
							}
							break;
						}				
					}
				}				
			}
			catch(Exception e)
			{

			}
		}		
	}

	/**
	 * A timer task that only asks the owning canvas to repaint; each repaint drives one SetupScene
	 * frame.
	 */
	static class AutomaticRepaint extends TimerTask
	{
		private final MainRocksAndGemsGame m_OwningApp;

		AutomaticRepaint(MainRocksAndGemsGame oApp)
		{
			m_OwningApp = oApp;
		}

		public void run()
		{
			m_OwningApp.repaint();
		}

	}

	/**
	 * Runs on the mission timer thread and calls the owner's synchronized DecreaseTime once a
	 * second.
	 */
	static class DecreaseTime extends TimerTask
	{
		private final MainRocksAndGemsGame m_OwningApp;

		DecreaseTime(MainRocksAndGemsGame oApp)
		{
			m_OwningApp = oApp;
		}

		public void run()
		{
			m_OwningApp.DecreaseTime();
		}
	}
}
