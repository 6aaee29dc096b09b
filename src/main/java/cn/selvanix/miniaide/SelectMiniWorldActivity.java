/*
 * Finds installed game platforms that have a miniplay data folder and returns the chosen one to
 * the caller. getData runs on a worker thread. On Android 11 (R) and later it enumerates
 * Android/data through the external storage documents provider and posts per-entry progress to
 * handler. On earlier versions it scans a miniplay folder on shared storage and each Android/data
 * package's files/miniplay with File. Both paths fill the list through listAddData, loadInView
 * then shows it on the UI thread, and picking an item finishes with OK, SELECT (the package) and
 * GAME_PATH (a folder path or URI).
 */
package cn.selvanix.miniaide;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.DocumentsContract;
import android.view.View;
import android.widget.TextView;

import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selvanix.miniaide.adapter.MiniWorldAdapter;
import cn.selvanix.miniaide.entity.MiniWorld;
import cn.selvanix.miniaide.utils.MyToast;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.PathUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

//选择游戏平台
public class SelectMiniWorldActivity extends MiniAideActivity {

    private RecyclerView mRecyclerView;
    private View loadingView;
    private TextView msgView;
    private TextView progressTextView;
    /**
     * Main-looper handler that receives progress from the worker thread; it must exist before
     * getData runs, which initData ensures by creating it first.
     */
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_mini_world);
        initView();
        initData();
    }

    private void initView() {
        mRecyclerView = findViewById(R.id.mRecyclerView);
        loadingView = findViewById(R.id.loadingView);
        msgView = findViewById(R.id.msg);
        progressTextView = findViewById(R.id.progressText);
        findViewById(R.id.finishActivity).setOnClickListener(v -> finish());
    }

    private void initData() {
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                String value = (String) msg.obj;
                String progressText = "正在加载：" + msg.arg1 + "%";
                msgView.setText(value);
                progressTextView.setText(progressText);
            }
        };
        new Thread(this::getData).start();
    }

    private void getData() {
        List<MiniWorld> dataList = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            getMiniGameListByDocumentFile(dataList);
        } else {
            getMiniGameListByFile(dataList);
        }
        runOnUiThread(() -> loadInView(dataList));
    }

    private void loadInView(List<MiniWorld> dataList) {
        MiniWorldAdapter worldAdapter = new MiniWorldAdapter(dataList) {
            @Override
            protected void select(MiniWorld item) {
                setResult(RESULT_OK, new Intent()
                        .putExtra("OK", true)
                        .putExtra("SELECT", item.getAppPackage())
                        .putExtra("GAME_PATH", item.getAppPath()));
                finish();
            }
        };
        mRecyclerView.setAdapter(worldAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // With an empty view set, a scan that finds nothing shows the empty layout instead of a
        // blank list.
        worldAdapter.setEmptyView(R.layout.list_item_empty);
        worldAdapter.addFooterView(getLayoutInflater().inflate(R.layout.footer_view, mRecyclerView, false));
        loadingView.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);
    }

    //获取可以使用的游戏列表-通过File
    private void getMiniGameListByFile(List<MiniWorld> dataList) {
        // Scans two roots: a miniplay folder directly on shared storage, whose entries are flagged
        // isAndroidData false, and Android/data, where a package qualifies only if it has
        // files/miniplay and is flagged true. A null listing toasts an error, but the other root
        // is still scanned.
        String outGamePath = PathUtils.getExternalStoragePath() + "/miniplay";
        String inGamePath = PathUtils.getExternalStoragePath() + "/Android/data";
        File miniplay;
        File androidData;
        try {
            miniplay = new File(outGamePath);
            boolean exists = miniplay.exists();
            if (exists) {
                File[] files = miniplay.listFiles();
                if (files != null) {
                    for (File file : files) {
                        if (file.isDirectory()) {
                            listAddData(file.getName(), file.getAbsolutePath(), dataList, false);
                        }
                    }
                } else {
                    showError("无法获取文件列表：" + outGamePath);
                }
            }
            androidData = new File(inGamePath);
            if (androidData.exists()) {
                File[] files = androidData.listFiles();
                if (files != null) {
                    for (File file : files) {
                        String tempIn = file.getAbsolutePath() + "/files/miniplay";
                        if (file.isDirectory() && new File(tempIn).exists()) {
                            listAddData(file.getName(), tempIn, dataList, true);
                        }
                    }
                } else {
                    showError("无法获取文件列表：" + inGamePath);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            showError("读取数据发生错误");
        }
    }

    //获取可以使用的游戏列表-通过DocumentFile
    private void getMiniGameListByDocumentFile(List<MiniWorld> dataList) {
        DocumentFile archivePath;
        try {
            // Children of the fixed Android/data tree are listed by document-id query, and each
            // one is reopened so that only directories remain; the last path segment is taken as
            // the package name.
            String inGamePath = "content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata";
            archivePath = DocumentFile.fromTreeUri(getContext(), Uri.parse(inGamePath));
            if (archivePath == null) return;
            Uri uri = archivePath.getUri();
            String rootId = DocumentsContract.getDocumentId(uri);
            Uri treeUri = DocumentsContract.buildChildDocumentsUriUsingTree(uri, rootId);
            ContentResolver resolver = getContentResolver();
            Cursor cursor = resolver.query(treeUri, new String[]
                    {DocumentsContract.Document.COLUMN_DOCUMENT_ID}, null, null, null);
            if (cursor == null) {
                showError("无法获取文件列表");
                return;
            }
            int count = cursor.getCount();
            int i = 0;
            while (cursor.moveToNext()) {
                // i grows for every row, skipped ones included, so progress reaches 100 on the
                // last row; for example, row 10 of 40 gives 10 / 40 * 100 = 25. count is at least
                // 1 whenever moveToNext succeeds, so the division never uses zero.
                int progress = (int) ((float) ++i / count * 100);
                Uri childUri = DocumentsContract.buildDocumentUriUsingTree(uri, cursor.getString(0));
                DocumentFile childFile = DocumentFile.fromSingleUri(getContext(), childUri); //打开
                if (childFile == null || !childFile.isDirectory()) {
                    continue;
                }
                String appPath = childFile.getUri().getPath();
                appPath = appPath.substring(appPath.lastIndexOf("/") + 1);
                // A candidate's files/miniplay URI is built by appending the encoded package path
                // to the fixed tree URI, and the package is listed only when that document exists.
                String sAppPath = "content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata/document/primary%3AAndroid%2Fdata%2F"
                        + appPath + "%2Ffiles%2Fminiplay";
                DocumentFile docFile = DocumentFile.fromSingleUri(getContext(), Uri.parse(sAppPath));
                // Progress is posted before the existence check, so every directory is reported
                // whether or not it ends up in the list.
                Message message = handler.obtainMessage();
                message.arg1 = progress;
                message.obj = appPath;
                handler.sendMessage(message);
                if (docFile == null || !docFile.exists()) {
                    continue;
                }
                listAddData(appPath, sAppPath, dataList, true);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            showError("读取数据发生错误");
        }
    }

    /**
     * Callers run on the worker thread, so the toast is posted to the UI thread.
     */
    private void showError(String error) {
        runOnUiThread(() -> MyToast.toast(error));
    }

    //添加数据到列表
    private void listAddData(String mPackage, String mPath, List<MiniWorld> dataList, boolean isAndroidData) {
        MiniWorld item = new MiniWorld();
        item.setAndroidData(isAndroidData);
        item.setAppPackage(mPackage);
        item.setAppPath(mPath);
        if (AppUtils.isAppInstalled(mPackage)) {
            item.setAppName(AppUtils.getAppName(mPackage));
            item.setAppVersion("版本：" + AppUtils.getAppVersionName(mPackage));
        } else {
            item.setAppName("未知应用");
            item.setAppVersion("未安装");
        }
        dataList.add(item);
    }
}
