/*
 * Process-wide singleton over the private "xianyun" SharedPreferences file, holding location, exit
 * flag, login page and parameter, data-saving mode, advert and team flags. init must run once with
 * a Context before getInstance, which throws otherwise. Every setter writes through one shared
 * editor and commits right away. Getters fall back to false, "" or 0 when a key is unset.
 */
package com.mc.xianyun.widget;

import android.content.Context;
import android.content.SharedPreferences;

public class CacheHelper {

    public static final String PREFERENCE_NAME = "xianyun";
    /**
     * These three statics are filled by the constructor and shared by every call, so all setters
     * use the same editor.
     */
    private static SharedPreferences mSharedPreferences;
    private static CacheHelper mPreferenceUtils;
    private static SharedPreferences.Editor editor;
    private String SHARED_KEY_LOCATION = "location", SHARED_KEY_EXIT = "is_exit";
    /**
     * Stored key text for the data-saving flag; changing the string would orphan values already
     * saved under it.
     */
    private String SHARED_KEY_FLOW_MODE = "lattery_mode";
    private String SHARED_KEY_LOGIN_PAGE = "login_page";
    private String SHARED_KEY_LOGIN_PARAM = "login_param";
    private String SHARED_KEY_IS_AD = "is_ad";
    private String SHARED_KEY_IS_TEAM = "is_team";


    private CacheHelper(Context cxt) {
        mSharedPreferences = cxt.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        editor = mSharedPreferences.edit();
    }

    /**
     * Synchronized so concurrent first calls build only one instance; the Context passed on any
     * later call is ignored.
     */
    public static synchronized void init(Context cxt) {
        if (mPreferenceUtils == null) {
            mPreferenceUtils = new CacheHelper(cxt);
        }
    }

    public static CacheHelper getInstance() {
        if (mPreferenceUtils == null) {
            throw new RuntimeException("please init first!");
        }
        return mPreferenceUtils;
    }

    public void setIsExit(boolean is) {
        editor.putBoolean(SHARED_KEY_EXIT, is);
        // commit writes synchronously on the calling thread; its success result is not checked.
        editor.commit();
    }

    public boolean getIsExit() {
        return mSharedPreferences.getBoolean(SHARED_KEY_EXIT, false);
    }

    public void setLocation(String lo) {
        editor.putString(SHARED_KEY_LOCATION, lo);
        editor.commit();
    }

    public String getLocation() {
        return mSharedPreferences.getString(SHARED_KEY_LOCATION, "");
    }


    public void setLoginPage(int page) {
        editor.putInt(SHARED_KEY_LOGIN_PAGE, page);
        editor.commit();
    }

    public int getLoginPage() {
        return mSharedPreferences.getInt(SHARED_KEY_LOGIN_PAGE, 0);
    }

    public void setLoginParam(String param) {
        editor.putString(SHARED_KEY_LOGIN_PARAM, param);
        editor.commit();
    }

    public String getLoginParam() {
        return mSharedPreferences.getString(SHARED_KEY_LOGIN_PARAM, "");
    }

    public void setFlowMode(boolean is) {
        editor.putBoolean(SHARED_KEY_FLOW_MODE, is);
        editor.commit();
    }

    public boolean getFlowMode() {
        return mSharedPreferences.getBoolean(SHARED_KEY_FLOW_MODE, false);
    }

    public void setAdvert(int ad) {
        editor.putInt(SHARED_KEY_IS_AD, ad);
        editor.commit();
    }

    public int getAdvert() {
        return mSharedPreferences.getInt(SHARED_KEY_IS_AD, 0);
    }

    public void setIs_team(int is_team) {
        editor.putInt(SHARED_KEY_IS_TEAM, is_team);
        editor.commit();
    }

    public int getIs_team() {
        return mSharedPreferences.getInt(SHARED_KEY_IS_TEAM, 0);
    }

    /**
     * Removes every key in the file, including login data and flags, not only one group of them.
     */
    public void clear() {
        editor.clear();
        editor.commit();
    }
}
