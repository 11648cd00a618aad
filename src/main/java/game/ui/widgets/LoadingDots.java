/*
 * Row of five dots that light up one at a time. Each dot flickers four times between 0.3 and full
 * alpha, waits 0.1 s, then hands over to the next. After the last dot every dot is hidden again
 * and the run starts over from the first. animateNextDot queues its own next call, so the chain
 * starts in the constructor and runs for as long as the group is acted on.
 */
package game.ui.widgets;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import java.util.ArrayList;

public class LoadingDots extends Group {
    private final int dotCount = 5;
    private final float dotSpacing = 70;
    private final ArrayList<Actor> dots = new ArrayList<Actor>(dotCount);

    private int activeIndex = 0;
    private float timer = 0;
    private int cycles = 0;

    public LoadingDots(TextureRegion dotTexture) {
        super();

        float dotY = getHeight() / 2;
        // Dots start at x 225 and step 40 units to the right, so with five dots the last one sits
        // at x 385.
        float dotX = 225;
        for (int i = 0; i < dotCount; i++) {
            Actor dot = new Image(dotTexture);
            dot.setPosition(dotX, dotY - 50);
            // Alpha 0 hides each dot until its turn comes.
            dot.setColor(1f, 1, 1, 0);
            dot.setOrigin(Align.center);
            addActor(dot);

            dotX += 40;
            dots.add (dot);
        }

        animateNextDot();
    }

    private void animateNextDot() {
        // One flicker is 0.07 s down plus 0.14 s up, so a dot's turn lasts 4 × 0.21 + 0.1 = 0.94 s
        // and a full row 4.7 s. Each dot stays lit after its turn until the row resets.
        dots.get(activeIndex).addAction(Actions.sequence(
                        Actions.repeat(4, Actions.sequence(Actions.alpha(0.3f, 0.07f), Actions.alpha(1f, 0.14f))), Actions.delay(0.1f),
                        Actions.run(new Runnable() {
                                      @Override
                                      public void run() {
                                          activeIndex++;
                                          if (activeIndex > dots.size() - 1) {
                                              activeIndex = 0;
                                              for (int i = 0; i < dots.size(); i++) {
                                                  dots.get(i).setColor(1, 1, 1, 0);
                                              }
                                          }

                                          animateNextDot();
                                      }

                        })));
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        timer += delta;
        if (timer >= 1.0f) {
            timer = 0;
            cycles++;
        }
    }

}
