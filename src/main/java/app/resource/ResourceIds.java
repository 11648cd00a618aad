/*
 * Holds three int resource id constants whose names spell their values in hexadecimal.
 */
package app.resource;

/**
 * Resource id constants.
 */
public final class ResourceIds {

	public static final int ID_7F0B0004 = 2131427332;

	public static final int ID_7F0B0022 = 2131427362;

	public static final int ID_7F0B002E = 2131427374;
}
