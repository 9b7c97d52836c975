/*
 * JUnit tests that call engine classes directly, each on a blank MIDlet that MidpHost starts on
 * fresh in-memory record stores. Results are read back from three places: pixels of off-screen
 * images, record stores, or the screen the host shows. The record stores, the fixed-point fraction
 * size and the parser's separator are static state shared across tests. The setup and teardown
 * methods reset the first two before and after every test, so the order in which tests run does
 * not matter.
 */
package NSWE.NSWELib;

import static org.junit.Assert.*;

import NSWE.MidpHost;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Engine calls that no game makes today, run on MicroEmulator's MIDP classes for a caller.
 */
public class EngineCallsTest
{
	/**
	 * Plain 0xRRGGBB values, comparable with Pixel because it masks off the alpha byte.
	 */
	private static final int WHITE = 0xffffff, BLACK = 0, BLUE = 0x0000ff, RED = 0xff0000;

	@Before
	public void StartHost()
	{
		// Empty stores make the first ReadFromDatabase in
		// GameOptionsSeedAnEmptyStoreReadBackAndSave a seeding run rather than a read.
		MidpHost.NewStores();
		MidpHost.Start("NSWE.MidpHost$BlankMIDlet");
		// the "@@" separator is set up by the first parser, which every game creates first
		new NSWEParser2();
	}

	@After
	public void StopHost()
	{
		// The fraction size is static; FixedPointArithmeticAndPrinting leaves it at 3, which would
		// change how later values print.
		NSWEFixedPoint.SetFractSize(2);
		MidpHost.Stop();
	}

	private static Image Filled(int in_nWidth, int in_nHeight, int in_nColor)
	{
		Image Img = Image.createImage(in_nWidth, in_nHeight);
		Graphics g = Img.getGraphics();
		g.setColor(in_nColor);
		g.fillRect(0, 0, in_nWidth, in_nHeight);
		return Img;
	}

	private static int Pixel(Image in_Image, int in_nX, int in_nY)
	{
		int[] nRGB = new int[1];
		in_Image.getRGB(nRGB, 0, 1, in_nX, in_nY, 1, 1);
		// getRGB returns ARGB, so the mask drops the alpha byte before comparing with the colour
		// constants.
		return nRGB[0] & 0xffffff;
	}

	/** Pixels of the area that are (in_bSame) or are not (!in_bSame) of the colour. */
	private static int Count(Image in_Image, int in_nX, int in_nY, int in_nWidth, int in_nHeight, int in_nColor, boolean in_bSame)
	{
		int nCount = 0;
		// Comparing the two booleans counts matches when in_bSame is true and mismatches when it
		// is false.
		for (int x = in_nX; x < in_nX + in_nWidth; x++)
			for (int y = in_nY; y < in_nY + in_nHeight; y++)
				if ((Pixel(in_Image, x, y) == in_nColor) == in_bSame)
					nCount++;
		return nCount;
	}

	@Test
	public void FixedPointArithmeticAndPrinting()
	{
		NSWEFixedPoint.SetFractSize(2);
		// With two fraction digits, 1.50 + 2.75 = 4.25, then minus 2.50 gives 1.75, then minus
		// 2.00 gives -0.25, which checks the sign on a value between -1 and 0.
		NSWEFixedPoint Value = new NSWEFixedPoint(1, 50);
		Value.Add(new NSWEFixedPoint(2, 75));
		assertEquals("4.25", Value.toString());
		Value.Sub(new NSWEFixedPoint(2, 50));
		assertEquals("1.75", Value.toString());
		Value.Sub(new NSWEFixedPoint(2, 0));
		assertEquals("-0.25", Value.toString());

		Value = new NSWEFixedPoint(1, 50);
		Value.Multiply(new NSWEFixedPoint(2, 0));
		// 1.50 * 2.00 = 3.00, and 3.00 / 0.50 = 6.00.
		assertEquals("3.00", Value.toString());
		Value.Divide(new NSWEFixedPoint(0, 50));
		assertEquals("6.00", Value.toString());

		NSWEFixedPoint.SetFractSize(3);
		// With three digits the fraction 5 is padded to ".005".
		assertEquals("1.005", new NSWEFixedPoint(1, 5).toString());
	}

	private static NSWEGameOptions Options()
	{
		NSWEGameOptions Options = new NSWEGameOptions();
		Options.Initialize(3);
		Options.SetIntOption(0, "Volume", 0, 9, 4);
		Options.SetStringOption(1, "Size@@S@@M@@L@@", -1, -1, 2);
		Options.SetBooleanOption(2, "Sound", 0, 1, 1);
		return Options;
	}

	@Test
	public void GameOptionsSeedAnEmptyStoreReadBackAndSave() throws Exception
	{
		NSWEGameOptions Options = Options();
		Options.ReadFromDatabase("Options");
		// The empty store was seeded with the defaults: three options at 4 bytes each make 12
		// bytes.
		assertEquals(12, RecordStore.openRecordStore("Options", false).getRecordSize(1));

		Options.m_Options[0].m_nValue = 7;
		Options.ReadFromDatabase("Options");
		// The stored default 4 overwrites the unsaved in-memory 7.
		assertEquals(4, Options.m_Options[0].m_nValue);

		Options.m_Options[0].m_nValue = 7;
		Options.m_Options[2].m_nValue = 0;
		Options.SaveToDatabase("Options");
		// A new instance shows the values came from the store; option 1 keeps its default 2
		// because it was never changed.
		NSWEGameOptions Stored = Options();
		Stored.ReadFromDatabase("Options");
		assertEquals(7, Stored.m_Options[0].m_nValue);
		assertEquals(2, Stored.m_Options[1].m_nValue);
		assertEquals(0, Stored.m_Options[2].m_nValue);
	}

	@Test
	public void ListMenuSendsTheSelectionAndMessageBoxOkReturnsToTheParent()
	{
		// A one-element array so the anonymous canvas can record the command it receives.
		int[] nCommand = { -1 };
		BaseCanvas Canvas = new BaseCanvas()
		{
			public void SendMenuCommand(int in_nCommand)
			{
				nCommand[0] = in_nCommand;
			}
		};
		Form Parent = new Form("Parent");
		MidpHost.GetDisplay().setCurrent(Parent);
		MidpHost.WaitForScreen(Form.class);
		NSWEGeneralMenu Menu = new NSWEGeneralMenu(MidpHost.GetDisplay(), Parent, Canvas);

		// A leading i1 gave a list whose title and entry count follow; selecting "Second" sends
		// index 1.
		Menu.SetupMenu("i1@@sPick one@@i2@@sFirst@@sSecond@@");
		List Choices = MidpHost.WaitForScreen(List.class);
		assertEquals("Pick one", Choices.getTitle());
		assertArrayEquals(new String[] { "First", "Second" }, MidpHost.Entries(Choices));
		MidpHost.Select("Second");
		assertEquals(1, nCommand[0]);

		// A leading i0 gave a form with a title and text; its Ok command brings back the parent
		// screen.
		Menu.SetupMenu("i0@@sNote@@sSome text@@");
		assertEquals("Note", MidpHost.WaitForScreen(NSWEGeneralMenu.NSWEForm.class).getTitle());
		MidpHost.Command("Ok");
		MidpHost.WaitUntil("the parent screen", () -> MidpHost.Current() == Parent);
	}

	@Test
	public void DbRecordIsAppendedAndAMissingOneIsRefused() throws Exception
	{
		RecordStore Store = RecordStore.openRecordStore("Levels", true);
		Store.addRecord("abc".getBytes(), 0, 3);
		Store.closeRecordStore();
		NSWECString Text = new NSWECString();
		Text.FromString("x");

		assertTrue(Text.AddDbRecordToArray("Levels", 1));
		assertEquals("xabc", Text.toString());
		// Record 2 does not exist and the store "Missing" does not either; both refusals leave the
		// text unchanged.
		assertFalse(Text.AddDbRecordToArray("Levels", 2));
		assertFalse(Text.AddDbRecordToArray("Missing", 1));
		assertEquals("xabc", Text.toString());
	}

	private static void SetupMap(NSWEGameMap in_Map, int in_nRecord, int in_nWidth, int in_nHeight)
	{
		in_Map.SetupLocal("Preferences", "Mapping", "Tiles", "Sectors", in_nRecord, 240, 176, 0, 0, true, 1, 1, 1, in_nWidth, in_nHeight, null);
		// Each setup moves the view back to the map's origin.
		in_Map.SetPosition(0, 0);
	}

	@Test
	public void MapLoadsALargerMapAfterASmallerOneAndCapsSmallTilesToItsCache() throws Exception
	{
		RecordStore Store = RecordStore.openRecordStore("Sectors", true);
		byte[] byLarge = new byte[29 * 14];
		// Tile type 3 at row 10, column 20 of the 29-wide grid; the grid in record 1 is all zeros.
		byLarge[10 * 29 + 20] = 3;
		Store.addRecord(new byte[10 * 5], 0, 10 * 5);
		Store.addRecord(byLarge, 0, byLarge.length);
		NSWEGameMap Map = new NSWEGameMap();
		Map.Initialize(240, 208);
		Map.DoOneTimeInit(0);
		Map.DoOneTimeInit(1);

		SetupMap(Map, 1, 10, 5);
		SetupMap(Map, 2, 29, 14);
		// Loading the 29x14 map after the 10x5 one still gives the right tile, read as x then y.
		assertEquals(3, Map.GetTileType(20, 10));

		// 240 pixels hold 40 small tiles, the cache 29
		Map.ChangeTileSize();
		SetupMap(Map, 2, 29, 14);
		Map.Draw(Image.createImage(240, 208).getGraphics());
		// 29 tiles of 6 pixels take 174 pixels, so the map is centred at (240 - 174) / 2 = 33.
		assertEquals((240 - 29 * 6) / 2, Map.GetMapDisplayXOffset());
	}

	@Test
	public void DebugDrawsHeapAndTimerFigures()
	{
		Image Screen = Filled(176, 40, RED);
		NSWEDebug Debug = new NSWEDebug();

		Debug.PrintHeap(Screen.getGraphics());
		assertTrue(Count(Screen, 0, 0, 50, 20, WHITE, false) > 0);
		// The heap figure draws non-white pixels inside 50x20 and white at its far corner.
		assertEquals(WHITE, Pixel(Screen, 49, 19));

		Debug.StartTimer(1);
		Debug.StopTimer(1);
		Debug.PrintTimer(1, Screen.getGraphics());
		assertTrue(Count(Screen, 60, 0, 50, 20, WHITE, false) > 0);
		assertEquals(WHITE, Pixel(Screen, 159, 19));
		// x 55 lies between the two figures and stays red, so neither one draws there.
		assertEquals(RED, Pixel(Screen, 55, 5));
	}

	@Test
	public void TransparentImageIsDrawnOnlyInsideItsRectangles()
	{
		BaseCanvas Canvas = new BaseCanvas();
		Image Screen = Filled(40, 40, BLACK);
		Graphics g = Screen.getGraphics();

		// The 5x5 rectangles at (0,0) and (10,10) land at 10..14 and 20..24 when the image is
		// drawn at (10,10).
		Canvas.DrawTransparentImage(g, Filled(20, 20, BLUE), new int[][] { { 0, 0, 5, 5 }, { 10, 10, 5, 5 } }, 10, 10);

		assertEquals(25 + 25, Count(Screen, 0, 0, 40, 40, BLUE, true));
		assertEquals(BLUE, Pixel(Screen, 10, 10));
		assertEquals(BLUE, Pixel(Screen, 24, 24));
		// (17,17) lies between the two rectangles, so it stays black.
		assertEquals(BLACK, Pixel(Screen, 17, 17));
		// The clip is restored to the canvas width afterwards.
		assertEquals(Canvas.getWidth(), g.getClipWidth());
	}

	@Test
	public void StartAndStopCommandsAreDispatchedByLabel()
	{
		StringBuffer strCalls = new StringBuffer();
		BaseCanvas Canvas = new BaseCanvas()
		{
			public void StartGame() { strCalls.append("start "); }
			public void PauseGame(boolean in_bFlag) { strCalls.append("pause " + in_bFlag + " "); }
			public void GoBackToMainMenu() { strCalls.append("back"); }
		};

		Canvas.commandAction(new Command("Start", Command.SCREEN, 1), Canvas);
		Canvas.commandAction(new Command("Stop", Command.SCREEN, 1), Canvas);
		Canvas.commandAction(new Command("Other", Command.SCREEN, 1), Canvas);
		Canvas.commandAction(new Command("Back", Command.BACK, 1), Canvas);

		// "Other" calls nothing; "Stop" pauses with true.
		assertEquals("start pause true back", strCalls.toString());
	}
}
