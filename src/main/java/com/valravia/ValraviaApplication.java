/*
 * Initializes the Bmob SDK with the app id from LocalTag when the application process starts.
 */
package com.valravia;

import android.app.Application;

import com.valravia.tag.LocalTag;

import cn.bmob.v3.Bmob;

public class ValraviaApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Bmob.initialize(this, LocalTag.APP_ID);
    }
}
