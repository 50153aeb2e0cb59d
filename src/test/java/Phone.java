import static org.junit.Assert.fail;

import java.util.function.BooleanSupplier;

import org.microemu.app.Headless;

/** Starts the game as MicroEmulator does and presses its keys as the emulator's buttons do. */
public class Phone
{
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, SOFT_LEFT = -6;
    /** The suite's attributes, handed to the emulator as its JAD. */
    static final String JAD = "target/classes/META-INF/MANIFEST.MF";
    static final String[] HEADLESS = {"--propertiesjad", JAD, "--appclassloader", "system", "AppMidlet"};

    static ShooterCanvas game;
    static int held;

    /** Starts the MIDlet in this JVM and waits for its title menu. */
    static void start()
    {
	long since = System.currentTimeMillis();
	Headless.main(HEADLESS);
	waitFor("the game canvas", 10000, () -> AppMidlet.getMidlet() != null && ((AppMidlet) AppMidlet.getMidlet()).core != null);
	game = ((AppMidlet) AppMidlet.getMidlet()).core;
	titleMenu(since);
    }

    /** Waits for the title's logo to zoom in after the given time: the menu loop that follows draws no game frames. */
    static void titleMenu(long since)
    {
	waitFor("the title menu", 60000, () -> ShooterCanvas.gameState == 1 && ShooterCanvas.lastFrameTime > since
		&& System.currentTimeMillis() - ShooterCanvas.lastFrameTime > 300);
    }

    /** Chooses the title menu's first item, the start: the logo then shakes, or the level is on. */
    static void pressStart()
    {
	tapUntil(SELECT, "the start", () -> ShooterCanvas.gameState != 1 || ShooterCanvas.shakeAmount > 0);
    }

    /** Starts a level from the title menu and makes the ship invincible with the game's own cheat code. */
    static void play()
    {
	pressStart();
	waitFor("the level intro", 10000, () -> ShooterCanvas.gameState == 3);
	cheat();
	waitFor("the level to begin", 10000, () -> ShooterCanvas.gameState == 4);
    }

    static void cheat()
    {
	for (int k : ShooterCanvas.cheatCode)
	    game.keyPressed(k);
	for (int k : ShooterCanvas.cheatCode)
	    game.keyReleased(k);
	waitFor("the cheat code", 2000, () -> ShooterCanvas.invincibleTimer > 1000);
    }

    static void tap(int key)
    {
	game.keyPressed(key);
	sleep(100);
	game.keyReleased(key);
	sleep(100);
    }

    /** Presses and releases a key at once, for the game loop's own rounds. */
    static void click(int key)
    {
	game.keyPressed(key);
	game.keyReleased(key);
    }

    /** Taps a key until it takes: the menus clear the key at the end of each round, so one may be lost. */
    static void tapUntil(int key, String what, BooleanSupplier done)
    {
	until(what, () -> tap(key), done);
    }

    static void until(String what, Runnable tap, BooleanSupplier done)
    {
	for (int i = 0; i < 40 && !done.getAsBoolean(); i++)
	    tap.run();
	if (!done.getAsBoolean())
	    fail("the keys did not bring " + what);
    }

    /** The living enemy the ship goes for: a boss first, else the lowest slot. */
    static int target()
    {
	int best = -1;
	for (int i = 13; i >= 0; i--)
	    if (ShooterCanvas.enemyState[i] == -1 && (best < 0 || ShooterCanvas.enemyType[i] >= 10 && ShooterCanvas.enemyType[i] <= 15))
		best = i;
	return best;
    }

    /** Holds LEFT or RIGHT to keep the ship under the target. */
    static void steer()
    {
	int t = target();
	int dx = t < 0 ? 0 : ShooterCanvas.enemyX[t] - ShooterCanvas.playerX;
	int key = dx > 4 ? RIGHT : dx < -4 ? LEFT : 0;
	if (key != held)
	{
	    if (held != 0)
		game.keyReleased(held);
	    if (key != 0)
		game.keyPressed(key);
	    held = key;
	}
    }

    static void waitFor(String what, long millis, BooleanSupplier done)
    {
	long end = System.currentTimeMillis() + millis;
	while (!done.getAsBoolean())
	{
	    if (System.currentTimeMillis() > end)
		fail("timed out waiting for " + what + " (state " + ShooterCanvas.gameState + ", level " + ShooterCanvas.level + ", loaded " + ShooterCanvas.loadedUnits + ")");
	    sleep(5);
	}
    }

    static void sleep(long millis)
    {
	try
	{
	    Thread.sleep(millis);
	}
	catch (InterruptedException e)
	{
	    throw new RuntimeException(e);
	}
    }
}
