// Stand-in for the backend SDK (cn.bmob.v3): keeps data on the device.
package cn.bmob.v3;

import android.content.Context;

import com.google.gson.JsonObject;

import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

/** A row of _User. The logged-in user is kept in the store (without password) until logOut. */
public class BmobUser extends BmobObject {
    private String username;
    private String password;
    private String email;
    private Boolean emailVerified;
    private String mobilePhoneNumber;
    private String sessionToken;

    public static BmobUser getCurrentUser(Context ctx) {
        return getCurrentUser(ctx, BmobUser.class);
    }

    public static <T> T getCurrentUser(Context ctx, Class<T> cls) {
        synchronized (Store.class) {
            JsonObject user = Store.currentUser(ctx);
            return user == null ? null : Store.GSON.fromJson(user, cls);
        }
    }

    public static void logOut(Context ctx) {
        Store.setCurrentUser(ctx, null);
    }

    public static void updateCurrentUserPassword(Context ctx, String oldPwd, String newPwd, UpdateListener l) {
        int code = 101;
        synchronized (Store.class) {
            JsonObject user = Store.currentUser(ctx);
            JsonObject row = user == null ? null : Store.find(ctx, Store.USER, Store.str(user, "objectId"));
            if (row != null && !oldPwd.equals(Store.str(row, "password"))) {
                code = 210;
            } else if (row != null) {
                row.addProperty("password", newPwd);
                row.addProperty("updatedAt", Store.now());
                Store.commit(Store.USER, row);
                code = 0;
            }
        }
        Store.reply(l, code);
    }

    /**
     * The password is checked against the plain one in the local _User rows. Unlike the SDK, no
     * server session is made and no session token is issued.
     */
    public void login(Context ctx, SaveListener l) {
        int code = 101;
        synchronized (Store.class) {
            for (JsonObject row : Store.table(ctx, Store.USER)) {
                if (username != null && username.equals(Store.str(row, "username"))
                        && password != null && password.equals(Store.str(row, "password"))) {
                    Store.setCurrentUser(ctx, Store.out(Store.USER, row));
                    code = 0;
                    break;
                }
            }
        }
        Store.reply(l, code);
    }

    public void signUp(Context ctx, SaveListener l) {
        Store.reply(l, insert(ctx));
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Boolean getEmailVerified() {
        return emailVerified;
    }

    public void setEmailVerified(Boolean emailVerified) {
        this.emailVerified = emailVerified;
    }

    public String getMobilePhoneNumber() {
        return mobilePhoneNumber;
    }

    public void setMobilePhoneNumber(String mobilePhoneNumber) {
        this.mobilePhoneNumber = mobilePhoneNumber;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }
}
