/*
 * Loads one level's XML for a game mode and exposes the parsed result through public fields and
 * levelData. loadLevel picks the XML source: a copy stored in preferences if its version is
 * current, otherwise the bundled asset, or the asset 200 levels lower with reduced targets. It
 * reads move and star targets, scales them for challenge mode or that fallback, and lets a stored
 * per-level value override the move limit. parseLevel then builds the grid and element counts, and
 * applyHelp adds tutorial text and a sample swap pattern for a fixed set of levels.
 */
package game.grid;

import app.sound.Localization;

import com.badlogic.gdx.Gdx;

import com.badlogic.gdx.Preferences;

import com.badlogic.gdx.utils.XmlReader;

import game.grid.Cell.TileType;

import game.ui.UiBuilder;

public class LevelLoader {

    /**
     * Set from modeCode at the start of loadLevel; null for any code other than 0, 1 or 3.
     */
    public GameMode mode;
    public int levelNumber;
    /**
     * Taken from the level's Type element and kept as a raw number; nothing here interprets it.
     */
    public int typeCode;
    /**
     * Final move count after fallback scaling, challenge scaling and the optional stored override.
     */
    public int moveLimit;
    /**
     * Star score thresholds from Star1 to Star3, scaled by the same factors as the move limit.
     */
    public int star1, star2, star3;
    /**
     * Replaced only when a load reaches its last step, so a failed load leaves the previous
     * level's data here.
     */
    public LevelData levelData;
    public int cursor = 0;
    public int spareCount;

    // ── Inner: LevelData ─────────────────────────────────────────────────
    public class LevelData {
        /**
         * Taken from the Col and Row elements; grid is allocated rows by columns, though each
         * row's final width comes from its own text.
         */
        public int columns, rows;
        public ObjectiveType missionType;
        public int coinCount, bombCount, ladderCount, smallHoleCount;
        public int monsterCount, egg3Count, holeCount;
        public int blocker2Count, blocker1Count, magicCount, flipCount;
        public int geckoCount, fixedCount, centerCount, rotateCount, dragonCount;
        public int eggCount, glassCount;

        /**
         * These ten counts are zeroed by parseLevel and are not set from XML anywhere in this
         * class.
         */
        public int vineCount;
        public int chainCount;
        public int lockCount;
        public int acidCount;
        public int sandCount;
        public int spikeCount;
        public int webCount;
        public int crateCount;
        public int rockCount;
        public int iceCount;

        /**
         * Cells stay as the raw comma-separated strings from each row element.
         */
        public String[][] grid;
        public boolean hasHelp;
        public String helpText;
        public float helpScale;
        public boolean hasSwap;
        /**
         * Two rows of four tiles, set only by applyHelp; null on levels without a pattern.
         */
        public Cell.TileType[][] swapPattern;
    }

    // ── Inner: ObjectiveType ─────────────────────────────────────────────
    public enum ObjectiveType {
        Collect
    }

    // ── Inner: GameMode ──────────────────────────────────────────────────
    public enum GameMode {
        Action,   // 0
        HardMode, // 1
        Collect;  // 3

        /**
         * Reverses toCode for 0, 1 and 3; any other code, including 2, gives null.
         */
        public static GameMode fromCode(int code) {
            switch (code) {
                case 0: return Action;
                case 1: return HardMode;
                case 3: return Collect;
                default: return null;
            }
        }

        /**
         * Action and any constant not listed map to 0; a null argument throws NullPointerException
         * from the switch.
         */
        public static int toCode(GameMode m) {
            switch (m) {
                case HardMode: return 1;
                case Collect:  return 3;
                default:       return 0;
            }
        }
    }

    /** Applies the tutorial help shown on specific levels. */
    private void applyHelp(final LevelData ld) {
        // Reset to 0.9 on every call and lowered only for levels 35 and 100 (0.86) and 130 (0.8);
        // because each LevelData is new, hasHelp and hasSwap stay false on levels not listed.
        ld.helpScale = 0.9f;
        if (levelNumber == 1) {
            ld.hasHelp = true;
            ld.helpText = Localization.getInstance().getText("help_swap_1");
            ld.swapPattern = new Cell.TileType[][]{
                    {TileType.Type1, TileType.Type1, TileType.Type1, TileType.Type1},
                    {TileType.Type2, TileType.Type2, TileType.sqEmpty, TileType.sqEmpty}
            };
        } else if (levelNumber == 3) {
            // Levels 3 and 10 get help text only; their pattern is left null.
            ld.hasHelp = true;
            ld.helpText = Localization.getInstance().getText("help_swap_9");
            ld.swapPattern = null;
        } else if (levelNumber == 10) {
            ld.hasHelp = true;
            ld.helpText = Localization.getInstance().getText("help_swap_10");
            ld.swapPattern = null;
        } else if (levelNumber == 11) {
            ld.hasHelp = true;
            ld.helpText = Localization.getInstance().getText("help_swap_2");
            ld.swapPattern = new Cell.TileType[][]{
                    {TileType.Dragon2, TileType.Type1, TileType.Type1, TileType.Type1},
                    {TileType.Type2, TileType.Type2, TileType.sqEmpty, TileType.sqEmpty}
            };
            // hasSwap is set for levels 11, 35, 100, 130 and 200 only, not for every level that
            // has a pattern.
            ld.hasSwap = true;
        } else if (levelNumber == 35) {
            ld.hasHelp = true;
            ld.helpText = Localization.getInstance().getText("help_swap_3");
            ld.swapPattern = new Cell.TileType[][]{
                    {TileType.Gecko2, TileType.Type1, TileType.Type1, TileType.Type1},
                    {TileType.Type2, TileType.Type2, TileType.sqEmpty, TileType.sqEmpty}
            };
            ld.hasSwap = true;
            ld.helpScale = 0.86f;
        } else if (levelNumber == 50) {
            ld.hasHelp = true;
            ld.helpText = Localization.getInstance().getText("help_swap_4");
            ld.swapPattern = new Cell.TileType[][]{
                    {TileType.Type1, TileType.Type1, TileType.Type1, TileType.Type1},
                    {TileType.Type2, TileType.SmallHole, TileType.sqEmpty, TileType.sqEmpty}
            };
        } else if (levelNumber == 65) {
            ld.hasHelp = true;
            ld.helpText = Localization.getInstance().getText("help_swap_5");
            ld.swapPattern = new Cell.TileType[][]{
                    {TileType.Type1, TileType.Type1, TileType.Type1, TileType.Type1},
                    {TileType.Type2, TileType.locker2, TileType.sqEmpty, TileType.sqEmpty}
            };
        } else if (levelNumber == 100) {
            ld.hasHelp = true;
            ld.helpText = Localization.getInstance().getText("help_swap_6");
            ld.swapPattern = new Cell.TileType[][]{
                    {TileType.Flip, TileType.Type1, TileType.Type1, TileType.Type1},
                    {TileType.Type2, TileType.Type2, TileType.sqEmpty, TileType.sqEmpty}
            };
            ld.hasSwap = true;
            ld.helpScale = 0.86f;
        } else if (levelNumber == 130) {
            ld.hasHelp = true;
            ld.helpText = Localization.getInstance().getText("help_swap_7");
            ld.swapPattern = new Cell.TileType[][]{
                    {TileType.Magic, TileType.Type1, TileType.Type1, TileType.Type1},
                    {TileType.Type2, TileType.Type2, TileType.sqEmpty, TileType.sqEmpty}
            };
            ld.hasSwap = true;
            ld.helpScale = 0.8f;
        } else if (levelNumber == 160) {
            ld.hasHelp = true;
            ld.helpText = Localization.getInstance().getText("help_swap_8");
            ld.swapPattern = new Cell.TileType[][]{
                    {TileType.Type1, TileType.Type1, TileType.Type1, TileType.Type1},
                    {TileType.Type2, TileType.Hole, TileType.sqEmpty, TileType.sqEmpty}
            };
        } else if (levelNumber == 200) {
            ld.hasHelp = true;
            ld.helpText = Localization.getInstance().getText("help_swap_11");
            ld.swapPattern = new Cell.TileType[][]{
                    {TileType.Egg3, TileType.Type2, TileType.Type1, TileType.Type1},
                    {TileType.Type2, TileType.Type2, TileType.sqEmpty, TileType.sqEmpty}
            };
            ld.hasSwap = true;
        } else if (levelNumber == 250) {
            ld.hasHelp = true;
            ld.helpText = Localization.getInstance().getText("help_swap_12");
            ld.swapPattern = new Cell.TileType[][]{
                    {TileType.Type1, TileType.Type1, TileType.Type1, TileType.Type1},
                    {TileType.Type2, TileType.monster1, TileType.sqEmpty, TileType.sqEmpty}
            };
        }
    }

    // ── parseLevel ──────────────────────────────────────────────────────
    private LevelData parseLevel(XmlReader.Element xml) {
        // A fresh object per parse, so the help and swap flags start false before applyHelp runs.
        LevelData ld = new LevelData();
        xml.getChildByName("MissionType");

        // Default all counts to zero
        ld.coinCount = 0; ld.bombCount = 0; ld.ladderCount = 0;
        ld.smallHoleCount = 0; ld.monsterCount = 0; ld.egg3Count = 0;
        ld.holeCount = 0; ld.blocker2Count = 0; ld.blocker1Count = 0;
        ld.magicCount = 0; ld.flipCount = 0; ld.geckoCount = 0;
        ld.fixedCount = 0; ld.centerCount = 0; ld.rotateCount = 0;
        ld.dragonCount = 0; ld.eggCount = 0; ld.glassCount = 0;

        ld.vineCount = 0; ld.chainCount = 0; ld.lockCount = 0; ld.acidCount = 0;
        ld.sandCount = 0; ld.spikeCount = 0; ld.webCount = 0;
        ld.crateCount = 0; ld.rockCount = 0; ld.iceCount = 0;

        // Dimensions
        ld.columns = Integer.parseInt(xml.getChildByName("Col").getText());
        ld.rows    = Integer.parseInt(xml.getChildByName("Row").getText());

        // Parse the optional element counts
        parseLimits(ld, xml);

        // Grid rows
        ld.grid = new String[ld.rows][ld.columns];
        for (int i = 0; i < ld.grid.length; i++) {
            // Row elements are looked up as Row0 to Row(rows-1); a missing one becomes eleven
            // "000" cells.
            XmlReader.Element rowNode = xml.getChildByName("Row" + i);
            String rowStr = (rowNode != null)
                    ? rowNode.getText()
                    : "000,000,000,000,000,000,000,000,000,000,000";
            // The -1 limit keeps trailing empty fields, so "1,2," splits into three cells; only a
            // row with exactly eight fields is padded to nine, and other lengths are kept as they
            // are.
            if (rowStr.split(",", -1).length == 8) {
                rowStr += ",000";
            }
            // Replaces the allocated row, so a row may be wider or narrower than columns.
            ld.grid[i] = rowStr.split(",", -1);
        }

        // applyHelp reads the levelNumber field, so loadLevel must assign it before calling
        // parseLevel.
        applyHelp(ld);
        return ld;
    }

    // ── parseLimits ─────────────────────────────────────────────────────
    private void parseLimits(LevelData ld, XmlReader.Element xml) {
        XmlReader.Element node;

        // Each element is optional: an absent element or one with null text leaves the count at
        // zero, while non-numeric text throws and ends the whole load.
        node = xml.getChildByName("Egg");
        if (node != null && node.getText() != null) ld.eggCount = Integer.parseInt(node.getText());

        node = xml.getChildByName("Dragon");
        if (node != null && node.getText() != null) ld.dragonCount = Integer.parseInt(node.getText());

        node = xml.getChildByName("Gecko");
        if (node != null && node.getText() != null) ld.geckoCount = Integer.parseInt(node.getText());

        node = xml.getChildByName("Center");
        if (node != null && node.getText() != null) ld.centerCount = Integer.parseInt(node.getText());

        node = xml.getChildByName("Rotate");
        if (node != null && node.getText() != null) ld.rotateCount = Integer.parseInt(node.getText());

        node = xml.getChildByName("Fixed");
        if (node != null && node.getText() != null) ld.fixedCount = Integer.parseInt(node.getText());

        node = xml.getChildByName("Flip");
        if (node != null && node.getText() != null) ld.flipCount = Integer.parseInt(node.getText());

        node = xml.getChildByName("Magic");
        if (node != null && node.getText() != null) ld.magicCount = Integer.parseInt(node.getText());

        node = xml.getChildByName("Blocker1");
        if (node != null && node.getText() != null) ld.blocker1Count = Integer.parseInt(node.getText());

        node = xml.getChildByName("Blocker2");
        if (node != null && node.getText() != null) ld.blocker2Count = Integer.parseInt(node.getText());

        // Blocker counts are always reset to zero
        ld.blocker1Count = 0;
        ld.blocker2Count = 0;

        node = xml.getChildByName("Hole");
        if (node != null && node.getText() != null) ld.holeCount = Integer.parseInt(node.getText());

        node = xml.getChildByName("SmallHole");
        if (node != null && node.getText() != null) ld.smallHoleCount = Integer.parseInt(node.getText());

        node = xml.getChildByName("Monster");
        if (node != null && node.getText() != null) ld.monsterCount = Integer.parseInt(node.getText());

        node = xml.getChildByName("Egg3");
        if (node != null && node.getText() != null) ld.egg3Count = Integer.parseInt(node.getText());
    }

    // ── Public API ───────────────────────────────────────────────────────
    public LevelData getLevelData() {
        return levelData;
    }

    /**
     * Parses a level from XML for the given mode and level number.
     *
     * @param levelNum  level number
     * @param modeCode  mode code (0=Action, 1=HardMode, 3=Collect)
     */
    public void loadLevel(int levelNum, int modeCode) {
        try {
            mode = GameMode.fromCode(modeCode);
            XmlReader parser = new XmlReader();

            // For mode 3 and level 12 the key is "3_Level12"; it names the asset file, the
            // preferences file and the value within it.
            String key = modeCode + "_Level" + levelNum;
            String xmlStr = "";
            // The stored copy is used only when its version is at least the global
            // level_file_version; if neither is stored, both read 0 and the stored copy is still
            // checked.
            if (Prefs.getInt(key + "_version") >= Prefs.getInt("level_file_version")) {
                // A preferences file named after the level key, separate from the Settings store
                // that Prefs uses.
                Preferences pref = Gdx.app.getPreferences(key);
                xmlStr = pref.getString(key, "");
            }
            boolean bNormalLevel = true;
            // An empty string means no usable stored copy, so the bundled asset is read.
            if (xmlStr.equals("")) {
                String levelRsPath = "levels/" + key + ".xml";
                // Missing level files fall back to the level 200 below, with reduced targets
                if (!UiBuilder.assetExists(levelRsPath)) {
                    // For example, mode 0 level 230 with no asset of its own loads
                    // "levels/0_Level30.xml", and bNormalLevel false triggers the 0.85 scaling
                    // below.
                    key = modeCode + "_Level" + (levelNum - 200);
                    levelRsPath = "levels/" + key + ".xml";
                    bNormalLevel = false;
                }
                xmlStr = UiBuilder.loadTextAsset(levelRsPath);
            }

            XmlReader.Element doc = parser.parse(xmlStr);
            doc.getChildByName("Level");
            // Assigned here, before parseLevel, because applyHelp chooses its help by this field.
            levelNumber = levelNum;
            typeCode = Integer.parseInt(doc.getChildByName("Type").getText());
            moveLimit = Integer.parseInt(doc.getChildByName("Move").getText());
            // Example: 20 moves become round(17.0) = 17 on a fallback level.
            if (!bNormalLevel) moveLimit = Math.round(moveLimit * 0.85f);

            if (Prefs.isChallengeMode()) {
                // Compounds with the fallback factor: 30 moves become round(25.5) = 26, then
                // round(22.62) = 23.
                moveLimit = Math.round(moveLimit * 0.87f);
            }
            // Read from a Prefs key such as "0_230"; a positive value, when is_use_remote_move is
            // set, replaces every scaled value above.
            int remoteLimit = Prefs.getLevelFlag(modeCode, levelNum);
            if (remoteLimit > 0 && Prefs.getBool("is_use_remote_move")) {
                moveLimit = remoteLimit;
            }

            star1 = Integer.parseInt(doc.getChildByName("Star1").getText());
            star2 = Integer.parseInt(doc.getChildByName("Star2").getText());
            star3 = Integer.parseInt(doc.getChildByName("Star3").getText());
            // Stars are scaled by the challenge factor first and then the fallback factor, so 1000
            // becomes 870, then round(739.5) = 740.
            if (Prefs.isChallengeMode()) {
                star1 = Math.round(star1 * 0.87f);
                star2 = Math.round(star2 * 0.87f);
                star3 = Math.round(star3 * 0.87f);
            }
            if (!bNormalLevel) {
                star1 = Math.round(star1 * 0.85f);
                star2 = Math.round(star2 * 0.85f);
                star3 = Math.round(star3 * 0.85f);
            }

            levelData = parseLevel(doc);

        } catch (Exception e) {
            // Any failure is only printed; fields assigned before it keep their new values while
            // levelData keeps the earlier one.
            e.printStackTrace();
        }
    }
}
