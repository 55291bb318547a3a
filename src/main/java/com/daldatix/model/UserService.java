/*
 * Persists the signed-in user's data, held in a shared UserModel, to a private shared-preferences
 * section and loads it back. saveUser copies the model's fields into an editor and commits them
 * together. loadUser overwrites the same model object in place, so callers holding that model see
 * the stored values. Each method catches any exception, logs it and returns.
 */
package com.daldatix.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class UserService {

    private static final String TAG = "UserService";
    /**
     * Both methods open this same section; renaming it leaves previously saved users unreachable.
     */
    private static final String SECTION_NAME = "usermodel";


    private static final String AUTH_CODE = "auth_code";

    private static final String TOKEN = "token";

    private static final String SECRET = "secret";

    private static final String MOBILE = "mobile";

    private static final String BALANXE = "balance";

    private static final String KEY_PASSWORD = "password";

    private static final String KEY_CUSTOM_ID = "custom_id";

    //是否登录成功
    private static final String KEY_LOGINSTATUS = "loginStatus";
    //最后一次登录时间
    private static final String K_LAST_LOGIN_TIME = "lastLoginTime";

    //用户名
    private static final String MEMBER_NAME = "member_name";

    //用户等级
    private static final String TYPE_NAME = "type_name";

    //店铺id
    private static final String SHOP_ID = "shop_id";
    //店铺名称
    private static final String SHOP_NAME = "shop_name";
    //店铺图片
    private static final String SHOP_IMG = "shop_img";

    private Context ctx;
    private UserModel userModel;

    public UserService(Context ctx, UserModel userModel) {
        super();
        this.ctx = ctx;
        this.userModel = userModel;
    }

    public void loadUser() {

        try {
            SharedPreferences settings = ctx.getSharedPreferences(
                    SECTION_NAME, Context.MODE_PRIVATE);

            // Any key never saved reads as an empty string, and loginStatus reads as false, so a
            // first run yields a model with no user and a logged-out state.
            userModel.auth_code = settings.getString(AUTH_CODE, "");
            userModel.token = settings.getString(TOKEN, "");
            userModel.secret = settings.getString(SECRET, "");
            userModel.mobile = settings.getString(MOBILE, "");
            userModel.balance = settings.getString(BALANXE, "");
            userModel.custom_id = settings.getString(KEY_CUSTOM_ID, "");
            // loginId has no key of its own. It always takes the stored custom_id, and saveUser
            // never writes it, so a loginId set only in memory is lost on the next load.
            userModel.loginId = settings.getString(KEY_CUSTOM_ID, "");
            userModel.password = settings.getString(KEY_PASSWORD, "");
            userModel.loginStatus = settings.getBoolean(KEY_LOGINSTATUS, false);
            userModel.lastLoginTime = settings.getString(K_LAST_LOGIN_TIME, "");
            userModel.member_name = settings.getString(MEMBER_NAME, "");
            userModel.type_name = settings.getString(TYPE_NAME, "");
            userModel.shop_id = settings.getString(SHOP_ID, "");
            userModel.shop_name = settings.getString(SHOP_NAME, "");
            userModel.shop_img = settings.getString(SHOP_IMG, "");
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }

    }

    /**
     * Writes every field that loadUser reads except loginId, which comes back from custom_id.
     */
    public void saveUser() {

        try {
            SharedPreferences settings = ctx.getSharedPreferences(
                    SECTION_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();

            editor.putString(AUTH_CODE, userModel.auth_code);
            editor.putString(TOKEN, userModel.token);
            editor.putString(SECRET, userModel.secret);
            editor.putString(MOBILE, userModel.mobile);
            editor.putString(KEY_CUSTOM_ID, userModel.custom_id);
            editor.putString(BALANXE, userModel.balance);
            editor.putString(MEMBER_NAME,userModel.member_name);
            editor.putString(TYPE_NAME, userModel.type_name);
            editor.putString(KEY_PASSWORD, userModel.password);
            editor.putBoolean(KEY_LOGINSTATUS, userModel.loginStatus);
            editor.putString(K_LAST_LOGIN_TIME, userModel.lastLoginTime);
            editor.putString(SHOP_ID,userModel.shop_id);
            editor.putString(SHOP_NAME,userModel.shop_name);
            editor.putString(SHOP_IMG,userModel.shop_img);

            // The puts above are only buffered; commit writes them all at once, so an exception
            // before this line stores none of them.
            editor.commit();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

}
