/*
 * Each test writes level 2 as a stored XML level of type 3 with 11 columns and opens it. The page
 * is then driven by calling act in fixed 1/30-second steps on the game thread instead of waiting
 * on real time. Shots go straight to the board's first listener at a cell centre computed from the
 * hex layout, and boosters are pressed by calling the first ClickListener of the panel buttons.
 * Outcomes are read from the game state's cells, from the goal counters in the level header, and
 * from Prefs. `page` is set by `open`, and every other helper needs it.
 */
package app.play;

import static org.junit.Assert.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import actors.BoardScene;
import app.dialog.BoosterShopDialog;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import app.screen.BaseScreen;
import app.sound.Services;
import game.grid.Cell;
import game.grid.LevelLoader;
import game.grid.Prefs;
import java.lang.reflect.Field;
import org.junit.Test;
import testutil.GameRunner;

/** Each special tile, obstacle and booster on a small level opened through the real play page. */
public class SpecialKindsTest {
    /**
     * Holds the page found by `open`; the search loop treats it as not ready while it or its
     * boardView is still null.
     */
    private ArcadeLevelPage page;

    /** Saves the rows as level 2's stored copy, opens it and plays out the mission dialog and intro. */
    private void open(int moves, String goals, String... rows) throws Exception {
        GameRunner.onGame(() -> {
            // Every test uses 11 columns, and the row count follows the number of rows passed in.
            StringBuilder xml = new StringBuilder("<Level><Type>3</Type><Move>" + moves
                    + "</Move><Star1>10</Star1><Star2>20</Star2><Star3>30</Star3><Col>11</Col><Row>" + rows.length + "</Row>");
            // Each row gets six ",000" codes appended, so a five-code row such as ROW0 becomes the
            // 11 columns the header declares.
            for (int i = 0; i < rows.length; i++) xml.append("<Row" + i + ">" + rows[i] + ",000".repeat(6) + "</Row" + i + ">");
            Preferences stored = Gdx.app.getPreferences("3_Level2");
            // The preferences file and the entry inside it share one name.
            stored.putString("3_Level2", xml + goals + "</Level>").flush();
            Prefs.putInt("3_CurrentLevel", 2);
            Services.getInstance().showScreen(Services.Screen.ONE_MISSION);
            return null;
        });
        // The page is read from BaseScreen's private field by reflection, polling every 50 ms for
        // up to 300 tries, about 15 seconds, until it and its boardView exist.
        Field shown = BaseScreen.class.getDeclaredField("page");
        shown.setAccessible(true);
        for (int i = 0; i < 300 && (page == null || page.boardView == null); i++) {
            Thread.sleep(50);
            page = (ArcadeLevelPage) shown.get(GameRunner.app.getScreen());
        }
        GameRunner.onGame(() -> {
            // Eight seconds of frames are played so the mission dialog and intro are over before
            // any shot.
            step(8);
            return null;
        });
    }

    private void step(float seconds) {
        // Runs about seconds × 30 frames, for example about 240 for 8 seconds, since the float sum
        // may fall slightly short and allow one more frame; only act is called, so nothing is
        // drawn.
        for (float t = 0; t < seconds; t += 1 / 30f) page.act(1 / 30f);
    }

    private Cell cell(int col, int row) {
        return page.gameState.getCell(col, row);
    }

    private LevelLoader.LevelData goals() {
        // The tests read its counters as collected-goal counts, under the field names the header
        // uses.
        return page.gameState.levelHeader;
    }

    /** Shoots at the centre of a cell of the board and lets the turn play out. */
    private void shoot(int col, int row) throws Exception {
        GameRunner.onGame(() -> {
            Field layer = BoardScene.class.getDeclaredField("boardLayer");
            layer.setAccessible(true);
            // Computes a cell centre in boardLayer coordinates and converts it to boardView's
            // coordinates: column 5 of row 1 gives x = 5 × 55.7 + 27.85 + 27.85 = 334.2 and y =
            // 27.85 − 2 × 47.902 = −67.954, with odd rows shifted by half of 55.7.
            Vector2 at = ((Actor) layer.get(page.boardView)).localToActorCoordinates(page.boardView,
                    new Vector2(col * 55.7f + (row % 2) * 27.85f + 27.85f, 27.85f - (row + 1) * 47.902f));
            // The first listener of the board view is taken as the aiming listener.
            InputListener aim = (InputListener) page.boardView.getListeners().first();
            // touchDown and touchUp are called on the listener directly with the computed point,
            // skipping Actor.fire and any hit test; six seconds of frames then let the shot fly
            // and the turn resolve.
            aim.touchDown(new InputEvent(), at.x, at.y, 0, 0);
            aim.touchUp(new InputEvent(), at.x, at.y, 0, 0);
            step(6);
            return null;
        });
    }

    private int count(int row, Cell.TileType type) {
        int n = 0;
        // Counts across the game state's full width, padding columns included.
        for (int col = 0; col < page.gameState.width; col++) if (cell(col, row).isType(type)) n++;
        return n;
    }

    /** Taps a booster of the panel, as PlayScreen binds it, and lets the booster ball arrive. */
    private void tapBooster(String button) throws Exception {
        GameRunner.onGame(() -> {
            // The booster panel button is clicked first to open the panel, then the named booster,
            // with one second of frames after each click and one more so the booster ball arrives.
            for (String name : new String[] {"boosterButton", button}) {
                Field field = PlayScreen.class.getDeclaredField(name);
                field.setAccessible(true);
                ((ClickListener) ((Actor) field.get(page)).getListeners().first()).clicked(new InputEvent(), 0, 0);
                step(1);
            }
            step(1);
            return null;
        });
    }

    /**
     * A five-code top row, padded to 11 columns by `open`.
     */
    private static final String ROW0 = "010,010,010,010,010";

    @Test
    public void aShotBetweenTwoTopBubblesStillLands() throws Exception {
        open(10, "", "010,020,010,020,010,020,010", "000,000,000,000,000");
        shoot(5, 1);
        // Exactly one tile of either colour in row 1 shows that the shot aimed between two top
        // bubbles attached rather than passing through.
        assertEquals(1, count(1, Cell.TileType.Type1) + count(1, Cell.TileType.Type2));
    }

    @Test
    public void eggFliesToItsTargetWhenAShotLandsNextToIt() throws Exception {
        open(10, "<Egg>1</Egg>", ROW0, "000,000,090,000,000");
        shoot(2, 1);
        assertTrue(cell(2, 1).isEmpty());
        // After the shot lands beside it, the cell is empty and one unit is counted in iceCount.
        assertEquals(1, goals().iceCount);
    }

    @Test
    public void coinIsCollectedAndTransparentBrokenAsTheShotPassesThrough() throws Exception {
        open(10, "", ROW0, "000,070,000,080,000");
        // The balance is read before the shots because Prefs persist across tests; the assertion
        // checks a gain of exactly 2.
        int coins = Prefs.getIntOr("3_Coin", 0);
        shoot(1, 1);
        shoot(3, 1);
        assertFalse(cell(1, 1).isType(Cell.TileType.Coin));
        assertFalse(cell(3, 1).isType(Cell.TileType.Transparent));
        assertEquals(coins + 2, Prefs.getIntOr("3_Coin", 0));
    }

    @Test
    public void iceLosesItsHitWhenAShotLandsNextToIt() throws Exception {
        open(10, "", ROW0, "000,000,400,000,000");
        // The cell starts with one hit and must lose it after a shot lands next to it.
        assertEquals(1, cell(2, 1).hits);
        shoot(2, 1);
        assertEquals(0, cell(2, 1).hits);
    }

    @Test
    public void dragonAndGeckoOfTheShotColourAreReleased() throws Exception {
        open(10, "<Dragon>1</Dragon><Gecko>1</Gecko>", ROW0, "000,200,000,310,000");
        // Two shots, one for each released kind, increase rockCount and sandCount by one each.
        shoot(1, 1);
        shoot(3, 1);
        assertEquals(1, goals().rockCount);
        assertEquals(1, goals().sandCount);
    }

    @Test
    public void openRedDinoAndBoarAreTakenByAnAdjacentMatch() throws Exception {
        open(10, "<Flip>1</Flip><Magic>1</Magic>", ROW0, "360,000,000,000,280");
        // A single shot between the two special cells is expected to take both, adding one each to
        // acidCount and lockCount.
        shoot(2, 1);
        assertEquals(1, goals().acidCount);
        assertEquals(1, goals().lockCount);
    }

    @Test
    public void artworkEggAndFixedRockAreCollectedWhenTheyFall() throws Exception {
        open(10, "<Egg3>1</Egg3><Fixed>1</Fixed>", ROW0, "150,000,000,270,000");
        // One shot must make both cells of row 1 fall, adding one to glassCount and one to
        // spikeCount.
        shoot(2, 1);
        assertEquals(1, goals().glassCount);
        assertEquals(1, goals().spikeCount);
    }

    @Test
    public void centerFallsOnceItsRingIsCleared() throws Exception {
        open(10, "<Center>1</Center>", "000,000,000,000,000", "000,000,000,000,000",
                "000,000,000,000,000,010,010", "000,000,000,000,010,250,010", "000,000,000,000,000,010,010");
        shoot(5, 4);
        assertEquals(1, goals().webCount);
    }

    @Test
    public void rotateStoneFallsOnceItsRingIsCleared() throws Exception {
        open(10, "<Rotate>1</Rotate>", "000,000,000,000,000", "000,000,000,000,000",
                "000,000,000,000,000,010,010", "000,000,000,000,010,260,010", "000,000,000,000,000,010,010");
        shoot(5, 4);
        assertEquals(1, goals().crateCount);
    }

    @Test
    public void eachTurnGeckoChangesColourRedDinoFlipsAndBoarSpreadsEverySecondTurn() throws Exception {
        open(10, "<Gecko>1</Gecko><Flip>1</Flip><Magic>1</Magic>", "010,020,010,020,010,020,010,020,010,020",
                "310,000,360,000,000,000,000,000,280,020");
        // After one turn the gecko is Gecko2, the layered cell is down to one layer, and
        // magicCount is 1; after a second turn the layers reach 0 and magicCount reaches 2.
        shoot(5, 2);
        assertEquals(Cell.TileType.Gecko2, cell(0, 1).getType());
        assertEquals(1, cell(2, 1).layers);
        assertEquals(1, goals().magicCount);
        shoot(5, 2);
        assertEquals(0, cell(2, 1).layers);
        assertEquals(2, goals().magicCount);
    }

    @Test
    public void aSpreadingBoarLeavesTheTakenBoarsOutOfTheCountShown() throws Exception {
        open(10, "<Magic>2</Magic>", "010,010,010,280,000,000,000,000,010,010", "000,000,000,000,000,000,000,010,280,010");
        shoot(2, 1);
        assertEquals(1, goals().lockCount);
        shoot(2, 1);
        assertEquals(3, goals().magicCount);
        // The header counts 3 spread boars while the page shows 2 for "magic", so the number
        // displayed leaves out the boars that were taken.
        assertEquals(2, (int) page.targetCounts.get(page.targetNames.indexOf("magic")));
    }

    @Test
    public void holesSwallowTheShotAndTheSmallHoleLosesALayer() throws Exception {
        open(10, "", ROW0, "110,000,000,000,300");
        shoot(0, 1);
        shoot(4, 1);
        // Row 2 stays free of every coloured type after the two shots, so neither shot attached
        // below its hole.
        assertEquals(0, count(2, Cell.TileType.Type1) + count(2, Cell.TileType.Type2) + count(2, Cell.TileType.Type3));
        assertTrue(cell(0, 1).isType(Cell.TileType.Hole));
        assertEquals(1, cell(4, 1).layers);
    }

    @Test
    public void monstersCostAMoveAndLavaRockTurnsAMissIntoLavaRock() throws Exception {
        open(10, "", ROW0, "100,000,160,000,130");
        // The moves are read after the intro, and each of the first two shots costs 2 moves.
        int moves = page.boardView.getRemainingMoves();
        shoot(0, 1);
        assertEquals(moves - 2, page.boardView.getRemainingMoves());
        shoot(2, 1);
        assertEquals(moves - 4, page.boardView.getRemainingMoves());
        shoot(4, 1);
        // The third shot is expected to leave exactly one locker2 in row 2.
        assertEquals(1, count(2, Cell.TileType.locker2));
    }

    @Test
    public void boomFromTheStockBlastsNeighboursButNotRock() throws Exception {
        // Stock is set before opening, so the page starts with one Boom; tapping it must use that
        // one up before any shot.
        Prefs.putInt("Boom", 1);
        open(10, "", ROW0, "020,020,390,020,020");
        tapBooster("boomButton");
        assertEquals(0, Prefs.getIntOr("Boom", -1));
        shoot(2, 1);
        // After the blast, the centre cell is a locker3 and three Type2 cells remain in row 1.
        assertTrue(cell(2, 1).isType(Cell.TileType.locker3));
        assertEquals(3, count(1, Cell.TileType.Type2));
    }

    @Test
    public void thunderTileGoesOffNextToALandingAndSetsOffTheBombInItsRow() throws Exception {
        open(10, "", ROW0, "170,000,020,000,190");
        shoot(0, 1);
        // One shot must clear every ThunderH, Type2 and Boom cell in row 1.
        assertEquals(0, count(1, Cell.TileType.ThunderH) + count(1, Cell.TileType.Type2) + count(1, Cell.TileType.Boom));
    }

    @Test
    public void thunderFromTheStockClearsTheRow() throws Exception {
        Prefs.putInt("Thunder", 1);
        open(10, "", ROW0, "020,020,000,030,030");
        tapBooster("thunderButton");
        shoot(2, 1);
        // Unlike Boom, the Thunder stock is checked only after the shot has been fired.
        assertEquals(0, Prefs.getIntOr("Thunder", -1));
        assertEquals(0, count(1, Cell.TileType.Type2) + count(1, Cell.TileType.Type3));
    }

    @Test
    public void colorFromTheStockClearsEveryAdjacentPairAndFreesADragonOfAnyColour() throws Exception {
        Prefs.putInt("Color", 1);
        open(10, "<Dragon>1</Dragon>", "040,040,210,040,040", "020,020,000,030,030");
        tapBooster("colorButton");
        shoot(2, 1);
        // The dragon is freed even though the shot's neighbours in row 1 are of other colours.
        assertEquals(1, goals().rockCount);
        assertEquals(0, count(1, Cell.TileType.Type2) + count(1, Cell.TileType.Type3));
    }

    @Test
    public void emptyStockOpensTheBoosterShop() throws Exception {
        Prefs.putInt("Boom", 0);
        open(10, "", ROW0, "000,000,000,000,000");
        tapBooster("boomButton");
        boolean shop = false;
        // Looks for the shop among the page's top-level actors only.
        for (Actor actor : page.getActors()) shop |= actor instanceof BoosterShopDialog;
        assertTrue(shop);
    }
}
