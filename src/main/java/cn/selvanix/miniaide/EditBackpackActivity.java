/*
 * Lets the user fill the three bars of a backpack slot by slot and then save the result as a JSON
 * file or upload it to the server. onCreate picks the working Backpack and pads its bars. initView
 * then gives each bar an adapter that is built from the padded lists, so the slot objects the
 * editor changes are the ones that get saved. The launcher only redraws the row that changed.
 * showSave gathers title, description, exp and god, then calls saveCloud when cloudBackpack is set
 * and saveLocal otherwise. The activity finishes only after a successful write, or after a server
 * reply that passes checkResultJson.
 */
package cn.selvanix.miniaide;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selvanix.miniaide.adapter.BackpackEquipItemAdapter;
import cn.selvanix.miniaide.adapter.BackpackItemAdapter;
import cn.selvanix.miniaide.entity.Backpack;
import cn.selvanix.miniaide.entity.BackpackItem;
import cn.selvanix.miniaide.entity.CloudBackpack;
import cn.selvanix.miniaide.entity.LocalBackpack;
import cn.selvanix.miniaide.http.HttpEngine;
import cn.selvanix.miniaide.http.ObserverImplAndToast;
import cn.selvanix.miniaide.popup.SaveBackpackPopup;
import cn.selvanix.miniaide.utils.ActivityResultContractImpl;
import cn.selvanix.miniaide.utils.MiniAideUtils;
import cn.selvanix.miniaide.utils.MyFileUtils;
import cn.selvanix.miniaide.utils.MyToast;
import cn.selvanix.miniaide.utils.PopupUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.FileIOUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates a backpack, or edits the local one (EDIT_BACKPACK) or own cloud one (EDIT_BACKPACK and
 * EDIT_CLOUD_BACKPACK) that BackpackActivity put into MiniAide. Each slot opens
 * EditBackpackItemActivity on the slot itself. Saving returns OK with TYPE 1 for a local file, 2
 * for the cloud.
 */
public class EditBackpackActivity extends MiniAideActivity {
    /**
     * Set only when a local backpack is being edited; saveLocal reuses this object and its path,
     * so the existing file is overwritten.
     */
    private LocalBackpack localBackpack;
    /**
     * Set only when a cloud backpack is being edited; while it is non-null a save goes to the
     * server under its id.
     */
    private CloudBackpack cloudBackpack;
    /**
     * Working backpack for all three adapters; exp and god are written into it just before saving,
     * and it is what gets saved.
     */
    private Backpack backpack;
    private BackpackItemAdapter shortcutAdapter;
    private BackpackItemAdapter backpackAdapter;
    private BackpackEquipItemAdapter equipAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_backpack);
        Intent intent = getIntent();
        // When EDIT_BACKPACK is false, both source fields stay null, so the popup opens blank and
        // the save goes to a new local file.
        if (intent.getBooleanExtra("EDIT_BACKPACK", false)) {
            if (intent.getBooleanExtra("EDIT_CLOUD_BACKPACK", false)) {
                cloudBackpack = APP.getCloudBackpack();
            } else {
                localBackpack = APP.getLocalBackpack();
            }
            // Reached when MiniAide held no backpack of the requested kind, for example when
            // APP.getCloudBackpack() returned null.
            if (cloudBackpack == null && localBackpack == null) {
                MyToast.toast("获取参数失败");
                finish();
                return;
            }
            // A copy: only a save changes the handed record.
            backpack = JSON.parseObject(JSON.toJSONString(cloudBackpack != null ? cloudBackpack.getBackpack() : localBackpack.getBackpack()), Backpack.class);
            ((TextView) findViewById(R.id.activityTitle)).setText("编辑背包");
        } else {
            backpack = new Backpack();
        }
        // Bars get as many slots as makeBackpackFile writes: shortcut 8, backpack 30, equip 5.
        backpack.setShortcutBar(fill(backpack.getShortcutBar(), 8));
        backpack.setBackpackBar(fill(backpack.getBackpackBar(), 30));
        backpack.setEquipBar(fill(backpack.getEquipBar(), 5));
        initView();
    }

    /**
     * Returns a new list with the slots of bar first, padded with empty BackpackItem objects up to
     * size. A null bar gives size empty slots, and a longer bar is kept whole, never cut. Example:
     * 3 shortcut slots with size 8 gain 5 empty ones.
     */
    private static List<BackpackItem> fill(List<BackpackItem> bar, int size) {
        List<BackpackItem> slots = bar == null ? new ArrayList<>() : new ArrayList<>(bar);
        while (slots.size() < size) slots.add(new BackpackItem());
        return slots;
    }

    private void initView() {
        findViewById(R.id.finishActivity).setOnClickListener(v -> finish());
        findViewById(R.id.saveBackpack).setOnClickListener(v -> showSave());
        // Types 1 to 3 are the shortcut, backpack and equip bars, as EditBackpackItemActivity reads them.
        shortcutAdapter = new BackpackItemAdapter(backpack.getShortcutBar()) {
            @Override
            protected void doSelect(BackpackItem backpackItem, int location) {
                // location is the adapter position; it comes back in the result as POSITION so the
                // launcher can redraw this exact row.
                editItem(backpackItem, 1, location);
            }
        };
        backpackAdapter = new BackpackItemAdapter(backpack.getBackpackBar()) {
            @Override
            protected void doSelect(BackpackItem backpackItem, int location) {
                editItem(backpackItem, 2, location);
            }
        };
        equipAdapter = new BackpackEquipItemAdapter(backpack.getEquipBar()) {
            @Override
            protected void doSelect(BackpackItem backpackItem, int location) {
                editItem(backpackItem, 3, location);
            }
        };
        setBar(R.id.shortcutBar, shortcutAdapter);
        setBar(R.id.backpackBar, backpackAdapter);
        setBar(R.id.equipBar, equipAdapter);
    }

    /**
     * Every bar uses a 4-column grid; the 30-slot backpack bar therefore shows 8 rows, the last
     * holding 2 slots.
     */
    private void setBar(int viewId, RecyclerView.Adapter<?> adapter) {
        RecyclerView recyclerView = findViewById(viewId);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Passes the slot object itself through APP instead of the intent, so the editor works on the
     * very object the adapter shows; type and position go along so the result can name the row.
     */
    private void editItem(BackpackItem backpackItem, int type, int position) {
        APP.setBackpackItem(backpackItem);
        launcher.launch(new Intent(this, EditBackpackItemActivity.class)
                .putExtra("BACKPACK_ITEM_TYPE", type)
                .putExtra("BACKPACK_ITEM_POSITION", position));
    }

    /**
     * The slot editor changed the slot object itself, so only its row is redrawn.
     */
    private final ActivityResultLauncher<Intent> launcher = registerForActivityResult(new ActivityResultContractImpl(), result -> {
        // A cancelled edit carries no OK and redraws nothing; a missing POSITION falls back to row
        // 0, and an unknown TYPE redraws nothing.
        if (result == null || !result.getBooleanExtra("OK", false)) return;
        int position = result.getIntExtra("POSITION", 0);
        switch (result.getIntExtra("TYPE", 0)) {
            case 1:
                shortcutAdapter.notifyItemChanged(position);
                break;
            case 2:
                backpackAdapter.notifyItemChanged(position);
                break;
            case 3:
                equipAdapter.notifyItemChanged(position);
                break;
        }
    });

    private void showSave() {
        // For a new backpack both title and description are null, so the popup starts with empty
        // fields.
        String title = cloudBackpack != null ? cloudBackpack.getTitle() : localBackpack != null ? localBackpack.getTitle() : null;
        String description = cloudBackpack != null ? cloudBackpack.getDescription() : localBackpack != null ? localBackpack.getDescription() : null;
        PopupUtils.showBottomPopup(new SaveBackpackPopup(this, "保存背包", title, description,
                String.valueOf(backpack.getExp()), backpack.isGod()) {
            @Override
            protected void doSave(String title, String description, int exp, boolean god) {
                // exp and god are stored in backpack before the save branches, so both the file
                // and the uploaded JSON carry them.
                super.doSave(title, description, exp, god);
                backpack.setExp(exp);
                backpack.setGod(god);
                if (cloudBackpack != null) {
                    saveCloud(title, description);
                } else {
                    saveLocal(title, description);
                }
            }
        });
    }

    private void saveLocal(String title, String description) {
        // A new backpack has no LocalBackpack yet, so one is created and the file path comes fresh
        // from MyFileUtils; an edited one keeps its path.
        LocalBackpack saved = localBackpack != null ? localBackpack : new LocalBackpack();
        String path = saved.getPath() != null ? saved.getPath() : MyFileUtils.getNewLocalBackpackPath();
        saved.setTitle(title);
        saved.setDescription(description);
        saved.setBackpack(backpack);
        // The whole LocalBackpack, path field included, is written as JSON; only a true return
        // from writeFileFromString finishes the activity with TYPE 1.
        if (FileIOUtils.writeFileFromString(path, JSON.toJSONString(saved))) {
            MyToast.toast("保存成功");
            setResult(RESULT_OK, new Intent().putExtra("OK", true).putExtra("TYPE", 1));
            finish();
        } else {
            MyToast.toast("发生错误");
        }
    }

    private void saveCloud(String title, String description) {
        // Sends the record id together with the working backpack as a JSON string; cloudBackpack
        // itself is left unchanged here.
        HttpEngine.updateBackpack(cloudBackpack.getId(), title, description, JSON.toJSONString(backpack), new ObserverImplAndToast<JSONObject>() {
            @Override
            public void onNext(JSONObject resultJson) {
                // A reply that fails checkResultJson returns early, leaving the activity open and
                // no result set, so the user can save again.
                if (!MiniAideUtils.checkResultJson(resultJson, true)) {
                    return;
                }
                MyToast.toast("保存成功");
                setResult(RESULT_OK, new Intent().putExtra("OK", true).putExtra("TYPE", 2));
                finish();
            }
        });
    }
}
