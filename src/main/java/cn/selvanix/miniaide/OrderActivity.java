/*
 * Lists the user's orders. onCreate binds the views, then initData requests the orders through
 * HttpEngine and, when they arrive, builds an OrderAdapter and swaps the loading view for the
 * list. Tapping an order opens an order popup when its pay code is 9000. Any other code opens a
 * payment-check popup for the order's trade number and payment channel, and that popup's doOkClose
 * finishes this screen.
 */
package cn.selvanix.miniaide;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selvanix.miniaide.adapter.OrderAdapter;
import cn.selvanix.miniaide.entity.Order;
import cn.selvanix.miniaide.http.HttpEngine;
import cn.selvanix.miniaide.http.ObserverImpl;
import cn.selvanix.miniaide.popup.OrderPopup;
import cn.selvanix.miniaide.popup.PayCheckPopup;
import cn.selvanix.miniaide.utils.MyToast;
import cn.selvanix.miniaide.utils.PayEnum;
import cn.selvanix.miniaide.utils.PopupUtils;

import java.util.List;

public class OrderActivity extends MiniAideActivity {

    private RecyclerView mRecyclerView;   //声明RecyclerView对象

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        initView();
        initData();
    }

    private void initView() {
        mRecyclerView = findViewById(R.id.mRecyclerView);    //得到控件
        findViewById(R.id.finishActivity).setOnClickListener(v -> finish());
    }

    private void initData() {
        View loadingView = findViewById(R.id.loadingView);

        HttpEngine.findOrderByUid(new ObserverImpl<List<Order>>() {
            @Override
            public void onNext(List<Order> orders) {
                OrderAdapter orderAdapter = new OrderAdapter(orders) {
                    @Override
                    public void doSelect(Order order) {
                        // Only pay code 9000 shows the order popup; every other code falls through
                        // to the payment-check flow.
                        if (order.getPayCode() == 9000) {
                            PopupUtils.showBottomPopup(new OrderPopup(OrderActivity.this, order));
                        } else {
                            // PAY_ALI is the default, so a pay-type code other than 1, 2 or 3 is
                            // checked as PAY_ALI, the same as code 1.
                            PayEnum pe = PayEnum.PAY_ALI;
                            switch (order.getPayTypeCode()) {
                                case 1:
                                    pe = PayEnum.PAY_ALI;
                                    break;
                                case 2:
                                    pe = PayEnum.PAY_QQ;
                                    break;
                                case 3:
                                    pe = PayEnum.PAY_WECHAT;
                                    break;
                            }
                            // The trailing false is passed to PopupUtils together with the popup;
                            // doOkClose finishes OrderActivity rather than just closing the popup.
                            PopupUtils.showBottomPopup(new PayCheckPopup(OrderActivity.this, order.getOutTradeNo(), pe, "未支付的订单将在24小时后自动删除！") {
                                @Override
                                protected void doOkClose() {
                                    OrderActivity.this.finish();
                                }
                            }, false);
                        }
                    }
                };
                mRecyclerView.setAdapter(orderAdapter);
                mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                // Set on the adapter, so an empty order list shows the list_item_empty layout
                // instead of a blank list.
                orderAdapter.setEmptyView(R.layout.list_item_empty);
                orderAdapter.addFooterView(getLayoutInflater().inflate(R.layout.footer_view, mRecyclerView, false));
                // The loading view is hidden only here, so the list appears only after a
                // successful response.
                loadingView.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(Throwable e) {
                // On failure only a toast is shown; the loading view stays visible and the list
                // stays hidden, since only onNext swaps them.
                MyToast.toast(getString(R.string.toast_http_error));
            }

        });
    }

}
