/*
 * Fills the large floating window with a searchable, paged, three-column grid of items whose id is
 * copied to the clipboard on tap. invoke finds the views, then loads the item data from a cached
 * file or, when the file is missing or its saved version is older than the app config's, from
 * HttpEngine.items, which also rewrites the cache. Both paths end in loadData, which parses on a
 * worker thread and then calls doLoad on the UI thread. loadItem filters into searchList and
 * resets paging, and loadPageData shows the current page.
 */
package cn.selvanix.miniaide.utils;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selvanix.miniaide.MiniAide;
import cn.selvanix.miniaide.R;
import cn.selvanix.miniaide.adapter.XfcItemsAdapter;
import cn.selvanix.miniaide.entity.Item;
import cn.selvanix.miniaide.http.HttpEngine;
import cn.selvanix.miniaide.http.ObserverImpl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.ClipboardUtils;
import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.lihang.ShadowLayout;
import com.lzf.easyfloat.EasyFloat;
import com.lzf.easyfloat.interfaces.OnInvokeView;
import com.lzf.easyfloat.utils.InputMethodUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

public class DmXfcOnInvokeView implements OnInvokeView{
    TextView loadingTextView ;
    View loadingView ;
    EditText editText ;
    View searchViewQr;
    RecyclerView mRecyclerView ;
    //分页翻页
    View fy1 , fy2 , fy3 ;
    //显示当前页 和总页数
    TextView fy2Text ;
    /**
     * Paging state: page is 1-based, size is items per page, rows is the count in searchList, and
     * totalPages is derived from rows and size.
     */
    int page = 1;
    int size = 60 ;
    int rows = 0 ;
    int totalPages ;
    //活动
    Activity context ;

    public DmXfcOnInvokeView(Activity context){
        this.context = context ;
    }

    @Override
    public void invoke(@NonNull View xfcInvokeView) {
       try {
           ShadowLayout xfcContent = xfcInvokeView.findViewById(R.id.xfcContent);
           // Sets xfcContent's height to the screen width; the catch lets setup go on if the view
           // or its layout params are not of the expected type.
           FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) xfcContent.getLayoutParams();
           layoutParams.height = ScreenUtils.getScreenWidth();
           xfcContent.setLayoutParams(layoutParams);
       }catch (Exception e){
           e.printStackTrace();
       }






        loadingTextView = xfcInvokeView.findViewById(R.id.loadingText);
        loadingView = xfcInvokeView.findViewById(R.id.loadingView);
        editText = xfcInvokeView.findViewById(R.id.editText);
        searchViewQr = xfcInvokeView.findViewById(R.id.searchViewQr);
        mRecyclerView = xfcInvokeView.findViewById(R.id.mRecyclerView);
        fy1 = xfcInvokeView.findViewById(R.id.fy1);
        fy2 = xfcInvokeView.findViewById(R.id.fy2);
        fy3 = xfcInvokeView.findViewById(R.id.fy3);
        fy2Text = xfcInvokeView.findViewById(R.id.fy2Text);
        View xfcTitleView = xfcInvokeView.findViewById(R.id.xfcTitleView);


        String filePath = PathUtils.getInternalAppFilesPath() + "/" + MyFileUtils.ITEMS_FILE ;


        int savedItemsVersion = AppConfig.getItemsVersion();
        //文件不存在、或者版本不一致是从网络获取
        if(!FileUtils.isFileExists(filePath) || savedItemsVersion < MiniAide.app.getConfig().getItemsVersion()){
            getItemsFromNetWork();
        }else{
            //从文件读取
            new Thread(this::getItemsFromFile).start();
        }

        xfcInvokeView.findViewById(R.id.closeXfc).setOnClickListener(view -> {
            // Collapses the window: hides the large float tagged "bDmFloat" and shows the small
            // "smDmFloat" one.
            EasyFloat.hide("bDmFloat");
            EasyFloat.show("smDmFloat");
        });

        xfcInvokeView.findViewById(R.id.closeAllXfc).setOnClickListener(view -> {
            // Removes both floats and clears the app's open flag.
            EasyFloat.dismiss("smDmFloat");
            EasyFloat.dismiss("bDmFloat");
            MiniAide.app.setOpenDmXfc(false);
        });


        editText.setOnFocusChangeListener((view, hasFocus) -> {
            // Asks EasyFloat to open the keyboard for the float tagged "bDmFloat" when the search
            // box gains focus.
            if(hasFocus) InputMethodUtils.openInputMethod(editText,"bDmFloat")  ;
        });

        mRecyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                // Touches on the list turn off window dragging so scrolling the grid does not move
                // the float; returning false lets the list still handle the touch.
                EasyFloat.dragEnable(false,"bDmFloat") ;
                return false;
            }

            @Override
            public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });

        xfcTitleView.setOnTouchListener((view, motionEvent) -> {
            // Touches on the title bar turn dragging back on; returning false leaves the event for
            // the view.
            EasyFloat.dragEnable(true,"bDmFloat");
            return false;
        });




    }


    private void getItemsFromNetWork(){
        HttpEngine.items(new ObserverImpl<ResponseBody>(){
            @Override
            public void onNext(ResponseBody responseBody) {

                // If reading the body throws, itemsData stays empty and that empty string still
                // goes to loadData, which then shows the failure text.
                String itemsData = "" ;
                try {
                    itemsData = responseBody.string();
                    responseBody.close() ;


                    //保存
                    String filePath = PathUtils.getInternalAppFilesPath() + "/" + MyFileUtils.ITEMS_FILE ;
                    FileIOUtils.writeFileFromString(filePath   , itemsData);
                    //保存版本
                    AppConfig.setItemsVersion(MiniAide.app.getConfig().getItemsVersion());

                } catch (Exception e) {
                    e.printStackTrace();
                }

                String finalItemsData = itemsData;
                new Thread(
                        ()-> loadData(finalItemsData)
                ).start();
            }
        });
    }

    private void getItemsFromFile(){
        try {
            String path = PathUtils.getInternalAppFilesPath() + "/" + MyFileUtils.ITEMS_FILE;
            loadData(FileIOUtils.readFile2String(path));
        }  catch (Exception e) {
            e.printStackTrace();
            // An exception thrown here falls back to a download; parse errors inside loadData are
            // caught on its own thread and never reach this catch.
            getItemsFromNetWork();
        }
    }

    /**
     * Full item list, replaced on each load; searchList may point to this same list.
     */
    List<Item> list ;

    private void loadData(String itemsData) {
        loadingView.setVisibility(View.VISIBLE);
        new Thread(() -> {
            try {
                // The text goes through MiniAideUtils.rc4 and the result is parsed as JSON whose
                // "item" field holds the array of Item objects.
                String result  = MiniAideUtils.rc4(itemsData);
                JSONObject jsonObject = JSONObject.parseObject(result);
                String itemsStr = jsonObject.getString("item");
                list = JSON.parseArray(itemsStr, Item.class);
                context.runOnUiThread(()->{
                    loadingView.setVisibility(View.GONE);
                    doLoad();
                });

            } catch (Exception e) {
                e.printStackTrace();
                context.runOnUiThread(()->{
                    // On any failure the loading view stays visible with this failure text.
                    loadingTextView.setText("加载失败");
                });

            }
        }).start();
    }


    private void doLoad(){

        // Shows every item first, then wires the paging and search buttons; this runs only once
        // list has been set.
        loadItem(null);
        fy1.setOnClickListener(view -> {
            if(page <= 1){
                page = 1 ;
                MyToast.toast("已是第一页");
            }else{
                page -- ;
                loadPageData();
            }
        });
        fy3.setOnClickListener(view -> {
            if(page == totalPages){
                MyToast.toast("没有更多了");
            }else{
                page ++ ;
                loadPageData();
            }
        });
        searchViewQr.setOnClickListener(view -> {
            // Search starts from page 1 again; loadItem resets page as well.
            page = 1 ;
            loadItem(editText.getText().toString());
        });
    }

    List<Item> searchList ;

    private void loadItem(String query){
        searchList = new ArrayList<>() ;
        // A null query keeps the full list; a non-null one matches the name or decimal id as a
        // substring, so "12" matches id 1203 and an empty query matches everything.
        if(query != null){
            for (Item item : list) {
                if(item.getName().contains(query) || String.valueOf(item.getId()).contains(query)) {
                    searchList.add(item);
                }
            }
        }else{
            //不变
            searchList = list ;
        }

        //处理分页
        page = 1 ;
        rows =  searchList.size() ;
        // Ceiling division: 125 rows with size 60 give 3 pages, 120 rows give 2, and 0 rows give
        // 0.
        totalPages = rows % size == 0?  rows / size : 1 + rows / size;
        // With no rows the grid keeps its previous adapter and only a toast shows.
        if(rows > 0){
            loadPageData();
        }else{
            MyToast.toast("无数据");
        }
    }

    private void loadPageData(){
        // Clamps page into 1..totalPages before slicing.
        if(page <= 0) page = 1 ;
        if(page > totalPages) page = totalPages ;

        List<Item> items = new ArrayList<>() ;
        for(int i = 0 ;i < size ; i ++){
            // Page 2 covers indexes 60 to 119; the loop stops at the end of searchList, so the
            // last page of 125 rows holds 5 items.
            int index = (size * (page - 1)) + i  ;
            if(index >= searchList.size() || index < 0) break;
            items.add(searchList.get(index)) ;
        }
        // A new adapter is built for every page; tapping an item copies its id as text and shows a
        // toast.
        XfcItemsAdapter xfcItemsAdapter = new XfcItemsAdapter(items) {
            @Override
            protected void doSelect(int id) {
                ClipboardUtils.copyText(String.valueOf(id));
                MyToast.toast("复制成功");
            }
        };


        String s = page + "/" + totalPages;
        fy2Text.setText(s);
        //绑定
        mRecyclerView.setAdapter(xfcItemsAdapter);
        // Lays the page out three items per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context,3);
        mRecyclerView.setLayoutManager(gridLayoutManager);
    }

}
