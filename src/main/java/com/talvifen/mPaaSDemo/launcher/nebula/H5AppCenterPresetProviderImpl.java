package com.talvifen.mPaaSDemo.launcher.nebula;

import com.alipay.mobile.nebula.provider.H5AppCenterPresetProvider;

/**
 * The app center's preset apps. The only preset app, 20190321, is installed from the assets by
 * PresetAmrPipeline (MPaaSNebula.loadOffLineNebula), so nothing more is declared here and the
 * container's defaults apply.
 */
public class H5AppCenterPresetProviderImpl implements H5AppCenterPresetProvider {
}
