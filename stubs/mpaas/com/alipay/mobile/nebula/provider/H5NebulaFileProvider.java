// Stand-in for the Nebula H5 container of mPaaS (not served by any registry): content URIs for files the container hands out.
package com.alipay.mobile.nebula.provider;

import android.net.Uri;

import java.io.File;

public interface H5NebulaFileProvider {
    Uri getUriForFile(File file);
}
