/*
 * Binds a list of backpack items. A filled slot shows its id, title and a Glide icon from the
 * configured icon URL. An empty slot hides the id, shows "not added" and an add icon. A tap calls
 * the doSelect hook with the item and its position, for subclasses to handle.
 */
package cn.selvanix.miniaide.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.selvanix.miniaide.MiniAide;
import cn.selvanix.miniaide.R;
import cn.selvanix.miniaide.entity.BackpackItem;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class BackpackItemAdapter extends BaseQuickAdapter<BackpackItem, BaseViewHolder> {

    public BackpackItemAdapter(List<BackpackItem> itemList) {
        super(R.layout.list_backpack_item, itemList);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, @NonNull BackpackItem backpackItem) {
        TextView name = holder.getView(R.id.backpackItemName);
        TextView id = holder.getView(R.id.backpackItemId);
        ImageView imgView = holder.getView(R.id.backpackItemIcon);
        // isHaveData alone picks the branch, so each cell is reset to either the filled look or
        // the empty look.
        if (backpackItem.isHaveData()) {
            id.setText("Id：" + backpackItem.getId());
            id.setVisibility(View.VISIBLE);
            name.setText(backpackItem.getTitle());
            // The URL is the icon base plus the id plus ".png"; for id 7 it is base + "7.png".
            Glide
                    .with((Activity) getContext())
                    .load(MiniAide.app.getConfig().getItemsIconUrl() + backpackItem.getId() + ".png")
                    .into(imgView);
        } else {
            id.setVisibility(View.GONE);
            name.setText("未添加");
            // The add icon marks the slot as one the user can fill by tapping it.
            imgView.setImageResource(R.mipmap.add);
        }
        // The position is looked up when the tap happens, not when the cell is bound.
        holder.getView(R.id.listItem).setOnClickListener((v) -> doSelect(backpackItem, getItemPosition(backpackItem)));
    }

    /**
     * 点击物品后回调
     *
     * @param backpackItem 当前物品实体类
     * @param location     位置
     */
    protected void doSelect(BackpackItem backpackItem, int location) {
    }
}
