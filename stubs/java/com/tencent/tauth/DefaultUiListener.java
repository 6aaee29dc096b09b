package com.tencent.tauth;

/**
 * Stand-in for the QQ open SDK's callback base: every method does nothing.
 */
public class DefaultUiListener implements IUiListener {
    @Override
    public void onComplete(Object response) {
    }

    @Override
    public void onError(UiError error) {
    }

    @Override
    public void onCancel() {
    }
}
