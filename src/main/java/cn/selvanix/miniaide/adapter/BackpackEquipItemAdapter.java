/*
 * Binds the equipment slots of a backpack. An item's position in the list picks its slot label:
 * helmet, chestplate, leggings, boots or back piece for positions 0 to 4. Items with data show
 * their id, title and an icon loaded by Glide from the configured icon URL. Empty slots show a
 * "not added" text and a slot icon chosen by position. A tap calls doSelect, an empty hook that
 * subclasses override.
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

public class BackpackEquipItemAdapter extends BaseQuickAdapter<BackpackItem, BaseViewHolder> {

    public BackpackEquipItemAdapter(List<BackpackItem> itemList) {
        super(R.layout.list_backpack_equip_item, itemList);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, @NonNull BackpackItem backpackItem) {
        TextView name = holder.getView(R.id.backpackItemName);
        TextView id = holder.getView(R.id.backpackItemId);
        TextView type = holder.getView(R.id.backpackItemType);
        ImageView imgView = holder.getView(R.id.backpackItemIcon);
        // The position comes from looking the item up in the adapter's data. Only positions 0 to 4
        // set a label.
        int position = getItemPosition(backpackItem);
        switch (position) {
            case 0:
                type.setText("头盔");
                break;
            case 1:
                type.setText("胸甲");
                break;
            case 2:
                type.setText("护腿");
                break;
            case 3:
                type.setText("靴子");
                break;
            case 4:
                type.setText("背件");
                break;
        }
        if (backpackItem.isHaveData()) {
            // The id row is shown again here, because a reused cell may have hidden it for an
            // empty slot.
            id.setText("Id：" + backpackItem.getId());
            id.setVisibility(View.VISIBLE);
            name.setText(backpackItem.getTitle());
            // The icon URL is the configured base followed by the id and ".png"; for id 12 it is
            // base + "12.png". getContext() is cast to Activity for Glide.with.
            Glide
                    .with((Activity) getContext())
                    .load(MiniAide.app.getConfig().getItemsIconUrl() + backpackItem.getId() + ".png")
                    .into(imgView);
        } else {
            id.setVisibility(View.GONE);
            name.setText("未添加");
            // Each empty slot gets its own outline icon by position, in the same order as the
            // labels above.
            switch (getItemPosition(backpackItem)) {
                case 0:
                    imgView.setImageResource(R.mipmap.equip1);
                    break;
                case 1:
                    imgView.setImageResource(R.mipmap.equip2);
                    break;
                case 2:
                    imgView.setImageResource(R.mipmap.equip3);
                    break;
                case 3:
                    imgView.setImageResource(R.mipmap.equip4);
                    break;
                case 4:
                    imgView.setImageResource(R.mipmap.equip5);
                    break;
            }
        }
        // The position is looked up again at tap time rather than captured at bind time, so it
        // follows the item if the list changes.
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
