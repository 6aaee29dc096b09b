/*
 * Loads the full creature list from the server once and shows it in a two-column grid, with a
 * search popup that filters the loaded list on the device. initData fetches the list and parses it
 * into creatureList, then searchData(null) shows all of it, and the search button reuses
 * searchData with the typed text. Each display builds a new adapter over the chosen list, and
 * loadingView and mRecyclerView are toggled so that only one of them is visible.
 */
package cn.selvanix.miniaide;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selvanix.miniaide.adapter.CreatureAdapter;
import cn.selvanix.miniaide.entity.Creature;
import cn.selvanix.miniaide.http.HttpEngine;
import cn.selvanix.miniaide.http.ObserverImpl;
import cn.selvanix.miniaide.popup.InputDialogPopup;
import cn.selvanix.miniaide.utils.MiniAideUtils;
import cn.selvanix.miniaide.utils.MyToast;
import cn.selvanix.miniaide.utils.PopupUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述 生物代码
 */
public class CreatureCodeActivity extends MiniAideActivity {
    private View loadingView;
    private RecyclerView mRecyclerView;
    /**
     * Starts empty and is replaced by the parsed server list; every search filters this full list,
     * not what is currently on screen.
     */
    private List<Creature> creatureList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_creature_code);
        initView();
        initData();
    }

    private void initView() {
        mRecyclerView = findViewById(R.id.mRecyclerView);
        loadingView = findViewById(R.id.loadingView);

        // 关闭
        findViewById(R.id.finishActivity).setOnClickListener(v -> finish());
        // 搜索
        findViewById(R.id.queryItems).setOnClickListener(v -> doShowSearch());
    }

    private void initData() {
        // Stops before sending any request when the app has no config.
        if (MiniAide.app.getConfig() == null) {
            MyToast.toast(getString(R.string.toast_config_error));
            return;
        }

        HttpEngine.findAllCreature(new ObserverImpl<JSONObject>() {
            @Override
            public void onNext(JSONObject json) {
                try {
                    // When the result fails the check, the method returns and the list is left
                    // unchanged.
                    if (!MiniAideUtils.checkResultJson(json, true)) return;
                    String data = MiniAideUtils.getResultJsonData(json);
                    creatureList = JSON.parseArray(data, Creature.class);
                    searchData(null);
                } catch (Exception e) {
                    e.printStackTrace();
                    loadingView.setVisibility(View.GONE);
                    MyToast.toast("格式化数据失败");
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                MyToast.toast(getString(R.string.toast_http_error));
            }
        });
    }

    /**
     * 显示搜索框
     */
    private void doShowSearch() {
        // Nothing to search until the list has loaded.
        if (creatureList == null) return;
        // The hint shows the loaded count; for example, 共25个生物 when 25 creatures are loaded.
        PopupUtils.showBottomPopup(new InputDialogPopup(this, "搜索生物",
                "请输入名称或Id，共" + creatureList.size() + "个生物",
                "关闭", "搜索", InputType.TYPE_CLASS_TEXT) {
            @Override
            protected void rBtnOnClick(@NonNull String input, Boolean isEmpty) {
                dismiss();
                searchData(input);
            }
        });
    }

    /**
     * 搜索生物
     *
     * @param input String 关键词，为null时显示全部
     */
    private void searchData(String input) {
        loadingView.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.GONE);

        List<Creature> filterList = new ArrayList<>();

        if (input != null) {
            for (Creature creature : creatureList) {
                // Matches a substring of the name or of the decimal id, so input 12 matches ids
                // 12, 112 and 120, and empty input matches every creature.
                if (creature.getName().contains(input) || String.valueOf(creature.getId()).contains(input)) {
                    filterList.add(creature);
                }
            }
            // With no match, the previous grid is shown again unchanged, because its adapter is
            // not replaced.
            if (filterList.size() <= 0) {
                MyToast.toast("暂无数据");
                mRecyclerView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                return;
            }

            loadData(filterList);
        } else {
            loadData(creatureList);
        }
    }

    private void loadData(List<Creature> data) {
        // Every call sets a new adapter and a new two-column GridLayoutManager.
        CreatureAdapter adapter = new CreatureAdapter(data);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setLayoutManager(layoutManager);

        mRecyclerView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
    }

}
