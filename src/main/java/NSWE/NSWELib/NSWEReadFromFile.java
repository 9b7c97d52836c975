/*
 * Reads a classpath resource byte by byte into an NSWECString. The path is built from a dotted
 * package name and a file name: "a.b" and "x.txt" give "/a/b/x.txt", looked up through this
 * class's getResourceAsStream. LoadTextResource returns false when the resource is missing and
 * otherwise returns true after reading to the end of the stream.
 */
package NSWE.NSWELib;

import java.io.IOException;
import java.io.InputStream;

public class NSWEReadFromFile
{
	private InputStream GetResourceStream(String pkgname, String fname)
	{
		InputStream is;
		String resname = "/"+pkgname.replace('.', '/')+"/"+fname;

		Class NewStreamClass = this.getClass();

		is = NewStreamClass.getResourceAsStream(resname);

		return is;
	}
	
	// in this function we give an empty output string which we fill completely
	public boolean LoadTextResource(String pkgname, String fname, NSWECString out_String) throws IOException
	{
		int StreamValue = 0; 
		
		InputStream InStream = GetResourceStream(pkgname, fname);
		
		if(InStream != null)
		{
			// The output is cleared only once the resource has been found, so on false it keeps
			// its old contents.
			out_String.ResetString();
			
		  while (true)
		  {
		  	StreamValue = InStream.read();
		  	
		  	if(StreamValue == -1)
		  		break;
		  	
		  	out_String.Append((byte)StreamValue);
   	  }
		  
		  InStream.close();
		  
		  return(true);		  
		}

		return(false);
	}
}
