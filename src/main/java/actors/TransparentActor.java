package actors;

import game.spine.SpineActor;
import game.ui.AtlasCache;
import game.ui.GameConfig;

public class TransparentActor extends com.badlogic.gdx.scenes.scene2d.Group{

	SpineActor overlay = null;
	

	public TransparentActor() {
		overlay = new SpineActor("transparent", AtlasCache.getIconAtlas(), 0.22f);
		// Offset is half the gap to 55.7; e.g. a getWidth() of 45.7 gives 5.
		overlay.setPosition((55.7f - overlay.getWidth()) / 2, (55.7f - overlay.getHeight()) / 2);		
		overlay.setTimeScale(GameConfig.defaultScale);
		addActor(overlay);
		setSize(55.7f, 55.7f);		
	}
	
}
