/*
 * Bottom sheet with a title, one text field and two buttons; the field's hint and input type and
 * the button labels come from the constructor. The right button passes the typed text and an
 * emptiness flag to rBtnOnClick, which subclasses override to act on it; both handlers only
 * dismiss by default.
 */
package cn.selvanix.miniaide.popup;

import android.content.Context;
import android.text.InputType;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.selvanix.miniaide.R;

import com.blankj.utilcode.util.StringUtils;
import com.lxj.xpopup.core.BottomPopupView;

/**
 * InputDialog
 */
public class InputDialogPopup extends BottomPopupView {
    private String title = "提示";
    private String editHint = "请输入";
    private String lBtnStr = "关闭";
    private String rBtnStr = "确认";
    /**
     * Any android.text.InputType combination, such as InputType.TYPE_CLASS_NUMBER, is applied to
     * the field unchanged in onCreate.
     */
    private int inputType = InputType.TYPE_CLASS_TEXT;

    public InputDialogPopup(@NonNull Context context) {
        super(context);
    }

    public InputDialogPopup(@NonNull Context context, String title, String editHint, String lBtnStr, String rBtnStr, int inputType) {
        super(context);
        this.title = title;
        this.editHint = editHint;
        this.lBtnStr = lBtnStr;
        this.rBtnStr = rBtnStr;
        this.inputType = inputType;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        TextView titleT = findViewById(R.id.title);
        EditText eT = findViewById(R.id.editText);
        TextView lBtnT = findViewById(R.id.btnText1);
        TextView rBtnT = findViewById(R.id.btnText2);
        findViewById(R.id.btn1).setOnClickListener(v -> lBtnOnClick());
        findViewById(R.id.btn2).setOnClickListener(v -> doCheckEdit(eT));
        titleT.setText(title);
        lBtnT.setText(lBtnStr);
        rBtnT.setText(rBtnStr);
        eT.setHint(editHint);
        eT.setInputType(inputType);
    }

    private void doCheckEdit(EditText eT) {
        String s = eT.getText().toString();
        // StringUtils.isEmpty is true only for null or zero length, so input made only of spaces
        // arrives with isNull false.
        rBtnOnClick(s,StringUtils.isEmpty(s));
    }

    /**
     * left Button
     */
    protected void lBtnOnClick(){
        dismiss();
    }

    /**
     * right Button
     */
    protected void rBtnOnClick(String content,Boolean isNull){
        // Dismisses whatever the content is; validation belongs in an override, which then also
        // decides whether to close.
        dismiss();
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_input_dialog;
    }
}
