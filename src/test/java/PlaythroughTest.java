/*
 * Plays all five levels in one run by holding fire, steering under the target and clicking SELECT.
 * It checks each level's loaded resources when the level begins and its boss music when a boss
 * shows up. A loop polls gameState every 10 ms until the ending state 8 or a 400-second limit. The
 * counters checked and bossMusic keep the highest level handled, so each level is checked once.
 * After the ending it goes back to the title and reads the saved best score from the record store.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Each boss clears its level, the next level loads its own map, tiles, script and music; after level 5 the ending plays. */
public class PlaythroughTest
{
    /**
     * Expected music track per level, indexed by level number. Entry 0 is not read, because
     * checkLevel runs only when the level is above checked, which starts at 0.
     */
    static final int[] TRACK = {0, 1, 3, 2, 4, 2};

    static DataInputStream data(String name)
    {
	return new DataInputStream(PlaythroughTest.class.getResourceAsStream(name));
    }

    static void checkLevel(int level, Image previousTiles) throws IOException
    {
	assertEquals(level, ShooterCanvas.loadedLevel);
	DataInputStream map = data("/b" + level + ".dat");
	// The map file begins with three bytes packed into an RGB color. For example, 0x10, 0x20 and
	// 0x30 give 0x102030.
	assertEquals("level " + level + "'s background", map.read() << 16 | map.read() << 8 | map.read(), ShooterCanvas.backgroundColor);
	// The script file's first unsigned short must equal the number of events loaded.
	assertEquals("level " + level + "'s script", data("/a" + level + ".dat").readUnsignedShort(), ShooterCanvas.eventTime.length);
	// A different first tile image shows the level loaded its own tiles. On level 1 the previous
	// value is null.
	assertNotSame("level " + level + "'s tiles", previousTiles, ShooterCanvas.tileImages[0]);
	assertEquals("level " + level + "'s music", TRACK[level], Phone.game.musicTrack);
	assertEquals(Player.STARTED, Phone.game.musicPlayer.getState());
    }

    @Test
    public void fiveLevelsThenTheEndingThenTheTitle() throws Exception
    {
	Phone.start();
	Phone.pressStart();
	Image tiles = null;
	int checked = 0, bossMusic = 0;
	// Held for the whole run so the ship keeps firing, and released after the loop.
	Phone.game.keyPressed('5');
	long end = System.currentTimeMillis() + 400000;
	while (ShooterCanvas.gameState != 8 && System.currentTimeMillis() < end)
	{
	    int state = ShooterCanvas.gameState, level = ShooterCanvas.level;
	    // Re-applies the cheat in any level intro where invincibility has run out.
	    if (state == 3 && level <= 5 && ShooterCanvas.invincibleTimer == 0)
		Phone.cheat();
	    if (state == 4 && checked < level)
	    {
		checkLevel(level, tiles);
		tiles = ShooterCanvas.tileImages[0];
		checked = level;
	    }
	    if (state == 4 || state == 5)
	    {
		Phone.steer();
		int t = Phone.target();
		// Types 10 to 14 count as a boss. The level's parity picks the boss track, so level 3
		// expects 5 and level 4 expects 6.
		if (t >= 0 && ShooterCanvas.enemyType[t] >= 10 && ShooterCanvas.enemyType[t] <= 14 && bossMusic < level)
		{
		    Phone.waitFor("level " + level + "'s boss music", 2000, () -> Phone.game.bossTrack == (level % 2 == 0 ? 6 : 5)
			    && Phone.game.bossPlayer.getState() == Player.STARTED);
		    bossMusic = level;
		}
		// A SELECT click every eighth frame keeps sending the lock-on volley.
		if (ShooterCanvas.frameCount % 8 == 0)
		    Phone.click(Phone.SELECT);
	    }
	    // skip the stage-clear banner as a player may
	    if (state == 7 && ShooterCanvas.frameCount > 45)
		Phone.click(Phone.SELECT);
	    Phone.sleep(10);
	}
	Phone.game.keyReleased('5');
	assertEquals("the ending", 8, ShooterCanvas.gameState);
	// Both counters at 5 show every level's resources and boss music were checked.
	assertEquals(5, checked);
	assertEquals(5, bossMusic);
	int score = ShooterCanvas.score;
	assertEquals("the best score", score, ShooterCanvas.highScore);
	Phone.sleep(2000);
	// The ending must still be on after two idle seconds.
	assertEquals("the ending is still playing", 8, ShooterCanvas.gameState);

	long since = System.currentTimeMillis();
	Phone.tap(Phone.SELECT);
	Phone.titleMenu(since);
	assertEquals(1, ShooterCanvas.level);
	assertEquals(0, ShooterCanvas.score);
	RecordStore store = RecordStore.openRecordStore("s", false);
	// Record 5 of store s holds the best score as decimal text.
	assertEquals("the best score is saved", Integer.toString(score), new String(store.getRecord(5)));
	store.closeRecordStore();
    }
}
