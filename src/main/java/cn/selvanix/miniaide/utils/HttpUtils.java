/*
 * Creates Retrofit instances that map bodies with fastjson and return RxJava 3 types, all over one
 * shared OkHttpClient.
 */
package cn.selvanix.miniaide.utils;

import cn.selvanix.miniaide.http.PersistenceCookieJar;

import com.alibaba.fastjson.support.retrofit.Retrofit2ConverterFactory;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;

/**
 * Builds the Retrofit instances. They all share one client and so one cookie jar, which keeps the
 * login session when a new config brings a new instance.
 */
public class HttpUtils {
    /**
     * Built once per process; every Retrofit from getRetrofit reuses it, and with it its
     * connection pool and the PersistenceCookieJar.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .cookieJar(new PersistenceCookieJar())
            .build();

    /**
     * baseUrl must end with "/" when it has a path.
     */
    public static Retrofit getRetrofit(String baseUrl) {
        // Each call builds a new Retrofit; Retrofit.Builder.baseUrl throws
        // IllegalArgumentException when a URL with a path lacks the trailing slash.
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(CLIENT)
                .addConverterFactory(Retrofit2ConverterFactory.create())
                .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                .build();
    }
}
