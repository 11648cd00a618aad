package actors;

import game.Events.ActionListener;
import app.sound.SoundManager;
import app.sound.SoundManager.SoundId;
import spine.SpineActor;
import game.ui.AtlasCache;
import game.ui.GameConfig;

public class SmallHoleActor extends b3.e_2{

	SpineActor overlay = null;
	SpineActor overlayAlt =null;
	private final float scale = 0.80F;
	b3.e_2 holder;

	public SmallHoleActor() {
		
		overlay = new SpineActor("smallhole", AtlasCache.loadAtlas("spine/smallhole.atlas"), 0.36f, "idle", true);
		
		holder = new b3.e_2();
		holder.s0(55.7f, 55.7f);
		holder.l0(1);
		holder.F0(overlay);
		F0(holder);
		
		holder.q0(scale);
		
		// Offsets are half the gap from 55.7, then shifted by -5 and -15; e.g. an I() of 45.7
		// gives x = 0.
		overlay.n0((55.7f - overlay.I()) / 2 - 5, (55.7f - overlay.y()) / 2 - 15);
		overlay.setTimeScale(GameConfig.defaultScale);
		
		s0(55.7f, 55.7f);		
	}

	public void onEat(final ActionListener prop){
		// Passes 1 where onIdle passes scale (0.80), with a shorter 0.15 against 0.2.
		holder.j(c3.a_2.x(1f, 1.0f, 0.15f // scale value
		));

		// Eat plays at time scale 1; onIdle puts back GameConfig.defaultScale.
		overlay.setTimeScale(1.0f);
		overlay.playAnimation("eat", prop);
		SoundManager.getInstance().playSound(SoundId.DragonEatBubble);
	}
	public void onIdle(){

		holder.j(c3.a_2.x(scale, scale, 0.2f // scale value
		));

		overlay.setTimeScale(GameConfig.defaultScale);
		overlay.setAnimation("idle");
	}	
}
