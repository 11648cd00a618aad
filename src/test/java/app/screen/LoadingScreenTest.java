/*
 * Checks what constructing LoadingScreen writes to Prefs, how it picks the language, and that
 * rendering it ends on the GameScreen.
 */
package app.screen;

import static org.junit.Assert.*;
import static org.mockito.Mockito.*;

import app.sound.Services;
import game.grid.PlatformBridge;
import game.grid.Prefs;
import org.junit.Test;
import testutil.GameRunner;

public class LoadingScreenTest {
    static void goHome(LoadingScreen loading) {
        GameRunner.app.setScreen(loading);
        // Renders 0.02-second frames until the screen changes, for at most 2000 frames (40 seconds
        // of frame time), then requires the new screen to be a GameScreen.
        for (int i = 0; i < 2000 && GameRunner.app.getScreen() == loading; i++) loading.render(0.02f);
        assertEquals(GameScreen.class, GameRunner.app.getScreen().getClass());
    }

    @Test
    public void loadingStoresTheModeResetsTheIntroRefreshesAnOldRunDateAndGoesHomeOnceLoaded() throws Exception {
        GameRunner.onGame(() -> {
            // A stored run date of 1 is old enough that the constructor alone must refresh it.
            Prefs.putLong("LastDateRunGame", 1);
            Prefs.putInt("CurrentMode", 1);
            Prefs.putInt("VideoRewardView", 4);
            Prefs.putBool("IsViewIntro", true);
            LoadingScreen loading = new LoadingScreen();
            long refreshed = Prefs.getLongOr("LastDateRunGame", 0);
            assertTrue(refreshed > 1);
            // The stored mode of 1 becomes 3, and the reward view count and intro flag are reset.
            assertEquals(3, Prefs.getInt("CurrentMode"));
            assertEquals(0, Prefs.getInt("VideoRewardView"));
            assertFalse(Prefs.getBool("IsViewIntro"));
            loading = new LoadingScreen();
            // A second construction right after the first keeps the freshly refreshed date.
            assertEquals(refreshed, Prefs.getLongOr("LastDateRunGame", 0));
            goHome(loading);
            return null;
        });
    }

    @Test
    public void aStoredEnglishStaysAnyOtherLanguageBecomesThePlatformsAndIsSaved() throws Exception {
        GameRunner.onGame(() -> {
            PlatformBridge platform = Services.getInstance().getPlatform();
            // A Mockito spy answers "de" for the device language, so the test can see whether the
            // platform was asked.
            PlatformBridge asked = spy(platform);
            doReturn("de").when(asked).getLanguage();
            Services.getInstance().setPlatform(asked);
            try {
                Prefs.putString("CurrentLanguage", "en");
                new LoadingScreen();
                // With "en" stored, construction must not ask the platform.
                verify(asked, never()).getLanguage();
                Prefs.putString("CurrentLanguage", "fr");
                goHome(new LoadingScreen());
                verify(asked).getLanguage();
                // The stored language ends as "en" even though the spy answers "de".
                assertEquals("en", Prefs.getString("CurrentLanguage"));
            } finally {
                // The real platform is restored even if an assertion fails, so later tests see it.
                Services.getInstance().setPlatform(platform);
            }
            return null;
        });
    }
}
