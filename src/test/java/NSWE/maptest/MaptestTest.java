/*
 * Runs the maptest MIDlet through MidpHost. Each test starts it by class name, waits for screens,
 * and checks menu entries, options, play, saved records and the too-small display message. This
 * MIDlet imports two packs, miner and special, so its menu has two entries and its stores three
 * records each. New stores before each test and a stop after it keep the tests apart.
 */
package NSWE.maptest;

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
 * The maptest jobs, each started through the MIDlet as the host starts it. miner.lvl level 1:
 * player at (1,2), one gem, exit at (5,2); level 2: player at (1,4), two gems, exit at (6,4);
 * special.lvl: player at (3,6), one gem, exit at (7,6).
 */
public class MaptestTest
{
	private static final byte EMPTY = 0, GRASS = 1, ROCK = 2, STEEL = 17;

	@Before
	public void FreshStores()
	{
		MidpHost.NewStores();
	}

	@After
	public void StopMIDlet()
	{
		MidpHost.Stop();
	}

	private static MainMenu StartToMenu()
	{
		MidpHost.Start("NSWE.maptest.maptest");
		return MidpHost.WaitForScreen(MainMenu.class);
	}

	private static MainmaptestGame StartGame()
	{
		MidpHost.Select("Start Game");
		return MidpHost.WaitForScreen(MainmaptestGame.class);
	}

	private static void Step(MainmaptestGame in_Game, int in_nKey)
	{
		// The player position is packed as x*100+y, so (1,2) reads 102.
		MidpHost.Step(in_nKey, () -> in_Game.m_Player.m_nX * 100 + in_Game.m_Player.m_nY);
	}

	/**
	 * Selects each named entry once in order, then confirms with OK and waits for the menu, so
	 * every selection is kept.
	 */
	private static void ChooseOptions(String... in_strEntries)
	{
		MidpHost.Select("Options");
		MidpHost.WaitForScreen(NSWEGeneralMenu.NSWEOptions.class);
		for (String strEntry : in_strEntries)
			MidpHost.Select(strEntry);
		MidpHost.Command("OK");
		MidpHost.WaitForScreen(MainMenu.class);
	}

	@Test
	public void StartUpImportsBothPacksAndShowsTheMenu() throws Exception
	{
		MainMenu Menu = StartToMenu();

		assertArrayEquals(new String[] { "Start Game", "Options" }, MidpHost.Entries(Menu));
		// Three records in each store: two levels of miner and one of special.
		assertEquals(3, RecordStore.openRecordStore("Mapping", false).getNumRecords());
		assertEquals(3, RecordStore.openRecordStore("Sectors", false).getNumRecords());
		// There is one save record per pack, each ending with the level reached, 1 at first.
		assertEquals("sminer@@i1@@i2@@i1@@", MidpHost.Record("SaveGame", 1));
		assertEquals("sspecial@@i3@@i1@@i1@@", MidpHost.Record("SaveGame", 2));
		assertArrayEquals(new int[] { 0, 1, 0, 1 }, MidpHost.Ints("Preferences", 1, 4));

		// a resume after a pause keeps the screen and the options chosen since the start
		ChooseOptions("Difficulty");
		MidpHost.PauseAndResume();
		assertSame(Menu, MidpHost.Current());
		assertEquals(1, Menu.m_GameOptions.m_Options[2].m_nValue);
	}

	@Test
	public void GemCountsAbove127AreImportedUnsigned() throws Exception
	{
		MidpHost.Start("NSWE.MidpHost$BlankMIDlet");
		// This importer takes no pack number and is reached by reflection with only a blank MIDlet
		// running. A count of 200 must not come back as the signed byte -56.
		Method Insert = MainMenu.class.getDeclaredMethod("InsertRobotMinerLevelPack", String.class, RecordStore.class, RecordStore.class);
		Insert.setAccessible(true);
		RecordStore Mapping = RecordStore.openRecordStore("Mapping", true);

		assertEquals(1, Insert.invoke(new MainMenu(), "ManyGems.lvl", Mapping, RecordStore.openRecordStore("Sectors", true)));
		assertTrue(new String(Mapping.getRecord(1)).startsWith("i1@@i1@@i1@@i29@@i14@@i200@@i200@@i200@@"));
	}

	@Test
	public void OptionsStartLevelRangeFollowsThePack()
	{
		MainMenu Menu = StartToMenu();
		Menu.IncreaseLevelInPack(1, 2);
		MidpHost.Select("Options");
		NSWEGeneralMenu.NSWEOptions Options = MidpHost.WaitForScreen(NSWEGeneralMenu.NSWEOptions.class);
		assertArrayEquals(new String[] { "Levelpack: miner", "Startlevel: 1", "Difficulty: Easy", "Play Sound: Yes" }, MidpHost.Entries(Options));

		// After switching to special, where only level 1 is reached, a Startlevel select stays at
		// 1. Switching back to miner restores 2, and OK stores it.
		MidpHost.Select("Levelpack");
		assertEquals("Levelpack: special", Options.getString(0));
		MidpHost.Select("Startlevel");
		assertEquals("Startlevel: 1", Options.getString(1));

		MidpHost.Select("Levelpack");
		assertEquals("Startlevel: 2", Options.getString(1));
		MidpHost.Command("OK");
		MidpHost.WaitForScreen(MainMenu.class);
		assertEquals(2, Menu.m_GameOptions.m_Options[1].m_nValue);
	}

	@Test
	public void ALevelIsPlayedThroughToTheNext() throws Exception
	{
		StartToMenu();
		MainmaptestGame Game = StartGame();
		assertEquals("Press Start Button!", MidpHost.Text(Game.m_Textbox));
		MidpHost.Press(MidpHost.KEY_SOFT_LEFT);

		// From (1,2) the first step digs (2,2). Three RIGHT steps then reach the exit at (5,2) and
		// load level 2, which puts the player on row 4 and raises the reached level in the save
		// record to 2.
		Step(Game, '6');
		assertEquals(EMPTY, Game.m_GameMap.GetTileType(2, 2));
		for (int i = 0; i < 3; i++)
			Step(Game, Game.getKeyCode(MainmaptestGame.RIGHT));

		assertEquals(4, Game.m_Player.m_nY);
		assertEquals("sminer@@i1@@i2@@i2@@", MidpHost.Record("SaveGame", 1));
	}

	@Test
	public void TheLastLevelOfAPackEndsWithTheMessage()
	{
		MainMenu Menu = StartToMenu();
		// One Levelpack select switches to special, whose single level is the last. Four steps
		// right from (3,6) reach its exit at (7,6).
		ChooseOptions("Levelpack");
		MainmaptestGame Game = StartGame();
		MidpHost.Press(MidpHost.KEY_SOFT_LEFT);

		for (int i = 0; i < 4; i++)
			Step(Game, '6');

		assertEquals("Congratulations", MidpHost.WaitForScreen(NSWEGeneralMenu.NSWEForm.class).getTitle());
		MidpHost.Command("Ok");
		assertSame(Menu, MidpHost.WaitForScreen(MainMenu.class));
	}

	@Test
	public void DeathShowsFailedAndRestartsTheLevel()
	{
		StartToMenu();
		MainmaptestGame Game = StartGame();
		// a rock two tiles above the player, with nothing under it
		Game.m_GameMap.ChangeTileType(1, 0, ROCK);
		Game.m_GameMap.ChangeTileType(1, 1, EMPTY);
		MidpHost.Press(MidpHost.KEY_SOFT_LEFT);

		MidpHost.WaitUntil("Failed!", () -> "Failed!".equals(MidpHost.Text(Game.m_Textbox)));
		// the start key does nothing while the message shows
		MidpHost.Press(MidpHost.KEY_SOFT_LEFT);
		MidpHost.WaitUntil("the restart", () -> "Press Start Button!".equals(MidpHost.Text(Game.m_Textbox)));
		// After the reload, the map holds the file's steel at (1,0) and grass at (1,1) again.
		MidpHost.Sync();
		assertEquals(STEEL, Game.m_GameMap.GetTileType(1, 0));
		assertEquals(GRASS, Game.m_GameMap.GetTileType(1, 1));
	}

	@Test
	public void ExitSavesTheOptionsAndTheNextStartRestoresThem() throws Exception
	{
		StartToMenu();
		ChooseOptions("Difficulty", "Play Sound");

		// Exit ends the MIDlet. The next start must bring back difficulty 1 and sound 0 without
		// importing the packs again.
		MidpHost.Command("Exit");
		assertFalse(MidpHost.Running("NSWE.maptest.maptest"));

		MainMenu Menu = StartToMenu();
		assertEquals(1, Menu.m_GameOptions.m_Options[2].m_nValue);
		assertEquals(0, Menu.m_GameOptions.m_Options[3].m_nValue);
		assertEquals(3, RecordStore.openRecordStore("Mapping", false).getNumRecords());
	}

	@Test
	public void TooSmallDisplayShowsTheGermanMessageWhoseQuitEndsTheMIDlet()
	{
		MidpHost.StartOnSmallScreen("NSWE.maptest.maptest");
		MessageScreen Message = MidpHost.WaitForScreen(MessageScreen.class);
		// This MIDlet's error title is German.
		assertEquals("Fehler", Message.getTitle());

		MidpHost.Command("Quit");
		assertFalse(MidpHost.Running("NSWE.maptest.maptest"));
	}

	@Test
	public void GameObjectFramesAdvanceAtTheSetSpeedAndLoop()
	{
		MidpHost.Start("NSWE.MidpHost$BlankMIDlet");
		GameObject Sprite = new GameObject();
		Sprite.Initialize(Image.createImage(20, 20), 0, 0, 0, 10, 10);
		Sprite.StartAnimation(1, 2, 1);

		int[] nFrames = new int[4];
		for (int i = 0; i < nFrames.length; i++)
		{
			Sprite.Animate();
			nFrames[i] = Sprite.GetCurrentFrame();
		}
		// A 20 by 20 image holds four 10 by 10 frames. Frames 1 and 2 alternate on every call, and
		// the first call already shows 2.
		assertArrayEquals(new int[] { 2, 1, 2, 1 }, nFrames);
	}
}
