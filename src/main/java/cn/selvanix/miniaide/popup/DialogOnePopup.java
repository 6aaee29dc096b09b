/*
 * Shows a centered dialog with a title and a message, where the message is either plain text in a
 * TextView or, when isHtml is set, loaded by AgentWeb into the webView container while the
 * TextView is hidden. All content comes from fields fixed at construction, and onCreate copies
 * them into the inflated views.
 */
package cn.selvanix.miniaide.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.selvanix.miniaide.R;

import com.just.agentweb.AgentWeb;
import com.lxj.xpopup.core.CenterPopupView;

/**
 * Dialog
 */
public class DialogOnePopup extends CenterPopupView {

    /**
     * Defaults used by the one-argument constructor; the five-argument form replaces all four.
     */
    private String title = "提示";
    private String message = "消息";
    private boolean isHtml = false;
    private boolean canCopy = false;

    public DialogOnePopup(@NonNull Context context) {
        super(context);
    }

    public DialogOnePopup(@NonNull Context context, String title,String message, boolean isHtml, boolean canCopy) {
        super(context);
        this.title = title;
        this.message = message;
        this.isHtml = isHtml;
        this.canCopy = canCopy;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        TextView titleT = findViewById(R.id.title);
        TextView messageT = findViewById(R.id.message);
        LinearLayout webView = findViewById(R.id.webView);

        titleT.setText(title);

        if(isHtml){
            messageT.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            // Needs the popup's context to be an Activity, or this cast throws; message is handed
            // to go() as the address to load, so in this mode it should be a URL.
            AgentWeb.with((Activity) getContext())
                    .setAgentWebParent(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT))
                    .useDefaultIndicator(Color.BLACK,1)
                    .createAgentWeb()
                    .ready()
                    .go(message);
        }else {
            messageT.setText(message);
        }
        // Runs in both branches, so in web mode it only touches the hidden TextView.
        messageT.setTextIsSelectable(canCopy);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_dialog_one;
    }

    @Override
    protected int getMaxWidth() {
        return 0;
    }

}
