/*
 * Shows a bottom sheet with a product icon loaded by Glide, its name, the formatted total and,
 * when positive, the difference between total and discount, plus three payment buttons. The
 * constructor stores the values, and onCreate binds them to the popup_pay layout once the view
 * exists. Each button calls its own protected hook, which here only dismisses, so a subclass
 * overrides a hook to act on the chosen payment method.
 */
package cn.selvanix.miniaide.popup;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.selvanix.miniaide.R;

import com.bumptech.glide.Glide;
import com.lxj.xpopup.core.BottomPopupView;

import java.text.DecimalFormat;

public class PayPopup extends BottomPopupView {
    private final String payNameStr ;
    private final Double totalAmount ;
    private final Double discountAmount ;

    private final String  iconUrl;

    public PayPopup(@NonNull Context context, String payNameStr, Double totalAmount, Double discountAmount, String  iconUrl) {
        super(context);
        this.payNameStr = payNameStr ;
        this.totalAmount = totalAmount ;
        this.discountAmount = discountAmount ;
        this.iconUrl = iconUrl ;
    }

    @Override
    protected void onCreate() {
        super.onCreate();

        View btnAliPay =findViewById(R.id.btnAliPay) ;
        View btnQQPay =findViewById(R.id.btnQQPay) ;
        View btnWechatPay =findViewById(R.id.btnWechatPay) ;

        ImageView figure = findViewById(R.id.figure);
        TextView  payName = findViewById(R.id.payName);

        TextView payMoney = findViewById(R.id.payMoney);
        TextView discountMoney = findViewById(R.id.discountMoney);
        View discountMoneyView = findViewById(R.id.discountMoneyView);




        Glide.with(getContext()).load(this.iconUrl).into(figure);

        payName.setText(this.payNameStr);

        // v is total minus discount; e.g. total 30.0 and discount 25.5 give v = 4.5, shown as
        // "减￥4.50", while a zero or negative v hides the whole discount row.
        double v = this.totalAmount - this.discountAmount;
        // "#0.00" keeps at least one integer digit and exactly two decimals, so 0.5 prints as
        // "￥0.50"; the total, not v, is what this line shows.
        String  payMoneyText= "￥" + new DecimalFormat("#0.00").format(this.totalAmount);
        if(v > 0){
            String  discountMoneyText= "减￥" + new DecimalFormat("#0.00").format(v);
            discountMoney.setText(discountMoneyText);
            discountMoneyView.setVisibility(View.VISIBLE);
        }else{
            discountMoneyView.setVisibility(View.GONE);
        }

        payMoney.setText(payMoneyText);

        btnAliPay.setOnClickListener(view -> {
            onAliPay() ;
        });

        btnQQPay.setOnClickListener(view -> {
            onQQPay() ;
        });

        btnWechatPay.setOnClickListener(view -> {
            onWechatPay() ;
        });
    }

    /**
     * Payment hooks: the base class only closes the popup, and an override decides whether and
     * when to dismiss.
     */
    protected void onAliPay(){
        dismiss();
    }

    protected void onQQPay(){
        dismiss();
    }

    protected void onWechatPay(){
        dismiss();
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_pay;
    }

}
