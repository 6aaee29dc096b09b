/*
 * Bottom sheet that shows one Order's details: trade numbers, name, creation date and amount, plus
 * an icon and background tint chosen by its payment type code. Everything is read from the order
 * once, in onCreate.
 */
package cn.selvanix.miniaide.popup;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.selvanix.miniaide.R;
import cn.selvanix.miniaide.entity.Order;

import com.lxj.xpopup.core.BottomPopupView;

import java.text.DecimalFormat;

/**
 * Dialog
 */
public class OrderPopup extends BottomPopupView {

    /**
     * Read in onCreate without a null check; only the two-argument constructor sets it.
     */
    private Order order;

    public OrderPopup(@NonNull Context context) {
        super(context);
    }

    public OrderPopup(@NonNull Context context,Order order) {
        super(context);
        this.order=order;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        View orderPayTypeView = findViewById(R.id.orderPayTypeView);
        ImageView orderPayTypeIcon = findViewById(R.id.orderPayTypeIcon);
        TextView orderPayName = findViewById(R.id.orderPayName);
        TextView orderPayMoney = findViewById(R.id.orderPayMoney);
        TextView orderPayOutTradeNo = findViewById(R.id.orderPayOutTradeNo);
        TextView orderPayCreateDate = findViewById(R.id.orderPayCreateDate);
        TextView orderPayTradeNo = findViewById(R.id.orderPayTradeNo);

        // "#0.00" keeps at least one integer digit and exactly two decimals, so an amount of 0.5
        // shows as "￥0.50" and 12 as "￥12.00".
        DecimalFormat decimalFormat=new DecimalFormat("#0.00");
        String money = "￥"+decimalFormat.format(order.getTotalAmount());

        orderPayTradeNo.setText(order.getTradeNo());
        orderPayOutTradeNo.setText(order.getOutTradeNo());
        orderPayName.setText(order.getName());
        orderPayMoney.setText(money);
        orderPayCreateDate.setText(order.getCreateDate());

        // Code 1 selects the Alipay icon on a light blue tint, 2 the QQ icon on light pink, 3 the
        // WeChat icon on light green; any other code leaves the layout's own icon and background.
        switch (order.getPayTypeCode()){
            case 1:
                orderPayTypeIcon.setImageResource(R.drawable.ic_alipay);
                orderPayTypeView.setBackgroundColor(Color.parseColor("#E3F2FD"));
                break;
            case 2:
                orderPayTypeIcon.setImageResource(R.drawable.ic_qq);
                orderPayTypeView.setBackgroundColor(Color.parseColor("#FCE4EC"));
                break;
            case 3:
                orderPayTypeIcon.setImageResource(R.drawable.ic_wechat);
                orderPayTypeView.setBackgroundColor(Color.parseColor("#E8F5E9"));
                break;
        }

    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_order_detail;
    }
}
