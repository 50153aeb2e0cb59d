import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The phone's digit keys fly the ship: 2, 4, 6, 8 straight, the corner digits diagonally. */
public class DigitKeysTest
{
    @Test
    public void digitsFlyTheShip()
    {
	Phone.start();
	Phone.play();
	// key, then the signs of the moves it makes along x and y
	int[][] moves = {{'4', -1, 0}, {'6', 1, 0}, {'2', 0, -1}, {'8', 0, 1}, {'1', -1, -1}, {'9', 1, 1}, {'3', 1, -1}, {'7', -1, 1}};
	for (int[] move : moves)
	{
	    int x = ShooterCanvas.playerX, y = ShooterCanvas.playerY;
	    Phone.game.keyPressed(move[0]);
	    Phone.waitFor("key " + (char) move[0] + " to move the ship", 2000, () -> ShooterCanvas.playerX != x || ShooterCanvas.playerY != y);
	    Phone.sleep(150);
	    Phone.game.keyReleased(move[0]);
	    Phone.sleep(150);
	    String key = "key " + (char) move[0];
	    assertEquals(key + " along x", move[1], Integer.signum(ShooterCanvas.playerX - x));
	    assertEquals(key + " along y", move[2], Integer.signum(ShooterCanvas.playerY - y));
	}
    }
}
