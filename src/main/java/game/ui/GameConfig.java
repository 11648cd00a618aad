/*
 * Global, mutable game settings kept in static fields, plus the spawn modes. When useBinaryAssets
 * is false, UiBuilder reads encoded .asq files in place of the .xml paths it is given.
 */
package game.ui;

public class GameConfig {
    public static int columnCount = 14;
    public static int currentLevel = 0;
    public static int levelCount = 720;
    public static int defaultLevelMaxCount = 720;
    public static float defaultScale = 0.4F;
    public static String spineFolder = "spine/";
    public static boolean useBinaryAssets = false;

    public enum SpawnMode {
        Normal,
        Random,
        Direct,
        Exit
    }
}
