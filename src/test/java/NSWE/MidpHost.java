package NSWE;

import NSWE.NSWELib.NSWETextbox;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.function.IntSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.device.ui.CommandUI;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * Runs a MIDlet in this JVM on MicroEmulator's headless display, as its Headless main does, with
 * the record stores in memory. The MIDlet classes come from the system class loader, so a test in
 * a game's package reaches the state of the running game.
 */
public final class MidpHost
{
	public static final int KEY_SOFT_LEFT = -6;
	public static final int KEY_SOFT_RIGHT = -7;

	private static final String DEFAULT_DEVICE = "org/microemu/device/default/device.xml";

	/**
	 * Static, so records survive Stop and a later Start; only NewStores clears them.
	 */
	private static MemoryRecordStoreManager s_Stores = new MemoryRecordStoreManager();

	private MidpHost()
	{
	}

	/** Forgets every record store, so the next start is a first run. */
	public static void NewStores()
	{
		s_Stores = new MemoryRecordStoreManager();
	}

	/** Starts the MIDlet on MicroEmulator's default device (176x220 full screen). */
	public static MIDlet Start(String in_strMIDletClass)
	{
		return Start(in_strMIDletClass, new String[0]);
	}

	/** Starts the MIDlet on a device with a 90x60 screen, too small for either game. */
	public static MIDlet StartOnSmallScreen(String in_strMIDletClass)
	{
		return Start(in_strMIDletClass, new String[] { "--device", "org/microemu/device/default/small-device.xml" });
	}

	private static MIDlet Start(String in_strMIDletClass, String[] in_strDevice)
	{
		EmulatorContext Context = new EmulatorContext()
		{
			// With no UI, nothing is drawn to a window.
			private DisplayComponent m_DisplayComponent = new NoUiDisplayComponent();
			private InputMethod m_InputMethod = new J2SEInputMethod();
			private DeviceDisplay m_DeviceDisplay = new J2SEDeviceDisplay(this);
			private FontManager m_FontManager = new J2SEFontManager();

			public DisplayComponent getDisplayComponent() { return m_DisplayComponent; }
			public InputMethod getDeviceInputMethod() { return m_InputMethod; }
			public DeviceDisplay getDeviceDisplay() { return m_DeviceDisplay; }
			public FontManager getDeviceFontManager() { return m_FontManager; }
			// Resources come from the test's classpath.
			public InputStream getResourceAsStream(String in_strName) { return getClass().getResourceAsStream(in_strName); }
			public boolean platformRequest(String in_strUrl) { return false; }
		};

		Common Emulator = new Common(Context);
		// The device outlives an emulator, and a start without --device keeps it, so the default
		// device is set anew.
		try
		{
			Emulator.setDevice(DeviceImpl.create(Context, MidpHost.class.getClassLoader(), DEFAULT_DEVICE, J2SEDevice.class));
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
		// Set before initMIDlet, so the MIDlet's first openRecordStore already uses the memory
		// stores.
		Emulator.setRecordStoreManager(s_Stores);

		java.util.List<String> Params = new ArrayList<String>();
		Params.add("--appclassloader");
		Params.add("system");
		for (int i = 0; i < in_strDevice.length; i++)
			Params.add(in_strDevice[i]);
		// The MIDlet class name follows the options.
		Params.add(in_strMIDletClass);

		Emulator.initParams(Params, new DeviceEntry("Default device", null, DEFAULT_DEVICE, true, false), J2SEDevice.class);
		Emulator.initMIDlet(true);

		// Running also requires the MIDlet's display access, so this waits until the MIDlet has
		// one.
		WaitUntil("the MIDlet runs", () -> Running(in_strMIDletClass));
		return MIDletBridge.getCurrentMIDlet();
	}

	/** True while a MIDlet of this class is the emulator's current, undestroyed MIDlet. */
	public static boolean Running(String in_strMIDletClass)
	{
		MIDlet Current = MIDletBridge.getCurrentMIDlet();
		// The class name check keeps a previous MIDlet that is still current from counting.
		return Current != null && Current.getClass().getName().equals(in_strMIDletClass)
			&& MIDletBridge.getMIDletAccess(Current).getDisplayAccess() != null;
	}

	/** Ends the current MIDlet as the host does when it is closed. */
	public static void Stop()
	{
		MIDlet Current = MIDletBridge.getCurrentMIDlet();
		if (Current == null)
			return;
		try
		{
			// true makes this unconditional, so the MIDlet cannot refuse.
			MIDletBridge.getMIDletAccess(Current).destroyApp(true);
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	/** Pauses the current MIDlet and resumes it, as the host does around an incoming call. */
	public static void PauseAndResume()
	{
		MIDletAccess Current = MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet());
		// Both calls run on this thread; Sync then waits for the events the resume queued.
		Current.pauseApp();
		try
		{
			Current.startApp();
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
		Sync();
	}

	private static DisplayAccess Access()
	{
		return MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).getDisplayAccess();
	}

	public static Displayable Current()
	{
		return Access().getCurrent();
	}

	public static Display GetDisplay()
	{
		return Access().getDisplay();
	}

	/** Waits until the given class is on screen and returns it. */
	public static <T> T WaitForScreen(Class<T> in_Class)
	{
		WaitUntil(in_Class.getSimpleName() + " on screen", () -> in_Class.isInstance(Current()));
		return in_Class.cast(Current());
	}

	/** Presses and releases a key, as the device's keypad does, and waits until both are handled. */
	public static void Press(int in_nKeyCode)
	{
		Access().keyPressed(in_nKeyCode);
		// Both events go straight to the display access; Sync then waits for what they queued.
		Access().keyReleased(in_nKeyCode);
		Sync();
	}

	/** Waits until the events queued so far, key presses and paints, have been handled. */
	public static void Sync()
	{
		AtomicBoolean bDone = new AtomicBoolean();
		// callSerially runs after the events queued before it, so the flag marks them as handled.
		GetDisplay().callSerially(() -> bDone.set(true));
		WaitUntil("the event queue", bDone::get);
	}

	/** Fires the command with this label on the current screen. */
	public static void Command(String in_strLabel)
	{
		Displayable Screen = Current();
		// Searches the commands the emulator's UI holds for the current screen; the first with the
		// label wins.
		for (Enumeration e = Access().getCurrentUI().getCommandsUI().elements(); e.hasMoreElements();)
		{
			Command Cmd = ((CommandUI) e.nextElement()).getCommand();
			if (Cmd.getLabel().equals(in_strLabel))
			{
				Access().commandAction(Cmd, Screen);
				return;
			}
		}
		throw new AssertionError("no command " + in_strLabel + " on " + Screen);
	}

	/** Selects the entry with this text on the current list, as the select key does. */
	public static void Select(String in_strEntry)
	{
		List Screen = (List) Current();
		for (int i = 0; i < Screen.size(); i++)
		{
			// A prefix match, so entries that show a value after their name are found by name. The
			// first match wins.
			if (Screen.getString(i).startsWith(in_strEntry))
			{
				Screen.setSelectedIndex(i, true);
				// This is the command an IMPLICIT list sends when an entry is chosen.
				Access().commandAction(List.SELECT_COMMAND, Screen);
				return;
			}
		}
		throw new AssertionError("no entry " + in_strEntry + " on " + Screen.getTitle());
	}

	/**
	 * Presses a key while a game runs, waits until the player's position (as in_Position reads it)
	 * changes, then until that step has been handled in full.
	 */
	public static void Step(int in_nKeyCode, IntSupplier in_Position)
	{
		int nBefore = in_Position.getAsInt();
		Press(in_nKeyCode);
		// Times out after 20 seconds if the key never moves the player.
		WaitUntil("a step", () -> in_Position.getAsInt() != nBefore);
		Sync();
	}

	/** The text a game's text box shows, or null when it shows none. */
	public static String Text(NSWETextbox in_Textbox)
	{
		// m_SingleString is read only while the text box is active.
		return in_Textbox.IsActive() ? (String) Field(in_Textbox, "m_SingleString") : null;
	}

	public static String Record(String in_strStore, int in_nRecord) throws RecordStoreException
	{
		// The store is opened without creating it, so a missing store throws RecordStoreException.
		return new String(RecordStore.openRecordStore(in_strStore, false).getRecord(in_nRecord));
	}

	/** The first in_nCount ints of a record, as the games write their options. */
	public static int[] Ints(String in_strStore, int in_nRecord, int in_nCount) throws Exception
	{
		// Reads big-endian ints as DataOutputStream writes them; a shorter record throws
		// EOFException.
		DataInputStream Data = new DataInputStream(new ByteArrayInputStream(RecordStore.openRecordStore(in_strStore, false).getRecord(in_nRecord)));
		int[] nValues = new int[in_nCount];
		for (int i = 0; i < in_nCount; i++)
			nValues[i] = Data.readInt();
		return nValues;
	}

	/** The entries of a list screen. */
	public static String[] Entries(List in_List)
	{
		String[] strEntries = new String[in_List.size()];
		for (int i = 0; i < strEntries.length; i++)
			strEntries[i] = in_List.getString(i);
		return strEntries;
	}

	/** Reads a field of the object, whatever its access, for state that no accessor shows. */
	public static Object Field(Object in_Object, String in_strName)
	{
		// Walks up from the object's class, so a subclass field hides one of the same name above
		// it.
		for (Class c = in_Object.getClass(); c != null; c = c.getSuperclass())
		{
			try
			{
				java.lang.reflect.Field f = c.getDeclaredField(in_strName);
				f.setAccessible(true);
				return f.get(in_Object);
			}
			catch (NoSuchFieldException e)
			{
			}
			catch (IllegalAccessException e)
			{
				throw new RuntimeException(e);
			}
		}
		throw new AssertionError("no field " + in_strName);
	}

	/** A MIDlet that shows nothing, giving engine tests a display of their own. */
	public static class BlankMIDlet extends MIDlet
	{
		/**
		 * Only gets the display, so the MIDlet has one for Running and the tests.
		 */
		protected void startApp() { Display.getDisplay(this); }
		protected void pauseApp() {}
		protected void destroyApp(boolean in_bUnconditional) {}
	}

	public static void WaitUntil(String in_strWhat, BooleanSupplier in_Condition)
	{
		// A 20-second deadline, polling every 10 ms. A condition that is true at the first check
		// returns at once.
		long nEnd = System.currentTimeMillis() + 20000;
		while (!in_Condition.getAsBoolean())
		{
			if (System.currentTimeMillis() > nEnd)
				throw new AssertionError("timed out waiting for " + in_strWhat);
			try
			{
				Thread.sleep(10);
			}
			catch (InterruptedException e)
			{
				throw new RuntimeException(e);
			}
		}
	}
}
