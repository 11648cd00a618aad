package app.sound;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.utils.ObjectMap;

/**
 * The game's bitmap fonts, one per file: text in the language's font (fonts/<prefix>font.fnt),
 * digits in the language-independent fonts/font.fnt. Every font name is served from these.
 */
public final class Fonts {
    private static Fonts instance;
    private final ObjectMap<String, BitmapFont> fonts = new ObjectMap<String, BitmapFont>();
    private String prefix = "";

    public static Fonts getInstance() {
        if (instance == null) {
            instance = new Fonts();
        }
        return instance;
    }

    public void load() {
        file("fonts/font.fnt");
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public BitmapFont getFont(String name) {
        return getFont(name, "", false);
    }

    public BitmapFont getFont(String name, String text, boolean numeric) {
        return file(numeric ? "fonts/font.fnt" : "fonts/" + prefix + "font.fnt");
    }

    private BitmapFont file(String path) {
        BitmapFont font = fonts.get(path);
        if (font == null) {
            font = new BitmapFont(Gdx.files.internal(path));
            fonts.put(path, font);
        }
        return font;
    }
}
