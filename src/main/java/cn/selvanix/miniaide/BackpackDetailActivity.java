/*
 * Shows one cloud backpack held on the app object: title, description, use count, id, picture,
 * optional god and experience marks, and three item grids. initData reads
 * MiniAide.app.getCloudBackpack(), so that value must be set before this screen opens; when it is
 * null, the screen shows a toast and closes. The equipment and shortcut bars show eight items per
 * row and the backpack bar six, each through its own BackpackItemSmallAdapter.
 */
package cn.selvanix.miniaide;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selvanix.miniaide.adapter.BackpackItemSmallAdapter;
import cn.selvanix.miniaide.entity.BackpackItem;
import cn.selvanix.miniaide.entity.CloudBackpack;
import cn.selvanix.miniaide.utils.MyToast;

import com.bumptech.glide.Glide;

import java.util.List;

public class BackpackDetailActivity extends MiniAideActivity {

    private RecyclerView mRecyclerView;
    private RecyclerView mRecyclerView1;
    private RecyclerView mRecyclerView2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_backpack_detail);

        // initView fills the three RecyclerView fields that the load methods called from initData
        // use, so it must run first.
        initView();
        initData();

    }


    private void initView() {

        mRecyclerView = findViewById(R.id.mRecyclerView);
        mRecyclerView1 = findViewById(R.id.mRecyclerView1);
        mRecyclerView2 = findViewById(R.id.mRecyclerView2);

        findViewById(R.id.finishActivity).setOnClickListener(v -> {
            finish();
        });

    }

    private void initData() {

        CloudBackpack data = MiniAide.app.getCloudBackpack();

        if (data == null){
            MyToast.toast("获取参数失败");
            // finish only schedules the close, so the return is needed to keep the null data from
            // being read below.
            finish();
            return;
        }

        // A null, empty or whitespace-only description, such as three spaces, gives the
        // placeholder text; any other description is shown untrimmed.
        String descriptionText = "简介："
                + (data.getDescription() != null && data.getDescription().trim().length() > 0 ? data.getDescription() : "暂无简介");

        String useCountText = "累计使用：" + data.getDownload() + "次";

        String idText = "背包编号：" + data.getId();

        TextView backpackTitle = findViewById(R.id.backpackTitle);
        TextView backpackDescription = findViewById(R.id.backpackDescription);
        TextView backpackUseCount = findViewById(R.id.backpackUseCount);
        TextView backpackId = findViewById(R.id.backpackId);
        ImageView figure = findViewById(R.id.figure);
        View backpackGod = findViewById(R.id.backpackGod);
        TextView backpackExp = findViewById(R.id.backpackExp);
        View backpackExpView = findViewById(R.id.backpackExpView);

        backpackTitle.setText(data.getTitle());
        backpackDescription.setText(descriptionText);
        backpackUseCount.setText(useCountText);
        backpackId.setText(idText);
        // Glide loads the picture in the background and ties the request to this activity's
        // lifecycle.
        Glide.with(this).load(data.getFigureUrl()).into(figure);

        // The god mark and the experience row are only ever made visible here, never hidden.
        if (data.getBackpack().isGod()){
            backpackGod.setVisibility(View.VISIBLE);
        }

        // An experience of zero or less leaves the row as laid out; 120 shows as 120 followed by
        // the experience suffix.
        if(data.getBackpack().getExp() > 0){
            backpackExp.setText(data.getBackpack().getExp()+"经验");
            backpackExpView.setVisibility(View.VISIBLE);
        }

        List<BackpackItem> equipList = data.getBackpack().getEquipBar();
        List<BackpackItem> backpackList = data.getBackpack().getBackpackBar();
        List<BackpackItem> shortcutList = data.getBackpack().getShortcutBar();

        loadEquipList(equipList);
        loadBackpackList(backpackList);
        loadShortcutList(shortcutList);

    }

    private void loadShortcutList(List<BackpackItem> shortcutList) {

        BackpackItemSmallAdapter mAdapter = new BackpackItemSmallAdapter(shortcutList);

        // With eight columns, a list of 10 items fills one full row and two cells of a second row.
        GridLayoutManager mLayoutMgr = new GridLayoutManager(this, 8);


        mRecyclerView1.setLayoutManager(mLayoutMgr);

        // mRecyclerView1 holds the shortcut bar, mRecyclerView2 the backpack bar, and
        // mRecyclerView the equipment bar.
        mRecyclerView1.setAdapter(mAdapter);

    }

    private void loadBackpackList(List<BackpackItem> backpackList) {
        BackpackItemSmallAdapter mAdapter = new BackpackItemSmallAdapter(backpackList);

        GridLayoutManager mLayoutMgr = new GridLayoutManager(this, 6);

        mRecyclerView2.setLayoutManager(mLayoutMgr);

        mRecyclerView2.setAdapter(mAdapter);
    }

    private void loadEquipList(List<BackpackItem> equipList) {

        BackpackItemSmallAdapter mAdapter = new BackpackItemSmallAdapter(equipList);

        GridLayoutManager mLayoutMgr = new GridLayoutManager(this, 8);

        mRecyclerView.setLayoutManager(mLayoutMgr);

        mRecyclerView.setAdapter(mAdapter);
    }
}
