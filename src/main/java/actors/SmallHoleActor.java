/*
 * Shows a spine hole inside a 55.7 square, held in a centred holder group kept at 0.8 scale while
 * idle. onEat grows it to full size and plays the eat animation, and onIdle restores the idle
 * state.
 */
package actors;

import game.grid.GameListener.ActionListener;
import app.sound.SoundManager;
import app.sound.SoundManager.SoundId;
import game.spine.SpineActor;
import game.ui.AtlasCache;
import game.ui.GameConfig;

public class SmallHoleActor extends com.badlogic.gdx.scenes.scene2d.Group{

	SpineActor overlay = null;
	SpineActor overlayAlt =null;
	private final float scale = 0.80F;
	com.badlogic.gdx.scenes.scene2d.Group holder;

	public SmallHoleActor() {
		
		overlay = new SpineActor("smallhole", AtlasCache.loadAtlas("spine/smallhole.atlas"), 0.36f, "idle", true);
		
		holder = new com.badlogic.gdx.scenes.scene2d.Group();
		holder.setSize(55.7f, 55.7f);
		holder.setOrigin(1);
		holder.addActor(overlay);
		addActor(holder);
		
		holder.setScale(scale);
		
		// Offsets are half the gap from 55.7, then shifted by -5 and -15; e.g. a getWidth() of 45.7
		// gives x = 0.
		overlay.setPosition((55.7f - overlay.getWidth()) / 2 - 5, (55.7f - overlay.getHeight()) / 2 - 15);
		overlay.setTimeScale(GameConfig.defaultScale);
		
		setSize(55.7f, 55.7f);		
	}

	public void onEat(final ActionListener listener){
		// Grows to full size over 0.15 s around the holder's centred origin.
		holder.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo(1f, 1.0f, 0.15f // scale value
		));

		// Eating plays at normal speed, while idle runs at GameConfig.defaultScale.
		overlay.setTimeScale(1.0f);
		overlay.playAnimation("eat", listener);
		SoundManager.getInstance().playSound(SoundId.DragonEatBubble);
	}
	public void onIdle(){

		// Returns to 0.8 scale over 0.2 s.
		holder.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo(scale, scale, 0.2f // scale value
		));

		overlay.setTimeScale(GameConfig.defaultScale);
		overlay.setAnimation("idle");
	}	
}
