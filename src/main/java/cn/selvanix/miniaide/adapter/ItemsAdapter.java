/*
 * Binds each item's name and numeric id to a row and picks its icon by membership. A VIP user gets
 * a remote PNG loaded with Glide, while everyone else sees a fixed placeholder. Row clicks go to
 * doSelect.
 */
package cn.selvanix.miniaide.adapter;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selvanix.miniaide.MiniAide;
import cn.selvanix.miniaide.R;
import cn.selvanix.miniaide.entity.Item;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class ItemsAdapter extends BaseQuickAdapter<Item, BaseViewHolder> {

    //初始化
    public ItemsAdapter(List<Item> data) {
        super(R.layout.list_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Item item) {
        TextView itemName = helper.getView(R.id.itemName);
        TextView itemId = helper.getView(R.id.itemId);
        ImageView itemImg = helper.getView(R.id.itemImg);
        itemName.setText(item.getName());
        itemId.setText(String.valueOf(item.getId()));

        // A missing user and a non-VIP user both fall to the placeholder. The null check must come
        // first because isVip is called on the same result.
        if(MiniAide.app.getUser_2()!=null&&MiniAide.app.getUser_2().isVip()){
            // The URL is the configured icon base plus the id plus ".png", so base B and id 101
            // load "B101.png".
            Glide.with((Activity)getContext())
                    .load(MiniAide.app.getConfig().getItemsIconUrl()+item.getId()+".png")
                    .into(itemImg);
        }else{
            itemImg.setImageResource(R.drawable.ic_no_vip_item);
        }

        helper.getView(R.id.itemView).setOnClickListener(v->doSelect(item));
    }

    protected void doSelect(Item item){

    }
}
