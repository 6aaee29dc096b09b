/*
 * Builds a centered confirm dialog with a title, a message, an optional image and two buttons.
 * Each constructor overrides a subset of the field defaults, and onCreate pushes them into the
 * inflated views and wires the buttons to lBtnOnClick and rBtnOnClick. Both handlers only dismiss
 * here, so a caller that needs a result subclasses the dialog and overrides them.
 */
package cn.selvanix.miniaide.popup;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.selvanix.miniaide.R;

import com.lxj.xpopup.core.CenterPopupView;

/**
 * Dialog
 */
public class DialogPopup extends CenterPopupView {

    private String title = "提示";
    private String message = "消息";
    private String lBtnText = "取消";
    private String rBtnText = "确认";
    private boolean isHtml = false;
    private boolean canCopy = false;
    /**
     * -1 is the "no image" marker: onCreate hides the ImageView for it and otherwise treats the
     * value as a drawable resource id.
     */
    private int imageRes = -1;

    public DialogPopup(@NonNull Context context) {
        super(context);
    }

    public DialogPopup(@NonNull Context context, String title, String message) {
        super(context);
        this.title = title;
        this.message = message;
    }


    public DialogPopup(@NonNull Context context, String title, String message, String lBtnText, String rBtnText) {
        super(context);
        this.title = title;
        this.message = message;
        this.lBtnText = lBtnText;
        this.rBtnText = rBtnText;
    }

    public DialogPopup(@NonNull Context context, String title, String message, String lBtnText, String rBtnText,boolean isHtml, boolean canCopy) {
        super(context);
        this.title = title;
        this.message = message;
        this.lBtnText = lBtnText;
        this.rBtnText = rBtnText;
        this.isHtml = isHtml;
        this.canCopy = canCopy;
    }

    public DialogPopup(@NonNull Context context, String title, String message, String lBtnText, String rBtnText,boolean isHtml, boolean canCopy,int imageRes) {
        super(context);
        this.title = title;
        this.message = message;
        this.lBtnText = lBtnText;
        this.rBtnText = rBtnText;
        this.isHtml = isHtml;
        this.canCopy = canCopy;
        this.imageRes = imageRes;
    }

    /**
     * Keeps the default button texts "取消" and "确认", leaves canCopy false and imageRes at -1.
     */
    public DialogPopup(@NonNull Context context, String title,String message,boolean isHtml) {
        super(context);
        this.title = title;
        this.message = message;
        this.isHtml = isHtml;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        TextView titleT = findViewById(R.id.title);
        TextView messageT = findViewById(R.id.message);
        TextView lBtnT = findViewById(R.id.lBtnText);
        TextView rBtnT = findViewById(R.id.rBtnText);
        ImageView image = findViewById(R.id.image);

        findViewById(R.id.lBtn).setOnClickListener(v -> lBtnOnClick());
        findViewById(R.id.rBtn).setOnClickListener(v -> rBtnOnClick());

        titleT.setText(title);
        if(isHtml){
            // With isHtml set, the message is parsed as HTML markup, so a string like "<b>ok</b>"
            // shows bold text rather than the tags.
            messageT.setText(Html.fromHtml(message));
        }else {
            messageT.setText(message);
        }
        // Applies to both plain and HTML messages, letting the user select and copy the text only
        // when canCopy is true.
        messageT.setTextIsSelectable(canCopy);

        if(imageRes != -1){
            image.setVisibility(View.VISIBLE);
            image.setImageResource(imageRes);
        }else {
            image.setVisibility(View.GONE);
        }

        lBtnT.setText(lBtnText);
        rBtnT.setText(rBtnText);
    }

    /**
     * left Button
     */
    protected void lBtnOnClick(){
        // Default left action; an override replaces this dismiss, so it must call dismiss() or
        // super itself if the dialog should still close.
        dismiss();
    }

    /**
     * right Button
     */
    protected void rBtnOnClick(){
        // Default right action; the same rule holds: an override that skips dismiss() or super
        // leaves the dialog open.
        dismiss();
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_dialog;
    }

    @Override
    protected int getMaxWidth() {
        return 0;
    }

}
