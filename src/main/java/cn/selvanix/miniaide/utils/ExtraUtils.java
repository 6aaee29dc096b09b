/*
 * Holds string constants, each equal to its own name, used as keys elsewhere in the app; fields in
 * an interface are implicitly public, static and final.
 */
package cn.selvanix.miniaide.utils;

public interface ExtraUtils {

    String IS_EDIT_EMAIL = "IS_EDIT_EMAIL";
    //原始位置
    String EMAIL_POSITION = "EMAIL_POSITION";


    String SHOW_SEARCH = "SHOW_SEARCH";

    String BACKPACK_ITEM_POSITION = "BACKPACK_ITEM_POSITION" ;
    String BACKPACK_ITEM_TYPE = "BACKPACK_ITEM_TYPE" ;

    String MAP_PATH = "MAP_PATH" ;

    String IS_USE = "IS_USE" ;

    String IS_SELECT = "IS_SELECT" ;

    String EDIT_BACKPACK  = "EDIT_BACKPACK" ;

    String EDIT_CLOUD_BACKPACK  = "EDIT_CLOUD_BACKPACK" ;

    String IS_ADD_ITEM = "IS_ADD_ITEM" ;

    String IS_SET_RESULT = "IS_SET_RESULT" ;
}
