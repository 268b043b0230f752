package miui.app;

import android.app.Activity;

/**
 * Stand-in for the platform's private miui.app.ObservableActivity: the base activity of the
 * resource browser's screens; nothing on it is called beyond Activity's own members.
 */
public class ObservableActivity extends Activity {
}
