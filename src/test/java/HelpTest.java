import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The help screen shows the texts and the version, scrolls, and any other key closes it. */
public class HelpTest
{
    @Test
    public void showsTheTextsAndTheVersionAndScrolls()
    {
	Phone.start();
	Phone.tap(Phone.DOWN);
	Phone.tap(Phone.DOWN);
	Phone.tap(Phone.SELECT);
	assertEquals("the help screen is open", 1, ShooterCanvas.menuState);
	assertTrue(ShooterCanvas.aboutText.startsWith("HOW TO PLAY\\n"));
	assertTrue(ShooterCanvas.aboutText.endsWith("\\n\\nVersion 1.0.0\\nThanks for playing!"));

	Phone.tap(Phone.UP);
	assertEquals("it does not scroll above its top", 0, ShooterCanvas.helpScroll);
	for (int i = 0; i < 20; i++)
	    Phone.tap(Phone.DOWN);
	assertEquals("it scrolls to the texts' length less a page", ShooterCanvas.texts.length - ShooterCanvas.linesPerPage, ShooterCanvas.helpScroll);
	Phone.tap(Phone.UP);
	assertEquals(ShooterCanvas.texts.length - ShooterCanvas.linesPerPage - 1, ShooterCanvas.helpScroll);

	Phone.tap(Phone.SOFT_LEFT);
	assertEquals("another key goes back to the menu", 0, ShooterCanvas.menuState);
    }
}
