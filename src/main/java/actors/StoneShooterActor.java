package actors;

import spine.SpineActor;
import game.ui.AtlasCache;
import game.ui.widgets.NumberLabel;
import game.ui.widgets.TextureImage;

public class StoneShooterActor extends b3.e_2{

	b3.e_2 floor;
	private TextureImage shootImage;
	public StoneShooterActor(int type) {

		
		// img is read only for its I() value and is never attached.
		TextureImage img = new TextureImage(AtlasCache.getPlayAtlas().j("stone_floor" + 1));
		
		floor = new b3.e_2();
		F0(floor);
		
		// Both region names carry the suffix 1, giving "stone_floor1" and "stone_shoot1".
		shootImage = new TextureImage(AtlasCache.getPlayAtlas().j("stone_shoot" + 1));
		
		floor.s0(shootImage.I(), shootImage.y());
		// x is half of img's I() minus half of shootImage's I(); e.g. 100 and 60 give 20.
		floor.n0(img.I() / 2 - shootImage.I() / 2, 20);
		floor.F0(shootImage);
		floor.k0(shootImage.I() / 2, 43);
		
		
		s0(img.I(), shootImage.L() + shootImage.y());	
	}
	
	public void shoot(){
		
		// Each call builds a new SpineActor, so repeated shots each add their own item.
		final SpineActor item = new SpineActor("newitem", AtlasCache.loadAtlas("spine/newitem.atlas"), 0.3f, "effect 2", false);
		item.k0(item.I() / 2, item.y() / 2);		
		item.n0((I() - item.I()) / 2 - 14, y() - item.y() / 2 + 25);
		item.g0(1,1,1,0);
		item.j(c3.a_2.z(c3.a_2.c(0.5f, 0.15f)));
		item.setTimeScale(1.3f);
		
		// The item is attached inside the Runnable, 0.1 into the sequence, rather than
		// immediately.
		j(c3.a_2.A(c3.a_2.e(0.1f), c3.a_2.t(new Runnable() {
			@Override
			public void run() {
				floor.F0(item);
				item.D0();
			}
		})));
	}
	public void reset() {
		
	}
	
	public void stopFloor() {
		floor.j(c3.a_2.r(0, 0.5f));
	}
	
	public void addLabel(NumberLabel value){
		value.w0(floor.I());
		value.K0(1);
		d3.d_2<NumberLabel> group = new d3.d_2<NumberLabel>(value);
		group.s0(value.I(), value.y());
		group.n0(0, 75);
		group.c1(true);
		group.l0(1);
		floor.F0(group);
	}
	
	public void setAlpha(float a){
		floor.p0(a);
	}
}
