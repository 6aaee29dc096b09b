/*
 * Lists the order types that can be bought and runs the payment for the one the user picks, by
 * Alipay, QQ or WeChat. Tapping a row stores its id and opens a PayPopup, whose buttons call
 * doAliPay, doQQPay or doWechatPay. Each of these asks the server for an order and records
 * outTradeNo and nowPayEnum. Alipay then runs PayTask on a worker thread, while QQ and WeChat load
 * a payment page in the embedded WebView. Non-http links from that page go to another app through
 * launcher; on return a PayCheckPopup is shown, and onPostResume queries the server until checkRes
 * sees success and clears outTradeNo.
 */
package cn.selvanix.miniaide;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selvanix.miniaide.adapter.OrderTypeAdapter;
import cn.selvanix.miniaide.entity.OrderType;
import cn.selvanix.miniaide.http.HttpEngine;
import cn.selvanix.miniaide.http.ObserverImpl;
import cn.selvanix.miniaide.popup.PayCheckPopup;
import cn.selvanix.miniaide.popup.PayOkPopup;
import cn.selvanix.miniaide.popup.PayPopup;
import cn.selvanix.miniaide.utils.ActivityResultContractImpl;
import cn.selvanix.miniaide.utils.MiniAideUtils;
import cn.selvanix.miniaide.utils.MyToast;
import cn.selvanix.miniaide.utils.PayEnum;
import cn.selvanix.miniaide.utils.PopupUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.impl.LoadingPopupView;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;

/**
 * 描述 购买 界面
 */
public class BuyActivity extends MiniAideActivity {
    /**
     * Shared by every order request: it is shown in onSubscribe, retitled with WebView progress,
     * and closed on complete, on error or when the page hands off to another app.
     */
    private LoadingPopupView loadingPopup;
    private RecyclerView mRecyclerView;
    private WebView myWebView;
    /**
     * Id of the last tapped order type; doSelect sets it before the pay popup opens, and all three
     * order requests read it.
     */
    private int orderTypeId;
    // 当前订单
    private String outTradeNo;
    // 当前支付方式
    private PayEnum nowPayEnum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView has to run first, because initData and initWebView use mRecyclerView and
        // myWebView, which it looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy);
        initView();
        initData();
        initWebView();
    }

    private void initView() {
        mRecyclerView = findViewById(R.id.mRecyclerView);
        myWebView = findViewById(R.id.myWebView);
        // 关闭界面
        findViewById(R.id.finishActivity).setOnClickListener(v -> finish());
        // 跳转到订单
        findViewById(R.id.myOrder).setOnClickListener(v -> startActivity(new Intent(getContext(), OrderActivity.class)));
    }

    private void initData() {
        View loadingView = findViewById(R.id.loadingView);
        loadingPopup = PopupUtils.builderLoading();

        // On success the list replaces the loading placeholder; on error only a toast is shown and
        // the placeholder stays as it is.
        HttpEngine.findAllOrderType(new ObserverImpl<List<OrderType>>() {
            @Override
            public void onNext(List<OrderType> orderTypeList) {
                OrderTypeAdapter adapter = new OrderTypeAdapter(orderTypeList) {
                    @Override
                    public void doSelect(OrderType orderType) {
                        // Kept in a field rather than passed along, because the payment callbacks
                        // below read it later, when the user picks a method.
                        orderTypeId = orderType.getId();

                        // Each payment button override calls the PayPopup's own handler first and
                        // then starts the order request for that method.
                        PopupUtils.showBottomPopup(new PayPopup(getContext(), orderType.getName(),
                                orderType.getTotalAmount(), orderType.getDiscountAmount(), orderType.getIconUrl()) {
                            @Override
                            protected void onAliPay() {
                                super.onAliPay();
                                doAliPay();
                            }

                            @Override
                            protected void onQQPay() {
                                super.onQQPay();
                                doQQPay();
                            }

                            @Override
                            protected void onWechatPay() {
                                super.onWechatPay();
                                doWechatPay();
                            }
                        });
                    }
                };
                mRecyclerView.setAdapter(adapter);
                mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                // Shown when the server returns an empty order type list; the footer is added
                // below the items.
                adapter.setEmptyView(R.layout.list_item_empty);
                adapter.addFooterView(getLayoutInflater().inflate(R.layout.footer_view, mRecyclerView, false));

                loadingView.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(Throwable e) {
                MyToast.toast(getString(R.string.toast_http_error));
            }
        });
    }

    /**
     * These settings apply to the payment pages that doQQPay and doWechatPay load into this
     * WebView.
     */
    private void initWebView() {
        // 获取设置
        WebSettings webSettings = myWebView.getSettings();
        // 支持DOM存储
        webSettings.setDomStorageEnabled(true);
        // 支持js
        webSettings.setJavaScriptEnabled(true);
        // 支持缓存
        webSettings.setAppCacheEnabled(true);
        // 设置缓存模式
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        myWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Shows the load progress as a percentage in the popup title; for example,
                // progress 42 gives 加载中42%.
                loadingPopup.setTitle("加载中" + newProgress + "%");
            }
        });

        myWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A URL whose scheme doesn't begin with http is sent to another app as a VIEW
                // intent, and returning true keeps the WebView from loading it; http and https
                // URLs return false, so the WebView loads them itself.
                if (!url.startsWith("http")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        // No new task: a result launched into another task comes back at once as
                        // cancelled, before the other app is done.
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        // When the other app returns, the launcher's callback runs and opens the
                        // payment check popup.
                        launcher.launch(intent);

                    } catch (Exception e) {
                        e.printStackTrace();
                        MyToast.toast("打开应用失败");
                    } finally {
                        // 结束页面
                        myWebView.loadUrl("");
                        // The finally block runs whether or not the launch worked, so the page is
                        // blanked and the loading popup is closed in both cases.
                        PopupUtils.closePopup(loadingPopup);
                    }
                    return true;
                }
                return false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
        });
    }


    /**
     * Registered as a field initializer, so it exists before the activity starts, as the Activity
     * Result API requires. The callback ignores the returned result and opens a PayCheckPopup for
     * the current order, stored in resultCheckPopup so checkRes can close it.
     */
    ActivityResultLauncher<Intent> launcher = registerForActivityResult(new ActivityResultContractImpl(), callback -> {
        resultCheckPopup = PopupUtils.showBottomPopup(new PayCheckPopup(this, outTradeNo, nowPayEnum), false);
    });

    /**
     * Set only by the launcher callback, so it stays null until the first return from another app.
     */
    private BasePopupView resultCheckPopup;

    /**
     * 从第三方应用返回后查询是否支付
     */
    @Override
    protected void onPostResume() {
        // Only QQ and WeChat are checked here; the Alipay result comes back from PayTask instead.
        // checkRes clears the order once it is paid, so later resumes query nothing.
        super.onPostResume();
        // Both fields are set by the order requests, so resuming before any order exists, or after
        // checkRes has cleared outTradeNo, does nothing.
        if (outTradeNo == null) return;
        if (nowPayEnum == null) return;

        // PAY_ALI has no case and falls through. Activity results are delivered before onResume,
        // so the check popup opened by launcher already exists when these queries start.
        switch (nowPayEnum) {
            case PAY_QQ:
                doCheckQQ();
                break;
            case PAY_WECHAT:
                doCheckWechat();
                break;
        }
    }

    /**
     * 查询微信支付结果
     */
    private void doCheckWechat() {
        // Queries with the outTradeNo current at send time and leaves the verdict on the reply to
        // checkRes.
        HttpEngine.queryWechatOrder(outTradeNo, new ObserverImpl<JSONObject>() {
            @Override
            public void onNext(JSONObject jsonObject) {
                super.onNext(jsonObject);
                checkRes(jsonObject);
            }
        });
    }

    /**
     * 查询QQ支付结果
     */
    private void doCheckQQ() {
        // Same flow as doCheckWechat, but against the QQ order query.
        HttpEngine.queryQqOrder(outTradeNo, new ObserverImpl<JSONObject>() {
            @Override
            public void onNext(JSONObject jsonObject) {
                super.onNext(jsonObject);
                checkRes(jsonObject);
            }
        });
    }

    /**
     * The check popup is closed, the order cleared and success shown only when the result passes;
     * otherwise nothing changes, and the next resume checks again.
     */
    private void checkRes(JSONObject jsonObject) {
        if (MiniAideUtils.checkResultJson(jsonObject, false)) {
            outTradeNo = null;
            PopupUtils.closePopup(resultCheckPopup);
            payOk();
        }
    }

    //====================================================
    // PAY
    //====================================================

    /**
     * 支付宝支付
     */
    private void doAliPay() {
        // The loading popup is shown on subscribe and closed in onComplete or onError; onNext
        // handles the returned order.
        HttpEngine.makeAliPayOrder(orderTypeId, new Observer<JSONObject>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
                loadingPopup.show();
            }

            @Override
            public void onNext(@NonNull JSONObject json) {
                try {
                    // A failed result only shows a toast and returns, leaving outTradeNo and
                    // nowPayEnum as they were.
                    if (!MiniAideUtils.checkResultJson(json, false)) {
                        MyToast.toast(getString(R.string.order_http_error));
                        return;
                    }
                    String data = MiniAideUtils.getResultJsonData(json);

                    // The order string is URL-decoded as a whole and then split into key=value
                    // pairs; for example, a decoded a=1&biz_content={...} gives a map with keys a
                    // and biz_content. Only biz_content is read, as JSON, to get out_trade_no.
                    String[] split = URLDecoder.decode(data, "UTF-8").split("&");
                    HashMap<String, String> map = new HashMap<>();
                    for (String item : split) {
                        String[] itemSplit = item.split("=");
                        String key = itemSplit[0];
                        String value = itemSplit[1];
                        map.put(key, value);
                    }

                    JSONObject bizContent = JSON.parseObject(map.get("biz_content"));
                    outTradeNo = bizContent.getString("out_trade_no");
                    // nowPayEnum is set to PAY_ALI even before the null check, and onPostResume
                    // has no case for it, so a resume never queries an Alipay order.
                    nowPayEnum = PayEnum.PAY_ALI;
                    if (outTradeNo == null) {
                        MyToast.toast(getString(R.string.order_http_error));
                        return;
                    }
                    // PayTask.payV2 blocks until the Alipay flow ends, so it runs on a new thread,
                    // and the result is handled back on the UI thread. It receives the undecoded
                    // data string, not the decoded copy.
                    new Thread(() -> {
                        // payV2 returns a map; passing it through fastjson turns it into a
                        // JSONObject, so resultStatus can be read as an integer.
                        JSONObject jsonObject = JSON.parseObject(JSONObject.toJSONString(new PayTask(BuyActivity.this).payV2(data, true)));
                        runOnUiThread(() -> {
                            int resultStatus = jsonObject.getInteger("resultStatus");
                            // 9000 leads to payOk, 6001 and 6002 show toasts, and any other status
                            // does nothing.
                            switch (resultStatus) {
                                case 9000:
                                    payOk();
                                    break;
                                case 6001:
                                    MyToast.toast("取消支付");
                                    break;
                                case 6002:
                                    MyToast.toast("网络连接出错");
                                    break;
                                default:
                                    break;
                            }
                        });
                    }).start();
                } catch (Exception e) {
                    // Catches decode, split and parse failures, for example a pair with no '='
                    // that makes itemSplit[1] throw, and shows a generic error toast.
                    e.printStackTrace();
                    MyToast.toast(getString(R.string.error));
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                PopupUtils.closePopup(loadingPopup);
                MyToast.toast(getString(R.string.toast_http_error));
            }

            @Override
            public void onComplete() {
                PopupUtils.closePopup(loadingPopup);
            }
        });
    }

    /**
     * QQ扫码支付
     */
    private void doQQPay() {
        // Follows the doAliPay pattern, but the payment page opens in the WebView, and the result
        // is checked later in onPostResume.
        HttpEngine.makeQqOrder(orderTypeId, new Observer<JSONObject>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
                loadingPopup.show();
            }

            @Override
            public void onNext(@NonNull JSONObject json) {
                try {
                    if (!MiniAideUtils.checkResultJson(json, false)) {
                        MyToast.toast(getString(R.string.order_http_error));
                        return;
                    }
                    String data = MiniAideUtils.getResultJsonData(json);
                    JSONObject my = JSONObject.parseObject(data);
                    // outTradeNo and nowPayEnum are stored before the page loads, so onPostResume
                    // can query this order once the user comes back from the payment app.
                    outTradeNo = my.getString("out_trade_no");
                    nowPayEnum = PayEnum.PAY_QQ;

                    loadingPopup.setTitle("加载中");
                    // Loads the server's code_url in the embedded WebView; any non-http redirect
                    // from that page reaches shouldOverrideUrlLoading.
                    myWebView.loadUrl(my.getString("code_url"));

                } catch (Exception e) {
                    e.printStackTrace();
                    MyToast.toast(getString(R.string.error));
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                PopupUtils.closePopup(loadingPopup);
                MyToast.toast(getString(R.string.toast_http_error));
            }

            @Override
            public void onComplete() {
                PopupUtils.closePopup(loadingPopup);
            }
        });
    }

    /**
     * 微信H5支付
     */
    private void doWechatPay() {
        // Same as doQQPay except for the order request, PAY_WECHAT, and the redirect_mweb_url
        // field that is loaded.
        HttpEngine.makeWechatOrder(orderTypeId, new Observer<JSONObject>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
                loadingPopup.show();
            }

            @Override
            public void onNext(@NonNull JSONObject json) {
                try {
                    if (!MiniAideUtils.checkResultJson(json, false)) {
                        MyToast.toast(getString(R.string.order_http_error));
                        return;
                    }
                    String data = MiniAideUtils.getResultJsonData(json);
                    JSONObject my = JSONObject.parseObject(data);
                    outTradeNo = my.getString("out_trade_no");
                    nowPayEnum = PayEnum.PAY_WECHAT;

                    loadingPopup.setTitle("加载中");
                    myWebView.loadUrl(my.getString("redirect_mweb_url"));

                } catch (Exception e) {
                    e.printStackTrace();
                    MyToast.toast(getString(R.string.error));
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                PopupUtils.closePopup(loadingPopup);
                MyToast.toast(getString(R.string.toast_http_error));
            }

            @Override
            public void onComplete() {
                PopupUtils.closePopup(loadingPopup);
            }
        });
    }

    /**
     * Reached from the Alipay 9000 branch and from checkRes; it refreshes the user info and then
     * shows the success popup.
     */
    private void payOk() {
        // 更新用户信息
        MiniAideUtils.updateUserInfo();
        // 支付成功
        PopupUtils.showCenterPopup(new PayOkPopup(this), false);
    }
}
