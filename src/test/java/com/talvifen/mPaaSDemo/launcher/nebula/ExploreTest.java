package com.talvifen.mPaaSDemo.launcher.nebula;

import com.talvifen.mPaaSDemo.launcher.MockLauncherApplicationAgent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = MockLauncherApplicationAgent.class)
public class ExploreTest {
    @Test
    public void explore() throws Exception {
        H5PageOpener o = new H5PageOpener();
        o.open();
        System.out.println("URL " + o.page.getUrl() + " bar " + o.page.getH5TitleBar());
        for (String a : new String[]{"hideEbeiStatusbar", "getAppVersion", "getNetworkType", "getBluetoothStatus", "isNotificationEnabled", "getUserInfo", "getMicroStatus"}) {
            System.out.println(a + " -> " + o.call(a, "{}"));
        }
        System.out.println("getAppCache -> " + o.callAndWait("getAppCache", "{}"));
    }
}
