/*
 * Answers the container's config lookups: the key h5_shouldverifyapp, matched case-insensitively,
 * yields YES, and every other key, including null, yields null.
 */
package com.talvifen.mPaaSDemo.launcher.nebula;

import com.mpaas.nebula.adapter.api.H5ExtConfigProvider;

public class H5ExtConfigProviderImpl implements H5ExtConfigProvider {
    @Override
    public String getConfig(String key) {
        if ("h5_shouldverifyapp".equalsIgnoreCase(key)) {
            return "YES";
        }
        return null;
    }
}
