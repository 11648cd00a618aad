/*
 * Drives LevelLoader on the game thread against the settings and stored levels it reads. It checks
 * parsing of a stored level, fallback to a file 200 levels lower, challenge-mode and remote-move
 * adjustments, and tutorial help data.
 */
package game.grid;

import static org.junit.Assert.*;

import com.badlogic.gdx.Gdx;
import java.util.Arrays;
import org.junit.After;
import org.junit.Test;
import testutil.GameRunner;

public class LevelLoaderTest {
    /**
     * Col says 9 and Row says 3, but only two rows are given, and row 1 has eight entries. The
     * assertions below show how the loader fills these gaps.
     */
    private static final String STORED = "<Level><Type>4</Type><Move>20</Move><Star1>100</Star1><Star2>200</Star2><Star3>300</Star3>"
            + "<Col>9</Col><Row>3</Row><Row0>010,020,030,040,090,140,150,200,310</Row0><Row1>250,260,270,280,360,110,300,100</Row1>"
            + "<Egg>1</Egg><Dragon>2</Dragon><Gecko>3</Gecko><Center>4</Center><Rotate>5</Rotate><Fixed>6</Fixed><Flip>7</Flip>"
            + "<Magic>8</Magic><Blocker1>5</Blocker1><Blocker2>6</Blocker2><Hole>9</Hole><SmallHole>10</SmallHole>"
            + "<Monster>11</Monster><Egg3>12</Egg3></Level>";

    /**
     * GameRunner keeps one game per JVM. So every setting a test writes, and the stored level 7,
     * is removed again here so that other tests see defaults.
     */
    @After
    public void restore() throws Exception {
        GameRunner.onGame(() -> {
            for (String key : new String[]{"IsChallengeMode", "is_use_remote_move", "3_321", "level_file_version"}) {
                Gdx.app.getPreferences("Settings").remove(key);
            }
            Gdx.app.getPreferences("3_Level7").clear();
            return null;
        });
    }

    private static LevelLoader load(int level) throws Exception {
        return GameRunner.onGame(() -> {
            LevelLoader loader = new LevelLoader();
            loader.loadLevel(level, 3);
            return loader;
        });
    }

    @Test
    public void readsEveryFieldOfAStoredLevelAndPadsItsRows() throws Exception {
        GameRunner.onGame(() -> Gdx.app.getPreferences("3_Level7").putString("3_Level7", STORED));
        LevelLoader loader = load(7);
        // Type 4 reads as Collect mode.
        assertEquals(LevelLoader.GameMode.Collect, loader.mode);
        assertEquals(Arrays.asList(7, 4, 20, 100, 200, 300),
                Arrays.asList(loader.levelNumber, loader.typeCode, loader.moveLimit, loader.star1, loader.star2, loader.star3));
        LevelLoader.LevelData data = loader.levelData;
        // Both blocker counts read as 0, even though the Blocker1 and Blocker2 tags hold 5 and 6.
        assertEquals(Arrays.asList(9, 3, 1, 2, 3, 4, 5, 6, 7, 8, 0, 0, 9, 10, 11, 12),
                Arrays.asList(data.columns, data.rows, data.eggCount, data.dragonCount, data.geckoCount, data.centerCount,
                        data.rotateCount, data.fixedCount, data.flipCount, data.magicCount, data.blocker1Count,
                        data.blocker2Count, data.holeCount, data.smallHoleCount, data.monsterCount, data.egg3Count));
        assertEquals("310", data.grid[0][8]);
        // Row 1 is padded with "000" up to the nine declared columns. Row 2, absent from the XML,
        // still comes back with 11 entries.
        assertEquals("[250, 260, 270, 280, 360, 110, 300, 100, 000]", Arrays.toString(data.grid[1]));
        assertEquals(11, data.grid[2].length);
        assertFalse(data.hasHelp);

        // A level_file_version of 1 makes the stored level 7 be skipped. The level's own file,
        // which has 11 columns, is read instead.
        GameRunner.onGame(() -> { Prefs.putInt("level_file_version", 1); return null; });
        assertEquals(11, load(7).levelData.columns); // an older stored copy gives way to the file
    }

    @Test
    public void aLevelWithoutItsFileFallsBackTo200BelowWithFewerMovesAndStars() throws Exception {
        // Level 521 has no file, so it reuses level 321's grid and goals. Its moves and stars are
        // each scaled by 0.85 and rounded, so a move limit of 20 would become 17.
        LevelLoader own = load(321), fallback = load(521);
        assertEquals(Math.round(own.moveLimit * 0.85f), fallback.moveLimit);
        assertEquals(Arrays.asList(Math.round(own.star1 * 0.85f), Math.round(own.star2 * 0.85f), Math.round(own.star3 * 0.85f)),
                Arrays.asList(fallback.star1, fallback.star2, fallback.star3));
        assertArrayEquals(own.levelData.grid, fallback.levelData.grid);
        assertEquals(own.levelData.eggCount + own.levelData.dragonCount, fallback.levelData.eggCount + fallback.levelData.dragonCount);
        assertEquals(521, fallback.levelNumber);

        // Past 720 neither the level nor the one 200 below has a file: nothing loads.
        LevelLoader none = GameRunner.onGame(() -> {
            // Calling loadLevel again on the same loader leaves its earlier fields in place, so
            // levelNumber still reads 521.
            fallback.loadLevel(721, 3);
            return fallback;
        });
        assertEquals(521, none.levelNumber);
    }

    @Test
    public void challengeModeCutsMovesAndStarsAndARemoteMoveCountOverridesMoves() throws Exception {
        LevelLoader plain = load(321);
        // Challenge mode scales moves and stars by 0.87 and rounds them. For example, 30 moves
        // would become 26.
        GameRunner.onGame(() -> { Prefs.putBool("IsChallengeMode", true); return null; });
        LevelLoader challenge = load(321);
        assertEquals(Math.round(plain.moveLimit * 0.87f), challenge.moveLimit);
        assertEquals(Math.round(plain.star3 * 0.87f), challenge.star3);
        // A stored remote count of 42 changes nothing until is_use_remote_move is true. After that
        // it replaces the move limit, while star3 keeps its challenge value.
        GameRunner.onGame(() -> { Prefs.putInt("3_321", 42); return null; });
        assertEquals(challenge.moveLimit, load(321).moveLimit);
        GameRunner.onGame(() -> { Prefs.putBool("is_use_remote_move", true); return null; });
        LevelLoader remote = load(321);
        assertEquals(42, remote.moveLimit);
        assertEquals(challenge.star3, remote.star3);
    }

    @Test
    public void tutorialLevelsGetTheirHelp() throws Exception {
        LevelLoader.LevelData one = load(1).levelData, eleven = load(11).levelData;
        // Level 1 has help without a swap and a two-row swap pattern. Level 11 has both help and a
        // swap, and its pattern starts with Dragon2.
        assertTrue(one.hasHelp && !one.hasSwap && one.swapPattern.length == 2);
        assertTrue(eleven.hasHelp && eleven.hasSwap);
        assertEquals(Cell.TileType.Dragon2, eleven.swapPattern[0][0]);
    }
}
