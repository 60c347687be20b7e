// Stand-in for the Nebula H5 container of mPaaS (not served by any registry): the pop-up menu of the title bar (a type the title view holds).
package com.alipay.mobile.nebula.view;

public interface IH5TinyPopMenu {
}
