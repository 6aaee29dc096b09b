package cn.selvanix.miniaide.http;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * Memory only, so cookies are lost when the process ends. A cookie set again replaces the one of
 * the same name, domain and path. The client's threads share one jar, so both methods lock it.
 */
public class PersistenceCookieJar implements CookieJar {
    List<Cookie> cache = new ArrayList<>();

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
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
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        for (Cookie cookie : cookies) {
            Iterator<Cookie> iterator = cache.iterator();
            while (iterator.hasNext()) {
                Cookie old = iterator.next();
                if (old.name().equals(cookie.name()) && old.domain().equals(cookie.domain()) && old.path().equals(cookie.path()))
                    iterator.remove();
            }
        }
        cache.addAll(cookies);
    }

}
