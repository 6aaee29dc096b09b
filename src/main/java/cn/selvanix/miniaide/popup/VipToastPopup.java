/*
 * Shows a centered notice with a close button and a buy button; the buy button dismisses the popup
 * and then starts BuyActivity from the popup's context.
 */
package cn.selvanix.miniaide.popup;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import cn.selvanix.miniaide.BuyActivity;
import cn.selvanix.miniaide.R;

import com.lxj.xpopup.core.CenterPopupView;

public class VipToastPopup extends CenterPopupView {
    public VipToastPopup(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        findViewById(R.id.close).setOnClickListener(view -> {
            dismiss();
        });
        findViewById(R.id.buyVip).setOnClickListener(view -> {
            toBuy();
        });
    }

    /**
     * Dismisses first so the popup is closing before the purchase screen opens.
     */
    private void toBuy(){
        dismiss();
        Context context = getContext();
        context.startActivity(new Intent(context, BuyActivity.class));
    }



    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_vip_toast;
    }

    @Override
    protected int getMaxWidth() {

        return 0;
    }

}
