/*
 * Bottom sheet that asks the server whether the order outTradeNo has been paid through the channel
 * in payEnum. Pressing check switches the sheet to a loading state and sends one query through
 * HttpEngine. A reply that passes MiniAideUtils.checkResultJson closes the sheet, refreshes user
 * info and shows PayOkPopup, while a failing reply or a network error shows the not-paid state
 * with a retry label. Closing the success popup calls doOkClose, the hook subclasses override to
 * continue after payment.
 */
package cn.selvanix.miniaide.popup;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.selvanix.miniaide.R;
import cn.selvanix.miniaide.http.HttpEngine;
import cn.selvanix.miniaide.http.ObserverImpl;
import cn.selvanix.miniaide.utils.MiniAideUtils;
import cn.selvanix.miniaide.utils.MyToast;
import cn.selvanix.miniaide.utils.PayEnum;
import cn.selvanix.miniaide.utils.PopupUtils;

import com.alibaba.fastjson.JSONObject;
import com.lxj.xpopup.core.BottomPopupView;

public class PayCheckPopup extends BottomPopupView {

    private View loadingView;
    private TextView checkHintView;
    private ImageView warningImg;
    private TextView checkTextView;

    private String outTradeNo;
    private PayEnum payEnum;

    /**
     * When non-null, replaces the layout's hint text at creation; the two-argument constructor
     * leaves it null so the layout text stays.
     */
    private String description;

    public PayCheckPopup(@NonNull Context context) {
        super(context);
    }

    public PayCheckPopup(@NonNull Context context, String outTradeNo, PayEnum payEnum) {
        super(context);
        this.outTradeNo = outTradeNo;
        this.payEnum = payEnum;
    }

    public PayCheckPopup(@NonNull Context context, String outTradeNo, PayEnum payEnum, String description) {
        super(context);
        this.outTradeNo = outTradeNo;
        this.payEnum = payEnum;
        this.description = description;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        loadingView = findViewById(R.id.loadingView);
        checkHintView = findViewById(R.id.checkHint);

        checkTextView = findViewById(R.id.checkText);
        warningImg = findViewById(R.id.warningImg);

        findViewById(R.id.check).setOnClickListener(v -> doCheck());
        findViewById(R.id.close).setOnClickListener(v -> dismiss());

        if(description!=null)
            checkHintView.setText(description);
    }

    private void doCheck() {
        warningImg.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        checkHintView.setText("正在查询支付中！");

        // Only the QQ, WeChat and Alipay constants send a query; any other constant leaves the
        // loading view showing.
        switch (payEnum) {
            case PAY_QQ:
                doCheckQQ();
                break;
            case PAY_WECHAT:
                doCheckWechat();
                break;
            case PAY_ALI:
                doCheckAli();
                break;
            default:
                break;
        }
    }

    private void doCheckAli() {
        HttpEngine.queryAliPayOrder(outTradeNo, new ObserverImpl<JSONObject>() {
            @Override
            public void onNext(JSONObject o) {
                super.onNext(o);
                checkRes(o);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // A transport error toasts a generic message and then shows the same not-paid
                // state as an unpaid reply, so the user can press check again.
                MyToast.toast(getContext().getString(R.string.toast_http_error));
                checkNo();
            }
        });
    }

    private void doCheckWechat() {
        HttpEngine.queryWechatOrder(outTradeNo, new ObserverImpl<JSONObject>() {
            @Override
            public void onNext(JSONObject o) {
                super.onNext(o);
                checkRes(o);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                MyToast.toast(getContext().getString(R.string.toast_http_error));
                checkNo();
            }
        });
    }

    private void doCheckQQ() {
        HttpEngine.queryQqOrder(outTradeNo, new ObserverImpl<JSONObject>() {
            @Override
            public void onNext(JSONObject o) {
                super.onNext(o);
                checkRes(o);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                MyToast.toast(getContext().getString(R.string.toast_http_error));
                checkNo();
            }
        });
    }

    private void checkNo() {
        // Undoes doCheck's loading state and relabels the check button "重试"; its listener is
        // unchanged, so pressing it runs doCheck again.
        warningImg.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        checkHintView.setText("当前未检测到支付！");
        checkTextView.setText("重试");
    }

    private void checkRes(JSONObject jsonObject) {
        if (MiniAideUtils.checkResultJson(jsonObject, false)) {
            // Dismisses this sheet first, then shows the success popup in its place.
            dismiss();
            payOk();
        } else {
            checkNo();
        }
    }

    private void payOk() {
        MiniAideUtils.updateUserInfo();
        // The anonymous subclass keeps the default dismiss through super.doClose and then runs
        // this sheet's doOkClose hook.
        PopupUtils.showCenterPopup(new PayOkPopup(getContext()){
            @Override
            protected void doClose() {
                super.doClose();
                doOkClose();
            }
        }, false);
    }

    /**
     * Called after the success popup is closed; empty here, so nothing follows unless a subclass
     * overrides it.
     */
    protected void doOkClose(){

    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_pay_check;
    }
}
