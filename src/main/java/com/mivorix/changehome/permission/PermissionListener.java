/*
 * Receives a permission request's outcome, with denied permissions listed.
 */
package com.mivorix.changehome.permission;

import java.util.List;

/**
 * 权限申请回调
 */
public interface PermissionListener {
    void onGranted();
    void onDenied(List<String> deniedPermission);
}
