package actors;

import java.util.ArrayList;

import fx.CellEffect;
import game.grid.Cell;
import game.grid.Cell.TileType;
import game.grid.Position;
import app.sound.SoundManager;
import app.sound.SoundManager.SoundId;
import game.ui.AtlasCache;
import game.ui.widgets.TextureImage;

public class ObstacleActor extends b3.e_2 {

	private b3.b_2 mainActor;
	private TextureImage ice;
	public Position position;
	private CellEffect cellEffect = null;
	private float width = 55.7F;
	private float height = 55.7F;
	private ArrayList<b3.a_2> effects = new ArrayList<b3.a_2>();

	public ObstacleActor(Cell cellData) {
		// applyType runs first, so the ice is added after mainActor. Ice is applied only when hits
		// is above zero.
		applyType(cellData);
		if (cellData.hits > 0)
			applyIce(cellData);
		s0(width, height);
	}

	// after a random delay, shakes three times horizontally and vertically
	public void startWobble() {
		// Each group's offsets sum to zero (-3 + 6 - 3), so every repeat ends back where it
		// started.
		j(c3.a_2.A(
		c3.a_2.e(y2.h_2.k(0, 0.25f)),
		c3.a_2.o(
		3,
		c3.a_2.E(

		c3.a_2.h(-3, 0, 0.015f),
		c3.a_2.h(6, 0, 0.03f),
		c3.a_2.h(-3, 0, 0.015f),

		c3.a_2.h(0, -3, 0.015f),
		c3.a_2.h(0, 6, 0.03f),
		c3.a_2.h(0, -3, 0.015f)

		))));

	}

	public b3.b_2 getMainActor() {
		return mainActor;
	}

	public void removeIce() {
		// Nulling the field makes a second call a no-op and lets applyIce build a fresh image.
		if (ice != null) {
			ice.a0();
			ice = null;
		}
	}

	public void fadeOut() {
			j(
					c3.a_2.A(
							c3.a_2.c(0.2f, 0.2f)
							, c3.a_2.t(
							new Runnable() {
								public void run() {
									a0();
								}
							})
					));

	}

	public void becomeLavaRock(){
		// Kept in a final local because mainActor is reassigned below and the Runnable must still
		// reach the replaced actor.
		final b3.b_2 old = mainActor;
		old.j(c3.a_2.A(c3.a_2.c(0.2f, 0.3f), c3.a_2.t(new Runnable() {
			@Override
			public void run() {
				old.a0();
			}
		})));

		mainActor = new LavaRockActor();
		// Same offset rule as applyType; e.g. an I() of 40 in the 55.7 width gives x = 7.85.
		mainActor.n0((width - mainActor.I()) / 2, (height - mainActor.y()) / 2);
		mainActor.l0(1);
		mainActor.g0(1, 1, 1, 0);
		mainActor.q0(0.3f);
		F0(mainActor);
		mainActor.j(c3.a_2.m(c3.a_2.c(1f, 0.3f), c3.a_2.y(1f, 1f, 0.5f, y2.g_2.R)));
		
		SoundManager.getInstance().playSound(SoundId.VolcanoRockStretch);

	}
	public void becomeBoar() {
    final b3.b_2 old = mainActor;
    old.j(c3.a_2.A(c3.a_2.c(0.2f, 0.3f), c3.a_2.t(new Runnable() {
        @Override
        public void run() {
            old.a0();
        }
    })));

    mainActor = new NewItemActor();
    mainActor.n0((width - mainActor.I()) / 2, (height - mainActor.y()) / 2);
    mainActor.l0(1);
    mainActor.g0(1, 1, 1, 0);
    mainActor.q0(0.3f);
    F0(mainActor);
    mainActor.j(c3.a_2.n(c3.a_2.c(1f, 0.2f), c3.a_2.t(new Runnable() {
        @Override
        public void run() {
            SoundManager.getInstance().playSound(SoundId.BoarStretch);
        }
    }), c3.a_2.y(1f, 1f, 1f, y2.g_2.R)));
    
}

	public void applyIce(Cell cellData) {
		String name = "ice" + cellData.hits;
		// The region name is "ice" plus hits, so hits 2 looks up "ice2". A missing region removes
		// any existing ice.
		k2.n_2.a_2 reg = AtlasCache.getIconAtlas().j(name);
		if (reg != null) {
			// Reuses the existing image, so only the first call creates and positions one.
			if (ice != null) {

				ice.setRegion(reg);
			} else {
				ice = new TextureImage(reg);
				ice.n0((width - ice.I()) / 2, (height - ice.y()) / 2);
				ice.l0(1);
				ice.q0(0.6188889f);
				F0(ice);
			}
		} else {
			removeIce();
		}
	}

	public void applyType(final Cell cellData) {

		// The previous actor gets a0() before the new one is built.
		if (mainActor != null)
			mainActor.a0();
		
		// The first matching check wins, so a cell matching several types gets the earliest actor
		// in this chain.
		if(cellData.isSmallDragonEgg()){
			mainActor = new SmallDragonEggActor();
		} else if (cellData.hasType(TileType.Rotate)) {
			mainActor = new ItemActor();

		} else if(cellData.hasType(TileType.Center)) {
			mainActor = new ThotActor();
		} else if (cellData.hasType(TileType.Fixed)) {
			mainActor = new SmallRockActor();
		
		} else if (cellData.isBubbleDragon()) {
			mainActor = new BubbleDragonActor(cellData.getVariant());

		} else if (cellData.isGecko()) {
			mainActor = new GeckoActor(cellData.getVariant());

		} else if (cellData.hasType(TileType.Transparent)) {
			mainActor = new TransparentActor();
		}else if (cellData.hasType(TileType.Coin)) {
			mainActor = new CoinActor();
		}else if (cellData.hasType(TileType.ThunderH)) {
			mainActor = new ThunderHoleActor();
		}else if (cellData.hasType(TileType.Boom)) {
			mainActor = new BombActor();
		}else if (cellData.hasType(TileType.SmallHole)) {
			mainActor = new SmallHoleActor();
		}else if (cellData.hasType(TileType.Hole)) {
			mainActor = new AbsorbItemActor();
		}else if (cellData.hasType(TileType.monster1)) {
			mainActor = new MonsterActor();
		}else if (cellData.hasType(TileType.Flip)) {
			mainActor = new RongHangActor(cellData);
		}else if (cellData.hasType(TileType.Magic)) {
			mainActor = new NewItemActor();
		}
		else if (cellData.hasType(TileType.locker2)) {
			mainActor = new LavaRockActor();
		}
		else if (cellData.hasType(TileType.locker3)) {
			mainActor = new RockActor();
		} else if(cellData.hasType(TileType.Egg3)) {
			mainActor = new EggActor();
		}
		else {
			// Fallback looks up the icon atlas region named by describe().
			mainActor = new TextureImage(AtlasCache.getIconAtlas().j(cellData.describe()));

		}

		if (mainActor != null) {
			mainActor.n0((width - mainActor.I()) / 2, (height - mainActor.y()) / 2);
			mainActor.l0(1);
			// Only plain images get this factor; the dedicated actor classes are left as built.
			if (mainActor instanceof TextureImage)
				mainActor.q0(0.6188889f);
			F0(mainActor);

		}

	}

}
