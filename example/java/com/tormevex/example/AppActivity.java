package com.tormevex.example;

import android.content.Intent;
import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.ralrelia.tgsdk.BenzSDKWrapper;

/**
 * A cocos2d-x game's activity, handing its start and lifecycle to BenzSDKWrapper.
 */
public class AppActivity extends Cocos2dxActivity {

    public static final String TAPDB_KEY = "example_tapdb_key";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BenzSDKWrapper.onCreate(this, savedInstanceState, TAPDB_KEY);
    }

    @Override
    protected void onStart() {
        super.onStart();
        BenzSDKWrapper.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        BenzSDKWrapper.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        BenzSDKWrapper.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        BenzSDKWrapper.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BenzSDKWrapper.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        BenzSDKWrapper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        BenzSDKWrapper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
