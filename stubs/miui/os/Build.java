/*
 * Both region flags are fixed to false in this stub; on a device, the platform's Build reads them
 * from the firmware's build properties.
 */
package miui.os;

/**
 * Stand-in for the platform's private miui.os.Build: the region flags of the firmware build.
 * This is no Taiwan or Hong Kong build.
 */
public class Build {
	public static final boolean IS_TW_BUILD = false;
	public static final boolean IS_HK_BUILD = false;
}
