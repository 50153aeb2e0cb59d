import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

/** The phone starts the game: loading bar, title animation, menu with the best score, title music. */
public class StartTest
{
    @BeforeClass
    public static void start()
    {
	Phone.start();
    }

    @Test
    public void loadsEverythingAndShowsTheTitleMenu()
    {
	assertEquals("the loading bar is full", ShooterCanvas.loadTotal, ShooterCanvas.loadedUnits);
	assertEquals("Loading...", ShooterCanvas.texts[17]);
	for (int i = 0; i < 44; i++)
	    assertNotNull("sprite " + i, ShooterCanvas.spriteImages[i]);
	for (int i = 0; i < 71; i++)
	    assertNotNull("enemy image " + i, ShooterCanvas.enemyImages[i]);
	assertEquals(39, ShooterCanvas.enemyMaxHealthTable.length);
	assertEquals(0, ShooterCanvas.menuState);
	assertEquals(0, ShooterCanvas.menuIndex);
	// a first start has no best score yet: the game keeps 1
	assertEquals(1, ShooterCanvas.highScore);
    }

    @Test
    public void playsTheTitleJingle()
    {
	assertEquals(0, Phone.game.jingleTrack);
	assertEquals(Player.STARTED, Phone.game.jinglePlayer.getState());
    }
}
