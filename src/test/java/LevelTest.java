import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A level plays from its script: enemies fly their paths and shoot; shots and the lock-on volley kill them and score. */
public class LevelTest
{
    static int[] lastState = new int[14];
    static boolean shotKill, volleyKill;

    /** Notes each enemy that dies: shots take its health one point at a time, the volley 16 at once. */
    static void watchKills()
    {
	for (int i = 13; i >= 0; i--)
	{
	    int state = ShooterCanvas.enemyState[i];
	    if (lastState[i] == -1 && state != -1 && state != 9)
		if (ShooterCanvas.enemyHealth[i] == 0)
		    shotKill = true;
		else if (ShooterCanvas.enemyHealth[i] < 0)
		    volleyKill = true;
	    lastState[i] = state;
	}
    }

    @Test
    public void enemiesFlyShootAndFall()
    {
	Phone.start();
	Phone.play();
	Phone.waitFor("an enemy from the script", 10000, () -> Phone.target() >= 0);
	int e = Phone.target(), x = ShooterCanvas.enemyX[e], y = ShooterCanvas.enemyY[e];
	Phone.waitFor("the enemy to fly its path", 2000, () -> ShooterCanvas.enemyX[e] != x || ShooterCanvas.enemyY[e] != y);
	Phone.waitFor("an enemy bullet", 20000, () -> {
	    for (int b = 19; b >= 0; b--)
		if (ShooterCanvas.bulletY[b] > -48)
		    return true;
	    return false;
	});

	// hold 5 under the enemies until the shots kill one
	Phone.game.keyPressed('5');
	int score = ShooterCanvas.score;
	Phone.waitFor("a kill by the ship's shots", 30000, () -> {
	    Phone.steer();
	    watchKills();
	    return shotKill;
	});
	Phone.game.keyReleased('5');
	assertTrue("the shots score", ShooterCanvas.score > score);

	// without firing, wait for a lock-on and send the volley
	int before = ShooterCanvas.score;
	Phone.waitFor("a kill by the volley", 30000, () -> {
	    Phone.steer();
	    watchKills();
	    for (int k = 3; k >= 0; k--)
		if (ShooterCanvas.trailStep[k] == -3 && ShooterCanvas.volleyStep == 0)
		    Phone.click(Phone.SELECT);
	    return volleyKill;
	});
	assertTrue("the volley scores", ShooterCanvas.score > before);
    }
}
