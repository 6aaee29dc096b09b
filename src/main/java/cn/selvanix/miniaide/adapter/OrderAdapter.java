/*
 * Renders one purchase order per row: trade number, name, price in yuan, relative creation time, a
 * payment-method icon on a tinted background, and a paid or unpaid status. Taps pass the order to
 * doSelect.
 */
package cn.selvanix.miniaide.adapter;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selvanix.miniaide.R;
import cn.selvanix.miniaide.entity.Order;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.List;

import org.ocpsoft.prettytime.PrettyTime;

public class OrderAdapter extends BaseQuickAdapter<Order, BaseViewHolder> {

    //初始化
    public OrderAdapter(List<Order> data) {
        super(R.layout.list_order, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Order item) {
        TextView orderNo = helper.getView(R.id.orderNo);
        TextView orderName = helper.getView(R.id.orderName);
        TextView orderTime = helper.getView(R.id.orderTime);
        TextView orderPayType = helper.getView(R.id.orderPayType);
        TextView orderMoney = helper.getView(R.id.orderMoney);

        View orderPayIconBag = helper.getView(R.id.orderPayIconBag);
        ImageView orderPayIcon = helper.getView(R.id.orderPayIcon);

        String orderNoText = item.getOutTradeNo();
        String orderNameText = item.getName();
        // "#0.00" forces at least one integer digit and exactly two decimals, so 12.5 becomes
        // "￥12.50" and 0.5 becomes "￥0.50".
        String orderMoneyText = new DecimalFormat("#0.00").format(item.getTotalAmount());
        orderMoneyText = "￥"+orderMoneyText;

        orderNo.setText(orderNoText);
        orderName.setText(orderNameText);
        orderMoney.setText(orderMoneyText);
        // The creation time is read as epoch milliseconds and shown relative to now by PrettyTime,
        // and every space is then removed from the resulting phrase.
        orderTime.setText(new PrettyTime()
                .format(new Date(item.getCreateDateTime()))
                .replaceAll(" ",""));

        //设置支付方式
        switch (item.getPayTypeCode()){
            //支付类型：1支付宝、2qq、3微信
            case 1:
                // Each case sets both the icon and its background tint. A code other than 1, 2 or
                // 3 matches no case and leaves both views as they were.
                orderPayIcon.setImageResource(R.drawable.ic_alipay);
                orderPayIconBag.setBackgroundColor(Color.parseColor("#E3F2FD"));
                break;
            case 2:
                orderPayIcon.setImageResource(R.drawable.ic_qq);
                orderPayIconBag.setBackgroundColor(Color.parseColor("#FCE4EC"));
                break;
            case 3:
                orderPayIcon.setImageResource(R.drawable.ic_wechat);
                orderPayIconBag.setBackgroundColor(Color.parseColor("#E8F5E9"));
                break;
        }
        // Only a pay code of exactly 9000 counts as paid and is shown in green; every other value,
        // including zero, shows unpaid in red.
        if(item.getPayCode()==9000){
            orderPayType.setText("已支付");
            orderPayType.setTextColor(Color.parseColor("#388E3C"));

        }else {
            orderPayType.setText("未支付");
            orderPayType.setTextColor(Color.parseColor("#D32F2F"));
        }


        helper.getView(R.id.listItem).setOnClickListener(v->doSelect(item));
    }

    public void doSelect(Order item){

    }
}
