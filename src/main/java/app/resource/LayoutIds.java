package app.resource;

/**
 * Resource id constant.
 */
public final class LayoutIds {

	/**
	 * Decimal form of 0x7F0F0002, which is 2131689474.
	 */
	public static final int ID_MAIN = 2131689474;
}
