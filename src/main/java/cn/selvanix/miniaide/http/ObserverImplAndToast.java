/*
 * A base Observer that ignores every event except errors, which show a generic toast. Callers
 * subclass it and override onNext to use the result.
 */
package cn.selvanix.miniaide.http;

import cn.selvanix.miniaide.utils.MyToast;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

public class ObserverImplAndToast<T> implements Observer<T> {
    @Override
    public void onSubscribe(Disposable d) {

    }

    @Override
    public void onNext(T t) {
    }

    @Override
    public void onError(Throwable e) {
        MyToast.toast("发生错误");
    }

    @Override
    public void onComplete() {

    }
}
