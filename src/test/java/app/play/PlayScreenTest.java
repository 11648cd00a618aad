/*
 * Each test stores a small level in preferences, opens it through the service's screen switch and
 * then plays it by firing scene2d input events at actors. The actors are found in the stage tree
 * or read out of private fields by reflection. Most reads and actions on game objects go through
 * `on`, which hands the work to GameRunner.onGame. `waitFor` polls a condition that way every 100
 * ms for up to 300 tries, about 30 seconds, and fails with the page and board state. `page` is set
 * by `open`, so every helper that reads it needs an `open` call first.
 */
package app.play;

import static org.junit.Assert.*;

import actors.BoardScene;
import actors.HelpDemoDialog;
import app.dialog.ExtraMoveDialog;
import app.dialog.FreeMovesWidget;
import app.dialog.ProblemPopup;
import app.dialog.MissionDialog;
import app.dialog.WinDialog;
import app.sound.Services;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import game.grid.Board;
import game.grid.Prefs;
import game.spine.SpineActor;
import game.ui.AtlasCache;
import game.ui.widgets.PressableImage;
import game.ui.widgets.TextureImage;
import java.util.concurrent.Callable;
import org.junit.Test;
import testutil.GameRunner;

/** Plays stored levels on the real play screen, shooting through the board's own touch handling. */
public class PlayScreenTest {
    /**
     * Holds the page opened by the latest `open` call and stays null until then; the failure
     * message in `waitFor` allows for that null.
     */
    private PlayScreen page;

    @Test
    public void levelOpensWithTopBarMissionAndIntro() throws Exception {
        // The stored level gives 5 moves, yet the wait below expects 10 remaining once the intro
        // ends, so the count shown after the intro is not simply the stored Move value.
        open(4, 5, "<Row0>010,010,010,010,010,090,390</Row0><Egg>1</Egg>");
        assertEquals(GamePage.PageState.Mission, page.state);
        assertEquals("[egg]", page.targetNames.toString());
        assertTrue(on(() -> shows(MissionDialog.class)));
        // Closes the mission dialog by tapping the first PressableImage met depth-first inside the
        // FreeMovesWidget.
        on(() -> tap(find(find(page.getRoot(), FreeMovesWidget.class), PressableImage.class)));
        // The board reaching "Wait" with moves set marks the end of the intro, and the dialog is
        // checked only after that.
        waitFor(() -> "Wait".equals(boardState()) && board().getRemainingMoves() == 10);
        assertFalse(shows(MissionDialog.class));
        // An alpha above zero means the swap control has begun to fade in; it need not be fully
        // shown yet.
        waitFor(() -> ((Actor) field(board(), "swapLeft")).getColor().a > 0);
    }

    @Test
    public void helpLevelsShowTheirHelp() throws Exception {
        open(1, 5, "<Row0>010,010,010,010,010,090,390</Row0><Egg>1</Egg>");
        // The same level text opened as level 1 and as level 3 brings up different help: a
        // HelpDemoDialog for the first, and a ProblemPopup holding a SpineActor for the second.
        waitFor(() -> shows(HelpDemoDialog.class));
        open(3, 5, "<Row0>010,010,010,010,010,090,390</Row0><Egg>1</Egg>");
        waitFor(() -> find(find(page.getRoot(), ProblemPopup.class), SpineActor.class) != null);
    }

    @Test
    public void dragonOfferFromLevelFiveLoadsItsBoosterForAVideo() throws Exception {
        open(5, 5, "<Row0>010,010,010,010,010,090,390</Row0><Egg>1</Egg>");
        // Waiting for full opacity makes sure the taps below land after the dragon image has
        // finished fading in.
        waitFor(() -> "Wait".equals(boardState()) && ((Actor) field(page, "dragonImage")).getColor().a == 1);
        // A pulse started while a press runs drops that press; the next tap still answers.
        on(() -> { tap((Actor) field(page, "dragonImage")); return null; });
        on(() -> { ((PressableImage) field(page, "dragonImage")).wobble(0.05f, 0.01f); return null; });
        on(() -> tap((Actor) field(page, "dragonImage")));
        // Any of the three booster kinds is accepted, so the test does not depend on which one the
        // offer picks.
        waitFor(() -> String.valueOf(field(board(), "currentType")).matches("Boom|Color|ThunderH"));
    }

    @Test
    public void aimedShotPopsTheGroupDropsWhatHangsAndScores() throws Exception {
        // Two rows, so cells at row 1 can hang from row 0 and fall once the row above them is
        // cleared.
        open(2, 6, "<Row0>010,010,010,010,010,010,390</Row0><Row1>000,120,000,000,000,000,000</Row1>");
        waitFor(() -> "Wait".equals(boardState()));
        // The queued ball is remembered so the wait below can tell that the queue has moved up
        // into the current slot.
        Object queued = on(() -> field(board(), "queuedBall"));
        // Taps the actor at board point (400, 100); the later count of 5 moves left out of 6,
        // after a single real shot, shows that bringing the queued ball forward costs no move.
        on(() -> tap(board().hit(400, 100, true)));
        waitFor(() -> field(board(), "currentBall") == queued && "Wait".equals(boardState()));
        // `touch` returns the aim angle the board holds after handling the event, so these
        // assertions pin the angles reported for offsets (100, 100) and (1000, 40).
        assertEquals(-45f, (float) on(() -> touch(InputEvent.Type.touchDown, 100, 100)), 0.01f);
        assertEquals(-75f, (float) on(() -> touch(InputEvent.Type.touchDragged, 1000, 40)), 0.01f);
        // Releasing at offset (0, 300), straight above the ball's centre, fires the shot.
        on(() -> touch(InputEvent.Type.touchUp, 0, 300));
        assertEquals(5, (int) on(() -> board().getRemainingMoves()));
        // The region is compared by identity; this works because TextureAtlas.findRegion hands
        // back the stored region object, the same one the board's image holds.
        assertTrue(on(() -> {
            for (Actor actor : board().getChildren()) if (actor instanceof TextureImage
                    && ((TextureImage) actor).getTexture() == AtlasCache.getPlayAtlas().findRegion("move_remains")) return true;
            return false;
        }));
        waitFor(() -> "Wait".equals(boardState()));
        // The cell checks run off the game thread, on the board object fetched once the turn has
        // settled in "Wait".
        Board cells = on(() -> (Board) field(board(), "level"));
        assertTrue(cells.getCell(0, 0).isEmpty());
        assertTrue(cells.getCell(1, 1).isEmpty());
        assertFalse(cells.getCell(6, 0).isEmpty());
        // The shot must be worth at least 7 × 15 = 105 points.
        assertTrue(page.targetScore >= 7 * 15);
        // The expected stars follow the thresholds coded here, not the stored Star values: a score
        // of 150 gives 1 star, 250 gives 2, and 300 or more gives 3.
        waitFor(() -> page.displayedScore == page.targetScore && (int) field(page, "starCount") == (page.targetScore >= 300 ? 3 : page.targetScore >= 200 ? 2 : 1));
    }

    @Test
    public void meetingTheGoalUnlocksTheNextLevelFiresBonusBallsAndWins() throws Exception {
        open(2, 5, "<Row0>010,010,010,010,010,090,090</Row0><Egg>1</Egg>");
        waitFor(() -> "Wait".equals(boardState()));
        // A single shot straight up is enough for this level's goal; the board then spends its
        // remaining moves as bonus balls, which leaves 0.
        on(() -> touch(InputEvent.Type.touchUp, 0, 300));
        waitFor(() -> shows(WinDialog.class));
        // Winning level 2 in mode 3 must unlock level 3.
        assertTrue(Prefs.isActive(3, 3));
        assertEquals(0, (int) on(() -> board().getRemainingMoves()));
    }

    @Test
    public void runningOutOfMovesOffersExtraMoves() throws Exception {
        open(2, 2, "<Row0>090,000,000,000,000,000,020</Row0><Egg>1</Egg>");
        // Both moves are spent, and each shot first waits for "Wait" so that it is not fired while
        // the previous turn is still resolving.
        for (int shot = 0; shot < 2; shot++) {
            waitFor(() -> "Wait".equals(boardState()));
            on(() -> touch(InputEvent.Type.touchUp, 0, 300));
        }
        // With no moves left and the goal unmet, the page must switch to AskExtraMove and show the
        // ExtraMoveDialog.
        waitFor(() -> page.state == GamePage.PageState.AskExtraMove && shows(ExtraMoveDialog.class));
        assertFalse(page.isWon());
    }

    /** Stores the level where LevelLoader reads a stored level first, and opens it from the map. */
    private void open(int level, int moves, String rows) throws Exception {
        on(() -> {
            // The same key names both the preferences file and the entry inside it.
            String key = "3_Level" + level;
            // The XML sets Type 2, 7 columns and 2 rows, star thresholds of 100, 200 and 300, and
            // the given move count, followed by the caller's rows and goals.
            Gdx.app.getPreferences(key).putString(key, "<Level><Type>2</Type><Move>" + moves
                    + "</Move><Star1>100</Star1><Star2>200</Star2><Star3>300</Star3><Col>7</Col><Row>2</Row>"
                    + rows + "</Level>").flush();
            // The current level must be set before the screen opens, because the screen reads it
            // to choose what to load.
            Prefs.putInt("3_CurrentLevel", level);
            Services.getInstance().showScreen(Services.Screen.ONE_MISSION);
            return null;
        });
        // Opening is complete only once the screen's private page holds a PlayScreen in Mission
        // state; an earlier page from a previous open does not count.
        waitFor(() -> field(GameRunner.app.getScreen(), "page") instanceof PlayScreen
                && ((PlayScreen) field(GameRunner.app.getScreen(), "page")).state == GamePage.PageState.Mission);
        page = on(() -> (PlayScreen) field(GameRunner.app.getScreen(), "page"));
    }

    /** Fires a touch at the given offset from the loaded ball's centre and gives the aim angle. */
    private float touch(InputEvent.Type type, float dx, float dy) throws Exception {
        // The ball's x and y are its lower-left corner, and adding 27.85 reaches its centre: a
        // ball at (200, 50) released with offset (0, 300) fires at board point (227.85, 377.85).
        Actor ball = (Actor) field(board(), "currentBall");
        fire(board(), type, ball.getX() + 27.85f + dx, ball.getY() + 27.85f + dy);
        // Actor.fire delivers the event to listeners before it returns, so the field already holds
        // the angle for this event.
        return (float) field(board(), "aimAngle");
    }

    /** Presses and lets go of the actor at its centre, as a finger would. */
    private static Object tap(Actor actor) {
        fire(actor, InputEvent.Type.touchDown, actor.getWidth() / 2, actor.getHeight() / 2);
        fire(actor, InputEvent.Type.touchUp, actor.getWidth() / 2, actor.getHeight() / 2);
        return null;
    }

    private static void fire(Actor actor, InputEvent.Type type, float x, float y) {
        // Converts the actor-local point to stage coordinates, because listeners read the event's
        // stage position.
        Vector2 at = actor.localToStageCoordinates(new Vector2(x, y));
        InputEvent event = new InputEvent();
        event.setType(type);
        event.setStageX(at.x);
        event.setStageY(at.y);
        // Actor.fire runs capture and bubble along the actor's ancestors, so listeners on parent
        // groups also see the event.
        actor.fire(event);
    }

    private boolean shows(Class<?> type) {
        return find(page.getRoot(), type) != null;
    }

    /**
     * Searches depth-first and pre-order, returning the first actor of the type, the given actor
     * included, or null when none matches.
     */
    private static Actor find(Actor actor, Class<?> type) {
        if (type.isInstance(actor)) return actor;
        if (actor instanceof Group) for (Actor child : ((Group) actor).getChildren()) {
            Actor found = find(child, type);
            if (found != null) return found;
        }
        return null;
    }

    private BoardScene board() throws Exception {
        return (BoardScene) field(page, "boardView");
    }

    private String boardState() throws Exception {
        return String.valueOf(field(board(), "state"));
    }

    private static Object field(Object owner, String name) throws Exception {
        // Walks up from the runtime class, so fields declared on superclasses are found too; a
        // name missing at every level rethrows NoSuchFieldException from the top class.
        for (Class<?> type = owner.getClass(); ; type = type.getSuperclass()) {
            try {
                java.lang.reflect.Field f = type.getDeclaredField(name);
                // setAccessible lets the test read private fields.
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                if (type.getSuperclass() == null) throw e;
            }
        }
    }

    private static <T> T on(Callable<T> code) throws Exception {
        return GameRunner.onGame(code);
    }

    private void waitFor(Callable<Boolean> done) throws Exception {
        // Up to 300 tries with 100 ms sleeps between them, so a condition gets about 30 seconds
        // before the test fails.
        for (int i = 0; i < 300; i++) {
            if (on(done)) return;
            Thread.sleep(100);
        }
        // boardState is evaluated only when a page exists, so a failure before `open` completes
        // reports just null.
        fail("timed out in " + (page == null ? null : page.state + " " + boardState()));
    }
}
