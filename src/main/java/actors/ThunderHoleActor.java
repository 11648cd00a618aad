/*
 * Stacks a thunder spine effect and a "transparent" spine image, both centred in a 55.7 square.
 * The image is added second, so it draws over the effect.
 */
package actors;

import game.spine.SpineActor;
import game.ui.AtlasCache;
import game.ui.GameConfig;

public class ThunderHoleActor extends com.badlogic.gdx.scenes.scene2d.Group{

	SpineActor overlay = null;

	public ThunderHoleActor() {
		overlay = new SpineActor("efthunder", AtlasCache.loadAtlas("spine/efthunder.atlas"), 0.23f);
		overlay.setPosition((55.7f - overlay.getWidth()) / 2, (55.7f - overlay.getHeight()) / 2);		
		overlay.setTimeScale(GameConfig.defaultScale);
		addActor(overlay);

		SpineActor overlayImage = new SpineActor("transparent", AtlasCache.getPlayAtlas(), 0.2247f);
		overlayImage.setPosition((55.7f - overlayImage.getWidth()) / 2, (55.7f - overlayImage.getHeight()) / 2);

		addActor(overlayImage);
		setSize(55.7f, 55.7f);		
	}
}
