/*
 * Binds a compact grid cell with an item icon and its count. The icon is loaded by Glide from the
 * configured icon URL with a no-data image as placeholder and fallback. Empty slots get the
 * no-data image and no count.
 */
package cn.selvanix.miniaide.adapter;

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

public class BackpackItemSmallAdapter extends BaseQuickAdapter<BackpackItem, BaseViewHolder> {

    public BackpackItemSmallAdapter(List<BackpackItem> backpackItemList) {
        super(R.layout.list_backpack_item_small, backpackItemList);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, @NonNull BackpackItem backpackItem) {
        ImageView imageView = holder.getView(R.id.img);
        TextView count = holder.getView(R.id.text);
        // Only ids above zero show an item. A reused cell bound to an empty slot gets the empty
        // look again, with no load of the earlier item left to finish.
        if (backpackItem.getId() > 0) {
            try {
                // The placeholder shows while loading and the error image on failure. An exception
                // thrown while starting the load is printed, and the count is still set below.
                Glide
                        .with(getContext())
                        .load(MiniAide.app.getConfig().getItemsIconUrl() + backpackItem.getId() + ".png")
                        .placeholder(R.mipmap.item_no_data)
                        .error(R.mipmap.item_no_data)
                        .into(imageView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The count is shown as a plain number, for example 5 becomes "5".
            count.setText(String.valueOf(backpackItem.getCount()));
        } else {
            Glide.with(getContext()).clear(imageView);
            imageView.setImageResource(R.mipmap.item_no_data);
            // Empty text clears any count left in a reused cell.
            count.setText("");
        }
    }

}
