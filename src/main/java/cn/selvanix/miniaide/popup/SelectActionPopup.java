/*
 * Shows a centered menu of up to six backpack actions, where the ints passed to the constructor
 * choose which buttons appear. onCreate hides all six, then reveals each button whose number from
 * 1 to 6 is in the array, and wires every button to its protected hook. Each hook here only
 * dismisses, so subclasses override the ones they need.
 */
package cn.selvanix.miniaide.popup;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import cn.selvanix.miniaide.R;

import com.lxj.xpopup.core.CenterPopupView;

public class SelectActionPopup extends CenterPopupView {
    /**
     * Numbers outside 1 to 6 are ignored and repeats are harmless; passing none leaves only the
     * close button.
     */
    private final int[] actionArray ;
    public SelectActionPopup(@NonNull Context context,int ...actionArray ) {
        super(context);
        this.actionArray = actionArray ;
    }

    @Override
    protected void onCreate() {
        super.onCreate();

        View btn1 =  findViewById(R.id.btn1) ;
        View btn2 = findViewById(R.id.btn2) ;
        View btn3 = findViewById(R.id.btn3) ;
        View btn4 = findViewById(R.id.btn4) ;
        View btn5 = findViewById(R.id.btn5) ;
        View btn6 = findViewById(R.id.btn6) ;


        // Hiding everything first means a button shows only when its number was passed; e.g. (1,
        // 4) shows btn1 and btn4 alone.
        btn1.setVisibility(View.GONE);
        btn2.setVisibility(View.GONE);
        btn3.setVisibility(View.GONE);
        btn4.setVisibility(View.GONE);
        btn5.setVisibility(View.GONE);
        btn6.setVisibility(View.GONE);

        for (int i : this.actionArray) {
            switch (i){
                case 1 :
                    btn1.setVisibility(View.VISIBLE);
                    break ;
                case 2 :
                    btn2.setVisibility(View.VISIBLE);
                    break ;
                case 3 :
                    btn3.setVisibility(View.VISIBLE);
                    break ;
                case 4 :
                    btn4.setVisibility(View.VISIBLE);
                    break ;
                case 5 :
                    btn5.setVisibility(View.VISIBLE);
                    break ;
                case 6 :
                    btn6.setVisibility(View.VISIBLE);
                    break ;
            }
        }

        // Button n maps to its hook as 1 use, 2 edit, 3 upload, 4 save, 5 delete, 6 view details;
        // listeners are set on hidden buttons too, but a GONE view receives no taps.
        btn1.setOnClickListener(view -> {
            useBackpack();
        });
        btn2.setOnClickListener(view -> {
            editBackpack();
        });
        btn3.setOnClickListener(view -> {
            uploadBackpack();
        });
        btn4.setOnClickListener(view -> {
            saveBackpack();
        });
        btn5.setOnClickListener(view -> {
            deleteBackpack();
        });
        btn6.setOnClickListener(view -> {
            viewDetailsBackpack();
        });
        findViewById(R.id.btnClose).setOnClickListener(view -> {
            dismiss();
        });
    }

    /**
     * Action hooks: the base class only closes the popup.
     */
    protected void viewDetailsBackpack(){
        dismiss();
    }
    protected void useBackpack(){
        dismiss();
    }

    protected void editBackpack(){
        dismiss();
    }
    protected void uploadBackpack(){
        dismiss();
    }
    protected void saveBackpack(){
        dismiss();
    }
    protected void deleteBackpack(){
        dismiss();
    }


    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_select_action;
    }
    @Override
    protected int getMaxWidth() {

        return 0;
    }
}
