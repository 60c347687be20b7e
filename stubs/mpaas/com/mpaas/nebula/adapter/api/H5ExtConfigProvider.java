// Stand-in for the mPaaS Nebula adapter (not served by any registry): the container's extra settings.
package com.mpaas.nebula.adapter.api;

public interface H5ExtConfigProvider {
    /** The value of the setting key, or null for the container's default. */
    String getConfig(String key);
}
