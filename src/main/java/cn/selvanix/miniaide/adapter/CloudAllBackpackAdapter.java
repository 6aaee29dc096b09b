/*
 * Binds a list of shared cloud backpacks. Each row shows the title, the description or a
 * placeholder, a download count with " ℃" whose colour steps up in five tiers, and the author's
 * avatar loaded by Glide from the figure URL. A tap calls onClickItem and a long press calls
 * onLongClickItem; subclasses override these hooks.
 */
package cn.selvanix.miniaide.adapter;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.selvanix.miniaide.R;
import cn.selvanix.miniaide.entity.CloudBackpack;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.VibrateUtils;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class CloudAllBackpackAdapter extends BaseQuickAdapter<CloudBackpack, BaseViewHolder> {

    public CloudAllBackpackAdapter(List<CloudBackpack> cloudBackpackList) {
        super(R.layout.list_all_backpack, cloudBackpackList);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, @NonNull CloudBackpack cloudBackpack) {
        TextView title = holder.getView(R.id.title);
        TextView message = holder.getView(R.id.message);
        TextView download = holder.getView(R.id.download);
        ImageView uImgView = holder.getView(R.id.uImg);
        title.setText(cloudBackpack.getTitle());
        String infoText = "简介：" + (StringUtils.isEmpty(cloudBackpack.getDescription()) ? "暂无简介" : cloudBackpack.getDescription());
        // The count is shown unchanged with the suffix; for example 2500 becomes "2500 ℃".
        String downloadText = cloudBackpack.getDownload() + " ℃";
        // Thresholds are checked from the highest down, so the first match wins: 12000 takes the
        // first colour, 7500 the second, 3000 the third, 1000 the fourth and 999 the last.
        if (cloudBackpack.getDownload() >= 10000) {
            download.setTextColor(Color.parseColor("#9C27B0"));
        } else if (cloudBackpack.getDownload() >= 7000){
            download.setTextColor(Color.parseColor("#F44336"));
        } else if (cloudBackpack.getDownload() >= 3000){
            download.setTextColor(Color.parseColor("#FF9800"));
        } else if (cloudBackpack.getDownload() >= 1000){
            download.setTextColor(Color.parseColor("#CDDC39"));
        } else {
            download.setTextColor(Color.parseColor("#ACACAC"));
        }
        download.setText(downloadText);
        message.setText(infoText);

        // Every row loads its own backpack's figure URL.
        Glide.with(getContext()).load(cloudBackpack.getFigureUrl()).into(uImgView);

        View view = holder.getView(R.id.listItem);
        view.setOnClickListener((v -> onClickItem(cloudBackpack)));
        // Returning true consumes the long press, so it is not also handled as a tap.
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
        // Vibrates for 50 ms. A subclass that overrides this must call super to keep the
        // vibration.
        VibrateUtils.vibrate(50);
    }

    /**
     * 点击每个列表回调
     * @param cloudBackpack  每一项的数据模型
     */
    protected void onClickItem(CloudBackpack cloudBackpack) {
    }

}
