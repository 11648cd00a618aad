package actors;

import spine.SpineActor;
import game.ui.AtlasCache;
import game.ui.GameConfig;

public class TransparentActor extends b3.e_2{

	SpineActor overlay = null;
	

	public TransparentActor() {
		overlay = new SpineActor("transparent", AtlasCache.getIconAtlas(), 0.22f);
		// Offset is half the gap to 55.7; e.g. an I() of 45.7 gives 5.
		overlay.n0((55.7f - overlay.I()) / 2, (55.7f - overlay.y()) / 2);		
		overlay.setTimeScale(GameConfig.defaultScale);
		F0(overlay);
		s0(55.7f, 55.7f);		
	}
	
}
