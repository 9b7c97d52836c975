package NSWE.maptest;

import NSWE.NSWELib.NSWECString;
import NSWE.NSWELib.NSWEGameOptions;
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
 * The map test's main menu: starts the game, edits the options, imports the level packs on the
 * first run and keeps the options and the levels reached in the record stores.
 */
public class MainMenu extends List implements CommandListener
{
	// Main Menu item descriptions
	private static final String c_strStartGame	= "Start Game";
	private static final String c_strOptions	= "Options";

	private static final String c_strGameMenu		= "Game Menu";

	// Strings for labelling the difficulty settings
	private static final String c_strDifficulty	= "Difficulty@@Easy@@Medium@@Hard@@";

	private static final String c_strPlaySound	= "Play Sound";

	// Main menu entries
	private static final String MENU_CHOICES[] = { c_strStartGame, c_strOptions };

	/**
	 * Shared scratch buffer for every record read by the menu and the game.
	 */
	public static NSWECString m_DataBuffer = new NSWECString(2048);
	/**
	 * Shared by every reader below. ReadSaveGame leaves the record here, so each caller reads its
	 * fields before the next ReadSaveGame replaces them.
	 */
	public static NSWEParser2 m_Parser = new NSWEParser2();

	public MainmaptestGame m_Game = new MainmaptestGame(this);
	public NSWEGameOptions m_GameOptions;
	public MiniTrisGeneralMenu m_GeneralMenu;

	public MainMenu()
	{
		// An IMPLICIT list reports a chosen entry through commandAction with List.SELECT_COMMAND,
		// which commandAction handles in its else branch.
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

	/**
	 * Needs maptest.m_Instance, so it runs after the MIDlet has set it.
	 */
	public void Initialize()
	{
		m_GeneralMenu = new MiniTrisGeneralMenu(Display.getDisplay(maptest.m_Instance), this, m_Game);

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

	public void SetReachedLevel(int nLevel)
	{
		// Option 1 is the start level offered in the options menu.
		m_GameOptions.m_Options[1].m_nValue = nLevel;
	}

	/**
	 * Reads the SaveGame record nPack (one-based) into the parser.
	 */
	private void ReadSaveGame(int nPack)
	{
		try
		{
			// Opened with false, so a missing store throws. The exception is swallowed and the
			// parser keeps whatever it held before.
			RecordStore rms = RecordStore.openRecordStore("SaveGame", false);

			int nRecordLen = rms.getRecordSize(nPack);

			rms.getRecord(nPack, m_DataBuffer.GetBytes(), 0);
			// getRecord only copies bytes, so the length is set here to end the parse at the
			// record's end.
			m_DataBuffer.ForceLength(nRecordLen);

			rms.closeRecordStore();
			m_Parser.Initialize(m_DataBuffer, true);
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Stores nLevel as the level reached in the one-based pack nPack, only if it is higher.
	 */
	public void IncreaseLevelInPack(int nPack, int nLevel)
	{
		ReadSaveGame(nPack);

		// SaveGame record layout: pack name, first level, number of levels, level reached.
		String strPack = NSWECString.GetAsString(m_Parser.ReadString());
		int nFirstLevel = m_Parser.ReadInt();
		int nNumLevels = m_Parser.ReadInt();
		int nReached = m_Parser.ReadInt();

		if (nReached < nLevel)
		{
			// All four fields are written again. For a pack whose levels start at 21, with 10
			// levels and level 5 reached, this is "s" + name + "@@i21@@i10@@i5@@".
			String strToBeSaved = "s" + strPack + "@@";
			strToBeSaved += "i" + String.valueOf(nFirstLevel) + "@@";
			strToBeSaved += "i" + String.valueOf(nNumLevels) + "@@";
			strToBeSaved += "i" + String.valueOf(nLevel) + "@@";

			try
			{
				byte [] byData = strToBeSaved.getBytes();

				RecordStore rms = RecordStore.openRecordStore("SaveGame", true);
				// setRecord keeps the record id, so the pack stays at the same option index.
				rms.setRecord(nPack, byData, 0, byData.length);
				rms.closeRecordStore();
			}
			catch (Exception e)
			{
			}
		}
	}

	/**
	 * The level reached in a pack; nPack is the zero-based value of option 0.
	 */
	public int GetReachedLevel(int nPack)
	{
		ReadSaveGame(nPack + 1);

		// Skips the name, first level and number of levels to reach the level reached.
		m_Parser.SkipValue();
		m_Parser.SkipValue();
		m_Parser.SkipValue();
		return m_Parser.ReadInt();
	}

	/**
	 * Unlike GetReachedLevel, nPack is the one-based record id here and in GetFirstLevelInPack.
	 */
	public int GetNumberOfLevels(int nPack)
	{
		ReadSaveGame(nPack);

		m_Parser.SkipValue();
		m_Parser.SkipValue();
		return m_Parser.ReadInt();
	}

	public int GetFirstLevelInPack(int nPack)
	{
		ReadSaveGame(nPack);

		m_Parser.SkipValue();
		return m_Parser.ReadInt();
	}

	public void commandAction(Command c, Displayable s)
	{
		// Every other command is taken as the list's selection.
		if (c.getCommandType() == Command.EXIT)
		{
			maptest.quitApp();
		}
		else
		{
			String strSelected = getString(getSelectedIndex());

			if (strSelected.equals(MENU_CHOICES[0])) // -------- Start Game
			{
				// Option 0 is zero-based, SaveGame record ids start at 1
				int nPack = m_GameOptions.m_Options[0].m_nValue + 1;
				// Each of these reads the record anew, overwriting the parser.
				int nTotalLevels = GetNumberOfLevels(nPack);
				int nFirstLevel = GetFirstLevelInPack(nPack);

				m_Game.SetGameStartValues(nPack, nTotalLevels, nFirstLevel,
					m_GameOptions.m_Options[1].m_nValue,
					m_GameOptions.m_Options[2].m_nValue,
					m_GameOptions.m_Options[3].m_nValue);

				m_Game.ResetValues();

				Display.getDisplay(maptest.m_Instance).setCurrent(m_Game);
			}
			else if (strSelected.equals(MENU_CHOICES[1])) // ----------- Options
			{
				// Record i+1 of SaveGame becomes choice i of the level pack option
				String strPacks = "Levelpack@@";

				try
				{
					RecordStore rms = RecordStore.openRecordStore("SaveGame", false);

					// This class only adds or sets records, so ids run from 1 to nNumRecords
					// without gaps.
					int nNumRecords = rms.getNumRecords();

					rms.closeRecordStore();

					for (int i=0; i < nNumRecords; i++)
					{
						ReadSaveGame(i+1);
						strPacks += NSWECString.GetAsString(m_Parser.ReadString()) + "@@";
					}
				}
				catch (Exception e)
				{
				}

				// The start level's range ends at the level reached in the pack chosen when the
				// menu opens.
				int nReachedLevel = GetReachedLevel(m_GameOptions.m_Options[0].m_nValue);

				m_GameOptions.SetStringOption(0, strPacks, -1, -1, m_GameOptions.m_Options[0].m_nValue);
				m_GameOptions.SetIntOption(1, "Startlevel", 1, nReachedLevel, m_GameOptions.m_Options[1].m_nValue);
				m_GameOptions.SetStringOption(2, c_strDifficulty, -1, -1, m_GameOptions.m_Options[2].m_nValue);
				m_GameOptions.SetBooleanOption(3, c_strPlaySound, -1, -1, m_GameOptions.m_Options[3].m_nValue);

				m_GeneralMenu.SetOptionPointer(m_GameOptions.GetOptions());
				m_GeneralMenu.SetupMenu("i2@@");
			}
		}
	}

	/**
	 * The four option values as big-endian ints, in option order.
	 */
	public byte [] CreatePersistentByteArray()
	{
		try
		{
			ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
			DataOutputStream dataOut = new DataOutputStream(byteOut);

			// 4 ints of 4 bytes make a 16-byte record, which LoadPersistentLocalData reads back in
			// the same order.
			for (int i=0; i < 4; i++)
				dataOut.writeInt(m_GameOptions.m_Options[i].m_nValue);

			byte [] byData = byteOut.toByteArray();
			dataOut.close();
			byteOut.close();

			return byData;
		}
		catch (Exception e)
		{
			System.err.println(e.toString());
		}

		// SavePersistentData writes nothing when this is null.
		return null;
	}

	/**
	 * Appends one Mapping record and one Sectors record for every level of the pack and returns
	 * the number of levels, read from byte 4 of the file.
	 */
	private int InsertRobotMinerLevelPack(String strLevelPack, RecordStore rmsMap, RecordStore rmsSector)
	{
		NSWEReadFromFile DataFile = new NSWEReadFromFile();

		NSWECString strFileData = new NSWECString(16384);

		// Tile for each cell value of the file
		byte [] byGridTypes = { 0, 1, 12, 17, 2, 3, 22, 5, 4, 13, 15, 6 };

		int nNumLevels = 0;

		try
		{
			DataFile.LoadTextResource("resource", strLevelPack, strFileData);

			// The level count is the single byte at offset 4.
			nNumLevels = strFileData.byteAt(4);

			// Each level occupies 362 bytes, starting at offset 236
			int nPos = 236;
			// 362 = 36 name bytes + 2 gem bytes + 27 * 12 grid bytes.
			for (int i=0; i < nNumLevels; i++)
			{
				// 36 bytes level name, followed by the 2 byte gem count (low byte first, both unsigned)
				int nGems = (strFileData.byteAt(nPos + 37) & 0xff) * 256 + (strFileData.byteAt(nPos + 36) & 0xff);
				String strName = "";

				for (int nCount = 0; nCount < 36; nCount++)
				{
					byte byLetter = strFileData.byteAt(nPos + nCount);

					// The name ends at the first zero byte or after 36 bytes.
					if (byLetter == 0)
						break;
					strName += (char) byLetter;
				}

				// One sector of 29 by 14 tiles: the 27 by 12 grid with a border on every side
				String strData = "i1@@i1@@i1@@i29@@i14@@";
				strData += "i" + nGems + "@@";
				strData += "i" + nGems + "@@";
				strData += "i" + nGems + "@@";
				strData += "i200@@i150@@i100@@";
				strData += "s" + strName + "@@";

				rmsMap.addRecord(strData.getBytes(), 0, strData.length());

				// 406 bytes. The inner 27 * 12 = 324 cells take nIndex from 0 to 323, exactly the
				// level's grid bytes from nPos + 38.
				byte [] bySector = new byte[29 * 14];
				int nIndex = 0;

				for (int nGridY=0; nGridY < 14; nGridY++)
				{
					for (int nGridX=0; nGridX < 29; nGridX++)
					{
						if (nGridY == 0 || nGridY == 13 || nGridX == 0 || nGridX == 28)
							bySector[nGridY * 29 + nGridX] = 17; // steel wall border
						else
						{
							// A cell value outside 0 to 11 throws and ends the import in the catch
							// below; records already added stay.
							bySector[nGridY * 29 + nGridX] = byGridTypes[strFileData.byteAt(nPos + 38 + nIndex)];
							nIndex++;
						}
					}
				}

				rmsSector.addRecord(bySector, 0, bySector.length);

				nPos += 362;
			}
		}
		catch (Exception e)
		{
		}

		return nNumLevels;
	}

	/**
	 * On the first run (an empty Mapping store) every pack of maptest.LevelPacks is imported and
	 * gets its SaveGame record; then the options are read from Preferences, which is seeded with
	 * the defaults when empty.
	 */
	public void LoadPersistentLocalData()
	{
		boolean bFirstRun = false;

		try
		{
			// Opened with true, so an absent store is created and also counts as a first run.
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
				// Global record number of the pack's first level
				int nPackValue = 1;

				for (int i=0; i < maptest.LevelPacks.length; i++)
				{
					RecordStore rmsMapping = RecordStore.openRecordStore("Mapping" , true);
					RecordStore rmsSector = RecordStore.openRecordStore("Sectors" , true);

					int nNumLevels = InsertRobotMinerLevelPack(maptest.LevelPacks[i], rmsMapping, rmsSector);

					rmsSector.closeRecordStore();
					rmsMapping.closeRecordStore();

					// name without ".lvl", first level, number of levels, level reached
					String strRecord = "s" + maptest.LevelPacks[i].substring(0, maptest.LevelPacks[i].length()-4) + "@@";
					strRecord += "i" + String.valueOf(nPackValue) + "@@";
					strRecord += "i" + String.valueOf(nNumLevels) + "@@";
					// Every pack starts with level 1 reached.
					strRecord += "i1@@";

					byte [] byData = strRecord.getBytes();

					RecordStore rms = RecordStore.openRecordStore("SaveGame" , true);
					// Pack i becomes SaveGame record i + 1, matching option 0 plus 1.
					rms.addRecord(byData, 0, byData.length);
					rms.closeRecordStore();

					nPackValue += nNumLevels;
				}
			}
			catch (Exception e)
			{
				System.err.println(e.toString());
			}
		}

		try
		{
			RecordStore rms = RecordStore.openRecordStore("Preferences", true);

			if (rms.getNumRecords() == 0)
			{
				// Closed first because SavePersistentData opens the store itself.
				rms.closeRecordStore();

				// first pack, level 1, difficulty Easy, sound on
				m_GameOptions.m_Options[0].m_nValue = 0;
				m_GameOptions.m_Options[1].m_nValue = 1;
				m_GameOptions.m_Options[2].m_nValue = 0;
				m_GameOptions.m_Options[3].m_nValue = 1;

				// Writing the defaults at once makes the store non-empty, so the next start reads
				// them.
				SavePersistentData();
			}
			else
			{
				byte [] byData = rms.getRecord(1);
				rms.closeRecordStore();

				DataInputStream inputp = new DataInputStream(new ByteArrayInputStream(byData));

				for (int i=0; i < 4; i++)
					m_GameOptions.m_Options[i].m_nValue = inputp.readInt();

				inputp.close();
			}
		}
		catch (Exception e)
		{
			System.err.println(e.toString());
		}
	}

	/**
	 * Stage 0 and 1 of the one-time loading, called from the two title screens: the map's tiles,
	 * its buffers and the game's sounds.
	 */
	public void LoadData(int nStage)
	{
		switch (nStage)
		{
			case 0:
				m_Game.m_GameMap.DoOneTimeInit(0);
				break;

			case 1:
				m_Game.m_GameMap.Initialize(176, 208);
				m_Game.m_GameMap.DoOneTimeInit(1);
				m_Game.LoadSounds();
				break;
		}
	}

	/**
	 * Opens the store without creating it: LoadPersistentLocalData creates it.
	 */
	public void SavePersistentData()
	{
		try
		{
			RecordStore rms = RecordStore.openRecordStore("Preferences", false);

			byte [] byData = CreatePersistentByteArray();

			if (byData != null)
			{
				// The first add gives record id 1, which the reads and this setRecord use.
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
}
