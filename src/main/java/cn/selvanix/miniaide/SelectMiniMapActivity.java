/*
 * Lists the saved maps found under the configured game platform's data folder, and lets the user
 * open one in the editor or, when started with IS_SELECT, return it as the result. onCreate reads
 * the mode and wires the views. initData then resolves miniGamePath and starts getData on a worker
 * thread. getData walks either a content URI tree or a plain directory, passes each folder through
 * isDefaultMap, isEmptyMap and isMiniIdMap, and builds an entry for each survivor with
 * addMapToList. The finished list goes back to the UI thread, where loadInView installs a new
 * adapter and swaps the loading view for the grid.
 */
package cn.selvanix.miniaide;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.DocumentsContract;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selvanix.miniaide.adapter.MiniMapAdapter;
import cn.selvanix.miniaide.entity.MiniMap;
import cn.selvanix.miniaide.popup.DialogPopup;
import cn.selvanix.miniaide.utils.ActivityResultContractImpl;
import cn.selvanix.miniaide.utils.AppConfig;
import cn.selvanix.miniaide.utils.MiniMapUtils;
import cn.selvanix.miniaide.utils.MyToast;
import cn.selvanix.miniaide.utils.PopupUtils;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

//选择地图
public class SelectMiniMapActivity extends MiniAideActivity {

    private View loadingView;
    private RecyclerView mRecyclerView;
    /**
     * Root of the map folders, held either as a filesystem path or as a content URI string;
     * initData sets it and every loader and filter reads it.
     */
    private String miniGamePath;
    /**
     * True when the caller wants a map handed back through setResult instead of opening the
     * editor.
     */
    private boolean isSelect;

    /**
     * The settings screen opened from the menu reports back here; a result whose OK extra is true
     * triggers a reload on a worker thread, with the loading view shown meanwhile. A null result
     * leaves the current list untouched.
     */
    private final ActivityResultLauncher<Intent> launcher = registerForActivityResult(
            new ActivityResultContractImpl(), result -> {
        if (result == null) return;
        if (result.getBooleanExtra("OK", false)) {
            loadingView.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
            new Thread(this::getData).start();
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_mini_map);
        isSelect = getIntent().getBooleanExtra("IS_SELECT", false);
        initView();
        initData();
    }

    private void initView() {
        mRecyclerView = findViewById(R.id.mRecyclerView);
        loadingView = findViewById(R.id.loadingView);
        View emptyView = findViewById(R.id.emptyView);
        View menuView = findViewById(R.id.menu);
        View backView = findViewById(R.id.finishActivity);

        backView.setOnClickListener(v -> finish());

        //如果是选择回调模式
        if (isSelect) {
            menuView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            menuView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            menuView.setOnClickListener(this::showMenu);
        }
    }

    private void initData() {
        miniGamePath = AppConfig.getMiniGamePath();
        // Without a platform path nothing can be loaded, so the user is sent to SettingsActivity
        // and this screen closes without scanning.
        if (StringUtils.isEmpty(miniGamePath)) {
            MyToast.toast("请设置平台");
            startActivity(new Intent(this, SettingsActivity.class));
            finish();
        } else {
            // Map folders are looked up under a "/data" child of the platform path, joined through
            // judgeGetPath like every later path in this class.
            miniGamePath = MiniMapUtils.judgeGetPath(miniGamePath, "/data");
            new Thread(this::getData).start();
        }
    }

    private void showMenu(View view) {
        // Menu positions 0, 1 and 2 are refresh, archive info and app settings; settings is opened
        // through launcher with IS_SET_RESULT so that its result can trigger a reload.
        PopupUtils.showAttachListMenu(view, new String[]{"刷新一下", "存档信息", "应用设置"}, (position, key) -> {
            switch (position) {
                case 0: {
                    loadingView.setVisibility(View.VISIBLE);
                    mRecyclerView.setVisibility(View.GONE);
                    new Thread(this::getData).start();
                    break;
                }
                case 1: {
                    showMapInfo();
                    break;
                }
                case 2: {
                    launcher.launch(new Intent(this, SettingsActivity.class)
                            .putExtra("IS_SET_RESULT", true));
                    break;
                }
            }
        });
    }

    private void showMapInfo() {
        boolean hideNoDataMap = AppConfig.getHideNoDataMap();
        boolean showMiniIdMap = AppConfig.getShowMiniIdMap();
        String miniId = AppConfig.getMiniId();
        String path = miniGamePath;
        // For a content URI the dialog shows the URI's decoded path, with the tree/document prefix
        // collapsed to "/" when the path contains that exact prefix.
        if (MiniMapUtils.isUri(miniGamePath)) {
            path = Uri.parse(miniGamePath).getPath();
            path = path.replace("/tree/primary:Android/data/document/primary:", "/");
        }
        String mPackage = AppConfig.getMiniGamePackage();

        // The message is HTML-style markup (coloured font tags and br breaks); the hide-empty line
        // and the mini-number line are added only while those filters are switched on.
        StringBuilder sb = new StringBuilder();
        sb.append("当前平台：").append(String.format("<font color='#999999'>%s</font>", mPackage)).append("<br><br>");
        if (hideNoDataMap) sb.append("无数据【<font color='#87CEFA'>").append("已隐藏无数据地图").append("</font>】").append("<br><br>");
        if (showMiniIdMap) sb.append("仅显示【<font color='#87CEFA'>").append("迷你号").append(miniId).append("的地图").append("</font>】").append("<br><br>");
        sb.append("存档路径：").append(String.format("<font color='#999999'>%s</font>", path));

        DialogPopup dialogPopup = new DialogPopup(this, "存档信息", sb.toString(), true);
        PopupUtils.showCenterPopup(dialogPopup);
    }

    /**
     * Runs off the UI thread. An exception during the scan is reported with a toast, and whatever
     * had already been added to dataList is still shown.
     */
    private void getData() {
        List<MiniMap> dataList = new ArrayList<>();
        try {
            //判断是否是URI;如果是
            if (MiniMapUtils.isUri(miniGamePath)) {
                getMapDataByDocumentFile(dataList);
            } else {
                getMapDataInLocal(dataList);
            }
        } catch (Exception e) {
            e.printStackTrace();
            MyToast.toast("发生错误");
        }
        runOnUiThread(() -> loadInView(dataList));
    }

    private void loadInView(List<MiniMap> dataList) {
        // An empty list still gets a fresh adapter and footer, so any earlier list on screen is
        // replaced.
        if (dataList.size() <= 0) {
            MyToast.toast("无数据");
        }

        MiniMapAdapter mapAdapter = new MiniMapAdapter(dataList) {
            @Override
            protected void doSelect(MiniMap item, View view, Bitmap bitmap) {
                Intent intent = new Intent(SelectMiniMapActivity.this, EditMiniMapActivity.class);
                Bundle bundle = new Bundle();
                // The thumbnail travels as a binder instead of a parcelled Bitmap; the receiver
                // calls getBitmap on the "img" binder to get this same object.
                IBinder imgBinder = new ImageInterface.Stub() {
                    @Override
                    public Bitmap getBitmap() {
                        return bitmap;
                    }
                };
                bundle.putBinder("img", imgBinder);
                intent.putExtras(bundle);
                intent.putExtra("map", item);
                // In select mode this same intent, with OK set, becomes the activity's result;
                // otherwise the editor opens with a shared-element transition from the tapped
                // view, named "sharedView".
                if (isSelect) {
                    setResult(RESULT_OK, intent.putExtra("OK", true));
                    finish();
                } else {
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(SelectMiniMapActivity.this, view, "sharedView");
                    ActivityCompat.startActivity(SelectMiniMapActivity.this, intent, options.toBundle());
                }
            }
        };


        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        mRecyclerView.setAdapter(mapAdapter);
        mRecyclerView.setLayoutManager(layoutManager);
        // Every load builds a new adapter, so the footer is added once per adapter and never piles
        // up across reloads.
        mapAdapter.addFooterView(getLayoutInflater().inflate(R.layout.footer_view, mRecyclerView, false));

        loadingView.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);
    }

    //获取本地地图数据
    private void getMapDataInLocal(List<MiniMap> dataList) {
        // A missing directory yields an empty list rather than an error.
        if (!FileUtils.isFileExists(miniGamePath)) return;

        List<File> files = FileUtils.listFilesInDir(miniGamePath);
        for (File file : files) {
            String name = file.getName();
            // Only subfolders can be maps, and each must pass all three filters in order before it
            // is added under the path miniGamePath + "/" + name.
            if (file.isFile()) {
                continue;
            }
            //判断是否是默认地图
            if (isDefaultMap(name)) {
                continue;
            }
            //判断是否是空地图
            if (isEmptyMap(miniGamePath, name)) {
                continue;
            }
            //判断是否指定迷你号地图
            if (isMiniIdMap(miniGamePath, name)) {
                continue;
            }
            String finalPath = miniGamePath + "/" + name;
            addMapToList(dataList, finalPath);
        }

    }

    //获取选择了外部存储的地图数据
    private void getMapDataByDocumentFile(List<MiniMap> dataList) {
        // Children of the URI's document are listed by querying the document-id column. Each child
        // is reopened as a DocumentFile so that only directories are kept, and the last segment of
        // each directory's path is taken as the map id.
        DocumentFile archivePath = DocumentFile.fromSingleUri(getContext(), Uri.parse(miniGamePath));
        if (archivePath == null) return;
        Uri uri = archivePath.getUri();
        String rootId = DocumentsContract.getDocumentId(uri);

        Uri treeUri = DocumentsContract.buildChildDocumentsUriUsingTree(uri, rootId);
        ContentResolver resolver = getContentResolver();
        Cursor cursor = resolver.query(treeUri, new String[]
                {DocumentsContract.Document.COLUMN_DOCUMENT_ID}, null, null, null);
        if (cursor == null) return;
        while (cursor.moveToNext()) {
            Uri childUri = DocumentsContract.buildDocumentUriUsingTree(uri, cursor.getString(0));
            DocumentFile childFile = DocumentFile.fromSingleUri(getContext(), childUri); //打开
            if (childFile == null || !childFile.isDirectory()) {
                continue;
            }
            String name = childFile.getUri().getPath();
            String finalName = name.substring(name.lastIndexOf("/") + 1);
            if (childFile.isFile()) {
                continue;
            }
            //判断是否是默认地图
            if (isDefaultMap(finalName)) {
                continue;
            }
            //判断是否是空地图
            if (isEmptyMap(miniGamePath, finalName)) {
                continue;
            }
            //判断是否指定迷你号地图
            if (isMiniIdMap(miniGamePath, finalName)) {
                continue;
            }
            // The child location is formed by appending an encoded slash (%2F) and the folder name
            // to the parent URI string.
            String finalPath = miniGamePath + "%2F" + finalName;
            addMapToList(dataList, finalPath);
        }
        cursor.close();
    }

    /**
     * Skips a folder when its name is null, contains no "w", is one of the two reserved ids, or is
     * at most three characters long. For example, "w12" (length 3) and "abc" (no w) are skipped,
     * while "w1234567" is kept.
     */
    private boolean isDefaultMap(String name) {
        return name == null || !name.contains("w")
                || name.equals("w9999900")
                || name.equals("w9999999")
                || name.length() <= 3;
    }

    /**
     * Reports a map as empty only when the hide-no-data setting is on and neither its m0 nor its
     * m1 folder lists any entries; for URIs a null DocumentFile also counts as empty. Any
     * exception counts as not empty, so the map stays listed.
     */
    private boolean isEmptyMap(String path, String mapId) {
        boolean result = false;
        try {
            boolean hideNoDataMap = AppConfig.getHideNoDataMap();
            if (!hideNoDataMap) return false;
            String mapM0Path = MiniMapUtils.judgeGetPath(path, "/" + mapId + "/m0");
            String mapM1Path = MiniMapUtils.judgeGetPath(path, "/" + mapId + "/m1");
            //判断是否使用URI
            if (MiniMapUtils.isUri(path)) {
                DocumentFile fileM0 = DocumentFile.fromTreeUri(getContext(), Uri.parse(mapM0Path));
                DocumentFile fileM1 = DocumentFile.fromTreeUri(getContext(), Uri.parse(mapM1Path));
                result = ((fileM0 == null || fileM0.listFiles().length <= 0) && (fileM1 == null || fileM1.listFiles().length <= 0));
            } else {
                List<File> listM0 = FileUtils.listFilesInDir(mapM0Path);
                List<File> listM1 = FileUtils.listFilesInDir(mapM1Path);
                result = (listM0.size() <= 0 && listM1.size() <= 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return result;
    }

    /**
     * Returns true, meaning skip the map, when the mini-number filter is on and the hex text read
     * from the map's wdesc.fb does not contain the configured number as converted by
     * intToHexLength8. The map is kept when the filter is off, when no number is set, or when
     * reading or parsing fails, for instance when a non-numeric mini number makes Long.parseLong
     * throw.
     */
    private boolean isMiniIdMap(String path, String mapId) {
        try {
            boolean showMiniId = AppConfig.getShowMiniIdMap();
            String miniId = AppConfig.getMiniId();
            if (!showMiniId || miniId == null) return false;
            String  wdescPath = MiniMapUtils.judgeGetPath(path, "/" + mapId + "/wdesc.fb");
            String hex = MiniMapUtils.readHex16(wdescPath);
            String long2Hex = MiniMapUtils.intToHexLength8(Long.parseLong(miniId));
            return !hex.contains(long2Hex);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Adds exactly one entry per call. Title, description and author start as placeholders and are
     * replaced only when getMapInfo returns two items (title, author) or three (title,
     * description, author). An exception keeps the placeholders, but the map is still listed.
     */
    private void addMapToList(List<MiniMap> list, String mapPath) {
        MiniMap map = new MiniMap();
        String mapIconPath;
        String title = "未知";
        String describe = "什么描述也没有";
        String author = "未知";
        try {
            String wdescPath = MiniMapUtils.judgeGetPath(mapPath, "/wdesc.fb");
            mapIconPath = MiniMapUtils.judgeGetPath(mapPath, "/thumb.png_");
            List<String> rlt = MiniMapUtils.getMapInfo(wdescPath);
            if (rlt.size() == 2) {
                title = rlt.get(0);
                author = rlt.get(1);
            } else if (rlt.size() == 3) {
                title = rlt.get(0);
                describe = rlt.get(1);
                author = rlt.get(2);
            } else {
                title = "未知";
            }
            //判断是否是URI
            if (MiniMapUtils.isUri(mapIconPath)) {
                DocumentFile iconFile = DocumentFile.fromSingleUri(getContext(), Uri.parse(mapIconPath));
                if (iconFile != null && iconFile.exists()) {
                    map.setMapIconPath(mapIconPath);
                }
            } else {
                File iconFile = new File(mapIconPath);
                if (iconFile.exists()) {
                    map.setMapIconPath(mapIconPath);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        map.setTitle(title);
        map.setAuthor(author);
        map.setDescribe(describe);
        map.setMapPath(mapPath);
        list.add(map);
    }
}
