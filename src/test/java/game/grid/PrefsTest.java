package game.grid;

import static org.junit.Assert.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessPreferences;
import java.lang.reflect.Field;
import org.junit.Test;
import testutil.GameRunner;

public class PrefsTest {
    @Test
    public void flushedSettingsAreReadByTheNextStart() throws Exception {
        GameRunner.onGame(() -> {
            Prefs.putInt("3_Coin", 250);
            Prefs.putBool("Music", false);
            Prefs.flush();
            Field folder = HeadlessApplication.class.getDeclaredField("preferencesdir");
            folder.setAccessible(true);
            Preferences next = new HeadlessPreferences("Settings", (String) folder.get(Gdx.app));
            assertEquals("250", next.getString("3_Coin"));
            assertEquals("false", next.getString("Music"));
            assertEquals(Prefs.getString("launch_count"), next.getString("launch_count"));
            return null;
        });
    }

    @Test
    public void onlyDigitsReadAsNumbersAndOnlyTrueAsTrue() throws Exception {
        GameRunner.onGame(() -> {
            Prefs.putInt("3_Coin", -5);
            assertEquals(7, Prefs.getIntOr("3_Coin", 7));
            assertEquals(7, Prefs.getIntOr("absent", 7));
            Prefs.putString("Sound", "TRUE");
            assertTrue(Prefs.getBoolOr("Sound", false));
            Prefs.putString("Sound", "yes");
            assertFalse(Prefs.getBoolOr("Sound", true));
            assertTrue(Prefs.getBoolOr("absent", true));
            return null;
        });
    }
}
