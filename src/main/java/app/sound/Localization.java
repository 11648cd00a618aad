/*
 * Reads every Language element of localization.xml and keys it by its code attribute, then fills
 * two flat tables, texts and scales, for one language at a time. init must run first, since it
 * parses the file and selects English. setLanguage clears both tables and refills them from the
 * chosen element, so lookups reflect the last language set.
 */
package app.sound;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.XmlReader;

/**
 * Texts and label font scales per language, read from localization.xml. An unknown language
 * falls back to English.
 */
public final class Localization {
    private static Localization instance;
    private final ObjectMap<String, XmlReader.Element> languages = new ObjectMap<String, XmlReader.Element>();
    private final ObjectMap<String, String> texts = new ObjectMap<String, String>();
    private final ObjectMap<String, Float> scales = new ObjectMap<String, Float>();
    private String language;

    public static Localization getInstance() {
        if (instance == null) {
            instance = new Localization();
        }
        return instance;
    }

    public void init() {
        XmlReader.Element root = new XmlReader().parse(Gdx.files.internal("localization.xml"));
        for (XmlReader.Element element : root.getChildrenByName("Language")) {
            languages.put(element.getAttribute("code"), element);
        }
        // English is the starting language until setLanguage is called again.
        setLanguage("en");
    }

    public void setLanguage(String code) {
        // The fallback needs an en Language element in the file; without one, element below is
        // null for any unknown code.
        language = languages.containsKey(code) ? code : "en";
        texts.clear();
        scales.clear();
        XmlReader.Element element = languages.get(language);
        for (XmlReader.Element text : element.getChildrenByName("text")) {
            // An empty text element is stored as "", so a key that is present never yields null.
            texts.put(text.getAttribute("key"), text.getText() == null ? "" : text.getText());
        }
        for (XmlReader.Element scale : element.getChildrenByName("scale")) {
            // Each scale text must parse as a float; a blank or malformed one throws
            // NumberFormatException and leaves the tables partly filled.
            scales.put(scale.getAttribute("key"), Float.parseFloat(scale.getText()));
        }
    }

    public String getLanguage() {
        return language;
    }

    public String getText(String key) {
        // A key missing from the current language returns null.
        return texts.get(key);
    }

    /** The label font scale for the key, 1 when the table has none. */
    public float getFontScale(String key) {
        return scales.get(key, 1f);
    }
}
