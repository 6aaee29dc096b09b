/*
 * Shows each mail entry's title and content, with a placeholder when the content is empty. Taps
 * are reported by list position rather than by the entry object.
 */
package cn.selvanix.miniaide.adapter;

import android.widget.TextView;

import cn.selvanix.miniaide.R;
import cn.selvanix.miniaide.entity.MnEmailFile;

import com.blankj.utilcode.util.StringUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class MiniEmailAdapter extends BaseQuickAdapter<MnEmailFile, BaseViewHolder> {

    //初始化
    public MiniEmailAdapter(List<MnEmailFile> data) {
        super(R.layout.list_item_email, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, MnEmailFile item) {
        TextView title = helper.getView(R.id.title);
        TextView content = helper.getView(R.id.content);

        title.setText(item.getTitle());
        content.setText("内容："+(StringUtils.isEmpty(item.getContent())?"暂无内容":item.getContent()));

        // The position is looked up when the tap happens, not when the row is bound, so it
        // reflects inserts and removals made since binding.
        helper.getView(R.id.listItem).setOnClickListener(v-> onClickItem(getItemPosition(item)));
    }

    protected void onClickItem(int position){

    }
}
