/*
 * Binds Item rows of xfc_list_item with the item's name and numeric id, and a tap on the row
 * passes the id to doSelect. The icon comes from the configured icon base URL plus the id and
 * ".png", so id 42 gives base + "42.png". Glide loads it with all disk caching, but only when
 * getUser_2() is non-null and isVip().
 */
package cn.selvanix.miniaide.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import cn.selvanix.miniaide.MiniAide;
import cn.selvanix.miniaide.R;
import cn.selvanix.miniaide.entity.Item;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class XfcItemsAdapter extends BaseQuickAdapter<Item,BaseViewHolder> {

    public XfcItemsAdapter(List<Item> data) {
        super(R.layout.xfc_list_item,data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Item item) {
        TextView itemName = helper.getView(R.id.itemName);
        TextView itemId = helper.getView(R.id.itemId);
        ImageView imageView = helper.getView(R.id.itemImg);
        itemName.setText(item.getName());
        itemId.setText(String.valueOf(item.getId()));
        if(MiniAide.app.getUser_2() != null && MiniAide.app.getUser_2().isVip()){
            Glide.with(MiniAide.app).load(MiniAide.app.getConfig().getItemsIconUrl() + item.getId() + ".png")
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imageView);
        }
        else{
            // Without that user state, a fixed drawable stands in for the remote icon.
            imageView.setImageResource(R.drawable.ic_no_vip_item);
        }
        helper.getView(R.id.listItem)
                .setOnClickListener(view ->{
                    doSelect(item.getId());
                });
    }

    // Overridden by callers to handle a selected item id
    protected void doSelect(int id){

    }
}
