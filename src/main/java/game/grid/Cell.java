/*
 * Models one grid square as a tile kind, taken from an enum keyed by numeric codes, plus
 * per-square state: marked, locked, layers and hits. Static lists group the kinds into families
 * that both the static and the instance predicates test against. Setting a kind resets the
 * square's state and then applies starting layers for certain kinds. Dragon and gecko kinds map
 * back to a basic kind by fixed code offsets through fromCode.
 */
package game.grid;

import static game.grid.Cell.TileType.*;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class Cell {
	public enum TileType {
		sqEmpty(0),
		Type1(1),
		Type2(2),
		Type3(3),
		Type4(4),
		Type5(5),
		Type6(6),
		Coin(7),
		Transparent(8),
		Egg1(9),
		monster1(10),
		monster2(16),
		Hole(11),
		locker1(12),
		locker2(13),
		locker3(39),
		Egg2(14),
		Egg3(15),

		Boom(19),
		SBoom(38),
		ThunderH(17),
		ThunderV(18),
		Dragon1(20),
		Dragon2(21),
		Dragon3(22),
		Dragon4(23),
		Dragon5(24),
		Center(25),
		Rotate(26),
		Fixed(27),
		SmallHole(30), // layers=2
		Magic(28),
		Gecko1(31),
		Gecko2(32),
		Gecko3(33),
		Gecko4(34),
		Gecko5(35),
		Flip(36),
		Flip2(37),
		Ice(40),

		Color(999),
		monster3(29);

		/**
		 * Indexed by code, so it covers codes 0 to 40, each of which has a kind; Color (999) is
		 * skipped by the range check below.
		 */
		private static final TileType[] byCode = new TileType[41];
		static {
			for (TileType t : values()) {
				if (t.getCode() < byCode.length)
					byCode[t.getCode()] = t;
			}
		}
		public static TileType fromCode(int code) {
			// Codes past the table, such as 999, fall through to sqEmpty rather than Color.
			if (code < byCode.length)
				return byCode[code];
			return sqEmpty;
		}

		private final int code;

		TileType(int code) {
			this.code = code;
		}

		public int getCode() {
			return code;
		}


	};

	private static List<TileType> basicTypes = Arrays.asList(Type1, Type2, Type3, Type4, Type5, Type6);
	private static List<TileType> monsterTypes = Arrays.asList(monster1, monster2, monster3);

	private static List<TileType> dragonTypes = Arrays.asList(Dragon1, Dragon2, Dragon3, Dragon4, Dragon5);
	private static List<TileType> geckoTypes = Arrays.asList(Gecko1, Gecko2, Gecko3, Gecko4, Gecko5);
	private static List<TileType> eggTypes = Arrays.asList(Egg1, Egg2);
	/**
	 * Egg3 is removable yet absent from eggTypes, so isEgg is false for it; ThunderV and SBoom are
	 * not removable.
	 */
	private static List<TileType> removableTypes = Arrays.asList(Egg3, Egg1, Egg2, Gecko1, Gecko2, Gecko3, Gecko4,
			Gecko5, Dragon1, Dragon2, Dragon3, Dragon4, Dragon5, monster1, monster2, monster3, Rotate, Fixed, Center, Hole, SmallHole, Flip, Magic,
		locker1, locker2, locker3, ThunderH, Boom);

	// dragon codes sit 19 above their basic type
	public static TileType dragonToBasic(TileType type) {
		// Dragon3 has code 22, and 22 - 19 = 3 gives Type3.
		return TileType.fromCode(type.getCode() - 19);
	}

	// gecko codes sit 30 above their basic type
	public static TileType geckoToBasic(TileType type) {
		// Gecko2 has code 32, and 32 - 30 = 2 gives Type2.
		return TileType.fromCode(type.getCode() - 30);
	}

	public static String describeKind(TileType type) {
		// Board.kindMapping is shared static state that may be null; a kind found in it is
		// described by its mapped kind's name.
		HashMap<TileType, TileType> mapping = Board.kindMapping;
		if (mapping != null && mapping.containsKey(type))
			return Board.kindMapping.get(type).toString();
		return type.toString();
	}

	public static boolean isDragonKind(TileType type) {
		return dragonTypes.contains(type);
	}

		public static boolean isGeckoKind(TileType type) {
		return geckoTypes.contains(type);
		}

	public static boolean isBasicKind(TileType type) {
		return basicTypes.contains(type);
	}

	// dragons and geckos are counted under their basic type
	public static boolean isCompound(TileType type) {
		return isDragonKind(type) || isGeckoKind(type);
	}

	public static TileType baseKind(TileType type) {
		// Expects a dragon or gecko kind: every non-dragon kind takes the gecko offset, so callers
		// should check isCompound first.
		return isDragonKind(type) ? dragonToBasic(type) : geckoToBasic(type);
	}

	public boolean marked = false;
	public boolean locked = false;

	public int layers = 0;
	public int hits = 0;
	public void setHits(int count) {
		hits = count;
	}

	private TileType type;

	public Cell(TileType type) {
		setType(type);
	}

	/**
	 * Leaves marked untouched, unlike the other state.
	 */
	public void clear() {
		type = sqEmpty;
		hits = 0;
		locked = false;
		layers = 0;
	}

	public boolean isType(TileType kind) {
		return kind == type;
	}

	public boolean hasSameType(Cell other) {
		return other.type == type;
	}

	public String describe() {
		return describeKind(type);
	}

	public TileType getType() {
		return type;
	}

	public boolean isDragon() {
		return dragonTypes.contains(type);
	}

	public boolean isEgg() {
		return eggTypes.contains(type);
	}

	public boolean isEmpty() {
		return type == sqEmpty;
	}

	public boolean isGecko() {
		return geckoTypes.contains(type);
	}

	public boolean isMonster() {
		return monsterTypes.contains(type);
		}

	public boolean isBasic() {
		return basicTypes.contains(type);
		}

	public boolean isRemovable() {
		return removableTypes.contains(type);
	}

	/**
	 * Also leaves marked as it was; the constructor goes through here, so a fresh cell starts with
	 * zero hits and layers.
	 */
	public void setType(TileType newType) {
		type = newType;
		hits = 0;
		locked = false;
		layers = 0;
		if (newType == SmallHole)
			layers = 2;
		else
		if (newType == Flip2)
		{
			type = Flip;
			layers = 1;
		}
	}
}
