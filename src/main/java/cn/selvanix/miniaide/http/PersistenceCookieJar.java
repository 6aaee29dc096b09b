package cn.selvanix.miniaide.http;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * Memory only, so cookies are lost when the process ends. saveFromResponse appends, so a cookie
 * set twice is held and sent twice until it expires.
 */
public class PersistenceCookieJar implements CookieJar {
    List<Cookie> cache = new ArrayList<>();

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> removeCookie = new ArrayList<>();
        List<Cookie> myCookie = new ArrayList<>();
        Iterator<Cookie> iterator = cache.iterator();
        while (iterator.hasNext()) {
            Cookie cookie = iterator.next();
            // Expired cookies are dropped here, on the next request, not when saved. They are
            // removed after the loop rather than during iteration.
            if (cookie.expiresAt() < System.currentTimeMillis()) {
                removeCookie.add(cookie);
                continue;
            }
            if (cookie.matches(url))
                myCookie.add(cookie);
        }
        cache.removeAll(removeCookie);
        return myCookie;
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        cache.addAll(cookies);
    }

}
