/*
 * Runs a full-screen vertical scrolling shooter on a MIDP canvas. It loads localized text, images
 * and level data, drives a state machine from runGameLoop, and draws each frame into an off-screen
 * image that paint copies to the screen. Key callbacks keep held keys in a bitmask and the latest
 * command in pendingCommand, which the loop polls and resets to -222. A state change is requested
 * through nextState and applied by enterState, where states 0, 1 and 8 run their own blocking
 * loops. Nearly all game data sits in static fields shared by every method, and settings persist
 * as numbered records in a record store.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Implements PlayerListener so each created Player can register this canvas as its listener;
 * playerUpdate has an empty body, so player events change nothing.
 */
public final class ShooterCanvas extends FullCanvas implements PlayerListener
{

    /**
     * Called from enterState in state 0. It loads text, then the two title images so
     * drawLoadingBar can show them, then settings, image sets, the first level and the enemy type
     * table, advancing the loading bar by units that add up toward loadTotal. Any exception in the
     * main block sets exitRequested, so runGameLoop returns right after enterState.
     */
    public void loadAssets()
    {
        IniReader inireader = null;
        try
        {
            // Takes the first two letters of the device locale in lower case, so a locale such as
            // "en-US" picks text__en.txt; a missing or shorter locale gives an empty code and the
            // name text__.txt.
            String s = System.getProperty("microedition.locale");
            s = s == null || s.length() < 2 ? "" : s.substring(0, 2).toLowerCase();
            // If opening the localized file throws, the catch falls back to text.txt.
            inireader = new IniReader(AppMidlet.getMidlet(), (new StringBuffer()).append("text__").append(s).append(".txt").toString());
        }
        catch(Exception exception)
        {
            try
            {
                inireader = new IniReader(AppMidlet.getMidlet(), "text.txt");
            }
            catch(Exception exception1) { }
        }
        // texts holds the lines of the game section and is read by index elsewhere: 17 labels the
        // loading screen, 3 and 4 are the pause entries and 18 is the ending banner.
        texts = inireader.getSection("game");
        // The help text joins the instructions and about sections with the two-character sequence
        // backslash-n that wrapText splits on, and inserts the MIDlet-Version application property
        // after the first about line.
        aboutText = (new StringBuffer()).append(inireader.getSection("instr")[0]).append("\\n\\n").append(inireader.getSection("about")[0]).append(AppMidlet.getMidlet().getAppProperty("MIDlet-Version")).append("\\n").append(inireader.getSection("about")[1]).toString();
        // Record 1 decides whether sound is forced on: a first byte of 1, a missing store or a
        // missing record all set the flag.
        boolean flag = false;
        try
        {
            openRecords();
            if(readFlagRecord(1))
                flag = true;
        }
        catch(Exception exception2)
        {
            flag = true;
        }
        closeRecords();
        // Clears the back buffer to black before the first loading frame is drawn.
        currentGraphics.setColor(0);
        currentGraphics.fillRect(0, 0, screenWidth, screenHeight);
        try
        {
            // When forced, sound is switched on and written to record 2 before the normal settings
            // are read below.
            if(flag)
            {
                openRecords();
                soundOn = 1;
                writeIntRecord(2, soundOn);
                closeRecords();
            }
            // Progress starts at 1 of 216 units; each drawLoadingBar call adds its argument, and
            // loadImageSet adds 1 per decoded image when asked to.
            loadedUnits = 1;
            loadTotal = 216;
            // The title images are loaded first because drawLoadingBar draws them as soon as
            // spriteImages[22] is not null.
            spriteImages[21] = Image.createImage("/0.png");
            drawLoadingBar(2);
            spriteImages[22] = Image.createImage("/1.png");
            drawLoadingBar(2);
            borderImage = Image.createImage("/border.png");
            drawLoadingBar(4);
            // The high score is record 5; if it cannot be read or parsed, the score defaults to 1.
            try
            {
                openRecords();
                highScore = readIntRecord(5);
            }
            catch(Exception exception3)
            {
                highScore = 1;
            }
            drawLoadingBar(2);
            // A missing or unparsable record 2 turns sound on and writes it back, so the record
            // exists on the next start.
            try
            {
                soundOn = readIntRecord(2);
            }
            catch(Exception exception4)
            {
                soundOn = 1;
                saveSoundSetting();
            }
            closeRecords();
            // Writes the high score back to record 5, which also creates records up to id 5 in an
            // empty store.
            saveScore(false);
            drawLoadingBar(2);
            // Each set adds one loading unit per image decoded.
            loadImageSet(spriteImages, "/d.bin", true);
            loadImageSet(enemyImages, "/e.bin", true);
            loadImageSet(menuImages, "/menu.bin", true);
            // Loads level 1's tiles with progress units and no music, and marks level 1 as loaded,
            // so starting level 1 later does not read its files again.
            loadLevel(true);
            drawLoadingBar(12);
            // t.dat starts with a one-byte enemy type count followed by twelve bytes per type,
            // read into parallel tables that spawnEnemy copies into enemy slots.
            DataInputStream datainputstream = new DataInputStream(getClass().getResourceAsStream("t.dat"));
            enemyMaxHealthTable = new int[datainputstream.read()];
            enemyPointsTable = new int[enemyMaxHealthTable.length];
            enemyFliesTable = new boolean[enemyMaxHealthTable.length];
            enemyHitboxTable = new int[enemyMaxHealthTable.length][4];
            enemySpriteTable = new int[enemyMaxHealthTable.length];
            enemyStateTable = new int[enemyMaxHealthTable.length];
            enemyFlagTable = new boolean[enemyMaxHealthTable.length];
            for(int i = 0; i < enemyMaxHealthTable.length; i++)
            {
                // Health is a big-endian 16-bit value: bytes 1 and 44 give 1*256+44 = 300. Points
                // use the same form times ten, so bytes 0 and 50 give 500.
                enemyMaxHealthTable[i] = datainputstream.read() * 256 + datainputstream.read();
                enemyPointsTable[i] = (datainputstream.read() * 256 + datainputstream.read()) * 10;
                enemyFliesTable[i] = datainputstream.read() != 0;
                // Hitbox offsets are stored with a bias of 55, so a byte of 47 gives an offset of
                // -8 from the enemy position; width and height are stored as they are.
                enemyHitboxTable[i][0] = datainputstream.read() - 55;
                enemyHitboxTable[i][1] = datainputstream.read() - 55;
                enemyHitboxTable[i][2] = datainputstream.read();
                enemyHitboxTable[i][3] = datainputstream.read();
                enemySpriteTable[i] = datainputstream.read();
                // The initial state is not applied at spawn, where slots start at -1; hitEnemy and
                // the level-clear code switch a destroyed enemy into it, which selects its death
                // animation.
                enemyStateTable[i] = datainputstream.read();
                enemyFlagTable[i] = datainputstream.read() != 0;
            }

            datainputstream.close();
            drawLoadingBar(2);
            // mapBuffer keeps the last frame's base layer so drawScene can shift it down by the
            // scrolled distance instead of redrawing every tile; its size is the screen minus the
            // play-area offsets.
            mapBuffer = Image.createImage(screenWidth - viewOffsetX, screenHeight - viewOffsetY);
            mapGraphics = mapBuffer.getGraphics();
        }
        catch(Exception exception5)
        {
            // Any failure above asks runGameLoop to return.
            requestExit();
        }
    }

    public void requestExit()
    {
        exitRequested = true;
    }

    /**
     * Reads a resource holding a big-endian int image count, then for each image an int byte
     * length and that many encoded image bytes. Images fill the array from index 0; on any error
     * the rest of the array is left as it was and nothing is reported.
     */
    public void loadImageSet(Image images[], String name, boolean showProgress)
    {
        try
        {
            DataInputStream datainputstream = new DataInputStream(getClass().getResourceAsStream(name));
            int count = datainputstream.readInt();
            for(int index = 0; index < count; index++)
            {
                byte data[] = new byte[datainputstream.readInt()];
                datainputstream.readFully(data);
                images[index] = Image.createImage(data, 0, data.length);
                if(showProgress)
                    drawLoadingBar(1);
            }

            datainputstream.close();
        }
        catch(Exception exception) { }
    }

    /**
     * Draws text centered on a 14-pixel white strip that spans y+3 to y+17, with the baseline at
     * y+15. The width is measured with the default font, so centering matches when the graphics
     * use that font.
     */
    private void drawBanner(String text, Graphics graphics, int y)
    {
        y += 15;
        graphics.setColor(255, 255, 255);
        graphics.fillRect(0, y - 12, screenWidth, 14);
        int x = (screenWidth - (Font.getDefaultFont().stringWidth(text) + 1)) / 2;
        graphics.setColor(0);
        graphics.drawString(text, x, y, textAnchor);
    }

    /**
     * With loading false it first picks the level's music; tile images and tile maps are then read
     * only when level differs from loadedLevel. Level 6 reuses level 4's tile files and returns
     * before the event and path files, so it keeps whatever events and paths were loaded before.
     */
    public void loadLevel(boolean loading)
        throws Exception
    {
        // Levels 1 and 6 use track 1, level 2 track 3, levels 3 and 5 track 2 and level 4 track 4;
        // playMusic returns early when that track is already loaded.
        if(!loading)
            if(level == 1 || level == 6)
                playMusic(1);
            else
            if(level == 2)
                playMusic(3);
            else
            if(level == 3 | level == 5)
                playMusic(2);
            else
            if(level == 4)
                playMusic(4);
        if(loadedLevel == level)
            return;
        loadedLevel = level;
        int i = level;
        if(level == 6)
            i = 4;
        loadImageSet(tileImages, (new StringBuffer()).append("/map").append(i).append(".bin").toString(), loading);
        DataInputStream datainputstream = new DataInputStream(getClass().getResourceAsStream((new StringBuffer()).append("/b").append(i).append(".dat").toString()));
        // The first three bytes of b<n>.dat pack into an RGB colour: 16, 32 and 48 give 0x102030.
        backgroundColor = ((datainputstream.read() & 0xff) << 16) + ((datainputstream.read() & 0xff) << 8) + datainputstream.read();
        // A big-endian row count follows, then ten tile indices per row, one per 16-pixel column
        // across the 160-pixel play width; index 0 means no tile.
        mapTiles = new int[datainputstream.read() * 256 + datainputstream.read()][10];
        for(int j = 0; j < mapTiles.length; j++)
        {
            for(int i1 = 0; i1 < 10; i1++)
            {
                mapTiles[j][i1] = datainputstream.read();
            }

        }

        datainputstream.close();
        DataInputStream datainputstream1 = new DataInputStream(getClass().getResourceAsStream((new StringBuffer()).append("/f").append(i).append(".dat").toString()));
        // f<n>.dat has the same layout, but its three colour bytes are skipped.
        datainputstream1.read();
        datainputstream1.read();
        datainputstream1.read();
        overlayTiles = new int[datainputstream1.read() * 256 + datainputstream1.read()][10];
        for(int k = 0; k < overlayTiles.length; k++)
        {
            for(int j1 = 0; j1 < 10; j1++)
            {
                overlayTiles[k][j1] = datainputstream1.read();
            }

        }

        datainputstream1.close();
        if(level == 6)
            return;
        // a<n>.dat holds the spawn script: a 16-bit event count, then five bytes per event.
        DataInputStream datainputstream2 = new DataInputStream(getClass().getResourceAsStream((new StringBuffer()).append("/a").append(level).append(".dat").toString()));
        int l = datainputstream2.read() * 256 + datainputstream2.read();
        eventTime = new int[l];
        eventX = new int[l];
        eventY = new int[l];
        eventEnemyType = new int[l];
        eventPath = new int[l];
        for(int l1 = 0; l1 < l; l1++)
        {
            // eventTime is a delay counted from the previous spawn, because the script loop resets
            // eventClock to 0 after each spawn.
            eventTime[l1] = datainputstream2.read();
            // Coordinates are stored with a bias, 48 for x and 80 for y, so a stored x of 48
            // spawns at 0 and a stored y of 0 gives -80, which spawnEnemy then lifts to 4.
            eventX[l1] = datainputstream2.read() - 48;
            eventY[l1] = datainputstream2.read() - 80;
            eventEnemyType[l1] = datainputstream2.read();
            eventPath[l1] = datainputstream2.read();
        }

        datainputstream2.close();
        // e<n>.dat holds movement paths: a one-byte path count, then for each path a 16-bit step
        // count and three bytes per step.
        DataInputStream datainputstream3 = new DataInputStream(getClass().getResourceAsStream((new StringBuffer()).append("/e").append(level).append(".dat").toString()));
        pathDx = new int[datainputstream3.read()][];
        pathDy = new int[pathDx.length][];
        pathShot = new int[pathDx.length][];
        for(int i2 = 0; i2 < pathDx.length; i2++)
        {
            pathDx[i2] = new int[datainputstream3.read() * 256 + datainputstream3.read()];
            pathDy[i2] = new int[pathDx[i2].length];
            pathShot[i2] = new int[pathDx[i2].length];
            for(int j2 = 0; j2 < pathDx[i2].length; j2++)
            {
                // Per-step movement has a bias of 100, so 103 moves 3 pixels right or down and 97
                // moves 3 back; the third byte is the shot code read in runGameLoop, where 0 means
                // no shot.
                pathDx[i2][j2] = datainputstream3.read() - 100;
                pathDy[i2][j2] = datainputstream3.read() - 100;
                pathShot[i2][j2] = datainputstream3.read();
            }

        }

        datainputstream3.close();
    }

    /**
     * Puts an enemy bullet in the highest free slot of 20, a slot being free while its y is at
     * most -48; with no free slot the shot is dropped. The low two bits of the shot code choose
     * the step-table row that sets the bullet's speed.
     */
    public void spawnBullet(int enemy, int shot, int direction)
    {
        // Callers pass values such as i+14 that can reach 16 or more; the remainder folds them
        // back, so 2+14 = 16 becomes direction 0. A negative direction stays negative and spawns
        // nothing.
        int dir = direction % 16;
        for(int bullet = 19; bullet >= 0; bullet--)
            if(bulletY[bullet] <= -48 && dir >= 0)
            {
                bulletType[bullet] = shot & 3;
                bulletDir[bullet] = dir;
                // Bits 4 to 7 equal to 3 mark a heavy bullet, which runGameLoop draws larger and
                // hits with a radius of 7 instead of 3.
                bulletHeavy[bullet] = (shot >> 4 & 0xf) == 3;
                // The bullet starts one fast step (row 2) away from the enemy along its direction;
                // direction 8 places it 10 pixels below.
                bulletX[bullet] = enemyX[enemy] + stepXTable[2][bulletDir[bullet]];
                bulletY[bullet] = enemyY[enemy] + stepYTable[2][bulletDir[bullet]];
                break;
            }

    }

    /**
     * Claims a free slot (state 9) for the given type: types flagged in enemyFliesTable search
     * slots 13 down to 10, others 9 down to 0, and nothing spawns when none is free. The slot
     * takes the type's table values and starts in state -1 at path step 0.
     */
    public void spawnEnemy(int type, int x, int y, int path)
    {
        int slot;
        if(enemyFliesTable[type])
        {
            for(slot = 13; slot >= 10; slot--)
                if(enemyState[slot] == 9)
                    break;

            // This search stops at 9 when nothing is free, which is a slot of the other group, so
            // it becomes -1.
            if(slot < 10)
                slot = -1;

        } else
        {
            for(slot = 9; slot >= 0; slot--)
                if(enemyState[slot] == 9)
                    break;

        }
        if(slot >= 0)
        {
            enemyType[slot] = type;
            enemyX[slot] = x;
            // Any negative y becomes 4, and a y past two thirds of the height is pushed to the
            // bottom edge: with a height of 180, a y of 130 becomes 180.
            if(y < 0)
                y = 4;
            if(y > (screenHeight * 2) / 3)
                y = screenHeight;
            enemyY[slot] = y;
            enemyFrame[slot] = 0;
            enemyState[slot] = -1;
            enemyPath[slot] = path;
            enemyHealth[slot] = enemyMaxHealthTable[type];
            enemyScore[slot] = enemyPointsTable[type];
            enemyFlies[slot] = enemyFliesTable[type];
            // The slot shares the type's hitbox array rather than a copy, so writing through
            // enemyHitbox would change it for every enemy of that type.
            enemyHitbox[slot] = enemyHitboxTable[type];
            enemySprite[slot] = enemySpriteTable[type];
            enemyInitialState[slot] = enemyStateTable[type];
            enemyFlag[slot] = enemyFlagTable[type];
            enemyStep[slot] = 0;
            // Types 10 to 14 bring boss music: on levels below 6 odd levels load track 5 and even
            // levels track 6, and startPlayer then starts bossPlayer.
            if(10 <= type && type <= 14)
            {
                if(level < 6)
                    if(level % 2 == 0)
                        playBossMusic(6);
                    else
                        playBossMusic(5);
                startPlayer(bossPlayer);
            }
        }
    }

    /**
     * Applies a hit whose damage the caller has already subtracted: draws a spark at the hit
     * point, cues sound slot 0 and adds 10 times the combo multiplier. At health 0 or below it
     * switches the enemy into its death state, adds the type's points times the multiplier and
     * returns true; otherwise it returns false.
     */
    public boolean hitEnemy(int enemy, int x, int y)
    {
        currentGraphics.drawImage(spriteImages[14], x - 18, y - 16, anchorFlags);
        sfxCue[0] = 0;
        score += 10 * comboMultiplier;
        if(enemyHealth[enemy] <= 0)
        {
            enemyState[enemy] = enemyInitialState[enemy];
            enemyStep[enemy] = 0;
            // Killing types 10 to 15 ends the level when no other state is pending or the pending
            // one is 6: type 14 moves eventIndex to the end of the script, handing over to the
            // spawn loop's end-of-script branch, and the others request state 7.
            if((10 <= enemyType[enemy] && enemyType[enemy] <= 15) && (nextState < 0 || nextState == 6))
                if(enemyType[enemy] != 14)
                    nextState = 7;
                else
                    eventIndex = eventTime.length;
            score += enemyScore[enemy] * comboMultiplier;
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * Frees the first lock slot, searched from 3 down, that targets the enemy, setting it back to
     * the free markers -1 and -4.
     */
    public void releaseTarget(int enemy)
    {
        for(int trail = 3; trail >= 0; trail--)
            if(trailTarget[trail] == enemy)
            {
                trailTarget[trail] = -1;
                trailStep[trail] = -4;
                break;
            }

    }

    /**
     * Draws the scrolling background into graphics and, in states 4 to 8, advances the scroll
     * positions first. The base layer comes from mapTiles through the cached mapBuffer, the
     * overlay from overlayTiles except on level 2, and state 8 adds the final picture and the
     * ship. runGameLoop calls it at the start of every in-game frame and enterState calls it
     * during the ending.
     */
    public void drawScene(Graphics graphics)
    {
drawMap:
        {
            // i is the highest enemy slot whose flagged enemies move down 1 pixel with the scroll:
            // 13 covers every slot, and -1, kept when the level is not scrolling, moves none.
            int i = -1;
            int j = 2;
            if(4 <= gameState && gameState <= 8)
            {
                // Levels 1, 4 and 6 scroll without limit, the base by 2 and the overlay by 16 per
                // frame; levels 2, 3 and 5 scroll only while their position is above screenHeight,
                // so they stop near the start of their maps. Level 3 moves the base every fourth
                // frame and level 5 every second frame.
                if(level == 1 || level == 4 || level == 6)
                {
                    mapScrollY -= j;
                    mapScrollX -= j;
                    layerScrollY -= 8 * j;
                    i = 13;
                } else
                if(level == 2 && mapScrollX > screenHeight)
                {
                    mapScrollX--;
                    i = 13;
                } else
                if(level == 3 && layerScrollY > screenHeight)
                {
                    if(frameCount % 4 == 0)
                    {
                        mapScrollY--;
                        mapScrollX--;
                    }
                    layerScrollY--;
                    i = 13;
                } else
                if(level == 5 && layerScrollY > screenHeight)
                {
                    if(frameCount % 2 == 0 || j < 2)
                    {
                        mapScrollY--;
                        mapScrollX--;
                    }
                    layerScrollY--;
                    i = 13;
                }
                // Positions wrap to stay non-negative, the base by 320 pixels (20 rows) and the
                // overlay by 480 (30 rows); prevMapScrollX moves by the same 320 so the distance
                // computed below stays small.
                if(mapScrollX < 0)
                {
                    mapScrollX += 320;
                    prevMapScrollX += 320;
                }
                if(layerScrollY < 0)
                    layerScrollY += 480;
                for(; i >= 0; i--)
                    if(enemyFlies[i] && enemyState[i] != 9)
                        enemyY[i]++;

            }
            // Each draw adds 16 to mapScrollY while the decrements here and in the level intro are
            // at most 8 a frame, so this full rebuild runs on the first frame after a level start
            // sets it to 0, and later frames take the incremental path.
            if(mapScrollY == 0)
            {
                // Redraw the whole background layer into the map buffer
                prevMapScrollX = mapScrollX;
                // k is the offset inside a tile: with mapScrollX = 100 the bottom row reads map
                // row 100/16 = 6 and every row is drawn 4 pixels higher than tile-aligned.
                int k = mapScrollX % 16;
                mapScrollY += 16;
                mapGraphics.setColor(backgroundColor);
                mapGraphics.fillRect(0, 0, 160, 160);
                int i1 = mapScrollX / 16 - 9;
                if(i1 < 0)
                    i1 += 20;
                for(int k1 = 11; k1 >= 0; k1--)
                {
                    // Screen row k1 shows map row mapScrollX/16 + k1 - 11, and a negative index
                    // wraps by 30: with mapScrollX = 100, screen row 0 reads map row 6 - 11 + 30 =
                    // 25. The wrap relies on the map having at least 30 rows.
                    int j2 = mapScrollX / 16 + k1 - 11;
                    if(j2 < 0)
                        j2 += 30;
                    for(int l2 = 9; l2 >= 0; l2--)
                    {
                        int j3;
                        // Tile 0 is left empty so the background colour fill shows through.
                        if((j3 = mapTiles[j2][l2]) == 0)
                            continue;
                        mapGraphics.drawImage(tileImages[j3], l2 * 16, k1 * 16 - k, anchorFlags);
                    }

                }

                // The rebuilt buffer is copied to the screen and the labelled block is left; this
                // path does not refresh mapBuffer from the back buffer.
                graphics.drawImage(mapBuffer, 0, 0, anchorFlags);
                break drawMap;
            }
            // scrollDelta is how far the map moved since the last frame, e.g. 2 on level 1; the
            // previous frame is drawn that much lower and the uncovered strip at the top is
            // filled.
            scrollDelta = prevMapScrollX - mapScrollX;
            graphics.fillRect(0, 0, 160, scrollDelta);
            graphics.drawImage(mapBuffer, 0, scrollDelta, anchorFlags);
            // Only the top two screen rows are drawn fresh, which covers the uncovered strip while
            // the map moves at most 16 pixels a frame.
            int l = mapScrollX % 16;
            mapScrollY += 16;
            graphics.setColor(backgroundColor);
            int j1 = mapScrollX / 16 - 9;
            if(j1 < 0)
                j1 += 20;
            for(int l1 = 1; l1 >= 0; l1--)
            {
                int k2 = mapScrollX / 16 + l1 - 11;
                if(k2 < 0)
                    k2 += 30;
                for(int i3 = 9; i3 >= 0; i3--)
                {
                    int k3;
                    if((k3 = mapTiles[k2][i3]) == 0)
                        continue;
                    graphics.drawImage(tileImages[k3], i3 * 16, l1 * 16 - l, anchorFlags);
                }

            }

            // The play area of the back buffer is copied into mapBuffer for the next frame; the
            // negative offsets cancel the view translation so the buffer's origin is the play
            // area's top-left. drawScene runs before any sprite and before the overlay, so the
            // copy holds only the base layer.
            mapGraphics.drawImage(backBuffer, -viewOffsetX, -viewOffsetY, anchorFlags);
        }
        // Recording the position here makes the next frame's scrollDelta count only that frame's
        // movement.
        prevMapScrollX = mapScrollX;
        // The overlay uses layerScrollY with the same row formula and wrap by 30, and also skips
        // columns at or past screenWidth.
        if(level != 2)
        {
            int i2 = layerScrollY % 16;
            for(int i1 = 11; i1 >= 0; i1--)
            {
                int l2 = layerScrollY / 16 + i1 - 11;
                if(l2 < 0)
                    l2 += 30;
                for(int k3 = 9; k3 >= 0; k3--)
                {
                    int j4;
                    if((j4 = overlayTiles[l2][k3]) == 0 || -1 >= k3 || k3 * 16 >= screenWidth)
                        continue;
                    graphics.drawImage(tileImages[j4], k3 * 16, i1 * 16 - i2, anchorFlags);
                }

            }

        }
        // In state 8 frameCount counts down; once under 190 each call lowers it by one, sliding
        // tileImages[44] down from y = -37 at a count of 189 toward 0.
        if(gameState == 8)
        {
            if(frameCount < 190)
            {
                if(frameCount > 0)
                    frameCount--;
                graphics.drawImage(tileImages[44], (screenWidth - 120) / 2, -(frameCount / 5), anchorFlags);
            }
            graphics.drawImage(spriteImages[10], playerX - 8, playerY - 8, anchorFlags);
        }
    }

    /**
     * Draws 31 copies (4 in state 8) to make the image jitter sideways: with shakeAmount above 5
     * each copy gets a random offset from -shakeAmount/2 up to shakeAmount/2 - 1, e.g. -300 to 299
     * for 600; at 5 or below one steady draw is added and every copy lands on x.
     */
    public void drawShakenImage(Image image, int x, int y)
    {
        int offset = 0;
        if(shakeAmount <= 5)
            currentGraphics.drawImage(image, x, y, anchorFlags);
        int copies = 30;
        if(gameState == 8)
            copies = 3;
        for(; copies >= 0; copies--)
        {
            if(shakeAmount > 5)
                offset = (random.nextInt() >>> 1) % shakeAmount - shakeAmount / 2;
            currentGraphics.drawImage(image, x + offset, y, anchorFlags);
        }

    }

    /**
     * Draws value as eight digits with leading zeros, 5 pixels apart, using spriteImages[0..9];
     * the digit k places from the right is value / 10^k % 10, so 1234 shows as 00001234 and only
     * the lowest eight digits appear.
     */
    public void drawScore(int value, int x, int y)
    {
        int place = 1;
        for(int digit = 0; digit < 8; digit++)
        {
            currentGraphics.drawImage(spriteImages[value / place % 10], x + (7 - digit) * 5, y, anchorFlags);
            place *= 10;
        }

    }

    /**
     * Reads record 5 into highScore when load is true, otherwise writes highScore to it; store
     * errors are ignored and the store is closed either way.
     */
    public void saveScore(boolean load)
    {
        try
        {
            openRecords();
            if(load)
                highScore = readIntRecord(5);
            else
                writeIntRecord(5, highScore);
        }
        catch(Exception exception) { }
        closeRecords();
    }

    /**
     * Writes soundOn to record 2, ignoring store errors.
     */
    public void saveSoundSetting()
    {
        try
        {
            openRecords();
            writeIntRecord(2, soundOn);
        }
        catch(Exception exception) { }
        closeRecords();
    }

    /**
     * Splits s into paragraphs at each two-character backslash-n or backslash-r marker, then fills
     * lines greedily with words whose measured width in font stays within i pixels. A word that
     * alone is wider than i still gets its own line. The help page calls it every frame with the
     * about text.
     */
    public String[] wrapText(String s, Font font, int i)
    {
        int j = s.length();
        int k = 0;
        int l = 0;
        Vector vector = new Vector();
        String s1 = "";
        String s2 = "";
        while(true)
        {
            int i2 = s.indexOf("\\n", k);
            int i3 = s.indexOf("\\r", k);
            if(i3 != -1 && i3 > i2)
                i2 = i3;
            if(i2 == -1)
                break;
            vector.addElement(s.substring(k, i2));
            // The marker is two characters long, so the scan resumes two past its start.
            k = i2 + 2;
        }
        vector.addElement(s.substring(k, j));
        int j1 = vector.size();
        String as[] = new String[j1];
        vector.copyInto(as);
        Vector vector1 = new Vector();
        for(int k1 = 0; k1 < j1; k1++)
        {
            int l1 = 0;
            l = 0;
            String s3 = "";
            String s4 = "";
            int l2 = as[k1].length();
            int k2;
            while((k2 = as[k1].indexOf(" ", l1)) != -1) 
            {
                String s5 = as[k1].substring(l1, k2);
                // The width test counts a leading space even before the first word, so a line
                // closes slightly before it would overflow.
                if(font.stringWidth((new StringBuffer()).append(s3).append(" ").append(s5).toString()) > i)
                {
                    vector1.addElement(s3);
                    s3 = s5;
                } else
                {
                    // Later words are joined with one space; the first word of a paragraph (l1 ==
                    // 0) is taken without one.
                    s3 = (new StringBuffer()).append(s3).append(l1 == 0 ? "" : " ").append(s5).toString();
                }
                l1 = k2 + 1;
            }
            String s6 = as[k1].substring(l1, l2);
            // The last word of a paragraph has no following space to find, so it is placed after
            // the loop by the same width rule; a blank remainder is dropped when it would start a
            // new line.
            if(font.stringWidth((new StringBuffer()).append(s3).append(" ").append(s6).toString()) > i)
            {
                vector1.addElement(s3);
                if(s6 != null && s6.trim().length() != 0)
                    vector1.addElement(s6);
            } else
            {
                vector1.addElement((new StringBuffer()).append(s3).append(" ").append(s6).toString());
            }
        }

        String as1[] = new String[vector1.size()];
        vector1.copyInto(as1);
        return as1;
    }

    /**
     * Squared distance, kept squared so callers compare against squared radii; (0,0) to (3,4)
     * gives 25.
     */
    public int distanceSquared(int x1, int y1, int x2, int y2)
    {
        return (x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1);
    }

    /**
     * Box test of the box at (x, y) sized width by height against the enemy hitbox, whose stored
     * offsets and size are relative to enemyX and enemyY; edges that only touch count as
     * overlapping.
     */
    public boolean overlapsEnemy(int x, int y, int width, int height, int enemy)
    {
        int left = enemyX[enemy] + enemyHitbox[enemy][0];
        int top = enemyY[enemy] + enemyHitbox[enemy][1];
        return x <= left + enemyHitbox[enemy][2] && y <= top + enemyHitbox[enemy][3] && x + width >= left && y + height >= top;
    }

    /**
     * Maps a movement step to one of eight facing frames, with y growing downward: 0 down, 1
     * down-left, 2 left, 3 up-left, 4 up, 5 up-right, 6 right, 7 down-right, and -1 for no
     * movement so the caller keeps its last frame. These indices differ from the 16-entry step
     * tables, where 0 is up.
     */
    public int directionOf(int dx, int dy)
    {
        if(dx == 0)
        {
            if(dy > 0)
                return 0;
            return dy >= 0 ? -1 : 4;
        }
        if(dy == 0)
            return dx >= 0 ? 6 : 2;
        if(dx < 0)
            return dy >= 0 ? 1 : 3;
        else
            return dy >= 0 ? 7 : 5;
    }

    /**
     * Keeps frames at least 65 ms apart, about 15 per second, by sleeping for whatever remains
     * since lastFrameTime; when a frame already ran late, every seventh frame yields with a zero
     * sleep instead. lastFrameTime is taken after the wait, so the next frame's work counts toward
     * the next 65 ms.
     */
    public void waitFrame()
    {
        if(System.currentTimeMillis() < lastFrameTime + 65L)
        {
            try
            {
                Thread.sleep(lastFrameTime + 65L - System.currentTimeMillis());
            }
            catch(Exception exception) { }
        } else
        if(frameCount % 7 == 0)
            try
            {
                Thread.sleep(0L);
            }
            catch(Exception exception1) { }
        lastFrameTime = System.currentTimeMillis();
    }

    /**
     * Stops, releases and clears all three players so the play methods build fresh ones; an
     * exception skips the remaining releases. The collection request follows so released players
     * can be reclaimed before a new one is created.
     */
    public void stopAllMusic()
    {
        try
        {
            if(musicPlayer != null)
            {
                musicPlayer.stop();
                musicPlayer.deallocate();
                musicPlayer.close();
                musicPlayer = null;
            }
            if(bossPlayer != null)
            {
                bossPlayer.stop();
                bossPlayer.deallocate();
                bossPlayer.close();
                bossPlayer = null;
            }
            if(jinglePlayer != null)
            {
                jinglePlayer.stop();
                jinglePlayer.deallocate();
                jinglePlayer.close();
                jinglePlayer = null;
            }
        }
        catch(Exception exception) { }
        System.gc();
    }

    /**
     * Prepares the looping level track /<track>.mid without starting it; callers start it with
     * startPlayer. All players are released first, and nothing happens with sound off or when this
     * track is already loaded.
     */
    public void playMusic(int track)
    {
        if(soundOn == 0)
            return;
        if(track == musicTrack && musicPlayer != null)
            return;
        stopAllMusic();
        try
        {
            musicPlayer = Manager.createPlayer(new DataInputStream(getClass().getResourceAsStream((new StringBuffer()).append("/").append(track).append(".mid").toString())), "audio/midi");
            musicPlayer.realize();
            musicPlayer.prefetch();
            // -1 loops without end; playJingle uses 1 instead.
            musicPlayer.setLoopCount(-1);
            musicPlayer.addPlayerListener(this);
            musicTrack = track;
        }
        catch(Exception exception) { }
    }

    /**
     * Same preparation as playMusic, for bossPlayer, which spawnEnemy starts for types 10 to 14.
     */
    public void playBossMusic(int track)
    {
        if(soundOn == 0)
            return;
        if(track == bossTrack && bossPlayer != null)
            return;
        stopAllMusic();
        try
        {
            bossPlayer = Manager.createPlayer(new DataInputStream(getClass().getResourceAsStream((new StringBuffer()).append("/").append(track).append(".mid").toString())), "audio/midi");
            bossPlayer.realize();
            bossPlayer.prefetch();
            bossPlayer.setLoopCount(-1);
            bossPlayer.addPlayerListener(this);
            bossTrack = track;
        }
        catch(Exception exception) { }
    }

    /**
     * Same as playMusic for jinglePlayer with a loop count of 1; used for the title menu, level
     * clear and game over tunes.
     */
    public void playJingle(int track)
    {
        if(soundOn == 0)
            return;
        if(track == jingleTrack && jinglePlayer != null)
            return;
        stopAllMusic();
        try
        {
            jinglePlayer = Manager.createPlayer(new DataInputStream(getClass().getResourceAsStream((new StringBuffer()).append("/").append(track).append(".mid").toString())), "audio/midi");
            jinglePlayer.realize();
            jinglePlayer.prefetch();
            jinglePlayer.setLoopCount(1);
            jinglePlayer.addPlayerListener(this);
            jingleTrack = track;
        }
        catch(Exception exception) { }
    }

    /**
     * Starts a prepared player when sound is on; a null player or a failing start lands in the
     * catch and is ignored.
     */
    public synchronized void startPlayer(Player player)
    {
        if(soundOn == 0)
            return;
        try
        {
            player.start();
        }
        catch(Exception exception) { }
    }

    /**
     * Restarts the level music after the pause menu; below state 3 nothing resumes.
     */
    public synchronized void resumeMusic()
    {
        if(3 <= gameState)
            startPlayer(musicPlayer);
    }

    /**
     * Stops only the level music player and keeps it prepared so startPlayer can resume it; a null
     * player lands in the catch.
     */
    public void stopMusic()
    {
        try
        {
            musicPlayer.stop();
        }
        catch(Exception exception) { }
    }

    public void playerUpdate(Player player, String s, Object obj)
    {
    }

    /**
     * Adds units to loadedUnits and redraws the whole loading screen: the label, a 146-pixel bar
     * filled by loadedUnits/loadTotal and, once loaded, the title images. repaint followed by
     * serviceRepaints shows it at once, since loading runs on the game thread without the frame
     * loop.
     */
    public void drawLoadingBar(int units)
    {
        currentGraphics.setColor(0);
        currentGraphics.fillRect(0, 0, screenWidth, screenHeight);
        currentGraphics.setColor(220, 210, 160);
        currentGraphics.drawString(texts[17], screenWidth / 2, screenHeight - 23 - currentGraphics.getFont().getHeight(), Graphics.TOP | Graphics.HCENTER);
        loadedUnits += units;
        int barWidth = 146;
        currentGraphics.setColor(65, 0, 0);
        currentGraphics.fillRect(14, screenHeight - 8 - 10, barWidth, 3);
        currentGraphics.setColor(255, 53, 0);
        // Integer math gives the filled width, e.g. 108 of 216 units fills 146*108/216 = 73
        // pixels.
        currentGraphics.fillRect(14, screenHeight - 8 - 10, barWidth * loadedUnits / loadTotal, 3);
        if(spriteImages[22] != null)
        {
            currentGraphics.drawImage(spriteImages[22], (screenWidth - 97) / 2, 40, anchorFlags);
            drawShakenImage(spriteImages[21], (screenWidth - spriteImages[21].getWidth()) / 2, 40);
        }
        repaint();
        serviceRepaints();
    }

    /**
     * Stores the latest command code from a key press; a newer press overwrites one the loop has
     * not consumed yet.
     */
    public void setPendingCommand(int command)
    {
        pendingCommand = command;
    }

    /**
     * Sets up the back buffer and screen size, shows this canvas and runs one game frame per pass
     * until exitRequested or an exception ends it. A pass applies any pending state change, draws
     * background, enemies and bullets, updates movement, collisions, the spawn script, the homing
     * volley and the player, runs the current state's sequence, draws the HUD, waits out the frame
     * time and paints; pause and the invincibility toggle come last.
     */
    public void runGameLoop()
    {
        int i = 0;
        currentGraphics = getBackBuffer();
        screenWidth = getWidth();
        screenHeight = getHeight();
        display = AppMidlet.getDisplay();
        display.setCurrent(this);
        try
        {
            do
            {
                // nextState of -1 means no change; after enterState the queued command is dropped
                // so a key pressed earlier does not act in the new state.
                if(nextState >= 0)
                {
                    gameState = nextState;
                    nextState = -1;
                    enterState();
                    if(exitRequested)
                        return;
                    pendingCommand = -222;
                    // States 0, 1 and 8 did their work inside enterState, so this pass draws
                    // nothing and the loop goes straight to the state they set next.
                    if(gameState <= 1 || gameState == 8)
                        continue;
                }
                drawScene(currentGraphics);
                // Flying enemies
                for(int i2 = 13; i2 >= 0; i2--)
                {
                    // Slots with the enemyFlies flag are drawn first so the rest appear over them;
                    // sprite 99 hides the body, and states 8 and 9 are not drawn.
                    if(!enemyFlies[i2] || enemySprite[i2] == 99 || enemyState[i2] > 7)
                        continue;
                    // Types 0 to 3 add the facing frame to the base sprite, others use the base
                    // sprite; sprites are centered on the enemy position.
                    if(0 <= enemyType[i2] && enemyType[i2] <= 3)
                        currentGraphics.drawImage(enemyImages[enemySprite[i2] + enemyFrame[i2]], enemyX[i2] - enemyImages[enemySprite[i2]].getWidth() / 2, enemyY[i2] - enemyImages[enemySprite[i2]].getHeight() / 2, anchorFlags);
                    else
                        currentGraphics.drawImage(enemyImages[enemySprite[i2]], enemyX[i2] - enemyImages[enemySprite[i2]].getWidth() / 2, enemyY[i2] - enemyImages[enemySprite[i2]].getHeight() / 2, anchorFlags);
                    if(4 <= enemyType[i2] && enemyType[i2] <= 9)
                    {
                        // Turret: turn towards the player
                        i = 0;
                        // Aims the turret over even directions using the step-row-1 tips: with the
                        // player at least 8 pixels below, only 6, 8 and 10 are tried, otherwise
                        // 12, 14, 0, 2 and 4, and the tip nearest the player wins; the starting
                        // best distance is the squared screen diagonal.
                        int k5 = screenWidth * screenWidth + screenHeight * screenHeight;
                        if(playerY >= enemyY[i2] + 8)
                        {
                            for(int l6 = 6; l6 <= 10; l6 += 2)
                            {
                                int j9 = distanceSquared(playerX, playerY, enemyX[i2] + stepXTable[1][l6], enemyY[i2] + stepYTable[1][l6]);
                                if(k5 > j9)
                                {
                                    k5 = j9;
                                    i = l6;
                                }
                            }

                        } else
                        {
                            for(int i7 = 12; i7 <= 14; i7 += 2)
                            {
                                int k9 = distanceSquared(playerX, playerY, enemyX[i2] + stepXTable[1][i7], enemyY[i2] + stepYTable[1][i7]);
                                if(k5 > k9)
                                {
                                    k5 = k9;
                                    i = i7;
                                }
                            }

                            for(int j7 = 0; j7 <= 4; j7 += 2)
                            {
                                int l9 = distanceSquared(playerX, playerY, enemyX[i2] + stepXTable[1][j7], enemyY[i2] + stepYTable[1][j7]);
                                if(k5 > l9)
                                {
                                    k5 = l9;
                                    i = j7;
                                }
                            }

                        }
                        // The aim picks one of eight turret frames as (i + 8) % 16 / 2, so aiming
                        // down (8) shows frame 0 and aiming up (0) frame 4; type 4 uses frames
                        // from 46, types 5 and 7 from 55 and other turrets from 0.
                        if(enemyType[i2] == 4)
                            currentGraphics.drawImage(enemyImages[(i + 8) % 16 / 2 + 46], enemyX[i2] - 8, enemyY[i2] - 8, anchorFlags);
                        else
                        if(enemyType[i2] == 5 || enemyType[i2] == 7)
                            currentGraphics.drawImage(enemyImages[(i + 8) % 16 / 2 + 55], enemyX[i2] - 8, enemyY[i2] - 8, anchorFlags);
                        else
                            currentGraphics.drawImage(enemyImages[(i + 8) % 16 / 2], enemyX[i2] - 11, enemyY[i2] - 12, anchorFlags);
                        continue;
                    }
                    if(enemyType[i2] == 34)
                        currentGraphics.drawImage(enemyImages[55 + enemyFrame[i2] / 2], enemyX[i2] - 9, enemyY[i2] - 8, anchorFlags);
                }

                // Ground enemies
                for(int k1 = 13; k1 >= 0; k1--)
                {
                    if(enemyFlies[k1] || enemySprite[k1] == 99 || enemyState[k1] > 7)
                        continue;
                    // Type 15 is drawn with four attached part images around its position, and
                    // type 14 with two parts drawn over its body.
                    if(enemyType[k1] == 15)
                    {
                        currentGraphics.drawImage(enemyImages[68], enemyX[k1] - 41 - 21, enemyY[k1] - 29 - 36, anchorFlags);
                        currentGraphics.drawImage(enemyImages[67], enemyX[k1] + 29 - 21, enemyY[k1] - 29 - 36, anchorFlags);
                        currentGraphics.drawImage(enemyImages[64], enemyX[k1] - 17 - 21, enemyY[k1] - 29 - 36, anchorFlags);
                        currentGraphics.drawImage(enemyImages[63], enemyX[k1] + 22 - 21, enemyY[k1] - 29 - 36, anchorFlags);
                    }
                    currentGraphics.drawImage(enemyImages[enemySprite[k1] + enemyFrame[k1]], enemyX[k1] - enemyImages[enemySprite[k1]].getWidth() / 2, enemyY[k1] - enemyImages[enemySprite[k1]].getHeight() / 2, anchorFlags);
                    if(enemyType[k1] == 14)
                    {
                        currentGraphics.drawImage(enemyImages[70], enemyX[k1] - 8 - 21, enemyY[k1] - 21 - 36, anchorFlags);
                        currentGraphics.drawImage(enemyImages[69], enemyX[k1] + 20 - 21, enemyY[k1] - 21 - 36, anchorFlags);
                    }
                    // Type 0 gets an overlay that alternates between two sprites every frame.
                    if(enemyType[k1] == 0)
                        currentGraphics.drawImage(enemyImages[20 + frameCount % 2], enemyX[k1] - 10, enemyY[k1] - 10, anchorFlags);
                }

                // Enemy movement, shooting and explosion animations
                for(int l1 = 13; l1 >= 0; l1--)
                {
                    // State -1 is the moving state: the enemy adds its path step to its position,
                    // except type 34, which stays in place and uses the path's dx value as its
                    // animation frame.
                    if(enemyState[l1] == -1)
                    {
                        if(enemyType[l1] != 34)
                        {
                            enemyX[l1] += pathDx[enemyPath[l1]][enemyStep[l1]];
                            enemyY[l1] += pathDy[enemyPath[l1]][enemyStep[l1]];
                            // Types up to 4 face their movement through directionOf; type 3 has
                            // three frames, so facing 0 stays 0, facings 1 to 3 become 61 and 4 to
                            // 7 become 62.
                            if(enemyType[l1] <= 4)
                            {
                                int k2 = directionOf(pathDx[enemyPath[l1]][enemyStep[l1]], pathDy[enemyPath[l1]][enemyStep[l1]]);
                                if(k2 >= 0)
                                    enemyFrame[l1] = k2;
                                if(enemyType[l1] == 3)
                                    if(enemyFrame[l1] == 0 || enemyFrame[l1] == 8)
                                        enemyFrame[l1] = 0;
                                    else
                                    if(enemyFrame[l1] < 4)
                                        enemyFrame[l1] = 61;
                                    else
                                        enemyFrame[l1] = 62;
                            }
                        } else
                        {
                            enemyFrame[l1] = pathDx[enemyPath[l1]][enemyStep[l1]];
                        }
                        // When a path runs out it continues from step 8, so steps 8 onward repeat
                        // as a loop; each path therefore needs more than eight steps.
                        if(++enemyStep[l1] >= pathDx[enemyPath[l1]].length)
                            enemyStep[l1] = 8;
                        // An enemy with x at or beyond -48 or 208, or y at or beyond -110 or
                        // screenHeight+55, frees its slot and drops any lock on it.
                        if(enemyX[l1] <= -48 || 208 <= enemyX[l1] || enemyY[l1] <= -110 || screenHeight + 55 <= enemyY[l1])
                        {
                            enemyState[l1] = 9;
                            releaseTarget(l1);
                        }
                        // Path shots and body collisions happen only in state 4, so enemies
                        // neither fire nor collide during the intro, respawn or clear sequences.
                        if(gameState == 4)
                        {
                            // The shot code is read at the already advanced step, i.e. the step
                            // that moves the enemy next frame.
                            if(pathShot[enemyPath[l1]][enemyStep[l1]] > 0)
                            {
                                if(enemyType[l1] != 34)
                                {
                                    // Aiming works like the turret search but tries every
                                    // direction: 5 to 11 when the player is below, 12 to 15 and 0
                                    // to 4 otherwise. Type 34 shoots along its frame plus 8
                                    // instead.
                                    int l5 = screenWidth * screenWidth + screenHeight * screenHeight;
                                    if(playerY >= enemyY[l1] + 8)
                                    {
                                        for(int k7 = 5; k7 <= 11; k7++)
                                        {
                                            int i9 = distanceSquared(playerX, playerY, enemyX[l1] + stepXTable[1][k7], enemyY[l1] + stepYTable[1][k7]);
                                            if(l5 > i9)
                                            {
                                                l5 = i9;
                                                i = k7;
                                            }
                                        }

                                    } else
                                    {
                                        for(int l7 = 12; l7 <= 15; l7++)
                                        {
                                            int j9 = distanceSquared(playerX, playerY, enemyX[l1] + stepXTable[1][l7], enemyY[l1] + stepYTable[1][l7]);
                                            if(l5 > j9)
                                            {
                                                l5 = j9;
                                                i = l7;
                                            }
                                        }

                                        for(int i8 = 0; i8 <= 4; i8++)
                                        {
                                            int k9 = distanceSquared(playerX, playerY, enemyX[l1] + stepXTable[1][i8], enemyY[l1] + stepYTable[1][i8]);
                                            if(l5 > k9)
                                            {
                                                l5 = k9;
                                                i = i8;
                                            }
                                        }

                                    }
                                } else
                                {
                                    i = enemyFrame[l1] + 8;
                                }
                                int i6;
                                // The shot code packs three fields: bits 4 to 7 start a bonus beam
                                // when 4 (or mark heavy bullets when 3), bits 2 and 3 choose the
                                // pattern and bits 0 and 1 the speed row. For example 0x39 gives 3
                                // (heavy), pattern 2 and speed row 1.
                                if(((i6 = pathShot[enemyPath[l1]][enemyStep[l1]]) >> 4 & 0xf) == 4)
                                {
                                    // A new beam starts only when none is running; it is anchored
                                    // at the enemy, 32 pixels lower on level 4, and cues sound
                                    // slot 1 with code 1.
                                    if(bonusTimer == 0)
                                    {
                                        bonusX = enemyX[l1];
                                        bonusY = enemyY[l1];
                                        if(level == 4)
                                            bonusY += 32;
                                        bonusTimer = 1;
                                        sfxCue[1] = 1;
                                        sfxTimer[1] = 0;
                                    }
                                } else
                                if((i6 >> 2 & 3) == 0)
                                    spawnBullet(l1, i6, i);
                                else
                                if((i6 >> 2 & 3) == 1)
                                    spawnBullet(l1, i6, 8);
                                else
                                if((i6 >> 2 & 3) == 2)
                                {
                                    // Pattern 2 fans three bullets 2 steps apart around the aim,
                                    // +14 being -2 modulo 16; pattern 0 just above fires one aimed
                                    // bullet and pattern 1 fires straight down.
                                    spawnBullet(l1, i6, i);
                                    spawnBullet(l1, i6, i + 2);
                                    spawnBullet(l1, i6, i + 14);
                                } else
                                if((i6 >> 2 & 3) == 3)
                                {
                                    // Pattern 3 fires four bullets at aim ±1 and ±3, leaving the
                                    // aimed line itself open; +13 and +15 are -3 and -1 modulo 16.
                                    spawnBullet(l1, i6, i + 1);
                                    spawnBullet(l1, i6, i + 3);
                                    spawnBullet(l1, i6, i + 13);
                                    spawnBullet(l1, i6, i + 15);
                                }
                            }
                            // Enemies without the enemyFlies flag collide with the player's 6 by 6
                            // box around its centre unless the player is invincible; the player
                            // then loses a life (state 6), or the game ends (state 9) with no
                            // lives left, and the enemy takes 16 damage.
                            if(!enemyFlies[l1] && invincibleTimer <= 0 && overlapsEnemy(playerX - 3, playerY - 3, 6, 6, l1))
                            {
                                nextState = 6;
                                if(lives == 0)
                                    nextState = 9;
                                sfxCue[0] = 0;
                                enemyHealth[l1] -= 16;
                                hitEnemy(l1, enemyX[l1], enemyY[l1]);
                            }
                        }
                        continue;
                    }
                    // State 9 marks a free slot; states 0 to 8 below animate a destroyed enemy.
                    if(enemyState[l1] > 8)
                        continue;
                    if(enemyState[l1] == 0)
                    {
                        // State 0 plays the six explosion frames spriteImages[14..19]; after the
                        // fourth frame the body is hidden, and after the sixth the slot is freed.
                        currentGraphics.drawImage(spriteImages[enemyStep[l1] + 14], enemyX[l1] - 16, enemyY[l1] - 16, anchorFlags);
                        if(++enemyStep[l1] > 5)
                            enemyState[l1] = 9;
                        if(enemyStep[l1] == 4)
                            enemySprite[l1] = 99;
                        continue;
                    }
                    if(1 <= enemyState[l1] && enemyState[l1] <= 4)
                    {
                        // States 1 to 4 play a multi-part explosion from the matching effect
                        // table: each row is one frame of (dx, dy, sprite) triples relative to the
                        // enemy, drawn with a 16-pixel centering offset, and the slot frees after
                        // the last row.
                        int[][] ai = effect1Parts;
                        if(enemyState[l1] == 2)
                            ai = effect2Parts;
                        if(enemyState[l1] == 3)
                            ai = effect3Parts;
                        if(enemyState[l1] == 4)
                            ai = effect4Parts;
                        for(int i3 = 0; i3 < ai[enemyStep[l1]].length; i3 += 3)
                            currentGraphics.drawImage(spriteImages[ai[enemyStep[l1]][i3 + 2]], enemyX[l1] + ai[enemyStep[l1]][i3] - 16, enemyY[l1] + ai[enemyStep[l1]][i3 + 1] - 16, anchorFlags);

                        if(++enemyStep[l1] >= ai.length)
                            enemyState[l1] = 9;
                        if(enemyStep[l1] == 4)
                            enemySprite[l1] = 99;
                        continue;
                    }
                    if(enemyState[l1] == 5)
                    {
                        // State 5 plays a longer effect: steps 0 to 17 show the fanfare rows in
                        // order and steps 18 to 29 replay rows 6 to 17 (step minus 12).
                        int j3 = enemyStep[l1];
                        if(j3 >= 18)
                            j3 -= 12;
                        for(int j8 = 0; j8 < fanfareFrames[j3].length; j8 += 3)
                            currentGraphics.drawImage(spriteImages[fanfareFrames[j3][j8 + 2]], enemyX[l1] + fanfareFrames[j3][j8] - 16, enemyY[l1] + fanfareFrames[j3][j8 + 1] - 16, anchorFlags);

                        if(enemyStep[l1] >= 30)
                            enemyStep[l1] = 6;
                        // At step 30, type 14 moves to state 7 to spawn its follow-up enemies, on
                        // levels 1 and 5 the enemy moves to state 6, and otherwise the effect
                        // restarts from step 6.
                        if(++enemyStep[l1] >= 30)
                            if(enemyType[l1] == 14)
                            {
                                enemyState[l1] = 7;
                                enemyStep[l1] = 0;
                            } else
                            if(level == 1 || level == 5)
                                enemyState[l1] = 6;
                            else
                                enemyStep[l1] = 6;
                        continue;
                    }
                    // State 6 is a silent pause: starting from 30 (a step of 0 counts as 30) it
                    // adds 10 a frame, and after 17 frames, at 200, switches to state 8.
                    if(enemyState[l1] == 6)
                    {
                        if(enemyStep[l1] == 0)
                            enemyStep[l1] = 30;
                        enemyStep[l1] += 10;
                        if(enemyStep[l1] >= 200)
                        {
                            enemyState[l1] = 8;
                            enemyStep[l1] = 0;
                        }
                        continue;
                    }
                    // State 8 sinks the enemy 3 pixels a frame while its step speeds up, adding 1,
                    // then 3 once past 6 and 5 once past 18, and frees the slot at 40.
                    if(enemyState[l1] == 8)
                    {
                        enemyStep[l1]++;
                        if(enemyStep[l1] > 6)
                            enemyStep[l1] += 2;
                        if(enemyStep[l1] > 18)
                            enemyStep[l1] += 2;
                        enemyY[l1] += 3;
                        if(enemyStep[l1] >= 40)
                            enemyState[l1] = 9;
                        continue;
                    }
                    // State 7 waits ten frames, then spawns types 15, 37 and 38 at and around slot
                    // 13's position on paths 18, 19 and 20 and hides itself; after frame 20 the
                    // slot is freed.
                    if(enemyState[l1] == 7)
                    {
                        enemyStep[l1]++;
                        if(enemyStep[l1] >= 10)
                            if(enemyStep[l1] == 10)
                            {
                                spawnEnemy(15, enemyX[13], enemyY[13], 18);
                                spawnEnemy(37, enemyX[13] - 25, enemyY[13] - 35, 19);
                                spawnEnemy(38, enemyX[13] + 25, enemyY[13] - 35, 20);
                                enemySprite[l1] = 99;
                            } else
                            if(enemyStep[l1] > 20)
                                enemyState[l1] = 9;
                    }
                }

                // Level script: spawn enemies when their time has come
                if(3 <= gameState && gameState <= 6 && nextState != 7)
                {
                    // Spawns every event whose delay has passed this frame, repeating the check
                    // after each spawn, then counts one frame; events are consumed in order, so
                    // eventTime values are gaps between spawns.
                    do
                    {
                        // Past the last event: on levels other than 5 the level clears when
                        // eventClock reaches levelTargets[level], e.g. 735 frames after level 1's
                        // last spawn, about 48 s at 65 ms a frame. On level 5 the first pass sends
                        // slot 13 into its death state and moves eventIndex beyond the end, and
                        // the level clears at a clock of 1100.
                        if(eventIndex >= eventTime.length)
                        {
                            if(level != 5)
                            {
                                if(eventClock == levelTargets[level])
                                    nextState = 7;
                            } else
                            if(eventIndex > eventTime.length)
                            {
                                if(eventClock == 1100)
                                    nextState = 7;
                            } else
                            {
                                enemyState[13] = enemyInitialState[13];
                                enemyStep[13] = 0;
                                eventIndex++;
                            }
                        } else
                        if(eventTime[eventIndex] <= eventClock)
                        {
                            spawnEnemy(eventEnemyType[eventIndex], eventX[eventIndex], eventY[eventIndex], eventPath[eventIndex]);
                            eventIndex++;
                            eventClock = 0;
                            continue;
                        }
                        eventClock++;
                        break;
                    } while(true);
                }
                currentGraphics.setColor(255, 255, 255);
                for(int i2 = 13; i2 >= 0; i2--)
                    if(playerShotY[i2] > -16)
                    {
                        // Each active shot is drawn, tested against slots from 13 down, and on the
                        // first moving enemy it overlaps deals 1 damage and is removed; the others
                        // move up 12 pixels a frame.
                        currentGraphics.drawImage(spriteImages[13], playerShotX[i2] - 1, playerShotY[i2] - 6, anchorFlags);
                        int j4 = 13;
                        do
                        {
                            if(j4 < 0)
                                break;
                            if(enemyState[j4] == -1 && overlapsEnemy(playerShotX[i2] - 2, playerShotY[i2] - 6, 3, 11, j4))
                            {
                                enemyHealth[j4]--;
                                hitEnemy(j4, playerShotX[i2], playerShotY[i2]);
                                // A killed enemy releases its lock so no trail keeps chasing it.
                                if(enemyHealth[j4] <= 0)
                                    releaseTarget(j4);
                                // -16 marks the shot inactive, and the -12 below keeps it so.
                                playerShotY[i2] = -16;
                                break;
                            }
                            j4--;
                        } while(true);
                        playerShotY[i2] -= 12;
                    }

                for(int j2 = 19; j2 >= 0; j2--)
                {
                    if(bulletY[j2] <= -48)
                        continue;
                    int j5;
                    // Light bullets hit when the player's centre is within 3 pixels (squared 9),
                    // heavy ones within 7 (squared 49).
                    if(!bulletHeavy[j2])
                    {
                        currentGraphics.drawImage(spriteImages[20], bulletX[j2] - 3, bulletY[j2] - 3, anchorFlags);
                        j5 = 9;
                    } else
                    {
                        currentGraphics.drawImage(spriteImages[43], bulletX[j2] - 3, bulletY[j2] - 3, anchorFlags);
                        currentGraphics.drawImage(spriteImages[40 + frameCount % 3], bulletX[j2] - 16, bulletY[j2] - 16, anchorFlags);
                        j5 = 49;
                    }
                    // Bullets hurt only in state 4 and not while invincible; a hit removes the
                    // bullet and requests state 6, or 9 with no lives left.
                    if(gameState == 4 && invincibleTimer <= 0 && distanceSquared(playerX, playerY, bulletX[j2], bulletY[j2]) <= j5)
                    {
                        bulletY[j2] = -48;
                        nextState = 6;
                        if(lives == 0)
                            nextState = 9;
                        sfxCue[0] = 0;
                    }
                    // Bullets move by the step-table row from their shot code, e.g. row 1 heading
                    // 8 goes 5 pixels down a frame, and are removed 48 pixels beyond either side
                    // or 16 below the bottom.
                    bulletX[j2] += stepXTable[bulletType[j2]][bulletDir[j2]];
                    bulletY[j2] += stepYTable[bulletType[j2]][bulletDir[j2]];
                    if(bulletX[j2] <= -48 || screenWidth + 48 <= bulletX[j2] || screenHeight + 16 < bulletY[j2])
                        bulletY[j2] = -48;
                }

                // Homing volley towards the locked targets
                if(volleyStep > 0)
                {
                    // volleyStep runs from 1 to 9: steps 1 to 4 steer each trail toward its
                    // target, step 5 puts the head on the target and deals damage, and steps 6 to
                    // 9 let the tail catch up before every lock is cleared. k2 serves as a
                    // distance while steering and as a count of trails that reached a live target
                    // at step 5.
                    int k2 = 0;
                    currentGraphics.setColor(0, 190, 110);
                    for(int k4 = 3; k4 >= 0; k4--)
                        if(trailTarget[k4] >= 0 && enemyState[trailTarget[k4]] != 9)
                        {
                            if(volleyStep < 5)
                            {
                                System.arraycopy(trailX[k4], 0, trailX[k4], 1, 4);
                                System.arraycopy(trailY[k4], 0, trailY[k4], 1, 4);
                                // Steering turns at most 2 directions a frame: it tries heading-2
                                // (as +14), the heading and heading+2, keeps the one whose next
                                // point is nearest the target and moves the head one fast step
                                // (row 2). Each trail keeps five points, and the arraycopy shifts
                                // them back so index 0 is the head.
                                int j6 = (trailStep[k4] + 14) % 16;
                                int j10 = screenWidth * screenWidth * screenHeight * screenHeight;
                                for(int l9 = 2; l9 >= 0; l9--)
                                {
                                    k2 = distanceSquared(enemyX[trailTarget[k4]], enemyY[trailTarget[k4]], trailX[k4][1] + stepXTable[2][j6], trailY[k4][1] + stepYTable[2][j6]);
                                    if(j10 > k2)
                                    {
                                        j10 = k2;
                                        trailStep[k4] = j6;
                                    }
                                    j6 = (j6 + 2) % 16;
                                }

                                trailX[k4][0] = trailX[k4][1] + stepXTable[2][trailStep[k4]];
                                trailY[k4][0] = trailY[k4][1] + stepYTable[2][trailStep[k4]];
                            } else
                            if(volleyStep == 5)
                            {
                                trailX[k4][0] = enemyX[trailTarget[k4]];
                                trailY[k4][0] = enemyY[trailTarget[k4]];
                                k2++;
                            } else
                            {
                                System.arraycopy(trailX[k4], 0, trailX[k4], 1, 4);
                                System.arraycopy(trailY[k4], 0, trailY[k4], 1, 4);
                            }
                            // The trail is drawn twice, one pixel apart vertically, making it two
                            // pixels thick; the y values are restored before the second pass.
                            for(int k6 = 4; k6 >= 0; k6--)
                                trailY[k4][k6]--;

                            drawPolyline(currentGraphics, trailX[k4], trailY[k4], 5);
                            for(int l6 = 4; l6 >= 0; l6--)
                                trailY[k4][l6]++;

                            drawPolyline(currentGraphics, trailX[k4], trailY[k4], 5);
                            continue;
                        } else
                        {
                            // A trail whose target is gone or unset is marked free.
                            trailStep[k4] = -4;
                        }

                    if(volleyStep == 5)
                    {
                        // At step 5 every trail whose target is still moving deals 16 damage; when
                        // all four trails arrived (k2 == 4) and any of their hits kills, the combo
                        // multiplier rises by one and shows for 15 frames.
                        for(int l4 = 3; l4 >= 0; l4--)
                            if(trailStep[l4] >= 0 && enemyState[trailTarget[l4]] == -1)
                            {
                                trailStep[l4] = -4;
                                enemyHealth[trailTarget[l4]] -= 16;
                                if(hitEnemy(trailTarget[l4], trailX[l4][0], trailY[l4][0]) && k2 == 4)
                                    k2 = 10;
                            }

                        if(k2 == 10)
                        {
                            comboMultiplier++;
                            comboTimer = 15;
                        }
                    }
                    // After step 9 every lock and trail is cleared so new locks can be taken.
                    if(++volleyStep >= 10)
                    {
                        for(int i5 = 3; i5 >= 0; i5--)
                        {
                            trailStep[i5] = -4;
                            trailTarget[i5] = -1;
                        }

                        volleyStep = 0;
                    }
                }
                // The bonus beam lasts about 60 frames: until 29 a sparkle shows at six points, 30
                // to 39 show nothing, 40 to 59 draw two beams 13 pixels either side of bonusX
                // running down in five 32-pixel segments, and at 60 it ends; only the beam phase
                // can hurt.
                if(bonusTimer > 0)
                {
                    bonusTimer++;
                    if(bonusTimer < 30)
                    {
                        currentGraphics.drawImage(spriteImages[35 + bonusTimer % 3], bonusX - 2 - 13 - 4, bonusY, anchorFlags);
                        currentGraphics.drawImage(spriteImages[35 + bonusTimer % 3], bonusX - 2 + 13 - 4, bonusY, anchorFlags);
                        currentGraphics.drawImage(spriteImages[35 + bonusTimer % 3], bonusX - 2 - 13 + 4, bonusY, anchorFlags);
                        currentGraphics.drawImage(spriteImages[35 + bonusTimer % 3], bonusX - 2 + 13 + 4, bonusY, anchorFlags);
                        currentGraphics.drawImage(spriteImages[35 + bonusTimer % 3], bonusX - 2 - 13, bonusY + 2, anchorFlags);
                        currentGraphics.drawImage(spriteImages[35 + bonusTimer % 3], bonusX - 2 + 13, bonusY + 2, anchorFlags);
                    } else
                    if(bonusTimer < 40)
                    {
                    } else
                    if(bonusTimer < 60)
                    {
                        int l2 = 0;
                        if(bonusTimer < 46)
                            l2 = 255 - 40 * (bonusTimer - 40);
                        currentGraphics.drawImage(spriteImages[38 + bonusTimer % 2], bonusX - 13 - 13, bonusY, anchorFlags);
                        currentGraphics.drawImage(spriteImages[38 + bonusTimer % 2], bonusX - 13 + 13, bonusY, anchorFlags);
                        for(int i4 = 0; i4 < 5; i4++)
                        {
                            currentGraphics.drawImage(spriteImages[31], bonusX - 4 - 13, bonusY + 4 + 32 * i4, anchorFlags);
                            currentGraphics.drawImage(spriteImages[31], bonusX - 4 + 13, bonusY + 4 + 32 * i4, anchorFlags);
                        }

                        // The beam hits a player below bonusY within 4 pixels of either beam line:
                        // with bonusX 80 the lines cover x 63 to 71 and 89 to 97.
                        if(gameState == 4 && invincibleTimer <= 0 && playerY > bonusY && (bonusX - 4 - 13 <= playerX && playerX <= bonusX + 4 - 13 || bonusX - 4 + 13 <= playerX && playerX <= bonusX + 4 + 13))
                        {
                            nextState = 6;
                            if(lives == 0)
                                nextState = 9;
                            sfxCue[0] = 0;
                        }
                    } else
                    {
                        bonusTimer = 0;
                    }
                }
                // States 3 to 5 have player control: lock markers, locking, firing, movement, the
                // ship sprite and the intro and respawn motions.
                if(3 <= gameState && gameState <= 5)
                {
                    // Lock markers animate: a new lock (-1) draws a box 2 pixels larger than the
                    // hitbox, the next frame (-2) one at hitbox size, and after that (-3, or a
                    // trail in flight) a steady green box.
                    for(int i3 = 3; i3 >= 0; i3--)
                        if(trailTarget[i3] >= 0 && enemyState[trailTarget[i3]] == -1)
                            if(trailStep[i3] == -1)
                            {
                                currentGraphics.setColor(255, 255, 255);
                                currentGraphics.drawRect(enemyX[trailTarget[i3]] + enemyHitbox[trailTarget[i3]][0] - 2, enemyY[trailTarget[i3]] + enemyHitbox[trailTarget[i3]][1] - 2, enemyHitbox[trailTarget[i3]][2] + 4, enemyHitbox[trailTarget[i3]][3] + 4);
                                trailStep[i3] = -2;
                            } else
                            if(trailStep[i3] == -2)
                            {
                                currentGraphics.setColor(255, 255, 255);
                                currentGraphics.drawRect(enemyX[trailTarget[i3]] + enemyHitbox[trailTarget[i3]][0], enemyY[trailTarget[i3]] + enemyHitbox[trailTarget[i3]][1], enemyHitbox[trailTarget[i3]][2], enemyHitbox[trailTarget[i3]][3]);
                                trailStep[i3] = -3;
                            } else
                            if(trailStep[i3] == -3 || trailStep[i3] >= 0)
                            {
                                currentGraphics.setColor(0, 190, 110);
                                currentGraphics.drawRect(enemyX[trailTarget[i3]] + enemyHitbox[trailTarget[i3]][0], enemyY[trailTarget[i3]] + enemyHitbox[trailTarget[i3]][1], enemyHitbox[trailTarget[i3]][2], enemyHitbox[trailTarget[i3]][3]);
                            }

                    int i1 = 10;
                    // Player control starts 10 frames into the state.
                    if(frameCount >= 10)
                    {
                        // New locks and a launch happen only while no volley is in flight.
                        if(volleyStep == 0)
                        {
                            // Lock onto the nearest enemy in front of the player
                            int i5 = -1;
                            // Finds the moving enemy whose hitbox spans x = playerX-7 or playerX+7
                            // and is nearest the player vertically, skipping enemies held by a
                            // trail in use; at most one new lock is taken per frame, in the
                            // highest free trail slot.
                            int j5 = 0;
                            for(int l5 = 13; l5 >= 0; l5--)
                                if(enemyState[l5] == -1)
                                {
                                    i = enemyX[l5] + enemyHitbox[l5][0];
                                    if ((i <= playerX - 7 && playerX - 7 <= i + enemyHitbox[l5][2] ||
                                            i <= playerX + 7 && playerX + 7 <= i + enemyHitbox[l5][2]) &&
                                            (i5 < 0 || j5 > Math.abs(enemyY[l5] - playerY)))
                                    {
                                        int i8;
                                        for(i8 = 3; i8 >= 0 && !(trailStep[i8] != -4 && trailTarget[i8] == l5); i8--)
                                        {}
                                        if(i8 < 0)
                                        {
                                            i5 = l5;
                                            j5 = Math.abs(enemyY[l5] - playerY);
                                        }
                                    }
                                }

                            if(i5 >= 0)
                            {
                                for(int j8 = 3; j8 >= 0; j8--)
                                    if(trailStep[j8] == -4)
                                    {
                                        trailTarget[j8] = i5;
                                        trailStep[j8] = -1;
                                        // Sound slot 1 gets cue 2 for trail slot 0 and 3 for the
                                        // others, unless a beam cue (1) is waiting.
                                        if(sfxCue[1] != 1)
                                            if(j8 == 0)
                                                sfxCue[1] = 2;
                                            else
                                                sfxCue[1] = 3;
                                        break;
                                    }

                            }
                            // Command 20 launches the volley: each held lock becomes a trail
                            // starting at the player, slots 0 and 2 heading down-right (direction
                            // 5) and slots 1 and 3 down-left (11), with slots 2 and 3 starting 2
                            // pixels lower.
                            if(pendingCommand == 20)
                            {
                                pendingCommand = -222;
                                volleyStep = 1;
                                for(int k8 = 3; k8 >= 0; k8--)
                                    if(trailStep[k8] != -4)
                                    {
                                        trailStep[k8] = 5 + k8 % 2 * 6;
                                        for(int l8 = 4; l8 >= 0; l8--)
                                        {
                                            trailX[k8][l8] = playerX;
                                            trailY[k8][l8] = playerY + k8 / 2 * 2;
                                        }

                                        if(sfxCue[1] != 1)
                                            sfxCue[1] = 4;
                                    }

                            }
                        }
                        // Command 5, from pressing the 5 key, fires two shots 6 pixels apart into
                        // the highest free shot slots and restarts the hold counter.
                        if(pendingCommand == 5)
                        {
                            pendingCommand = -222;
                            int j1 = 0;
                            for(int k5 = 13; k5 >= 0; k5--)
                                if(playerShotY[k5] <= -16)
                                {
                                    playerShotX[k5] = (playerX - 3) + 6 * j1;
                                    playerShotY[k5] = playerY - 14;
                                    if(++j1 >= 2)
                                        break;
                                }

                            fireHoldCounter = 0;
                        } else
                        if((0x20 & pollKeys()) != 0)
                        {
                            // Holding the 5 key fires two more shots every second frame from the
                            // sixth held frame; the counter drops back to 40 at 400 so it stays
                            // above 6 while held. While it is 6 or more the ship moves at half
                            // speed.
                            if(++fireHoldCounter >= 6 && fireHoldCounter % 2 == 0)
                            {
                                if(fireHoldCounter >= 400)
                                    fireHoldCounter = 40;
                                int l2 = 0;
                                for(int l5 = 13; l5 >= 0; l5--)
                                    if(playerShotY[l5] <= -16)
                                    {
                                        playerShotX[l5] = (playerX - 3) + 6 * l2;
                                        playerShotY[l5] = playerY - 14;
                                        if(++l2 >= 2)
                                            break;
                                    }

                            }
                        } else
                        {
                            fireHoldCounter = 0;
                        }
                        i1 = 10;
                        // Diagonals come from two direction keys or the corner number keys
                        int j3;
                        // Movement reads the held-key mask: arrow bits 0x10000 left, 0x20000 up,
                        // 0x40000 right, 0x80000 down, and number key n as bit 1<<n. Diagonals are
                        // tested first (up-left or 1, down-left or 7, up-right or 3, down-right or
                        // 9), then up or 2, down or 8, left or 4 and right or 6.
                        if(((j3 = pollKeys()) & 0x30000) != 0x30000 && (2 & j3) == 0)
                        {
                            if(((j3 & 0x90000) != 0x90000) && (0x80 & j3) == 0)
                            {
                                if(((j3 & 0x60000) != 0x60000) && (8 & j3) == 0)
                                {
                                    if(((j3 & 0xc0000) != 0xc0000) && (0x200 & j3) == 0)
                                    {
                                        // Straight moves step 2 pixels vertically or 3
                                        // horizontally and diagonals 2 across and 1 up or down,
                                        // each doubled while the fire hold counter is under 6; i1
                                        // picks the ship sprite, 10 level, 11 moving left, 12
                                        // moving right.
                                        if((0x20004 & j3) != 0)
                                        {
                                            playerY -= 2;
                                            if(fireHoldCounter < 6)
                                                playerY -= 2;
                                        } else
                                        if((0x80100 & j3) != 0)
                                        {
                                            playerY += 2;
                                            if(fireHoldCounter < 6)
                                                playerY += 2;
                                        } else
                                        if((0x10010 & j3) != 0)
                                        {
                                            playerX -= 3;
                                            i1 = 11;
                                            if(fireHoldCounter < 6)
                                                playerX -= 3;
                                        } else
                                        if((0x40040 & j3) != 0)
                                        {
                                            playerX += 3;
                                            i1 = 12;
                                            if(fireHoldCounter < 6)
                                                playerX += 3;
                                        }
                                    } else
                                    {
                                        playerX += 2;
                                        playerY++;
                                        i1 = 12;
                                        if(fireHoldCounter < 6)
                                        {
                                            playerX += 2;
                                            playerY++;
                                        }
                                    }
                                } else
                                {
                                    playerX += 2;
                                    playerY--;
                                    i1 = 12;
                                    if(fireHoldCounter < 6)
                                    {
                                        playerX += 2;
                                        playerY--;
                                    }
                                }
                            } else
                            {
                                playerX -= 2;
                                playerY++;
                                i1 = 11;
                                if(fireHoldCounter < 6)
                                {
                                    playerX -= 2;
                                    playerY++;
                                }
                            }
                        } else
                        {
                            playerX -= 2;
                            playerY--;
                            i1 = 11;
                            if(fireHoldCounter < 6)
                            {
                                playerX -= 2;
                                playerY--;
                            }
                        }
                        // Keeps the ship's centre at least 8 pixels inside the play area.
                        if(playerY < 8)
                            playerY = 8;
                        if(playerX < 8)
                            playerX = 8;
                        if(playerY > screenHeight - 8)
                            playerY = screenHeight - 8;
                        if(playerX > screenWidth - 8)
                            playerX = screenWidth - 8;
                    }
                    // While invincible the ship flickers: on three frames of every six the
                    // alternate sprite (index +25) is drawn and the timer drops, so a timer of 34
                    // lasts about 68 frames, roughly 4.4 s.
                    if(invincibleTimer > 0 && frameCount % 6 <= 2)
                    {
                        currentGraphics.drawImage(spriteImages[i1 + 25], playerX - 8, playerY - 8, anchorFlags);
                        invincibleTimer--;
                    } else
                    {
                        currentGraphics.drawImage(spriteImages[i1], playerX - 8, playerY - 8, anchorFlags);
                    }
                    // The level intro raises the ship 4 pixels a frame for 10 frames and scrolls
                    // fast for 20 frames with scrollSpeeds[level*4-4] (overlay) and [level*4-2]
                    // (base), then slower with [level*4-3] and [level*4-1]; for level 1 that is 20
                    // and 7, then 14 and 4. The title shakes in, holds from 30, shakes out from 55
                    // and play begins at 64.
                    if(gameState == 3)
                    {
                        if(frameCount < 10)
                            playerY -= 4;
                        if(frameCount < 20)
                        {
                            mapScrollX -= scrollSpeeds[level * 4 - 2];
                            mapScrollY -= scrollSpeeds[level * 4 - 2];
                            layerScrollY -= scrollSpeeds[level * 4 - 4];
                            shakeAmount = 600;
                        } else
                        {
                            mapScrollX -= scrollSpeeds[level * 4 - 1];
                            mapScrollY -= scrollSpeeds[level * 4 - 1];
                            layerScrollY -= scrollSpeeds[level * 4 - 3];
                            drawShakenImage(tileImages[0], (screenWidth - tileImages[0].getWidth()) / 2, 40);
                            if(frameCount < 30)
                                shakeAmount /= 2;
                            else
                            if(frameCount < 55)
                                shakeAmount = 1;
                            else
                            if(frameCount < 64)
                                shakeAmount *= 2;
                            else
                                gameState = 4;
                        }
                    }
                    // Respawn raises the ship 4 pixels a frame and hands over to play at frame 9.
                    if(gameState == 5)
                    {
                        playerY -= 4;
                        if(frameCount >= 9)
                            gameState = 4;
                    }
                } else
                if(gameState == 7)
                {
                    // State 7 starts at frameCount -30, giving 30 frames before the jingle at 0;
                    // from 30 the ship flies up 15 pixels a frame. Input is ignored until 40, then
                    // the clear banner shakes in; any command before 90 jumps to 100, frames 90 to
                    // 99 pass twice as fast below level 5, and at 100 the next level starts
                    // through state 3.
                    if(frameCount < 30)
                    {
                        if(frameCount == 0)
                        {
                            stopMusic();
                            playJingle(7);
                            startPlayer(jinglePlayer);
                        }
                        currentGraphics.drawImage(spriteImages[10], playerX - 8, playerY - 8, anchorFlags);
                    } else
                    {
                        currentGraphics.drawImage(spriteImages[10], playerX - 8, (playerY - 8) + (30 - frameCount) * 15, anchorFlags);
                    }
                    if(frameCount < 40)
                    {
                        pendingCommand = -222;
                        shakeAmount = 600;
                    } else
                    {
                        drawShakenImage(spriteImages[26], (screenWidth - spriteImages[26].getWidth()) / 2, 40);
                        shakeAmount /= 2;
                        if(frameCount < 90)
                        {
                            if(pendingCommand >= 0)
                                frameCount = 100;
                        } else
                        if(frameCount < 100)
                        {
                            if(level < 5)
                                frameCount++;
                        } else
                        {
                            level++;
                            nextState = 3;
                        }
                    }
                } else
                if(gameState == 6 || gameState == 9)
                {
                    // Frames 0 to 5 show the ship exploding; state 6 then removes a life and
                    // respawns at frame 9, while state 9 continues with the banners below.
                    if(frameCount < 10)
                    {
                        if(frameCount < 6)
                            currentGraphics.drawImage(spriteImages[14 + frameCount], playerX - 16, playerY - 16, anchorFlags);
                        else
                        if(frameCount == 9 && gameState == 6)
                        {
                            lives--;
                            nextState = 5;
                        }
                    } else
                    if(frameCount < 20)
                    {
                        // Frames 10 to 29 shake in two banners, 30 to 179 hold them and wait for a
                        // command, 180 to 189 shake them out with a jingle, 190 to 274 show a
                        // third banner, and then the title menu follows.
                        if(frameCount == 10)
                            shakeAmount = 600;
                        drawShakenImage(spriteImages[24], (screenWidth - spriteImages[24].getWidth()) / 2, 40);
                        shakeAmount /= 2;
                    } else
                    if(frameCount < 30)
                    {
                        if(frameCount == 20)
                            shakeAmount = 600;
                        drawShakenImage(spriteImages[25], (screenWidth - spriteImages[25].getWidth()) / 2, 60);
                        shakeAmount /= 2;
                        int j2 = shakeAmount;
                        shakeAmount = 0;
                        drawShakenImage(spriteImages[24], (screenWidth - spriteImages[24].getWidth()) / 2, 40);
                        shakeAmount = j2;
                        pendingCommand = -222;
                    } else
                    if(frameCount < 180)
                    {
                        shakeAmount = 0;
                        drawShakenImage(spriteImages[24], (screenWidth - spriteImages[24].getWidth()) / 2, 40);
                        drawShakenImage(spriteImages[25], (screenWidth - spriteImages[25].getWidth()) / 2, 60);
                        // Command 1 continues from the start of the same level with 2 lives: the
                        // high score is saved and the score becomes its last digit plus one,
                        // capped at 9, so 123456 becomes 7.
                        if(pendingCommand == 1)
                        {
                            saveScore(false);
                            score %= 10;
                            if(score != 9)
                                score++;
                            nextBonusScore = 1000000;
                            lives = 2;
                            nextState = 3;
                        }
                        // Command 9 skips the wait to frame 179.
                        if(pendingCommand == 9)
                            frameCount = 179;
                    } else
                    if(frameCount < 190)
                    {
                        if(frameCount == 180)
                        {
                            shakeAmount = 1;
                            playJingle(8);
                            startPlayer(jinglePlayer);
                        }
                        drawShakenImage(spriteImages[24], (screenWidth - spriteImages[24].getWidth()) / 2, 40);
                        drawShakenImage(spriteImages[25], (screenWidth - spriteImages[25].getWidth()) / 2, 60);
                        shakeAmount *= 2;
                    } else
                    if(frameCount < 200)
                    {
                        if(frameCount == 190)
                            shakeAmount = 600;
                        drawShakenImage(spriteImages[23], (screenWidth - spriteImages[23].getWidth()) / 2, 40);
                        shakeAmount /= 2;
                    } else
                    if(frameCount < 275)
                    {
                        if(frameCount == 200)
                            pendingCommand = -222;
                        drawShakenImage(spriteImages[23], (screenWidth - spriteImages[23].getWidth()) / 2, 40);
                        // Commands 20 or 21 jump to 284, past 275, so the menu follows on the next
                        // frame.
                        if(pendingCommand == 20 || pendingCommand == 21)
                            frameCount = 284;
                    } else
                    {
                        nextState = 1;
                    }
                }
                drawBorder(currentGraphics);
                // Extra lives come at 1,000,000 and then every 4,000,000 while the threshold is at
                // most 5,000,000, which gives lives at 1,000,000 and 5,000,000 only.
                if(nextBonusScore <= 5000000 && score >= nextBonusScore)
                {
                    lives++;
                    nextBonusScore += 4000000;
                    sfxCue[0] = 14;
                }
                // HUD positions subtract the current translation so they land in screen
                // coordinates while the play area is translated.
                drawScore(score, 15, 8 - currentGraphics.getTranslateY());
                for(int k3 = 0; k3 < lives; k3++)
                    currentGraphics.drawImage(spriteImages[30], (screenWidth - 4 - 10 - 10 * k3) - currentGraphics.getTranslateX() + 2, 7 - currentGraphics.getTranslateY(), anchorFlags);

                int l3 = 1;
                // The combo multiplier shows for comboTimer frames with up to three right-aligned
                // digits; at least one digit is drawn and the loop stops at the first zero
                // quotient, so 12 draws 2 and then 1.
                if(comboTimer > 0)
                {
                    currentGraphics.drawImage(spriteImages[33], (screenWidth - 4 - 5 - 20) - currentGraphics.getTranslateX() + 2, 18 - currentGraphics.getTranslateY(), anchorFlags);
                    for(int k5 = 0; k5 < 3 && (comboMultiplier / l3 != 0 || k5 == 0); k5++)
                    {
                        currentGraphics.drawImage(spriteImages[comboMultiplier / l3 % 10], (screenWidth - 4 - 5 - k5 * 5) - currentGraphics.getTranslateX() + 2, 18 - currentGraphics.getTranslateY(), anchorFlags);
                        l3 *= 10;
                    }

                    comboTimer--;
                }
                // Sound cue slots: a waiting cue is taken once its timer has run out, setting a
                // hold of 4 frames (50 for cue 1, 0 for cue 3) and clearing the cue; with 1 to 4
                // frames left it waits, and a cue raised while the timer is above 4 is dropped.
                for(int i4 = 1; i4 >= 0; i4--)
                {
                    if(sfxTimer[i4] > 0)
                        sfxTimer[i4]--;
                    if(sfxCue[i4] < 0)
                        continue;
                    if(sfxTimer[i4] <= 0)
                    {
                        sfxTimer[i4] = 4;
                        if(sfxCue[i4] == 1)
                            sfxTimer[i4] = 50;
                        if(sfxCue[i4] == 3)
                            sfxTimer[i4] = 0;
                        sfxCue[i4] = -1;
                        continue;
                    }
                    if(sfxTimer[i4] > 4)
                        sfxCue[i4] = -1;
                }

                waitFrame();
                // frameCount wraps from 10000 back to 1000, staying above every threshold the
                // state sequences compare against.
                if(++frameCount > 9999)
                    frameCount = 1000;
                repaint();
                serviceRepaints();
                // Pause menu
                if(pendingCommand == 21 || pendingCommand == 22 || pauseRequested)
                {
                    // Commands 21 or 22 or a hide request open a blocking two-entry menu, redrawn
                    // every 20 ms; up and down (17 and 19) wrap between entries and 20 or 21
                    // choose. Entry 0 resumes the music, entry 1 saves a new high score and
                    // returns to the title menu.
                    pauseRequested = false;
                    stopMusic();
                    inPause = true;
                    pauseIndex = 0;
                    pendingCommand = -222;
                    do
                    {
                        int l = 75;
                        int i5 = 17;
                        currentGraphics.setColor(0);
                        currentGraphics.fillRect(0, l - 5, screenWidth, 7 + 2 * i5);
                        currentGraphics.setColor(0, 0, 130);
                        currentGraphics.fillRect(0, l - 1 + i5 * pauseIndex, screenWidth, i5 - 1);
                        currentGraphics.setColor(255, 255, 255);
                        currentGraphics.drawString(texts[3], screenWidth / 2 + 0, l - 2, Graphics.TOP | Graphics.HCENTER);
                        currentGraphics.drawString(texts[4], screenWidth / 2 + 0, l + i5 - 2, Graphics.TOP | Graphics.HCENTER);
                        repaint();
                        serviceRepaints();
                        Thread.sleep(20L);
                        if(pendingCommand != 20 && pendingCommand != 21)
                        {
                            if(pendingCommand == 17 || pendingCommand == 19)
                            {
                                if(pendingCommand == 17)
                                {
                                    pauseIndex--;
                                    if(pauseIndex < 0)
                                        pauseIndex = 1;
                                }
                                if(pendingCommand == 19)
                                {
                                    pauseIndex++;
                                    if(pauseIndex > 1)
                                        pauseIndex = 0;
                                }
                                pendingCommand = -222;
                                repaint();
                                serviceRepaints();
                            }
                            continue;
                        }
                        if(pauseIndex == 0)
                        {
                            if(soundOn > 0)
                                resumeMusic();
                        } else
                        if(pauseIndex == 1)
                        {
                            if(score > highScore)
                            {
                                highScore = score;
                                saveScore(false);
                            }
                            nextState = 1;
                        }
                        pendingCommand = -222;
                        inPause = false;
                        break;
                    } while(true);
                }
                // Cheat code toggles permanent invincibility
                if(cheatActive)
                {
                    // The toggle works both ways: a timer under 1000 becomes effectively endless
                    // invincibility and a larger one is cleared; the sequence must then be entered
                    // again.
                    if(invincibleTimer < 1000)
                        invincibleTimer = 999999;
                    else
                        invincibleTimer = 0;
                    resetCheat();
                }
            } while(true);
        }
        catch(Exception exception) { }
    }

    /**
     * Draws the border image at the screen's top-left by cancelling the translation, then black
     * edges in the current, translated coordinates.
     */
    public void drawBorder(Graphics graphics)
    {
        graphics.drawImage(borderImage, 0 - graphics.getTranslateX(), 0 - graphics.getTranslateY(), anchorFlags);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 2, screenHeight);
        graphics.fillRect(screenWidth - 2, 0, 2, screenHeight);
        graphics.fillRect(0, 0, screenWidth, 2);
        graphics.fillRect(0, screenHeight - 3, screenWidth, 3);
    }

    /**
     * During play, hiding the canvas asks for the pause menu at the end of the current frame and
     * clears held keys so the ship stops moving.
     */
    public void hideNotify()
    {
        if(3 <= gameState)
        {
            pauseRequested = true;
            keyState = 0;
        }
    }

    /**
     * Runs the entry work for gameState after resetting frameCount. The checks run in order in one
     * call, so a block that changes gameState lets a later block run too, as state 3 does for
     * level 6. States 0, 1 and 8 block here: 0 loads, 1 runs the title menu until a choice, 8
     * plays the ending.
     */
    private void enterState()
        throws Exception
    {
        frameCount = 0;
        if(gameState == 0)
        {
            loadAssets();
            nextState = 1;
        }
        if(gameState == 1)
        {
            // The title screens use the whole screen, so the play-area translation is undone and
            // the full size restored.
            currentGraphics.translate(0 - currentGraphics.getTranslateX(), 0 - currentGraphics.getTranslateY());
            screenHeight = getHeight();
            screenWidth = getWidth();
            showMessage(0, "");
            showMessage(1, "");
            stopMusic();
            playJingle(0);
            startPlayer(jinglePlayer);
            int i;
            // i halves from 600 and frames are drawn only for even values (600, 300, 150, 18, 4,
            // 2); drawImageCentered centres the 97 by 32 logo in a box that grows by 2i on each
            // side, so the logo lands at x (screenWidth-97)/2, y 40 in every frame.
            for(i = 600; i > 1; i /= 2)
            {
                if(i % 2 == 1)
                    continue;
                currentGraphics.setColor(0);
                currentGraphics.fillRect(0, 0, screenWidth, screenHeight);
                drawImageCentered(currentGraphics, spriteImages[22], (screenWidth - 97) / 2 - i * 2, 40 - i, 97 + i * 4, 32 + i * 2, 0, 0, 97, 32);
                repaint();
                serviceRepaints();
                waitFrame();
            }

            // The main title image then shakes in: shakeAmount halves from 600 and frames are
            // drawn on even values.
            shakeAmount = 600;
            while(shakeAmount > 1)
            {
                if(shakeAmount % 2 != 1)
                {
                    currentGraphics.setColor(0);
                    currentGraphics.fillRect(0, 0, screenWidth, screenHeight);
                    currentGraphics.drawImage(spriteImages[22], (screenWidth - 97) / 2, 40, anchorFlags);
                    drawShakenImage(spriteImages[21], (screenWidth - spriteImages[21].getWidth()) / 2, 40);
                    repaint();
                    serviceRepaints();
                    waitFrame();
                }
                shakeAmount /= 2;
            }
            // j is the jitter size of the logo copies, growing 1, 2, 4, 7, 11 and so on until it
            // reaches 600 and restarts at 1; k counts the starts, and once it passes 4 the jitter
            // stops.
            int j = 1;
            int k = 0;
            level = 1;
            score = 0;
            shakeAmount = 0;
            nextState = -1;
            pendingCommand = -222;
            do
            {
                if(j == 1)
                    k++;
                j += j / 2 + 1;
                if(j >= 600)
                    j = 1;
                currentGraphics.setColor(0);
                currentGraphics.fillRect(0, 0, screenWidth, screenHeight);
                currentGraphics.drawImage(spriteImages[22], (screenWidth - 97) / 2, 40, anchorFlags);
                drawShakenImage(spriteImages[21], (screenWidth - 97) / 2, 40);
                // Up to 16 mirrored pairs of copies are drawn at a random offset below j; once k
                // is above 4 a single pair at offset 0 is drawn.
                for(int j3 = 15; j3 >= 0; j3--)
                {
                    int k2;
                    if(k > 4)
                        k2 = 0;
                    else
                        k2 = (random.nextInt() >>> 1) % j;
                    currentGraphics.drawImage(spriteImages[21], (screenWidth - 97) / 2 + k2, 40, anchorFlags);
                    currentGraphics.drawImage(spriteImages[21], (screenWidth - 97) / 2 - k2, 40, anchorFlags);
                    if(k > 4)
                        break;
                }

                // Four image entries: 0 starts a game, 1 toggles sound (image 3 replaces 2 when
                // sound is off), 2 opens the help page and 3 exits.
                if(menuState == 0)
                {
                    int k1 = 13;
                    int l1 = 96;
                    currentGraphics.setColor(0, 0, 180);
                    int ai[] = {
                        0, 2, 4, 5
                    };
                    if(soundOn == 0)
                        ai[1] = 3;
                    int l = menuImages[ai[menuIndex]].getWidth();
                    // The highlight bar matches the selected entry's image width plus 4, at
                    // 13-pixel spacing from y 95.
                    currentGraphics.fillRect((screenWidth - l) / 2 - 2, (l1 - 1) + menuIndex * k1, l + 4, 10);
                    for(int i4 = 0; i4 < ai.length; i4++)
                        currentGraphics.drawImage(menuImages[ai[i4]], (screenWidth - menuImages[ai[i4]].getWidth()) / 2, l1 + i4 * k1 + 7, Graphics.BOTTOM | Graphics.LEFT);

                    currentGraphics.drawImage(spriteImages[27], 43, screenHeight - 35, anchorFlags);
                    drawScore(highScore, 92, screenHeight - 35);
                    currentGraphics.drawImage(spriteImages[32], (screenWidth - 90) / 2, screenHeight - 23, anchorFlags);
                    if(pendingCommand == 17 || pendingCommand == 19)
                    {
                        if(pendingCommand == 17)
                        {
                            menuIndex--;
                            if(menuIndex < 0)
                                menuIndex = ai.length - 1;
                        }
                        if(pendingCommand == 19)
                        {
                            menuIndex++;
                            if(menuIndex > ai.length - 1)
                                menuIndex = 0;
                        }
                        // Moving onto entry 1 also resets the help scroll position.
                        if(menuIndex == 1)
                            helpScroll = 0;
                    } else
                    if(pendingCommand == 20 || pendingCommand == 21)
                        if(menuIndex == 0)
                        {
                            // Starting a game shakes the title out (shakeAmount doubling from 1 to
                            // 600), slides the logo away, sets up a new game with 2 lives and
                            // leaves the menu loop; runGameLoop then enters state 3 with level 1,
                            // set above.
                            shakeAmount = 1;
                            for(; shakeAmount < 600; shakeAmount *= 2)
                            {
                                currentGraphics.setColor(0);
                                currentGraphics.fillRect(0, 0, screenWidth, screenHeight);
                                currentGraphics.drawImage(spriteImages[22], (screenWidth - 97) / 2, 40, anchorFlags);
                                drawShakenImage(spriteImages[21], (screenWidth - 97) / 2, 40);
                                repaint();
                                serviceRepaints();
                                waitFrame();
                            }

                            for(int i2 = 1; i2 < 600; i2 *= 2)
                            {
                                currentGraphics.setColor(0);
                                currentGraphics.fillRect(0, 0, screenWidth, screenHeight);
                                // Here the box grows by 6i while x moves back only 2i, so the logo
                                // shifts right by i, 64 pixels at i = 64.
                                drawImageCentered(currentGraphics, spriteImages[22], (screenWidth - 97) / 2 - i2 * 2, 40 - i2, 97 + i2 * 6, 32 + i2 * 2, 0, 0, 97, 32);
                                repaint();
                                serviceRepaints();
                                waitFrame();
                            }

                            pendingCommand = -222;
                            nextState = 3;
                            nextBonusScore = 1000000;
                            lives = 2;
                            comboTimer = 0;
                            break;
                        } else
                        if(menuIndex == 1)
                        {
                            // Toggles between 0 and 1 and writes the setting to record 2 at once.
                            if(soundOn == 0)
                                soundOn = 1;
                            else
                                soundOn = 0;
                            saveSoundSetting();
                        } else
                        if(menuIndex == 2)
                        {
                            helpScroll = 0;
                            menuState = 1;
                            pendingCommand = -222;
                        } else
                        if(menuIndex == 3)
                        {
                            // Exit saves the high score and returns; runGameLoop sees
                            // exitRequested and stops.
                            exitRequested = true;
                            pendingCommand = -222;
                            saveScore(false);
                            return;
                        }
                } else
                if(menuState == 1)
                {
                    // The about text is wrapped to 160 pixels on every pass and six lines are
                    // shown from helpScroll; up and down scroll between 0 and the line count minus
                    // six, and any other command returns to the menu.
                    Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
                    String as[] = wrapText(aboutText, font, 160);
                    if(pendingCommand == 17 || pendingCommand == 19)
                    {
                        if(pendingCommand == 17)
                            if(helpScroll > 0)
                                helpScroll--;
                        if(pendingCommand == 19)
                            if(helpScroll < as.length - linesPerPage)
                                helpScroll++;
                    } else
                    if(pendingCommand != -222)
                        menuState = 0;
                    int l2 = 18;
                    int i1 = 86;
                    currentGraphics.setColor(0);
                    currentGraphics.fillRect(0, i1, screenWidth, (screenHeight - i1) - 50);
                    currentGraphics.setColor(255, 255, 255);
                    currentGraphics.setFont(font);
                    // Small triangles of three shrinking lines mark more text above and below.
                    if(helpScroll != 0 && as.length > linesPerPage)
                    {
                        currentGraphics.drawLine(screenWidth / 2 - 2, ((i1 + 8) - 2) - 7, screenWidth / 2 + 3, ((i1 + 8) - 2) - 7);
                        currentGraphics.drawLine(screenWidth / 2 - 1, ((i1 + 8) - 3) - 7, screenWidth / 2 + 2, ((i1 + 8) - 3) - 7);
                        currentGraphics.drawLine(screenWidth / 2, ((i1 + 8) - 4) - 7, screenWidth / 2 + 1, ((i1 + 8) - 4) - 7);
                    }
                    for(int j5 = 0; j5 < linesPerPage; j5++)
                        if(helpScroll + j5 < as.length)
                            currentGraphics.drawString(as[helpScroll + j5], screenWidth / 2, (i1 + 3) + j5 * l2, Graphics.TOP | Graphics.HCENTER);

                    currentGraphics.setFont(Font.getDefaultFont());
                    i1 += 2;
                    if(helpScroll < as.length - linesPerPage)
                    {
                        currentGraphics.drawLine(screenWidth / 2 - 2, i1 + l2 * linesPerPage + 1, screenWidth / 2 + 3, i1 + l2 * linesPerPage + 1);
                        currentGraphics.drawLine(screenWidth / 2 - 1, i1 + l2 * linesPerPage + 2, screenWidth / 2 + 2, i1 + l2 * linesPerPage + 2);
                        currentGraphics.drawLine(screenWidth / 2, i1 + l2 * linesPerPage + 3, screenWidth / 2 + 1, i1 + l2 * linesPerPage + 3);
                    }
                    repaint();
                    serviceRepaints();
                } else
                if(menuState == 2 && pendingCommand != -222)
                    menuState = 0;
                // Every menu pass consumes the command, repaints and waits 30 ms.
                pendingCommand = -222;
                repaint();
                serviceRepaints();
                try
                {
                    Thread.sleep(30L);
                }
                catch(Exception exception) { }
            } while(true);
        }
        if(gameState == 3)
        {
            // The ship starts centred at y 160 without invincibility, and every lock, shot, bullet
            // and enemy slot is cleared so nothing from the previous level remains.
            playerX = screenWidth / 2;
            playerY = 160;
            invincibleTimer = 0;
            fireHoldCounter = 0;
            volleyStep = 0;
            comboMultiplier = 1;
            comboTimer = 0;
            for(int k4 = 3; k4 >= 0; k4--)
            {
                trailStep[k4] = -4;
                trailTarget[k4] = -1;
            }

            for(int i5 = 13; i5 >= 0; i5--)
                playerShotY[i5] = -16;

            for(int l5 = 19; l5 >= 0; l5--)
                bulletY[l5] = -48;

            for(int l3 = 13; l3 >= 0; l3--)
                enemyState[l3] = 9;

            bonusTimer = 0;
            // From here on drawing is translated by viewOffsetX and viewOffsetY so (0,0) is the
            // play area's top-left, and screenWidth and screenHeight describe the play area: 180
            // high and 14 narrower than the screen.
            currentGraphics.translate(viewOffsetX - currentGraphics.getTranslateX(), viewOffsetY - currentGraphics.getTranslateY());
            screenHeight = 180;
            screenWidth = getWidth() - 14;
            loadLevel(false);
            // Scrolling starts at the last pixel row of each map, 1599 for 100 rows, and moves
            // toward 0; mapScrollY 0 makes the first drawScene rebuild the full buffer.
            mapScrollX = mapTiles.length * 16 - 1;
            mapScrollY = 0;
            layerScrollY = overlayTiles.length * 16 - 1;
            eventIndex = 0;
            eventClock = 0;
            shakeAmount = 600;
            sfxCue[0] = -1;
            sfxCue[1] = -1;
            sfxTimer[0] = 0;
            sfxTimer[1] = 0;
            // startPlayer starts the level music that loadLevel prepared.
            if(level != 6)
                showMessage(0, texts[2]);
            startPlayer(musicPlayer);
            currentGraphics.setColor(backgroundColor);
            currentGraphics.fillRect(0, 0, 160, screenHeight + 16);
            // Draws the first ten rows directly; rows before map row 0 stay background here
            // instead of wrapping.
            for(int j4 = 9; j4 >= 0; j4--)
            {
                int i6 = mapScrollX / 16 + j4 - 9;
                for(int k6 = 9; k6 >= 0; k6--)
                    if(i6 >= 0 && mapTiles[i6][k6] != 0)
                        currentGraphics.drawImage(tileImages[mapTiles[i6][k6]], k6 * 16, j4 * 16, anchorFlags);

            }

            // Level 6 switches to state 8, and since the state 8 block below runs in this same
            // call, the ending plays now.
            if(level == 6)
                gameState = 8;
        }
        if(gameState == 5)
        {
            // The ship returns to y 160 with 34 frames of invincibility countdown and the combo
            // reset; x stays where the life was lost.
            playerY = 160;
            invincibleTimer = 34;
            fireHoldCounter = 0;
            comboMultiplier = 1;
            sfxCue[0] = -1;
            sfxCue[1] = -1;
        }
        if(gameState == 7)
        {
            // Records the highest level reached, removes bullets and sends every moving enemy into
            // its death animation, releasing its lock.
            stopMusic();
            if(maxLevel < level)
                maxLevel = level;
            for(int k5 = 19; k5 >= 0; k5--)
                bulletY[k5] = -48;

            for(int i6 = 13; i6 >= 0; i6--)
                if(enemyState[i6] == -1)
                {
                    enemyState[i6] = enemyInitialState[i6];
                    enemyStep[i6] = 0;
                    releaseTarget(i6);
                    sfxCue[0] = 0;
                }

            bonusTimer = 0;
            // Starting at -30 gives the remaining death animations 30 frames before the
            // level-clear sequence in runGameLoop reaches frame 0.
            frameCount = -30;
        }
        // Level clear and game over both raise and save the high score.
        if(gameState == 9 || gameState == 7)
        {
            if(score > highScore)
                highScore = score;
            saveScore(false);
        }
        if(gameState == 8)
        {
            // Ending sequence
            nextState = 1;
            // nextState is set first so returning at any point leads to the title menu; frameCount
            // 197 drives drawScene's final picture, and the ship is placed 200 pixels below the
            // play area.
            pendingCommand = -222;
            frameCount = 197;
            playerY = screenHeight + 200;
            // For i1 from 50 down to 0 the play area is covered in grey from 250 down to 0, and
            // the last ten passes show the scene; commands 20 or 21 return early.
            for(int i1 = 50; i1 >= -10; i1--)
            {
                drawScene(currentGraphics);
                if(i1 >= 0)
                {
                    currentGraphics.setColor(i1 * 5, i1 * 5, i1 * 5);
                    currentGraphics.fillRect(0, 0, screenWidth, screenHeight);
                }
                drawBanner(texts[18], currentGraphics, 100);
                drawBorder(currentGraphics);
                repaint();
                serviceRepaints();
                if(pendingCommand == 20 || pendingCommand == 21)
                    return;
                waitFrame();
            }

// Ten passes of 50 frames (65 for the tenth) each lower frameCount by one on top of drawScene's
// own countdown; the eleventh pass adds tileImages[43] and repeats until commands 20 or 21,
// because its counter is reset to 50 every frame.
ending:
            for(int j1 = 0; j1 <= 10; j1++)
            {
                if(j1 < 10)
                    frameCount--;
                else
                    currentGraphics.drawImage(tileImages[43], screenWidth - 75, screenHeight - 36, anchorFlags);
                int j2 = 50;
                if(j1 == 9)
                    j2 = 65;
                do
                {
                    if(j2 < 0)
                        break;
                    drawScene(currentGraphics);
                    drawBanner(texts[18], currentGraphics, 100);
                    drawBorder(currentGraphics);
                    repaint();
                    serviceRepaints();
                    if(pendingCommand == 20 || pendingCommand == 21)
                        return;
                    waitFrame();
                    if(j1 == 10)
                        j2 = 50;
                    j2--;
                } while(true);
                // Eleven more frames follow each pass, and commands 20 or 21 end the whole
                // sequence.
                shakeAmount = 10;
                for(int k2 = 10; k2 >= 0; k2--)
                {
                    drawScene(currentGraphics);
                    drawBanner(texts[18], currentGraphics, 100);
                    drawBorder(currentGraphics);
                    repaint();
                    serviceRepaints();
                    shakeAmount *= 2;
                    if(pendingCommand == 20 || pendingCommand == 21)
                        break ending;
                    waitFrame();
                }

            }

        }
    }

    /**
     * Draws the whole image centered in the box (x, y, width, height), treating srcWidth and
     * srcHeight as the image size: a 97-wide image in a 197-wide box at x 10 lands at 60.
     */
    public void drawImageCentered(Graphics graphics, Image image, int x, int y, int width, int height, int srcX, int srcY, int srcWidth, int srcHeight)
    {
        graphics.drawImage(image, x + (width - srcWidth) / 2, y + (height - srcHeight) / 2, anchorFlags);
    }

    /**
     * Joins consecutive points with points-1 lines; fewer than two points draws nothing.
     */
    public void drawPolyline(Graphics graphics, int xPoints[], int yPoints[], int points)
    {
        for(int point = 0; point < points - 1; point++)
            graphics.drawLine(xPoints[point], yPoints[point], xPoints[point + 1], yPoints[point + 1]);

    }

    /**
     * Creates the screen-sized off-screen image when missing and returns a Graphics for it;
     * runGameLoop keeps that one as currentGraphics so its translation persists between frames.
     */
    public final Graphics getBackBuffer()
    {
        if(backBuffer == null)
            backBuffer = Image.createImage(getWidth(), getHeight());
        return backBuffer.getGraphics();
    }

    /**
     * Copies the finished off-screen frame to the screen; all game drawing goes into backBuffer
     * elsewhere.
     */
    public void paint(Graphics g)
    {
        g.drawImage(backBuffer, 0, 0, anchorFlags);
    }


    public void showMessage(int line, String text)
    {
    }

    /**
     * Track numbers start at -1 so the first play call for each player always loads; the back
     * buffer is created at the canvas size here, so getBackBuffer reuses it.
     */
    public ShooterCanvas()
    {
        musicPlayer = null;
        bossPlayer = null;
        jinglePlayer = null;
        musicTrack = -1;
        bossTrack = -1;
        jingleTrack = -1;
        backBuffer = Image.createImage(getWidth(), getHeight());
    }

    // Returns the held-key bitmask, clearing the one-shot bits
    public final int pollKeys()
    {
        // The value is taken before bits 0x200000 and 0x400000 are cleared, so the caller still
        // sees them this once.
        int i = keyState;
        if((keyState & 0x200000) != 0)
            keyState &= ~0x200000;
        if((keyState & 0x400000) != 0)
            keyState &= ~0x400000;
        return i;
    }

    /**
     * Clears the toggle request and the match progress so the whole sequence must be entered
     * again.
     */
    public void resetCheat()
    {
        cheatActive = false;
        cheatIndex = 0;
    }

    public final void keyPressed(int keyCode)
    {
        // Each press matching the next entry of cheatCode advances the match and any other key
        // resets it to 0; after all six, cheatActive is set and the game loop toggles
        // invincibility at the end of its frame.
        if(!cheatActive && keyCode == cheatCode[cheatIndex])
        {
            if(++cheatIndex == cheatCode.length)
                cheatActive = true;
        } else
        {
            cheatIndex = 0;
        }
        // Every press is still handled as normal input.
        handleKey(keyCode, true);
    }

    public final void keyReleased(int keyCode)
    {
        handleKey(keyCode, false);
    }

    /**
     * Turns key events into held bits in keyState and, on press, a command in pendingCommand. Raw
     * codes -5, -6 and -7 give commands 20, 21 and 22; number keys set bit 1<<n and command n,
     * star 0x400 and 10, pound 0x800 and 11. Other keys go through getGameAction: left 0x10000 and
     * 16, up 0x20000 and 17, right 0x40000 and 18, down 0x80000 and 19, fire 0x100000 and 20.
     */
    private void handleKey(int keyCode, boolean pressed)
    {
        switch(keyCode)
        {
        case -5:
            if(pressed)
            {
                keyState |= 0x100000;
                setPendingCommand(20);
            }
            return;

        case -6:
            if(pressed)
                setPendingCommand(21);
            return;

        case -7:
            if(pressed)
                setPendingCommand(22);
            return;

        case KEY_NUM0:
            if(pressed)
            {
                keyState |= 1;
                setPendingCommand(0);
            } else
            {
                keyState &= ~1;
            }
            return;

        case KEY_NUM1:
            if(pressed)
            {
                keyState |= 2;
                setPendingCommand(1);
            } else
            {
                keyState &= ~2;
            }
            return;

        case KEY_NUM2:
            if(pressed)
            {
                keyState |= 4;
                setPendingCommand(2);
            } else
            {
                keyState &= ~4;
            }
            return;

        case KEY_NUM3:
            if(pressed)
            {
                keyState |= 8;
                setPendingCommand(3);
            } else
            {
                keyState &= ~8;
            }
            return;

        case KEY_NUM4:
            if(pressed)
            {
                keyState |= 0x10;
                setPendingCommand(4);
            } else
            {
                keyState &= ~0x10;
            }
            return;

        case KEY_NUM5:
            if(pressed)
            {
                keyState |= 0x20;
                setPendingCommand(5);
            } else
            {
                keyState &= ~0x20;
            }
            return;

        case KEY_NUM6:
            if(pressed)
            {
                keyState |= 0x40;
                setPendingCommand(6);
            } else
            {
                keyState &= ~0x40;
            }
            return;

        case KEY_NUM7:
            if(pressed)
            {
                keyState |= 0x80;
                setPendingCommand(7);
            } else
            {
                keyState &= ~0x80;
            }
            return;

        case KEY_NUM8:
            if(pressed)
            {
                keyState |= 0x100;
                setPendingCommand(8);
            } else
            {
                keyState &= ~0x100;
            }
            return;

        case KEY_NUM9:
            if(pressed)
            {
                keyState |= 0x200;
                setPendingCommand(9);
            } else
            {
                keyState &= ~0x200;
            }
            return;

        case KEY_STAR:
            if(pressed)
            {
                keyState |= 0x400;
                setPendingCommand(10);
            } else
            {
                keyState &= ~0x400;
            }
            return;

        case KEY_POUND:
            if(pressed)
            {
                keyState |= 0x800;
                setPendingCommand(11);
            } else
            {
                keyState &= ~0x800;
            }
            return;

        default:
            break;
        }
        // getGameAction may throw for a code with no mapping; the action then stays 0 and no case
        // matches.
        int action = 0;
        try
        {
            action = getGameAction(keyCode);
        }
        catch(Exception exception) { }
        switch(action)
        {
        case UP:
            if(pressed)
            {
                keyState |= 0x20000;
                setPendingCommand(17);
            } else
            {
                keyState &= ~0x20000;
            }
            break;

        case DOWN:
            if(pressed)
            {
                keyState |= 0x80000;
                setPendingCommand(19);
            } else
            {
                keyState &= ~0x80000;
            }
            break;

        case RIGHT:
            if(pressed)
            {
                keyState |= 0x40000;
                setPendingCommand(18);
            } else
            {
                keyState &= ~0x40000;
            }
            break;

        case LEFT:
            if(pressed)
            {
                keyState |= 0x10000;
                setPendingCommand(16);
            } else
            {
                keyState &= ~0x10000;
            }
            break;

        case FIRE:
            if(pressed)
            {
                keyState |= 0x100000;
                setPendingCommand(20);
            } else
            {
                keyState &= ~0x100000;
            }
            break;
        }
    }

    public void openRecords()
        throws RecordStoreException
    {
        // Opens the record store named s, creating it if missing; callers pair this with
        // closeRecords.
        recordStore = RecordStore.openRecordStore("s", true);
    }

    public void closeRecords()
    {
        // Errors on close are ignored.
        try
        {
            recordStore.closeRecordStore();
        }
        catch(RecordStoreException recordstoreexception) { }
    }

    private void writeRecord(int i, byte abyte0[])
        throws RecordStoreException
    {
        // Ids at or past getNextRecordID do not exist yet, so placeholders are appended before the
        // record is overwritten.
        if(i >= recordStore.getNextRecordID())
            ensureRecordExists(i);
        recordStore.setRecord(i, abyte0, 0, abyte0.length);
    }

    public void writeIntRecord(int i, int j)
        throws RecordStoreException
    {
        // Integers are stored as decimal text, e.g. 12345 as the bytes of "12345" in the
        // platform's default encoding.
        writeStringRecord(i, Integer.toString(j));
    }

    public void writeStringRecord(int i, String s)
        throws RecordStoreException
    {
        writeRecord(i, s.getBytes());
    }

    private byte[] readRecordBytes(int i)
        throws RecordStoreException
    {
        return recordStore.getRecord(i);
    }

    public String readStringRecord(int i)
        throws RecordStoreException
    {
        return new String(readRecordBytes(i));
    }

    public int readIntRecord(int i)
        throws RecordStoreException
    {
        // A placeholder record holds byte 0, which is not a number, so parsing throws
        // NumberFormatException; the callers' catch-all handlers turn that into defaults.
        return Integer.parseInt(readStringRecord(i));
    }

    public boolean readFlagRecord(int i)
        throws RecordStoreException
    {
        byte abyte0[] = readRecordBytes(i);
        // Only the first byte counts and 1 means set; a placeholder holds 0 and reads as not set.
        return abyte0[0] == 1;
    }

    /**
     * Appends one-byte zero records until id i exists: with next id 3 and i 5, ids 3, 4 and 5 are
     * added.
     */
    private void ensureRecordExists(int i)
        throws RecordStoreException
    {
        byte abyte0[] = new byte[1];
        int j = recordStore.getNextRecordID();
        while(i >= j++) 
            recordStore.addRecord(abyte0, 0, abyte0.length);
    }

    /**
     * Loading progress; drawLoadingBar fills the bar by loadedUnits/loadTotal.
     */
    public static int loadedUnits;
    public static int loadTotal;
    /**
     * Lines of the game text section, read by index.
     */
    public static String texts[];
    /**
     * Help text with backslash-n markers as line breaks, wrapped by wrapText.
     */
    public static String aboutText;
    public static boolean pendingSave = false;
    public static int idleTicks = 0;
    /**
     * Set by hideNotify; runGameLoop opens the pause menu at the end of the frame and clears it.
     */
    public boolean pauseRequested = false;
    public Display display;
    /**
     * First visible wrapped line of the help page; linesPerPage lines are shown at once.
     */
    public static int helpScroll = 0;
    public static int linesPerPage = 6;
    /**
     * When true, runGameLoop returns after the current state change.
     */
    public static boolean exitRequested = false;
    public static boolean loaded = false;
    /**
     * 0 is the title menu, 1 the help page, and 2 returns to 0 on any command; menuIndex is the
     * highlighted entry.
     */
    public static int menuState = 0;
    public static int menuIndex = 0;
    /**
     * Highlighted entry of the pause menu, 0 or 1.
     */
    public static int pauseIndex = 0;
    /**
     * Offset of the play area on the screen in level states; the graphics are translated by it and
     * mapBuffer copies cancel it.
     */
    public static int viewOffsetX = 6;
    public static int viewOffsetY = 27;
    /**
     * Vertical movement per frame for 16 directions, rows by speed from slow (0) to fast (3):
     * direction 0 is straight up, 4 right, 8 down and 12 left, stepping clockwise; row 2 direction
     * 2 moves 6 right and 6 up.
     */
    public static int stepYTable[][] = {
        {
            -4, -3, -2, -1, 0, 1, 2, 3, 4, 3,
            2, 1, 0, -1, -2, -3
        }, {
            -5, -4, -3, -2, 0, 2, 3, 4, 5, 4,
            3, 2, 0, -2, -3, -4
        }, {
            -10, -8, -6, -4, 0, 4, 6, 8, 10, 8,
            6, 4, 0, -4, -6, -8
        }, {
            -15, -12, -8, -6, 0, 6, 9, 12, 15, 12,
            9, 6, 0, -6, -9, -12
        }
    };
    /**
     * Horizontal partner of stepYTable with the same indexing.
     */
    public static int stepXTable[][] = {
        {
            0, 1, 2, 3, 4, 3, 2, 1, 0, -1,
            -2, -3, -4, -3, -2, -1
        }, {
            0, 2, 3, 4, 5, 4, 3, 2, 0, -2,
            -3, -4, -5, -4, -3, -2
        }, {
            0, 4, 6, 8, 10, 8, 6, 4, 0, -4,
            -6, -8, -10, -8, -6, -4
        }, {
            0, 6, 9, 12, 15, 12, 9, 6, 0, -6,
            -9, -12, -15, -12, -9, -6
        }
    };
    /**
     * Death state 1 animation: each row is a frame of (dx, dy, sprite) triples relative to the
     * enemy, using explosion sprites 14 to 19.
     */
    public static int effect1Parts[][] = {
        {
            -2, 8, 14
        }, {
            -2, 8, 15, -10, -10, 14
        }, {
            -2, 8, 16, -10, -10, 15, 10, -8, 14
        }, {
            -2, 8, 17, -10, -10, 16, 10, -8, 15, -1, 
            -14, 14
        }, {
            -2, 8, 18, -10, -10, 17, 10, -8, 16, -1, 
            -14, 15
        }, {
            -2, 8, 19, -10, -10, 18, 10, -8, 17, -1, 
            -14, 16
        }, {
            -10, -10, 19, 10, -8, 18, -1, -14, 17
        }, {
            10, -8, 19, -1, -14, 18
        }, {
            -1, -14, 19
        }
    };
    /**
     * Death state 2 animation, same triple layout and wider spread.
     */
    public static int effect2Parts[][] = {
        {
            -12, 10, 14, 5, 12, 14
        }, {
            -12, 10, 15, 5, 12, 15, -30, 8, 14, 20, 
            10, 14
        }, {
            -12, 10, 16, 5, 12, 16, -30, 8, 15, 20, 
            10, 15, -12, -8, 14, 5, -6, 14
        }, {
            -12, 10, 17, 5, 12, 17, -30, 8, 16, 20, 
            10, 16, -12, -8, 15, 5, -6, 15, -28, -12, 
            14, 24, -14, 14
        }, {
            -12, 10, 18, 5, 12, 18, -30, 8, 17, 20, 
            10, 17, -12, -8, 16, 5, -6, 16, -28, -12, 
            15, 24, -14, 15, -2, -21, 14
        }, {
            -12, 10, 19, 5, 12, 19, -30, 8, 18, 20, 
            10, 18, -12, -8, 17, 5, -6, 17, -28, -12, 
            16, 24, -14, 16, -2, -21, 15
        }, {
            -30, 8, 19, 20, 10, 19, -12, -8, 18, 5, 
            -6, 18, -28, -12, 17, 24, -14, 17, -2, -21, 
            16
        }, {
            -12, -8, 19, 5, -6, 19, -28, -12, 18, 24, 
            -14, 18, -2, -21, 17
        }, {
            -28, -12, 19, 24, -14, 19, -2, -21, 18
        }, {
            -2, -21, 19
        }
    };
    /**
     * Death state 3 animation, same triple layout.
     */
    public static int effect3Parts[][] = {
        {
            0, 8, 14, 8, 8, 14
        }, {
            0, 8, 15, 6, 12, 14, -6, -14, 14, 8, 
            8, 15, -8, -8, 14, 16, 16, 14
        }, {
            0, 8, 16, 6, 12, 15, -6, -14, 15, 16, 
            -10, 14, 8, 8, 16, -8, -8, 15, 16, 16, 
            15, -16, -16, 14, 24, 24, 14
        }, {
            0, 8, 17, 6, 12, 16, -6, -14, 16, 17, 
            -12, 15, -16, 12, 14, 8, 8, 17, -8, -8, 
            16, 16, 16, 16, -16, -16, 15, 24, 24, 15, 
            -24, -24, 14, 32, 32, 14
        }, {
            0, 8, 18, 6, 12, 17, -6, -14, 17, 18, 
            -14, 16, -17, 14, 15, 8, 8, 18, -8, -8, 
            17, 16, 16, 17, -16, -16, 16, 24, 24, 16, 
            -24, -24, 15, 32, 32, 15, -32, -32, 14
        }, {
            0, 8, 19, 6, 12, 18, -6, -14, 18, 19, 
            -16, 17, -18, 16, 16, 8, 8, 19, -8, -8, 
            18, 16, 16, 18, -16, -16, 17, 24, 24, 17, 
            -24, -24, 16, 32, 32, 16, -32, -32, 15
        }, {
            6, 12, 19, -6, -14, 19, 20, -18, 18, -19, 
            18, 17, -8, -8, 19, 16, 16, 19, -16, -16, 
            18, 24, 24, 18, -24, -24, 17, 32, 32, 17, 
            -32, -32, 16
        }, {
            21, -20, 19, -20, 20, 18, -16, -16, 19, 24, 
            24, 19, -24, -24, 18, 32, 32, 18, -32, -32, 
            17
        }, {
            -21, 22, 19, -24, -24, 19, 32, 32, 19, -32, 
            -32, 18
        }, {
            -32, -32, 19
        }
    };
    /**
     * Death state 4 animation, same triple layout.
     */
    public static int effect4Parts[][] = {
        {
            0, 0, 14
        }, {
            0, 0, 15, -16, 0, 14, 16, 0, 14, -12, 
            -12, 14, 10, -10, 14
        }, {
            0, 0, 16, -16, 0, 15, 16, 0, 15, -10, 
            14, 14, 10, 14, 14, -12, -12, 15, 10, -10, 
            15, 2, -22, 14
        }, {
            0, 0, 17, -16, 0, 16, 16, 0, 16, -10, 
            14, 15, 10, 14, 15, -10, 28, 14, 10, 28, 
            14, -12, -12, 16, 10, -10, 16, 2, -22, 15
        }, {
            0, 0, 18, -16, 0, 17, 16, 0, 17, -10, 
            14, 16, 10, 14, 16, -10, 28, 15, 10, 28, 
            15, 0, 42, 14, -12, -12, 17, 10, -10, 17, 
            2, -22, 16
        }, {
            0, 0, 19, -16, 0, 18, 16, 0, 18, -10, 
            14, 17, 10, 14, 17, -10, 28, 16, 10, 28, 
            16, 0, 42, 15, -12, -12, 18, 10, -10, 18, 
            2, -22, 17
        }, {
            -16, 0, 19, 16, 0, 19, -10, 14, 18, 10, 
            14, 18, -10, 28, 17, 10, 28, 17, 0, 42, 
            16, -12, -12, 19, 10, -10, 19, 2, -22, 18
        }, {
            -10, 14, 19, 10, 14, 19, -10, 28, 18, 10, 
            28, 18, 0, 42, 17
        }, {
            -10, 28, 19, 10, 28, 19, 0, 42, 18
        }, {
            0, 42, 19
        }
    };
    /**
     * State 5 effect frames in the same triple layout; rows 6 to 17 are replayed in a loop.
     */
    public static int fanfareFrames[][] = {
        {
            4, 4, 14, 8, 0, 14
        }, {
            8, 4, 15, -4, -4, 14, 16, 0, 15, -8, 
            6, 14, 8, -8, 14
        }, {
            12, 8, 16, -8, -8, 15, 4, -4, 14, 24, 
            0, 16, -14, 6, 15, 8, -14, 15, 40, 10, 
            14
        }, {
            16, 12, 17, -12, -12, 16, 8, -8, 15, -4, 
            4, 14, 30, 0, 17, -20, 6, 16, 8, -20, 
            16, 40, 10, 15, -8, 8, 14
        }, {
            20, 16, 18, -16, -16, 17, 12, -12, 16, -8, 
            8, 15, 34, 0, 18, -26, 6, 17, 8, -26, 
            17, 40, 10, 16, -8, 14, 15, -30, -14, 14
        }, {
            24, 20, 19, -20, -20, 18, 16, -16, 17, -12, 
            12, 16, 40, 0, 19, -32, 6, 18, 8, -32, 
            18, 40, 10, 17, -8, 20, 16, -30, -14, 15, 
            10, 24, 14
        }, {
            3, 4, 14, -24, -24, 19, 20, -20, 18, -16, 
            16, 17, 8, 2, 14, -38, 6, 19, 8, -38, 
            19, 40, 10, 18, -8, 26, 17, -30, -14, 16, 
            10, 24, 15, 0, -30, 14
        }, {
            6, 8, 15, -3, -4, 14, 24, -24, 19, -20, 
            20, 18, 16, 4, 15, -8, 4, 14, 8, -3, 
            14, 40, 10, 19, -8, 32, 18, -30, -14, 17, 
            10, 24, 16, 0, -30, 15
        }, {
            9, 12, 16, -6, -8, 15, 3, -3, 14, -24, 
            24, 19, 24, 6, 16, -16, 2, 15, 16, -6, 
            15, -6, 6, 14, -8, 38, 19, -30, -14, 18, 
            10, 24, 17, 0, -30, 16
        }, {
            12, 16, 17, 0, -12, 16, 6, -6, 15, -3, 
            3, 14, 32, 8, 17, -24, 0, 16, 24, -9, 
            16, -12, 12, 15, 40, 8, 14, -30, -14, 19, 
            10, 24, 18, 0, -30, 17
        }, {
            15, 16, 18, -12, -16, 17, 9, -9, 16, -6, 
            6, 15, 40, 12, 18, -32, -2, 17, 32, -12, 
            17, -18, 18, 16, 40, 8, 15, -32, -8, 14, 
            10, 24, 19, 0, -30, 18
        }, {
            18, 16, 19, -15, -20, 18, 12, -12, 17, -9, 
            9, 16, 48, 16, 19, -40, -4, 18, 38, -15, 
            18, -24, 24, 17, 40, 8, 16, -32, -8, 15, 
            12, 8, 14, 0, -30, 19
        }, {
            4, 4, 14, -18, -24, 19, 15, -15, 18, -12, 
            12, 17, 8, 0, 14, -48, -6, 19, 44, -18, 
            19, -32, 30, 18, 40, 8, 17, -32, -8, 16, 
            12, 8, 15, -38, 6, 14
        }, {
            8, 4, 15, -4, -4, 14, 18, -18, 19, -15, 
            15, 18, 16, 0, 15, -8, 6, 14, 8, -8, 
            14, -38, 36, 19, 40, 8, 18, -32, -8, 17, 
            12, 8, 16, -38, 6, 15
        }, {
            12, 8, 16, -8, -8, 15, 4, -4, 14, -18, 
            18, 19, 24, 0, 16, -14, 6, 15, 8, -14, 
            15, 40, 10, 14, 40, 8, 19, -32, -8, 18, 
            12, 8, 17, -38, 6, 16
        }, {
            16, 12, 17, -12, -12, 16, 8, -8, 15, -4, 
            4, 14, 30, 0, 17, -20, 6, 16, 8, -20, 
            16, 40, 10, 15, -8, 8, 14, -32, -8, 19, 
            12, 8, 18, -38, 6, 17
        }, {
            20, 16, 18, -16, -16, 17, 12, -12, 16, -8, 
            8, 15, 34, 0, 18, -26, 6, 17, 8, -26, 
            17, 40, 10, 16, -8, 14, 15, -30, -14, 14, 
            12, 8, 19, -38, 6, 18
        }, {
            24, 20, 19, -20, -20, 18, 16, -16, 17, -12, 
            12, 16, 40, 0, 19, -32, 6, 18, 8, -32, 
            18, 40, 10, 17, -8, 20, 16, -30, -14, 15, 
            10, 24, 14, -38, 6, 19
        }
    };
    /**
     * Four intro scroll speeds per level at indices level*4-4 to level*4-1: overlay fast, overlay
     * slow, base fast, base slow.
     */
    public static int scrollSpeeds[] = {
        20, 14, 7, 4, 8, 4, 8, 4, 8, 4, 
        2, 1, 8, 4, 2, 1, 8, 4, 4, 2
    };
    /**
     * Frames after the last scripted spawn until the level clears, indexed by level; the level 5
     * script uses 1100 instead.
     */
    public static int levelTargets[] = {
        0, 735, 960, 1200, 800, 20
    };
    /**
     * Full screen size outside levels; during a level, the play-area size.
     */
    public static int screenHeight;
    public static int screenWidth;
    /**
     * Anchor for most image draws, so coordinates name the top-left corner.
     */
    public static int anchorFlags = Graphics.TOP | Graphics.LEFT;
    public static int textAnchor = Graphics.BASELINE | Graphics.LEFT;
    /**
     * Best score, kept as decimal text in record 5.
     */
    public static int highScore;
    /**
     * 1 when sound is on and 0 when off, kept in record 2.
     */
    public static int soundOn;
    public static int maxLevel;
    public static int score;
    /**
     * Score that earns the next extra life.
     */
    public static int nextBonusScore;
    /**
     * Requested next state, -1 when none; runGameLoop applies it at the start of a pass.
     */
    public static int nextState;
    /**
     * 0 loads, 1 runs the title menu, 3 starts a level, 4 is play, 5 respawns, 6 loses a life, 7
     * clears a level, 8 plays the ending and 9 ends the game; per-frame code often tests ranges
     * such as 3 to 5.
     */
    public static int gameState;
    /**
     * Latest command from a key press, -222 when none; handlers reset it to -222 once used.
     */
    public static int pendingCommand;
    public static int level = 1;
    public static int lives;
    /**
     * Frames since the last state change, reset by enterState; state sequences are timed by it.
     */
    public static int frameCount;
    /**
     * Time at the end of the last waitFrame, in milliseconds.
     */
    public static long lastFrameTime;
    public static boolean inPause = false;
    public static Random random = new Random();
    public static Image borderImage = null;
    public static Image menuImages[] = new Image[6];
    public static Image spriteImages[] = new Image[47];
    public static Image enemyImages[] = new Image[74];
    public static Image tileImages[] = new Image[104];
    /**
     * Cached base layer of the last frame, sized to the play area.
     */
    public static Image mapBuffer;
    /**
     * Graphics of the back buffer used by all game drawing; its translation selects full screen or
     * play area.
     */
    public static Graphics currentGraphics;
    public static Graphics mapGraphics;
    /**
     * Level whose files are in memory, -1 before any.
     */
    public static int loadedLevel = -1;
    /**
     * Base layer scroll position in pixels, counting down through the map.
     */
    public static int mapScrollX;
    /**
     * 0 makes drawScene rebuild the whole cached base layer.
     */
    public static int mapScrollY;
    public static int mapTiles[][];
    /**
     * Overlay scroll position in pixels, counting down.
     */
    public static int layerScrollY;
    public static int overlayTiles[][];
    public static int backgroundColor;
    /**
     * Sideways jitter range for drawShakenImage; 5 or less draws steady.
     */
    public static int shakeAmount;
    public static int eventTime[];
    public static int eventX[];
    public static int eventY[];
    public static int eventEnemyType[];
    public static int eventPath[];
    /**
     * Next script event; eventClock counts frames since the last spawn.
     */
    public static int eventIndex;
    public static int eventClock;
    public static int playerX;
    public static int playerY;
    /**
     * Invincibility left, counting down on half the frames while the ship flickers.
     */
    public static int invincibleTimer;
    /**
     * Player shots, 14 slots, inactive while y is -16 or less.
     */
    public static int playerShotX[] = new int[14];
    public static int playerShotY[] = new int[14];
    /**
     * Frames the 5 key has been held; 6 or more means auto-fire and half-speed movement.
     */
    public static int fireHoldCounter;
    /**
     * Five points per trail for four trails, index 0 the head.
     */
    public static int trailX[][] = new int[4][5];
    public static int trailY[][] = new int[4][5];
    /**
     * -4 free, -1 to -3 a new lock's marker frames, 0 to 15 the heading in flight; trailTarget
     * holds the locked enemy slot or -1.
     */
    public static int trailStep[] = new int[4];
    public static int trailTarget[] = new int[4];
    /**
     * Volley progress 1 to 9, 0 when none is in flight.
     */
    public static int volleyStep;
    /**
     * Multiplier on hit and kill points, raised when all four trails strike and one kills, and
     * reset to 1 at level start and respawn.
     */
    public static int comboMultiplier;
    public static int comboTimer;
    /**
     * Enemy slots: 0 to 9 for types without the enemyFlies flag, 10 to 13 for flagged types.
     */
    public static int enemyType[] = new int[14];
    public static int enemyX[] = new int[14];
    public static int enemyY[] = new int[14];
    public static int enemyFrame[] = new int[14];
    /**
     * -1 moving along its path, 0 to 8 death and effect sequences, 9 free.
     */
    public static int enemyState[] = new int[14];
    public static int enemyPath[] = new int[14];
    public static int enemyHealth[] = new int[14];
    public static int enemyScore[] = new int[14];
    public static boolean enemyFlies[] = new boolean[14];
    public static int enemyHitbox[][] = new int[14][];
    /**
     * Base sprite index; 99 hides the body while an effect continues.
     */
    public static int enemySprite[] = new int[14];
    public static int enemyInitialState[] = new int[14];
    public static boolean enemyFlag[] = new boolean[14];
    /**
     * Path step while moving, animation step in the other states.
     */
    public static int enemyStep[] = new int[14];
    /**
     * Enemy bullets, 20 slots, inactive while y is -48 or less.
     */
    public static int bulletX[] = new int[20];
    public static int bulletY[] = new int[20];
    public static int bulletDir[] = new int[20];
    public static int bulletType[] = new int[20];
    public static boolean bulletHeavy[] = new boolean[20];
    public static int bonusX;
    public static int bonusY;
    /**
     * Bonus beam phase counter, 0 when none.
     */
    public static int bonusTimer;
    /**
     * Per-type tables from t.dat, copied into slots by spawnEnemy.
     */
    public static int enemyMaxHealthTable[];
    public static int enemyPointsTable[];
    public static boolean enemyFliesTable[];
    public static int enemyHitboxTable[][];
    public static int enemySpriteTable[];
    public static int enemyStateTable[];
    public static boolean enemyFlagTable[];
    /**
     * Paths from e<n>.dat: per path, per step movement and shot code.
     */
    public static int pathDx[][];
    public static int pathDy[][];
    public static int pathShot[][];
    /**
     * Each play method releases all three players before creating its own.
     */
    public Player musicPlayer;
    public Player bossPlayer;
    public Player jinglePlayer;
    /**
     * Track last loaded for each player, -1 initially.
     */
    public int musicTrack;
    public int bossTrack;
    public int jingleTrack;
    /**
     * Two sound cue slots, -1 when idle; sfxTimer holds back new cues for a few frames.
     */
    public static int sfxCue[] = new int[2];
    public static int sfxTimer[] = new int[2];
    /**
     * Base scroll position at the last draw; scrollDelta is the distance moved since then.
     */
    public static int prevMapScrollX;
    public static int scrollDelta;
    /**
     * Off-screen frame that paint copies to the screen.
     */
    private Image backBuffer;
    /**
     * Held-key bits set and cleared by handleKey.
     */
    private int keyState;
    /**
     * Key codes to press in order to set cheatActive; cheatIndex counts how many matched so far.
     */
    public static final int cheatCode[] = {
        35, 35, 53, 54, 42, 42
    };
    public static int cheatIndex = 0;
    public static boolean cheatActive = false;
    /**
     * Store opened by openRecords and closed by closeRecords.
     */
    private RecordStore recordStore;

}
