package util.codec;

/**
 * Reads and writes the game's stored text (.asq files and preference values). A pass-through:
 * both directions return the text unchanged.
 */
public final class TextDecoder {
    public static String decode(String text) {
        return text;
    }

    public static String decodeAlt(String text) {
        return text;
    }
}
