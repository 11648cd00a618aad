package actors;

import spine.SpineActor;
import game.ui.AtlasCache;
import game.ui.GameConfig;

public class ThunderHoleActor extends b3.e_2{

	SpineActor overlay = null;

	public ThunderHoleActor() {
		overlay = new SpineActor("efthunder", AtlasCache.loadAtlas("spine/efthunder.atlas"), 0.23f);
		overlay.n0((55.7f - overlay.I()) / 2, (55.7f - overlay.y()) / 2);		
		overlay.setTimeScale(GameConfig.defaultScale);
		F0(overlay);

		// A second layer from the play atlas uses the same offset rule against 55.7, with no extra
		// shift.
		SpineActor ab = new SpineActor("transparent", AtlasCache.getPlayAtlas(), 0.2247f);
		ab.n0((55.7f - ab.I()) / 2, (55.7f - ab.y()) / 2);

		F0(ab);
		s0(55.7f, 55.7f);		
	}
}
