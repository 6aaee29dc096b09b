/*
 * Gives every RxJava Observer callback an empty body, so subclasses override only the ones they
 * need, typically onNext.
 */
package cn.selvanix.miniaide.http;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

/**
 * Base observer that does nothing, errors included. Unlike ObserverImplAndToast it shows no toast,
 * so callers that report errors themselves show only their own.
 */
public class ObserverImpl<T> implements Observer<T> {
    @Override
    public void onSubscribe(Disposable d) {

    }

    @Override
    public void onNext(T t) {
    }

    @Override
    public void onError(Throwable e) {
    }

    @Override
    public void onComplete() {

    }
}
