/*
 * Shows the item catalog in a two-column grid, 100 items per page. initData uses the cached items
 * file when its stored version is at least the configured one; otherwise it downloads the data and
 * caches it. parseJsonToList runs the text through MiniAideUtils.rc4 and reads the item and
 * itemCategory arrays. loadData filters into list and resets paging, loadPageData cuts out the
 * current page, and doLoadPageData shows it on the UI thread. Tapping an item returns its id as
 * the activity result when IS_ADD_ITEM is set, and otherwise copies the id to the clipboard.
 */
package cn.selvanix.miniaide;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selvanix.miniaide.adapter.ItemsAdapter;
import cn.selvanix.miniaide.entity.Item;
import cn.selvanix.miniaide.entity.ItemCategory;
import cn.selvanix.miniaide.http.HttpEngine;
import cn.selvanix.miniaide.http.ObserverImpl;
import cn.selvanix.miniaide.popup.InputDialogPopup;
import cn.selvanix.miniaide.popup.ItemCategoryPopup;
import cn.selvanix.miniaide.utils.AppConfig;
import cn.selvanix.miniaide.utils.MiniAideUtils;
import cn.selvanix.miniaide.utils.MyFileUtils;
import cn.selvanix.miniaide.utils.MyToast;
import cn.selvanix.miniaide.utils.PopupUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.ClipboardUtils;
import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.PathUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

public class ItemsActivity extends MiniAideActivity {

    private RecyclerView mRecyclerView;
    private TextView fyText;
    private View loadingView,fyView;
    /**
     * itemList holds the full catalog. list is the current filtered view and may be the same
     * object as itemList.
     */
    private List<Item> itemList,list;
    private List<ItemCategory> itemCategories;
    /**
     * page is 1-based, size is the page length, and rows is the number of items in list.
     */
    int page = 1,size = 100,rows = 0;
    private int totalPages;
    boolean showSearch;
    boolean isAddItem;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_items);
        Intent intent = getIntent();
        showSearch = intent.getBooleanExtra("SHOW_SEARCH",false);
        isAddItem = intent.getBooleanExtra("IS_ADD_ITEM",false);
        initView();
        initData();
    }

    private void initView(){
        mRecyclerView = findViewById(R.id.mRecyclerView);
        loadingView = findViewById(R.id.loadingView);
        fyText = findViewById(R.id.fyText);
        fyView = findViewById(R.id.fyView);
        findViewById(R.id.finishActivity).setOnClickListener( v-> {
            finish();
        });
    }

    private void showCategoryDialog(){
        // Nothing to filter until the items have loaded.
        if(itemCategories == null) return;
        PopupUtils.showCenterPopup(new ItemCategoryPopup(this,itemCategories){
            @Override
            protected void setOnClickItem(ItemCategory itemCategory) {
                super.setOnClickItem(itemCategory);
                page = 1;
                // Filtering runs off the UI thread. loadData posts its view changes back through
                // runOnUiThread.
                new Thread(()->{
                    loadData(null,itemCategory.getId());
                }).start();
            }
        });
    }

    private void doShowSearch(){
        // itemList stays null until parsing has finished, so search is unavailable before then.
        if(itemList == null) return;
        PopupUtils.showBottomPopup(new InputDialogPopup(this,"搜索物品","请输入名称或Id，共" + itemList.size() + "个物品","关闭","搜索",InputType.TYPE_CLASS_TEXT){
            @Override
            protected void rBtnOnClick(String itemName, Boolean isEmpty) {
                dismiss();
                page = 1;
                new Thread(()->{
                    // Category -1 with a name takes the search branch. An empty name matches every
                    // item, since contains with an empty string is always true.
                    loadData(itemName,-1);
                }).start();
            }
        });
    }

    private void showFyDialog(){
        PopupUtils.showBottomPopup(new InputDialogPopup(this,"跳转页数","请输入页数","关闭","确认",InputType.TYPE_CLASS_NUMBER){
            @Override
            protected void rBtnOnClick(String s, Boolean isEmpty) {
                if(isEmpty){
                    MyToast.toast("请输入页数");
                }else{
                    try {
                        // Out-of-range numbers are clamped in loadPageData. For example, 0 becomes
                        // 1, and 50 becomes 7 when there are 7 pages.
                        page = Integer.parseInt(s);
                    } catch (NumberFormatException e) {
                        MyToast.toast("请输入页数");
                        return;
                    }
                    dismiss();
                    loadPageData();
                }
            }
        });
    }

    private void doFyR(){
        // loadPageData clamps page to totalPages, so equality marks the last page.
        if(page == totalPages){
            MyToast.toast("没有更多了");
        }else {
            page++;
            loadPageData();
        }
    }

    private void doFyL(){
        if(page <= 1){
            page = 1;
            MyToast.toast("已是第一页");
        }else {
            page--;
            loadPageData();
        }
    }

    private void initData(){
        MiniAide app = MiniAide.app;
        // Without config the buttons are never bound and nothing is loaded.
        if(app.getConfig() == null){
            MyToast.toast(getString(R.string.toast_config_error));
            return;
        }
        findViewById(R.id.fyBtnL).setOnClickListener(view -> {
            doFyL();
        });
        findViewById(R.id.fyBtnR).setOnClickListener(view -> {
            doFyR();
        });
        findViewById(R.id.fyBtnC).setOnClickListener(view -> {
            showFyDialog();
        });

        findViewById(R.id.queryItems).setOnClickListener(view -> {
            doShowSearch();
        });
        findViewById(R.id.itemCategory).setOnClickListener(view -> {
            showCategoryDialog();
        });
        String currItemsPath = PathUtils.getInternalAppFilesPath() + "/" + MyFileUtils.ITEMS_FILE;
        int itemsVersion = AppConfig.getItemsVersion();
        // The cached copy is used when its stored version is at least the version in the app
        // config. The file is read on a new thread, while the download runs through HttpEngine's
        // callback.
        if(FileUtils.isFileExists(currItemsPath) && itemsVersion >= app.getConfig().getItemsVersion()){ //判断本地版本是最新的
            new Thread(()->{
                getItemsFromFile();
            }).start();
        }else{
            getItemsFromNetWork();
        }
    }

    private void getItemsFromNetWork(){
        HttpEngine.items(new ObserverImpl<ResponseBody>() {
            @Override
            public void onNext(ResponseBody responseBody) {
                String respbody = "";
                try {
                    respbody = responseBody.string();
                    responseBody.close();
                    String currItemsPath = PathUtils.getInternalAppFilesPath() + "/" + MyFileUtils.ITEMS_FILE;
                    // The file is written before the version is stored. If the write throws, the
                    // old version stays, and the next launch downloads again.
                    FileIOUtils.writeFileFromString(currItemsPath,respbody);
                    AppConfig.setItemsVersion(MiniAide.app.getConfig().getItemsVersion());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // If reading the body failed, the string is empty, and parseJsonToList then fails
                // with its error toast.
                String finalRespbody = respbody;
                new Thread(()->{
                    parseJsonToList(finalRespbody);
                }).start();
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                MyToast.toast(getString(R.string.toast_http_error));
            }
        });
    }

    private void getItemsFromFile(){
        try {
            String str = FileIOUtils.readFile2String(PathUtils.getInternalAppFilesPath() + "/" + MyFileUtils.ITEMS_FILE);
            parseJsonToList(str);
        } catch (Exception e) {
            e.printStackTrace();
            // Only file-read failures reach this point, because parseJsonToList catches its own
            // errors.
            getItemsFromNetWork();
        }
    }

    private void parseJsonToList(String str){
        try{
            // The raw text goes through rc4 before JSON parsing. The result must have item and
            // itemCategory keys.
            JSONObject json = JSONObject.parseObject(MiniAideUtils.rc4(str));
            itemList = JSON.parseArray(json.getString("item"),Item.class);
            itemCategories = JSON.parseArray(json.getString("itemCategory"),ItemCategory.class);
            // Id -1 is the entry that shows everything. loadData treats -1 as no category filter.
            itemCategories.add(0,new ItemCategory(-1,"全部"));
            // Runs on the caller's background thread.
            loadData(null,-1);
            // With SHOW_SEARCH set, the search popup opens only after the data exists.
            if(showSearch){
                this.runOnUiThread(() -> {
                    doShowSearch();
                });
            }
        }catch (Exception e){
            e.printStackTrace();
            this.runOnUiThread(() -> {
                MyToast.toast("格式化数据失败");
            });
        }
    }

    private void loadData(String name,int categoryId){
        this.runOnUiThread(this::showLoading);
        list = new ArrayList<Item>();
        // There are three cases. A category alone filters by category, a name searches names and
        // ids and ignores the category, and neither shows the whole catalog.
        if(categoryId != -1 && name == null){
            for(Item item : itemList){
                // The null check guards against unboxing a missing Integer category.
                if(item.getCategory() != null && item.getCategory() == categoryId){
                    list.add(item);
                }
            }
        }else if(name != null){
            for(Item item : itemList){
                if(item.getName().contains(name) || String.valueOf(item.getId()).contains(name)){
                    list.add(item);
                }
            }
        }else{
            list = itemList;
        }
        page = 1;
        rows = list.size();
        // Ceiling division, so 250 rows give 2 full pages plus a remainder, making 3 pages, while
        // 200 rows give 2.
        totalPages = rows % size == 0 ? rows / size : rows / size + 1;
        if(rows > 0){
            loadPageData();
        }else {
            this.runOnUiThread(() -> {
                loadingView.setVisibility(View.GONE);
                MyToast.toast("暂无数据");
            });
        }

    }

    private void showLoading(){
        loadingView.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.GONE);
        fyView.setVisibility(View.GONE);
    }

    /**
     * Called from the button handlers on the UI thread and from loadData on a background thread.
     * It clamps page and then copies one slice.
     */
    private void loadPageData(){
        if(page <= 0){
            page = 1;
        }
        if(page > totalPages){
            page = totalPages;
        }
        List<Item> lItems = new ArrayList<Item>();
        for(int i = 0;i < size;i++){
            // On page 3 of 250 items, j runs from 200 to 249, and the loop breaks when j reaches
            // 250.
            int j = size * (page - 1) + i;
            if(j < list.size() && j >= 0){
                lItems.add(list.get(j));
            }else{
                break;
            }
        }
        // Views may only be touched on the UI thread, so the adapter is built there.
        this.runOnUiThread(() -> {
            doLoadPageData(lItems);
        });
    }

    private void doLoadPageData(List<Item> items){

        // A new adapter is created for each page, and selection depends on isAddItem.
        ItemsAdapter itemsAdapter = new ItemsAdapter(items){
            @Override
            public void doSelect(Item item) {
                if(isAddItem){
                    setResult(RESULT_OK,new Intent().putExtra("OK",true).putExtra("ITEM_ID",item.getId()));
                    finish();
                }else {
                    ClipboardUtils.copyText(String.valueOf(item.getId()));
                    MyToast.toast("已复制");
                }
            }
        };
        String fyTextStr = page + "/" + totalPages;
        fyText.setText(fyTextStr);
        mRecyclerView.setAdapter(itemsAdapter);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this,2);
        mRecyclerView.setLayoutManager(gridLayoutManager);

        mRecyclerView.setVisibility(View.VISIBLE);
        fyView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        // Clearing the flag on the app object means this toast appears once for non-VIP users.
        if(MiniAide.app.isShowVipToast() && MiniAide.app.getUser_2() != null && !MiniAide.app.getUser_2().isVip()){
            MyToast.toast("开通会员可显示图标");
            MiniAide.app.setShowVipToast(false);
        }
    }
}
