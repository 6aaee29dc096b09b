/*
 * Binds MyText rows of list_text: title shows the name, and idText shows the id either bare or
 * prefixed with "Id：", depending on the constructor flag. For example, id 7 gives "7" or "Id：7".
 * Tapping the row's listItem view hands the item to the inherited doSelect.
 */
package cn.selvanix.miniaide.adapter;

import android.widget.TextView;

import cn.selvanix.miniaide.R;
import cn.selvanix.miniaide.entity.MyText;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class TextAdapter extends MyListAdapter<MyText> {

    private boolean noAddIdStr = false;

    public TextAdapter(List<MyText> data) {
        super(R.layout.list_text,data);
    }

    public TextAdapter(List<MyText> data, boolean noAddIdStr) {
        super(R.layout.list_text,data);
        this.noAddIdStr = noAddIdStr;
    }

    @Override
    protected void convert(BaseViewHolder helper, MyText item) {
        TextView title = helper.getView(R.id.title);
        TextView idText = helper.getView(R.id.idText);
        if(noAddIdStr){
            idText.setText(String.valueOf(item.getId()));
        }
        else{
            idText.setText("Id：" + item.getId());
        }
        title.setText(item.getName());
        helper.getView(R.id.listItem)
                .setOnClickListener(view -> doSelect(item));
    }
}
