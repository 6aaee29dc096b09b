/*
 * Shows a fixed list of ready-made Views as pager pages. The page object for each position is the
 * View itself, so isViewFromObject is an identity check, and the adapter adds and removes the same
 * instances as pages come and go.
 */
package cn.selvanix.miniaide.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

public class AdapterViewPager extends PagerAdapter {
    private final ArrayList<View> viewLists;
    public AdapterViewPager(ArrayList<View> viewLists) {
        this.viewLists = viewLists;
    }

    @Override
    public int getCount() {
        // A null list gives zero pages.
        return viewLists != null ? viewLists.size() : 0;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    // 1、viewpager的instantiateItem方法创建要显示的子View
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int i) {
        // The stored View is attached as it is. destroyItem detaches it again, so it can be
        // attached once more when the page comes back.
        container.addView(viewLists.get(i)); // 添加子View到父容器中
        return viewLists.get(i);
    }

    // 2、销毁Item
    @Override
    public void destroyItem(@NonNull ViewGroup container, int i, @NonNull Object object) {
        // Removes by position the same instance that instantiateItem added.
        container.removeView(viewLists.get(i));
    }
}
