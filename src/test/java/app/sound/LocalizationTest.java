/*
 * Checks that Localization, after init, falls back from an unknown language to English and answers
 * a text and its font scale for a key.
 */
package app.sound;

import static org.junit.Assert.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessFiles;
import org.junit.Test;

public class LocalizationTest {
    @Test
    public void answersTextsAndScalesFromItsFileAndFallsBackToEnglish() {
        // HeadlessFiles lets init read the localization files without a running application.
        Gdx.files = new HeadlessFiles();
        Localization localization = new Localization();
        localization.init();
        localization.setLanguage("xx");
        assertEquals("en", localization.getLanguage());
        assertEquals("You failed", localization.getText("dlg_title_you_fail"));
        assertEquals(0.8f, localization.getFontScale("dlg_title_you_fail"), 0);
        assertEquals("", localization.getText("font_prefix"));
    }
}
