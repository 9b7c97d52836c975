/*
 * One option of three kinds, each keeping its current value in m_nValue: an int within a range, an
 * index into a list of strings, or a 0/1 boolean. Increase cycles that value. Set deep-copies
 * another option, which the options menu uses to edit copies and later write them back.
 */
package NSWE.NSWELib;

public class NSWESingleOption
{
	public static final int c_nOptionTypeInt     =  0;
	public static final int c_nOptionTypeString  =  1;
	public static final int c_nOptionTypeBoolean =  2;

	public static final int c_nNumberOfStringEntries = 10;

	public int 		  m_nType;
	public String 	  m_strName;
	public int 		  m_nRangeMin;
	public int 		  m_nRangeMax;
	public int 		  m_nValue;
	public String     m_strValue;
	public String [] m_strValues = null;
	
	public void Set(NSWESingleOption in_Option)
	{
		m_nType      = in_Option.m_nType;      
		m_strName    = in_Option.m_strName;
		m_nRangeMin  = in_Option.m_nRangeMin;
		m_nRangeMax  = in_Option.m_nRangeMax;
		m_nValue     = in_Option.m_nValue;
		m_strValue   = in_Option.m_strValue;

		// Copying stops at the first null entry, and the remaining slots stay null; { "Off", "On",
		// null, ... } copies two entries.
		if(in_Option.m_strValues != null)
		{
			// copy the entries one by one up to the first empty one
		   m_strValues = new String[in_Option.m_strValues.length];
		   
			for(int i = 0; i < in_Option.m_strValues.length; i++)
			{
				if(in_Option.m_strValues[i] == null)
					break;
		   	 m_strValues[i] = new String(in_Option.m_strValues[i]);
			}
		}
	}
	
	public void SetIntOption(String in_strName, int in_nRangeMin, int in_nRangeMax, int in_nInitialValue)
	{
 	   m_nType      = c_nOptionTypeInt;	
 	   m_strName    = in_strName;
 	   m_nRangeMin  = in_nRangeMin;
 	   m_nRangeMax  = in_nRangeMax;
 	   m_nValue     = in_nInitialValue;
	}
	
	public void SetStringOption(String in_strName, int in_nRangeMin, int in_nRangeMax, int in_nInitialValue)
	{
 	   m_nType      = c_nOptionTypeString;
 	   m_strValues  = new String[c_nNumberOfStringEntries];
 	   
 	   boolean bGoOn = true;
 	   int nPosition = 0;
 	   int nEntryPosition = 0;

 	   while(bGoOn)
 	   {
 	      int nIndex = in_strName.indexOf("@@", nPosition);
 	   	
 	   	if(nIndex == -1)
 	   	{
 	   		bGoOn = false;
 	   		continue;
 	   	}
 	   	
 	    if(nPosition == 0)
 	       m_strName = in_strName.substring(0, nIndex);
 	    else
 	    {
 	       m_strValues[nEntryPosition] = in_strName.substring(nPosition, nIndex);
 	       nEntryPosition++;
 	    }  
 	 	   	
 	   	nPosition = nIndex + 2;
 	   }
 	   
 	   m_nRangeMin  = 0;
 	   m_nRangeMax  = (nEntryPosition - 1);
 	   m_nValue     = in_nInitialValue;
	}
	
	public void SetBooleanOption(String in_strName, int in_nRangeMin, int in_nRangeMax, int in_nInitialValue)
	{
 	   m_nType      = c_nOptionTypeBoolean;
 	   m_strName    = in_strName;
 	   m_nRangeMin  = in_nRangeMin;
 	   m_nRangeMax  = in_nRangeMax;
 	   m_nValue     = in_nInitialValue;
	}
	
	/**
	 * Int and string values step by one and wrap to the minimum past the maximum: with min 1 and
	 * max 3, the value 3 becomes 1. A boolean flips between 0 and 1 and ignores its range.
	 */
	public void Increase()
	{
		switch(m_nType)
		{
		case c_nOptionTypeInt:
			m_nValue++;
			if(m_nValue > m_nRangeMax)
				m_nValue = m_nRangeMin;
			break;
			
		case c_nOptionTypeString:
			m_nValue++;
			if(m_nValue > m_nRangeMax)
  				m_nValue = m_nRangeMin;			  
			break;

		case c_nOptionTypeBoolean:
			if(m_nValue == 0)
				m_nValue = 1;
			else
				m_nValue = 0;
			break;
		}			
	}
}
