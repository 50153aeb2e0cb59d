/*
 * Drives the title menu to the help screen, checks the first and last lines of its text, then
 * scrolls it against both ends. The bottom position is found by wrapping the same text in a small
 * bold proportional font at width 160.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;

import org.junit.Test;

/** The help screen shows the texts and the version, scrolls, and any other key closes it. */
public class HelpTest
{
    @Test
    public void showsTheTextsAndTheVersionAndScrolls()
    {
	Phone.start();
	// Index 2 is the third item counted from 0.
	Phone.tapUntil(Phone.DOWN, "the help item", () -> ShooterCanvas.menuIndex == 2);
	Phone.tapUntil(Phone.SELECT, "the help screen", () -> ShooterCanvas.menuState == 1);
	assertTrue(ShooterCanvas.aboutText.startsWith("HOW TO PLAY\\n"));
	assertTrue(ShooterCanvas.aboutText.endsWith("\\n\\nVersion 1.0.0\\nThanks for playing!"));

	Phone.tap(Phone.UP);
	assertEquals("it does not scroll above its top", 0, ShooterCanvas.helpScroll);
	// Counts the wrapped lines, so bottom is the highest scroll. For example, 30 lines with 8 per
	// page give bottom 22.
	int lines = Phone.game.wrapText(ShooterCanvas.aboutText, Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL), 160).length;
	int bottom = lines - ShooterCanvas.linesPerPage;
	Phone.tapUntil(Phone.DOWN, "the end of the help", () -> ShooterCanvas.helpScroll == bottom);
	// Two more DOWN taps past the bottom must leave helpScroll where it is.
	Phone.tap(Phone.DOWN);
	Phone.tap(Phone.DOWN);
	assertEquals("it stops with its last line at the bottom of the page", bottom, ShooterCanvas.helpScroll);
	// One UP must then step back a single line from the clamp.
	Phone.tapUntil(Phone.UP, "a line back", () -> ShooterCanvas.helpScroll == bottom - 1);

	// SOFT_LEFT stands for any other key and closes the screen back to menuState 0.
	Phone.tapUntil(Phone.SOFT_LEFT, "the menu back", () -> ShooterCanvas.menuState == 0);
    }
}
