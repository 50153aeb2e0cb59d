import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;

/** 

 * <hr>
 * <B>Ini file reader class.</B>
 *
 * <p>This reader class can get informations about each sections in .ini file.
 * The file named in the `parse` method is read as a resource.
 * All the data is then forced into sections, and each section is accessed via the `getSection` method.
 *
 * <pre>
 * <b>Parameter</b>
 * sections -- Section data.
 * </pre>
 *
 */

public class IniReader
{
    public Hashtable sections;
    public StringBuffer buffer = null;
    public String content = null;

    public IniReader()
    {
	sections = new Hashtable();
	buffer = new StringBuffer();
    }

    public IniReader(MIDlet midlet, String fileName )
	throws IOException
    {
	sections = new Hashtable();	
	buffer = new StringBuffer();
	parse(midlet, fileName);
    }

    public void parse(MIDlet midlet, String fileName )
	throws IOException
    {
	int pos = 0;
	int last = 0;
	String fileContent = null;
	String currentSection = null;
	Vector sectionContents = new Vector();

	byte[] bytes = readResource(fileName);
	if (bytes == null)
	    throw new IOException(fileName);
	fileContent = new String(bytes);
	
	while (true)
	{
	    pos = fileContent.indexOf("\n", pos);
	    // A line ends at its line break; a carriage return just before the break is dropped.
	    String ini = fileContent.substring(last, ( (pos == -1) ? fileContent.length() : pos ) );
	    if (ini.endsWith("\r"))
		ini = ini.substring(0, ini.length() - 1);
	    // The last line has no line break after it, so it is added here, before the final store
	    // below.
	    if ( (pos == -1) && (currentSection != null) && (ini != null) && (ini.trim().length() > 0))
		sectionContents.addElement(ini);
	    if ( (ini.startsWith("[")) && (ini.endsWith("]"))
		 || ( pos == -1))
	    {
		// A section with no non-blank lines is never stored, and a repeated name replaces the
		// earlier lines.
		if ((currentSection != null) && (sectionContents.size() > 0))
		{
		    String[] content = new String[sectionContents.size()];
		    sectionContents.copyInto(content);
		    sections.put( currentSection, content);
		    sectionContents = new Vector();
		}
		if ( pos == -1)
		    break;
		// "[enemy]" becomes the key "enemy". Lines before the first header are dropped.
		currentSection = ini.substring( 1, ini.length() - 1);
	    }
	    else if ( ( currentSection != null) && (ini != null) && (ini.trim().length() > 0))
		sectionContents.addElement(ini);
	    // Step past the line break: in "a\r\nb", pos is 2, the line is "a" and the next line
	    // starts at 3.
	    ++pos;
	    last = pos;
	}
    }
    
    /**
     * Returns null if the resource is missing or reading fails; errors are swallowed.
     */
    public byte[] readResource( String resourceName )
    {
        byte[] buffer = null;
        InputStream is = null;
        ByteArrayOutputStream baos = null;
        
        try
	{
	    is = this.getClass().getResourceAsStream( resourceName );
	    if ( is != null )
	    {
		baos = new ByteArrayOutputStream();
            
		int ch;
		while ( ( ch = is.read() ) >= 0 )
		    baos.write( ch );
            
		buffer = baos.toByteArray();
	    }	    
        } 
	catch ( Exception e ) {}
	finally
	{
	    try
	    {
		if ( is != null )
		    is.close();
	    }
	    catch ( Exception e ) {}
	    try
	    {
		if ( baos != null )
		    baos.close();
	    }
	    catch ( Exception e ) {}
        }
        
        return buffer;
    }
    
    /**
     * Never returns null: a missing section gives the single line "null: key", a null key "error:
     * key".
     */
    public String[] getSection(String key)
    {
	try
	{
	    if (key == null)
		throw new NullPointerException("key is null");
	    
	    if (sections.get(key)== null)
		return new String[] { ("null: " + key) };
	    return (String[])sections.get(key);
	}
	catch (Exception e)
	{
	    return new String[] { "error: " + key };
	}
    }
} // End of IniReader
