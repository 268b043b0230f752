package miui.app.constants;

import miui.os.Environment;

/**
 * Stand-in for the platform's private miui.app.constants.ResourceBrowserConstants: the root
 * folder of the platform's resources on external storage; ends with a separator.
 */
public interface ResourceBrowserConstants {
	public static final String MIUI_PATH = Environment.getStorageDirectory().getPath() + "/MIUI/";
}
