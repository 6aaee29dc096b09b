/*
 * Centered popup confirming a payment, whose close button calls doClose; doClose only dismisses by
 * default, and subclasses such as the one in PayCheckPopup extend it to continue after the popup
 * closes.
 */
package cn.selvanix.miniaide.popup;

import android.content.Context;

import androidx.annotation.NonNull;

import cn.selvanix.miniaide.R;

import com.lxj.xpopup.core.CenterPopupView;

public class PayOkPopup extends CenterPopupView {

    public PayOkPopup(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate() {
        super.onCreate();

        findViewById(R.id.close).setOnClickListener(v -> doClose());
    }

    protected void doClose(){
        this.dismiss();
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_pay_ok;
    }

    @Override
    protected int getMaxWidth() {
        return 0;
    }
}
