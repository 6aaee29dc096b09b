/*
 * Binds each enchantment to the shared text-row layout, showing its name as the title and a
 * prefixed id below it. A tap on the row goes to the selection hook inherited from MyListAdapter.
 */
package cn.selvanix.miniaide.adapter;

import android.widget.TextView;

import cn.selvanix.miniaide.R;
import cn.selvanix.miniaide.entity.Enchantment;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class EnchantmentAdapter extends MyListAdapter<Enchantment> {
    public EnchantmentAdapter(List<Enchantment> data) {
        super(R.layout.list_text,data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Enchantment item) {
        TextView title = helper.getView(R.id.title);
        TextView idText = helper.getView(R.id.idText);
        // The prefix uses a full-width colon, so id 7 shows as "Id：7".
        String id = "Id："+item.getId();

        title.setText(item.getName());
        idText.setText(id);
        helper.getView(R.id.listItem).setOnClickListener(v-> doSelect(item));
    }
}
