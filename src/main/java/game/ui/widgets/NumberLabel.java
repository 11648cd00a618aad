/*
 * Label whose font is chosen from its text. Text that matches the number pattern, an optional sign
 * and digits such as "-12" or "40", asks Fonts for the numeric form of the named font; other text
 * asks for the non-numeric form. When the label starts with empty text, the first setText decides
 * which form applies.
 */
package game.ui.widgets;

import app.sound.Fonts;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.utils.Align;

public class NumberLabel extends Label {
    private String fontName = "";
    private boolean numeric = false;
    private boolean pendingFormat = false;

    public NumberLabel(String text, final BitmapFont font) {
        super(text, new LabelStyle(font, new Color(1, 1, 1, 1)));
        setOrigin(Align.center);
        // This constructor leaves fontName empty, so setText never restyles a label built with a
        // BitmapFont.
        numeric = text.matches("^[-+]?\\d+(\\.\\d+\\s)?$");
        if (text.equals(""))
            pendingFormat = true;
    }

    public NumberLabel(String text, String fontName) {
        super(text, new LabelStyle(Fonts.getInstance().getFont(fontName, text, text.matches("^[-+]?\\d+(\\.\\d+\\s)?$")),
                new Color(1, 1, 1, 1)));
        setOrigin(Align.center);
        this.fontName = fontName;
        numeric = text.matches("^[-+]?\\d+(\\.\\d+\\s)?$");
        // An empty initial text decides the font on the first setText call.
        if (text.equals(""))
            pendingFormat = true;
    }

    @Override
    public void setText(CharSequence newText) {
        if (pendingFormat) {
            numeric = newText.toString().matches("^[-+]?\\d+(\\.\\d+\\s)?$");
            if (numeric &&!fontName.equals(""))
                setStyle(new LabelStyle(Fonts.getInstance().getFont(fontName, newText.toString(), true), new Color(1, 1, 1, 1)));
            pendingFormat = false;
        }

        // Non-numeric text requests a font again for every new string and passes that string to
        // Fonts. Numeric text keeps the current style.
        if (!numeric && !fontName.equals("")) {
            setStyle(new LabelStyle(Fonts.getInstance().getFont(fontName, newText.toString(), false), new Color(1, 1, 1, 1)));
        }
        super.setText(newText);
    }

    public void applyFontScale(float fontScale) {
        setFontScale(fontScale);
    }
}
