/*
 * Declares the callbacks a game screen implements: level start, load and end, move and score
 * counters, input locking, swap and effect animations, sounds, messages, toasts and dialogs.
 * Nested single-method or small interfaces cover per-tile actor events, taps, finished animations,
 * picked positions, confirm-or-cancel choices and loading progress. The interfaces hold no state
 * or behaviour; each implementer decides how every call is shown.
 */
package game.grid;

import com.badlogic.gdx.scenes.scene2d.Actor;
import game.ui.GameConfig;

/**
 * Coordinate pairs are passed column first, as in Position.
 */
public interface GameListener {
    void onLevelLoaded(LevelLoader level);
    void updateCounters(int movesLeft, int score);
    void setInputLocked(boolean locked);
    void onCellCleared(Position pos);

    /**
     * Takes two cells as column and row pairs, plus a direction value for each.
     */
    void animateSwap(int colA, int rowA, int colB, int rowB, int swapDirA, int swapDirB);

    void onCellSelected(Position position);
    void showMoves(int moves,int panel);
    void spawnBooster(GameConfig.SpawnMode mode, Position pos);
    void playSound(String sound);
    void showMessage(String message,String color);
    void showToast(String text);
    void clearSelection();
    void setStatusText(String text);
    /**
     * Mixes raw coordinates (colA, rowA, colB) with a Position, unlike the other methods.
     */
    void showSpecialEffect(int effectType, int colA, int rowA, int colB, Position pos);
    void showCellText(String text, Position pos);
    void showLineBonus(int total, int count, int column, int row);
    void showGoals(LevelLoader level);
    void setMovesLeft(int movesLeft);
    String getLevelName();
    void onLevelEnd();
    void showDialog(String title,String message,String confirmLabel);
    /**
     * Together with getLevelName, one of only two methods here that return a value.
     */
    boolean isAnimating();
    void showPopup(String message,String color);
    void onLevelStart();

    /**
     * Receives the two outcomes of a confirm-or-cancel choice.
     */
    public interface ConfirmListener {
        void onConfirm();

        void onCancel();
    }


    public interface CellEventListener {
        public abstract void onTileChanged(Actor tile,Cell.TileType oldType);
        public abstract void onTileHidden(Actor tile);
        public abstract void onTileSpawned(Actor tile,Cell.TileType oldType);
        public abstract void onTileMatched(Actor tile);
        public abstract void onTileScored(Actor tile,int points);
        public abstract void onTileFlashed(Actor tile);
        public abstract void onBoardStart();
        public abstract void onBoardEnd();
        public abstract void onTileSwapped(Actor tile);
        public abstract void onTileFell(Actor tile);
        public abstract void onTileCleared(Actor tile);
        public abstract void onShuffle();
        public abstract void onTileBlocked(Actor tile);
        public abstract void onTileHighlighted(Actor tile);
        public abstract void onBoardIdle();
    }

    public interface CellTapListener {
        public abstract void onTileTapped(Actor tile);
    }

    public interface ActionListener {
        void onAnimationDone();
    }

    public interface PositionListener {
        void onPositionPicked(int col, int row);
    }
    public interface ProgressListener {
        void onStart();
        void onProgress(int levelId, float progress, float delta);
    }

}
