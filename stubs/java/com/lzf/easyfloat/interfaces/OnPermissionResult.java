package com.lzf.easyfloat.interfaces;

/**
 * Stand-in for EasyFloat's overlay permission callback.
 */
public interface OnPermissionResult {
    void permissionResult(boolean isOpen);
}
