/*
 * Receives a fetched Config, stores it on the app and rebuilds the shared Retrofit from its
 * server. A failed fetch only shows a toast.
 */
package cn.selvanix.miniaide.http;

import cn.selvanix.miniaide.MiniAide;
import cn.selvanix.miniaide.R;
import cn.selvanix.miniaide.entity.Config;
import cn.selvanix.miniaide.utils.HttpUtils;
import cn.selvanix.miniaide.utils.MyToast;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

public class ConfigObserverImpl implements Observer<Config> {
    @Override
    public void onSubscribe(Disposable d) {

    }

    @Override
    public void onNext(Config config) {
        MiniAide.app.setConfig(config);
        // Runs after the Config is stored, so an HttpEngine.getAppService call made next by a
        // subclass already targets the new server.
        MiniAide.app.setRetrofit(HttpUtils.getRetrofit(config.getServer()));
    }

    @Override
    public void onError(Throwable e) {
        MyToast.toast(MiniAide.app.getString(R.string.toast_config_error));
    }

    @Override
    public void onComplete() {

    }
}
