/*
 * Lists mod files with a name and a description, and loads a remote image with Glide when one is
 * given, hiding the image area otherwise. Taps pass the mod to onClickItem.
 */
package cn.selvanix.miniaide.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selvanix.miniaide.R;
import cn.selvanix.miniaide.entity.ModFile;

import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class ModFileAdapter extends BaseQuickAdapter<ModFile, BaseViewHolder> {

    //初始化
    public ModFileAdapter(List<ModFile> data) {
        super(R.layout.list_item_mod_file, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ModFile item) {
        TextView modTitle = helper.getView(R.id.modTitle);
        TextView modDescription = helper.getView(R.id.modDescription);
        ImageView modIcon = helper.getView(R.id.modIcon);

        View imgView = helper.getView(R.id.imgView);

        modTitle.setText(item.getName());
        // An empty or null description shows the placeholder "暂无描述" after the prefix.
        modDescription.setText("描述："+(StringUtils.isEmpty(item.getDescription())?"暂无描述":item.getDescription()));

        // Only null hides the image area; an empty URL still shows it and is handed to Glide.
        // Setting visibility in both branches keeps a recycled row from keeping the previous row's
        // state.
        if(item.getImageUrl()!=null){
            imgView.setVisibility(View.VISIBLE);

            Glide.with((Activity)getContext())
                    .load(item.getImageUrl())
                    .into(modIcon);
        }else{
            imgView.setVisibility(View.GONE);
        }

        /*设置监听---------*/
        View listItem = helper.getView(R.id.listItem);
        listItem.setOnClickListener((v)->{
            onClickItem(item);
        });
    }

    protected void onClickItem(ModFile item){

    }
}
