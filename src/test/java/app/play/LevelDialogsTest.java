/*
 * These tests drive the dialogs around a level through the running game. Each test writes coins
 * and level preferences on the game thread, opens the play screen through Services, and waits
 * until the page reaches Wait. The helpers run code on the game thread through GameRunner.onGame
 * and advance the page with act in 0.05-second frames. They tap buttons by calling their click
 * listeners directly and find dialogs and their PressableImage buttons by walking the actor tree.
 * All helpers read the static page, so start must run before any of them.
 */
package app.play;

import static org.junit.Assert.*;

import app.dialog.*;
import app.screen.BaseScreen;
import app.sound.Services;
import app.sound.SoundManager;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import game.grid.Prefs;
import game.ui.widgets.PressableImage;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import testutil.GameRunner;

/** The dialogs around a level, driven through the play screen that the game shows. */
public class LevelDialogsTest {
    /**
     * Set by start from the shown screen's private page field and read by every helper, so it
     * stays null until start has run.
     */
    static PlayScreen page;

    /** Shows the level on the play screen with the given coins and waits until play is in Wait. */
    static void start(int level, int coins) throws Exception {
        // The preference writes and the screen switch run together on the game thread, so the new
        // play screen reads the level and coins already flushed.
        on(() -> {
            Prefs.setCurrentLevel(3, level);
            Prefs.putInt("Coin", coins);
            // Zeroing UseCoin means later checks on spent coins, such as 150 or 480, count only
            // purchases made in this test.
            Prefs.putInt("UseCoin", 0);
            Prefs.flush();
            Services.getInstance().showScreen(Services.Screen.ONE_MISSION);
        });
        // Polls up to 300 times at 50 ms, about 15 seconds, re-reading the shown page each time
        // until the new PlayScreen has a non-null state.
        for (int i = 0; i < 300 && GameRunner.onGame(() -> (page = (PlayScreen) shown()).state == null); i++) {
            Thread.sleep(50);
        }
        // Up to 20 half-second pumps give the level time to settle into Wait; the assertion fails
        // the test if it never does.
        for (int i = 0; i < 20 && GameRunner.onGame(() -> page.state) != GamePage.PageState.Wait; i++) pump(0.5f);
        assertEquals(GamePage.PageState.Wait, GameRunner.onGame(() -> page.state));
    }

    /**
     * Reflection reads BaseScreen's private page field from whichever screen the app currently
     * shows.
     */
    static GamePage shown() throws Exception {
        Field field = BaseScreen.class.getDeclaredField("page");
        field.setAccessible(true);
        return (GamePage) field.get(GameRunner.app.getScreen());
    }

    static void on(Runnable code) throws Exception {
        // Wraps the Runnable as a callable returning null so onGame can run it on the game thread
        // and wait for it.
        GameRunner.onGame(() -> { code.run(); return null; });
    }

    /** Lets the page run for the given seconds, then one more frame for what the platform posts. */
    static void pump(float seconds) throws Exception {
        // Fixed 0.05-second frames, so half a second is about ten act calls; float accumulation
        // can add one more.
        on(() -> { for (float t = 0; t < seconds; t += 0.05f) page.act(0.05f); });
        on(() -> page.act(0.05f));
    }

    static void tap(Actor button) throws Exception {
        // Every listener is cast to ClickListener and called with a null event, so the tap skips
        // the hit test and any other listener type would throw ClassCastException.
        on(() -> { for (EventListener l : button.getListeners()) ((ClickListener) l).clicked(null, 0, 0); });
        pump(0.5f);
    }

    /**
     * Depth-first search in child order that returns the first actor of the type, or null when the
     * tree has none.
     */
    static <T extends Actor> T find(Group root, Class<T> type) {
        for (Actor a : root.getChildren()) {
            if (type.isInstance(a)) return type.cast(a);
            if (a instanceof Group && find((Group) a, type) != null) return find((Group) a, type);
        }
        return null;
    }

    static <T extends Actor> T find(Class<T> type) throws Exception {
        return GameRunner.onGame(() -> find(page.getRoot(), type));
    }

    /** The buttons of a dialog, in the order it adds them. */
    static List<PressableImage> buttons(Group root) {
        // Depth-first in child order, so the indices the tests use, such as get(0) for the coin
        // button, follow the order in which each dialog adds its buttons.
        List<PressableImage> list = new ArrayList<>();
        for (Actor a : root.getChildren()) {
            if (a instanceof PressableImage) list.add((PressableImage) a);
            else if (a instanceof Group) list.addAll(buttons((Group) a));
        }
        return list;
    }

    static int moves() throws Exception {
        return GameRunner.onGame(() -> page.boardView.getRemainingMoves());
    }

    @Test
    public void extraMovesCostOneHundredFiftyCoinsOrAVideoAndNoEndsTheGame() throws Exception {
        // 149 coins is one short of 150, so the first tap on the coin button must change neither
        // the coins nor the open dialog.
        start(3, 149);
        int moves = moves();
        // Calling onBoardDone directly brings up the ExtraMoveDialog that the test finds next.
        on(() -> page.onBoardDone());
        pump(1);
        ExtraMoveDialog dialog = find(ExtraMoveDialog.class);
        tap(buttons(dialog).get(0));
        assertEquals(149, Prefs.getCoin());
        assertSame(dialog, find(ExtraMoveDialog.class));

        // A second tap on the coin button before the dialog closes buys nothing more. The taps go
        // where the page's hit test sends them, as a finger's do.
        on(() -> Prefs.putInt("Coin", 300));
        // Two taps at the button's centre are converted to stage coordinates and routed through
        // page.hit; a null hit is skipped.
        for (int i = 0; i < 2; i++) {
            on(() -> {
                Actor coin = buttons(dialog).get(0);
                Vector2 at = coin.localToStageCoordinates(new Vector2(coin.getWidth() / 2, coin.getHeight() / 2));
                Actor hit = page.hit(at.x, at.y, true);
                if (hit != null) HomePageTest.tap(hit);
            });
            pump(0.5f);
        }
        pump(3);
        // 300 coins minus one purchase of 150 leaves 150, and UseCoin records 150, which shows the
        // second tap bought nothing; the moves rise by 5.
        assertEquals(150, Prefs.getCoin());
        assertEquals(150, Prefs.getInt("UseCoin"));
        assertEquals(moves + 5, moves());
        assertNull(find(ExtraMoveDialog.class));
        assertEquals(GamePage.PageState.Wait, page.state);

        on(() -> page.onBoardDone());
        pump(1);
        // The second button adds another 5 moves, so the total becomes the starting count plus 10.
        tap(buttons(find(ExtraMoveDialog.class)).get(1));
        pump(3);
        assertEquals(moves + 10, moves());

        on(() -> page.onBoardDone());
        pump(1);
        // The third button ends the game, which the GameOverDialog check confirms.
        tap(buttons(find(ExtraMoveDialog.class)).get(2));
        pump(1);
        assertNotNull(find(GameOverDialog.class));
    }

    /**
     * Sums three booster counts, so the test sees that one was added without knowing which kind.
     */
    static int boosters() {
        return Prefs.getInt("Boom") + Prefs.getInt("Thunder") + Prefs.getInt("Color");
    }

    /**
     * Reads a private PlayScreen field of the current page by reflection and casts it to Actor.
     */
    static Actor field(String name) throws Exception {
        Field field = PlayScreen.class.getDeclaredField(name);
        field.setAccessible(true);
        return (Actor) field.get(page);
    }

    @Test
    public void gameOverGivesABoosterForAVideoReplaysOnYesAndGoesToTheMapOnNo() throws Exception {
        start(3, 0);
        int boosters = boosters();
        on(() -> page.onLose());
        pump(1);
        GameOverDialog dialog = find(GameOverDialog.class);
        // Index 0 adds exactly one booster in total after the two-second pump.
        tap(buttons(dialog).get(0));
        pump(2);
        assertEquals(boosters + 1, boosters());
        // Index 2 closes the dialog and leaves the page in a state other than None.
        tap(buttons(dialog).get(2));
        pump(1);
        assertNull(find(GameOverDialog.class));
        assertNotEquals(GamePage.PageState.None, page.state);

        on(() -> page.onLose());
        pump(1);
        // Index 1 leaves the play screen; the app then shows SplashScreen.
        tap(buttons(find(GameOverDialog.class)).get(1));
        pump(1);
        assertTrue(GameRunner.app.getScreen() instanceof app.screen.SplashScreen);
    }

    @Test
    public void theFourthFailureOffersToSkipTheLevelForAVideo() throws Exception {
        start(40, 0);
        // The counter starts at 2. After both onLose calls it is 4, and only the second dialog has
        // an index-3 button.
        on(() -> Prefs.putInt("3_PassLevel40", 2));
        on(() -> page.onLose());
        pump(1);
        assertEquals(3, buttons(find(GameOverDialog.class)).size());
        // Removing the first dialog directly makes the next find return the dialog from the second
        // loss.
        on(() -> find(page.getRoot(), GameOverDialog.class).remove());
        on(() -> page.onLose());
        pump(1);
        // The index-3 button moves play to level 41, makes it current and active, and the
        // assertions check this.
        tap(buttons(find(GameOverDialog.class)).get(3));
        pump(2);
        assertEquals(41, page.levelData.levelNumber);
        assertEquals(41, Prefs.getInt("3_CurrentLevel"));
        assertTrue(Prefs.isActive(3, 41));
        assertEquals(4, Prefs.getInt("3_PassLevel40"));
    }

    @Test
    public void pauseFromTheButtonTheBackKeyOrTheBackgroundStoresTogglesAndResumes() throws Exception {
        start(3, 0);
        // The settings button pauses the page and adds a PauseDialog.
        tap(field("settingsButton"));
        assertEquals(GamePage.PageState.Pause, page.state);
        List<PressableImage> buttons = buttons(find(PauseDialog.class));
        boolean sound = SoundManager.getInstance().getSoundEnabled(), music = SoundManager.getInstance().getMusicEnabled();
        // Indices 4 and 5 flip sound and music; tapping them a second time below puts both back,
        // so later tests keep the original settings.
        tap(buttons.get(4));
        tap(buttons.get(5));
        assertEquals(!sound, Prefs.getBool("Sound"));
        assertEquals(!music, Prefs.getBool("Music"));
        tap(buttons.get(4));
        tap(buttons.get(5));
        // Index 3 resumes play and removes the dialog.
        tap(buttons.get(3));
        pump(1);
        assertEquals(GamePage.PageState.Wait, page.state);
        assertNull(find(PauseDialog.class));

        // ESCAPE pauses from Wait and resumes from Pause.
        on(() -> page.keyDown(com.badlogic.gdx.Input.Keys.ESCAPE));
        assertEquals(GamePage.PageState.Pause, page.state);
        on(() -> page.keyDown(com.badlogic.gdx.Input.Keys.ESCAPE));
        assertEquals(GamePage.PageState.Wait, page.state);
        assertNull(find(PauseDialog.class));

        // An app pause and resume leaves the page in Pause.
        on(() -> { GameRunner.app.pause(); GameRunner.app.resume(); });
        assertEquals(GamePage.PageState.Pause, page.state);
        Actor board = page.boardView;
        // Index 2 replaces the board view with a new one, which assertNotSame checks.
        tap(buttons(find(PauseDialog.class)).get(2));
        pump(1);
        assertNotSame(board, page.boardView);
        assertNull(find(PauseDialog.class));

        // start runs again to get a fresh page before index 1 leads to SplashScreen.
        start(3, 0);
        on(() -> page.pauseGame());
        tap(buttons(find(PauseDialog.class)).get(1));
        pump(1);
        assertTrue(GameRunner.app.getScreen() instanceof app.screen.SplashScreen);
    }

    @Test
    public void theShopSellsBoostersForOneHundredFiftyCoinsAndGivesCoinsForVideos() throws Exception {
        // 149 coins is one short of the 150 a pack costs, so the first tap on index 1 must buy
        // nothing.
        start(3, 149);
        on(() -> page.pauseGame());
        tap(buttons(find(PauseDialog.class)).get(0));
        pump(1);
        List<PressableImage> buttons = buttons(find(ShopDialog.class));
        int color = Prefs.getInt("Color");
        tap(buttons.get(1));
        assertEquals(149, Prefs.getCoin());
        assertEquals(color, Prefs.getInt("Color"));
        on(() -> Prefs.putInt("Coin", 150));
        tap(buttons.get(1));
        // 150 coins buys 2 Color boosters, leaving 0 coins and 150 in UseCoin.
        assertEquals(color + 2, Prefs.getInt("Color"));
        assertEquals(0, Prefs.getCoin());
        assertEquals(150, Prefs.getInt("UseCoin"));
        // The last button adds 100 coins after its three-second pump.
        tap(buttons.get(buttons.size() - 1));
        pump(3);
        assertEquals(100, Prefs.getCoin());

        int launches = Prefs.getInt("launch_count");
        // With these two counter values, the pause dialog's first button shows a CoinVideoDialog
        // that pays 100 more coins and resets the counter to 0. launch_count is restored
        // afterwards.
        on(() -> { Prefs.putInt("countWatchVideoFor100ShopCoins", 5); Prefs.putInt("launch_count", 3); });
        tap(buttons(find(PauseDialog.class)).get(0));
        pump(1);
        assertNotNull(find(CoinVideoDialog.class));
        pump(8);
        pump(2);
        assertEquals(200, Prefs.getCoin());
        assertEquals(0, Prefs.getInt("countWatchVideoFor100ShopCoins"));
        on(() -> Prefs.putInt("launch_count", launches));
    }

    @Test
    public void theBoosterShopSellsPacksChecksTheCoinsAndGivesOneFreeBoosterPerLevel() throws Exception {
        // 479 coins is one short of the 480 the index-1 pack costs.
        start(3, 479);
        // Counts are zeroed and the page's booster counts refreshed, so Boom goes from 0 to 4 when
        // the pack is bought.
        on(() -> { Prefs.putInt("Boom", 0); Prefs.putInt("Color", 0); page.refreshBoosterCounts(); });
        tap(field("boomButton"));
        pump(1);
        List<PressableImage> buttons = buttons(find(BoosterShopDialog.class));
        tap(buttons.get(1));
        assertEquals(479, Prefs.getCoin());
        assertEquals(0, Prefs.getInt("Boom"));
        on(() -> Prefs.putInt("Coin", 480));
        tap(buttons.get(1));
        assertEquals(4, Prefs.getInt("Boom"));
        assertEquals(0, Prefs.getCoin());
        assertEquals(480, Prefs.getInt("UseCoin"));
        // Index 4 adds one Boom, from 4 to 5, and sets one_booster_free.
        tap(buttons.get(4));
        pump(1);
        assertEquals(5, Prefs.getInt("Boom"));
        assertTrue(Prefs.getBool("one_booster_free"));
        tap(buttons.get(0));
        pump(1);

        // 270 coins pays exactly for the index-2 pack, which adds 4 Color boosters and leaves 0
        // coins.
        on(() -> Prefs.putInt("Coin", 270));
        tap(field("colorButton"));
        pump(1);
        buttons = buttons(find(BoosterShopDialog.class));
        assertEquals(5, buttons.size());
        tap(buttons.get(2));
        assertEquals(4, Prefs.getInt("Color"));
        assertEquals(0, Prefs.getCoin());
    }

    /** Wins the current level with the given score and lets the stars and their coins land. */
    static WinDialog win(int score) throws Exception {
        // targetScore is set before onWin, so the win is judged against the given score.
        on(() -> { page.targetScore = score; page.onWin(); });
        pump(4);
        return find(WinDialog.class);
    }

    @Test
    public void theWinDialogStoresStarsAndBestPaysCoinsPerStarAndGoesOn() throws Exception {
        // The level 7 win at star2 stores 2 stars, the score as best and level 8 as active, and
        // leaves 10 coins.
        start(7, 0);
        int star2 = page.levelData.star2;
        List<PressableImage> buttons = buttons(win(star2));
        assertEquals(2, Prefs.getStarAt(3, 7));
        assertEquals(star2, Prefs.getScoreAt(3, 7));
        assertTrue(Prefs.isActive(3, 8));
        assertEquals(10, Prefs.getCoin());
        // Index 0 raises the coins from 10 to 110; index 2 then replays level 7.
        tap(buttons.get(0));
        pump(3);
        assertEquals(110, Prefs.getCoin());
        tap(buttons.get(2));
        pump(1);
        assertEquals(7, page.levelData.levelNumber);

        // A lower star1 score keeps 2 stars, the best score and 110 coins.
        buttons = buttons(win(page.levelData.star1));
        assertEquals(2, Prefs.getStarAt(3, 7));
        assertEquals(star2, Prefs.getScoreAt(3, 7));
        assertEquals(110, Prefs.getCoin());
        // Index 4 moves play to level 8 and makes it current.
        tap(buttons.get(4));
        pump(1);
        assertEquals(8, page.levelData.levelNumber);
        assertEquals(8, Prefs.getInt("3_CurrentLevel"));

        // The three-star win on level 8 brings the coins to 130, and index 1 returns to
        // GameScreen.
        tap(buttons(win(page.levelData.star3)).get(1));
        pump(1);
        assertEquals(130, Prefs.getCoin());
        assertTrue(GameRunner.app.getScreen() instanceof app.screen.GameScreen);
    }

    @Test
    public void theFifteenthWinOffersCoinsAndNextOnTheLastLevelShowsTheProblemPopup() throws Exception {
        start(720, 0);
        int launches = Prefs.getInt("launch_count");
        // With these counter values the win shows a CoinVideoDialog that pays 100 coins;
        // launch_count is restored at once.
        on(() -> { Prefs.putInt("countWatchVideoFor100Coins", 15); Prefs.putInt("launch_count", 3); });
        List<PressableImage> buttons = buttons(win(0));
        on(() -> Prefs.putInt("launch_count", launches));
        assertNotNull(find(CoinVideoDialog.class));
        pump(8);
        pump(2);
        assertEquals(100, Prefs.getCoin());
        // On level 720, index 4 shows a ProblemPopup whose first button leads to SplashScreen.
        tap(buttons.get(4));
        ProblemPopup popup = find(ProblemPopup.class);
        tap(buttons(popup).get(0));
        pump(1);
        assertTrue(GameRunner.app.getScreen() instanceof app.screen.SplashScreen);
    }

    @Test
    public void theRatePromptShowsOnLevelTwelveAndNotWithinADayOnOtherLevels() throws Exception {
        start(12, 0);
        // A zero rate count and first-launch time make the level 12 win show the rate prompt and
        // raise the count to 1.
        on(() -> { Prefs.putInt("ShowRateCount", 0); Prefs.putLong("date_firstlaunch", 0); });
        win(0);
        pump(2);
        RateGameDialog rate = find(RateGameDialog.class);
        assertEquals(1, Prefs.getInt("ShowRateCount"));
        tap(buttons(rate).get(1));
        pump(1);
        assertNull(find(RateGameDialog.class));

        // A level 13 win right after it shows no rate prompt.
        start(13, 0);
        win(0);
        pump(2);
        assertNull(find(RateGameDialog.class));
    }

    @Test
    public void videoCountdownsRunFiveSecondsOnceAndCancelSkipsTheVideo() throws Exception {
        start(3, 0);
        int[] calls = {0};
        // The callback has not run after about 4 seconds and has run once after about 7, and the
        // dialog has removed itself.
        on(() -> page.addActor(new CoinVideoDialog(() -> calls[0]++)));
        pump(4);
        assertEquals(0, calls[0]);
        pump(3);
        assertEquals(1, calls[0]);
        assertNull(find(CoinVideoDialog.class));

        on(() -> page.addActor(new BoosterVideoDialog("boom", () -> calls[0]++)));
        pump(1);
        // Index 0 cancels the booster video, so the count stays at 1 after 8 seconds and the
        // dialog is gone.
        tap(buttons(find(BoosterVideoDialog.class)).get(0));
        pump(8);
        assertEquals(1, calls[0]);
        assertNull(find(BoosterVideoDialog.class));
    }

    @Test
    public void theBackKeyClosesTheTopDialogAndResumeKeepsThePageAssets() throws Exception {
        on(() -> Services.getInstance().showScreen(Services.Screen.HOME));
        // The half-second sleeps give the screen switch time to finish on the game thread.
        Thread.sleep(500);
        on(() -> { GameRunner.app.pause(); GameRunner.app.resume(); });
        // The home background is still loaded after an app pause and resume.
        assertTrue(GameRunner.onGame(() -> GameRunner.app.getAssetManager().isLoaded("backgrounds/home_bg.jpg")));

        on(() -> Services.getInstance().showScreen(Services.Screen.LEVEL));
        Thread.sleep(500);
        GamePage map = GameRunner.onGame(() -> shown());
        on(() -> { map.addActor(new RateGameDialog()); map.act(1); });
        // The first ESCAPE removes the rate dialog, and the app then shows SplashScreen; a second
        // ESCAPE leads to GameScreen.
        on(() -> { map.keyDown(com.badlogic.gdx.Input.Keys.ESCAPE); map.act(1); });
        assertNull(GameRunner.onGame(() -> find(map.getRoot(), RateGameDialog.class)));
        assertTrue(GameRunner.app.getScreen() instanceof app.screen.SplashScreen);
        on(() -> map.keyDown(com.badlogic.gdx.Input.Keys.ESCAPE));
        assertTrue(GameRunner.app.getScreen() instanceof app.screen.GameScreen);
    }
}
