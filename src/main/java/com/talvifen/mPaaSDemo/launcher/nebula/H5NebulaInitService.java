/*
 * Abstract ExternalService subtype with no members of its own, extended by the init service
 * implementation.
 */
package com.talvifen.mPaaSDemo.launcher.nebula;

import com.alipay.mobile.framework.service.ext.ExternalService;

public abstract class H5NebulaInitService  extends ExternalService {

}
