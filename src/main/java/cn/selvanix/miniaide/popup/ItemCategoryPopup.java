/*
 * Centered picker that shows a list of ItemCategory entries in a three-column grid through
 * ItemCategoryAdapter. A tap reaches the adapter's doSelect, which this class routes to
 * setOnClickItem; by default that only dismisses, so callers override it to receive the chosen
 * category.
 */
package cn.selvanix.miniaide.popup;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selvanix.miniaide.R;
import cn.selvanix.miniaide.adapter.ItemCategoryAdapter;
import cn.selvanix.miniaide.entity.ItemCategory;

import com.lxj.xpopup.core.CenterPopupView;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择物品类型
 */
public class ItemCategoryPopup extends CenterPopupView {

    /**
     * Handed to the adapter as given; the no-argument constructor uses a new empty list, which
     * shows an empty grid.
     */
    List<ItemCategory> itemTypeList;

    public ItemCategoryPopup(@NonNull Context context) {
        super(context);
        itemTypeList = new ArrayList<>();
    }

    public ItemCategoryPopup(@NonNull Context context, List<ItemCategory> itemTypeList) {
        super(context);
        this.itemTypeList = itemTypeList;
    }

    @Override
    protected void onCreate() {
        super.onCreate();

        RecyclerView listView = findViewById(R.id.mRecyclerView);
        ItemCategoryAdapter adapter = new ItemCategoryAdapter(itemTypeList){
            @Override
            protected void doSelect(ItemCategory itemType) {
                setOnClickItem(itemType);
            }
        };

        listView.setAdapter(adapter);
        // Three columns per row; with seven categories the grid has rows of 3, 3 and 1.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(),3);
        listView.setLayoutManager(gridLayoutManager);
    }


    protected void setOnClickItem(ItemCategory itemType){
        dismiss();
    }
    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_item_category;
    }

    @Override
    protected int getMaxWidth() {
        return 0;
    }
}
