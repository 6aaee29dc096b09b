/*
 * Interface fields are implicitly public, static and final, so each key is a shared constant.
 */
package cn.selvanix.miniaide.utils;

/**
 * startActivityForResult传输使用的KEY
 */
public interface ResultUtils {

    String OK = "OK";
    String ITEM_ID = "ITEM_ID";
    String GAME_PATH = "GAME_PATH";
    String SELECT = "SELECT";
    String TYPE = "TYPE";
    String POSITION = "POSITION";
}
