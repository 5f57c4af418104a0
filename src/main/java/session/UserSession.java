package session;

import com.blankj.utilcode.util.SPUtils;
import com.renvirel.android.bean.UserBean;

/**
 * The signed-in user, or null when signed out.
 */
public class UserSession {
    public static UserBean user;

    /**
     * Forgets the user and the stored "auth", so later requests go out signed out.
     */
    public static void clear() {
        user = null;
        SPUtils.getInstance().remove("auth");
    }
}
