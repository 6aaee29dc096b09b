/*
 * Lists the three payment methods a caller can choose between.
 */
package cn.selvanix.miniaide.utils;

/**
 * 支付方式
 */
public enum PayEnum {
    PAY_ALI,PAY_QQ,PAY_WECHAT
}
