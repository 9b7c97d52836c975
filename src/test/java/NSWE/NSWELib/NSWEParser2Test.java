/*
 * Tests on the static parser, so each test calls Initialize again before reading. The values are
 * checked in order: tagged ints and strings, raw byte runs, failed reads, and the save and restore
 * of a parse position.
 */
package NSWE.NSWELib;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The engine's record format: typed values, each ended by "@@", read through NSWECString.
 */
public class NSWEParser2Test
{
	@BeforeClass
	public static void CreateParser()
	{
		// the "@@" separator is set up by the first instance, as the menus' static parser does
		new NSWEParser2();
	}

	@Test
	public void ReadsIntsStringsAndSkipsValues()
	{
		NSWEParser2.Initialize("i42@@sFirst Steps@@i7@@i1999@@", true);

		assertEquals(42, NSWEParser2.ReadInt());
		assertEquals("First Steps", NSWECString.GetAsString(NSWEParser2.ReadString()));
		// The skip passes over i7, so the next int read is 1999.
		NSWEParser2.SkipValue();
		assertEquals(1999, NSWEParser2.ReadInt());
		assertFalse(NSWEParser2.MoreValuesExist());
	}

	@Test
	public void AMissingSeparatorOrTagIsAFailedRead()
	{
		NSWEParser2.Initialize("sName", true);
		// Without a closing separator the string read fails with -1.
		assertEquals(-1, NSWEParser2.ReadString());

		NSWEParser2.Initialize("i42", true);
		assertEquals(0, NSWEParser2.ReadInt());

		NSWEParser2.Initialize("sName@@", true);
		// The int read of a string value gives 0 and does not advance, so the string is still
		// there to read.
		assertEquals(0, NSWEParser2.ReadInt());
		assertEquals("Name", NSWECString.GetAsString(NSWEParser2.ReadString()));

		// a skip with no separator left stays where it is
		NSWEParser2.Initialize("i1@@i2", true);
		NSWEParser2.SkipValue();
		NSWEParser2.SkipValue();
		assertEquals("i2", NSWECString.GetAsString(NSWEParser2.ReadRestAsString()));
	}

	@Test
	public void SearchFindsOverlappingAndWholeMatchesAndKeepsAnEmptyStringEmpty()
	{
		NSWECString Text = new NSWECString();
		Text.FromString("aaab");
		// The overlapping match is found at index 1, after the match at 0 fails on its third byte.
		assertEquals(1, Text.IndexOf("aab".getBytes(), 0));
		assertEquals(0, Text.IndexOf("aaab".getBytes(), 0));

		NSWECString Empty = new NSWECString();
		assertEquals(-1, Empty.IndexOf("@@".getBytes(), 0));
		assertEquals(0, Empty.length());
	}

	@Test
	public void RawAndRestReadersTakeBytesWithoutTags()
	{
		NSWEParser2.Initialize("abcdefgh", true);

		assertEquals("abc", NSWECString.GetAsString(NSWEParser2.ReadRawString(3)));
		// Only 5 bytes are left, so the read fails with -1 and does not advance.
		assertEquals(-1, NSWEParser2.ReadRawString(6));
		assertEquals("defgh", NSWECString.GetAsString(NSWEParser2.ReadRestAsString()));
	}

	@Test
	public void RestoreSettingsResumesTheSavedParse()
	{
		NSWEParser2.Initialize("i1@@i2@@", true);
		assertEquals(1, NSWEParser2.ReadInt());
		NSWEParser2.SaveSettings();

		NSWEParser2.Initialize("sOther@@", false);
		assertEquals("Other", NSWECString.GetAsString(NSWEParser2.ReadString()));

		// The first int was already read before the save, so the restored parse goes on with 2.
		NSWEParser2.RestoreSettings();
		assertEquals(2, NSWEParser2.ReadInt());
	}
}
