// Stand-in for the mPaaS framework (not served by any registry): the process-wide framework agent.
package com.alipay.mobile.framework;

import android.app.Application;
import android.content.Context;

public class LauncherApplicationAgent {
    private static volatile LauncherApplicationAgent instance;
    private final Application application;
    private final MicroApplicationContext microApplicationContext;

    private LauncherApplicationAgent(Application application) {
        this.application = application;
        this.microApplicationContext = new MicroApplicationContext(application);
    }

    /** Called by QuinoxlessFramework.setup. */
    public static void attach(Application application) {
        instance = new LauncherApplicationAgent(application);
    }

    /** Null until QuinoxlessFramework.setup has run. */
    public static LauncherApplicationAgent getInstance() {
        return instance;
    }

    public Context getApplicationContext() {
        return application;
    }

    public Context getBaseContext() {
        return application.getBaseContext();
    }

    public MicroApplicationContext getMicroApplicationContext() {
        return microApplicationContext;
    }
}
