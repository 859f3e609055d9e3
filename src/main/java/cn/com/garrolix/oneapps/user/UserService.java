/*
 * Wraps sign-in and sign-out as deferred Completables: nothing runs until someone subscribes, and
 * the work runs on whatever scheduler the subscriber chooses. Login authenticates, fills
 * RunningObj with the token and user, saves the credentials and logout flag that SplashActivity
 * reads for auto-login, and sets up push. Logout clears those saved values and the push alias. Any
 * exception in either is delivered through onError instead of being thrown.
 */
package cn.com.garrolix.oneapps.user;

import android.content.Context;

import cn.com.garrolix.oneapps.RunningObj;
import cn.com.garrolix.oneapps.preferences.UserPreferences;
import cn.com.garrolix.oneapps.webapi.ApiHelper;
import cn.jpush.android.api.JPushInterface;

import io.reactivex.rxjava3.core.Completable;

import java.util.Locale;

public class UserService {
    Context context;

    public UserService(Context context) {
        this.context = context;
    }

    public Completable login(String username, String password) {
        return Completable.create(emitter -> {
            try {
                // getUserInfo reads the token assigned here, so the order matters; if either call
                // throws, no credentials are saved.
                RunningObj.bizAccessToken = ApiHelper.login(username, password);
                RunningObj.user = ApiHelper.getUserInfo();

                UserPreferences.setUsername(context, username);
                UserPreferences.setPassword(context, password);
                UserPreferences.setRememberPassword(context, true);
                UserPreferences.setLogout(context, false);

                if (!UserPreferences.isPushRegistered(context)) {
                    // The alias is the user id without hyphens, in lower case: AB-12 becomes ab12.
                    String alias = RunningObj.user.id.replace("-", "").toLowerCase(Locale.getDefault());
                    JPushInterface.setAlias(context, 0, alias);
                }

                if (JPushInterface.isPushStopped(context)) {
                    JPushInterface.resumePush(context);
                }

                emitter.onComplete();
            } catch (Exception exception) {
                emitter.onError(exception);
            }
        });
    }

    public Completable logout() {
        return Completable.create(emitter -> {
            try {
                // Clearing the credentials and setting the logout flag makes SplashActivity skip
                // auto-login on the next launch.
                UserPreferences.setUsername(context, "");
                UserPreferences.setPassword(context, "");
                UserPreferences.setRememberPassword(context, false);
                UserPreferences.setLogout(context, true);

                JPushInterface.deleteAlias(context, 0);
                // Drops the in-memory user so no later code reads the signed-out account.
                RunningObj.user = null;

                emitter.onComplete();
            } catch (Exception exception) {
                emitter.onError(exception);
            }
        });
    }
}
