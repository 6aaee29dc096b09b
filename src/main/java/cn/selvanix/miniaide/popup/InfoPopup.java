/*
 * Bottom sheet showing the current user's avatar, nickname, id and membership state, read from
 * MiniAide.app.getUser_2() each time the popup is created. Its three buttons call overridable
 * hooks that by default only dismiss the sheet.
 */
package cn.selvanix.miniaide.popup;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.selvanix.miniaide.MiniAide;
import cn.selvanix.miniaide.R;
import cn.selvanix.miniaide.entity.User;

import com.bumptech.glide.Glide;
import com.lxj.xpopup.core.BottomPopupView;

/**
 * 我的信息页面
 */
public class InfoPopup extends BottomPopupView {

    public InfoPopup(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        TextView nickname =  findViewById(R.id.nickname);
        TextView uid =  findViewById(R.id.uid);
        ImageView figure =  findViewById(R.id.figure);
        View vipUser =  findViewById(R.id.vipUser);

        // The user is read without a null check, so a user must be available before this popup is
        // shown.
        User user = MiniAide.app.getUser_2();
        Glide.with(getContext()).load(user.getFigureUrl()).into(figure);
        nickname.setText(user.getNickname());

        // For id 42 and a non-member this yields "编号：42  /  普通用户"; for a member the suffix carries
        // getHaveDate() instead and the VIP badge is shown.
        String hint = "编号："+ user.getId();
        if (user.isVip()){
            vipUser.setVisibility(View.VISIBLE);
            hint += "  /  会员："+user.getHaveDate();
        }else {
            vipUser.setVisibility(View.GONE);
            hint += "  /  普通用户";
        }
        uid.setText(hint);

        findViewById(R.id.buyVip).setOnClickListener(v -> buyVipBtnOnClick());
        findViewById(R.id.logout).setOnClickListener(v -> logoutBtnOnClick());
        findViewById(R.id.miniLemonVip).setOnClickListener(v -> doTbMiniLemonVip());
    }

    protected void doTbMiniLemonVip(){
        dismiss();
    }

    protected void buyVipBtnOnClick(){
        dismiss();
    }

    protected void logoutBtnOnClick(){
        dismiss();
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_info;
    }
}
