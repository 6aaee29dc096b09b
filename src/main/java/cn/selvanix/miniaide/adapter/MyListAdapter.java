/*
 * Generic base for single-layout lists: subclasses fill rows in convert and react to taps through
 * doSelect, and both do nothing here.
 */
package cn.selvanix.miniaide.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class MyListAdapter<T> extends BaseQuickAdapter<T, BaseViewHolder> {

    //初始化
    public MyListAdapter(int layoutResId, List<T> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, T item) {
    }

    public void doSelect(T item){

    }

}
