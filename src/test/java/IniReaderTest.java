import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.fail;

import java.io.IOException;

import org.junit.Test;

/** The game's texts load from a resource file whatever its line breaks. */
public class IniReaderTest
{
    @Test
    public void readsWholeLinesFromLfAndCrLfFiles() throws IOException
    {
	for (String file : new String[] {"lf.txt", "crlf.txt"})
	{
	    IniReader reader = new IniReader(null, file);
	    assertArrayEquals(file, new String[] {"Start", "Loading..."}, reader.getSection("game"));
	    assertArrayEquals(file, new String[] {"Version "}, reader.getSection("about"));
	}
    }

    @Test
    public void aMissingSectionOrFileIsNoText() throws IOException
    {
	assertArrayEquals(new String[] {"null: instr"}, new IniReader(null, "lf.txt").getSection("instr"));
	try
	{
	    // loadAssets falls back from text__<locale>.txt to text.txt on this
	    new IniReader(null, "text__xx.txt");
	    fail("a missing file must throw");
	}
	catch (Exception expected)
	{
	}
    }
}
