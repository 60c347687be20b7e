// Stand-in for the UC WebView SDK (com.uc.webview.export, not served by any registry): marks a method
// that page script may call through a JS interface of a UC WebView.
package com.uc.webview.export;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface JavascriptInterface {
}
