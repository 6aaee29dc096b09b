/*
 * Binds backpack rows with a title, a description or a placeholder, and an avatar. When imgShowMy
 * is set, every row shows the current user's avatar from MiniAide.app.getUser_2(), or the app icon
 * if there is no user. Otherwise each backpack's own figure URL is loaded. Taps and long presses
 * go to hooks that subclasses override.
 */
package cn.selvanix.miniaide.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.selvanix.miniaide.MiniAide;
import cn.selvanix.miniaide.R;
import cn.selvanix.miniaide.entity.CloudBackpack;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.VibrateUtils;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class CloudBackpackAdapter extends BaseQuickAdapter<CloudBackpack, BaseViewHolder> {

    /**
     * Fixed at construction. The one-argument constructor leaves it false.
     */
    private boolean imgShowMy = false;

    public CloudBackpackAdapter(List<CloudBackpack> cloudBackpackList) {
        super(R.layout.list_backpack, cloudBackpackList);
    }

    public CloudBackpackAdapter(List<CloudBackpack> cloudBackpackList, boolean imgShowMy) {
        super(R.layout.list_backpack, cloudBackpackList);
        this.imgShowMy = imgShowMy;
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, @NonNull CloudBackpack cloudBackpack) {
        TextView title = holder.getView(R.id.title);
        TextView message = holder.getView(R.id.message);
        ImageView uImgView = holder.getView(R.id.uImg);

        title.setText(cloudBackpack.getTitle());
        message.setText("简介：" + (StringUtils.isEmpty(cloudBackpack.getDescription()) ? "暂无简介" : cloudBackpack.getDescription()));

        if (imgShowMy) {
            // getUser_2() is checked on every bind, so rows bound after a sign-in or sign-out show
            // the matching image.
            if (MiniAide.app.getUser_2() == null) {
                uImgView.setImageResource(R.mipmap.ic_launcher);
            } else {
                Glide.with(getContext()).load(MiniAide.app.getUser_2().getFigureUrl()).into(uImgView);
            }
        } else {
            // Without imgShowMy, each row shows the image from its own backpack's figure URL.
            Glide.with(getContext()).load(cloudBackpack.getFigureUrl()).into(uImgView);
        }

        View view = holder.getView(R.id.listItem);
        view.setOnClickListener((v -> onClickItem(cloudBackpack)));
        // The long press is consumed, so onClickItem does not also run for it.
        view.setOnLongClickListener((v -> {
            onLongClickItem(cloudBackpack);
            return true;
        }));
    }

    /**
     * 长按回调
     * @param cloudBackpack  每一项的数据模型
     */
    protected void onLongClickItem(CloudBackpack cloudBackpack) {
        VibrateUtils.vibrate(50);
    }

    /**
     * 点击每个列表回调
     * @param cloudBackpack  每一项的数据模型
     */
    protected void onClickItem(CloudBackpack cloudBackpack) {
    }

}
