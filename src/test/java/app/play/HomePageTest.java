/*
 * Drives the home page through GameRunner: pages are built with home(), time is moved on with run,
 * touches go through tap, and find searches the actor tree. Sounds are swapped for mocks by
 * mockAudio so that the tests can check what was played. Tests that change the platform or Prefs
 * put them back in finally blocks, since every test shares the same app.
 */
package app.play;

import static org.junit.Assert.*;
import static org.mockito.Mockito.*;

import actors.IntroScreen;
import actors.SimpleIntroScreen;
import app.dialog.RateDialog;
import app.screen.SplashScreen;
import app.sound.Services;
import app.sound.SoundManager;
import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.utils.Array;
import game.grid.PlatformBridge;
import game.grid.Prefs;
import game.spine.SpineActor;
import game.ui.widgets.PressableImage;
import game.ui.widgets.TextureImage;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import org.junit.Test;
import testutil.GameRunner;

public class HomePageTest {
    /** Reloads every sound and track through an Audio whose sounds and music are mocks. */
    public static AssetManager mockAudio() {
        // The app's own AssetManager, so its sounds get replaced where the game looks them up.
        AssetManager assets = GameRunner.app.getAssetManager();
        for (String name : new Array<String>(assets.getAssetNames())) {
            // Loaded sounds must be unloaded first; otherwise the manager would keep the real
            // instances instead of loading new ones.
            if (name.startsWith("sounds/")) assets.unload(name);
        }
        // RETURNS_MOCKS makes every Sound and Music the audio creates a mock that verify can
        // check.
        Gdx.audio = mock(Audio.class, RETURNS_MOCKS);
        SoundManager.getInstance().release();
        SoundManager.getInstance().initSoundPaths();
        // The sounds are loaded again, now through the mocked audio.
        assets.finishLoading();
        SoundManager.getInstance().load();
        return assets;
    }

    static Sound sound(AssetManager assets, String name) {
        return assets.get("sounds/" + name + ".ogg", Sound.class);
    }

    static <T> List<T> find(Group group, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Actor actor : group.getChildren()) {
            if (type.isInstance(actor)) found.add(type.cast(actor));
            // A matching Group is both added and searched, depth first, so nested matches follow
            // their parent.
            if (actor instanceof Group) found.addAll(find((Group) actor, type));
        }
        return found;
    }

    static void tap(Actor actor) {
        // The actor's centre, in stage coordinates.
        Vector2 at = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
        for (InputEvent.Type type : new InputEvent.Type[] {InputEvent.Type.touchDown, InputEvent.Type.touchUp}) {
            InputEvent event = new InputEvent();
            event.setType(type);
            event.setStage(actor.getStage());
            event.setStageX(at.x);
            event.setStageY(at.y);
            // Fired straight at the actor, touchDown then touchUp, so the stage's hit test is
            // bypassed and a covering actor does not block the tap.
            actor.fire(event);
        }
    }

    static void run(GamePage page, float seconds) {
        // Ticks in 0.05 s steps, e.g. about 20 ticks for one second.
        for (float t = 0; t < seconds; t += 0.05f) page.act(0.05f);
    }

    static HomePage home() {
        HomePage page = new HomePage();
        page.loadAssets();
        page.buildPage();
        return page;
    }

    @Test
    public void firstVisitPlaysTheFullIntroWhichEndsItselfLaterVisitsTheSimpleOneOrNone() throws Exception {
        GameRunner.onGame(() -> {
            AssetManager assets = mockAudio();
            // Both flags false is a first visit, which should show the full intro.
            Prefs.putBool("IsViewIntro", false);
            Prefs.putBool("IsViewIntroFull", false);
            HomePage page = home();
            assertEquals(1, find(page.getRoot(), IntroScreen.class).size());
            // Building the page must already mark both intros as seen.
            assertTrue(Prefs.getBool("IsViewIntro") && Prefs.getBool("IsViewIntroFull"));
            // Twelve seconds are enough here for the full intro to end and remove itself.
            run(page, 12);
            assertTrue(find(page.getRoot(), IntroScreen.class).isEmpty());
            verify(sound(assets, "eff_caveman_sleep")).play();
            verify(sound(assets, "eff_egg_actor")).play();
            // With both flags now true, a new home page shows no intro at all.
            assertTrue(find(home().getRoot(), Group.class).stream().noneMatch(a -> a instanceof IntroScreen || a instanceof SimpleIntroScreen));
            Prefs.putBool("IsViewIntro", false);
            // Only IsViewIntro is reset, so IsViewIntroFull stays true and the simple intro is
            // shown.
            assertEquals(1, find(home().getRoot(), SimpleIntroScreen.class).size());
            return null;
        });
    }

    @Test
    public void homeShowsItsCharactersPlaysMenuMusicAndTheCharactersTalkWhenTapped() throws Exception {
        GameRunner.onGame(() -> {
            AssetManager assets = mockAudio();
            HomePage page = home();
            assertEquals(10, find(page.getRoot(), SpineActor.class).size());
            verify(assets.get("sounds/menu_bg1.ogg", Music.class)).play();
            List<SpineActor> talking = new ArrayList<SpineActor>();
            for (SpineActor actor : find(page.getRoot(), SpineActor.class)) {
                // Actors with listeners are the ones that can be tapped to talk.
                if (actor.getListeners().size > 0) talking.add(actor);
            }
            for (SpineActor actor : talking) tap(actor);
            verify(sound(assets, "eff_caveman_say")).play();
            verify(sound(assets, "eff_dinopet_say")).play();
            verify(sound(assets, "eff_missionstart")).play();
            return null;
        });
    }

    @Test
    public void playOpensTheLevelMap() throws Exception {
        assertEquals(SplashScreen.class, GameRunner.onGame(() -> {
            HomePage page = home();
            for (Group group : find(page.getRoot(), Group.class)) {
                // The play button is picked out as a plain Group exactly 240 wide.
                if (group.getClass() == Group.class && group.getWidth() == 240) tap(group);
            }
            Class<?> shown = GameRunner.app.getScreen().getClass();
            // Goes back home so that later tests start from the home screen.
            Services.getInstance().showScreen(Services.Screen.HOME);
            return shown;
        }));
    }

    @Test
    public void backOpensTheExitDialogWhoseYesAsksForARatingAndNoOrBackOnlyCloses() throws Exception {
        GameRunner.onGame(() -> {
            PlatformBridge platform = Services.getInstance().getPlatform();
            // A spy on the real platform lets the test count rateApp calls.
            Services.getInstance().setPlatform(spy(platform));
            try {
                HomePage page = home();
                for (int button = 0; button < 3; button++) {
                    // 111 is libGDX's ESCAPE key code and 4 its BACK key code; either one drives
                    // the exit dialog.
                    page.keyDown(111);
                    run(page, 1);
                    List<RateDialog> dialogs = find(page.getRoot(), RateDialog.class);
                    assertEquals(1, dialogs.size());
                    // Set before each close so that the assertion below shows which closings clear
                    // it.
                    Prefs.putBool("TurnOffPlusCoin", true);
                    if (button < 2) tap(find(dialogs.get(0), PressableImage.class).get(button));
                    else page.keyDown(4);
                    run(page, 1);
                    assertTrue(find(page.getRoot(), RateDialog.class).isEmpty());
                    // Only the first button (button 0) clears the flag; the second button and the
                    // back key leave it set.
                    assertEquals(button > 0, Prefs.getBool("TurnOffPlusCoin"));
                }
                // Across the three closings the rating is asked for only once.
                verify(Services.getInstance().getPlatform(), times(1)).rateApp();
            } finally {
                Services.getInstance().setPlatform(platform);
            }
            return null;
        });
    }

    @Test
    public void fromTheFourthLaunchTheExitDialogShowsTwoPromoCardsThatOpenTheirGamesStorePages() throws Exception {
        GameRunner.onGame(() -> {
            PlatformBridge platform = Services.getInstance().getPlatform();
            // Saved so that the finally block can restore the real launch count.
            int launches = Prefs.getIntOr("launch_count", 0);
            Services.getInstance().setPlatform(spy(platform));
            Prefs.putInt("launch_count", 4);
            try {
                HomePage page = home();
                page.keyDown(111);
                run(page, 1);
                List<String> packages = new ArrayList<String>();
                PressableImage card = null;
                for (PressableImage image : find(find(page.getRoot(), RateDialog.class).get(0), PressableImage.class)) {
                    // Promo cards are the PressableImages exactly 550 wide.
                    if (image.getWidth() != 550) continue;
                    Texture texture = find(image, TextureImage.class).get(0).getTexture().getTexture();
                    String file = GameRunner.app.getAssetManager().getAssetFileName(texture);
                    // The package is cut from the file name, e.g. "backgrounds/pr_abc.jpg" gives
                    // "abc".
                    packages.add(file.substring("backgrounds/pr_".length(), file.length() - ".jpg".length()));
                    card = image;
                }
                assertEquals(2, packages.size());
                // The two cards must show two different games.
                assertEquals(2, new HashSet<String>(packages).size());
                tap(card);
                run(page, 1);
                // The tapped card is the last one found, so its package is the second in the list.
                verify(Services.getInstance().getPlatform()).openPackage(packages.get(1));
                page.keyDown(4);
                run(page, 1);
            } finally {
                Prefs.putInt("launch_count", launches);
                Services.getInstance().setPlatform(platform);
            }
            return null;
        });
    }
}
