/*
 * Static tokenizer over one NSWECString at a time. All its state is class-wide, so only one parse
 * is active at a time, with a single save slot. Each value is a one-character tag, its content,
 * then the separator held in SubStrIdentifyer, which the constructor sets to two '@' bytes. The
 * read methods return NSWECString substring handles or numbers and record success in
 * m_bLastOperationSuccessful. Initialize must be called before any read.
 */
package NSWE.NSWELib;

public class NSWEParser2
{
	private static boolean  	 m_bLastOperationSuccessful;
	private static int      	 m_nCurrentParsePosition;
	private static NSWECString m_strStringToParse; 
	
	private static int 			 m_nSavedPosition;
	private static NSWECString m_strSavedString; 

  private static byte[]   SubStrIdentifyer = new byte[2];

	public NSWEParser2()
	{
		m_bLastOperationSuccessful = false;
		
		SubStrIdentifyer[0] = '@';
		SubStrIdentifyer[1] = '@';
	}

	/**
	 * The current and saved strings are swapped, so after this the current string is the
	 * previously saved one; call Initialize before parsing again. RestoreSettings swaps back and
	 * restores the position. A second SaveSettings without a restore in between overwrites the
	 * saved position.
	 */
	public static void SaveSettings()
	{
		NSWECString Temp = m_strSavedString;
		m_strSavedString = m_strStringToParse;
		m_strStringToParse = Temp;
		m_nSavedPosition = m_nCurrentParsePosition;		
	}
	
  public static void RestoreSettings()
	{
		NSWECString Temp = m_strSavedString;
		m_strSavedString = m_strStringToParse;
		m_strStringToParse = Temp;
		m_nCurrentParsePosition = m_nSavedPosition;
	}
	
	/**
	 * When asked, every substring handle made so far is cleared, so handles from earlier parses
	 * should not be used after that.
	 */
	public static void Initialize(NSWECString in_strParseString, boolean in_bResetSubStrings)
	{
		m_strStringToParse = in_strParseString;
		m_nCurrentParsePosition = 0;
		
		if(in_bResetSubStrings)
		   NSWECString.ResetAllSubStrings();
	}
	
	public static void Initialize(String in_strRawString, boolean in_bResetSubStrings)
	{
		NSWECString NewString = new NSWECString();
		NewString.FromString(in_strRawString);
		
		Initialize(NewString, in_bResetSubStrings);		
	}
		
	public static boolean MoreValuesExist()
	{	
		return(m_nCurrentParsePosition < m_strStringToParse.length());
	}
	
	/**
	 * Returns -1 and leaves the position unchanged at the end of the string, on a tag mismatch, or
	 * when no separator follows. For "i12@@" at position 0 with tag 'i', the separator is found at
	 * 3, the handle covers positions 1 to 3 ("12"), and the position becomes 5.
	 */
	private static int CheckForData(char in_nType)
	{		
		if(m_nCurrentParsePosition >= m_strStringToParse.length())
			return(-1);
		
		if(m_strStringToParse.charAt(m_nCurrentParsePosition) != in_nType)
			return (-1);
		
		int nIndex = m_strStringToParse.IndexOf(SubStrIdentifyer, m_nCurrentParsePosition);
		
		if(nIndex == -1)
			return (-1);

		int nSubString = m_strStringToParse.SubString(m_nCurrentParsePosition+1, nIndex);
		
		m_nCurrentParsePosition = nIndex + 2;

		return (nSubString);
	}

	public static int ReadInt()
	{
		return(ReadInt('i'));		
	}
	
	/**
	 * Failure and empty content both return 0, so check the success flag to tell them from a real
	 * 0. The handle is needed only for parsing, so it is reset at once, while ReadString leaves
	 * its handle to the caller.
	 */
	public static int ReadInt(char in_cTag)
	{		 		
		int nSubString = CheckForData(in_cTag);

		if(nSubString == -1 || m_strStringToParse.SubArrayEmpty(nSubString))
		{
			m_bLastOperationSuccessful = false;
		  return 0;
		}
		
		int nReturnValue = NSWECString.ParseInt(nSubString); 
		
		m_strStringToParse.ResetSubString(nSubString);
		
		m_bLastOperationSuccessful = true;
		
		return (nReturnValue);
	}
	
	/**
	 * Takes exactly in_nLength characters with no tag or separator. If that would run past the
	 * end, it returns -1 and does not move the position.
	 */
	public static int ReadRawString(int in_nLength)
	{
		if((m_nCurrentParsePosition + in_nLength) <= m_strStringToParse.length())
		{
			int nTemp = m_nCurrentParsePosition;
		  m_nCurrentParsePosition += in_nLength;
		  
		  return (m_strStringToParse.SubString(nTemp, m_nCurrentParsePosition));
		}

		return(-1);
	}

	/**
	 * The position is not advanced, so a later read starts from the same place.
	 */
	public static int ReadRestAsString()
	{
		if(m_nCurrentParsePosition < m_strStringToParse.length())
		{
			return (m_strStringToParse.SubString(m_nCurrentParsePosition, m_strStringToParse.length()));
		}
		
		return(-1);
	}
	
	/**
	 * Unlike ReadInt, empty content still counts as success here.
	 */
	public static int ReadString()
	{
		int nSubString = CheckForData('s'); 

		if(nSubString == -1)
		{
			m_bLastOperationSuccessful = false;
		  return (-1);
		}

		m_bLastOperationSuccessful = true;
		
		return (nSubString);
	}
	
	/**
	 * Jumps past the next separator without checking the tag. A value that ends the string, or has
	 * no separator, counts as unsuccessful and leaves the position unchanged.
	 */
	public static void SkipValue()
	{
  	if(m_nCurrentParsePosition >= m_strStringToParse.length())
  	{
  		m_bLastOperationSuccessful = false;
  	  return;
  	}

    int nNextPos = m_strStringToParse.IndexOf(SubStrIdentifyer, m_nCurrentParsePosition);

    // With no separator found, IndexOf gives -1, and the position stays as it is.
    nNextPos += 2;  
    
    if(nNextPos > 1 && nNextPos < m_strStringToParse.length())
    {
	  	m_nCurrentParsePosition = nNextPos;
  		m_bLastOperationSuccessful = true;
    }
    else
  	  m_bLastOperationSuccessful = false;
	}
}
