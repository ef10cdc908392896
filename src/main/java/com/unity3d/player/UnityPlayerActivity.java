/*
 * Hosts the Unity view as the whole screen and forwards each lifecycle step to Adjust, YFSdkManger
 * and EADataManger; onCreate must run first, because it builds the view and configures Adjust
 * before the other hooks are called.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;

public class UnityPlayerActivity extends Activity {
    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must come before setContentView, because Android rejects window
        // features once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();

        AdjustConfig config = new AdjustConfig(this, "ADJUST_TOKEN", AdjustConfig.ENVIRONMENT_SANDBOX);
        Adjust.onCreate(config);

        YFSdkManger.onCreate(this);
        EADataManger.onCreate(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Adjust.onResume();
        YFSdkManger.onResume(this);
        EADataManger.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Adjust.onPause();
        YFSdkManger.onPause(this);
        EADataManger.onPause();
    }

    @Override
    protected void onDestroy() {
        YFSdkManger.onDestroy(this);
        EADataManger.onDestroy();
        super.onDestroy();
    }

    /**
     * Replaces the default finish, so a back press goes only to YFSdkManger and the activity stays
     * open unless that path finishes it.
     */
    @Override
    public void onBackPressed() {
        YFSdkManger.onBackPressed();
    }
}
