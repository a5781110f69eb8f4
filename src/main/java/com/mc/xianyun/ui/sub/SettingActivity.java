/*
 * Settings screen with three switches, a version row and a logout button. The data-saving switch
 * is stored through CacheHelper and applied to ImageLoader. The vibrate and sound switches update
 * the chat SDK options and the HX settings model. Tapping the version row starts an update check.
 * Logout only finishes the screen with RESULT_OK and leaves the actual logout to the caller.
 * CacheHelper.init runs at the start of initView, because CacheHelper.getInstance throws until it
 * has been called.
 */
package com.mc.xianyun.ui.sub;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.mc.xianyun.R;
import com.mc.xianyun.applib.HXSDKHelper;
import com.mc.xianyun.ui.BaseActivity;
import com.mc.xianyun.utils.Utils;
import com.mc.xianyun.widget.CacheHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.update.UmengUpdateAgent;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    Context mContext;

    Button btnLogout;
    RelativeLayout versionWrap;
    TextView appVersion;
    ToggleButton saveFlowMode, shakeMode, soundMode;

    /**
     * One options object is read once and reused: each switch mutates it and writes it back.
     */
    EMChatOptions chatOptions;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        initView();
    }

    private void initView() {
        mContext = this;

        // Must come before the getFlowMode read below; later calls do nothing because the
        // singleton already exists.
        CacheHelper.init(mContext);

        btnLogout = (Button) findViewById(R.id.btn_logout);
        btnLogout.setOnTouchListener(Utils.TouchDark);
        btnLogout.setOnClickListener(this);

        shakeMode = (ToggleButton) findViewById(R.id.shake_mode);
        soundMode = (ToggleButton) findViewById(R.id.sound_mode);
        saveFlowMode = (ToggleButton) findViewById(R.id.save_flow_mode);
        // Each switch's initial state is set before its listener is attached, so loading the saved
        // values triggers no writes.
        saveFlowMode.setChecked(CacheHelper.getInstance().getFlowMode());

        chatOptions = EMChatManager.getInstance().getChatOptions();
        shakeMode.setChecked(chatOptions.getNoticedByVibrate());
        soundMode.setChecked(chatOptions.getNoticedBySound());

        saveFlowMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                CacheHelper.getInstance().setFlowMode(isChecked);
                // When checked, ImageLoader is told to skip network downloads, so images come only
                // from its caches.
                ImageLoader.getInstance().denyNetworkDownloads(isChecked);
            }
        });

        shakeMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Vibrate is written to the chat SDK and to the HX model so both agree on the next
                // start.
                chatOptions.setNoticedByVibrate(isChecked);
                EMChatManager.getInstance().setChatOptions(chatOptions);
                HXSDKHelper.getInstance().getModel().setSettingMsgVibrate(isChecked);

            }
        });

        soundMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                chatOptions.setNoticeBySound(isChecked);
                EMChatManager.getInstance().setChatOptions(chatOptions);
                HXSDKHelper.getInstance().getModel().setSettingMsgSound(isChecked);
            }
        });

        appVersion = (TextView) findViewById(R.id.app_version);
        // Shows an empty string when the version name can't be read.
        appVersion.setText(getAppVersionName(mContext));

        versionWrap = (RelativeLayout) findViewById(R.id.version_wrap);
        versionWrap.setOnTouchListener(Utils.TouchDark);
        versionWrap.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.version_wrap:
                // Allows the update check on any network, then starts it immediately.
                UmengUpdateAgent.setUpdateOnlyWifi(false);
                UmengUpdateAgent.forceUpdate(mContext);
                break;


            case R.id.btn_logout:
                Intent mIntent = new Intent();
                // The result intent is empty; the calling activity treats RESULT_OK from this
                // screen as the logout request.
                setResult(RESULT_OK, mIntent);
                finish();
                break;
        }
    }

    /**
     * Reads versionName from the package manager for this app. It returns "" when the name is null
     * or empty, or when the lookup throws, because versionName keeps its initial "" in that case.
     */
    public static String getAppVersionName(Context context) {
        String versionName = "";
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
            if (versionName == null || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return versionName;
    }
}
