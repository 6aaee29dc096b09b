/*
 * Wraps each AppService endpoint in a static method. Each method runs its request on a background
 * scheduler and delivers the results to the caller's Observer on the Android main thread. Requests
 * go through the Retrofit held on MiniAide.app, whose base URL is the server in the stored Config.
 * Many methods first check that a usable Config exists. If it doesn't, they call config(), whose
 * ConfigObserverImpl stores the fetched Config and Retrofit, and send the request only after that.
 * The other methods skip the check and depend on an earlier successful config load.
 */
package cn.selvanix.miniaide.http;

import cn.selvanix.miniaide.MiniAide;
import cn.selvanix.miniaide.R;
import cn.selvanix.miniaide.entity.CloudBackpackPage;
import cn.selvanix.miniaide.entity.Config;
import cn.selvanix.miniaide.entity.Order;
import cn.selvanix.miniaide.entity.OrderType;
import cn.selvanix.miniaide.utils.HttpUtils;

import com.alibaba.fastjson.JSONObject;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Retrofit;

public class HttpEngine {
    /**
     * Fetches the Config from the URL in the app_url_config resource, using a Retrofit built on
     * the app_url resource. The API server isn't known until this result arrives, so the stored
     * Retrofit can't be used here.
     */
    public static void config(Observer<Config> observer) {
        Retrofit retrofit = HttpUtils.getRetrofit(MiniAide.app.getString(R.string.app_url));
        // Of the two subscribeOn calls, the upstream one (io) decides where the request runs.
        // observeOn moves every callback to the main thread so observers can update views.
        retrofit.create(AppService.class)
                .config(MiniAide.app.getString(R.string.app_url_config))
                .subscribeOn(Schedulers.io())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }
    public static void login(String loginData,Observer<ResponseBody> observer) {
        // Without a usable Config there is no server to send to, so the config is fetched first.
        if (checkConfig()) {
            setSubscribe(getAppService().login(loginData),observer);
        } else {
            // super.onNext must run before the request, because it stores the Config and Retrofit
            // that getAppService reads. If the config fetch fails, only the toast appears: the
            // caller's observer is never subscribed and gets no callback at all.
            config(new ConfigObserverImpl() {
                @Override
                public void onNext(Config config) {
                    super.onNext(config);
                    setSubscribe(getAppService().login(loginData),observer);
                }
            });
        }
    }

    public static void info(Observer<ResponseBody> observer) {
        // There is no config check here. getAppService reads the stored Retrofit, or else the
        // stored Config's server, so this call and the others like it expect an earlier config
        // load to have succeeded.
        setSubscribe(getAppService().info(),observer);
    }

    public static void syncVip(Observer<ResponseBody> observer) {
        setSubscribe(getAppService().syncVip(),observer);
    }

    public static void logout(Observer<JSONObject> observer) {
        setSubscribe(getAppService().logout(),observer);
    }

    public static void findAllOrderType(Observer<List<OrderType>> observer) {
        setSubscribe(getAppService().findAllOrderType(),observer);
    }

    public static void findOrderByUid(Observer<List<Order>> observer) {
        setSubscribe(getAppService().findOrderByUid(),observer);
    }

    public static void findOrderByOutTradeNo(String outTradeNo, Observer<Order> observer) {
        setSubscribe(getAppService().findOrderByOutTradeNo(outTradeNo), observer);
    }

    /**
     * Each payment provider has a make method and a query method of the same shape. None of them
     * checks the config.
     */
    public static void makeAliPayOrder(int orderTypeId, Observer<JSONObject> observer) {
        setSubscribe(getAppService().makeAliPayOrder(orderTypeId),observer);
    }

    public static void queryAliPayOrder(String outTradeNo,Observer<JSONObject> observer) {
        setSubscribe(getAppService().queryAliPayOrder(outTradeNo),observer);
    }

    public static void makeQqOrder(int orderTypeId, Observer<JSONObject> observer) {
        setSubscribe(getAppService().makeQqOrder(orderTypeId),observer);
    }

    public static void queryQqOrder(String outTradeNo, Observer<JSONObject> observer) {
        setSubscribe(getAppService().queryQqOrder(outTradeNo),observer);
    }

    public static void  makeWechatOrder(int orderTypeId, Observer<JSONObject> observer) {
        setSubscribe(getAppService().makeWechatOrder(orderTypeId),observer);
    }

    public static void queryWechatOrder(String outTradeNo, Observer<JSONObject> observer) {
        setSubscribe(getAppService().queryWechatOrder(outTradeNo),observer);
    }


    /**
     * Follows the same config-first pattern as login and sends the items request once the config
     * arrives.
     */
    public static void items(Observer<ResponseBody> observer) {
        if (checkConfig()) {
            setSubscribe(getAppService().items(),observer);
        } else {
            config(new ConfigObserverImpl(){
                @Override
                public void onNext(Config config) {
                    super.onNext(config);
                    setSubscribe(getAppService().items(),observer);
                }
            });
        }
    }

    public static void findAllByUid(Observer<JSONObject> observer) {
        if (checkConfig()) {
            setSubscribe(getAppService().findAllByUid(),observer);
        } else {
            config(new ConfigObserverImpl(){
                @Override
                public void onNext(Config config) {
                    super.onNext(config);
                    setSubscribe(getAppService().findAllByUid(),observer);
                }
            });
        }
    }

    /**
     * The captured title and page are reused unchanged in the deferred request.
     */
    public static void findAll(String title,int page,Observer<CloudBackpackPage> observer) {
        if (checkConfig()) {
            setSubscribe(getAppService().findAll(title,page),observer);
        } else {
            config(new ConfigObserverImpl(){
                @Override
                public void onNext(Config config) {
                    super.onNext(config);
                    setSubscribe(getAppService().findAll(title,page),observer);
                }
            });
        }
    }

    public static void findOne(int id,Observer<JSONObject> observer) {
        if (checkConfig()) {
            setSubscribe(getAppService().findOne(id),observer);
        } else {
            config(new ConfigObserverImpl(){
                @Override
                public void onNext(Config config) {
                    super.onNext(config);
                    setSubscribe(getAppService().findOne(id),observer);
                }
            });
        }
    }

    public static void updateDownload(int id, Observer<JSONObject> observer) {
        if (checkConfig()) {
            setSubscribe(getAppService().updateDownload(id),observer);
        } else {
            config(new ConfigObserverImpl(){
                @Override
                public void onNext(Config config) {
                    super.onNext(config);
                    setSubscribe(getAppService().updateDownload(id),observer);
                }
            });
        }
    }

    public static void saveBackpack(String title, String description, String backpack, Observer<JSONObject> observer) {
        if (checkConfig()) {
            setSubscribe(getAppService().saveBackpack(title,description,backpack),observer);
        } else {
            config(new ConfigObserverImpl(){
                @Override
                public void onNext(Config config) {
                    super.onNext(config);
                    setSubscribe(getAppService().saveBackpack(title,description,backpack),observer);
                }
            });
        }
    }

    public static void updateBackpack(int id,String title, String description, String backpack, Observer<JSONObject> observer) {
        if (checkConfig()) {
            setSubscribe(getAppService().updateBackpack(id,title,description,backpack),observer);
        } else {
            config(new ConfigObserverImpl(){
                @Override
                public void onNext(Config config) {
                    super.onNext(config);
                    setSubscribe(getAppService().updateBackpack(id,title,description,backpack),observer);
                }
            });
        }
    }

    public static void deleteOne(int id,  Observer<JSONObject> observer) {
        if (checkConfig()) {
            setSubscribe(getAppService().deleteOne(id),observer);
        } else {
            config(new ConfigObserverImpl(){
                @Override
                public void onNext(Config config) {
                    super.onNext(config);
                    setSubscribe(getAppService().deleteOne(id),observer);
                }
            });
        }
    }

    public static void findAllCreature(Observer<JSONObject> observer) {
        if (checkConfig()) {
            setSubscribe(getAppService().findAllCreature(),observer);
        } else {
            config(new ConfigObserverImpl(){
                @Override
                public void onNext(Config config) {
                    super.onNext(config);
                    setSubscribe(getAppService().findAllCreature(),observer);
                }
            });
        }
    }

    public static void findAllModFile(Observer<JSONObject> observer) {
        if (checkConfig()) {
            setSubscribe(getAppService().findAllModFile(),observer);
        } else {
            config(new ConfigObserverImpl(){
                @Override
                public void onNext(Config config) {
                    super.onNext(config);
                    setSubscribe(getAppService().findAllModFile(),observer);
                }
            });
        }
    }


    /**
     * The editing endpoints from here on go straight to getAppService, like info.
     */
    public static void mapShiftSelectMap(Observer<ResponseBody> observer) {
        setSubscribe(getAppService().mapShiftSelectMap(),observer);
    }

    public static void editBackpackItemSelectItem(Observer<ResponseBody> observer) {
        setSubscribe(getAppService().editBackpackItemSelectItem(),observer);
    }

    public static void editMapDoEditMapDate(String newFileHex,String text,boolean def,Observer<ResponseBody> observer) {
        setSubscribe(getAppService().editMapDoEditMapDate(newFileHex,text,def),observer);
    }

    public static void editMapDoEditMapMode(String mapHexInfo, int indexMiniId, String modeId,Observer<ResponseBody> observer) {
        setSubscribe(getAppService().editMapDoEditMapMode(mapHexInfo,indexMiniId,modeId),observer);
    }

    public static void editRuneDoSaveRune(String hexBackpack, Observer<ResponseBody> observer) {
        setSubscribe(getAppService().editRuneDoSaveRune(hexBackpack),observer);
    }


    /**
     * Creates a new AppService proxy on every call. It prefers the Retrofit stored on the app. If
     * none is stored, it builds one from the Config's server without storing it, so each later
     * call builds again until ConfigObserverImpl sets one.
     */
    public static AppService getAppService() {
        Retrofit retrofit = MiniAide.app.getRetrofit();
        if (retrofit == null) {
            retrofit = HttpUtils.getRetrofit(MiniAide.app.getConfig().getServer());
        }
        return retrofit.create(AppService.class);
    }

    /**
     * This is the single place where endpoint calls get their threading. Subscribing is what sends
     * the request, and Retrofit's Observables send one request per subscription.
     */
    private static <T> void setSubscribe(Observable<T> observable,Observer<T> observer) {
        observable.subscribeOn(Schedulers.io())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Returns true only when a Config exists and its server is neither null nor empty. For
     * example, a Config whose server is "" returns false, which makes the guarded methods fetch
     * the config again.
     */
    private static boolean checkConfig() {
        return MiniAide.app.getConfig() != null && MiniAide.app.getConfig().getServer()!=null && !MiniAide.app.getConfig().getServer().equals("");
    }
}
