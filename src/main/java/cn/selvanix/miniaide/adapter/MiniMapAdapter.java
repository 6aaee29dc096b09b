/*
 * Binds each map's title and loads its icon synchronously during binding, from either a content
 * URI or a plain file path. The decoded bitmap, or null, is captured together with the icon view
 * and handed to doSelect on tap.
 */
package cn.selvanix.miniaide.adapter;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selvanix.miniaide.R;
import cn.selvanix.miniaide.entity.MiniMap;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class MiniMapAdapter extends BaseQuickAdapter<MiniMap, BaseViewHolder> {

    //初始化
    public MiniMapAdapter(List<MiniMap> data) {
        super(R.layout.list_mini_map, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, MiniMap item) {
        TextView mapTitle = helper.getView(R.id.mapTitle);
        ImageView mapIcon = helper.getView(R.id.mapIcon);
        mapTitle.setText(item.getTitle());

        Bitmap bitmap = null;
        InputStream is = null;
        try {
            // A null or empty path skips loading and shows the default map icon, and the bitmap
            // stays null.
            if(item.getMapIconPath() != null && item.getMapIconPath().length() > 0){
                // isUri picks the source: URIs are opened through the context's ContentResolver,
                // and anything else is read as a filesystem path.
                if(item.isUri()){
                    Uri uri = Uri.parse(item.getMapIconPath());
                    ContentResolver resolver = getContext().getContentResolver();
                    is = resolver.openInputStream(uri);
                }else {
                    is = new FileInputStream(item.getMapIconPath());
                }
                // decodeStream returns null when the data is not a decodable image, and that null
                // is both set on the view and passed to the click handler.
                bitmap = BitmapFactory.decodeStream(is);
                mapIcon.setImageBitmap(bitmap);
            }else {
                mapIcon.setImageResource(R.mipmap.def_map);
            }
        }catch (Exception e){
            // A failure shows the default icon, so the row still binds with its title and click
            // listener.
            e.printStackTrace();
            mapIcon.setImageResource(R.mipmap.def_map);
        }finally {
            try {
                // The stream stays null when no path was given or opening failed, so it is closed
                // only if it was actually opened.
                if(is != null){
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The lambda can capture only effectively final locals, and bitmap is reassigned above, so
        // it needs this copy.
        final Bitmap finalBitmap = bitmap;
        helper.getView(R.id.listItem).setOnClickListener((v)-> doSelect(item,mapIcon, finalBitmap));
    }

    protected void doSelect(MiniMap item,View mapIcon, Bitmap mapIconBitMap){

    }
}
