/*
 * Login response type carrying BaseModel's fields and status handling unchanged.
 */
package com.talvifen.mPaaSDemo.launcher.http.model;

public class LoginModel extends BaseModel {
}
