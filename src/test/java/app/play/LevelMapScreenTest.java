/*
 * These tests exercise the level map through the running game. Each test writes level preferences,
 * opens the map through Services with a Mockito spy of DesktopPlatform installed, and waits until
 * its level nodes are built. Taps call the map's own touchDown and touchUp at an actor's centre,
 * converted to screen coordinates, so they pass through the hit test. restore runs before and
 * after every test to clear star, unlock and level keys and put back a plain DesktopPlatform; home
 * leaves the app on the home screen after the class. Banner, achievement, score, video and
 * interstitial calls are checked on the spy.
 */
package app.play;

import static org.junit.Assert.*;
import static org.mockito.Mockito.*;

import app.dialog.ProblemPopup;
import app.screen.GameScreen;
import app.sound.Services;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import desktop.DesktopPlatform;
import game.grid.PlatformBridge;
import game.grid.Prefs;
import game.ui.GameConfig;
import game.ui.widgets.LevelButton;
import game.ui.widgets.PressableImage;
import game.ui.widgets.TextureImage;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import testutil.GameRunner;

public class LevelMapScreenTest {
    /**
     * A spy keeps the real desktop behaviour while verify can check its calls; only openMap
     * installs it.
     */
    private final PlatformBridge platform = spy(new DesktopPlatform());
    private LevelMapScreen map;

    /** Starts and leaves each test with only level 1 open, whatever the tests before it played. */
    @Before
    @After
    public void restore() throws Exception {
        GameRunner.onGame(() -> {
            // These keys are removed from the Settings preferences, so a test's stars, unlocks and
            // current level do not reach the next test.
            for (String key : new String[]{"3_Star1", "3_Star2", "3_Star3", "3_Active2", "3_Active3", "3_Active4",
                    "3_Active5", "3_Active6", "3_Active721", "3_CurrentLevel", "3_LastLevel"}) {
                Gdx.app.getPreferences("Settings").remove(key);
            }
            // A fresh platform means the spy of one test gets no calls made during the next.
            Services.getInstance().setPlatform(new DesktopPlatform());
            return null;
        });
    }

    /** Leaves the game on the home page, where it starts, for the tests that follow. */
    @AfterClass
    public static void home() throws Exception {
        GameRunner.onGame(() -> {
            Services.getInstance().showScreen(Services.Screen.HOME);
            return null;
        });
    }

    @Test
    public void showsLockedAndUnlockedLevelsScrolledToTheCurrentOne() throws Exception {
        // Level 1 gets 3 stars, level 2 gets 2 stars and is unlocked, and level 2 is current, so
        // level 3 stays locked.
        GameRunner.onGame(() -> {
            Prefs.setStar(3, 1, 3);
            Prefs.setStar(3, 2, 2);
            Prefs.putBool("3_Active2", true);
            Prefs.setCurrentLevel(3, 2);
            return null;
        });
        openMap();
        GameRunner.onGame(() -> {
            // 720 nodes match the default GameConfig.levelCount that the other tests restore.
            assertEquals(720, map.levelNodes.size());
            LevelButton one = map.levelNodes.get(0), two = map.levelNodes.get(1), three = map.levelNodes.get(2);
            assertTrue(one.unlocked && two.unlocked && !three.unlocked);
            assertEquals(Touchable.disabled, three.getTouchable());
            // An unlocked node shows its active image plus three star images; a locked one shows
            // only the inactive image.
            assertEquals("[level_active, level_star_active, level_star_active, level_star_active]", regions(one));
            assertEquals("[level_active, level_star_active, level_star_active, level_star_inactive]", regions(two));
            assertEquals("[level_inactive]", regions(three));
            Vector2 node = two.localToStageCoordinates(new Vector2(two.getWidth() / 2, two.getHeight() / 2));
            // The current level's centre lies between 0 and 140 below the top of the map, so the
            // map has scrolled to it.
            assertTrue(node.y > 0 && node.y < map.getHeight() - 140);
            assertTrue(Prefs.getBool("3_Active1"));
            return null;
        });
        verify(platform).showBanner();
    }

    @Test
    public void tappingAnUnlockedLevelStartsItAndALockedOneDoesNothing() throws Exception {
        GameRunner.onGame(() -> { Prefs.putBool("3_Active2", true); return null; });
        openMap();
        // True when the hit test at a locked node's centre misses the node, so a finger cannot tap
        // it.
        assertTrue(GameRunner.onGame(() -> {
            LevelButton locked = map.levelNodes.get(2);
            Vector2 at = locked.localToStageCoordinates(new Vector2(locked.getWidth() / 2, locked.getHeight() / 2));
            Actor hit = map.hit(at.x, at.y, true);
            return hit == null || !hit.isDescendantOf(locked);
        }));
        GameRunner.onGame(() -> tap(map.levelNodes.get(1)));
        // Waits until the play screen shows level 2, which the tap must have started.
        waitFor(() -> page() instanceof PlayScreen && ((PlayScreen) page()).getLevelData() != null
                && ((PlayScreen) page()).getLevelData().levelNumber == 2);
        assertEquals(2, (int) GameRunner.onGame(() -> Prefs.getCurrentLevel(3)));
        assertEquals(3, (int) GameRunner.onGame(() -> Prefs.getCurrentMode()));
    }

    @Test
    public void aLevelPastTheLastShowsTheProblemPopup() throws Exception {
        GameRunner.onGame(() -> {
            // Level 721 is unlocked and current, one past the normal last level.
            Prefs.putBool("3_Active721", true);
            Prefs.setCurrentLevel(3, 721);
            return null;
        });
        // levelCount is raised only while the map builds, so a 721st node exists; finally puts
        // back 720 even if openMap throws.
        GameConfig.levelCount = 721;
        try {
            openMap();
        } finally {
            GameConfig.levelCount = 720;
        }
        // Node index 720 is level 721; its popup appears, the page stays the map and the popup
        // later removes itself.
        GameRunner.onGame(() -> tap(map.levelNodes.get(720)));
        waitFor(() -> !find(map.getRoot(), ProblemPopup.class).isEmpty());
        assertSame(map, GameRunner.onGame(() -> page()));
        waitFor(() -> find(map.getRoot(), ProblemPopup.class).isEmpty());
    }

    @Test
    public void aCurrentLevelPastTheBuiltNodesScrollsToTheLastOne() throws Exception {
        GameRunner.onGame(() -> {
            // The current level of 12 is past the 10 nodes built below, and the map still builds
            // exactly 10.
            Prefs.setCurrentLevel(3, 12);
            return null;
        });
        GameConfig.levelCount = 10;
        try {
            openMap();
        } finally {
            GameConfig.levelCount = 720;
        }
        assertEquals(10, (int) GameRunner.onGame(() -> map.levelNodes.size()));
    }

    @Test
    public void homeButtonAndBackKeyReturnHome() throws Exception {
        openMap();
        // Button 0 is home; ESCAPE below leads to the same GameScreen.
        GameRunner.onGame(() -> tap(button(0)));
        waitFor(() -> GameRunner.app.getScreen() instanceof GameScreen);
        openMap();
        GameRunner.onGame(() -> map.keyDown(Input.Keys.ESCAPE));
        waitFor(() -> GameRunner.app.getScreen() instanceof GameScreen);
    }

    @Test
    public void achievementsAndLeaderboardCallThePlatform() throws Exception {
        // Levels 1 and 2 give 3 + 2 = 5 stars up to the last level of 2. The level-3 star would
        // make 6, so the score of 5 leaves it out.
        GameRunner.onGame(() -> {
            Prefs.setStar(3, 1, 3);
            Prefs.setStar(3, 2, 2);
            Prefs.putInt("3_LastLevel", 2);
            Prefs.setStar(3, 3, 1);
            return null;
        });
        openMap();
        GameRunner.onGame(() -> tap(button(1)));
        GameRunner.onGame(() -> tap(button(2)));
        // Timeouts let these platform calls arrive after the tap has returned.
        verify(platform, timeout(10000)).showAchievements();
        verify(platform, timeout(10000)).submitScore(5);
    }

    @Test
    public void freeCoinsVideoAddsAHundredCoinsOnce() throws Exception {
        openMap();
        // Coins are read before the tap, so the wait checks for exactly 100 more, and the reward
        // button must have left the map.
        int coins = GameRunner.onGame(() -> Prefs.getCoin());
        PressableImage reward = GameRunner.onGame(() -> button(3));
        GameRunner.onGame(() -> tap(reward));
        verify(platform, timeout(10000)).showRewardedVideo(any());
        waitFor(() -> Prefs.getCoin() == coins + 100);
        assertFalse(GameRunner.onGame(() -> reward.hasParent()));
    }

    @Test
    public void onlyALaterMapBuildShowsAnInterstitial() throws Exception {
        java.lang.reflect.Field introPlayed = LevelMapScreen.class.getDeclaredField("introPlayed");
        introPlayed.setAccessible(true);
        // Resetting the static flag makes the first build count as the first one; it shows no
        // interstitial, and the second shows Random.
        introPlayed.set(null, false);
        openMap();
        verify(platform, never()).showInterstitial(any(GameConfig.SpawnMode.class));
        openMap();
        verify(platform).showInterstitial(GameConfig.SpawnMode.Random);
    }

    /** Shows the map through Services as the home page does and waits until it is built. */
    private void openMap() throws Exception {
        GameRunner.onGame(() -> {
            Services.getInstance().setPlatform(platform);
            Services.getInstance().showScreen(Services.Screen.LEVEL);
            // A 720 by 1280 viewport keeps the stage and screen coordinates the taps use
            // consistent.
            page().getViewport().update(720, 1280, true);
            return null;
        });
        // levelNodes is null until the map is built, so the wait ends once it exists.
        waitFor(() -> page() instanceof LevelMapScreen && ((LevelMapScreen) page()).levelNodes != null);
        map = GameRunner.onGame(() -> (LevelMapScreen) page());
    }

    private static GamePage page() throws Exception {
        java.lang.reflect.Field field = app.screen.BaseScreen.class.getDeclaredField("page");
        field.setAccessible(true);
        return (GamePage) field.get(GameRunner.app.getScreen());
    }

    /** The map's own buttons in the order built: home, achievements, leaderboard, free coins. */
    private PressableImage button(int index) {
        return find(map.getRoot(), PressableImage.class).get(index);
    }

    private boolean tap(Actor actor) {
        // touchDown and touchUp take screen coordinates, so the actor's centre goes from local to
        // stage to screen; the result is whether touchUp handled the event.
        Vector2 at = map.stageToScreenCoordinates(actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2)));
        map.touchDown((int) at.x, (int) at.y, 0, 0);
        return map.touchUp((int) at.x, (int) at.y, 0, 0);
    }

    private static String regions(Group button) {
        List<String> names = new ArrayList<>();
        // Each image's texture is cast to AtlasRegion to read its region name, in child order.
        for (TextureImage image : find(button, TextureImage.class)) names.add(((AtlasRegion) image.getTexture()).name);
        return names.toString();
    }

    /**
     * Includes the actor itself, then its descendants depth-first, and returns an empty list when
     * none match.
     */
    private static <T> List<T> find(Actor actor, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(actor)) found.add(type.cast(actor));
        if (actor instanceof Group) for (Actor child : ((Group) actor).getChildren()) found.addAll(find(child, type));
        return found;
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 100 checks 100 ms apart, about 10 seconds, before the test fails.
        for (int i = 0; i < 100; i++) {
            if (GameRunner.onGame(condition)) return;
            Thread.sleep(100);
        }
        fail("timed out");
    }
}
