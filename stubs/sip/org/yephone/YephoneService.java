// Stand-in for the Yephone SIP SDK's service base (org.yephone.YephoneService), which no registry
// serves. Creating or starting the service initialises the SDK (YephoneDevice.onDestroy releases it).
package org.yephone;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class YephoneService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        YephoneDevice.setInitialised(true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        YephoneDevice.setInitialised(true);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public synchronized void onDestroy() {
        YephoneDevice.setInitialised(false);
        super.onDestroy();
    }
}
