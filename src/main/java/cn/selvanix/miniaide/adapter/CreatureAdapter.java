/*
 * Binds a list of creatures, each shown with its name, its numeric id and an icon loaded by Glide
 * from the configured creature icon URL.
 */
package cn.selvanix.miniaide.adapter;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.selvanix.miniaide.MiniAide;
import cn.selvanix.miniaide.R;
import cn.selvanix.miniaide.entity.Creature;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class CreatureAdapter extends BaseQuickAdapter<Creature, BaseViewHolder> {

    public CreatureAdapter(List<Creature> creatureList) {
        // 通过super()方法将定义好的布局文件以及数据源传递进去
        super(R.layout.list_item, creatureList);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, @NonNull Creature creature) {
        // 这里的参数BaseViewHolder holder即是在BaseQuickAdapter中onCreateViewHolder中创建的。
        // 我们可以直接拿来用，使用holder.<控件的返回类型>getView(控件ID)方法来获取控件实例，
        // 不用像之前那样先调用一个View的inflate方法来加载控件。
        TextView name = holder.getView(R.id.itemName);
        TextView id = holder.getView(R.id.itemId);
        ImageView imgView = holder.getView(R.id.itemImg);
        /*
         * 在convert()方法中，我们还可以直接处理子项中数据的逻辑。
         * 这里需要给name和id均设置相应的数据，
         * 其中name是用单独的name字段传进来的，
         * 则可以直接调用TextView的setText方法并通过getName()获取name字段传进来的值。
         * 但是id是一个int类型值，而setText方法只可以接收字符串类型值，所以这里要创建一个字符串，
         * 并使用静态方法.valueOf()的方式将id字段转型为字符串。
         */
        name.setText(creature.getName());
        id.setText(String.valueOf(creature.getId()));

        // The URL is the creature icon base plus the id plus ".png"; for id 3 it is base +
        // "3.png". getContext() is cast to Activity for Glide.with.
        Glide
                .with((Activity)getContext())
                .load(MiniAide.app.getConfig().getCreatureIconUrl() + creature.getId() + ".png")
                .into(imgView);
    }

}
