/*
 * Bottom sheet that shows a title and a vertical RecyclerView whose adapter each subclass supplies
 * through getMyListAdapter, plus a button that closes the sheet. The element type T is only passed
 * through to MyListAdapter.
 */
package cn.selvanix.miniaide.popup;

import android.content.Context;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selvanix.miniaide.R;
import cn.selvanix.miniaide.adapter.MyListAdapter;

import com.lxj.xpopup.core.BottomPopupView;
import com.lxj.xpopup.util.XPopupUtils;

public abstract class ListDialogPopup<T> extends BottomPopupView {

    private final String title;

    public ListDialogPopup(@NonNull Context context,String title) {
        super(context);
        this.title = title;
    }


    @Override
    protected void onCreate() {
        super.onCreate();
        TextView titleText = findViewById(R.id.title);
        RecyclerView recyclerView = findViewById(R.id.mRecyclerView);
        titleText.setText(title);
        // The adapter is requested here, during onCreate, so a subclass's data must be ready by
        // the time the popup is created.
        recyclerView.setAdapter(getMyListAdapter());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        findViewById(R.id.btn).setOnClickListener(v -> this.dismiss());
    }

    /**
     * getMyListAdapter
     */
    protected abstract MyListAdapter<T> getMyListAdapter();

    @Override
    protected int getMaxHeight() {
        // Caps the sheet at 85% of the screen height, truncated to whole pixels: a 2000-pixel
        // screen gives 1700.
        return (int) (XPopupUtils.getScreenHeight(getContext()) * .85f);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_list_dialog;
    }

}
