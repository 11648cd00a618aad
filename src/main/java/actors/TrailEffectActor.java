/*
 * Draws an animated dotted aim line from a start point along an angle, in the parent's
 * coordinates. setAngle stores the step and start point, and setPointType loads the dot texture
 * and rebuilds the dots. spawnDots walks the line in fixed steps, bounces off the board's side
 * edges and stops at the first step that lands on a cell, putting an animated dot on every other
 * step. The parent must be a BoardScene. Call setAngle after positioning and before setPointType,
 * since only setPointType rebuilds.
 */
package actors;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import game.grid.Cell;
import game.ui.AtlasCache;
import game.ui.widgets.TextureImage;

public class TrailEffectActor extends Group {

    private Cell.TileType pointType;
    private float offsetX, offsetY;
    private float velocityX, velocityY, startX, startY;
    private boolean toggle, needsUpdate;
    private float angle;
    private int steps;

    private TextureRegion pointTexture;

    public TrailEffectActor() {
        steps = 40;
        angle = 0;
        pointType = Cell.TileType.sqEmpty;
        offsetX = 0;
        offsetY = 0;
        needsUpdate = true;
    }

    /**
     * Does nothing until setPointType has loaded a texture; otherwise it rebuilds all dots from
     * scratch.
     */
    private void spawnDots() {
        if (pointTexture == null)
            return;

        clearChildren();

        float curX = startX;
        float curY = startY;
        float dx = velocityX;
        float dy = velocityY;
        toggle = false;

        // Runs steps - 1 times: 39 by default, 84 after extendSteps.
        for (int i = 1; i < steps; i++) {
            // The previous point in local coordinates, moved 7 to centre a 14-unit dot.
            float prevOffsetX = curX - getX() - 7;
            float prevOffsetY = curY - getY() - 7;

            curX += dx;
            curY += dy;

            // Bounce off the side edges of the board
            if (curX - 27.85f < 0) {
                dx = -dx;
                curX = 27.85f;
            }
            if (curX + 27.85f > BoardScene.DESIGN_WIDTH) {
                dx = -dx;
                curX = BoardScene.DESIGN_WIDTH - 27.85f;
            }

            // Flips every step, so dots go on steps 1, 3, 5 and so on.
            toggle = !toggle;

            // Stop at first collision
            if (((BoardScene) getParent()).findCellAt(curX, curY, true).col > -1)
                return;

            if (toggle) {
                TextureImage dot = new TextureImage(pointTexture, 14, 14);
                dot.setPosition(prevOffsetX, prevOffsetY);
                addActor(dot);
                // Each dot slides one step forward over 0.15 s, then jumps back, repeating with no
                // end, which makes the line appear to move.
                dot.addAction(Actions.forever(Actions.sequence(Actions.moveTo(curX - getX() - 7, curY - getY() - 7, 0.15f),
                        Actions.moveTo(prevOffsetX, prevOffsetY))));
            }
        }
    }

    public void setAngle(float radians) {
        this.angle = radians;

        // A step is 15 units along the aim; at 0 rad that is (0, 15), straight up. The start point
        // is 27 units out from the current position.
        velocityX = -15 * (float)Math.sin(radians);
        velocityY = 15 * (float)Math.cos(radians);
        startX = getX() - (float)Math.sin(radians) * 27;
        startY = getY() + (float)Math.cos(radians) * 27;

        offsetX = (float)Math.sin(radians) * 10;
        offsetY = (float)Math.cos(radians) * 10;

        // No dots are redrawn here; the new angle shows only on the next setPointType call.
        needsUpdate = true;
    }

    public void setPointType(Cell.TileType type) {
        // Starts as sqEmpty, so a first call with sqEmpty loads no texture and spawnDots draws
        // nothing. The texture is fetched only when the type changes, but the dots are rebuilt on
        // every call.
        if (pointType != type) {
            pointType = type;
            pointTexture = AtlasCache.getPlayAtlas().findRegion("point_" + Cell.describeKind(type));
        }
        spawnDots();
    }

    public void extendSteps() {
        // Applies only on the next spawnDots, through setPointType.
        steps = 85;
    }
}
