// Stand-in for the Yephone SIP SDK's service base (org.yephone.YephoneService), which no registry
// serves. The SDK counts as initialised while the service lives.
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
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public synchronized void onDestroy() {
        YephoneDevice.setInitialised(false);
        super.onDestroy();
    }
}
