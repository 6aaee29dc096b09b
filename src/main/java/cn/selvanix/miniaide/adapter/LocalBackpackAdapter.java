/*
 * Lists saved backpacks with a title and a description line, and always hides the icon area.
 * Touches are split into a tap hook and a long-press hook that vibrates.
 */
package cn.selvanix.miniaide.adapter;

import android.view.View;
import android.widget.TextView;

import cn.selvanix.miniaide.R;
import cn.selvanix.miniaide.entity.LocalBackpack;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.VibrateUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class LocalBackpackAdapter extends BaseQuickAdapter<LocalBackpack, BaseViewHolder> {

    //初始化
    public LocalBackpackAdapter(List<LocalBackpack> data) {
        super(R.layout.list_backpack, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, LocalBackpack item) {

        TextView title = helper.getView(R.id.title);
        TextView message = helper.getView(R.id.message);
        View imgView = helper.getView(R.id.imgView);

        title.setText(item.getTitle());
        // An empty or null description shows the placeholder "暂无简介" instead, so the line never
        // reads as the bare prefix.
        message.setText("简介："+(StringUtils.isEmpty(item.getDescription())?"暂无简介":item.getDescription()));

        //无图标
        imgView.setVisibility(View.GONE);
        /*设置监听---------*/
        View listItem = helper.getView(R.id.listItem);
        listItem.setOnClickListener((v)-> onClickItem(item));
        // Returning true consumes the long press, so the ordinary click is not also fired.
        listItem.setOnLongClickListener((v)-> {
            onLongClickItem(item);
            return true;
        });
    }

    /**
     * Vibrates for 50 ms; an override that wants this feedback has to call super.
     */
    protected void onLongClickItem(LocalBackpack localBackpack) {
        VibrateUtils.vibrate(50);
    }

    protected void onClickItem(LocalBackpack localBackpack) {

    }
}
