/*
 * Collects a title, description, integer exp and a switch value in a bottom sheet, then passes
 * them to an overridable doSave. Constructors preload field values, and onCreate copies the
 * non-null ones into the inputs it finds, so the inputs exist only after the popup is created. The
 * btn2 handler runs doOk, which validates and then calls the four-argument doSave when
 * otherViewShow is true, or the two-argument one when the extra section is hidden; btn1 simply
 * dismisses.
 */
package cn.selvanix.miniaide.popup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.selvanix.miniaide.R;
import cn.selvanix.miniaide.utils.MyToast;

import com.bitvale.switcher.SwitcherX;
import com.blankj.utilcode.util.StringUtils;
import com.lxj.xpopup.core.BottomPopupView;

public class SaveBackpackPopup extends BottomPopupView {

    /**
     * Leaves every preset null or false and otherViewShow true, so the form opens empty with the
     * extra section visible.
     */
    public SaveBackpackPopup(@NonNull Context context) {
        super(context);
    }

     /**
      * Decides both whether otherView is shown and which doSave overload doOk calls; only the
      * three-argument constructor can set it to false.
      */
     boolean otherViewShow = true ;

    @SuppressLint("ViewConstructor")
    public SaveBackpackPopup(@NonNull Context context, String title, String backpackTitle, String backpackDescription, String exp, boolean god) {
        super(context);
        this.title = title ;
        this.backpackTitle = backpackTitle ;
        this.backpackDescription = backpackDescription ;
        this.exp = exp ;
        this.god = god ;
    }

    @SuppressLint("ViewConstructor")
    public SaveBackpackPopup(@NonNull Context context, String title, boolean otherViewShow) {
        super(context);
        this.title = title ;
        this.otherViewShow = otherViewShow ;
    }



    EditText editTitle  ;

    EditText  editDescription ;
    EditText editExp  ;
    SwitcherX  switchGod  ;

    String title ;

    String backpackTitle ;

    String backpackDescription ;

    String  exp ;

    boolean  god ;



    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate() {
        // This local TextView hides the title field, which is why the field is read as this.title
        // below.
        TextView  title = findViewById(R.id.title);
        editTitle       =  findViewById(R.id.editTitle);
        editDescription =  findViewById(R.id.editDescription);
        editExp         =  findViewById(R.id.editExp);
        switchGod       =  findViewById(R.id.switchGod);
        if(this.title != null)   title.setText(this.title);
        if(backpackTitle != null)  editTitle.setText(backpackTitle);
        if(backpackDescription != null) editDescription.setText(backpackDescription);
        if(exp != null) editExp.setText(exp);
        switchGod.setChecked(god,false);

        View otherView = findViewById(R.id.otherView);
        if(otherViewShow) otherView.setVisibility(View.VISIBLE);
        else otherView.setVisibility(View.GONE);


        findViewById(R.id.btn1).setOnClickListener((View v)->{
            dismiss() ;
        });
        findViewById(R.id.btn2).setOnClickListener((View v)->{
            doOk() ;
        });
    }

    private void doOk() {
        // Only the title is trimmed and required; blank or whitespace-only input shows a toast and
        // keeps the popup open, while description and exp are taken exactly as typed.
        String title = editTitle.getText().toString().trim() ;
        if(StringUtils.isEmpty(title)){
            MyToast.toast("请输入标题");
            return ;
        }
        String description = editDescription.getText().toString() ;
        String exp= editExp.getText().toString() ;
        boolean checked = switchGod.isChecked();

        // Example: "250" gives 250 and "" stays 0, but " 250" with a leading space is refused,
        // since exp is not trimmed.
        int  expValue = 0 ;
        // Empty exp means 0. Text parseInt refuses, non-digits or values outside int range, shows
        // a toast and keeps the popup open.
        if(exp.length() > 0){
            try {
                expValue = Integer.parseInt(exp) ;
            } catch (NumberFormatException e) {
                MyToast.toast("请输入正确的经验值");
                return ;
            }
        }
        // exp and the switch are read and validated even when otherViewShow is false, then left
        // unused by the two-argument overload.
        if(otherViewShow) doSave(title,description,expValue, checked);
        else doSave(title,description);
    }

    /**
     * Base versions only close the popup; subclasses override them to use the values, and which
     * overload runs depends on otherViewShow.
     */
    protected void doSave(String title, String description, int exp , boolean god) {
        dismiss();
    }
    protected void doSave(String title, String description) {
        dismiss();
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_save_backpack_dialog;
    }

}
