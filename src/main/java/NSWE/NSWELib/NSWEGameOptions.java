/*
 * Holds a fixed-size array of option records and stores their int values in a MIDP record store.
 * Initialize must run first to create the records, and the Set*Option methods then fill them by
 * index. CreatePersistentByteArray writes one int per option in array order. ReadFromDatabase
 * reads those ints back in the same order from record 1, or seeds record 1 from the current values
 * when the store is empty. SaveToDatabase overwrites record 1, so the store and that record must
 * already exist. Shutdown drops the string tables and the array.
 */
package NSWE.NSWELib;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public class NSWEGameOptions
{
	/**
	 * Set once by Initialize; the Set*Option methods check ids against it.
	 */
	private int				   m_nNumberOfOptions;
	public NSWESingleOption [] m_Options;
	
	public void Initialize(int in_nNumberOfOptions)
	{
		m_nNumberOfOptions = in_nNumberOfOptions;
		
		m_Options = new NSWESingleOption[in_nNumberOfOptions];
	  for(int i = 0; i < m_nNumberOfOptions; i++)
	     m_Options[i] = new NSWESingleOption();
	}
	
	public NSWESingleOption[] GetOptions()
	{
		return (m_Options);
	}
	
	public byte[] CreatePersistentByteArray()
	{
		try
		{
       ByteArrayOutputStream out = new ByteArrayOutputStream();
       DataOutputStream data = new DataOutputStream(out);

       for(int j = 0; j < m_Options.length; j++)
       {
       	// Each of the three option types is stored as the same 4-byte int, so a record is 4 bytes
       	// per option; three options give 12 bytes.
       	switch(m_Options[j].m_nType)
       	{
       	case NSWESingleOption.c_nOptionTypeBoolean:
       		data.writeInt(m_Options[j].m_nValue);
       		break;
       		
       	case NSWESingleOption.c_nOptionTypeInt:
       		data.writeInt(m_Options[j].m_nValue);
       		break;
       		
       	case NSWESingleOption.c_nOptionTypeString:
       		data.writeInt(m_Options[j].m_nValue);
       	 	break;
       	}
       }				   	 
   	 
   	byte[] byNewEntry  = out.toByteArray();
   	
   	data.close();
   	out.close();
   	
   	return byNewEntry;
		}
		
		catch(Exception e)
		{
			System.err.println(e.toString());
			// Callers check for null and then store nothing.
			return null;
		}
	}
	
	public void ReadFromDatabase(String in_strDatabaseName)
	{
		try
		{
			// load from the record store
			RecordStore OptionsDatabase  = RecordStore.openRecordStore(in_strDatabaseName, true);

			// The store is closed even when reading throws.
			try
			{
			int nNumberOfEntries = OptionsDatabase.getNumRecords();

			// On first use the store is empty, so the current in-memory values are written as
			// record 1 and nothing is read back.
			if(nNumberOfEntries == 0)
			{			
				byte[] byNewEntry = CreatePersistentByteArray();
				
				if(byNewEntry != null)
	         OptionsDatabase.addRecord(byNewEntry, 0, byNewEntry.length); 			   	 
			}
			else
			{
	      // Record store ids start at 1, and this class only ever uses that first record.
	      byte[] byStream = OptionsDatabase.getRecord(1);

        ByteArrayInputStream input = new ByteArrayInputStream(byStream);
        DataInputStream data = new DataInputStream(input);

        // Values are read in array order, matching CreatePersistentByteArray. If the record holds
        // fewer ints than there are options, readInt throws; options read before that point keep
        // their loaded values, and the store is still closed.
        for(int j = 0; j < m_Options.length; j++)
        {
        	switch(m_Options[j].m_nType)
        	{
          case NSWESingleOption.c_nOptionTypeBoolean:
          	m_Options[j].m_nValue = data.readInt();
          	break;

          case NSWESingleOption.c_nOptionTypeInt:
          	m_Options[j].m_nValue = data.readInt();
          	break;

          case NSWESingleOption.c_nOptionTypeString:
          	m_Options[j].m_nValue = data.readInt();
          	break;         	 	  
        	}
        }
        
        data.close();
        input.close();
			}
			}
			finally
			{
      OptionsDatabase.closeRecordStore();    			
			}
		}
		
  	catch(Exception e)
    {
      System.err.println(e.toString());
    }			
	}
	
	public void SaveToDatabase(String in_strDatabaseName)
	{ 
		// openRecordStore with false throws when the store does not exist, and setRecord needs
		// record 1, so ReadFromDatabase must have run once before this.
		try
		{
			// save into the record store
			RecordStore OptionsDatabase  = RecordStore.openRecordStore(in_strDatabaseName, false);

			byte[] byNewEntry = CreatePersistentByteArray();
			
			if(byNewEntry != null)
         OptionsDatabase.setRecord(1, byNewEntry, 0, byNewEntry.length); 			

      OptionsDatabase.closeRecordStore();    			
		}
		
  	catch(Exception e)
    {
      System.err.println(e.toString());
    }	
	}
	
	public void Shutdown()
	{
    for(int i = 0; i < m_Options.length; i++)
    {
    	m_Options[i].m_strValues = null;
    	m_Options[i] = null;
    }
    m_Options = null;    
	}
	
	public void SetIntOption(int in_nID, String in_strName, int in_nRangeMin, int in_nRangeMax, int in_nInitialValue)
	{
		// Ids outside 0 to count-1 are ignored without any error.
		if((in_nID < 0)||(in_nID >= m_nNumberOfOptions))
			return;
		
		m_Options[in_nID].SetIntOption(in_strName, in_nRangeMin, in_nRangeMax, in_nInitialValue);		
	}
	
	/**
	 * The range arguments are passed on, but NSWESingleOption.SetStringOption derives the range
	 * from the entries it parses out of the name. The last argument is the initial entry index.
	 */
	public void SetStringOption(int in_nID, String in_strName, int in_nRangeMin, int in_nRangeMax, int in_strInitialValue)
	{
		if((in_nID < 0)||(in_nID >= m_nNumberOfOptions))
			return;

		m_Options[in_nID].SetStringOption(in_strName, in_nRangeMin, in_nRangeMax, in_strInitialValue);
	}
	
	public void SetBooleanOption(int in_nID, String in_strName, int in_nRangeMin, int in_nRangeMax, int in_nInitialValue)
	{
		if((in_nID < 0)||(in_nID >= m_nNumberOfOptions))
			return;

		m_Options[in_nID].SetBooleanOption(in_strName, in_nRangeMin, in_nRangeMax, in_nInitialValue);
	}
}
