/*
 * Drives the RocksAndGems MIDlet through MidpHost. Each test starts it by class name and waits for
 * a given screen. It then presses keys, selects menu entries or issues commands, and checks
 * screens, texts, fields, map tiles and record store contents. New record stores before each test
 * and a stop after it keep tests from seeing each other's imports and saves. Game-rule tests edit
 * tiles with Put and call the game's own move, flow and time methods directly, so each result
 * follows from a fixed number of calls rather than from the timer.
 */
package NSWE.RocksAndGems;

import static org.junit.Assert.*;

import NSWE.MidpHost;
import NSWE.NSWELib.NSWEGeneralMenu;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The RocksAndGems jobs, each started through the MIDlet as the host starts it, and the game rules
 * they rest on. Trial.lvl level 1: player at (1,6), gems at (3,6) (5,6) (7,6), exit at (10,6);
 * level 2: player at (1,3), teleporters at (3,3) and (21,3), gems at (22,3) (23,3), exit at (25,3).
 */
public class RocksAndGemsTest
{
	/**
	 * Tile type codes in the form ChangeTileType takes them. They are compared with the int
	 * GetTileType returns, so a byte here matches the map's value.
	 */
	private static final byte EMPTY = 0, GRASS = 1, ROCK = 2, GEM = 3, EXIT_CLOSED = 5, EXIT_OPEN = 6,
		WALL = 12, ALIEN = 13, ALIEN_GEMS = 15, EXPLOSION = 16, STEEL = 17, FALLING_ROCK = 18,
		FALLING_GEM = 19, TELEPORTER = 22;

	/**
	 * Runs before every test, so the start-up level import runs again and no save or preference
	 * from an earlier test is read.
	 */
	@Before
	public void FreshStores()
	{
		MidpHost.NewStores();
	}

	/**
	 * JUnit runs this after each test, failed ones included, so the next test does not start with
	 * a MIDlet still running.
	 */
	@After
	public void StopMIDlet()
	{
		MidpHost.Stop();
	}

	private static MainMenu StartToMenu()
	{
		// Waits past the title screens for the main menu. The menu is returned so tests can read
		// its options and reached levels.
		MidpHost.Start("NSWE.RocksAndGems.RocksAndGems");
		return MidpHost.WaitForScreen(MainMenu.class);
	}

	/** Starts the game from the menu; it waits for the start press with no timer running. */
	private static MainRocksAndGemsGame StartGame()
	{
		MidpHost.Select("Start Game");
		return MidpHost.WaitForScreen(MainRocksAndGemsGame.class);
	}

	private static void Step(MainRocksAndGemsGame in_Game, int in_nKey)
	{
		// Packs the player position into one int as x*100+y, so (2,6) reads 206. This stays
		// distinct while y is below 100.
		MidpHost.Step(in_nKey, () -> in_Game.m_Player.m_nX * 100 + in_Game.m_Player.m_nY);
	}

	private static void Put(MainRocksAndGemsGame in_Game, int in_nX, int in_nY, byte in_nTile)
	{
		// Edits the live map outside the game rules to set up a case.
		in_Game.m_GameMap.ChangeTileType(in_nX, in_nY, in_nTile);
	}

	private static int Tile(MainRocksAndGemsGame in_Game, int in_nX, int in_nY)
	{
		return in_Game.m_GameMap.GetTileType(in_nX, in_nY);
	}

	private static void MovePlayer(MainRocksAndGemsGame in_Game, int in_nX, int in_nY)
	{
		// The two calls together make one player step without key presses or the game timer. For
		// example, one pair pushes the rock a tile in the push test.
		in_Game.m_Player.Move(in_nX, in_nY);
		in_Game.m_Player.Move();
	}

	@Test
	public void StartUpImportsTheTrialPackAndShowsTitlesThenMenu() throws Exception
	{
		MidpHost.Start("NSWE.RocksAndGems.RocksAndGems");
		MidpHost.WaitForScreen(RocksAndGems.TitleScreen.class);
		MidpHost.WaitForScreen(RocksAndGems.TitleScreen2.class);
		MainMenu Menu = MidpHost.WaitForScreen(MainMenu.class);

		assertArrayEquals(new String[] { "Start Game", "Options", "Instructions", "Credits" }, MidpHost.Entries(Menu));
		RecordStore Mapping = RecordStore.openRecordStore("Mapping", false);
		assertEquals(2, Mapping.getNumRecords());
		// The first Mapping record is level 1 of the trial pack, with width 29 and height 14.
		assertEquals("i1@@i1@@i1@@i29@@i14@@i3@@i3@@i3@@i200@@i150@@i100@@sFirst Steps@@", new String(Mapping.getRecord(1)));
		// A Sectors record must be 29*14 = 406 bytes long, the product of the width and height
		// fields.
		assertEquals(29 * 14, RecordStore.openRecordStore("Sectors", false).getRecordSize(2));
		// The save record for the pack. Its last field is the level reached: it starts at 1 and
		// turns 2 once level 1 is finished.
		assertEquals("sTrial@@i1@@i2@@i1@@", MidpHost.Record("SaveGame", 1));
		// The four stored preferences match the defaults the options screen shows: start level 1,
		// Easy as 0 and sound on as 1.
		assertArrayEquals(new int[] { 0, 1, 0, 1 }, MidpHost.Ints("Preferences", 1, 4));

		// a resume after a pause keeps the screen
		MidpHost.PauseAndResume();
		assertSame(Menu, MidpHost.Current());
	}

	@Test
	public void GemCountsAbove127AreImportedUnsigned() throws Exception
	{
		MidpHost.Start("NSWE.MidpHost$BlankMIDlet");
		// The importer is called by reflection, and setAccessible lets the test reach it whatever
		// its access. Only a blank MIDlet runs, so no start-up import fills the stores first.
		Method Insert = MainMenu.class.getDeclaredMethod("InsertRobotMinerLevelPack", int.class, String.class, RecordStore.class, RecordStore.class);
		Insert.setAccessible(true);
		RecordStore Mapping = RecordStore.openRecordStore("Mapping", true);

		assertEquals(1, Insert.invoke(new MainMenu(), 1, "ManyGems.lvl", Mapping, RecordStore.openRecordStore("Sectors", true)));
		// A count of 200 read as a signed byte would give 200 - 256 = -56. All three fields must
		// show 200.
		assertTrue(new String(Mapping.getRecord(1)).startsWith("i1@@i1@@i1@@i29@@i14@@i200@@i200@@i200@@"));
	}

	@Test
	public void TooSmallDisplayShowsMessageWhoseQuitEndsTheMIDlet()
	{
		// A display too small for the game gives a message screen titled Error instead of the
		// title screens.
		MidpHost.StartOnSmallScreen("NSWE.RocksAndGems.RocksAndGems");
		MessageScreen Message = MidpHost.WaitForScreen(MessageScreen.class);
		assertEquals("Error", Message.getTitle());

		MidpHost.Command("Quit");
		assertFalse(MidpHost.Running("NSWE.RocksAndGems.RocksAndGems"));
	}

	@Test
	public void OptionsCycleOnSelectKeepOnOkAndDiscardOnCancel()
	{
		MainMenu Menu = StartToMenu();
		MidpHost.Select("Options");
		NSWEGeneralMenu.NSWEOptions Options = MidpHost.WaitForScreen(NSWEGeneralMenu.NSWEOptions.class);
		assertArrayEquals(new String[] { "Levelpack: Trial", "Startlevel: 1", "Difficulty: Easy", "Play Sound: Yes" }, MidpHost.Entries(Options));

		// One select moves Difficulty from Easy to Medium and Play Sound from Yes to No on screen
		// only. Cancel leaves the stored values at 0 and 1.
		MidpHost.Select("Difficulty");
		MidpHost.Select("Play Sound");
		assertEquals("Difficulty: Medium", Options.getString(2));
		assertEquals("Play Sound: No", Options.getString(3));
		MidpHost.Command("Cancel");
		MidpHost.WaitForScreen(MainMenu.class);
		assertEquals(0, Menu.m_GameOptions.m_Options[2].m_nValue);
		assertEquals(1, Menu.m_GameOptions.m_Options[3].m_nValue);

		MidpHost.Select("Options");
		Options = MidpHost.WaitForScreen(NSWEGeneralMenu.NSWEOptions.class);
		// Two selects from Easy reach value 2, and OK keeps it.
		MidpHost.Select("Difficulty");
		MidpHost.Select("Difficulty");
		MidpHost.Command("OK");
		MidpHost.WaitForScreen(MainMenu.class);
		assertEquals(2, Menu.m_GameOptions.m_Options[2].m_nValue);
	}

	@Test
	public void StartLevelRangesUpToTheReachedLevelAndPackChangeResetsIt()
	{
		MainMenu Menu = StartToMenu();
		// Marks level 2 of pack 1 as reached, so Startlevel cycles 1, 2 and wraps back to 1.
		Menu.IncreaseLevelInPack(1, 2);
		MidpHost.Select("Options");
		NSWEGeneralMenu.NSWEOptions Options = MidpHost.WaitForScreen(NSWEGeneralMenu.NSWEOptions.class);

		MidpHost.Select("Startlevel");
		assertEquals("Startlevel: 2", Options.getString(1));
		MidpHost.Select("Startlevel");
		assertEquals("Startlevel: 1", Options.getString(1));

		// Selecting Levelpack resets the start level to the level reached in the chosen pack, 2
		// here.
		MidpHost.Select("Levelpack");
		assertEquals("Startlevel: 2", Options.getString(1));
	}

	@Test
	public void InstructionsAndCreditsReturnToTheMenuOnOk()
	{
		MainMenu Menu = StartToMenu();
		// Each box is opened three times, and the same menu object must come back after every Ok.
		for (String strBox : new String[] { "Instructions", "Credits", "Instructions", "Credits", "Instructions", "Credits" })
		{
			MidpHost.Select(strBox);
			assertEquals(strBox, MidpHost.WaitForScreen(NSWEGeneralMenu.NSWEForm.class).getTitle());
			MidpHost.Command("Ok");
			assertSame(Menu, MidpHost.WaitForScreen(MainMenu.class));
		}
	}

	@Test
	public void PlayingDigsCollectsGemsOpensTheExitAndLoadsTheNextLevel() throws Exception
	{
		StartToMenu();
		MainRocksAndGemsGame Game = StartGame();
		assertEquals("Press Start Button!", MidpHost.Text(Game.m_Textbox));
		MidpHost.Press('6');
		// Before the start key, a direction key is ignored and m_nLastMovement stays -1.
		assertEquals(-1, MidpHost.Field(Game, "m_nLastMovement"));

		MidpHost.Press(MidpHost.KEY_SOFT_LEFT);
		MidpHost.WaitUntil("the game runs", () -> !Game.m_Textbox.IsActive());
		// From (1,6), '6' moves right and digs the grass at (2,6). The RIGHT game action then
		// steps onto the gem at (3,6). After that, '8', '2' and '4' go up, down and left, ending
		// at x = 2.
		Step(Game, '6');
		assertEquals(EMPTY, Tile(Game, 2, 6));
		Step(Game, Game.getKeyCode(MainRocksAndGemsGame.RIGHT));
		assertEquals(1, Game.m_MissionGoal.GetNumberOfDiamondsCollected());
		Step(Game, '8');
		Step(Game, '2');
		Step(Game, '4');
		assertEquals(2, Game.m_Player.m_nX);
		// Four steps right reach (6,6) and collect the gem at (5,6). With two of three gems the
		// exit stays closed. The fifth step to (7,6) takes the last gem and opens it, and three
		// more reach the exit at (10,6).
		for (int i = 0; i < 4; i++)
			Step(Game, '6');
		assertEquals(EXIT_CLOSED, Tile(Game, 10, 6));
		Step(Game, '6');
		assertEquals(3, Game.m_MissionGoal.GetNumberOfDiamondsCollected());
		assertEquals(EXIT_OPEN, Tile(Game, 10, 6));
		for (int i = 0; i < 3; i++)
			Step(Game, '6');

		// Level 2 is loaded: its teleporter is on the map, the player is back at x = 1, and the
		// reached level in the save record is 2.
		assertEquals(2, MidpHost.Field(Game, "m_nCurrentLevel"));
		assertEquals(TELEPORTER, Tile(Game, 3, 3));
		assertEquals(1, Game.m_Player.m_nX);
		assertEquals("sTrial@@i1@@i2@@i2@@", MidpHost.Record("SaveGame", 1));
	}

	@Test
	public void WaitingSoftKeysChooseStartRestartOrExit()
	{
		MainMenu Menu = StartToMenu();
		MainRocksAndGemsGame Game = StartGame();
		MidpHost.Press(MidpHost.KEY_SOFT_LEFT);
		Step(Game, '6');
		// During play the start key pauses.
		MidpHost.Press(MidpHost.KEY_SOFT_LEFT);
		MidpHost.WaitUntil("the pause", () -> "Press Start Button To Continue!".equals(MidpHost.Text(Game.m_Textbox)));

		// In a waiting state the right soft key moves through the choices and the left one takes
		// the current choice. One right press gives a restart, seen as the player back at x = 1
		// and (2,6) grass again.
		MidpHost.Press(MidpHost.KEY_SOFT_RIGHT);
		MidpHost.Press(MidpHost.KEY_SOFT_LEFT);
		MidpHost.WaitUntil("the restart", () -> Game.m_Player.m_nX == 1 && Tile(Game, 2, 6) == GRASS);

		// Two right presses reach the exit choice, which returns to the same menu.
		MidpHost.Press(MidpHost.KEY_SOFT_RIGHT);
		MidpHost.Press(MidpHost.KEY_SOFT_RIGHT);
		MidpHost.Press(MidpHost.KEY_SOFT_LEFT);
		assertSame(Menu, MidpHost.WaitForScreen(MainMenu.class));
	}

	@Test
	public void DeathShowsFailedAndRestartsTheLevel()
	{
		StartToMenu();
		MainRocksAndGemsGame Game = StartGame();
		// a rock two tiles above the player, with nothing under it
		Put(Game, 1, 4, ROCK);
		Put(Game, 1, 5, EMPTY);
		MidpHost.Press(MidpHost.KEY_SOFT_LEFT);

		// Once play starts, the rock falls onto the player at (1,6).
		MidpHost.WaitUntil("Failed!", () -> "Failed!".equals(MidpHost.Text(Game.m_Textbox)));
		// the start key does nothing while the message shows
		MidpHost.Press(MidpHost.KEY_SOFT_LEFT);
		MidpHost.WaitUntil("the restart", () -> "Press Start Button!".equals(MidpHost.Text(Game.m_Textbox)));
		// After the Sync, the map shows the level loaded again from its file: wall at (1,4), grass
		// at (1,5), and m_bPlayerKilled cleared.
		MidpHost.Sync();
		assertEquals(WALL, Tile(Game, 1, 4));
		assertEquals(GRASS, Tile(Game, 1, 5));
		assertEquals(false, MidpHost.Field(Game, "m_bPlayerKilled"));
	}

	@Test
	public void PauseContinueAndZoomWhilePlaying()
	{
		StartToMenu();
		MainRocksAndGemsGame Game = StartGame();
		MidpHost.Press(MidpHost.KEY_SOFT_LEFT);
		MidpHost.WaitUntil("the game runs", () -> !Game.m_Textbox.IsActive());

		MidpHost.Press(MidpHost.KEY_SOFT_LEFT);
		MidpHost.WaitUntil("the pause", () -> "Press Start Button To Continue!".equals(MidpHost.Text(Game.m_Textbox)));
		// Direction keys are ignored during the pause too.
		MidpHost.Press('6');
		assertEquals(-1, MidpHost.Field(Game, "m_nLastMovement"));
		MidpHost.Press(MidpHost.KEY_SOFT_LEFT);
		Step(Game, '6');

		// While playing, each right soft key press changes the tile size: 16 to 6 to 11 to 16,
		// then on to 6 again.
		assertEquals(16, Game.m_GameMap.GetTileSize());
		for (int nSize : new int[] { 6, 11, 16, 6 })
		{
			MidpHost.Press(MidpHost.KEY_SOFT_RIGHT);
			MidpHost.WaitUntil("tile size " + nSize, () -> Game.m_GameMap.GetTileSize() == nSize);
		}

		// a restart at the smallest size shows the whole 14-row map centred below the status bar
		MidpHost.Press(MidpHost.KEY_SOFT_LEFT);
		MidpHost.Press(MidpHost.KEY_SOFT_RIGHT);
		MidpHost.Press(MidpHost.KEY_SOFT_LEFT);
		// At tile size 6 the 14 rows take 84 pixels, so the offset is (220 - 32 - 84) / 2 = 52.
		assertEquals((220 - 32 - 14 * 6) / 2, Game.m_GameMap.GetMapDisplayYOffset());
	}

	@Test
	public void LastLevelOfThePackEndsWithCongratulations()
	{
		MainMenu Menu = StartToMenu();
		// Level 2 is marked reached, one Startlevel select moves the start level to 2, and OK
		// stores it, so the game opens on the last level.
		Menu.IncreaseLevelInPack(1, 2);
		MidpHost.Select("Options");
		MidpHost.WaitForScreen(NSWEGeneralMenu.NSWEOptions.class);
		MidpHost.Select("Startlevel");
		MidpHost.Command("OK");
		MidpHost.WaitForScreen(MainMenu.class);
		MainRocksAndGemsGame Game = StartGame();
		MidpHost.Press(MidpHost.KEY_SOFT_LEFT);

		// From (1,3) the first step goes to (2,3) and the second enters the teleporter at (3,3),
		// which places the player at x = 21. Four more steps take the gems at (22,3) and (23,3)
		// and reach the exit at (25,3).
		Step(Game, '6');
		Step(Game, '6');
		assertEquals(21, Game.m_Player.m_nX);
		for (int i = 0; i < 4; i++)
			Step(Game, '6');

		assertEquals("Congratulations", MidpHost.WaitForScreen(NSWEGeneralMenu.NSWEForm.class).getTitle());
		MidpHost.Command("Ok");
		assertSame(Menu, MidpHost.WaitForScreen(MainMenu.class));
	}

	@Test
	public void ExitSavesTheOptionsAndTheNextStartRestoresThemAndTheLevelReached() throws Exception
	{
		MainMenu Menu = StartToMenu();
		MidpHost.Select("Options");
		MidpHost.WaitForScreen(NSWEGeneralMenu.NSWEOptions.class);
		MidpHost.Select("Difficulty");
		MidpHost.Select("Play Sound");
		MidpHost.Command("OK");
		MidpHost.WaitForScreen(MainMenu.class);
		Menu.IncreaseLevelInPack(1, 2);

		// Exit ends the MIDlet. The options and the reached level must survive it.
		MidpHost.Command("Exit");
		assertFalse(MidpHost.Running("NSWE.RocksAndGems.RocksAndGems"));

		// On the next start, difficulty 1, sound 0 and reached level 2 come back. Mapping still
		// holds two records, so the pack was not imported again.
		Menu = StartToMenu();
		assertEquals(1, Menu.m_GameOptions.m_Options[2].m_nValue);
		assertEquals(0, Menu.m_GameOptions.m_Options[3].m_nValue);
		assertEquals(2, Menu.GetReachedLevel(0));
		assertEquals(2, RecordStore.openRecordStore("Mapping", false).getNumRecords());
	}

	@Test
	public void ReachedLevelOnlyGrows() throws Exception
	{
		MainMenu Menu = StartToMenu();
		Menu.IncreaseLevelInPack(1, 2);
		// A lower level does not lower the reached level stored in the save record.
		Menu.IncreaseLevelInPack(1, 1);
		assertEquals("sTrial@@i1@@i2@@i2@@", MidpHost.Record("SaveGame", 1));
		assertEquals(2, Menu.GetReachedLevel(0));
	}

	@Test
	public void RocksArePushedSidewaysOnlyIntoEmptyTiles()
	{
		StartToMenu();
		MainRocksAndGemsGame Game = StartGame();
		// The player is at (4,11) with a rock at (5,11) and an empty tile beyond it. One step
		// right pushes the rock to (6,11) and moves the player onto (5,11).
		Game.m_Player.SetPosition(4, 11);
		Put(Game, 4, 11, EMPTY);
		Put(Game, 5, 11, ROCK);
		Put(Game, 6, 11, EMPTY);

		MovePlayer(Game, 1, 0);
		assertEquals(5, Game.m_Player.m_nX);
		assertEquals(EMPTY, Tile(Game, 5, 11));
		assertEquals(ROCK, Tile(Game, 6, 11));

		// grass beyond the rock, and a rock above the player, do not move
		MovePlayer(Game, 1, 0);
		assertEquals(5, Game.m_Player.m_nX);
		Put(Game, 5, 10, ROCK);
		Put(Game, 5, 9, EMPTY);
		MovePlayer(Game, 0, -1);
		assertEquals(11, Game.m_Player.m_nY);
	}

	@Test
	public void RocksAndGemsFallOntoEmptyTilesAndRollOffRocks()
	{
		StartToMenu();
		MainRocksAndGemsGame Game = StartGame();
		Put(Game, 3, 9, GEM);
		Put(Game, 3, 10, EMPTY);
		// a rock on a rock, free to the left
		Put(Game, 6, 10, ROCK);
		Put(Game, 6, 11, ROCK);
		Put(Game, 5, 10, EMPTY);
		Put(Game, 5, 11, EMPTY);
		// a rock on a rock, blocked to the left and free to the right
		Put(Game, 8, 10, ROCK);
		Put(Game, 8, 11, ROCK);
		Put(Game, 9, 10, EMPTY);
		Put(Game, 9, 11, EMPTY);

		// One Move of the mission goal marks the gem at (3,9) as falling but leaves it in place.
		// The rock at (6,10) rolls left onto (5,10). The rock at (8,10), blocked on its left, ends
		// at (9,11).
		Game.m_MissionGoal.Move();
		assertEquals(FALLING_GEM, Tile(Game, 3, 9));
		assertEquals(FALLING_ROCK, Tile(Game, 5, 10));
		assertEquals(EMPTY, Tile(Game, 6, 10));
		assertEquals(EMPTY, Tile(Game, 8, 10));
		assertEquals(FALLING_ROCK, Tile(Game, 9, 11));

		// Two more moves land the gem at (3,10) as a plain gem.
		Game.m_MissionGoal.Move();
		Game.m_MissionGoal.Move();
		assertEquals(GEM, Tile(Game, 3, 10));
		assertEquals(EMPTY, Tile(Game, 3, 9));
	}

	@Test
	public void FallingRocksExplodeAliensIntoGemsOrEmptinessSparingSteel()
	{
		StartToMenu();
		MainRocksAndGemsGame Game = StartGame();
		// Rocks at (4,9) and (8,9) fall through empty tiles onto a gem-holding alien at (4,11) and
		// a plain alien at (8,11). Steel sits at (5,12), inside the area around (4,11).
		for (int x : new int[] { 4, 8 })
		{
			Put(Game, x, 9, ROCK);
			Put(Game, x, 10, EMPTY);
		}
		Put(Game, 4, 11, ALIEN_GEMS);
		Put(Game, 8, 11, ALIEN);
		Put(Game, 5, 12, STEEL);

		// After three moves both aliens are exploding; (9,12) is a corner of the area around
		// (8,11).
		for (int i = 0; i < 3; i++)
			Game.m_MissionGoal.Move();
		assertEquals(EXPLOSION, Tile(Game, 4, 11));
		assertEquals(EXPLOSION, Tile(Game, 9, 12));

		// Six moves later, the gem alien's area has turned to gems except the steel, and the plain
		// alien's area has turned to empty tiles.
		for (int i = 0; i < 6; i++)
			Game.m_MissionGoal.Move();
		assertEquals(GEM, Tile(Game, 3, 10));
		assertEquals(GEM, Tile(Game, 4, 11));
		assertEquals(STEEL, Tile(Game, 5, 12));
		assertEquals(EMPTY, Tile(Game, 8, 11));
		assertEquals(EMPTY, Tile(Game, 7, 10));
	}

	@Test
	public void AnAlienReachingThePlayerKillsHim()
	{
		StartToMenu();
		MainRocksAndGemsGame Game = StartGame();
		Game.m_Player.SetPosition(4, 11);
		Put(Game, 4, 11, EMPTY);
		Put(Game, 5, 11, ALIEN);
		// The alien is both put on the map and set up as monster 0 with a monster count of 1. One
		// EvaluateGameflow call then kills the player, showing Failed! and an explosion on his
		// tile.
		Game.m_Monsters[0].Initialize(5, 11, 0);
		Game.m_MissionGoal.m_nNumberOfMonsters = 1;

		Game.EvaluateGameflow();
		assertEquals("Failed!", MidpHost.Text(Game.m_Textbox));
		assertEquals(EXPLOSION, Tile(Game, 4, 11));
	}

	@Test
	public void AnUnpairedTeleporterKillsThePlayer()
	{
		MainMenu Menu = StartToMenu();
		// Setting the start level option directly starts the game on level 2.
		Menu.m_GameOptions.m_Options[1].m_nValue = 2;
		MainRocksAndGemsGame Game = StartGame();
		// The second teleporter is replaced by grass, and ParseMap reads the map again so the
		// change is taken in. Two steps right then reach the teleporter at (3,3), which has no
		// pair left.
		Put(Game, 21, 3, GRASS);
		Game.m_MissionGoal.ParseMap();

		MovePlayer(Game, 1, 0);
		MovePlayer(Game, 1, 0);
		assertEquals("Failed!", MidpHost.Text(Game.m_Textbox));
	}

	@Test
	public void RunningOutOfTimeKillsAndZeroTimeMeansNoLimit()
	{
		StartToMenu();
		MainRocksAndGemsGame Game = StartGame();
		assertEquals(200, Game.m_MissionGoal.GetTimeLeft());
		// With the time set to 2, the first DecreaseTime leaves the message unchanged and the
		// second fails the level.
		Game.m_MissionGoal.m_nTimeLeftForLevel = 2;

		Game.DecreaseTime();
		assertEquals("Press Start Button!", MidpHost.Text(Game.m_Textbox));
		Game.DecreaseTime();
		assertEquals("Failed!", MidpHost.Text(Game.m_Textbox));

		// The 0 passed to SetEndValues turns the time limit off.
		Game.m_MissionGoal.SetEndValues(3, 0);
		assertFalse(Game.m_MissionGoal.IsTimeRelevant());
	}

	@Test
	public void GameObjectFramesAdvanceAtTheSetSpeedAndLoop()
	{
		MidpHost.Start("NSWE.MidpHost$BlankMIDlet");
		GameObject Sprite = new GameObject();
		// A 40 by 20 image cut into 10 by 10 frames.
		Sprite.Initialize(Image.createImage(40, 20), 0, 0, 0, 10, 10);
		Sprite.StartAnimation(2, 3, 2);

		int[] nFrames = new int[7];
		for (int i = 0; i < nFrames.length; i++)
		{
			Sprite.Animate();
			nFrames[i] = Sprite.GetCurrentFrame();
		}
		// The first Animate gives frame 2 once. After that, frames 3, 4 and 2 each hold for two
		// calls, wrapping from 4 back to 2.
		assertArrayEquals(new int[] { 2, 3, 3, 4, 4, 2, 2 }, nFrames);
	}
}
