/*
 * Binds a list of saved backpack backups. Each row shows the title and a description, with a
 * placeholder text when the description is empty. The image is hidden. A tap calls onClickItem, an
 * empty hook. A long press calls onLongClickItem, which vibrates by default.
 */
package cn.selvanix.miniaide.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.selvanix.miniaide.R;
import cn.selvanix.miniaide.entity.BackupsBackpack;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.VibrateUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class BackupsBackpackAdapter extends BaseQuickAdapter<BackupsBackpack, BaseViewHolder> {

    public BackupsBackpackAdapter(List<BackupsBackpack> backupsBackpackList) {
        super(R.layout.list_backpack, backupsBackpackList);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, @NonNull BackupsBackpack backupsBackpack) {
        TextView title = holder.getView(R.id.title);
        TextView message = holder.getView(R.id.message);
        View imgView = holder.getView(R.id.imgView);

        title.setText(backupsBackpack.getTitle());
        // StringUtils.isEmpty treats null and "" alike, so both show the placeholder text.
        message.setText("简介：" + (StringUtils.isEmpty(backupsBackpack.getDescription()) ? "暂无简介" : backupsBackpack.getDescription()));
        // The image is hidden for every backup row, because this adapter has no image to show.
        imgView.setVisibility(View.GONE);

        View view = holder.getView(R.id.listItem);
        view.setOnClickListener((v -> onClickItem(backupsBackpack)));
        // Returning true consumes the long press, so the tap handler does not also fire.
        view.setOnLongClickListener((v -> {
            onLongClickItem(backupsBackpack);
            return true;
        }));
    }

    /**
     * 长按回调
     * @param backupsBackpack  每一项的数据模型
     */
    protected void onLongClickItem(BackupsBackpack backupsBackpack) {
        // Vibrates for 50 ms. A subclass that overrides this loses the vibration unless it calls
        // super.
        VibrateUtils.vibrate(50);
    }

    /**
     * 点击每个列表回调
     * @param backupsBackpack  每一项的数据模型
     */
    protected void onClickItem(BackupsBackpack backupsBackpack) {
    }

}
