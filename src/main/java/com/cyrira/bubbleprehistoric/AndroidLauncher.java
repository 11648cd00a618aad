package com.cyrira.bubbleprehistoric;

import android.os.Bundle;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.cyrira.ancientbubble.GameApp;
import com.cyrira.util.MyFirebaseDatabase;
import com.cyrira.util.MyGamePlayServices;

/** The Android start: runs the game on the Android platform, with Play Games and the cloud save. */
public class AndroidLauncher extends AndroidApplication {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Before Play Games sign-in, which hands the player on to the cloud save.
        MyFirebaseDatabase.getInstance().init(this);
        initialize(new GameApp(new AndroidPlatform(this)), new AndroidApplicationConfiguration());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checks the sign-in again, also when back from the sign-in screen, and replays a request
        // made while signed out.
        MyGamePlayServices.getInstance().init(this);
        MyGamePlayServices.getInstance().onResume(this);
    }
}
