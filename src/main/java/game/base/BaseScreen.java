package game.base;

import q2.b_2;

/**
 * Adds nothing to b_2; subclasses reach its behaviour through this no-argument constructor.
 */
public abstract class BaseScreen extends b_2 {
	public BaseScreen() {
		super();
	}

}
