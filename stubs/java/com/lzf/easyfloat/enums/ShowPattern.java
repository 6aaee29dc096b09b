package com.lzf.easyfloat.enums;

/**
 * Stand-in for EasyFloat's show patterns. Every window here stays until dismissed.
 */
public enum ShowPattern {
    CURRENT_ACTIVITY, FOREGROUND, BACKGROUND, ALL_TIME
}
