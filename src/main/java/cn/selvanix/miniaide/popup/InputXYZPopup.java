/*
 * Lets the user view and edit three integer coordinates stored as a 24-character hex string
 * obtained from backpackHex through MiniMapUtils.getXYZ. onCreate fills the three fields using
 * range 0, and a watcher on the range field re-reads the coordinates whenever a whole number is
 * typed there. The confirm button converts the fields back to hex with getXYZHexByInt and hands
 * the old and new 24-character strings to doOk, which subclasses override to apply the change.
 */
package cn.selvanix.miniaide.popup;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;

import cn.selvanix.miniaide.R;
import cn.selvanix.miniaide.utils.MiniMapUtils;
import cn.selvanix.miniaide.utils.MyToast;

import com.blankj.utilcode.util.StringUtils;
import com.lxj.xpopup.core.BottomPopupView;

public class InputXYZPopup extends BottomPopupView {

    String backpackHex;
    /**
     * The 24-character string last read by doSetXYZ, made of three 8-character hex slots in x, y,
     * z order; it is sent to doOk as the old value.
     */
    String nowOldXYZ;

    EditText editX;
    EditText editY;
    EditText editZ;

    public InputXYZPopup(@NonNull Context context,String backpackHex) {
        super(context);
        this.backpackHex = backpackHex;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        EditText editR = findViewById(R.id.editView2);
        // editZ is bound to editView1 and editX/editY to editView3/editView4, so the layout ids do
        // not follow the x, y, z order.
        editZ = findViewById(R.id.editView1);
        editX = findViewById(R.id.editView3);
        editY = findViewById(R.id.editView4);

        // init
        editR.setText("0");
        // The watcher is attached only after this call, so the setText("0") above does not cause a
        // second read of the same data.
        doSetXYZ(0);

        editR.addTextChangedListener(myTextWatcher);

        View btn1 = findViewById(R.id.btn1);
        View btn2 = findViewById(R.id.btn2);

        btn1.setOnClickListener(v-> dismiss());

        btn2.setOnClickListener(v -> {
            String strX = editX.getText().toString();
            String strY = editY.getText().toString();
            String strZ = editZ.getText().toString();
            if (StringUtils.isEmpty(strX) || StringUtils.isEmpty(strY) || StringUtils.isEmpty(strZ)) {
                MyToast.toast("请输入完整坐标数值");
                return;
            }
            try {
                int x = Integer.parseInt(strX);
                int y = Integer.parseInt(strY);
                int z = Integer.parseInt(strZ);
                // The middle slot is written from editZ and the last from editY, the same crossing
                // doSetXYZ uses when filling the fields, so each slot goes back from the field it
                // was shown in.
                String xHex = getXYZHexByInt(x);
                String yHex = getXYZHexByInt(z);
                String zHex = getXYZHexByInt(y);
                String newXYZ = xHex+yHex+zHex;
                doOk(nowOldXYZ,newXYZ);
            }catch (Exception e){
                e.printStackTrace();
                MyToast.toast("格式化坐标值出错");
            }

        });

    }

    private final TextWatcher myTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            //输入前的监听
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            //输入过程中的监听

        }

        @Override
        public void afterTextChanged(Editable s) {
            //输入后的监听
            String rangeStr = s.toString();
            // A lone "-" is the start of a negative number being typed, so it is skipped quietly
            // instead of failing to parse.
            if(StringUtils.isEmpty(rangeStr) || rangeStr.equals("-"))
                return;
            int range;
            try {
                range = Integer.parseInt(rangeStr);
            }catch (NumberFormatException e){
                MyToast.toast("格式化坐标值出错");
                return;
            }
            doSetXYZ(range);
        }
    };

    private void doSetXYZ(int range){
        try {
            // Range 0 uses the one-argument MiniMapUtils.getXYZ; any other value, negative
            // included, goes to the two-argument overload.
            if (range == 0){
                nowOldXYZ = MiniMapUtils.getXYZ(backpackHex);
            }else {
                nowOldXYZ = MiniMapUtils.getXYZ(backpackHex,range);
            }
            // x
            String xHex = nowOldXYZ.substring(0,8);
            // y
            String yHex = nowOldXYZ.substring(8,16);
            // z
            String zHex = nowOldXYZ.substring(16,24);

            String x = getXYZInt(xHex);
            String y = getXYZInt(yHex);
            String z = getXYZInt(zHex);

            editX.setText(x);
            editY.setText(z);
            editZ.setText(y);
        }catch (Exception e){
            e.printStackTrace();
            MyToast.toast("发生错误");
            dismiss();
        }
    }

    /**
     * Each slot is a 32-bit little-endian value scaled by 100. For example, "E8030000" becomes
     * 0x000003E8 = 1000, shown as "10"; "0CFEFFFF" becomes 0xFFFFFE0C, which is read as negative
     * in two's complement: (0x100000000 − 0xFFFFFE0C) / 100 gives "-5". Integer division drops any
     * fraction.
     */
    private String getXYZInt(String hex){
        if(hex.equals("00000000"))
            return "0";

        String returnStr;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append( hex.substring( 6, 8) ).append(hex.substring( 4, 6) ).append(hex.substring( 2, 4)).append(hex.substring( 0,  2));
        long a = Long.parseLong(stringBuilder.toString(),16);

        if (a > 1000000000L){
            returnStr = "-" + (0x100000000L - a) / 100;
        }else {
            returnStr = String.valueOf(a / 100);
        }

        return returnStr;
    }

    /**
     * This is the reverse scaling: 10 becomes 1000, and −5 becomes 0x100000000 − 500; the byte
     * order of the text is decided by MiniMapUtils.intToHexLength8.
     */
    private String getXYZHexByInt(int num){
        if(num == 0)
            return "00000000";
        String rNum;

        if(num < 0){
            long a = 0x100000000L - Math.abs(num) * 100L;
            rNum = MiniMapUtils.intToHexLength8(a);
        }else {
            rNum = MiniMapUtils.intToHexLength8(num * 100);
        }

        return rNum;
    }

    /**
     * doOk
     */
    protected void doOk(String oldXYZ,String newXYZ){

    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_xyz_input;
    }
}
