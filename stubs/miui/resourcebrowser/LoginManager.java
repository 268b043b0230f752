package miui.resourcebrowser;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * Stand-in for the platform's account sign-in, which the resource browser's LoginManager wraps.
 * There is no account service here: no one is ever signed in, no service token is held, and a
 * login reports failure.
 */
public class LoginManager {
    public interface LoginCallback {
        void loginSuccess();

        void loginFail(LoginError loginError);
    }

    public enum LoginError {
        ERROR_LOGIN_UNACTIVATED, ERROR_LOGIN_FAILED
    }

    public LoginManager() {
    }

    public boolean hasLogin() {
        return false;
    }

    public boolean hasGetServiceToken() {
        return false;
    }

    /** Nothing to refresh without an account. */
    public void syncUpdateServiceToken() {
    }

    public String getUser() {
        return null;
    }

    public String getAuthToken() {
        return null;
    }

    /** The name the account button shows; empty, as no one is signed in. */
    public String getHumanAccountName(Context context) {
        return "";
    }

    public void login(Activity activity, LoginCallback callback) {
        if (callback != null) {
            callback.loginFail(LoginError.ERROR_LOGIN_FAILED);
        }
    }

    /** There are no account settings to open. */
    public View.OnClickListener getEnterAccountSettingClickListener(Context context) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        };
    }
}
