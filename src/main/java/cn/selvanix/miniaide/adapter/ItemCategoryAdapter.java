/*
 * Shows each item category as a single text row. The same TextView is both the label and the click
 * target, and a tap passes the category to doSelect.
 */
package cn.selvanix.miniaide.adapter;

import android.widget.TextView;

import cn.selvanix.miniaide.R;
import cn.selvanix.miniaide.entity.ItemCategory;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class ItemCategoryAdapter extends BaseQuickAdapter<ItemCategory, BaseViewHolder> {
    //初始化
    public ItemCategoryAdapter(List<ItemCategory> data) {
        super(R.layout.list_item_category, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ItemCategory item) {
        TextView listItem = helper.getView(R.id.listItem);
        listItem.setText(item.getName());
        listItem.setOnClickListener(v->doSelect(item));
    }

    /**
     * Empty by default, so a tap does nothing unless a subclass overrides this hook.
     */
    protected void doSelect(ItemCategory item){

    }
}
