/*
 * Shows the mail entries stored in the current player's data file as a one-column list and opens
 * the detail editor to add or edit an entry. The file path is built from the configured game path
 * and id. The parsed JSON array is placed on MiniAide.app so that the detail screen edits that
 * same array, and tapping a row also places that row's JSON object there. When the editor reports
 * success through the launcher, loadData rereads the file and rebuilds the list, and onDestroy
 * clears both shared values.
 */
package cn.selvanix.miniaide;

import android.content.Intent;
import android.os.Bundle;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import cn.selvanix.miniaide.adapter.MiniEmailAdapter;
import cn.selvanix.miniaide.entity.MnEmailFile;
import cn.selvanix.miniaide.utils.ActivityResultContractImpl;
import cn.selvanix.miniaide.utils.AppConfig;
import cn.selvanix.miniaide.utils.MiniMapUtils;
import cn.selvanix.miniaide.utils.MyFileUtils;
import cn.selvanix.miniaide.utils.MyToast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class EditEmailActivity extends MiniAideActivity {

    private RecyclerView mRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_email);
        initView();
        initData();
    }

    private void initView() {
        mRecyclerView = findViewById(R.id.mRecyclerView);

        findViewById(R.id.finishActivity).setOnClickListener(view -> finish());
        findViewById(R.id.addEmail).setOnClickListener(view -> launcher.launch(new Intent(EditEmailActivity.this,EditEmailDetailActivity.class)));
    }

    /**
     * Checks the configured game path and id before loading. If either is missing, the screen
     * shows a toast and closes; without this check, loadData would return silently and leave an
     * empty screen.
     */
    private void initData() {
        String miniGamePath = AppConfig.getMiniGamePath();
        String miniId = AppConfig.getMiniId();

        if (miniGamePath == null) {
            MyToast.toast("未设置平台");
            finish();
            return;
        }

        if (miniId== null) {
            MyToast.toast("未设置迷你号");
            finish();
            return;
        }

        loadData();
    }

    /**
     * Rebuilds the whole list from the file on every call, which is why the launcher callback
     * reuses it after the editor saves. Any read, parse or cast error is only printed, so the
     * adapter that was already shown stays in place.
     */
    private void loadData() {
        String miniGamePath = AppConfig.getMiniGamePath();
        String miniId = AppConfig.getMiniId();

        if (miniGamePath == null || miniId== null) {
            return;
        }
        try {
            JSONArray jsonArray = JSON.parseArray(MyFileUtils.readFile(MiniMapUtils.judgeGetPath(miniGamePath, "/data/u" + miniId + ".acm")));

            // A null parse result becomes an empty array. This keeps the shared array non-null for
            // the editor, and the list then shows only the empty view.
            if (jsonArray == null) {
                jsonArray = new JSONArray();
            }
            // EditEmailDetailActivity modifies this same array, then writes it back to the file.
            MiniAide.app.setEmailArray(jsonArray);
            List<MnEmailFile> list = new ArrayList<>();

            // Each element is cast to JSONObject, so an element that is not an object throws and
            // aborts the whole load through the catch below.
            for (Object o : jsonArray) {
                MnEmailFile email = new MnEmailFile();
                JSONObject jsonObject = (JSONObject) o;

                email.setTitle(jsonObject.getString("title"));
                email.setContent(jsonObject.getString("content"));
                list.add(email);
            }
            // An effectively final copy, so the anonymous adapter can capture it. Row positions
            // equal array indices because each element gets exactly one row.
            JSONArray finalJsonArray = jsonArray;

            MiniEmailAdapter miniEmailAdapter = new MiniEmailAdapter(list) {
                @Override
                protected void onClickItem(int position) {
                    super.onClickItem(position);
                    // The editor reads this object, and on save it replaces the array entry at the
                    // EMAIL_POSITION index with the edited JSON.
                    MiniAide.app.setEmailObject(finalJsonArray.getJSONObject(position));
                    launcher.launch(new Intent(EditEmailActivity.this,EditEmailDetailActivity.class).putExtra("IS_EDIT_EMAIL",true).putExtra("EMAIL_POSITION",position));
                }
            };

            // One column.
            StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(1,
                    StaggeredGridLayoutManager.VERTICAL);

            mRecyclerView.setLayoutManager(staggeredGridLayoutManager);
            mRecyclerView.setAdapter(miniEmailAdapter);
            miniEmailAdapter.setEmptyView(R.layout.list_item_empty);
            miniEmailAdapter.addFooterView(getLayoutInflater().inflate(R.layout.footer_view, mRecyclerView, false));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 返回
     */
    private final ActivityResultLauncher<Intent> launcher = registerForActivityResult(new ActivityResultContractImpl(), new ActivityResultCallback<Intent>() {
        @Override
        public void onActivityResult(Intent result) {
            if(result == null){
                return;
            }
            // Only a result carrying OK=true triggers the reload. The editor sets that extra only
            // after a successful write, so leaving the editor without saving does not reload.
            if(result.getBooleanExtra("OK",false)){
                loadData();
            }
        }
    });

    /**
     * 在activity销毁时清空数据
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the shared state means an editor opened later without this screen finds a null
        // array and closes.
        MiniAide.app.setEmailArray(null);
        MiniAide.app.setEmailObject(null);
    }
}
