package cn.selvanix.miniaide.utils;

//存放Intent传值的key的地方
public  interface IntentExtra {
    //地址
    String URL = "URL";


}
