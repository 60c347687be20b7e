/*
 * Runnable that loads a preset offline H5 package into Nebula. It passes the application context,
 * the h5_json.json config name, and offline info naming the .amr package file together with its
 * two identifier strings.
 */
package com.talvifen.mPaaSDemo.launcher.nebula;

import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.mpaas.nebula.adapter.api.MPNebulaOfflineInfo;
import com.mpaas.nebula.adapter.api.MPaaSNebula;

public class PresetAmrPipeline implements Runnable {
    @Override
    public void run() {
        MPaaSNebula.getInstance().loadOffLineNebula(LauncherApplicationAgent.getInstance().getApplicationContext(),
                "h5_json.json",
                new MPNebulaOfflineInfo("20190321_2.1.0.200.amr", "20190321", "2.1.0.200"));

    }

}
