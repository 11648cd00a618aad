/*
 * Draws one board cell's content in a 55.7-square group. applyType picks a child actor from the
 * cell's tile type and centres it, and applyIce layers an ice image named after the cell's hit
 * count. mainActor and ice are the tracked children. becomeLavaRock and becomeBoar cross-fade
 * mainActor to a new actor, while removeIce and fadeOut drop the ice or the whole group.
 */
package actors;

import java.util.ArrayList;

import game.grid.Cell;
import game.grid.Cell.TileType;
import game.grid.Position;
import app.sound.SoundManager;
import app.sound.SoundManager.SoundId;
import game.ui.AtlasCache;
import game.ui.widgets.TextureImage;

public class ObstacleActor extends com.badlogic.gdx.scenes.scene2d.Group {

	private com.badlogic.gdx.scenes.scene2d.Actor mainActor;
	private TextureImage ice;
	public Position position;
	private float width = 55.7F;
	private float height = 55.7F;
	private ArrayList<com.badlogic.gdx.scenes.scene2d.Action> effects = new ArrayList<com.badlogic.gdx.scenes.scene2d.Action>();

	public ObstacleActor(Cell cellData) {
		applyType(cellData);
		// With hits of 0 or less no ice child is made, and ice stays null.
		if (cellData.hits > 0)
			applyIce(cellData);
		setSize(width, height);
	}

	// after a random delay, shakes three times horizontally and vertically
	public void startWobble() {
		// Each pass moves -3, +6, -3 on x and then on y over 0.12 s, netting zero. So after up to
		// 0.25 s of delay and 0.36 s of shaking, the group ends where it began.
		addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence(
		com.badlogic.gdx.scenes.scene2d.actions.Actions.delay(com.badlogic.gdx.math.MathUtils.random(0, 0.25f)),
		com.badlogic.gdx.scenes.scene2d.actions.Actions.repeat(
		3,
		com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence(

		com.badlogic.gdx.scenes.scene2d.actions.Actions.moveBy(-3, 0, 0.015f),
		com.badlogic.gdx.scenes.scene2d.actions.Actions.moveBy(6, 0, 0.03f),
		com.badlogic.gdx.scenes.scene2d.actions.Actions.moveBy(-3, 0, 0.015f),

		com.badlogic.gdx.scenes.scene2d.actions.Actions.moveBy(0, -3, 0.015f),
		com.badlogic.gdx.scenes.scene2d.actions.Actions.moveBy(0, 6, 0.03f),
		com.badlogic.gdx.scenes.scene2d.actions.Actions.moveBy(0, -3, 0.015f)

		))));

	}

	// marks an anchor cell: its content pulses for as long as it stays on the board
	public void highlight() {
		// The loop sits on the current mainActor, so a replacement made later by applyType or a
		// become method does not pulse.
		mainActor.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.forever(com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence(
		com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleBy(0.12f, 0.12f, 0.6f),
		com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleBy(-0.12f, -0.12f, 0.6f))));
	}

	public com.badlogic.gdx.scenes.scene2d.Actor getMainActor() {
		return mainActor;
	}

	public void removeIce() {
		// Clearing the field lets a later applyIce build a fresh image, and a second call does
		// nothing.
		if (ice != null) {
			ice.remove();
			ice = null;
		}
	}

	public void fadeOut() {
			// Fades the whole group to alpha 0.2 over 0.2 s, then detaches it from its parent.
			addAction(
					com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence(
							com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha(0.2f, 0.2f)
							, com.badlogic.gdx.scenes.scene2d.actions.Actions.run(
							new Runnable() {
								public void run() {
									remove();
								}
							})
					));

	}

	public void becomeLavaRock(){
		// The old actor is kept in a final local because mainActor is reassigned below while its
		// fade still runs. The runnable removes that one, not the new one.
		final com.badlogic.gdx.scenes.scene2d.Actor old = mainActor;
		old.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence(com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha(0.2f, 0.3f), com.badlogic.gdx.scenes.scene2d.actions.Actions.run(new Runnable() {
			@Override
			public void run() {
				old.remove();
			}
		})));

		mainActor = new LavaRockActor();
		// Same offset rule as applyType; e.g. a getWidth() of 40 in the 55.7 width gives x = 7.85.
		mainActor.setPosition((width - mainActor.getWidth()) / 2, (height - mainActor.getHeight()) / 2);
		mainActor.setOrigin(1);
		// Starts invisible at 0.3 scale, then fades in over 0.3 s and bounces to full size over
		// 0.5 s, while the sound below plays at once.
		mainActor.setColor(1, 1, 1, 0);
		mainActor.setScale(0.3f);
		addActor(mainActor);
		mainActor.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.parallel(com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha(1f, 0.3f), com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo(1f, 1f, 0.5f, com.badlogic.gdx.math.Interpolation.bounceOut)));
		
		SoundManager.getInstance().playSound(SoundId.VolcanoRockStretch);

	}
	public void becomeBoar() {
    final com.badlogic.gdx.scenes.scene2d.Actor old = mainActor;
    old.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence(com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha(0.2f, 0.3f), com.badlogic.gdx.scenes.scene2d.actions.Actions.run(new Runnable() {
        @Override
        public void run() {
            old.remove();
        }
    })));

    // Same cross-fade as becomeLavaRock, but with a 0.2 s fade-in and a 1 s bounce. The sound runs
    // inside the parallel, so it starts with the animation.
    mainActor = new NewItemActor();
    mainActor.setPosition((width - mainActor.getWidth()) / 2, (height - mainActor.getHeight()) / 2);
    mainActor.setOrigin(1);
    mainActor.setColor(1, 1, 1, 0);
    mainActor.setScale(0.3f);
    addActor(mainActor);
    mainActor.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.parallel(com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha(1f, 0.2f), com.badlogic.gdx.scenes.scene2d.actions.Actions.run(new Runnable() {
        @Override
        public void run() {
            SoundManager.getInstance().playSound(SoundId.BoarStretch);
        }
    }), com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo(1f, 1f, 1f, com.badlogic.gdx.math.Interpolation.bounceOut)));
    
}

	public void applyIce(Cell cellData) {
		// For example, hits 2 looks up "ice2", and a missing region removes any existing ice.
		String name = "ice" + cellData.hits;
		com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion reg = AtlasCache.getIconAtlas().findRegion(name);
		if (reg != null) {
			if (ice != null) {

				// Reuse only swaps the texture, so the position still comes from the first
				// texture's size.
				ice.setTexture(reg);
			} else {
				ice = new TextureImage(reg);
				ice.setPosition((width - ice.getWidth()) / 2, (height - ice.getHeight()) / 2);
				ice.setOrigin(1);
				ice.setScale(0.6188889f);
				addActor(ice);
			}
		} else {
			removeIce();
		}
	}

	public void applyType(final Cell cellData) {

		// The previous actor gets remove() before the new one is built.
		if (mainActor != null)
			mainActor.remove();
		
		// Branches are tested in order and the first match wins, so an egg cell gets
		// SmallDragonEggActor whatever else it matches.
		if(cellData.isEgg()){
			mainActor = new SmallDragonEggActor();
		} else if (cellData.isType(TileType.Rotate)) {
			mainActor = new ItemActor();

		} else if(cellData.isType(TileType.Center)) {
			mainActor = new ThotActor();
		} else if (cellData.isType(TileType.Fixed)) {
			mainActor = new SmallRockActor();
		
		} else if (cellData.isDragon()) {
			mainActor = new BubbleDragonActor(cellData.getType());

		} else if (cellData.isGecko()) {
			mainActor = new GeckoActor(cellData.getType());

		} else if (cellData.isType(TileType.Transparent)) {
			mainActor = new TransparentActor();
		}else if (cellData.isType(TileType.Coin)) {
			mainActor = new CoinActor();
		}else if (cellData.isType(TileType.ThunderH)) {
			mainActor = new ThunderHoleActor();
		}else if (cellData.isType(TileType.Boom)) {
			mainActor = new BombActor();
		}else if (cellData.isType(TileType.SmallHole)) {
			mainActor = new SmallHoleActor();
		}else if (cellData.isType(TileType.Hole)) {
			mainActor = new AbsorbItemActor();
		}else if (cellData.isType(TileType.monster1)) {
			mainActor = new MonsterActor();
		}else if (cellData.isType(TileType.Flip)) {
			mainActor = new RongHangActor(cellData);
		}else if (cellData.isType(TileType.Magic)) {
			mainActor = new NewItemActor();
		}
		else if (cellData.isType(TileType.locker2)) {
			mainActor = new LavaRockActor();
		}
		else if (cellData.isType(TileType.locker3)) {
			mainActor = new RockActor();
		} else if(cellData.isType(TileType.Egg3)) {
			mainActor = new EggActor();
		}
		else {
			// Types not matched above fall back to an icon region named by describe().
			mainActor = new TextureImage(AtlasCache.getIconAtlas().findRegion(cellData.describe()));

		}

		if (mainActor != null) {
			// Centres the actor using its size right after construction. Origin alignment 1 is the
			// centre, so scale actions grow from the middle.
			mainActor.setPosition((width - mainActor.getWidth()) / 2, (height - mainActor.getHeight()) / 2);
			mainActor.setOrigin(1);
			// Only TextureImage children are scaled, and the other actor classes keep their own
			// size. Because addActor appends, a new main actor draws above any existing ice.
			if (mainActor instanceof TextureImage)
				mainActor.setScale(0.6188889f);
			addActor(mainActor);

		}

	}

}
