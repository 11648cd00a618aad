/*
 * Checks the Prefs settings wrapper inside the running game. Flushed values must be readable by a
 * fresh preferences object opened on the same folder. Its getters must accept only digits as
 * numbers and only "true" in any case as true, and fall back to the default otherwise.
 */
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
            Prefs.putInt("test_int", 250);
            Prefs.putBool("test_bool", false);
            Prefs.flush();
            // The headless app keeps its preferences folder in a private field. Reading it by
            // reflection lets a new HeadlessPreferences open the same "Settings" file, as the next
            // start would.
            Field folder = HeadlessApplication.class.getDeclaredField("preferencesdir");
            folder.setAccessible(true);
            Preferences next = new HeadlessPreferences("Settings", (String) folder.get(Gdx.app));
            assertEquals("250", next.getString("test_int"));
            assertEquals("false", next.getString("test_bool"));
            // launch_count was already stored and flushed while the game started. So the reopened
            // file holds the same value.
            assertEquals(Prefs.getString("launch_count"), next.getString("launch_count"));
            return null;
        });
    }

    @Test
    public void onlyDigitsReadAsNumbersAndOnlyTrueAsTrue() throws Exception {
        GameRunner.onGame(() -> {
            Prefs.putInt("test_int", -5);
            // "-5" holds a minus sign, not digits only, so the default 7 comes back just as it
            // does for a missing key.
            assertEquals(7, Prefs.getIntOr("test_int", 7));
            assertEquals(7, Prefs.getIntOr("absent", 7));
            Prefs.putString("test_bool", "TRUE");
            // "TRUE" reads as true, so case does not matter. "yes" reads as false even when the
            // default is true.
            assertTrue(Prefs.getBoolOr("test_bool", false));
            Prefs.putString("test_bool", "yes");
            assertFalse(Prefs.getBoolOr("test_bool", true));
            assertTrue(Prefs.getBoolOr("absent", true));
            return null;
        });
    }
}
