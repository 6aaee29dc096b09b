/*
 * Binds each mode entry to the shared text-row layout, with the name as title and the id as given.
 * Taps go to the inherited doSelect hook.
 */
package cn.selvanix.miniaide.adapter;

import android.widget.TextView;

import cn.selvanix.miniaide.R;
import cn.selvanix.miniaide.entity.ModeText;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class ModeTextAdapter extends MyListAdapter<ModeText> {
    public ModeTextAdapter(List<ModeText> data) {
        super(R.layout.list_text,data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ModeText item) {
        TextView title = helper.getView(R.id.title);
        TextView idText = helper.getView(R.id.idText);
        title.setText(item.getName());
        // Unlike the enchantment list, the id here is shown without the "Id：" prefix.
        idText.setText(item.getId());
        helper.getView(R.id.listItem).setOnClickListener(v-> doSelect(item));
    }
}
