/*
 * Shows each purchasable plan with its name, its getAddTimeName text, the current price and, when
 * present, a struck-through former price. A remote icon is loaded with Glide, and taps go to
 * doSelect.
 */
package cn.selvanix.miniaide.adapter;

import android.graphics.Paint;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selvanix.miniaide.R;
import cn.selvanix.miniaide.entity.OrderType;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.text.DecimalFormat;
import java.util.List;

public class OrderTypeAdapter extends BaseQuickAdapter<OrderType, BaseViewHolder> {
    //初始化
    public OrderTypeAdapter(List<OrderType> data) {
        super(R.layout.list_vip, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, OrderType item) {
        TextView name = helper.getView(R.id.name);
        TextView description = helper.getView(R.id.description);
        TextView money = helper.getView(R.id.money);
        TextView oldMoney = helper.getView(R.id.oldMoney);
        ImageView icon = helper.getView(R.id.icon);


        // This uses the same "#0.00" pattern as orders, so 30 becomes "￥30.00".
        String moneyText = new DecimalFormat("#0.00").format(item.getTotalAmount());
        moneyText = "￥"+moneyText;

        money.setText(moneyText);

        // The description view shows getAddTimeName, not a separate description field.
        description.setText(item.getAddTimeName());
        name.setText(item.getName());

        // Only a non-null former price is formatted and struck through; for example, 45 shows as a
        // crossed-out "￥45.00".
        if(item.getOldTotalAmount()!=null){
            String oldMoneyText = new DecimalFormat("#0.00").format(item.getOldTotalAmount());
            oldMoney.setText("￥"+oldMoneyText);

            //加上中间横线
            oldMoney.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        }

        // Unlike the item and mod lists, Glide gets the context directly here, without a cast to
        // Activity.
        Glide.with(getContext())
                .load(item.getIconUrl())
                .into(icon);
        helper.getView(R.id.listItem).setOnClickListener(v->doSelect(item));
    }

    public void doSelect(OrderType item){

    }
}
