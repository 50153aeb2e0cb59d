/*
 * Runs the MIDlet twice under MicroEmulator with a file record store in a temporary home folder.
 * It reaches the game's fields and key methods only by reflection on the game object. The first
 * run turns sound off from the menu and exits. The second run checks the setting survived with no
 * jingle or level music, then quits to the title through the pause menu, turns sound on and starts
 * a level with music playing. Reflection failures in get and tap are rethrown as RuntimeException.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Switching sound off in the title menu keeps the music off, on the next start too; switching it on brings it back.
 * The game starts twice here, as on a phone: each start loads the classes afresh through MicroEmulator's MIDlet
 * class loader, so it is reached by reflection, and the record store is kept on disk between the two.
 */
public class SoundSettingTest
{
    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    /**
     * The current canvas, replaced on each start. It is typed Object because its class comes from
     * the MIDlet loader.
     */
    static Object game;

    static Object get(String field)
    {
	try
	{
	    return game.getClass().getField(field).get(game);
	}
	catch (Exception e)
	{
	    throw new RuntimeException(e);
	}
    }

    static boolean is(String field, Object value)
    {
	// Uses equals so boxed values match; is("soundOn", 0) compares against the Integer 0.
	return value.equals(get(field));
    }

    static void tap(int key)
    {
	try
	{
	    game.getClass().getMethod("keyPressed", int.class).invoke(game, key);
	    Phone.sleep(100);
	    game.getClass().getMethod("keyReleased", int.class).invoke(game, key);
	    Phone.sleep(100);
	}
	catch (Exception e)
	{
	    throw new RuntimeException(e);
	}
    }

    static void tapUntil(int key, String field, Object value)
    {
	Phone.until(field + " " + value, () -> tap(key), () -> is(field, value));
    }

    static void start() throws Exception
    {
	long since = System.currentTimeMillis();
	// With --rms file the store is kept on disk under user.home, which is set to the temporary
	// folder before the first start.
	Headless.main(new String[] {"--rms", "file", "--propertiesjad", Phone.JAD, "--appclasspath", "target/classes", "AppMidlet"});
	Phone.waitFor("the game canvas", 10000, () -> {
	    MIDlet midlet = MIDletBridge.getCurrentMIDlet();
	    try
	    {
		// Polls until the new MIDlet exposes a non-null core. A lookup that fails while it is
		// still starting counts as not yet.
		game = midlet.getClass().getField("core").get(midlet);
		return game != null;
	    }
	    catch (Exception e)
	    {
		return false;
	    }
	});
	titleMenu(since);
    }

    static void titleMenu(long since)
    {
	Phone.waitFor("the title menu", 60000, () -> {
	    // The title counts as shown only once a frame is newer than the start time and 300 ms have
	    // then passed without one.
	    long frame = (Long) (is("gameState", 1) ? get("lastFrameTime") : 0L);
	    return frame > since && System.currentTimeMillis() - frame > 300;
	});
    }

    static Object level()
    {
	// Stops once the state leaves the title or the logo starts shaking.
	Phone.until("the start", () -> tap(Phone.SELECT), () -> !is("gameState", 1) || !is("shakeAmount", 0));
	Phone.waitFor("the level", 20000, () -> is("gameState", 4));
	// Holds null when sound is off.
	return get("musicPlayer");
    }

    @Test
    public void theSoundSettingIsKeptBetweenStarts() throws Exception
    {
	System.setProperty("user.home", home.getRoot().getPath());
	start();
	assertEquals(Player.STARTED, ((Player) get("jinglePlayer")).getState());
	tapUntil(Phone.DOWN, "menuIndex", 1);
	tapUntil(Phone.SELECT, "soundOn", 0);
	tapUntil(Phone.DOWN, "menuIndex", 3);
	// Exit is index 3. The loop ends once the current MIDlet is no longer AppMidlet.
	Phone.until("the exit", () -> tap(Phone.SELECT), () -> !"AppMidlet".equals(MIDletBridge.getCurrentMIDlet().getClass().getName()));

	start();
	assertEquals("sound is still off", 0, get("soundOn"));
	assertNull("no title jingle", get("jinglePlayer"));
	assertNull("no level music", level());
	tapUntil(Phone.SOFT_LEFT, "inPause", true);
	tapUntil(Phone.DOWN, "pauseIndex", 1);
	long since = System.currentTimeMillis();
	// Pause item 1 leads back to the title, and choosing it clears inPause.
	tapUntil(Phone.SELECT, "inPause", false);
	titleMenu(since);
	tapUntil(Phone.DOWN, "menuIndex", 1);
	tapUntil(Phone.SELECT, "soundOn", 1);
	// Back to index 0, the start item that level() selects.
	tapUntil(Phone.UP, "menuIndex", 0);
	assertEquals("the level music is back", Player.STARTED, ((Player) level()).getState());
    }
}
