/*
 * Loads small levels through the real LevelLoader on the game thread, then checks how Board works.
 * Board finds a connected same-code group from a cell, finds valid moves after cells are cleared,
 * judges level completion against goals, picks kinds still on the board, and remaps kinds when a
 * level is loaded.
 */
package game.grid;

import static org.junit.Assert.*;

import com.badlogic.gdx.Gdx;
import org.junit.Test;
import testutil.GameRunner;

public class BoardTest {
    @Test
    public void matchesTheSameColourGroupSkipsIceAndDropsWhatHangs() throws Exception {
        // Only three rows of four cells are given, yet the board reports a height of 4.
        Board board = load("<Row0>010,010,020,020</Row0><Row1>020,010,000,400</Row1><Row2>000,020,000,000</Row2>");
        assertEquals(4, board.height);
        // The cell at column 3, row 1 yields an empty group.
        assertEquals("Matches: ", board.findGroup(new Position(3, 1)).toString());
        MatchList group = board.findGroup(new Position(0, 0));
        // From (0, 0) the group spreads through neighbouring "010" cells to (1, 0) and (1, 1). It
        // stops at cells holding other codes.
        assertEquals("Matches: (0, 0)(1, 0)(1, 1)", group.toString());
        for (Position p : group) board.clearCell(p.col, p.row);
        // resetFlags runs between clearing the group and the next search, as every search in this
        // test is preceded by it.
        board.resetFlags();
        assertEquals("Matches: (0, 1)(1, 2)", board.findValidMoves().toString());
    }

    @Test
    public void levelIsCompleteOnlyWithAGoalAndEveryGoalMet() throws Exception {
        // A level with no goal tag is never complete. A level with an Egg goal of 1 stays
        // incomplete until a single rise in levelHeader.iceCount meets that goal.
        assertFalse(load("<Row0>010,000,000,000</Row0>").isLevelComplete());
        Board board = load("<Row0>010,090,000,000</Row0><Egg>1</Egg>");
        assertFalse(board.isLevelComplete());
        board.levelHeader.iceCount++;
        assertTrue(board.isLevelComplete());
    }

    @Test
    public void picksOnlyColoursStillOnTheBoardWithoutRepeating() throws Exception {
        Board board = load("<Row0>010,020,000,000</Row0>");
        // With only codes 1 and 2 on the board, two picks return those two kinds in either order,
        // never one kind twice. Their codes therefore sum to 3.
        Cell.TileType first = board.pickKind(Cell.TileType.sqEmpty);
        Cell.TileType second = board.pickKind(Cell.TileType.sqEmpty);
        assertEquals(3, first.getCode() + second.getCode());
        // Code 1 sits in column 0 and code 2 in column 1, so column code − 1 is the first kind's
        // cell. Once it is cleared, only the second kind is left to pick.
        board.clearCell(first.getCode() - 1, 0);
        assertEquals(second, board.pickKind(first));
    }

    @Test
    public void aLevelWithFewerKindsGetsColourFiveOnlyWithoutColoursOneAndSix() throws Exception {
        boolean five = false;
        for (int i = 0; i < 100; i++) {
            load("<Row0>010,020,030,000</Row0>");
            java.util.List<Cell.TileType> used = new java.util.ArrayList<>();
            // kindMapping is rebuilt on each load. Over 100 loads, colour 5 must turn up at least
            // once. Whenever it does, colours 1 and 6 must both be absent.
            for (int code = 1; code <= 3; code++) used.add(Board.kindMapping.get(Cell.TileType.fromCode(code)));
            if (used.contains(Cell.TileType.fromCode(5))) {
                five = true;
                assertFalse(used.contains(Cell.TileType.fromCode(1)) || used.contains(Cell.TileType.fromCode(6)));
            }
        }
        assertTrue(five);
    }

    /** Loads the rows as level 900 through LevelLoader's stored-level path. */
    private static Board load(String rows) throws Exception {
        return GameRunner.onGame(() -> {
            // The preference name and key "3_Level900" line up with loadLevel(900, 3) below. The
            // writes run on the game thread through GameRunner, where Gdx.app is live.
            Gdx.app.getPreferences("3_Level900").putString("3_Level900", "<Level><Type>2</Type><Move>9</Move>"
                    + "<Star1>1</Star1><Star2>2</Star2><Star3>3</Star3><Col>4</Col><Row>3</Row>" + rows + "</Level>").flush();
            LevelLoader loader = new LevelLoader();
            loader.loadLevel(900, 3);
            Board board = new Board();
            board.loadLevel(loader);
            return board;
        });
    }
}
