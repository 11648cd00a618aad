/*
 * Runs one level of a hex-grid bubble shooter as a scene2d Group. It builds tile actors from a
 * Board model and turns touch drags into an aim angle and shot velocity. It steps the flying ball
 * each frame until it takes a grid slot, then resolves matches, blasts and special cells and
 * animates their removal. Each level.clearCell or setCellKind is paired with the matching
 * tileViews update, which keeps model and view in step. A GameState advanced in act runs a turn as
 * Wait, Move, Match, Fall, PrepareWait and back to Wait, while auto play cycles AutoMove and
 * Finish.
 */
package actors;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import game.actions.ArcMove;
import game.actions.Sparkle;
import game.effects.ExplosionEffect;
import game.effects.ThunderEffect;
import game.effects.FrameAnimationActor;
import game.grid.Board;
import game.grid.Cell;
import game.grid.GameListener;
import game.grid.LevelLoader;
import game.grid.MatchList;
import game.grid.Position;
import game.grid.Prefs;
import game.spine.SpineActor;
import game.ui.AtlasCache;
import game.ui.GameConfig;
import game.ui.UiBuilder;
import game.ui.widgets.AnimatedImage;
import game.ui.widgets.NumberLabel;
import game.ui.widgets.TextureActor;
import game.ui.widgets.TextureImage;
import game.ui.widgets.TiledGroup;
import app.sound.Fonts;
import app.sound.Services;
import app.sound.SoundManager;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * BoardScene is the main gameplay widget that renders the hex-tile grid, handles touch/aim input, and
 * drives animations for the launcher, falling tiles and special cells.
 */
public class BoardScene extends Group {
    public static float DESIGN_WIDTH = 640f;
    /**
     * Row count treated as visible. It sets how far startIntro and PrepareWait scroll backLayer,
     * and, times 55.7, the lower limit removeOutOfView uses.
     */
    private static int VISIBLE_ROWS = 12;

    // Visuals
    private ObstacleActor currentBall;          // Ball in the shooter slot
    /**
     * Rests at dragonX, dragonY; swapQueuedBall exchanges it with currentBall and nextType with
     * currentType.
     */
    private ObstacleActor queuedBall;           // Piece waiting in the next slot
    /**
     * Taken from currentBall on release. After landing, placeShot replaces it with the new grid
     * actor; a ball lost below the launcher sets it to null.
     */
    private ObstacleActor shotBall;             // Ball currently in flight
    private SpineActor dragonAnim;
    private SpineActor cavemanAnim;
    private StoneShooterActor slingshot;
    private TextureImage floorImage;
    private TextureImage backImage;
    private TrailEffectActor aimArrow;
    private NumberLabel moveCountLabel;
    /**
     * Trail added as the shot's first child. Whichever path ends the flight fades it over 0.3 s
     * and then sets it to null.
     */
    private SpineActor cometEffect;
    private TextureActor swapLeft;
    private TextureActor swapRight;

    // Board data
    private Board level;
    /**
     * Rebuilt at the start of every resolveMatches, so it only ever holds the current shot's
     * clears.
     */
    private MatchList matchGroup = new MatchList();
    /**
     * Null while a shot is in flight. landShot or snapShotToGrid sets it to the slot the shot
     * takes, and act uses the null to run a second flight step per frame.
     */
    private Position selectedCell = new Position(); // candidate landing position
    /**
     * Set by enableAutoPlay and forceGameOver and cleared by resumeAiming. While true, PrepareWait
     * skips the turn upkeep and heads for AutoMove.
     */
    private boolean autoPlay = false;
    /**
     * Public; added to every backLayer scroll target and to the vertical limits in
     * removeOutOfView.
     */
    public float boardOffsetY = 0;
    private GameListener.CellEventListener listener = null;
    /**
     * Counts consecutive shots that cleared three or more. A shot that does not resets it, and so
     * does each AutoMove step.
     */
    private int comboCount = 0;
    /**
     * These three are score points: a base of 15, plus 5 per combo step, or a
     * flat 40 in auto play and for blast clears.
     */
    private final int basePoints = 15;
    private final int flatPoints = 40;
    private final int comboPoints = 5;

    // Gameplay counters
    private int remainingMoves = 0;
    /**
     * Seconds idle in Wait; a hint fires at 3. A Wait entered without resetting it, as after the
     * intro, therefore waits 6 s for the first hint.
     */
    private double waitTimer = -3;
    /**
     * Set by any clear or special-cell trigger during a move. PrepareWait plays the sad caveman
     * when a move ends with it still false, then resets it.
     */
    private boolean boardChanged = false;
    /**
     * Cells removed since the last release, from match clears and from cells processed in Fall;
     * PrepareWait turns it into a praise grade.
     */
    private int clearedCount = 0;

    // State machine
    private GameState state;
    private GameState lastState = GameState.None;
    /**
     * Guards updateMovingBall against reentry: getAndSet(true) returns early while a step runs,
     * and every exit path of a step sets it back to false.
     */
    private AtomicBoolean updateLock = new AtomicBoolean(false);
    private int lockCount; // running effect animations
    /**
     * Seconds spent in the current timed state; each state that waits on it is entered with it set
     * to 0.
     */
    private double stateTime;
    private boolean initialized = false;
    private boolean locked = false;
    /**
     * When true, act returns before super.act, so scheduled actions and the state machine both
     * stop.
     */
    private boolean paused = false;

    // Cached layout helpers
    private float startX = 0;
    /**
     * startX and startY mark the launcher slot where currentBall rests; buildBoard sets them.
     */
    private float startY = 0;
    /**
     * dragonX and dragonY mark the queued ball's slot, 17 and 45 units from dragonAnim's corner.
     */
    private float dragonX = 0;
    private float dragonY = 0;

    // Current aiming info
    private float aimAngle;
    private double aimRadians;
    /**
     * Per-step shot velocity from the release angle, length 9. updateMovingBall scales it by
     * speedScale and reverses the x part at side walls and, on center boards, the y part at the
     * top.
     */
    private double velocityX;
    private double velocityY;
    /**
     * Reset to 1 on each release, so each shot starts at its base speed.
     */
    private float speedScale = 1;
    private final float SPEED_STEP = 0.0065f;

    // View model arrays
    private List<List<ObstacleActor>> tileViews;
    /**
     * Cells pushed by repositionNeighbors. settlePendingCells snaps each still-occupied one to its
     * grid spot during upkeep and then empties the list.
     */
    private List<Position> pendingCells;

    // Layered groups (background, rotating board, tiles, effects, score labels)
    private Group backLayer;
    /**
     * Turned about the first special cell on center boards; boardLayer and topLayer inside it turn
     * with it.
     */
    private Group rotatingLayer;
    private Group boardLayer;
    private Group topLayer;
    /**
     * Holds the floating score labels; Finish waits until it has no children.
     */
    private Group frontLayer;

    /**
     * Kind of the ball in flight, copied from currentType on release. Landing, matching and the
     * drop paths read it afterwards, and a ball lost below the launcher resets it to sqEmpty.
     */
    private Cell.TileType dropType;
    /**
     * Starts at 1 per shot and flips at each wall bounce, so the ball's tilt alternates between
     * aimAngle and -aimAngle.
     */
    private int spinDirection;
    /**
     * Toggled in each PrepareWait upkeep; activateMagic runs only when it was true, so on every
     * other turn.
     */
    public boolean evenTurn;
    /**
     * Running delay within one move. addTimedAction adds its step and schedules at the total, so
     * clears play one after another; resolveMatches resets it to 0.
     */
    private float animTime;

    /**
     * Copies the move limit from the level and leaves both ball kinds empty. No actors exist until
     * buildBoard runs.
     */
    public BoardScene(Board board) {
        this.level = board;
        stateTime = 0;
        lockCount = 0;
        currentType = nextType = Cell.TileType.sqEmpty;
        remainingMoves = board.level.moveLimit;
        this.state = GameState.None;
        initialized = false;
    }

    /**
     * Called during PrepareWait upkeep. It cuts short any push left by repositionNeighbors by
     * clearing actions and placing each occupied cell's tile at x = col*55.7, plus half a cell on
     * odd rows, and y = -(row+1)*47.902. For example, (2, 3) lands at (139.25, -191.608). Empty
     * cells and missing tiles are skipped, and the list is emptied afterwards.
     */
    private void settlePendingCells() {
        for (Position pending : pendingCells) {
            if (level.getCell(pending.col, pending.row).isEmpty()) continue;
            Actor tile = getTileView(pending.col, pending.row);
            if (tile == null) continue;
            float targetX = pending.col * 55.7f + (pending.row % 2) * 55.7f / 2f;
            float targetY = -(pending.row + 1) * 47.902f;
            tile.clearActions();
            tile.setPosition(targetX, targetY);
        }
        pendingCells.clear();
    }

    /**
     * Runs after every flight step and maps the shot's center to a cell with findCellAt in
     * non-strict mode; no hit keeps the ball flying. An empty cell, which findCellAt only returns
     * in row 0 on boards without a center, takes the shot directly. A Transparent or Coin tile is
     * destroyed while the state stays Move, so the shot flies on. Any other tile makes the shot
     * settle in the nearest free neighbor.
     */
    private void landShot() {
        Position snapped = findCellAt(shotBall.getX() + 27.85f, shotBall.getY() + 27.85f, false);
        if (snapped.col == -1) {
            // Outside grid; ignore
            return;
        }
        Cell targetCell = level.getCell(snapped.col, snapped.row);
        if (!targetCell.isEmpty()) {
            Cell.TileType occupantType = level.getCell(snapped.col, snapped.row).getType();
            if (occupantType == Cell.TileType.Transparent) {
                breakTransparent(snapped);
                return;
            }
            if (occupantType == Cell.TileType.Coin) {
                collectCoin(snapped);
                return;
            }
            snapShotToGrid(snapped);
        } else {
            selectedCell = snapped;
            placeShot();
        }
    }

    /**
     * Picks, among landingHint's empty neighbors, the one whose center is closest to the shot's
     * center; ties keep the first found. With no empty neighbor the comet fades and the shot falls
     * away through dropTile, scoring as its kind. Fall then starts without any match being
     * resolved.
     */
    private void snapShotToGrid(Position landingHint) {
        List<Position> neighbors = level.getAdjacent(landingHint);
        // The shot's center is converted into boardLayer space so it compares with cell centers
        // even when the board is turned or scrolled.
        Vector2 origin = shotBall.localToActorCoordinates(boardLayer, new Vector2(27.85f, 27.85f));
        float bestScore = Float.MAX_VALUE;
        Position bestCell = null;
        for (Position neighbor : neighbors) {
            if (!level.getCell(neighbor.col, neighbor.row).isEmpty()) continue;
            float cellCenterX = neighbor.col * 55.7f + (neighbor.row % 2) * 55.7f / 2f;
            float cellCenterY = -(neighbor.row + 1) * 47.902f;
            float deltaX = cellCenterX + 27.85f - origin.x;
            float deltaY = cellCenterY + 27.85f - origin.y;
            float distance = (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY);
            if (bestScore > distance) {
                bestScore = distance;
                bestCell = neighbor;
            }
        }
        selectedCell = bestCell;
        if (selectedCell != null) {
            placeShot();
        } else {
            if (cometEffect != null) {
                cometEffect.addAction(Actions.sequence(
                        Actions.alpha(0f, 0.3f),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                if (shotBall != null) {
                                    shotBall.setRotation(0);
                                    shotBall.removeActor(cometEffect);
                                }
                                cometEffect = null;
                            }
                        })
                ));
            }

            dropTile(shotBall, dropType);
            stateTime = 0;
            state = GameState.Fall;
        }
    }

    /**
     * The flying actor is not reused. A new ObstacleActor of dropType is placed in the grid slot and
     * the model is updated. The old actor is parked at the same spot in scene coordinates and
     * removed once the comet has faded, after 0.3 s.
     */
    private void placeShot() {
        float targetX = selectedCell.col * 55.7f + (selectedCell.row % 2) * 55.7f / 2f;
        float targetY = -(selectedCell.row + 1) * 47.902f;

        if (cometEffect != null) {
            final ObstacleActor oldShot = shotBall;
            // The old shot stays a child of this Group, so the slot center is converted from
            // boardLayer space before the actor is parked there.
            Vector2 absolute = boardLayer.localToActorCoordinates(this, new Vector2(targetX + 27.85f, targetY + 27.85f));
            oldShot.setPosition(absolute.x - 27.85f, absolute.y - 27.85f);
            oldShot.setZIndex(boardLayer.getZIndex());
            // Its main actor goes at once, leaving only the fading comet on the parked actor.
            if (oldShot.getMainActor() != null){
                oldShot.getMainActor().remove();
            }

            cometEffect.addAction(Actions.sequence(
                    Actions.alpha(0f, 0.3f),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            oldShot.remove();
                            cometEffect = null;
                        }
                    })
            ));
        }

        // The new actor is registered in tileViews and in the model before matching, because
        // resolveMatches looks the shot up at selectedCell.
        shotBall = new ObstacleActor(new Cell(dropType));
        setTileView(selectedCell.col, selectedCell.row, shotBall);
        level.setCellKind(selectedCell, dropType);
        shotBall.setPosition(targetX, targetY);

        boardLayer.addActor(shotBall);

        // On a fixed center board the board turns by -aimAngle in 0.3 s after each shot. Boards
        // with hasRotate keep their continuous spin instead.
        if (level.hasCenter && level.hasRotate == false) {
            rotatingLayer.addAction(Actions.rotateBy(-aimAngle, 0.3f));
        }

        // Match lasts only while resolveMatches runs, which ends by setting None and scheduling
        // Fall.
        state = GameState.Match;
        resolveMatches();
    }

    /**
     * Penalty for a shot landing beside a monster: one more move is spent on top of the shot. At 0
     * it forces game over and pops the loaded ball. At exactly 1 it pops the queued ball, as
     * decrementMoves spawns no queued ball below 2. A monster effect then flies from (x, y), in
     * this Group's space, to the move label in 0.6 s, and the label shows the new count on
     * arrival.
     */
    private void onMonsterMiss(float x, float y) {
        SoundManager.getInstance().playSound(SoundManager.SoundId.Monster_Fail);
        remainingMoves--;
        if (remainingMoves <= 0) {
            remainingMoves = 0;
            forceGameOver();
            if (currentType != Cell.TileType.sqEmpty && currentBall != null) {
                Actor popup = createPopEffect(currentType, currentBall.getX(), currentBall.getY());
                addActorBefore(slingshot, popup);
                currentBall.remove();
                currentBall = null;
            }
            currentType = Cell.TileType.sqEmpty;
        }

        if (remainingMoves == 1) {
            if (nextType != Cell.TileType.sqEmpty && queuedBall != null) {
                Actor popup = createPopEffect(nextType, queuedBall.getX(), queuedBall.getY());
                addActorBefore(slingshot, popup);
                queuedBall.remove();
                queuedBall = null;
            }
            nextType = Cell.TileType.sqEmpty;
        }

        Group angryEffect = new Group();
        angryEffect.setSize(55.7f, 55.7f);
        angryEffect.setPosition(x, y);
        addActor(angryEffect);

        SpineActor anim = new SpineActor("monster", AtlasCache.loadAtlas("spine/monster.atlas"), 0.5f, "magic", true);
        anim.setPosition((55.7f - anim.getWidth()) / 2, (55.7f - anim.getHeight()) / 2);
        angryEffect.addActor(anim);

        Vector2 target = moveCountLabel.localToActorCoordinates(this, new Vector2(moveCountLabel.getWidth() / 2, 0));
        angryEffect.addAction(Actions.sequence(
                Actions.moveTo(target.x - 27.85f, target.y, 0.6f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        moveCountLabel.setText("" + remainingMoves);
                        moveCountLabel.getParent().addAction(Actions.sequence(
                                Actions.scaleTo(1.2f, 1.2f, 0.3f),
                                Actions.scaleTo(1, 1)
                        ));
                        angryEffect.remove();
                    }
                })
        ));
    }

    /**
     * Returns null for rows past the end of tileViews and for slots without a tile. A column
     * outside the row, or a negative row, throws from List.get.
     */
    private ObstacleActor getTileView(int col, int row) {
        if (row < tileViews.size()) {
            return tileViews.get(row).get(col);
        }
        return null;
    }

    /**
     * Kind of currentBall, set to sqEmpty once the ball is shot or popped. nextType plays the same
     * part for queuedBall.
     */
    private Cell.TileType currentType;
    private Cell.TileType nextType;

    /**
     * Spreads Magic by at most one cell per call. Columns are scanned left to right and rows
     * bottom to top. Each neighbor of a Magic cell that is basic or Transparent and has no ice
     * hits becomes the candidate, and a roll of 3 on 1 to 7 stops the search at once. After 11
     * candidates the scan stops at the end of the current cell. The last candidate turns into
     * Magic and its tile becomes a boar in topLayer, and the listener hears onShuffle.
     */
    private void activateMagic() {
        if (level.levelHeader.magicCount == 0) return;
        Position chosen = null;
        boolean found = false;
        int examined = 0;
        for (int col = 0; col < level.width && !found; col++) {
            for (int row = level.height - 1; row >= 0 && !found; row--) {
                if (!level.getCell(col, row).isType(Cell.TileType.Magic)) continue;
                List<Position> adjacents = level.getAdjacent(new Position(col, row));
                for (Position neighbor : adjacents) {
                    Cell neighborCell = level.getCell(neighbor.col, neighbor.row);
                    if ((!Cell.isBasicKind(neighborCell.getType()) && !neighborCell.isType(Cell.TileType.Transparent)) || neighborCell.hits != 0) {
                        continue;
                    }
                    chosen = neighbor;
                    examined++;
                    int roll = MathUtils.random(1, 7);
                    if (roll == 3) { found = true; break; }
                }
                if (examined >= 11 && chosen != null) {
                    found = true;
                }
            }
        }
        if (chosen != null) {
            level.setCellKind(chosen, Cell.TileType.Magic);
            ObstacleActor tile = getTileView(chosen.col, chosen.row);
            if (tile != null) {
                tile.becomeBoar();
                topLayer.addActor(tile);
            }
            if (listener != null) {
                listener.onShuffle();
            }
        }
    }

    /**
     * Keeps the tile in place: it calls becomeLavaRock on it and lifts it to topLayer.
     */
    private void turnToLavaRock(Position cell) {
        ObstacleActor tile = getTileView(cell.col, cell.row);
        if (tile != null) {
            tile.becomeLavaRock();
            topLayer.addActor(tile);
        }
    }

    /**
     * Used when a level is complete in auto play. It hands each remaining ordinary cell, row by
     * row, to processCell. Empty, Rotate, Center, egg, dragon, gecko, Flip, Fixed and Egg3 cells
     * are skipped and stay on the board.
     */
    private void scanBoardTiles() {
        for (int row = 0; row < level.height; row++) {
            for (int col = 0; col < level.width; col++) {
                Cell cell = level.getCell(col, row);
                if (cell == null) continue;
                if (cell.isType(Cell.TileType.sqEmpty) || cell.isType(Cell.TileType.Rotate) || cell.isType(Cell.TileType.Center)) continue;
                if (cell.isEgg() || cell.isDragon() || cell.isGecko()) continue;
                if (!cell.isType(Cell.TileType.Flip) && !cell.isType(Cell.TileType.Fixed) && !cell.isType(Cell.TileType.Egg3)) {
                    processCell(new Position(col, row));
                }
            }
        }
    }

    /**
     * Removes one cell at the end of a move; act's Fall step calls it for each position
     * level.findValidMoves returns. Egg, dragon, gecko, Flip and Magic cells fire their trigger,
     * which already frees model and view. Coins and several special kinds notify the listener, and
     * all other kinds fall off through dropTile. Every branch then marks the board changed and
     * frees the cell and its view slot, while the tile actor keeps animating.
     */
    private void processCell(Position cellPos) {
        ObstacleActor tile = getTileView(cellPos.col, cellPos.row);
        Cell cell = level.getCell(cellPos.col, cellPos.row);
        if (cell.isEgg()) {
            triggerEgg(cellPos);
        } else if (cell.isDragon()) {
            triggerDragon(cellPos);
        } else if (cell.isGecko()) {
            triggerGecko(cellPos);
        } else if (cell.isType(Cell.TileType.Flip)) {
            triggerFlipCell(cellPos);
        } else if (cell.isType(Cell.TileType.Magic)) {
            triggerBoar(cellPos);
        } else if (cell.isType(Cell.TileType.Coin)) {
            if (tile.getMainActor() instanceof CoinActor) {
                ((CoinActor) tile.getMainActor()).removeOverlay();
            }
            if (listener != null) {
                listener.onTileMatched(tile);
            }
        } else if (cell.isType(Cell.TileType.Magic)) {
            if (listener != null) {
                listener.onTileSwapped(tile);
            }
        } else if (cell.isType(Cell.TileType.Fixed)) {
            if (listener != null) {
                listener.onTileCleared(tile);
                SoundManager.getInstance().playSound(SoundManager.SoundId.CollectSpecialRock);
            }
        } else if (cell.isType(Cell.TileType.Egg3)) {
            if (listener != null) {
                listener.onTileHighlighted(tile);
            }
        } else if (cell.isType(Cell.TileType.Center)) {
            if (listener != null) {
                listener.onTileBlocked(tile);
                SoundManager.getInstance().playSound(SoundManager.SoundId.WoodRotateCollect);
            }
        } else if (cell.isType(Cell.TileType.Rotate)) {
            if (listener != null) {
                listener.onTileFlashed(tile);
                SoundManager.getInstance().playSound(SoundManager.SoundId.RockRotate);
            }
        } else if (cell.isType(Cell.TileType.Flip)) {
            if (listener != null) {
                listener.onTileFell(tile);
            }
        } else {
            dropTile(tile, cell.getType());
        }
        boardChanged = true;
        level.clearCell(cellPos.col, cellPos.row);
        clearTileView(cellPos.col, cellPos.row);
    }

    /**
     * Sends a tile off the board. It is re-parented to this Group at the same on-screen spot, then
     * arcs toward a point 30 to 100 units to the left or right. On arrival it scores
     * comboCount*5+15, for example 20 at combo 1, or 40 in auto play. Basic kinds burst into a pop
     * effect drawn behind the dragon, Transparent plays its shatter frames, and other kinds fade
     * with a sound chosen by kind.
     */
    private void dropTile(final ObstacleActor tile, final Cell.TileType kind) {
        tile.setVisible(false);
        // Coordinates are read before addActor, while the tile is still in its old, possibly
        // turned or scrolled, parent.
        Vector2 globalPos = tile.localToActorCoordinates(this, new Vector2(0, 0));
        tile.setPosition(globalPos.x, globalPos.y);
        addActor(tile);
        tile.setVisible(true);
        float sway = MathUtils.random(30, 100);
        if (MathUtils.randomBoolean()) sway = -sway;
        tile.clearActions();
        tile.addAction(Actions.sequence(
                ArcMove.toward(tile.getX() + sway, MathUtils.random(100) + 50),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // Worked out when the arc ends, so it uses comboCount as it is at that
                        // moment.
                        final int base = comboCount * comboPoints + basePoints;
                        final int points = autoPlay ? flatPoints : base;
                        showScore(tile, points, kind);
                        if (Cell.isBasicKind(kind)) {
                            Actor pop = createPopEffect(kind, tile.getX(), tile.getY());
                            addActorBefore(dragonAnim, pop);
                            tile.remove();
                            SoundManager.getInstance().playSound(SoundManager.SoundId.BubbleFallDown);
                        } else if (kind == Cell.TileType.Transparent) {
                            Actor pop = new FrameAnimationActor(AtlasCache.getMainEffectAtlas().findRegions("Transparent"), 0.05f, 1);
                            pop.setPosition(tile.getX() + (55.7f - pop.getWidth()) / 2, tile.getY() + (55.7f - pop.getHeight()) / 2);
                            addActorBefore(dragonAnim, pop);
                            tile.remove();
                        } else {
                            tile.fadeOut();
                            if (kind == Cell.TileType.locker1) {
                                SoundManager.getInstance().playSound(SoundManager.SoundId.HardRockFall);
                            } else if (kind == Cell.TileType.locker2) {
                                SoundManager.getInstance().playSound(SoundManager.SoundId.VolcanoRockFalldown);
                            } else if (kind == Cell.TileType.Hole) {
                                SoundManager.getInstance().playSound(SoundManager.SoundId.HoleAbsorb);
                            } else if (kind == Cell.TileType.SmallHole) {
                                SoundManager.getInstance().playSound(SoundManager.SoundId.DragonEatDie);
                            } else if (kind == Cell.TileType.monster1) {
                                SoundManager.getInstance().playSound(SoundManager.SoundId.ShowLevelMission);
                            }
                        }
                    }
                })
        ));
    }

    /**
     * Empties one view slot without touching the actor; rows past the end are ignored.
     */
    private void clearTileView(int col, int row) {
        if (row < tileViews.size()) {
            tileViews.get(row).set(col, null);
        }
    }

    /**
     * Reads the dragon's kind for the listener, frees its cell and slot, then lets the tile's
     * dragon actor fly off. The tile keeps animating after leaving tileViews.
     */
    private void triggerDragon(Position cellPos) {
        ObstacleActor tile = getTileView(cellPos.col, cellPos.row);
        Cell cell = level.getCell(cellPos.col, cellPos.row);
        level.clearCell(cellPos.col, cellPos.row);
        clearTileView(cellPos.col, cellPos.row);
        if (tile.getMainActor() instanceof BubbleDragonActor) {
            ((BubbleDragonActor) tile.getMainActor()).startFlying();
        }
        if (listener != null) {
            listener.onTileSpawned(tile, cell.getType());
        }
        boardChanged = true;
    }

    /**
     * Frees the egg's cell and slot first, then starts the egg actor's flight and tells the
     * listener the tile is hidden.
     */
    private void triggerEgg(Position cellPos) {
        ObstacleActor tile = getTileView(cellPos.col, cellPos.row);
        level.clearCell(cellPos.col, cellPos.row);
        clearTileView(cellPos.col, cellPos.row);
        if (tile.getMainActor() instanceof SmallDragonEggActor) {
            ((SmallDragonEggActor) tile.getMainActor()).startFlying();
        }
        if (listener != null) {
            listener.onTileHidden(tile);
        }
        boardChanged = true;
    }

    /**
     * Frees a Flip cell and its slot and tells the listener the tile fell; callers check layers
     * where it matters.
     */
    private void triggerFlipCell(Position cellPos) {
        ObstacleActor tile = getTileView(cellPos.col, cellPos.row);
        level.clearCell(cellPos.col, cellPos.row);
        clearTileView(cellPos.col, cellPos.row);
        if (listener != null) {
            listener.onTileFell(tile);
        }
        boardChanged = true;
    }

    /**
     * Reads the gecko's kind, frees the cell and slot, fades the gecko overlay and passes the old
     * kind to the listener.
     */
    private void triggerGecko(Position cellPos) {
        ObstacleActor tile = getTileView(cellPos.col, cellPos.row);
        Cell cell = level.getCell(cellPos.col, cellPos.row);
        level.clearCell(cellPos.col, cellPos.row);
        clearTileView(cellPos.col, cellPos.row);
        if (tile.getMainActor() instanceof GeckoActor) {
            ((GeckoActor) tile.getMainActor()).fadeOutOverlay();
        }
        if (listener != null) {
            listener.onTileChanged(tile, cell.getType());
        }
        boardChanged = true;
    }

    /**
     * Frees a Magic cell and its slot; the BoarDie sound and the listener call both happen only
     * when a listener is set.
     */
    private void triggerBoar(Position cellPos) {
        ObstacleActor tile = getTileView(cellPos.col, cellPos.row);
        level.clearCell(cellPos.col, cellPos.row);
        clearTileView(cellPos.col, cellPos.row);
        if (listener != null) {
            SoundManager.getInstance().playSound(SoundManager.SoundId.BoarDie);
            listener.onTileSwapped(tile);
        }
        boardChanged = true;
    }

    /**
     * Schedules an action one 0.045 s stagger step after the current animTime, extending the
     * sequence of the running move.
     */
    private void addDelayedAction(RunnableAction action) {
        addTimedAction(action, 0.045f);
    }

    /**
     * Adds dt to animTime and schedules the action after the new total, counted from now. A dt of
     * 0 shares the time of the previous step; after two 0.045 steps, a 0 call fires at 0.09 s.
     */
    private void addTimedAction(RunnableAction action, float dt) {
        animTime += dt;
        addAction(Actions.sequence(
                Actions.delay(animTime),
                action
        ));
    }

    /**
     * Settles the shot at selectedCell. Surrounding tiles ripple outward and back. A Boom or
     * ThunderH shot goes off in place. Otherwise the first adjacent thunder or bomb without ice
     * fires, then each neighbor reacts, and a hole or monster consumes the shot. An unconsumed
     * shot collects its match: three or more, or any Color shot, clears with staggered effects. A
     * smaller group resets the combo and may turn to lava beside a locker2. Fall is scheduled
     * after the last staggered step.
     */
    private void resolveMatches() {
        animTime = 0;
        matchGroup = new MatchList();
        List<Position> adjacent = level.getAdjacent(selectedCell);
        Position lavaNeighbor = new Position(-1, -1);
        int shotSpent = 0;
        // Cells around the landing cell grouped by ring; lower indexes get the stronger push
        // below.
        ArrayList<ArrayList<Position>> layers = level.getNeighborsByDistance(selectedCell);
        float centerX = shotBall.getX() + 27.85f;
        float centerY = shotBall.getY() + 27.85f;
        int layerCount = layers.size();
        for (int i = 0; i < layerCount; i++) {
            for (Position cell : layers.get(i)) {
                Actor tile = getTileView(cell.col, cell.row);
                if (tile == null) continue;
                float backX = tile.getX();
                float backY = tile.getY();
                float dx = tile.getX() + 27.85f - centerX;
                float dy = tile.getY() + 27.85f - centerY;
                float length = (float) Math.sqrt(dx * dx + dy * dy);
                // With 3 layers, layer 0 moves 3*55.7/18, about 9.28 units, away from the shot and
                // layer 2 about 3.09, each in 0.2 s, before returning to where it started.
                float travel = (layerCount - i) * 55.7f / 18;
                tile.clearActions();
                tile.addAction(Actions.sequence(
                        Actions.moveBy(dx * travel / length, dy * travel / length, 0.2f, Interpolation.exp5Out),
                        Actions.moveTo(backX, backY, 0.2f, Interpolation.exp5In)
                ));
            }
        }


        // Leaves one stagger step before the first blast or clear is scheduled.
        animTime += 0.045f;

        // A Boom shot leaves matchGroup empty, so only its blast removes cells and the combo is
        // left unchanged below.
        if (dropType == Cell.TileType.Boom) {
            explodeBoom(selectedCell);

        } else if (dropType == Cell.TileType.ThunderH) {
            thunderStrike(selectedCell);
        } else {

            // An adjacent thunder or bomb tile goes off first
            for (Position neighbor : adjacent) {
                Cell neighborCell = level.getCell(neighbor.col, neighbor.row);
                // Only the first qualifying thunder or bomb neighbor is set off; the loop breaks
                // after it.
                if (neighborCell.hits == 0 && neighborCell.isType(Cell.TileType.ThunderH)) {
                    thunderStrike(neighbor);
                    break;
                }
                if (neighborCell.hits == 0 && neighborCell.isType(Cell.TileType.Boom)) {
                    explodeBoom(neighbor);
                    break;
                }
            }

            for (Position neighbor : adjacent) {
                Cell neighborCell = level.getCell(neighbor.col, neighbor.row);
                // An iced neighbor loses one hit and does nothing else this shot.
                if (neighborCell.hits > 0) {
                    damageIce(neighbor.col, neighbor.row);
                } else if (neighborCell.isType(Cell.TileType.Hole) || neighborCell.isType(Cell.TileType.SmallHole)) {
                    final ObstacleActor target = getTileView(neighbor.col, neighbor.row);
                    ObstacleActor shooter = getTileView(selectedCell.col, selectedCell.row);
                    shooter.setOrigin(1);
                    shooter.addAction(Actions.sequence(
                            Actions.parallel(
                                    Sparkle.burst(target.getX() + 27.85f, target.getY() + 27.85f, 55.7f, 1f, false, 60f / 100f),
                                    Actions.scaleTo(0.2f, 0.2f, 60f / 100f)
                            ),
                            Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    shooter.fadeOut();
                                }
                            })
                    ));
                    topLayer.addActor(shooter);
                    clearTileView(selectedCell.col, selectedCell.row);
                    level.clearCell(selectedCell.col, selectedCell.row);
                    // A SmallHole with layers left loses one per swallowed shot. When its eat
                    // animation ends at 0 it is removed, otherwise it goes back to idle, so 2
                    // layers take two shots.
                    if (neighborCell.isType(Cell.TileType.SmallHole) && neighborCell.layers > 0) {
                        neighborCell.layers--;
                        ((SmallHoleActor) target.getMainActor()).onEat(new GameListener.ActionListener() {
                            @Override
                            public void onAnimationDone() {
                                if (neighborCell.layers == 0) {
                                    SoundManager.getInstance().playSound(SoundManager.SoundId.DragonEatDie);
                                    target.remove();
                                    clearTileView(neighbor.col, neighbor.row);
                                    level.clearCell(neighbor.col, neighbor.row);
                                } else {
                                    ((SmallHoleActor) target.getMainActor()).onIdle();
                                }
                            }
                        });
                    } else {
                        if (target.getMainActor() != null && target.getMainActor() instanceof AbsorbItemActor) {
                            ((AbsorbItemActor) target.getMainActor()).playAbsorb();
                        }
                    }
                    // Setting shotSpent to 1 marks the shot as used up. It skips the match
                    // search, the locker2 conversion and the second monster penalty below.
                    shotSpent = 1;
                    break;
                } else if (neighborCell.isType(Cell.TileType.monster1)) {
                    ObstacleActor shot = getTileView(selectedCell.col, selectedCell.row);
                    shot.addAction(Actions.sequence(
                            Actions.moveBy(MathUtils.random(320, 700), -1280f, 0.8f),
                            Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    shot.fadeOut();
                                }
                            })
                    ));
                    ObstacleActor monster = getTileView(neighbor.col, neighbor.row);
                    ((MonsterActor) monster.getMainActor()).becomeAngry();
                    Vector2 scenePos = monster.localToActorCoordinates(this, new Vector2(0, 0));
                    onMonsterMiss(scenePos.x, scenePos.y);

                    clearTileView(selectedCell.col, selectedCell.row);
                    level.clearCell(selectedCell.col, selectedCell.row);
                    shotSpent = 1;
                    break;
                } else if (neighborCell.isEgg()) {
                    triggerEgg(neighbor);
                    continue;
                } else if (neighborCell.isDragon() && (Cell.dragonToBasic(neighborCell.getType()) == dropType
                        || dropType == Cell.TileType.Color)) {
                    triggerDragon(neighbor);
                    continue;
                } else if (neighborCell.isGecko() && (Cell.geckoToBasic(neighborCell.getType()) == dropType
                        || dropType == Cell.TileType.Color)) {
                    triggerGecko(neighbor);
                    continue;
                } else if (neighborCell.isType(Cell.TileType.locker2)) {
                    // Only the last locker2 neighbor seen is kept; it decides below whether an
                    // unmatched shot hardens.
                    lavaNeighbor = neighbor;
                }
            }

            // A second monster penalty, for any isMonster neighbor, applied once and only when
            // nothing above consumed the shot.
            if (shotSpent == 0) {
                for (Position neighbor : adjacent) {
                    if (level.getCell(neighbor.col, neighbor.row).isMonster()) {
                        ObstacleActor monster = getTileView(neighbor.col, neighbor.row);
                        Vector2 scenePos = monster.localToActorCoordinates(frontLayer, new Vector2(0, 0));
                        onMonsterMiss(scenePos.x, scenePos.y);
                        break;
                    }
                }
            }
        }

        if (shotSpent == 0) {
            Cell landingCell = level.getCell(selectedCell.col, selectedCell.row);
            // A Color shot gathers itself plus every adjacent basic group of two or more. For
            // example, a red pair and a blue trio beside it give 1 + 2 + 3 = 6 entries.
            if (dropType == Cell.TileType.Color && !landingCell.isEmpty()) {
                List<Position> neighbors = level.getAdjacent(selectedCell);
                matchGroup.add(new Position(selectedCell));
                landingCell.locked = true;
                for (Position neighbor : neighbors) {
                    if (Cell.isBasicKind(level.getCell(neighbor.col, neighbor.row).getType())) {
                        MatchList group = level.findGroup(neighbor);
                        if (group.size() >= 2) {
                            matchGroup.addAll(group.subList(0, group.size()));
                        }
                    }
                }
            } else if (dropType != Cell.TileType.Boom) {
                matchGroup = level.findGroup(selectedCell);
            }

            if (matchGroup.size() < 3 && dropType != Cell.TileType.Color) {
                if (dropType != Cell.TileType.Boom) {
                    comboCount = 0;
                    // The landing cell becomes locker2 in the model now, and its tile turns to
                    // lava rock one stagger step later.
                    if (lavaNeighbor.col != -1) {
                        Cell lavaCell = level.getCell(lavaNeighbor.col, lavaNeighbor.row);
                        if (lavaCell.isType(Cell.TileType.locker2)) {
                            level.setCellKind(selectedCell, Cell.TileType.locker2);
                            final Position lavaPos = selectedCell;
                            addDelayedAction(Actions.run(() -> turnToLavaRock(lavaPos)));
                        }
                    }
                }
            } else {
                // A Color shot with fewer than three entries still clears, but resets the combo.
                if (matchGroup.size() >= 3) {
                    comboCount++;
                } else {
                    comboCount = 0;
                }

                lockCount++;
                for (Position matched : matchGroup) {
                    // Each entry counts toward clearedCount, which PrepareWait grades for praise.
                    clearedCount++;
                    clearCell(matched.col, matched.row, ClearKind.Normal);
                }
                lockCount--;
                boardChanged = true;
            }
        }
        stateTime = 0;
        // Both actions below use dt 0, so they fire at the final animTime after every staggered
        // clear; the lock release is added first.
        lockCount++;
        addTimedAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                lockCount--;
            }
        }), 0);
        // None keeps act idle until the scheduled switch to Fall, which then waits another 0.15 s.
        state = GameState.None;
        addTimedAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                stateTime = 0;
                state = GameState.Fall;
            }
        }), 0);
    }

    /**
     * Removes one cell as part of a match (Normal) or a blast (Thunder, Boom). Empty cells are
     * ignored, so chained blasts reaching one cell clear it only once. Normal clears take a
     * stagger step and pop when it comes up, while blasts show their frame effect at once. The
     * score is shown immediately from the current comboCount.
     */
    private void clearCell(int col, int row, ClearKind kind) {
        Cell cell = level.getCell(col, row);
        if (cell.isEmpty()) {
            return;
        }

        ObstacleActor tile = getTileView(col, row);
        FrameAnimationActor finisher = null;
        if (kind == ClearKind.Normal) {
            animTime += 0.045f;
            final Cell.TileType tileType = cell.getType();
            // Kind and position are captured now, because the model and slot are freed before the
            // delayed pop runs.
            final float tileX = tile.getX();
            final float tileY = tile.getY();
            addTimedAction(Actions.run(new Runnable() {
                @Override
                public void run() {
                    if (Cell.isBasicKind(tileType)) {
                        SoundManager.getInstance().playSound(SoundManager.SoundId.Pop);
                        Actor pop = createPopEffect(tileType, tileX, tileY);
                        topLayer.addActor(pop);
                    }
                }
            }), 0);
        } else if (kind == ClearKind.Thunder) {
            finisher = new FrameAnimationActor(AtlasCache.getMainEffectAtlas().findRegions("sthunder"), 0.1f, 1);
        } else {
            finisher = new FrameAnimationActor(AtlasCache.getMainEffectAtlas().findRegions("sboom"), 0.1f, 1);
        }

        if (finisher != null) {
            // Centers the blast frames on the tile whatever their size, with a slight upward
            // drift.
            finisher.setPosition(tile.getX() - (finisher.getWidth() - 55.7f) / 2, tile.getY() - (finisher.getHeight() - 55.7f) / 2);
            finisher.setVelocity(0, 0.1f);
            topLayer.addActor(finisher);
        }

        // Points are comboCount * comboPoints + basePoints, e.g. combo 2 gives 2*5+15 = 25.
        // Non-basic cells and blast clears score flatPoints (40) instead.
        int points = comboCount * comboPoints + basePoints;
        // Neighbor reactions run before the cell is freed below, so clearNeighbors still sees this
        // cell's kind for its dragon and gecko checks.
        if (cell.isBasic() && kind == ClearKind.Normal) {
            clearNeighbors(col, row);
        } else {
            points = flatPoints;
        }

        showScore(tile, points, cell.getType());
        // In a blast, a thunder or bomb cell sets off its own effect, which clears it. Everything
        // else goes through clearBlastedCell, which leaves model removal to each cell kind.
        if (kind == ClearKind.Thunder || kind == ClearKind.Boom) {
            if (cell.isType(Cell.TileType.ThunderH)) {
                thunderStrike(new Position(col, row));
                return;
            }
            if (cell.isType(Cell.TileType.Boom)) {
                explodeBoom(new Position(col, row));
                return;
            }
            clearBlastedCell(new Position(col, row));
        } else {
            // Normal clears fade the tile at its stagger time but free the model and slot at once,
            // so later match steps see the cell as empty.
            addTimedAction(Actions.run(new Runnable() {
                @Override
                public void run() {
                    tile.fadeOut();
                }
            }), 0);
            clearTileView(col, row);
            level.clearCell(col, row);
            return;
        }

    }

    /**
     * Pushes the rings around an exploded cell outward and back. Each tile moves along the line
     * from the blast center by (layerCount - i) * 27.85 units in 0.6 s, then returns to its grid
     * spot in 0.2 s. With 2 rings, ring 0 moves 55.7 and ring 1 moves 27.85. Every ring cell is
     * queued in pendingCells for settlePendingCells.
     */
    private void repositionNeighbors(Position center) {
        ArrayList<ArrayList<Position>> layers = level.getNeighborsByDistance(center);
        float baseX = center.col * 55.7f + (center.row % 2) * 55.7f / 2f + 27.85f;
        float baseY = -(center.row + 1) * 47.902f + 27.85f;
        int layerCount = layers.size();
        for (int i = 0; i < layerCount; i++) {
            for (Position cell : layers.get(i)) {
                Actor tile = getTileView(cell.col, cell.row);
                if (tile == null) continue;
                float targetX = cell.col * 55.7f + (cell.row % 2) * 55.7f / 2f;
                float targetY = -(cell.row + 1) * 47.902f;
                float dx = targetX + 27.85f - baseX;
                float dy = targetY + 27.85f - baseY;
                float length = (float) Math.sqrt(dx * dx + dy * dy);
                float hop = (layerCount - i) * 55.7f / 2f;
                tile.clearActions();
                tile.addAction(Actions.sequence(
                        Actions.moveBy(dx * hop / length, dy * hop / length, 0.6f, Interpolation.exp5Out),
                        Actions.moveTo(targetX, targetY, 0.2f, Interpolation.exp5In)
                ));
            }
        }
        for (int i = 0; i < layers.size(); i++) {
            pendingCells.addAll(layers.get(i));
        }
    }

    /**
     * Applies a blast to one cell that is not thunder or bomb and reports whether it reacted.
     * Trigger kinds and Transparent free themselves. Coins, lockers, holes, monster1 and basic
     * tiles are freed here through remove. A Flip cell whose layers is not 0, and any kind not
     * listed, is left untouched and returns false.
     */
    private boolean clearBlastedCell(Position cellPos) {
        ObstacleActor tile = getTileView(cellPos.col, cellPos.row);
        Cell cell = level.getCell(cellPos.col, cellPos.row);
        boolean changed = false;
        boolean remove = false;
        if (cell.isEgg()) {
            triggerEgg(cellPos);
            changed = true;
            remove = false;
        } else if (cell.isDragon()) {
            triggerDragon(cellPos);
            changed = true;
            remove = false;
        } else if (cell.isGecko()) {
            triggerGecko(cellPos);
            changed = true;
            remove = false;
        } else if (cell.isType(Cell.TileType.Flip) && cell.layers == 0) {
            triggerFlipCell(cellPos);
            changed = true;
            remove = false;
        } else if (cell.isType(Cell.TileType.Magic)) {
            triggerBoar(cellPos);
            changed = true;
            remove = false;
        } else if (cell.isType(Cell.TileType.Coin)) {
            if (tile.getMainActor() instanceof CoinActor) {
                ((CoinActor) tile.getMainActor()).removeOverlay();
            }
            if (listener != null) {
                listener.onTileMatched(tile);
            }
            changed = true;
            remove = true;
        } else if (cell.isType(Cell.TileType.Transparent)) {
            breakTransparent(cellPos);
            changed = true;
            remove = false;
        } else if (cell.isType(Cell.TileType.locker1)) {
            tile.remove();
            changed = true;
            remove = true;
        } else if (cell.isType(Cell.TileType.locker2)) {
            tile.remove();
            changed = true;
            remove = true;
        } else if (cell.isType(Cell.TileType.Hole)) {
            tile.remove();
            changed = true;
            remove = true;
        } else if (cell.isType(Cell.TileType.SmallHole)) {
            tile.remove();
            changed = true;
            remove = true;
        } else if (cell.isType(Cell.TileType.monster1)) {
            tile.remove();
            changed = true;
            remove = true;
        } else if (cell.isType(Cell.TileType.Magic)) {
            if (listener != null) {
                listener.onTileSwapped(tile);
            }
            changed = true;
            remove = true;
        } else if (cell.isBasic()) {
            tile.remove();
            changed = true;
            remove = true;
        }

        if (remove) {
            level.clearCell(cellPos.col, cellPos.row);
            clearTileView(cellPos.col, cellPos.row);
        }
        if (changed) {
            boardChanged = true;
        }
        return changed;
    }

    /**
     * One auto play step. The loaded ball arcs 50 to 150 units to either side, then scores a flat
     * 50, pops and fades. lockCount is held for the flight so Finish waits for it. Nothing happens
     * without a loaded ball.
     */
    private void launchIdleBall() {
        final ObstacleActor tile = currentBall;
        final Cell.TileType kind = currentType;
        if (tile == null || kind == Cell.TileType.sqEmpty) {
            return;
        }
        lockCount++;
        float sway = MathUtils.random(50, 150);
        if (MathUtils.randomBoolean()) sway = -sway;
        tile.addAction(Actions.sequence(
                ArcMove.toward(tile.getX() + sway, MathUtils.random(95) + 50),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        showScore(tile, 50, kind);
                        Actor pop = createPopEffect(kind, tile.getX(), tile.getY());
                        addActorBefore(slingshot, pop);
                        tile.fadeOut();
                        lockCount--;
                    }
                })
        ));
    }

    /**
     * Collects a coin hit by the shot. It adds one to a per-mode Prefs count keyed by the mode
     * code followed by _Coin and flushes at once, then notifies the listener, fades the tile and
     * frees the cell. The shot flies on.
     */
    private void collectCoin(Position cellPos) {
        ObstacleActor tile = getTileView(cellPos.col, cellPos.row);
        if (tile.getMainActor() instanceof CoinActor) {
            ((CoinActor) tile.getMainActor()).removeOverlay();
        }
        SoundManager.getInstance().playSound(SoundManager.SoundId.Coin);
        String key = LevelLoader.GameMode.toCode(level.level.mode) + "_Coin";
        int stored = Prefs.getIntOr(key, 0);
        stored++;
        Prefs.putInt(key, stored);
        Prefs.flush();
        if (listener != null) {
            listener.onTileMatched(tile);
        }
        boardChanged = true;
        tile.fadeOut();
        level.clearCell(cellPos.col, cellPos.row);
        clearTileView(cellPos.col, cellPos.row);
    }

    /**
     * Runs each Wait frame on center boards, where rotation can carry tiles off screen. It checks
     * basic cells in a frame three cells thick: the first and last three columns of every row, and
     * the first and last three rows of the columns between. removeOutOfView decides each one.
     */
    private void checkEdgeTiles() {
        for (int row = 0; row < level.height; row++) {
            for (int col = 0; col < 3; col++) {
                Cell cell = level.getCell(col, row);
                if (cell != null && Cell.isBasicKind(cell.getType())) {
                    removeOutOfView(new Position(col, row));
                }
            }
            for (int col = level.width - 1; col >= level.width - 3; col--) {
                Cell cell = level.getCell(col, row);
                if (cell != null && Cell.isBasicKind(cell.getType())) {
                    removeOutOfView(new Position(col, row));
                }
            }
        }
        for (int col = 3; col < level.width - 3; col++) {
            for (int row = 0; row < 3; row++) {
                Cell cell = level.getCell(col, row);
                if (cell != null && Cell.isBasicKind(cell.getType())) {
                    removeOutOfView(new Position(col, row));
                }
            }
            for (int row = level.height - 1; row >= level.height - 3; row--) {
                Cell cell = level.getCell(col, row);
                if (cell != null && Cell.isBasicKind(cell.getType())) {
                    removeOutOfView(new Position(col, row));
                }
            }
        }
    }

    /**
     * Shatters a Transparent tile: its frames play centered on the tile in topLayer while the tile
     * fades and the cell is freed.
     */
    private void breakTransparent(Position cellPos) {
        ObstacleActor tile = getTileView(cellPos.col, cellPos.row);
        Actor pop = new FrameAnimationActor(AtlasCache.getMainEffectAtlas().findRegions("Transparent"), 0.05f, 1);
        pop.setPosition(tile.getX() + (55.7f - pop.getWidth()) / 2, tile.getY() + (55.7f - pop.getHeight()) / 2);
        tile.fadeOut();
        topLayer.addActor(pop);
        level.clearCell(cellPos.col, cellPos.row);
        SoundManager.getInstance().playSound(SoundManager.SoundId.BreakTransparent);
        clearTileView(cellPos.col, cellPos.row);
    }

    /**
     * Toggles every Flip cell's layers between 0 and 1 once per turn and updates its actor.
     * Neighbors and blasts can clear such a cell only at 0. Skipped when the header counts no flip
     * cells.
     */
    private void flipTiles() {
        if (level.levelHeader.flipCount == 0) return;
        for (int col = 0; col < level.width; col++) {
            for (int row = 0; row < level.height; row++) {
                Cell cell = level.getCell(col, row);
                if (cell.isType(Cell.TileType.Flip)) {
                    cell.layers = cell.layers == 0 ? 1 : 0;
                    ObstacleActor tile = getTileView(col, row);
                    Actor content = tile.getMainActor();
                    if (content instanceof RongHangActor) {
                        ((RongHangActor) content).updateState(cell);
                    }
                }
            }
        }
    }

    /**
     * Matches tileViews' row count to level.height after upkeep. New rows get one null per column.
     * Surplus rows at the end are dropped, then the tiles of the last 14 remaining rows are shown
     * again; with 20 rows, rows 19 down to 6.
     */
    private void syncTileViews() {
        if (tileViews.size() < level.height) {
            int firstNewRow = tileViews.size();
            for (int row = firstNewRow; row < level.height; row++) {
                List<ObstacleActor> rowView = new ArrayList<ObstacleActor>(level.width);
                for (int col = 0; col < level.width; col++) {
                    rowView.add(null);
                }
                tileViews.add(rowView);
            }
        } else if (tileViews.size() > level.height) {
            for (int row = tileViews.size() - 1; row >= level.height; row--) {
                tileViews.remove(row);
            }
            int minRow = tileViews.size() - 1 - 13;
            if (minRow < 0) minRow = 0;
            for (int row = tileViews.size() - 1; row >= minRow; row--) {
                for (int col = 0; col < level.width; col++) {
                    if (getTileView(col, row) != null) {
                        getTileView(col, row).setVisible(true);
                    }
                }
            }
        }
    }

    /**
     * Advances every gecko one step per turn: the cell's kind becomes level.nextKind of the
     * gecko's basic kind, and its actor is told the new kind. Skipped when the header counts no
     * geckos.
     */
    private void transformCells() {
        if (level.levelHeader.geckoCount == 0) return;
        for (int col = 0; col < level.width; col++) {
            for (int row = 0; row < level.height; row++) {
                Cell cell = level.getCell(col, row);
                if (cell.isGecko()) {
                    Cell.TileType source = Cell.geckoToBasic(cell.getType());
                    Cell.TileType next = level.nextKind(source);
                    level.setCellKind(new Position(col, row), next);
                    Actor content = getTileView(col, row).getMainActor();
                    if (content instanceof GeckoActor) {
                        ((GeckoActor) content).changeToNext(next);
                    }
                }
            }
        }
    }

    /**
     * Removes a tile whose center in this Group's space lies outside the play area: x below 26.85,
     * within 27.85 of the right edge, or too high or low. With boardOffsetY 0, a center above
     * -19.85 or below -640.55 counts as outside. The tile pops if basic, scores a fixed 15, fades,
     * and its cell is freed.
     */
    private void removeOutOfView(Position cellPos) {
        ObstacleActor tile = getTileView(cellPos.col, cellPos.row);
        if (tile == null) return;
        Vector2 worldPos = tile.localToActorCoordinates(this, new Vector2(27.85f, 27.85f));
        if ((worldPos.x < 26.85f || worldPos.x + 27.85f > getWidth())
                || (worldPos.y + 27.85f > boardOffsetY + 8.0f || worldPos.y - 27.85f < boardOffsetY - (VISIBLE_ROWS * 55.7f))) {
            Cell cell = level.getCell(cellPos.col, cellPos.row);
            if (Cell.isBasicKind(cell.getType())) {
                Actor pop = createPopEffect(cell.getType(), tile.getX(), tile.getY());
                topLayer.addActor(pop);
            }
            showScore(tile, 15, cell.getType());
            tile.fadeOut();
            level.clearCell(cellPos.col, cellPos.row);
            clearTileView(cellPos.col, cellPos.row);
        }
    }

    /**
     * Also records the grid position on the tile through position. Rows past the end are ignored.
     */
    private void setTileView(int col, int row, ObstacleActor tile) {
        if (row < tileViews.size()) {
            tileViews.get(row).set(col, tile);
            tile.position = new Position(col, row);
        }
    }

    /**
     * Sets off a bomb. Its cell is freed at once, then ExplosionEffect reports positions around
     * it. Each in-bounds one that is neither the origin nor locker3 is cleared as Boom, which can
     * chain into more bombs or thunder. lockCount is held until the effect ends, and
     * repositionNeighbors pushes the surrounding rings.
     */
    private void explodeBoom(Position cellPos) {
        lockCount++;
        ObstacleActor tile = getTileView(cellPos.col, cellPos.row);
        SpineActor anim = new SpineActor("boom", AtlasCache.loadAtlas("spine/boom.atlas"), 0.18f, "animation", false);
        anim.setPosition(tile.getX() - (anim.getWidth() - 55.7f) / 2, tile.getY() - (anim.getHeight() - 55.7f) / 2);
        topLayer.addActor(anim);
        final Position origin = new Position(cellPos);
        tile.fadeOut();
        level.clearCell(origin.col, origin.row);
        clearTileView(origin.col, origin.row);
        ExplosionEffect explosion = new ExplosionEffect(origin, level.getAdjacent(origin), new GameListener.PositionListener() {
            @Override
            public void onPositionPicked(int col, int row) {
                if (origin.col != col || origin.row != row) {
                    if (level.inBounds(col, row) && !level.getCell(col, row).isType(Cell.TileType.locker3)) {
                        clearCell(col, row, ClearKind.Boom);
                    }
                }
            }
        }, new GameListener.ActionListener() {
            @Override
            public void onAnimationDone() {
                lockCount--;
            }
        });
        topLayer.addActor(explosion);
        SoundManager.getInstance().playSound(SoundManager.SoundId.Explosion);
        repositionNeighbors(cellPos);
    }

    /**
     * Swaps the loaded and queued balls, only in Wait with both balls present. The state is Swap
     * until the queued ball reaches the launcher 0.37 s later, and returns to Wait then only when
     * animate is true. The arrival callback reads currentType when it runs, by which time it
     * already holds the swapped kind.
     */
    private void swapQueuedBall(final boolean animate) {
        Cell.TileType prevType = currentType;
        ObstacleActor prevBall = currentBall;
        if (queuedBall == null || prevBall == null || state != GameState.Wait) {
            return;
        }
        state = GameState.Swap;
        SoundManager.getInstance().playSound(SoundManager.SoundId.Swap);
        if (!autoPlay) {
            dragonAnim.setTimeScale(1.2f);
            dragonAnim.playAnimation("thrown", new GameListener.ActionListener() {
                @Override
                public void onAnimationDone() {
                    dragonAnim.setTimeScale(GameConfig.defaultScale);
                    dragonAnim.setAnimation("idle");
                }
            });
        }
        queuedBall.addAction(Actions.sequence(
                Actions.delay(0.12f),
                Actions.moveTo(startX, startY, 0.25f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        if (animate) {
                            aimArrow.setPointType(currentType);
                            waitTimer = 0;
                            state = GameState.Wait;
                        }
                    }
                })
        ));
        currentType = nextType;
        currentBall = queuedBall;
        // The old loaded ball moves to the queued slot only when it holds a kind.
        if (prevType != Cell.TileType.sqEmpty) {
            prevBall.addAction(Actions.sequence(
                    Actions.delay(0.15f),
                    Actions.moveTo(dragonX, dragonY, 0.3f)
            ));
        }
        nextType = prevType;
        queuedBall = prevBall;
    }

    /**
     * Puts a new queued ball beside the dragon with a kind from level.pickKind. The ball and a
     * spawn effect are added after 0.15 s, and the ball fades in from 0.3 s over 0.4 s. The
     * listener parameter hides the field of the same name; it is called when the ball is added,
     * before the fade ends.
     */
    private void spawnNewBall(final GameListener.ActionListener listener) {
        SpineActor spawn = new SpineActor("newitem", AtlasCache.loadAtlas("spine/newitem.atlas"), 0.4f, "effect 1", false);
        spawn.setOrigin(spawn.getWidth() / 2, spawn.getHeight() / 2);
        spawn.setPosition(dragonX + (55.7f - spawn.getWidth()) / 2, dragonY + (55.7f - spawn.getHeight()) / 2);
        spawn.setColor(1, 1, 1, 0);
        spawn.addAction(Actions.sequence(Actions.alpha(1, 0.1f)));
        nextType = level.pickKind(Cell.TileType.sqEmpty);
        queuedBall = new ObstacleActor(new Cell(nextType));
        queuedBall.setPosition(dragonX, dragonY);
        queuedBall.setColor(1, 1, 1, 0);
        queuedBall.addAction(Actions.sequence(
                Actions.delay(0.3f),
                Actions.alpha(1f, 0.4f)
        ));
        addAction(Actions.sequence(
                Actions.delay(0.15f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        addActorBefore(slingshot, queuedBall);
                        addActorAfter(dragonAnim, spawn);
                        if (listener != null) {
                            listener.onAnimationDone();
                        }
                    }
                })
        ));
    }

    /**
     * Values 1 to 3 show good, awesome or perfect; any other value shows only the congratulation
     * art.
     */
    private void showPraise(int grade) {
        SoundManager.SoundId praiseSound = SoundManager.SoundId.VoiceHaha;
        TextureImage caption = null;
        if (grade == 1) {
            caption = new TextureImage(AtlasCache.getPlayAtlas().findRegion("txt_good"));
        } else if (grade == 2) {
            caption = new TextureImage(AtlasCache.getPlayAtlas().findRegion("txt_awesome"));
        } else if (grade == 3) {
            praiseSound = SoundManager.SoundId.VoiceCool;
            caption = new TextureImage(AtlasCache.getPlayAtlas().findRegion("txt_perfect"));
        }

        if (grade >= 1 && grade <= 3) {
            playWinCaveman();
        }

        if (caption != null) {
            SoundManager.getInstance().playSound(praiseSound);
            final float targetWidth = caption.getWidth();
            final float targetHeight = caption.getHeight();
            // The caption starts at 1×1 and grows back to its own size with a bounce, centered on
            // the 640-unit width at y 550.
            caption.setPosition((640f - targetWidth) / 2, 550);
            caption.setSize(1, 1);
            final TextureImage cap = caption;
            caption.addAction(Actions.sequence(
                    Actions.sizeTo(targetWidth, targetHeight, 0.3f, Interpolation.bounceOut),
                    Actions.delay(0.3f),
                    Actions.alpha(0, 0.15f),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            cap.remove();
                        }
                    })
            ));
            addActor(caption);
        }

        // The congratulation art plays for any grade: it rises from below, bobs once and drops
        // away after about 1.4 s.
        final TextureImage congrats = new TextureImage(AtlasCache.getPlayAtlas().findRegion("people_congra"));
        congrats.setPosition(0, -congrats.getHeight());
        congrats.setOrigin(4);
        congrats.setTouchable(Touchable.disabled);
        addActor(congrats);
        congrats.addAction(Actions.sequence(
                Actions.moveTo(0, 0, 0.3f, Interpolation.bounceIn),
                Actions.parallel(
                        Actions.sequence(
                                Actions.moveBy(0, -60, 0.4f, Interpolation.bounceOut),
                                Actions.moveBy(0, 60, 0.4f, Interpolation.bounceIn)
                        ),
                        Actions.sequence(
                                Actions.scaleTo(1.2f, 1f, 0.4f, Interpolation.bounceOut),
                                Actions.scaleTo(1f, 1f, 0.4f, Interpolation.bounceIn)
                        )
                ),
                Actions.moveTo(0, -congrats.getHeight(), 0.3f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        congrats.remove();
                    }
                })
        ));

        AnimatedImage heart = new AnimatedImage("effects/heart_congra.p", AtlasCache.getPlayAtlas());
        heart.setPosition(getWidth() / 2 - 50, 0);
        heart.setTouchable(Touchable.disabled);
        addActor(heart);
        heart.restart();
    }

    /**
     * Builds the burst shown when a basic tile is removed, centered on a 55.7-unit tile at (x, y).
     * Atlas regions are named from Cell.describeKind plus _dis, _distron and _disstar. Five stars
     * fly 50 to 60 units out on each axis in random directions. The group removes itself when its
     * frame animation finishes, so callers only add it to a parent.
     */
    private Actor createPopEffect(Cell.TileType kind, float x, float y) {
        String prefix = Cell.describeKind(kind);
        Group popEffect = new Group();
        FrameAnimationActor disimage = new FrameAnimationActor(AtlasCache.getMainEffectAtlas().findRegions(prefix + "_dis"), 0.085f, 1);
        popEffect.setSize(disimage.getWidth(), disimage.getHeight());
        popEffect.addAction(Actions.sequence(
                Actions.delay(0.5f),
                Actions.alpha(0.6f, 0.1f)
        ));

        TextureImage disTron = new TextureImage(AtlasCache.getMainEffectAtlas().findRegion(prefix + "_distron"));
        disTron.setPosition((popEffect.getWidth() - disTron.getWidth()) / 2, (popEffect.getHeight() - disTron.getHeight()) / 2);
        popEffect.addActor(disTron);
        disTron.addAction(Actions.parallel(
                Actions.scaleTo(1.5f, 1.5f, 0.5f),
                Actions.sequence(
                        Actions.delay(0.35f),
                        Actions.alpha(0.4f, 0.15f)
                )
        ));

        popEffect.addActor(disimage);

        popEffect.setPosition(x + (55.7f - popEffect.getWidth()) / 2, y + (55.7f - popEffect.getHeight()) / 2);
        for (int i = 0; i < 5; i++) {
            TextureImage star = new TextureImage(AtlasCache.getMainEffectAtlas().findRegion(prefix + "_disstar"));
            star.setPosition(popEffect.getWidth() / 2 + MathUtils.random(-6, 6), popEffect.getHeight() / 2 + MathUtils.random(-6, 6));
            float scale = MathUtils.random(0.6f, 1f);
            star.setOrigin(1);
            star.setScale(scale, scale);
            float sx = MathUtils.random(50, 60);
            if (MathUtils.randomBoolean()) sx = -sx;
            float sy = MathUtils.random(50, 60);
            if (MathUtils.randomBoolean()) sy = -sy;
            star.addAction(Actions.sequence(Actions.moveBy(sx, sy, 0.4f), Actions.alpha(0, 0.1f)));
            popEffect.addActor(star);
        }
        disimage.setFinishListener(new GameListener.ActionListener() {
            @Override
            public void onAnimationDone() {
                popEffect.remove();
            }
        });
        return popEffect;
    }

    /**
     * Always tells the listener about the points, but shows a label only when kind is not sqEmpty.
     * Non-basic kinds borrow the Type1 font. The label is centered on the tile in frontLayer space
     * and removes itself after its enter animation.
     */
    private void showScore(Actor tile, int points, Cell.TileType kind) {
        if (listener != null) {
            listener.onTileScored(tile, points);
        }
        if (kind == Cell.TileType.sqEmpty) return;
        if (!Cell.isBasicKind(kind)) {
            kind = Cell.TileType.Type1;
        }
        Vector2 worldPos = tile.localToActorCoordinates(frontLayer, new Vector2(27.85f, 27.85f));
        final NumberLabel label = new NumberLabel(points + "", Fonts.getInstance().getFont(Cell.describeKind(kind)));
        label.setPosition(worldPos.x - label.getWidth() / 2, worldPos.y - label.getHeight() / 2);
        label.setFontScale(0.85f);
        UiBuilder.playEnterAnimation(label, Actions.run(new Runnable() {
            @Override
            public void run() {
                label.remove();
            }
        }));
        frontLayer.addActor(label);
    }

    /**
     * Creates the actor for the model cell at (col, row) and tags it with that position; no parent
     * is set here.
     */
    private ObstacleActor createTileView(int col, int row, float x, float y) {
        ObstacleActor actor = new ObstacleActor(level.getCell(col, row));
        actor.position = new Position(col, row);
        actor.setPosition(x, y);
        return actor;
    }

    /**
     * Fills an empty tileViews row with one entry per column, null where the cell is sqEmpty, so
     * column indexes stay aligned. Removable cells go to topLayer, the rest to boardLayer. A row
     * that already has entries is left as is.
     */
    private void fillRow(int row) {
        List<ObstacleActor> rowView = tileViews.get(row);
        if (rowView.size() > 0) {
            return;
        }
        for (int col = 0; col < level.width; col++) {
            float x = col * 55.7f + row % 2 * 55.7f / 2;
            float y = -(row + 1) * 47.902f;
            Cell cell = level.getCell(col, row);

            ObstacleActor tile = null;
            if (!cell.isType(Cell.TileType.sqEmpty)) {
                tile = createTileView(col, row, x, y);
                if (cell.isRemovable()) {
                    topLayer.addActor(tile);
                } else {
                    boardLayer.addActor(tile);
                }
            }
            rowView.add(tile);
        }
    }

    /**
     * Sets off a thunder cell. A bolt is placed from the left edge at the cell's row height, and a
     * ring plays on the cell and removes itself when done. ThunderEffect reports cells, and each
     * that is not the origin is cleared as Thunder, which can chain. lockCount is held until the
     * effect ends; the thunder cell itself fades and is freed at once.
     */
    private void thunderStrike(Position cellPos) {
        lockCount++;
        ObstacleActor tile = getTileView(cellPos.col, cellPos.row);
        float centerX = cellPos.col * 55.7f + (cellPos.row % 2) * 55.7f / 2f + 27.85f;
        float centerY = -(cellPos.row + 1) * 47.902f + 27.85f;

        SpineActor bolt = new SpineActor("thunder", AtlasCache.loadAtlas("spine/thunder.atlas"), 0.365f, "animation", false);
        bolt.setPosition(-23, centerY - bolt.getHeight() / 2);
        bolt.setTimeScale(1.9f);
        topLayer.addActor(bolt);

        final Group ring = new Group();
        ring.setPosition(centerX, centerY);
        topLayer.addActor(ring);
        SpineActor ringAnim = new SpineActor("thunder", AtlasCache.loadAtlas("spine/thunder.atlas"), 0.365f, "circle", false);
        ringAnim.setPosition(-ringAnim.getWidth() / 2, -ringAnim.getHeight() / 2);
        ringAnim.setTimeScale(1.6f);
        ringAnim.setCompleteListener(new GameListener.ActionListener() {
            @Override
            public void onAnimationDone() {
                ring.remove();
            }
        });
        ring.addActor(ringAnim);

        ThunderEffect effect = new ThunderEffect(cellPos.col, cellPos.row, level, new GameListener.PositionListener() {
            @Override
            public void onPositionPicked(int col, int row) {
                if (cellPos.col != col || cellPos.row != row) {
                    clearCell(col, row, ClearKind.Thunder);
                }
            }
        }, new GameListener.ActionListener() {
            @Override
            public void onAnimationDone() {
                lockCount--;
            }
        });
        topLayer.addActor(effect);
        SoundManager.getInstance().playSound(SoundManager.SoundId.Thunder);
        tile.fadeOut();
        level.clearCell(cellPos.col, cellPos.row);
        clearTileView(cellPos.col, cellPos.row);
    }

    /**
     * Removes one ice hit at once, so later checks in the same move see the new count. The crack
     * and an ice shard effect show one stagger step later. Empty cells and cells without hits are
     * skipped.
     */
    private void damageIce(int col, int row) {
        final Cell cell = level.getCell(col, row);
        final Actor tile = getTileView(col, row);
        if (cell.hits > 0 && !cell.isType(Cell.TileType.sqEmpty)) {
            cell.hits--;
            tile.localToActorCoordinates(this, new Vector2(27.85f, 27.85f));
            addDelayedAction(Actions.run(new Runnable() {
                @Override
                public void run() {
                    if (tile instanceof ObstacleActor) {
                        ((ObstacleActor) tile).applyIce(cell);
                        SpineActor iceShard = new SpineActor("ice", AtlasCache.loadAtlas("spine/ice.atlas"), 0.2f, "animation", false);
                        iceShard.setPosition(tile.getX() + (55.7f - iceShard.getWidth()) / 2, tile.getY() + (55.7f - iceShard.getHeight()) / 2);
                        iceShard.setTimeScale(1f);
                        topLayer.addActor(iceShard);
                    }
                    SoundManager.getInstance().playSound(SoundManager.SoundId.Break);
                }
            }));
        }
    }

    /**
     * consume is true for a real shot: it counts cursor, ends the game at zero and warns at
     * exactly 5 moves left. Auto play passes false. A next ball is prepared only while moves
     * remain, and a new queued ball only while more than one remains.
     */
    private void decrementMoves(boolean consume) {
        remainingMoves--;
        if (remainingMoves <= 0) {
            remainingMoves = 0;
        }
        moveCountLabel.setText("" + remainingMoves);
        moveCountLabel.getParent().addAction(Actions.sequence(
                Actions.scaleTo(1.2f, 1.2f, 0.3f),
                Actions.scaleTo(1, 1)
        ));
        if (consume) {
            level.level.cursor++;
            if (remainingMoves <= 0) {
                forceGameOver();
            }
            if (remainingMoves == 5) {
                final TextureImage warning = new TextureImage(AtlasCache.getPlayAtlas().findRegion("move_remains"));
                warning.setPosition((640f - warning.getWidth()) / 2, 350);
                warning.setColor(1, 1, 1, 0);
                warning.addAction(Actions.sequence(
                        Actions.alpha(1f, 0.2f),
                        Actions.delay(0.9f),
                        Actions.parallel(
                                Actions.moveBy(0, 50, 0.2f),
                                Actions.alpha(0, 0.3f)
                        ),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                warning.remove();
                            }
                        })
                ));
                addActor(warning);
            }
        }
        // For example, 3 moves become 2 and prepareNextBall(true) also spawns a queued ball; 2
        // become 1 and prepareNextBall(false) only loads the waiting one.
        if (remainingMoves > 0 && (autoPlay || consume)) {
            prepareNextBall(remainingMoves > 1);
        }
    }

    /**
     * Effects of a matched basic cell on its neighbors. Iced ones lose a hit and nothing more;
     * dragons and geckos of the cleared cell's basic kind trigger; Flip cells go only at layers 0;
     * Magic cells always go. Null and empty neighbors are skipped.
     */
    private void clearNeighbors(int col, int row) {
        List<Position> neighbors = level.getAdjacent(new Position(col, row));
        for (Position neighbor : neighbors) {
            Cell neighborCell = level.getCell(neighbor.col, neighbor.row);
            if (neighborCell == null || neighborCell.isType(Cell.TileType.sqEmpty)) continue;
            if (neighborCell.hits > 0) {
                damageIce(neighbor.col, neighbor.row);
                continue;
            }
            if (Cell.isDragonKind(neighborCell.getType()) && Cell.dragonToBasic(neighborCell.getType()) == level.getCell(col, row).getType()) {
                triggerDragon(neighbor);
            } else if (Cell.isGeckoKind(neighborCell.getType()) && Cell.geckoToBasic(neighborCell.getType()) == level.getCell(col, row).getType()) {
                triggerGecko(neighbor);
            } else if (neighborCell.isType(Cell.TileType.Flip)) {
                if (neighborCell.layers == 0) triggerFlipCell(neighbor);
            } else if (neighborCell.isType(Cell.TileType.Magic)) {
                triggerBoar(neighbor);
            }
        }
    }

    /**
     * Plays the win animations and unlocks the next level number for this mode through the
     * platform service and Prefs, but only when it is not already active.
     */
    public void onWin() {
        SoundManager.getInstance().playSound(SoundManager.SoundId.VoiceCool);
        dragonAnim.setTimeScale(1f);
        dragonAnim.setAnimation("win");
        cavemanAnim.setTimeScale(1f);
        cavemanAnim.setAnimation("win");

        int modeId = LevelLoader.GameMode.toCode(level.level.mode);
        if (!Prefs.isActive(modeId, level.level.levelNumber + 1)) {
            Services.getInstance().getPlatform().saveProgress(modeId, level.level.levelNumber + 1);
            Prefs.activate(modeId, level.level.levelNumber + 1);
            Prefs.flush();
        }
    }

    /**
     * Switches to auto play and plays the win sequence. From Wait or Finish it enters AutoMove at
     * once; otherwise the next PrepareWait moves on to AutoMove.
     */
    public void enableAutoPlay() {
        autoPlay = true;
        if (state == GameState.Wait) {
            stateTime = 0;
            state = GameState.AutoMove;
        }
        if (state == GameState.Finish) {
            stateTime = 0;
            state = GameState.AutoMove;
        }
        onWin();
    }

    /**
     * Drops moves to 0, starts auto play and plays the sad animations. From Wait it goes straight
     * to AutoMove, which with no moves left moves on to Finish.
     */
    public void forceGameOver() {
        remainingMoves = 0;
        autoPlay = true;
        playSadDragon();
        if (state == GameState.Wait) {
            stateTime = 0;
            state = GameState.AutoMove;
        }
    }

    public NumberLabel getMoveLabel() {
        return moveCountLabel;
    }

    public int getRemainingMoves() {
        return remainingMoves;
    }

    /**
     * Stage coordinates of the loaded ball's local point (27.85, -27.85); currentBall must not be
     * null.
     */
    public Vector2 getShotOrigin() {
        return currentBall.localToStageCoordinates(new Vector2(27.85f, -27.85f));
    }

    /**
     * Adds moves and bumps the label; neither ball nor the state changes.
     */
    public void addMoves(int amount) {
        remainingMoves += amount;
        moveCountLabel.setText("" + remainingMoves);
        moveCountLabel.getParent().addAction(Actions.sequence(
                Actions.scaleTo(1.2f, 1.2f, 0.3f),
                Actions.scaleTo(1, 1)
        ));
    }

    /**
     * Must run before startIntro and act, since it creates the layers, the views and pendingCells.
     * boardLayer and topLayer sit inside rotatingLayer, and frontLayer is added after
     * backLayer for score labels.
     */
    public void buildBoard() {
        addActor(swapLeft = new TextureActor(AtlasCache.getPlayAtlas().findRegion("swap1")));
        addActor(swapRight = new TextureActor(AtlasCache.getPlayAtlas().findRegion("swap2")));

        evenTurn = false;
        aimArrow = new TrailEffectActor();
        aimArrow.setVisible(false);
        addActor(aimArrow);

        // Child order in this Group: swap hints, aim arrow, backLayer (holding rotatingLayer with
        // boardLayer then topLayer), frontLayer, then the characters and launcher parts.
        backLayer = new Group();
        backLayer.setPosition(0, 0);
        addActor(backLayer);

        rotatingLayer = new Group();
        backLayer.addActor(rotatingLayer);
        boardLayer = new Group();
        rotatingLayer.addActor(boardLayer);
        topLayer = new Group();
        rotatingLayer.addActor(topLayer);

        Actor topBorder = new TiledGroup(AtlasCache.getPlayAtlas().findRegion("top_bg"), 800, 9);
        topBorder.setPosition((getWidth() - topBorder.getWidth()) / 2, 5);
        backLayer.addActor(topBorder);
        addActor(frontLayer = new Group());
        dragonAnim = new SpineActor("dragon", AtlasCache.loadAtlas("spine/dragon.atlas"), 0.27f, "idle", true);
        dragonAnim.setPosition(640f - dragonAnim.getWidth(), 28);
        dragonAnim.setTimeScale(GameConfig.defaultScale);
        dragonAnim.setTouchable(Touchable.disabled);
        dragonAnim.setVisible(false);
        addActor(dragonAnim);
        cavemanAnim = new SpineActor("char", AtlasCache.loadAtlas("spine/char.atlas"), 0.33f, "idle", true);
        cavemanAnim.setPosition(54, 28);
        cavemanAnim.setTimeScale(GameConfig.defaultScale);
        cavemanAnim.setVisible(false);
        addActor(cavemanAnim);
        cavemanAnim.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                SoundManager.getInstance().playSound(SoundManager.SoundId.CavemanSaying);
            }
        });

        slingshot = new StoneShooterActor(1);
        slingshot.setPosition((640f - slingshot.getWidth()) / 2, 40);
        slingshot.setColor(1, 1, 1, 0);
        addActor(slingshot);
        floorImage = new TextureImage(AtlasCache.getPlayAtlas().findRegion("stone_floor" + 1));
        floorImage.setPosition(slingshot.getX(), slingshot.getY());
        floorImage.setColor(1, 1, 1, 0);
        addActorBefore(slingshot, floorImage);

        backImage = new TextureImage(AtlasCache.getPlayAtlas().findRegion("stone_back"));
        backImage.setPosition(slingshot.getX() + 21 + 22.5f, slingshot.getY() + 12 + 20);
        backImage.setColor(1, 1, 1, 0);
        addActorBefore(slingshot, backImage);

        TextureImage transArea = new TextureImage(AtlasCache.getDialogAtlas().findRegion("trans"));
        transArea.setPosition(slingshot.getX(), slingshot.getY());
        // The tap area runs from the launcher to the dragon's right edge and is 120 high; a tap
        // there swaps the balls.
        transArea.setSize(dragonAnim.getX() + dragonAnim.getWidth() - transArea.getX(), 120f);
        addActor(transArea);
        transArea.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                swapQueuedBall(true);
            }
        });

        // The first loaded kind comes from level.pickKind; the queued ball is spawned later by
        // startIntro.
        currentType = level.pickKind(Cell.TileType.sqEmpty);
        startX = slingshot.getX() + (slingshot.getWidth() - 55.7f) / 2;
        // Places the ball's center 67 units above the launcher's bottom.
        startY = slingshot.getY() + 67.0f - 27.85f;
        currentBall = new ObstacleActor(new Cell(currentType));
        currentBall.setPosition(startX, startY);
        addActorBefore(slingshot, currentBall);
        dragonX = dragonAnim.getX() + 17;
        dragonY = dragonAnim.getY() + 45;
        swapLeft.setPosition(startX + 90, startY - 27.85f);
        swapRight.setPosition(swapLeft.getX() - 12, swapLeft.getY() + 50);
        aimArrow.setPosition(currentBall.getX() + 27.85f, currentBall.getY() + 27.85f);

        moveCountLabel = new NumberLabel("" + remainingMoves, Fonts.getInstance().getFont("button"));
        moveCountLabel.setFontScale(0.72f);
        slingshot.addLabel(moveCountLabel);

        tileViews = new ArrayList<List<ObstacleActor>>();
        for (int row = 0; row < level.height; row++) {
            List<ObstacleActor> rowView = new ArrayList<ObstacleActor>(level.width);
            tileViews.add(rowView);
            fillRow(row);
        }

        if (level.specialCells.size() > 0) {
            for (Position special : level.specialCells) {
                getTileView(special.col, special.row).highlight();
            }
        }

        setTouchable(Touchable.enabled);
        // Down and drag only update the angle shown by the launcher and arrow; a release in Wait
        // fires the shot.
        addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Touches below the launcher's top never aim. Returning true still claims the
                // touch, so drag and up events keep arriving.
                if (state != GameState.Wait) return true;
                if (y < slingshot.getY() + slingshot.getHeight()) return true;
                double offsetX = -(x - (currentBall.getX() + 27.85f));
                double offsetY = y - (currentBall.getY() + 27.85f);
                // The angle is measured from vertical, with left positive. A touch 100 left of and
                // 100 above the ball center gives asin(100/141.42) = 45°, later clamped to ±75°.
                double azimuth = Math.asin(offsetX / Math.sqrt(offsetX * offsetX + offsetY * offsetY));
                aimAngle = (float) Math.toDegrees(azimuth);
                if (aimAngle < -75) aimAngle = -75;
                else if (aimAngle > 75) aimAngle = 75;
                slingshot.setAimAngle(aimAngle);
                aimArrow.setAngle((float) Math.toRadians(aimAngle));
                aimArrow.setPointType(currentType);
                aimArrow.setVisible(true);
                aimArrow.setColor(1, 1, 1, 1);
                return true;
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                if (state != GameState.Wait) return;
                if (y < slingshot.getY() + slingshot.getHeight()) return;
                double offsetX = -(x - (currentBall.getX() + 27.85f));
                double offsetY = y - (currentBall.getY() + 27.85f);
                double azimuth = Math.asin(offsetX / Math.sqrt(offsetX * offsetX + offsetY * offsetY));
                aimAngle = (float) Math.toDegrees(azimuth);
                if (aimAngle < -75) aimAngle = -75;
                else if (aimAngle > 75) aimAngle = 75;
                slingshot.setAimAngle(aimAngle);
                aimArrow.setAngle((float) Math.toRadians(aimAngle));
                aimArrow.setPointType(currentType);
                aimArrow.setVisible(true);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                if (state != GameState.Wait) return;
                if (y < slingshot.getY() + slingshot.getHeight()) {
                    return;
                }
                double offsetX = -(x - (currentBall.getX() + 27.85f));
                double offsetY = y - (currentBall.getY() + 27.85f);
                double azimuth = Math.asin(offsetX / Math.sqrt(offsetX * offsetX + offsetY * offsetY));
                aimAngle = (float) Math.toDegrees(azimuth);
                if (aimAngle < -75) {
                    aimAngle = -75;
                } else if (aimAngle > 75) {
                    aimAngle = 75;
                }
                aimArrow.setAngle((float) Math.toRadians(aimAngle));
                aimArrow.setPointType(currentType);
                slingshot.setAimAngle(aimAngle);
                aimArrow.addAction(Actions.sequence(
                        Actions.alpha(0f, 0.15f),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                aimArrow.setVisible(false);
                                aimArrow.setColor(1, 1, 1, 1);
                            }
                        })
                ));
                aimRadians = Math.toRadians(aimAngle);
                // Length 9 along the aim; at 45° the velocity is (-6.36, 6.36), up and to the
                // left.
                velocityX = Math.sin(aimRadians) * -9;
                velocityY = Math.cos(aimRadians) * 9;
                speedScale = 1;
                dropType = currentType;
                shotBall = currentBall;
                // A release with no loaded ball stops here, after the arrow has already been
                // faded.
                if (shotBall != null && dropType != Cell.TileType.sqEmpty) {
                    slingshot.shoot();
                    slingshot.addAction(Actions.sequence(Actions.delay(0.2f), Actions.rotateTo(0f, 0.2f)));
                    cometEffect = new SpineActor("comet", AtlasCache.loadAtlas("spine/comet.atlas"), 0.33f);
                    cometEffect.setPosition(0, -cometEffect.getHeight() + 20);
                    cometEffect.setTimeScale(2f);
                    cometEffect.setTouchable(Touchable.disabled);
                    shotBall.addActorAt(0, cometEffect);
                    shotBall.setOrigin(1);
                    shotBall.setRotation(aimAngle);
                    spinDirection = 1;
                    // The slot is emptied before decrementMoves, whose prepareNextBall loads the
                    // next ball into it.
                    currentType = Cell.TileType.sqEmpty;
                    currentBall = null;
                    decrementMoves(true);
                    if (listener != null)
                        listener.onBoardStart();
                    SoundManager.getInstance().playSound(SoundManager.SoundId.Shoot1);
                    clearedCount = 0;
                    updateLock.set(false);
                    // A null selectedCell marks the flight as unresolved; act runs two flight
                    // steps per frame while it stays null.
                    selectedCell = null;
                    state = GameState.Move;
                }
            }
        });
        aimArrow.extendSteps();
        pendingCells = new ArrayList<Position>();
    }

    /**
     * With autoPlay, the queued ball is dropped and a random kind 1–6 is loaded. Otherwise the
     * queued ball moves into the slot, and a new queued ball is spawned only when spawnQueued is
     * true.
     */
    public void prepareNextBall(boolean spawnQueued) {
        if (autoPlay) {
            if (nextType != Cell.TileType.sqEmpty) {
                queuedBall.remove();
                queuedBall = null;
                nextType = Cell.TileType.sqEmpty;
            }
            currentType = Cell.TileType.fromCode(MathUtils.random(1, 6));
            currentBall = new ObstacleActor(new Cell(currentType));
            currentBall.setPosition(startX, startY);
            addActorBefore(slingshot, currentBall);
        } else {
            if (queuedBall != null) {
                dragonAnim.setTimeScale(1.0f);
                dragonAnim.playAnimation("thrown", new GameListener.ActionListener() {
                    @Override
                    public void onAnimationDone() {
                        if (!autoPlay) {
                            dragonAnim.setTimeScale(GameConfig.defaultScale);
                            dragonAnim.setAnimation("idle");
                        }
                    }
                });
                queuedBall.addAction(Actions.sequence(
                        Actions.delay(0.3f),
                        Actions.moveTo(startX, startY, 0.3f)
                ));
                currentBall = queuedBall;
                currentType = nextType;
                queuedBall = null;
                nextType = Cell.TileType.sqEmpty;
            }
            if (spawnQueued) {
                spawnNewBall(null);
            }
        }
    }

    /**
     * Maps a point in this Group's space to a grid cell, or (-1, -1). The row is the depth below
     * boardLayer's origin in 47.902 steps, and the column is x minus the odd-row shift in 55.7
     * steps. An occupied cell counts if a 7-unit probe overlaps its 27.85 circle; strict mode
     * refuses Transparent and Coin. An empty cell counts only in row 0 without a center. Board
     * point (100, -60) gives row 1, col 1, center (111.4, -67.954), about 13.9 away: (1, 1).
     */
    public Position findCellAt(float x, float y, boolean strict) {
        Vector2 boardPoint = localToActorCoordinates(boardLayer, new Vector2(x, y));
        int row = (int) (Math.abs(boardPoint.y) / 47.902f);
        float offsetX = (row % 2) * 55.7f / 2;
        int col = (int) ((boardPoint.x - offsetX) / 55.7f);
        if (level.inBounds(col, row)) {
            Cell cell = level.getCell(col, row);
            if (!cell.isEmpty()) {
                if (strict && (cell.isType(Cell.TileType.Transparent) || cell.isType(Cell.TileType.Coin))) {
                    return new Position(-1, -1);
                }
                Circle probe = new Circle(boardPoint.x, boardPoint.y, 7);
                Circle cellArea = new Circle(col * 55.7f + offsetX + 27.85f, -(row + 1) * 47.902f + 27.85f, 27.85f);
                if (cellArea.overlaps(probe)) {
                    return new Position(col, row);
                }
                return new Position(-1, -1);
            } else if (level.hasCenter == false) {
                // Row 0 takes a point no lower than 27.85 below backLayer's y.
                if (row == 0 && y - backLayer.getY() + 27.85f >= 0) {
                    return new Position(col, row);
                }
                return new Position(-1, -1);
            } else {
                return new Position(-1, -1);
            }
        }
        return new Position(-1, -1);
    }

    /**
     * Pauses the scene: act returns early, so actions, flight and timers all stop until
     * unlockInput.
     */
    public void lockInput() {
        paused = true;
    }

    /**
     * Leaves auto play and returns to aiming. A random basic ball is loaded if the slot is empty
     * and a queued ball is made if missing, then PrepareWait runs the turn upkeep before Wait.
     * With a new queued ball the state changes only once it is added, 0.15 s later.
     */
    public void resumeAiming() {
        autoPlay = false;
        if (currentBall == null) {
            currentType = Cell.TileType.fromCode(MathUtils.random(1, 6));
            currentBall = new ObstacleActor(new Cell(currentType));
            currentBall.setPosition(startX, startY);
            addActorBefore(slingshot, currentBall);
        }
        if (queuedBall == null) {
            spawnNewBall(new GameListener.ActionListener() {
                @Override
                public void onAnimationDone() {
                    state = GameState.PrepareWait;
                }
            });
        } else {
            state = GameState.PrepareWait;
        }
        dragonAnim.setTimeScale(GameConfig.defaultScale);
        dragonAnim.setAnimation("idle");
    }

    /**
     * Opens the level. The UI starts transparent and backLayer scrolls up at 0.002 s per unit.
     * With 20 rows and boardOffsetY 0 it moves (20-1-12)*47.902 = 335.3 units in about 0.67 s;
     * short or center boards move only by boardOffsetY. After the scroll the UI fades in and the
     * characters enter. Wait begins once the dragon's fly ends and a queued ball is added, which
     * needs more than one move.
     */
    public void startIntro() {
        currentBall.setColor(1, 1, 1, 0);
        moveCountLabel.setColor(1, 1, 1, 0);
        swapLeft.setColor(1, 1, 1, 0);
        swapRight.setColor(1, 1, 1, 0);
        float targetY = (level.height - 1 - VISIBLE_ROWS) * 47.902f + boardOffsetY;
        if (level.height <= VISIBLE_ROWS || level.hasCenter) targetY = boardOffsetY;
        float duration = targetY * 0.002f;
        // Center boards pivot about their first special cell's center; hasRotate adds a full turn
        // every 25 s, forever.
        if (level.hasCenter && level.specialCells.size() > 0) {
            Position pivotCell = level.specialCells.get(0);
            rotatingLayer.setSize(getWidth(), getHeight());
            float pivotX = pivotCell.col * 55.7f + (pivotCell.row % 2) * 55.7f / 2 + 27.85f;
            float pivotY = -(pivotCell.row + 1) * 47.902f + 27.85f;
            rotatingLayer.setOrigin(pivotX, pivotY);
            if (level.hasRotate) {
                rotatingLayer.addAction(Actions.forever(Actions.rotateBy(360, 25f)));
            }
        }
        backLayer.addAction(Actions.sequence(
                Actions.moveBy(0, targetY, duration),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        moveCountLabel.addAction(Actions.alpha(1f, 0.4f));
                        slingshot.addAction(Actions.alpha(1f, 0.4f));
                        floorImage.addAction(Actions.alpha(1f, 0.4f));
                        backImage.addAction(Actions.alpha(1f, 0.4f));
                        currentBall.addAction(Actions.alpha(1f, 0.4f));
                        if (listener != null) {
                            listener.onBoardEnd();
                        }
                        dragonAnim.setTimeScale(1.43f);
                        dragonAnim.setVisible(true);
                        SoundManager.getInstance().playSound(SoundManager.SoundId.HoleAbsorb);
                        dragonAnim.playAnimation("fly", new GameListener.ActionListener() {
                            @Override
                            public void onAnimationDone() {
                                dragonAnim.setTimeScale(GameConfig.defaultScale);
                                dragonAnim.setAnimation("idle");
                                if (remainingMoves > 1) {
                                    spawnNewBall(new GameListener.ActionListener() {
                                        @Override
                                        public void onAnimationDone() {
                                            state = GameState.Wait;
                                        }
                                    });
                                }
                            }
                        });
                        cavemanAnim.setTimeScale(1f);
                        cavemanAnim.setVisible(true);
                        SoundManager.getInstance().playSound(SoundManager.SoundId.CavemanAppear);
                        cavemanAnim.playAnimation("Jump", new GameListener.ActionListener() {
                            @Override
                            public void onAnimationDone() {
                                cavemanAnim.setTimeScale(GameConfig.defaultScale);
                                cavemanAnim.setAnimation("idle");
                            }
                        });
                        // Rows above the last 15 start hidden; syncTileViews shows rows again as
                        // the board shrinks.
                        for (int row = level.height - 1 - 15; row >= 0; row--) {
                            for (int col = 0; col < level.width; col++) {
                                if (getTileView(col, row) != null) getTileView(col, row).setVisible(false);
                            }
                        }
                    }
                })
        ));
        stateTime = 0;
        state = GameState.Init;
    }

    /**
     * Changes the loaded ball's kind with a flight. A temporary ball of kind starts at from's
     * position, stretches, and flies to the loaded ball in 1.2 s; only then are currentType and
     * the ball's look updated. Ignored when no ball is loaded.
     */
    public void swapCurrentBall(Actor from, Cell.TileType kind) {
        if (currentBall == null) return;
        Vector2 startPos = from.localToActorCoordinates(this, new Vector2(0, 0));
        final ObstacleActor transfer = new ObstacleActor(new Cell(kind));
        transfer.setPosition(startPos.x, startPos.y);
        addActor(transfer);
        transfer.addAction(Actions.sequence(
                Actions.scaleTo(1.35f, 1.2f, 0.2f),
                Actions.moveTo(currentBall.getX(), currentBall.getY(), 1.2f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        transfer.remove();
                        currentType = kind;
                        if (currentBall != null) {
                            currentBall.applyType(new Cell(currentType));
                        }
                    }
                })
        ));
    }

    public void setListener(GameListener.CellEventListener listener) {
        this.listener = listener;
    }

    /**
     * Advances the state machine after running this Group's actions. Fall waits 0.15 s and for
     * lockCount to reach 0, removes the cells level.findValidMoves returns, then schedules
     * PrepareWait. After 0.3 s PrepareWait either runs the turn upkeep and returns to Wait or, in
     * auto play, heads for AutoMove. AutoMove spends a move every 0.2 s until none remain, and
     * Finish waits for effects and labels to end.
     */
    @Override
    public void act(float delta) {
        if (paused) return;
        super.act(delta);
        if (state == GameState.Move) {
            updateMovingBall();
            // The second step runs only while the shot is still flying unresolved, so a shot moves
            // up to two steps per frame.
            if (state == GameState.Move && selectedCell == null) {
                updateMovingBall();
            }
        } else if (state == GameState.Fall) {
            stateTime += delta;
            if (stateTime >= 0.15f && lockCount == 0) {
                Iterator<Position> iterator = level.findValidMoves().iterator();
                while (iterator.hasNext()) {
                    processCell(iterator.next());
                    clearedCount++;
                }
                level.resetFlags();
                state = GameState.None;
                // With dt 0 this waits for animTime as the last resolveMatches left it, since
                // nothing in this branch adds to it.
                addTimedAction(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        stateTime = 0;
                        state = GameState.PrepareWait;
                    }
                }), 0);
            }
        } else if (state == GameState.AutoMove) {
            stateTime += delta;
            if (stateTime >= 0.2f) {
                comboCount = 0;
                if (remainingMoves > 0) {
                    launchIdleBall();
                    SoundManager.getInstance().playSound(SoundManager.SoundId.Shoot1);
                    currentType = Cell.TileType.sqEmpty;
                    // decrementMoves(false) still loads the next ball, because autoPlay is true
                    // here while moves remain.
                    decrementMoves(false);
                    stateTime = 0;
                } else {
                    slingshot.stopFloor();
                    stateTime = 0;
                    state = GameState.Finish;
                }
            }
        } else if (state == GameState.Finish) {
            stateTime += delta;
            // Ends only once no score label is left in frontLayer and no effect holds lockCount.
            if (stateTime >= 0 && !frontLayer.hasChildren() && lockCount == 0) {
                SoundManager.getInstance().playSound(SoundManager.SoundId.TargetComplete);
                listener.onBoardIdle();
                state = GameState.None;
            }
        } else if (state == GameState.PrepareWait) {
            stateTime += delta;
            if (stateTime >= 0.3f) {
                stateTime = 0;
                if (!autoPlay) {
                    // Upkeep in a fixed order: sad caveman if nothing changed, snap pushed tiles,
                    // geckos, Flip toggles, Magic spread on every other turn, column sync on
                    // boards without a center, then tileViews rows matched to the model.
                    if (!boardChanged) {
                        playSadCaveman();
                    }
                    boardChanged = false;
                    settlePendingCells();
                    transformCells();
                    flipTiles();
                    if (evenTurn) {
                        activateMagic();
                    }
                    evenTurn = !evenTurn;
                    if (!level.hasCenter) {
                        level.syncColumns();
                    }
                    syncTileViews();
                    if (currentBall != null) {
                        // Both balls are re-picked through level.pickKind; their actors change
                        // only when the kind does.
                        Cell.TileType next = level.pickKind(currentType);
                        if (currentType != next) {
                            currentType = next;
                            currentBall.applyType(new Cell(currentType));
                        }
                        if (queuedBall != null) {
                            Cell.TileType nextPreview = level.pickKind(nextType);
                            if (nextType != nextPreview) {
                                nextType = nextPreview;
                                queuedBall.applyType(new Cell(nextType));
                            }
                        }
                    }
                    int levelNumber = level.level.levelNumber;
                    // Praise thresholds rise with the level. On level 30, 11 cleared cells count
                    // as 10, which gives awesome (2); perfect would need 13.
                    int bonus = 0;
                    if (levelNumber > 50) {
                        bonus = 2;
                    } else if (levelNumber > 20) {
                        bonus = 1;
                    }
                    if (clearedCount - bonus >= 12) {
                        showPraise(3);
                    } else if (clearedCount - bonus >= 10) {
                        showPraise(2);
                    } else if (clearedCount - bonus >= 8) {
                        showPraise(1);
                    }

                    // Scrolls back to the same target as the intro at 0.003 s per unit of
                    // distance; center boards do not scroll and enter Wait at once.
                    float targetY = (level.height - 1 - VISIBLE_ROWS) * 47.902f + boardOffsetY;
                    if (level.height <= VISIBLE_ROWS) {
                        targetY = boardOffsetY;
                    }
                    state = GameState.None;
                    if (!level.hasCenter) {
                        float duration = Math.abs(targetY - backLayer.getY()) * 0.003f;
                        backLayer.addAction(Actions.sequence(
                                Actions.moveTo(0, targetY, duration),
                                Actions.run(new Runnable() {
                                    @Override
                                    public void run() {
                                        stateTime = 0;
                                        waitTimer = 0;
                                        state = GameState.Wait;
                                    }
                                })
                        ));
                    } else {
                        stateTime = 0;
                        waitTimer = 0;
                        state = GameState.Wait;
                    }
                } else {
                    // In auto play a completed level has its remaining ordinary cells cleared, and
                    // AutoMove starts 0.3 s after the last scheduled step.
                    state = GameState.None;
                    if (level.isLevelComplete()) {
                        scanBoardTiles();
                    }
                    slingshot.stopFloor();
                    addTimedAction(Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            state = GameState.AutoMove;
                        }
                    }), 0.3f);
                }
            }
        } else if (state == GameState.Wait) {
            waitTimer += delta;
            if (waitTimer >= 3) {
                // With more than one move left the swap arrows blink twice, and the -3 reset
                // spaces further hints 6 s of idling apart.
                if (remainingMoves > 1) {
                    waitTimer = -3;
                    swapLeft.addAction(Actions.sequence(
                            Actions.repeat(2, Actions.sequence(
                                    Actions.alpha(1f, 0.4f),
                                    Actions.delay(0.2f),
                                    Actions.alpha(0f, 0.4f)
                            )),
                            Actions.delay(5f)
                    ));
                    swapRight.addAction(Actions.sequence(
                            Actions.repeat(2, Actions.sequence(
                                    Actions.alpha(1f, 0.4f),
                                    Actions.delay(0.2f),
                                    Actions.alpha(0f, 0.4f)
                            )),
                            Actions.delay(5f)
                    ));

                    // Nudge a few random bubbles in the lowest rows as a hint
                    int highlightCount = MathUtils.random(1, 4);
                    int attempts = 0;
                    // Picks 1 to 4 basic, ice-free cells from the bottom six rows. Each miss
                    // counts, and the loop stops after 11 misses even if fewer cells wobbled.
                    while (highlightCount != 0 && attempts <= 10) {
                        int col = MathUtils.random(0, level.width - 1);
                        int top = level.height - 6 >= 0 ? level.height - 6 : 0;
                        int bottom = level.height - 1;
                        int row = MathUtils.random(top, bottom);
                        if (Cell.isBasicKind(level.getCell(col, row).getType()) && level.getCell(col, row).hits == 0) {
                            getTileView(col, row).startWobble();
                        } else {
                            attempts++;
                            continue;
                        }
                        highlightCount--;
                    }
                }
            }
        }
        // Out-of-view checks run every Wait frame on center boards, since the board can keep
        // turning while the player aims.
        if (state == GameState.Wait && level.hasCenter) {
            checkEdgeTiles();
        }
        if (state != lastState) {
            lastState = state;
        }
    }

    /**
     * One flight step. The shot's center advances by velocity times speedScale and bounces off the
     * side walls and, on center boards, the board top; landShot then checks for contact. On center
     * boards, a ball heading down whose bottom passes below startY is lost: it arcs away, pops,
     * and Fall starts with no landing. A step with no shot, or one started while another runs,
     * does nothing.
     */
    private void updateMovingBall() {
        if (updateLock.getAndSet(true)) {
            return;
        }
        if (shotBall == null) {
            updateLock.set(false);
            return;
        }
        // speedScale grows by SPEED_STEP on every step, so the shot speeds up over time. After
        // 100 steps it moves at 1.65 times its launch speed, about 14.9 units per step from the
        // base 9.
        speedScale += SPEED_STEP;
        double resultX = shotBall.getX() + 27.85f + velocityX * speedScale;
        double resultY = shotBall.getY() + 27.85f + velocityY * speedScale;
        // A wall hit clamps the center half a cell inside the edge, reverses x and flips the tilt;
        // a step ending at center x 20 is set to 27.85.
        if (resultX - 27.85f <= 0) {
            velocityX = -velocityX;
            spinDirection = -spinDirection;
            shotBall.setRotation(aimAngle * spinDirection);
            resultX = 27.85f;
        } else if (resultX + 27.85f >= getWidth()) {
            velocityX = -velocityX;
            resultX = getWidth() - 27.85f;
            spinDirection = -spinDirection;
            shotBall.setRotation(aimAngle * spinDirection);
        }
        if (level.hasCenter) {
            // The ceiling sits 27.85 below backLayer's y; the center is clamped there and y
            // reversed.
            if (resultY - backLayer.getY() + 27.85f >= 0) {
                velocityY = -velocityY;
                resultY = backLayer.getY() - 27.85f;
            }
            // A shot bouncing back below the launcher is lost
            if (velocityY < 0 && resultY - 27.85f < startY) {
                Cell.TileType kind = dropType;
                dropType = Cell.TileType.sqEmpty;
                shotBall.clearActions();
                if (cometEffect != null) {
                    cometEffect.addAction(Actions.sequence(
                            Actions.alpha(0f, 0.3f),
                            Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    if (shotBall != null) {
                                        shotBall.setRotation(0);
                                        shotBall.removeActor(cometEffect);
                                    }
                                    cometEffect = null;
                                }
                            })
                    ));
                }

                float sway = MathUtils.random(30, 100);
                if (MathUtils.randomBoolean()) sway = -sway;
                final Actor falling = shotBall;
                falling.addAction(Actions.sequence(
                        ArcMove.toward(falling.getX() + sway, MathUtils.random(100) + 50),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                if (Cell.isBasicKind(kind)) {
                                    Actor pop = createPopEffect(kind, falling.getX(), falling.getY());
                                    addActorBefore(slingshot, pop);
                                }
                                falling.remove();
                            }
                        })
                ));
                // Clearing shotBall makes later steps return early; the move was already counted
                // at release.
                shotBall = null;
                state = GameState.Fall;
                updateLock.set(false);
                return;
            }
        }
        // The position is set before landShot, which reads the actor's coordinates.
        shotBall.setPosition((float) resultX - 27.85f, (float) resultY - 27.85f);
        landShot();
        updateLock.set(false);
    }

    public void unlockInput() {
        paused = false;
    }

    /**
     * Both characters loop their sad animations at normal speed; nothing here returns them to
     * idle.
     */
    public void playSadDragon() {
        dragonAnim.setTimeScale(1.0f);
        dragonAnim.setAnimation("sad");
        cavemanAnim.setTimeScale(1.0f);
        cavemanAnim.setAnimation("sad");
    }

    /**
     * Plays win2 once; afterwards the caveman goes back to idle unless auto play is on.
     */
    public void playWinCaveman() {
        cavemanAnim.setTimeScale(1.0f);
        cavemanAnim.playAnimation("win2", new GameListener.ActionListener() {
            @Override
            public void onAnimationDone() {
                if (!autoPlay) {
                    cavemanAnim.setTimeScale(GameConfig.defaultScale);
                    cavemanAnim.setAnimation("idle");
                }
            }
        });
    }

    /**
     * Plays the sad animation once; afterwards the caveman goes back to idle unless auto play is
     * on.
     */
    public void playSadCaveman() {
        cavemanAnim.setTimeScale(1.0f);
        cavemanAnim.playAnimation("sad", new GameListener.ActionListener() {
            @Override
            public void onAnimationDone() {
                if (!autoPlay) {
                    cavemanAnim.setTimeScale(GameConfig.defaultScale);
                    cavemanAnim.setAnimation("idle");
                }
            }
        });
    }

    /**
     * Turn phases read by act. Only Wait accepts aiming and swaps, and Move steps the shot. Fall,
     * PrepareWait, AutoMove and Finish wait on timers or locks. None, Init, Match and Swap have no
     * branch in act and idle until code sets the next state.
     */
    enum GameState {
        None, Init, Wait, PrepareWait, Move, Match, Fall, AutoMove, Finish, Swap
    }

    /**
     * How clearCell removes a cell: Normal for matches, with stagger and neighbor effects; Thunder
     * and Boom for blasts, which show their own frames and can chain.
     */
    public enum ClearKind {
        Normal,
        Thunder,
        Boom
    }
}
