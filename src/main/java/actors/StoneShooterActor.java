/*
 * Builds a shooter whose floor group holds the shoot image and rotates for aiming around a pivot
 * at half its width and y 43. The shot effect and the label go into floor, so they turn with it.
 * The floor is centred against the width of the "stone_floor1" region, which also sets this
 * group's width.
 */
package actors;

import game.spine.SpineActor;
import game.ui.AtlasCache;
import game.ui.widgets.NumberLabel;
import game.ui.widgets.TextureImage;

public class StoneShooterActor extends com.badlogic.gdx.scenes.scene2d.Group{

	com.badlogic.gdx.scenes.scene2d.Group floor;
	private TextureImage shootImage;
	public StoneShooterActor(int type) {

		
		// img is read only for its getWidth() value and is never attached.
		TextureImage img = new TextureImage(AtlasCache.getPlayAtlas().findRegion("stone_floor" + 1));
		
		floor = new com.badlogic.gdx.scenes.scene2d.Group();
		addActor(floor);
		
		shootImage = new TextureImage(AtlasCache.getPlayAtlas().findRegion("stone_shoot" + 1));
		
		floor.setSize(shootImage.getWidth(), shootImage.getHeight());
		// x is half of img's getWidth() minus half of shootImage's getWidth(); e.g. 100 and 60 give 20.
		floor.setPosition(img.getWidth() / 2 - shootImage.getWidth() / 2, 20);
		floor.addActor(shootImage);
		floor.setOrigin(shootImage.getWidth() / 2, 43);
		
		
		// shootImage keeps y 0 inside floor, so this height equals its own height and leaves out
		// floor's y of 20.
		setSize(img.getWidth(), shootImage.getY() + shootImage.getHeight());	
	}
	
	public void shoot(){
		
		final SpineActor item = new SpineActor("newitem", AtlasCache.loadAtlas("spine/newitem.atlas"), 0.3f, "effect 2", false);
		item.setOrigin(item.getWidth() / 2, item.getHeight() / 2);		
		// The offsets use this group's size, but the item is added to floor, so they apply in
		// floor's rotated space.
		item.setPosition((getWidth() - item.getWidth()) / 2 - 14, getHeight() - item.getHeight() / 2 + 25);
		item.setColor(1,1,1,0);
		item.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence(com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha(0.5f, 0.15f)));
		item.setTimeScale(1.3f);
		
		// After 0.1 s the item joins floor and is moved behind the shoot image and any label, and
		// it fades only to alpha 0.5.
		addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence(com.badlogic.gdx.scenes.scene2d.actions.Actions.delay(0.1f), com.badlogic.gdx.scenes.scene2d.actions.Actions.run(new Runnable() {
			@Override
			public void run() {
				floor.addActor(item);
				item.toBack();
			}
		})));
	}
	public void reset() {
		
	}
	
	public void stopFloor() {
		floor.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.rotateTo(0, 0.5f));
	}
	
	public void addLabel(NumberLabel label){
		label.setWidth(floor.getWidth());
		label.setAlignment(1);
		com.badlogic.gdx.scenes.scene2d.ui.Container<NumberLabel> container = new com.badlogic.gdx.scenes.scene2d.ui.Container<NumberLabel>(label);
		container.setSize(label.getWidth(), label.getHeight());
		container.setPosition(0, 75);
		container.setTransform(true);
		container.setOrigin(1);
		floor.addActor(container);
	}
	
	public void setAimAngle(float degrees){
		floor.setRotation(degrees);
	}
}
