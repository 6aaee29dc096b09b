/*
 * Renders each game entry with its name, version and package, plus a colored badge showing which
 * directory kind holds its data and the entry's icon. Taps on the row go to select.
 */
package cn.selvanix.miniaide.adapter;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selvanix.miniaide.R;
import cn.selvanix.miniaide.entity.MiniWorld;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lihang.ShadowLayout;

import java.util.List;

public class MiniWorldAdapter extends BaseQuickAdapter<MiniWorld, BaseViewHolder> {

    //初始化
    public MiniWorldAdapter(List<MiniWorld> data) {
        super(R.layout.list_mini_world, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, MiniWorld item) {
        TextView miniGameName= helper.getView(R.id.miniGameName);
        TextView miniGameVersion= helper.getView(R.id.miniGameVersion);
        TextView miniGamePackage= helper.getView(R.id.miniGamePackage);
        TextView miniGamePathType= helper.getView(R.id.miniGamePathType);
        ShadowLayout miniGamePathTypeColor= helper.getView(R.id.miniGamePathTypeColor);
        ImageView miniGameIcon=helper.getView(R.id.miniGameIcon);

        String miniGamePackageTxt = "包名："+item.getAppPackage();


        miniGameName.setText(item.getAppName());
        // The version is shown as given, with no label, unlike the package line above.
        miniGameVersion.setText(item.getAppVersion());
        miniGamePackage.setText(miniGamePackageTxt);

        // isAndroidData picks the badge: true gives the "数据目录" label on green, false gives "本地目录"
        // on blue. Both branches set text and color, so a reused row never keeps the other state.
        if(item.isAndroidData()){
            miniGamePathType.setText("数据目录");
            miniGamePathTypeColor.setLayoutBackground(Color.parseColor("#81C784"));
        }else {
            miniGamePathType.setText("本地目录");
            miniGamePathTypeColor.setLayoutBackground(Color.parseColor("#4FC3F7"));
        }
        Drawable icon = item.getIcon();
        // Without an icon the layout's default icon is shown.
        if(icon!=null){
            miniGameIcon.setImageDrawable(icon);
        }else {
            miniGameIcon.setImageResource(R.mipmap.ic_launcher);
        }

        helper.getView(R.id.listItem).setOnClickListener(v->select(item));
    }

    /**
     * Empty by default, so a tap only acts when a subclass overrides this.
     */
    protected void select(MiniWorld item){

    }
}
