/*
 * Runs the game's main menu and keeps its saved state in four MIDP record stores. On a first run,
 * LoadPersistentLocalData turns each bundled level resource into per-level records in "Mapping"
 * and "Sectors", and writes one text record per pack to "SaveGame". The four option values are
 * stored as ints in "Preferences". SaveGame records are read through the shared static buffer and
 * parser, whose @@-separated values come in the order name, first level, level count, reached
 * level. commandAction handles the menu choices: Start Game hands pack data to the game canvas,
 * Options rebuilds the option list from SaveGame, and Instructions and Credits pass text to the
 * general menu. Initialize() must run before any method that touches m_GameOptions, because that
 * field is null until then.
 */
package NSWE.RocksAndGems;

import NSWE.NSWELib.BaseCanvas;
import NSWE.NSWELib.NSWECString;
import NSWE.NSWELib.NSWEGameOptions;
import NSWE.NSWELib.NSWEGeneralMenu;
import NSWE.NSWELib.NSWEParser2;
import NSWE.NSWELib.NSWEReadFromFile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

/**
 * An IMPLICIT list, so picking an entry calls commandAction with the list's select command; that
 * command is not of type EXIT, so it reaches the menu-choice branch.
 */
public class MainMenu extends List implements CommandListener
{

	public static final byte c_byBlankString [] = new byte[0];

	// Main Menu item descriptions
	private static final String c_strStartGame	= "Start Game";
	private static final String c_strOptions	= "Options";
	private static final String c_strInstructions	= "Instructions";
	private static final String c_strCredits		= "Credits";

	private static final String c_strGameMenu		= "Game Menu";

	// Strings for labelling the diffficulty settings
	private static final String c_strDifficulty	= "Difficulty@@Easy@@Medium@@Hard@@";


	private static final String c_strPlaySound	= "Play Sound";

	// Main menu entries
	private static final String MENU_CHOICES[] = { c_strStartGame, c_strOptions, c_strInstructions, c_strCredits };


	private byte [] m_byMapArray;

	/**
	 * Shared by every record read in this class and by the inner menu class. Each read overwrites
	 * it and re-initializes m_Parser, so parsed values must be taken before the next read. A
	 * record longer than 2048 bytes does not fit in getRecord's target array.
	 */
	public static NSWECString m_DataBuffer = new NSWECString(2048);
	public static NSWEParser2 m_Parser = new NSWEParser2();

	/**
	 * Created during field initialization with this menu as its owner, so it exists before the
	 * constructor body runs.
	 */
	public MainRocksAndGemsGame m_Game = new MainRocksAndGemsGame(this);
	public NSWEGameOptions m_GameOptions;
		public MiniTrisGeneralMenu m_GeneralMenu;

	public MainMenu()
	{
		super(c_strGameMenu, List.IMPLICIT, MENU_CHOICES, null);

		try
		{
			jbInit();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}


	public void Initialize()
	{
		// The general menu returns to this list as its parent and shares m_Game as its canvas.
		m_GeneralMenu = new MiniTrisGeneralMenu(Display.getDisplay(RocksAndGems.m_Instance),	this, m_Game);

		// 4 option values: 0 = level pack, 1 = level, 2 = difficulty, 3 = playsound
		m_GameOptions = new NSWEGameOptions();
		m_GameOptions.Initialize(4);

	}

	private void jbInit() throws Exception
	{

		this.setCommandListener(this);

		// Menu commands
		this.addCommand(new Command("Exit",Command.EXIT,1));

	}


	/**
	 * Changes only the in-memory start-level option; SavePersistentData must be called for it to
	 * reach "Preferences".
	 */
	public void SetReachedLevel(int nLevel)
	{
		m_GameOptions.m_Options[1].m_nValue = nLevel;
	}

	/**
	 * nPack is the 1-based SaveGame record id. The record is re-serialized as the same four tokens
	 * with only the last one replaced, so the pack name, first level and level count are kept.
	 */
	public void IncreaseLevelInPack(int nPack, int nLevel)
	{
		try
		{
			RecordStore rms = RecordStore.openRecordStore("SaveGame", false);

			int nRecordLen = rms.getRecordSize(nPack);

			// Unlike the other readers, the buffer is not reset first; ForceLength then trims it
			// to this record's size.
			rms.getRecord(nPack, m_DataBuffer.GetBytes(), 0);
			m_DataBuffer.ForceLength(nRecordLen);

			rms.closeRecordStore();
			m_Parser.Initialize(m_DataBuffer, true);
		}
		catch (Exception e)
		{

		}

			String strPack = NSWECString.GetAsString(m_Parser.ReadString());
			int nFirstLevel = m_Parser.ReadInt();
			int nNumLevels = m_Parser.ReadInt();
			int nReached = m_Parser.ReadInt();


		String strToBeSaved = "";
		// Each value is tagged with its type letter, s for string or i for int, and ended by @@,
		// which is the format m_Parser reads back. For example, pack "Classic" starting at 1 with
		// 30 levels, reached 5, gives "sClassic@@i1@@i30@@i5@@".
		strToBeSaved += "s" + strPack + "@@";
		strToBeSaved += "i" + String.valueOf(nFirstLevel) + "@@";

		strToBeSaved += "i" + String.valueOf(nNumLevels) + "@@";
		strToBeSaved += "i" + String.valueOf(nLevel) + "@@";

		// Only write to the record store if the new level reached is higher than the old
		try
		{
			if (nReached < nLevel)
			{
				ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
				DataOutputStream dataOut = new DataOutputStream(byteOut);

				for (int i=0; i < strToBeSaved.length(); i++)
				{
					// Each char is cut to its low byte, which keeps the text unchanged only for
					// characters below 256.
					dataOut.writeByte((byte)strToBeSaved.charAt(i));
				}

				byte [] byData = byteOut.toByteArray();
				dataOut.close();
				byteOut.close();

				try
				{
					RecordStore rms = RecordStore.openRecordStore("SaveGame", true);

					// Overwrites the pack's existing record in place, so record ids and the pack
					// order stay the same.
					rms.setRecord(nPack, byData, 0, byData.length);

					rms.closeRecordStore();
				}
				catch (Exception e)
				{
				}
			}

		}
		catch (Exception e)
		{

		}
	}

	// -----------------------------------------------------------------------------------
	// This returns the level which the player has reached in a specified level pack
	public int GetReachedLevel(int nPack)
	{
		try
		{
			RecordStore rms = RecordStore.openRecordStore("SaveGame", false);

			// Here nPack is 0-based, the same as option 0's value, so 1 is added to get the record
			// id; the other getters take the id directly.
			int nRecordLen = rms.getRecordSize(nPack+1);

			m_DataBuffer.ResetString();
			rms.getRecord(nPack + 1, m_DataBuffer.GetBytes(), 0);
			m_DataBuffer.ForceLength(nRecordLen);

			rms.closeRecordStore();
			m_Parser.Initialize(m_DataBuffer, true);
		}
		catch (Exception e)
		{

		}

			// Skips the name, first level and level count.
			m_Parser.SkipValue();
			m_Parser.SkipValue();
			m_Parser.SkipValue();
			// next number should be the reached levels
		return m_Parser.ReadInt();
	}

	public int GetNumberOfLevels(int nPack)
	{
		try
		{
			RecordStore rms = RecordStore.openRecordStore("SaveGame", false);

			int nRecordLen = rms.getRecordSize(nPack);

			rms.getRecord(nPack, m_DataBuffer.GetBytes(), 0);
			m_DataBuffer.ForceLength(nRecordLen);

			rms.closeRecordStore();
			m_Parser.Initialize(m_DataBuffer, true);
		}
		catch (Exception e)
		{
		}

		// Skips the name and the first level.
		m_Parser.SkipValue();
		m_Parser.SkipValue();

			// next number should be the number of levels in the pack
		return m_Parser.ReadInt();
	}

	public int GetFirstLevelInPack(int nPack)
	{
		try
		{
			RecordStore rms = RecordStore.openRecordStore("SaveGame", false);

			int nRecordLen = rms.getRecordSize(nPack);

			rms.getRecord(nPack, m_DataBuffer.GetBytes(), 0);
			m_DataBuffer.ForceLength(nRecordLen);

			rms.closeRecordStore();
			m_Parser.Initialize(m_DataBuffer, true);
		}
		catch (Exception e)
		{
		}

		// Skips only the pack name.
		m_Parser.SkipValue();

			// next number should be the first level of the pack
		return m_Parser.ReadInt();
	}



	public void commandAction(Command c, Displayable s)
	{
		if (c.getCommandType() == Command.EXIT)
		{
			RocksAndGems.quitApp();
		}
		else
		{
			String strSelected = getString(getSelectedIndex());

			if (strSelected.equals(MENU_CHOICES[0])) // -------- Start Game
			{
				// Option 0 is a 0-based pack index; adding 1 turns it into the SaveGame record id
				// that GetNumberOfLevels and GetFirstLevelInPack expect.
				int nPack = m_GameOptions.m_Options[0].m_nValue + 1;
				int nLevel = m_GameOptions.m_Options[1].m_nValue;
					int nDifficulty = m_GameOptions.m_Options[2].m_nValue;
					int nPlaySound = m_GameOptions.m_Options[3].m_nValue;
				// Both lookups reuse m_DataBuffer, so each one reads its own record afresh.
				int nTotalLevels = GetNumberOfLevels(nPack);
				int nFirstLevel = GetFirstLevelInPack(nPack);
                                System.gc();
					// Start the actual game
					m_Game.SetGameStartValues(nPack, nTotalLevels, nFirstLevel, nLevel, nDifficulty, nPlaySound);

					m_Game.ResetValues();

				// Hands the display to the game canvas after its start values are set and reset.
				Display.getDisplay(RocksAndGems.m_Instance).setCurrent(m_Game);
                                System.gc();
			}
			else if (strSelected.equals(MENU_CHOICES[1])) // ----------- Options
			{

				// Becomes "Levelpack@@" followed by each pack name and @@, in record order, so
				// option 0's value indexes packs from 0.
				String strPacks = "Levelpack@@";

				// Obtain a list of all level packs
				try
				{
					RecordStore rms = RecordStore.openRecordStore("SaveGame", false);

					int nNumRecords = rms.getNumRecords();

					for (int i=0; i < nNumRecords; i++)
					{
						int nRecordLen = rms.getRecordSize(i+1);

						m_DataBuffer.ResetString();
						rms.getRecord(i+1, m_DataBuffer.GetBytes(), 0);
						m_DataBuffer.ForceLength(nRecordLen);
							// The three ints after the name are read but not used, which leaves
							// the parser at the end of this record before the next one is loaded.
							m_Parser.Initialize(m_DataBuffer, true);
						String strPackName = NSWECString.GetAsString(m_Parser.ReadString());
						m_Parser.ReadInt();
						m_Parser.ReadInt();
						m_Parser.ReadInt();

						strPacks += strPackName;

						strPacks += "@@";
					}

					rms.closeRecordStore();
				}

				catch (Exception e)
				{
				}

				// Caps the Startlevel option below, so the player can only pick levels from 1 up
				// to the highest one reached in the selected pack.
				int nReachedLevel = GetReachedLevel(m_GameOptions.m_Options[0].m_nValue);

				// Every call passes the current value back in, so opening Options keeps the
				// earlier choices.
				m_GameOptions.SetStringOption(0, strPacks, -1, -1, m_GameOptions.m_Options[0].m_nValue);
				m_GameOptions.SetIntOption(1, "Startlevel", 1, nReachedLevel, m_GameOptions.m_Options[1].m_nValue);
				m_GameOptions.SetStringOption(2, c_strDifficulty, -1, -1, m_GameOptions.m_Options[2].m_nValue);
					m_GameOptions.SetBooleanOption(3, c_strPlaySound, -1, -1, m_GameOptions.m_Options[3].m_nValue);

				m_GeneralMenu.SetOptionPointer(m_GameOptions.GetOptions());

				m_GeneralMenu.SetupMenu("i2@@");
			}
			else if (strSelected.equals(MENU_CHOICES[2])) // ----------- Instructions
			{
				// Display the instructions on the general menu

									// sTitle;sDescription@@
								m_GeneralMenu.SetupMenu("i0@@sInstructions@@s"+
					"Welcome to Rocks And Gems!\n\n"+
					"In this game your mission is to navigate your " +
					"avatar through a maze of rocks, gems and monsters " +
					"and collect as many gems as you can. "+
					"In each maze you'll find a door that is closed, " +
					"until you have collected enough gems, which will " +
					"in turn open the exit to the next level.\n\n" +
					"Collecting gems is not as easy as it might sound. " +
					"For one, there are monsters, the touch of which " +
					"will kill your avatar immediately. " +
					"Then don't forget about the rocks that are spread throughout the maze. "+
					"If there's no solid material underneath them, "+
					"they will start to fall down, killing your avatar " +
					"if they hit him. The same goes for falling gems, " +
					"so don't get uncautious or greedy if you spot them.\n\n" +
					"It is important that you know enough the way things work in Rocks And Gems. " +
					"Two stones or gems can't lie above each other, unless they're surronded by other objects or dirt. " +
					"In any other case the top stone or gem will fall down. " +
					"If a falling stone hit a wall, it will roll of the wall, if it hits it right at the edge. " +
					"Teleporters only work if there's a corresponding second teleporter on the map. " +
					"Using a teleporter with no counterpart will kill your avatar.\n" +
					"\nThe levels are built in a way to give you an exciting "+
					"challenge while solving them. You can look at the " +
					"different mazes as puzzles, where you need to gather " +
					"enough gems, without blocking the exit and without " +
					"getting yourself killed. As the mazes are getting more " +
					"and more complicated the further you proceed, you'll " +
					"notice that most of them need a very special strategy " +
					"to solve them.\n\n" +
					"Usually it is not possible to accomplish the harder " +
					"levels in one try, so you can restart the current " +
					"level whenever you like. Pause the game for this " +
					"purpose (using the softkeys of your mobile device) " +
					"and select the RESTART command to reset the maze and " +
					"give it another try.\n\n" +
					"In the game's options, you can select the map pack - "+
					"there are a number of different map packs in the commercial "+
					"version of this game - and the desired starting level or maze. "+
					"You can select every maze which you've already reached while playing the game."+
					"Other options include the difficulty setting, which determines how much time "+
					"you'll have to solve a maze. The harder the setting the lower the amount of time that "+
					"you get to reach the exit."+

					"\n\nHave a lot of fun while playing this game!"+

					"@@");

			}

			else if (strSelected.equals(MENU_CHOICES[3])) // ----------- Credits
				{
					// Uses the same "i0@@" title-and-text format as the instructions screen.
					m_GeneralMenu.SetupMenu(
						"i0@@s"+ // sTitle;sDescription@@ 
						"Credits@@s"+
						"We would like to thank\n\n"+
						"PETER SAMPLE for allowing us to use the level format of his MINER ROBOT game along "+
						"with the original MINER ROBOT levels (you can visit his website at www.level-author.example)."+
						"\n\nANNA MUSTER for contributing many of the levels in this package."+

						"@@");
				}
		}
	}

	/**
	 * Writes the four option values as big-endian 4-byte ints, 16 bytes in the order pack, level,
	 * difficulty, sound; LoadPersistentLocalData reads them back in that order. Returns null if
	 * writing fails.
	 */
	public byte [] CreatePersistentByteArray()
	{

		try
		{
			ByteArrayOutputStream byteOut = new ByteArrayOutputStream();

			DataOutputStream dataOut = new DataOutputStream(byteOut);

			dataOut.writeInt(m_GameOptions.m_Options[0].m_nValue);
			dataOut.writeInt(m_GameOptions.m_Options[1].m_nValue);
			dataOut.writeInt(m_GameOptions.m_Options[2].m_nValue);
			dataOut.writeInt(m_GameOptions.m_Options[3].m_nValue);

			byte [] byData = byteOut.toByteArray();
			dataOut.close();
			byteOut.close();

			return byData;
		}
		catch (Exception e)
		{
			System.err.println(e.toString());
		}

		return null;
	}


	/**
	 * Returns 0 when the file name ends in "lvl" in any letter case, such as "Pack.LVL", and -1
	 * otherwise. The name must have at least three characters or substring throws.
	 */
	private int GetKindOfLevelPack(String strLevelPack)
	{
		int nResult = -1;

		String strType = strLevelPack.substring(strLevelPack.length() - 3,
				strLevelPack.length());

		strType = strType.toLowerCase();

		if (strType.compareTo("lvl") == 0)
		{
			nResult = 0;
		}

		return nResult;
	}


	/**
	 * Reads a level resource into a 16384-byte buffer and, for each level, adds one header record
	 * to rmsMap and one 29-by-14 sector grid to rmsSector. Returns the level count taken from the
	 * file header.
	 */
	private int InsertRobotMinerLevelPack(int nRecordInitialValue, String strLevelPack,
			RecordStore rmsMap, RecordStore rmsSector)
	{
		NSWEReadFromFile DataFile = new NSWEReadFromFile();

		NSWECString strFileData = new NSWECString(16384);

		// Values for copying data from the file into the record store
		byte [] byGridTypes = new byte[12];
		// Maps each tile value in the file (0 to 11) to the game's sector code; a file value
		// outside 0 to 11 throws and ends the import in the catch below.
		byGridTypes[0] = 0;
		byGridTypes[1] = 1;
		byGridTypes[2] = 12; // Rock
		byGridTypes[3] = 17; // Wall
		byGridTypes[4] = 2; // Dirt
		byGridTypes[5] = 3; // Gem
		byGridTypes[6] = 22; // Key
		byGridTypes[7] = 5; // Exit
		byGridTypes[8] = 4; // Exit Panel
		byGridTypes[9] = 13; // Egg Shell
		byGridTypes[10] = 15; // Special Gem
		byGridTypes[11] = 6; // Egg

		int nNumLevels = 0;

		try
		{
			DataFile.LoadTextResource("resource", strLevelPack,
					strFileData);

			// Byte 4 of the file holds the level count as a signed byte.
			nNumLevels = strFileData.byteAt(4);


			// Each level occupies 362 bytes, starting at offset 236
			int nPos = 236;
			// 362 bytes per level is 36 name bytes, 2 gem-count bytes and 12 × 27 = 324 tile bytes
			// starting at offset 38.
			for(int i=0; i < nNumLevels; i++)
			{
				// 36 bytes level name, followed by a 2 byte gem count (low byte first, both unsigned)
				int nGems = (strFileData.byteAt(nPos + 37) & 0xff) * 256 + (strFileData.byteAt(nPos + 36) & 0xff);
				String strName = "";

				for (int nCount = 0; nCount < 36; nCount++)
				{
					byte byLetter = strFileData.byteAt(nPos + nCount);

					// The name ends at the first zero byte, or after 36 bytes if there is no zero.
					if (byLetter == 0)
						break;
					strName += (char) byLetter;
				}

				// Form the Level Data String
				String strData = "";
				strData = "i1@@";
				strData += "i1@@";
				strData += "i1@@";
				// 29 and 14 are the grid's width and height: the file's 27 × 12 tiles plus one
				// border sector on each side.
				strData += "i29@@";
				strData += "i14@@";

				strData += "i" + nGems + "@@";

				strData += "i" + nGems + "@@";
				strData += "i" + nGems + "@@";

				strData += "i200@@";

				strData += "i150@@";

				strData += "i100@@";
				strData += "s" + strName + "@@";

				// Insert the level into the rms
				rmsMap.addRecord(strData.getBytes(), 0, strData.length());

				// Generate the sector grid data here

				int nGridX, nGridY;
				// Starts as the top wall row; it then serves as the buffer holding all rows built
				// so far.
				String strBorder = ""; // 29 characters
				byte byBorderSector = 17;

				for (nGridX=0; nGridX<29; nGridX++)
					strBorder += (char) byBorderSector;

				int nIndex = 0;

				for (nGridY=0; nGridY<12; nGridY++) // 12 sectors high
				{
					// Continue from the rows built so far
					strData = strBorder;
					strData += (char) byBorderSector; // Left border sector

					for (nGridX=0; nGridX<27; nGridX++) // 27 sectors wide
					{
						// nIndex runs from 0 to 323 across all rows, so the tiles are read row by
						// row.
						byte byValue = strFileData.byteAt(nPos + 38 + nIndex);
						strData += (char) byGridTypes[byValue];
						nIndex++;
					}
					strData += (char) byBorderSector; // Right border sector
					strBorder = strData;
				}

				// Do lower border sector
				strData = strBorder;

				// The result is 14 rows of 29 codes, 406 characters. Every code is below 128, so
				// getBytes gives one byte per character and the length matches.
				for (nGridX=0; nGridX<29; nGridX++)
					strData += (char) byBorderSector;

				// Insert the sector grid into the rms
				rmsSector.addRecord(strData.getBytes(), 0, strData.length());

				nPos += 362;
			}

		}
		catch (Exception e)
		{

		}

		return nNumLevels;
	}



	/**
	 * Must run after Initialize(), because both the defaults and the loaded values are written
	 * into m_GameOptions.
	 */
	public void LoadPersistentLocalData()
	{
		/*
		* Recordstore "SaveGame", one record per level pack:
		*		Store in name of pack
		*		Store in level of which pack starts - real offset based from index 1 (1-LastReal)
		*		Store in total levels in the pack
		*		Store in position of last level reached
		*/

		boolean bFirstRun = false;

		// Check if mapping exists
		try
		{
			// Opening with create set to true makes the store if needed, so an empty "Mapping"
			// marks the first run and levels are imported only once.
			RecordStore rmsMapping = RecordStore.openRecordStore("Mapping", true);

			if (rmsMapping.getNumRecords() == 0)
				bFirstRun = true;

			rmsMapping.closeRecordStore();
		}
		catch (Exception e)
		{
			System.err.println(e.toString());
		}

		if (bFirstRun == true)
		{
			try
			{
				// Global number of the next pack's first level. For example, a first pack of 30
				// levels starts at 1, and the next pack starts at 31.
				int nPackValue = 1;

				for (int i=0; i<RocksAndGems.LevelPacks.length; i++)
				{
					// Open mounted level pack
					// Dependent on the kind of levelpack, call a new procedure

					int nNumLevels = 0;

					switch (GetKindOfLevelPack(RocksAndGems.LevelPacks[i]))
					{
						case 0:
						{
								RecordStore rmsMapping, rmsSector;

								rmsMapping = RecordStore.openRecordStore("Mapping" , true);
							rmsSector = RecordStore.openRecordStore("Sectors" , true);

							nNumLevels = InsertRobotMinerLevelPack(nPackValue, RocksAndGems.LevelPacks[i], rmsMapping, rmsSector);

								rmsSector.closeRecordStore();
							rmsMapping.closeRecordStore();

								// Store into saved games recordstore
								String strRecord = "";
							// Drops the last four characters, so "Classic.lvl" is stored as
							// "Classic". The reached level starts at 1.
							strRecord = "s" + RocksAndGems.LevelPacks[i].substring(0, RocksAndGems.LevelPacks[i].length()-4) + "@@";
							strRecord += "i" + String.valueOf(nPackValue) + "@@";
							strRecord += "i" + String.valueOf(nNumLevels) + "@@";
							strRecord += "i1@@";

							ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
							DataOutputStream dataOut = new DataOutputStream(byteOut);

							for (int nCount=0; nCount < strRecord.length(); nCount++)
							{
								dataOut.writeByte((byte)strRecord.charAt(nCount));
							}

							byte [] byData = byteOut.toByteArray();
							dataOut.close();
							byteOut.close();

							// Save serialized (binary) data here
							RecordStore rms = RecordStore.openRecordStore("SaveGame" , true);
							rms.addRecord(byData, 0, byData.length);
							rms.closeRecordStore();

							nPackValue += nNumLevels;

						}

							break;

						default:
					}

				}
			}
			catch (Exception e)
			{
				System.err.println(e.toString());
			}
		}

		try
		{
			// Created here if it is missing; SavePersistentData opens it without creating, so it
			// relies on this step.
			RecordStore rms = RecordStore.openRecordStore("Preferences", true);

			if (rms.getNumRecords() == 0)
			{
				// Closed before SavePersistentData reopens the same store.
				rms.closeRecordStore();

				// Defaults: first pack, level 1, difficulty Easy, sound on.
				m_GameOptions.m_Options[0].m_nValue = 0;
				m_GameOptions.m_Options[1].m_nValue = 1;
				m_GameOptions.m_Options[2].m_nValue = 0;
				m_GameOptions.m_Options[3].m_nValue = 1;

				SavePersistentData();
			}
			else
			{
				// Extract table data from the local data
				int nRecordLen = rms.getRecord(1, m_DataBuffer.GetBytes(), 0);
				m_DataBuffer.ForceLength(nRecordLen);

				ByteArrayInputStream bais = new ByteArrayInputStream(m_DataBuffer.GetBytes());
				DataInputStream inputp = new DataInputStream(bais);

				int nResults[] = new int[4];
				int nObjects = 4; // objects read from file

				// Reads four big-endian ints, the 16-byte layout made by
				// CreatePersistentByteArray.
				for (int i=0; i < nObjects; i++)
				{
					// Read the next 4 byte integer value
					int nValue = inputp.readInt();

					nResults[i] = nValue;
				}

				m_GameOptions.m_Options[0].m_nValue = nResults[0];
				m_GameOptions.m_Options[1].m_nValue = nResults[1];
				m_GameOptions.m_Options[2].m_nValue = nResults[2];
				m_GameOptions.m_Options[3].m_nValue = nResults[3];

				inputp.close();
				bais.close();

				rms.closeRecordStore();
			}
		}

		catch (Exception e)
		{
		}

	}

	/**
	 * Stage 0 runs the map's first one-time step. Stage 1 runs its second step and then the game's
	 * one-time setup. Other stage values do nothing.
	 */
	public void LoadData(int nStage)
	{
		switch (nStage)
		{
			case 0:
				m_Game.m_GameMap.DoOneTimeInit(0);
				break;

			case 1:
				m_Game.m_GameMap.DoOneTimeInit(1);
				m_Game.DoOneTimeInit();
				break;

		}
	}


	/**
	 * Initialization is split into stages 0, 1 and 2. Stage 1 sets the map's 176 × 208 screen size
	 * before LoadData(1) runs the stage-1 map setup. Stage 2 loads sounds.
	 */
	public void Initialize(int nStage)
	{
		switch (nStage)
		{
			case 0:
				LoadData(0);
				break;

			case 1:
					// Initialize map's screen size
				m_Game.m_GameMap.Initialize(176, 208);

				LoadData(1);
				break;

			case 2:
				m_Game.LoadSounds();
				break;
		}
	}

	public void SavePersistentData()
	{
		try
		{
			// Opened without creating, so this fails and only prints the error if "Preferences"
			// does not exist yet.
			RecordStore rms = RecordStore.openRecordStore("Preferences", false);

			byte [] byData = CreatePersistentByteArray();

			if (byData != null)
			{
				// Adds the record on the first save and overwrites record 1 after that, so the
				// store holds one record.
				if (rms.getNumRecords() == 0)
					rms.addRecord(byData, 0, byData.length);
				else
					rms.setRecord(1, byData, 0, byData.length);
			}

			rms.closeRecordStore();

		}
		catch (Exception e)
		{
			System.err.println(e.toString());
		}
	}

	void destroy()
	{
		m_Game.destroy();
		m_Game = null;
	}


	public class MiniTrisGeneralMenu extends NSWEGeneralMenu
	{
		public MiniTrisGeneralMenu(Display disp, Displayable parent, BaseCanvas canvas)
		{
			super(disp, parent, canvas);
		}

		/**
		 * Called after option nOption changes. A new pack (option 0) resets the start level to
		 * that pack's reached level, with the range 1 to reached.
		 */
		public void CheckForOtherNecessaryUpdates(int nOption)
		{
			// Function called after an option has been changed
			// Use it to do secondary updates of non-required nature
			// (e.g. updating one menu choice based on previous choice)

			if (nOption == 0) // Level-pack
			{
				// restore levels reached into levels option
				int nPack = m_Options.m_Options[0].m_nValue;
				// The pack value is 0-based, which matches the index GetReachedLevel expects.
				int nReached = RocksAndGems.m_Instance.m_MainMenu.GetReachedLevel(nPack);

				m_Options.m_Options[1].m_nRangeMin = 1;
				m_Options.m_Options[1].m_nRangeMax = nReached;
				m_Options.m_Options[1].m_nValue = nReached;

				// Rewrites menu entry 1 with the option's new text, so the display shows the reset
				// start level.
				m_Options.set(1, m_Options.GetOption(1), null);
			}
		}

	}

}
