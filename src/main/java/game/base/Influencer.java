package game.base;

import com.badlogic.gdx.graphics.g3d.particles.ParticleControllerComponent;

/**
 * Adds nothing to ParticleControllerComponent; subclasses reach its behaviour through this no-argument constructor.
 */
public abstract class Influencer extends ParticleControllerComponent {
	public Influencer() {
		super();
	}

}
