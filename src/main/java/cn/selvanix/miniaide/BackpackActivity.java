/*
 * Lists saved backpacks from four sources in one RecyclerView: local JSON files, the user's own
 * cloud uploads, a paged and searchable public cloud listing, and local backups. Four tab views
 * switch between them. Each load method hides the list, drops the adapter, gets data on a worker
 * thread or through HttpEngine, then installs a fresh adapter whose taps open an action popup. The
 * actions edit through EditBackpackActivity and the shared MiniAide.app slots, or they upload,
 * save locally, delete, or write a backpack into a role file under the map path. That file is
 * built as hex by makeBackpackFile or taken from a backup's stored hex, and the current
 * coordinates can optionally be kept; nowSearchTitle and nowCloudBackpackPage carry paging state
 * between loadAllCloud calls.
 */
package cn.selvanix.miniaide;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import cn.selvanix.miniaide.adapter.BackupsBackpackAdapter;
import cn.selvanix.miniaide.adapter.CloudAllBackpackAdapter;
import cn.selvanix.miniaide.adapter.CloudBackpackAdapter;
import cn.selvanix.miniaide.adapter.LocalBackpackAdapter;
import cn.selvanix.miniaide.entity.Backpack;
import cn.selvanix.miniaide.entity.BackpackItem;
import cn.selvanix.miniaide.entity.BackupsBackpack;
import cn.selvanix.miniaide.entity.CloudBackpack;
import cn.selvanix.miniaide.entity.CloudBackpackPage;
import cn.selvanix.miniaide.entity.Enchantment;
import cn.selvanix.miniaide.entity.LocalBackpack;
import cn.selvanix.miniaide.http.HttpEngine;
import cn.selvanix.miniaide.http.ObserverImpl;
import cn.selvanix.miniaide.http.ObserverImplAndToast;
import cn.selvanix.miniaide.popup.DialogPopup;
import cn.selvanix.miniaide.popup.InputDialogPopup;
import cn.selvanix.miniaide.popup.SelectActionPopup;
import cn.selvanix.miniaide.popup.VipToastPopup;
import cn.selvanix.miniaide.utils.ActivityResultContractImpl;
import cn.selvanix.miniaide.utils.AppConfig;
import cn.selvanix.miniaide.utils.MiniAideUtils;
import cn.selvanix.miniaide.utils.MiniMapUtils;
import cn.selvanix.miniaide.utils.MyFileUtils;
import cn.selvanix.miniaide.utils.MyToast;
import cn.selvanix.miniaide.utils.PopupUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.FileUtils;
import com.lxj.xpopup.impl.LoadingPopupView;

import io.reactivex.rxjava3.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BackpackActivity extends MiniAideActivity {
    /**
     * Map directory from the MAP_PATH extra, joined with the role file name in both use methods;
     * null when the caller did not pass the extra.
     */
    String miniMapPath;
    /**
     * True when the caller passed IS_USE. Each action menu then gets entry 1 put in front, and
     * loadBackpackDetail writes a fetched backpack instead of opening the detail screen.
     */
    private boolean isUse;
    private RecyclerView mRecyclerView;
    /**
     * Shown while a list loads; every load method shows it and hides mRecyclerView before
     * fetching.
     */
    private View loadingView;
    /**
     * Tab labels: the chosen one gets size 13 and dark text, the others size 12 and grey through
     * setAllColor.
     */
    private TextView listType1;
    private TextView listType2;
    private TextView listType3;
    private TextView listType4;
    /**
     * Paging bar for the public listing; setAllColor hides it and only loadAllCloud shows it
     * again.
     */
    private View fyView;
    /**
     * Search text sent with every findAll request. searchBackpack sets it and choosing tab 3
     * resets it to empty. It is kept across page changes, so paging stays inside the current
     * search.
     */
    private String nowSearchTitle = "";
    /**
     * Last page returned by findAll, null until the first response; the paging actions read its
     * page number, total pages and first/last flags.
     */
    private CloudBackpackPage nowCloudBackpackPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backpack);
        Intent intent = getIntent();
        // Defaults to false, so the use entry stays out of every menu unless the caller opts in.
        isUse = intent.getBooleanExtra("IS_USE", false);
        miniMapPath = intent.getStringExtra("MAP_PATH");

        // Must run before initData, since loadLocal reads loadingView and mRecyclerView, which are
        // bound here.
        initView();//初始化控制视图
        initData();//加载数据
    }

    /**
     * Binds the views shared by the load methods and wires the back button, the add button and the
     * four tabs; every tab click goes through setNowListText.
     */
    private void initView() {
        mRecyclerView = findViewById(R.id.mRecyclerView);
        loadingView = findViewById(R.id.loadingView);
        listType1 = findViewById(R.id.listType1);
        listType2 = findViewById(R.id.listType2);
        listType3 = findViewById(R.id.listType3);
        listType4 = findViewById(R.id.listType4);
        fyView = findViewById(R.id.fyView);

        findViewById(R.id.finishActivity).setOnClickListener(view -> finish());
        // Opens the editor with no EDIT_BACKPACK extra; its result comes back through launcher,
        // which reloads the list named by the TYPE extra.
        findViewById(R.id.addBackpack).setOnClickListener(view -> launcher.launch(new Intent(BackpackActivity.this, EditBackpackActivity.class)));

        findViewById(R.id.listTypeView1).setOnClickListener(view -> setNowListText(1));

        findViewById(R.id.listTypeView2).setOnClickListener(view -> setNowListText(2));

        findViewById(R.id.listTypeView3).setOnClickListener(view -> setNowListText(3));

        findViewById(R.id.listTypeView4).setOnClickListener(view -> setNowListText(4));
    }

    /**
     * Styles the chosen tab and loads its list: 1 local, 2 the user's uploads, 3 the public
     * listing from page 1, 4 backups. Any other value does nothing.
     */
    private void setNowListText(int type) {
        switch (type) {
            case 1://本地
                setAllColor();
                listType1.setTextSize(13);
                listType1.setTextColor(Color.parseColor("#222222"));
                loadLocal();
                break;
            case 2://云端
                // The cloud tab needs a logged-in user; with none, only the toast shows and the
                // current tab and list stay as they were.
                if (MiniAide.app.getUser_2() == null) {
                    MyToast.toast("未登录");
                    return;
                }
                setAllColor();
                listType2.setTextSize(13);
                listType2.setTextColor(Color.parseColor("#222222"));
                loadCloud();
                break;
            case 3://大厅
                // Choosing the public tab drops any earlier search, so the listing starts
                // unfiltered at page 1.
                nowSearchTitle = "";
                setAllColor();
                listType3.setTextSize(13);
                listType3.setTextColor(Color.parseColor("#222222"));
                loadAllCloud(1);
                break;
            case 4://备份
                setAllColor();
                listType4.setTextSize(13);
                listType4.setTextColor(Color.parseColor("#222222"));
                loadBackups();
                break;
        }
    }

    /**
     * Resets all four tabs to the unselected look and hides the paging bar; callers then restyle
     * the chosen tab.
     */
    private void setAllColor() {
        listType1.setTextSize(12);
        listType2.setTextSize(12);
        listType3.setTextSize(12);
        listType4.setTextSize(12);
        listType1.setTextColor(Color.parseColor("#888888"));
        listType2.setTextColor(Color.parseColor("#888888"));
        listType3.setTextColor(Color.parseColor("#888888"));
        listType4.setTextColor(Color.parseColor("#888888"));
        // Hidden here because only the public listing has pages; loadAllCloud shows it again.
        fyView.setVisibility(View.GONE);
    }

    /**
     * Runs once from onCreate and opens the local list directly, without setNowListText, so no tab
     * styling is applied here.
     */
    private void initData() {
        //默认加载本地存档
        loadLocal();
    }

    /**
     * Reads every file in the local backpack directory on a new thread, then builds a two-column
     * adapter on the UI thread. Each LocalBackpack gets its file path so that edit and delete can
     * find the file again.
     */
    private void loadLocal() {
        loadingView.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.GONE);
        // The old adapter is dropped so the hidden list holds no items of the previous tab while
        // this one loads.
        mRecyclerView.setAdapter(null);

        // Filled only by the worker thread and handed to the adapter inside runOnUiThread, which
        // is posted after the loop ends, so the UI thread does not read it while it is being
        // filled.
        List<LocalBackpack> mLocalBackpacks = new ArrayList<>();
        new Thread(() -> {
            String dirPath = MyFileUtils.getLocalBackpackDir();
            try {
                // If listing the directory throws, the outer catch only logs it; runOnUiThread is
                // not reached, so the loading view stays visible and the list stays hidden.
                List<File> files = FileUtils.listFilesInDir(dirPath);

                for (File file : files) {
                    // Subdirectories are skipped. Each regular file is expected to hold one
                    // LocalBackpack JSON object; an empty or malformed one is skipped.
                    if (file.isFile()) {
                        try {
                            LocalBackpack localBackpack = JSON.parseObject(FileIOUtils.readFile2String(file), LocalBackpack.class);
                            // The path comes from the file, not from the JSON, so doDeleteBackpack
                            // removes the file that was actually read.
                            localBackpack.setPath(file.getAbsolutePath());
                            mLocalBackpacks.add(localBackpack);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Adapter and view changes are posted back to the UI thread; everything above ran
                // on the worker.
                runOnUiThread(() -> {
                    loadingView.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.VISIBLE);
                    // Anonymous subclass sends a tap to the local action menu and a long press to
                    // the delete dialog.
                    LocalBackpackAdapter mLocalBackpackAdapter = new LocalBackpackAdapter(mLocalBackpacks) {
                        @Override
                        protected void onLongClickItem(LocalBackpack localBackpack) {
                            super.onLongClickItem(localBackpack);
                            doDeleteBackpack(localBackpack);
                        }

                        @Override
                        protected void onClickItem(LocalBackpack localBackpack) {
                            selectLocalBackpackMenu(localBackpack);
                        }
                    };
                    // Two staggered columns; loadCloud and loadBackups use the same layout, and
                    // only loadAllCloud uses one column.
                    StaggeredGridLayoutManager mStaggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
                    mRecyclerView.setLayoutManager(mStaggeredGridLayoutManager);
                    mRecyclerView.setAdapter(mLocalBackpackAdapter);
                    // Shown by the adapter when there are no items, for example an empty directory
                    // or every file failing to parse.
                    mLocalBackpackAdapter.setEmptyView(R.layout.list_item_empty);
                    mLocalBackpackAdapter.addFooterView(getLayoutInflater().inflate(R.layout.footer_view, mRecyclerView, false));
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    /**
     * Fetches the logged-in user's uploads through HttpEngine.findAllByUid and shows them in two
     * columns. Reached from tab 2, from the launcher after a type 2 result, and after a cloud
     * delete succeeds.
     */
    private void loadCloud() {
        loadingView.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.GONE);
        mRecyclerView.setAdapter(null);

        HttpEngine.findAllByUid(new ObserverImplAndToast<JSONObject>() {
            @Override
            public void onNext(JSONObject resultJson) {
                // On a rejected result the loading view is hidden, but the list stays hidden with
                // no adapter, so only the toast remains.
                if (!MiniAideUtils.checkResultJson(resultJson, false)) {
                    loadingView.setVisibility(View.GONE);
                    MyToast.toast(getString(R.string.order_http_error));
                    return;
                }
                String resultData = MiniAideUtils.getResultJsonData(resultJson);
                // The data field holds a JSON array; each element becomes one CloudBackpack card.
                List<CloudBackpack> cloudBackpacks = JSON.parseArray(resultData, CloudBackpack.class);

                // Tap opens the own-upload menu; long press asks to delete the upload on the
                // server.
                CloudBackpackAdapter mMiniAdapter = new CloudBackpackAdapter(cloudBackpacks, true) {
                    @Override
                    protected void onLongClickItem(CloudBackpack cloudBackpack) {
                        super.onLongClickItem(cloudBackpack);
                        doDeleteCloudBackpack(cloudBackpack);
                    }

                    @Override
                    protected void onClickItem(CloudBackpack cloudBackpack) {
                        selectCloudBackpackMenu(cloudBackpack);
                    }
                };
                StaggeredGridLayoutManager mStaggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
                mRecyclerView.setLayoutManager(mStaggeredGridLayoutManager);
                mRecyclerView.setAdapter(mMiniAdapter);
                mMiniAdapter.setEmptyView(R.layout.list_item_empty);
                mMiniAdapter.addFooterView(getLayoutInflater().inflate(R.layout.footer_view, mRecyclerView, false));

                // Views are swapped only after the adapter is set, so the list appears already
                // filled.
                loadingView.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Same flow as loadLocal but for the backups directory: the worker reads and parses each file,
     * and the UI thread installs the adapter. Unlike the local list, a long press opens the delete
     * dialog without calling super first.
     */
    private void loadBackups() {
        loadingView.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.GONE);
        mRecyclerView.setAdapter(null);

        List<BackupsBackpack> mBackups = new ArrayList<>();
        new Thread(() -> {
            String dirPath = MyFileUtils.getBackupsBackpackDir();
            try {
                List<File> files = FileUtils.listFilesInDir(dirPath);

                for (File file : files) {
                    if (file.isFile()) {
                        try {
                            BackupsBackpack backupsBackpack = JSON.parseObject(FileIOUtils.readFile2String(file), BackupsBackpack.class);
                            backupsBackpack.setPath(file.getAbsolutePath());
                            mBackups.add(backupsBackpack);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                runOnUiThread(() -> {
                    loadingView.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.VISIBLE);

                    BackupsBackpackAdapter mBackupsBackpackAdapter = new BackupsBackpackAdapter(mBackups) {
                        @Override
                        protected void onClickItem(BackupsBackpack backupsBackpack) {
                            selectBackupsBackpackMenu(backupsBackpack);
                        }

                        @Override
                        protected void onLongClickItem(BackupsBackpack backupsBackpack) {
                            doDeleteBackupsBackpack(backupsBackpack);
                        }
                    };
                    StaggeredGridLayoutManager mStaggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
                    mRecyclerView.setLayoutManager(mStaggeredGridLayoutManager);
                    mRecyclerView.setAdapter(mBackupsBackpackAdapter);
                    mBackupsBackpackAdapter.setEmptyView(R.layout.list_item_empty);
                    mBackupsBackpackAdapter.addFooterView(getLayoutInflater().inflate(R.layout.footer_view, mRecyclerView, false));
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    /**
     * Requests one page of the public listing for nowSearchTitle and rebuilds a one-column list
     * and the paging bar from the response. Page changes, jumps and searches all call back into
     * here.
     */
    private void loadAllCloud(int page) {
        loadingView.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.GONE);
        mRecyclerView.setAdapter(null);

        // Looked up before the request so the callback can set the page label.
        TextView fyText = findViewById(R.id.fyText);
        // The request is asynchronous, so the code after this call runs before any page arrives.
        HttpEngine.findAll(nowSearchTitle, page, new ObserverImplAndToast<CloudBackpackPage>() {
            @Override
            public void onNext(CloudBackpackPage cloudBackpackPage) {
                // Stored before the listeners are set, so the paging actions read the page that is
                // on screen.
                nowCloudBackpackPage = cloudBackpackPage;
                // Listeners are replaced on every response. Because they are attached only here,
                // nowCloudBackpackPage is already set whenever one fires.
                findViewById(R.id.fyBtnL).setOnClickListener(view -> loadLastPage());

                findViewById(R.id.fyBtnR).setOnClickListener(view -> loadNextPage());

                // The label is the page number over the total pages; page number 3 with 10 pages
                // shows 3/10.
                String pageText = nowCloudBackpackPage.getPageable().getPageNumber() + "/" + nowCloudBackpackPage.getTotalPages();
                fyText.setText(pageText);
                findViewById(R.id.fyBtnC).setOnClickListener(view -> jumpPage());

                findViewById(R.id.queryBackpack).setOnClickListener(view -> searchBackpack());

                CloudAllBackpackAdapter mCloudAllBackpackAdapter = new CloudAllBackpackAdapter(nowCloudBackpackPage.getContent()) {
                    @Override
                    protected void onClickItem(CloudBackpack cloudBackpack) {
                        selectCloudAllBackpackMenu(cloudBackpack);
                    }
                };
                // One column here, unlike the two-column own lists.
                StaggeredGridLayoutManager mStaggeredGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
                mRecyclerView.setLayoutManager(mStaggeredGridLayoutManager);
                mRecyclerView.setAdapter(mCloudAllBackpackAdapter);
                mCloudAllBackpackAdapter.setEmptyView(R.layout.list_item_empty);
                mCloudAllBackpackAdapter.addFooterView(getLayoutInflater().inflate(R.layout.footer_view, mRecyclerView, false));

                loadingView.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);
            }
        });

        // Shown right away, before the response, so the bar stays visible during the load.
        fyView.setVisibility(View.VISIBLE);
    }

    /**
     * Asks for search text and reloads the public listing from page 1 with it.
     */
    private void searchBackpack() {
        PopupUtils.showBottomPopup(new InputDialogPopup(this, "搜索背包", "请输入搜索内容",
                "关闭", "搜索", InputType.TYPE_CLASS_TEXT) {
            @Override
            protected void rBtnOnClick(String content, Boolean isEmpty) {
                dismiss();
                // Stored even when empty, since the empty flag is not checked here; an empty
                // search clears the filter.
                nowSearchTitle = content;
                loadAllCloud(1);
            }
        });
    }

    /**
     * Asks for a page number and loads it, clamped to the range the last response reported.
     */
    private void jumpPage() {
        PopupUtils.showBottomPopup(new InputDialogPopup(this, "跳转页数", "请输入页数",
                "关闭", "确认", InputType.TYPE_CLASS_NUMBER) {
            @Override
            protected void rBtnOnClick(String content, Boolean isEmpty) {
                // Empty input keeps the popup open with a toast; dismiss runs only once there is
                // text.
                if (isEmpty) {
                    MyToast.toast("请输入页数");
                } else {
                    dismiss();
                    int page;
                    try {
                        // Digits too long for an int throw here; the popup is already dismissed,
                        // so the user sees only the toast.
                        page = Integer.parseInt(content);
                    } catch (NumberFormatException e) {
                        MyToast.toast("请输入页数");
                        return;
                    }
                    // Clamping with 8 total pages: 0 loads page 1, 12 loads page 8 and 5 loads
                    // page 5.
                    if (page < 1) {
                        loadAllCloud(1);
                    } else if (page > nowCloudBackpackPage.getTotalPages()) {
                        loadAllCloud(nowCloudBackpackPage.getTotalPages());
                    } else {
                        loadAllCloud(page);
                    }
                }
            }
        });
    }

    /**
     * Uses the server's last flag instead of comparing numbers; the next request is the current
     * page number plus one.
     */
    private void loadNextPage() {
        if (nowCloudBackpackPage.isLast()) {
            MyToast.toast("已是最后一页");
        } else {
            loadAllCloud(nowCloudBackpackPage.getPageable().getPageNumber() + 1);
        }
    }

    /**
     * Mirror of loadNextPage using the first flag; the request is the current page number minus
     * one.
     */
    private void loadLastPage() {
        if (nowCloudBackpackPage.isFirst()) {
            MyToast.toast("已是第一页");
        } else {
            loadAllCloud(nowCloudBackpackPage.getPageable().getPageNumber() - 1);
        }
    }

    /**
     * Action popup for a local backpack with entries 2, 3 and 5, plus 1 in front when isUse; each
     * overridden callback hands off to the matching do method.
     */
    private void selectLocalBackpackMenu(LocalBackpack localBackpack) {
        int[] menuData = new int[]{2, 3, 5};
        if (isUse)
            menuData = new int[]{1, 2, 3, 5};
        PopupUtils.showCenterPopup(new SelectActionPopup(getContext(), menuData) {
            @Override
            protected void useBackpack() {
                super.useBackpack();
                // Download id -1 makes doDownloadCount skip the server counter for a local
                // backpack.
                doUseBackpack(localBackpack.getBackpack(), -1);
            }

            @Override
            protected void editBackpack() {
                super.editBackpack();
                // The editor gets the backpack through app-wide state, not the intent; launcher
                // clears that state once the editor reports OK.
                MiniAide.app.setLocalBackpack(localBackpack);
                launcher.launch(new Intent(BackpackActivity.this, EditBackpackActivity.class).putExtra("EDIT_BACKPACK", true));
            }

            @Override
            protected void uploadBackpack() {
                super.uploadBackpack();
                // Title, description and backpack are sent to the server as separate fields.
                doUploadBackpack(localBackpack);
            }

            @Override
            protected void deleteBackpack() {
                super.deleteBackpack();
                doDeleteBackpack(localBackpack);
            }
        });
    }

    /**
     * Menu for the user's own uploads: entries 2, 4 and 5, plus 1 when isUse. Edit adds
     * EDIT_CLOUD_BACKPACK on top of EDIT_BACKPACK and passes the record through app-wide state.
     */
    private void selectCloudBackpackMenu(CloudBackpack cloudBackpack) {
        int[] menuData = new int[]{2, 4, 5};
        if (isUse)
            menuData = new int[]{1, 2, 4, 5};
        PopupUtils.showCenterPopup(new SelectActionPopup(getContext(), menuData) {
            @Override
            protected void useBackpack() {
                super.useBackpack();
                // Uses the list item's backpack as it is, with -1 so no download is counted.
                doUseBackpack(cloudBackpack.getBackpack(), -1);
            }

            @Override
            protected void editBackpack() {
                super.editBackpack();
                MiniAide.app.setCloudBackpack(cloudBackpack);
                launcher.launch(new Intent(BackpackActivity.this, EditBackpackActivity.class).putExtra("EDIT_BACKPACK", true).putExtra("EDIT_CLOUD_BACKPACK", true));
            }

            @Override
            protected void saveBackpack() {
                super.saveBackpack();
                // Saves the list item directly, without the VIP check that the public listing
                // applies.
                doSaveCloudBackpack(cloudBackpack);
            }

            @Override
            protected void deleteBackpack() {
                super.deleteBackpack();
                doDeleteCloudBackpack(cloudBackpack);
            }
        });
    }

    /**
     * Menu for the public listing: entries 4 and 6, or 1 and 6 when isUse. Every action first
     * fetches the full record through loadBackpackDetail, and the two flags pick save, detail view
     * or use.
     */
    private void selectCloudAllBackpackMenu(CloudBackpack cloudBackpack) {
        int[] menuData = new int[]{4, 6};
        if (isUse)
            menuData = new int[]{1, 6};
        PopupUtils.showCenterPopup(new SelectActionPopup(getContext(), menuData) {
            @Override
            protected void useBackpack() {
                super.useBackpack();
                // Both flags false: loadBackpackDetail writes the fetched backpack into the role
                // file, since this entry appears only when isUse is set.
                loadBackpackDetail(cloudBackpack.getId(), cloudBackpack.getFigureUrl(), false, false);
            }

            @Override
            protected void viewDetailsBackpack() {
                super.viewDetailsBackpack();
                // isViewDetail true opens the detail screen even when isUse is set.
                loadBackpackDetail(cloudBackpack.getId(), cloudBackpack.getFigureUrl(), false, true);
            }

            @Override
            protected void saveBackpack() {
                super.saveBackpack();
                // isSave true: the fetched record is saved locally, but only if the user is a VIP.
                loadBackpackDetail(cloudBackpack.getId(), cloudBackpack.getFigureUrl(), true, false);
            }
        });
    }

    /**
     * Backups offer only entry 5, plus 1 when isUse; there is no edit or upload path for them.
     */
    private void selectBackupsBackpackMenu(BackupsBackpack backupsBackpack) {
        int[] menuData = new int[]{5};
        if (isUse)
            menuData = new int[]{1, 5};
        PopupUtils.showCenterPopup(new SelectActionPopup(getContext(), menuData) {
            @Override
            protected void useBackpack() {
                super.useBackpack();
                doUseBackupsBackpack(backupsBackpack);
            }

            @Override
            protected void deleteBackpack() {
                super.deleteBackpack();
                doDeleteBackupsBackpack(backupsBackpack);
            }
        });
    }

    /**
     * Writes a backup's stored hex straight into the role file. The text is written either
     * unchanged or with its coordinate text replaced by the coordinates read from the current
     * file.
     */
    private void doUseBackupsBackpack(BackupsBackpack backupsBackpack) {
        try {
            String miniId = AppConfig.getMiniId();
            // Without a configured id there is no role file name, so no dialog is shown and
            // nothing is written.
            if (miniId == null) {
                MyToast.toast("未设置迷你号");
                return;
            }
            // The role file is /roles/u, then the id, then .p, resolved against the map path; id
            // 12345 gives /roles/u12345.p.
            String filePath = MiniMapUtils.judgeGetPath(miniMapPath, "/roles/u" + miniId + ".p");
            // Left button writes the backup unchanged; right button keeps the player's current
            // coordinates.
            PopupUtils.showCenterPopup(new DialogPopup(this, "使用背包", "是否使用该背包？\n\n" +
                    "注意：使用后背包里的一切东西将被替换，请退出存档使用！\n\n" +
                    "直接替换：进入游戏不在原来坐标！\n" +
                    "坐标替换：替换后仍在原来的坐标！", "直接替换", "坐标替换") {
                @Override
                protected void lBtnOnClick() {
                    super.lBtnOnClick();
                    try {
                        // A backup already holds the file contents as hex, so no makeBackpackFile
                        // step is needed.
                        String backupsBackpackContent = backupsBackpack.getBackpack();
                        MiniMapUtils.writeHexToFile(filePath, backupsBackpackContent);
                        MyToast.toast("替换成功");
                    } catch (Exception e) {
                        e.printStackTrace();
                        MyToast.toast("替换失败");
                    }
                }

                @Override
                protected void rBtnOnClick() {
                    super.rBtnOnClick();
                    // Both coordinate strings come from getXYZ, one from the backup and one from
                    // the file about to be overwritten, so the file must be read before it is
                    // written; replaceAll swaps every match of the backup's coordinate text, not
                    // just the first.
                    try {
                        //获取将要写入的背包内容
                        String newBackpackContent = backupsBackpack.getBackpack();
                        //获取存档里的当前坐标背包内容
                        String oldBackpackContent = MiniMapUtils.readHex16(filePath);
                        //获取备份背包里的坐标数据
                        String xyz = MiniMapUtils.getXYZ(backupsBackpack.getBackpack());
                        //替换内容
                        String replacedContent = newBackpackContent.replaceAll(xyz, MiniMapUtils.getXYZ(oldBackpackContent));
                        MiniMapUtils.writeHexToFile(filePath, replacedContent);
                        MyToast.toast("替换成功");
                    } catch (Exception e) {
                        e.printStackTrace();
                        MyToast.toast("替换失败");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            MyToast.toast("发生错误");
        }
    }

    /**
     * Confirms, deletes the backup file by the path set in loadBackups, then reloads the backups
     * list so the card disappears.
     */
    private void doDeleteBackupsBackpack(BackupsBackpack backupsBackpack) {
        PopupUtils.showCenterPopup(new DialogPopup(this, "提示", "是否删除该背包？") {
            @Override
            protected void rBtnOnClick() {
                super.rBtnOnClick();
                try {
                    FileUtils.delete(backupsBackpack.getPath());
                    MyToast.toast("删除成功");
                    loadBackups();
                } catch (Exception e) {
                    e.printStackTrace();
                    MyToast.toast("发生错误");
                }
            }
        });
    }

    /**
     * Sends a local backpack to the server. Only the Backpack object is serialized to JSON; title
     * and description go as separate arguments.
     */
    private void doUploadBackpack(LocalBackpack localBackpack) {
        String content = JSON.toJSONString(localBackpack.getBackpack());
        // This local variable hides the loadingView field; the popup belongs to this upload
        // request only.
        LoadingPopupView loadingView = PopupUtils.builderLoading();
        HttpEngine.saveBackpack(localBackpack.getTitle(), localBackpack.getDescription(), content, new ObserverImplAndToast<JSONObject>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Shown when the request subscribes and closed in onNext and onError.
                loadingView.show();
            }

            @Override
            public void onNext(JSONObject resultJson) {
                // Closed before the result check, so a rejected upload also clears the spinner.
                PopupUtils.closePopup(loadingView);
                if (!MiniAideUtils.checkResultJson(resultJson, true)) {
                    return;
                }
                MyToast.toast("上传成功");
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                PopupUtils.closePopup(loadingView);
            }
        });
    }

    /**
     * Confirms, deletes the file by the path set in loadLocal, then reloads the local list.
     */
    private void doDeleteBackpack(LocalBackpack localBackpack) {
        PopupUtils.showCenterPopup(new DialogPopup(this, "提示", "是否删除该背包？") {
            @Override
            protected void rBtnOnClick() {
                super.rBtnOnClick();
                try {
                    FileUtils.delete(localBackpack.getPath());
                    MyToast.toast("删除成功");
                    loadLocal();
                } catch (Exception e) {
                    e.printStackTrace();
                    MyToast.toast("发生错误");
                }
            }
        });
    }

    /**
     * Copies title, description and backpack from a cloud record into a new LocalBackpack and
     * writes it as JSON to a fresh path from MyFileUtils. No path is set on the object; loadLocal
     * assigns it from the file when reading.
     */
    private void doSaveCloudBackpack(CloudBackpack cloudBackpack) {
        try {
            LocalBackpack localBackpack = new LocalBackpack();
            localBackpack.setTitle(cloudBackpack.getTitle());
            localBackpack.setDescription(cloudBackpack.getDescription());
            localBackpack.setBackpack(cloudBackpack.getBackpack());
            String newFilePath = MyFileUtils.getNewLocalBackpackPath();
            String content = JSON.toJSONString(localBackpack);
            // The visible list is not reloaded here; the saved file shows up the next time
            // loadLocal runs.
            FileIOUtils.writeFileFromString(newFilePath, content);
            MyToast.toast("保存成功");
        } catch (Exception e) {
            e.printStackTrace();
            MyToast.toast("发生错误");
        }
    }

    /**
     * Confirms, then deletes the upload on the server by id, and reloads the own-upload list on
     * success.
     */
    private void doDeleteCloudBackpack(CloudBackpack cloudBackpack) {
        PopupUtils.showCenterPopup(new DialogPopup(this, "提示", "是否删除该背包？") {
            @Override
            protected void rBtnOnClick() {
                super.rBtnOnClick();
                try {
                    // Built inside the dialog callback, so it exists only once the user has
                    // confirmed.
                    LoadingPopupView loadingView = PopupUtils.builderLoading();
                    HttpEngine.deleteOne(cloudBackpack.getId(), new ObserverImplAndToast<JSONObject>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            loadingView.show();
                        }

                        @Override
                        public void onNext(JSONObject resultJson) {
                            PopupUtils.closePopup(loadingView);
                            if (!MiniAideUtils.checkResultJson(resultJson, true)) {
                                return;
                            }
                            MyToast.toast("删除成功");
                            // The list is reloaded only after the server accepts the delete; a
                            // rejected result leaves the list as it was.
                            loadCloud();
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            PopupUtils.closePopup(loadingView);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    MyToast.toast("发生错误");
                }
            }
        });
    }

    /**
     * Fetches one full record by id, then saves it locally (isSave), writes it into the role file
     * (isUse set and isViewDetail false), or opens BackpackDetailActivity. figureUrl comes from
     * the list item.
     */
    private void loadBackpackDetail(int id, String figureUrl, boolean isSave, boolean isViewDetail) {
        // All three actions need a logged-in user; with none, no request is sent.
        if (MiniAide.app.getUser_2() == null) {
            MyToast.toast("未登录");
            return;
        }
        try {
            LoadingPopupView loadingView = PopupUtils.builderLoading();
            HttpEngine.findOne(id, new ObserverImplAndToast<JSONObject>() {
                @Override
                public void onSubscribe(Disposable d) {
                    loadingView.show();
                }

                @Override
                public void onNext(JSONObject resultJson) {
                    PopupUtils.closePopup(loadingView);
                    if (!MiniAideUtils.checkResultJson(resultJson, true)) {
                        return;
                    }
                    String resultData = MiniAideUtils.getResultJsonData(resultJson);
                    // Here the data field holds a single CloudBackpack object.
                    CloudBackpack cloudBackpack = JSON.parseObject(resultData, CloudBackpack.class);
                    if (isSave) {
                        // The user is read again after the request. If there is no user by now,
                        // the VIP check is skipped and the save goes ahead.
                        if (MiniAide.app.getUser_2() != null) {
                            if (!MiniAide.app.getUser_2().isVip()) {
                                PopupUtils.showCenterPopup(new VipToastPopup(BackpackActivity.this));
                                return;
                            }
                        }
                        doSaveCloudBackpack(cloudBackpack);
                    } else {
                        // isViewDetail takes priority over isUse. The use path passes the record
                        // id, so its download count goes up.
                        if (isUse && !isViewDetail)
                            doUseBackpack(cloudBackpack.getBackpack(), cloudBackpack.getId());
                        else {
                            // The listing's figureUrl is copied onto the fetched record before the
                            // record is handed to the detail screen through app-wide state.
                            cloudBackpack.setFigureUrl(figureUrl);
                            MiniAide.app.setCloudBackpack(cloudBackpack);
                            startActivity(new Intent(BackpackActivity.this, BackpackDetailActivity.class));
                        }
                    }
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    PopupUtils.closePopup(loadingView);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            MyToast.toast("发生错误");
        }
    }

    /**
     * Asks how to write, builds the role file hex from the backpack and writes it under the map
     * path. After either button a positive downloadId raises that record's download count, even
     * when the write failed; callers pass -1 for backpacks that are not downloads.
     */
    private void doUseBackpack(Backpack backpack, int downloadId) {
        try {
            String miniId = AppConfig.getMiniId();
            if (miniId == null) {
                MyToast.toast("未设置迷你号");
                return;
            }
            // Computed once before the dialog and shared by both buttons.
            String filePath = MiniMapUtils.judgeGetPath(miniMapPath, "/roles/u" + miniId + ".p");

            //显示弹窗
            PopupUtils.showCenterPopup(new DialogPopup(this, "使用背包", "是否使用该背包？\n\n" +
                    "注意：使用后背包里的一切东西将被替换，请退出存档使用！\n\n" +
                    "直接替换：进入游戏不在原来坐标！\n" +
                    "坐标替换：替换后仍在原来的坐标！", "直接替换", "坐标替换") {
                @Override
                protected void lBtnOnClick() {
                    super.lBtnOnClick();
                    // makeBackpackFile throws on a bad bar entry or id, which skips the write and
                    // leads to the failure toast below.
                    try {
                        //制作背包内容
                        String backpackContent = makeBackpackFile(backpack, miniId);
                        //直接写入到文件
                        MiniMapUtils.writeHexToFile(filePath, backpackContent);
                        MyToast.toast("替换成功");
                    } catch (Exception e) {
                        e.printStackTrace();
                        MyToast.toast("替换失败");
                    }
                    //下载统计加一
                    doDownloadCount(downloadId);
                }

                @Override
                protected void rBtnOnClick() {
                    super.rBtnOnClick();
                    // The constant is the same coordinate text that sits near the end of the
                    // template in makeBackpackFile. Replacing it with the coordinates read from
                    // the current file keeps the player where they stood.
                    try {
                        //模板里默认的坐标数据，将被替换
                        String replaceText = "d4030000bc020000d5ffffff";
                        //制作背包内容
                        String backpackContent = makeBackpackFile(backpack, miniId);
                        //获取原始文件里背包的16进制数据，用于获取坐标
                        String content = MiniMapUtils.readHex16(filePath);
                        //获取16进制里的位置
                        String xyz = MiniMapUtils.getXYZ(content);
                        //替换内容
                        backpackContent = backpackContent.replaceAll(replaceText, xyz);
                        //写入新内容
                        MiniMapUtils.writeHexToFile(filePath, backpackContent);
                        MyToast.toast("替换成功");
                    } catch (Exception e) {
                        e.printStackTrace();
                        MyToast.toast("替换失败");
                    }
                    //下载统计加一
                    doDownloadCount(downloadId);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            MyToast.toast("发生错误");
        }
    }

    /**
     * Tells the server a public backpack was used. Ids of 0 or below, such as the -1 from local
     * and own-upload use, are skipped.
     */
    private void doDownloadCount(int downloadId) {
        //下载次数自增
        if (downloadId > 0)
            try {
                // The empty ObserverImpl ignores the reply. Any exception or Error thrown by the
                // call itself is swallowed, so counting cannot break the use flow.
                HttpEngine.updateDownload(downloadId, new ObserverImpl<>());
            } catch (Error | Exception ignored) {

            }
    }

    /**
     * Builds the whole role file as one hex string: fixed template text around per-slot fields
     * taken from the three bars. The mini id from doUseBackpack is parsed as a long near the end,
     * so a non-numeric id makes the build fail.
     */
    private String makeBackpackFile(Backpack backpack, String miniId) {
        // Any of the three bars may be null; the slot helpers then write empty-slot values for
        // every position of that bar.
        List<BackpackItem> shortcutBar = backpack.getShortcutBar();
        List<BackpackItem> backpackBar = backpack.getBackpackBar();
        List<BackpackItem> equipBar = backpack.getEquipBar();

        try {
            // Slots are written in descending order: shortcut bar 7 to 0, backpack bar 29 to 0,
            // equip bar 4 to 0. Each slot is count, durability, a fixed eight-character tag, item
            // id, fixed text, then 48 characters of enchantments; backpack slot 0 has no tag
            // between durability and id. Shorter lists give empty slots and extra entries are
            // ignored. Experience is multiplied by 100 first, so exp 7 is written as 700, and
            // isGod picks one of two fixed four-character fields.
            return "340000000000000000002a004400080000000c00000010001c002000240028002c003000340038003c00400007000000000000002a000000000000048c0800000100" +
                    "000000000000ffffffff000000000000a041" +
                    "00009841" +
                    "0000" +
                    (backpack.isGod() ? "ffff" : "a041") +
                    "000020414d9644" +
                    "45" +
                    MiniMapUtils.intToHexLength8(backpack.getExp() * 100) +
                    "48080000400700008c010000040000000800000054010000240100" +
                    "00" +
                    "f4000000c40000009400000064000000" +
                    "34000000" +
                    "04000000" +
                    "28f8ffff" +
                    getCountHex(shortcutBar, 7) +
                    getDurabilityHex(shortcutBar, 7) +
                    "ef030000" +
                    getIdHex(shortcutBar, 7) +
                    "04000000" +
                    getEnchantmentHex(shortcutBar, 7) +
                    "54f8ffff" +
                    getCountHex(shortcutBar, 6) +
                    getDurabilityHex(shortcutBar, 6) +
                    "ee030000" +
                    getIdHex(shortcutBar, 6) +
                    "04000000" +
                    getEnchantmentHex(shortcutBar, 6) +
                    "80f8ffff" +
                    getCountHex(shortcutBar, 5) +
                    getDurabilityHex(shortcutBar, 5) +
                    "ed030000" +
                    getIdHex(shortcutBar, 5) +
                    "04000000" +
                    getEnchantmentHex(shortcutBar, 5) +
                    "acf8ffff" +
                    getCountHex(shortcutBar, 4) +
                    getDurabilityHex(shortcutBar, 4) +
                    "ec030000" +
                    getIdHex(shortcutBar, 4) +
                    "04000000" +
                    getEnchantmentHex(shortcutBar, 4) +
                    "d8f8ffff" +
                    getCountHex(shortcutBar, 3) +
                    getDurabilityHex(shortcutBar, 3) +
                    "eb030000" +
                    getIdHex(shortcutBar, 3) +
                    "04000000" +
                    getEnchantmentHex(shortcutBar, 3) +
                    "04f9ffff" +
                    getCountHex(shortcutBar, 2) +
                    getDurabilityHex(shortcutBar, 2) +
                    "ea030000" +
                    getIdHex(shortcutBar, 2) +
                    "04000000" +
                    getEnchantmentHex(shortcutBar, 2) +
                    "30f9ffff" +
                    getCountHex(shortcutBar, 1) +
                    getDurabilityHex(shortcutBar, 1) +
                    "e9030000" +
                    getIdHex(shortcutBar, 1) +
                    "04000000" +
                    getEnchantmentHex(shortcutBar, 1) +
                    "5cf9ffff" +
                    getCountHex(shortcutBar, 0) +
                    getDurabilityHex(shortcutBar, 0) +
                    "e8030000" +
                    getIdHex(shortcutBar, 0) +
                    "04000000" +
                    getEnchantmentHex(shortcutBar, 0) +
                    "1e000000840500004405000014050000e404000" +
                    "0b4040000840400005404000024040000f403" +
                    "0000c4030000940300006403000034030000040300" +
                    "00d4020000a4020000740200004402000014020000e4010000b4010000" +
                    "840100005401000024010000f4000000c400000094000000640000003400" +
                    "00000400000004" +
                    "faffff" +
                    getCountHex(backpackBar, 29) +
                    getDurabilityHex(backpackBar, 29) +
                    "1d000000" +
                    getIdHex(backpackBar, 29) +
                    "04000000" +
                    getEnchantmentHex(backpackBar, 29) +
                    "30faffff" +
                    getCountHex(backpackBar, 28) +
                    getDurabilityHex(backpackBar, 28) +
                    "1c000000" +
                    getIdHex(backpackBar, 28) +
                    "04000000" +
                    getEnchantmentHex(backpackBar, 28) +
                    "5cfaffff" +
                    getCountHex(backpackBar, 27) +
                    getDurabilityHex(backpackBar, 27) +
                    "1b000000" +
                    getIdHex(backpackBar, 27) +
                    "04000000" +
                    getEnchantmentHex(backpackBar, 27) +
                    "88faffff" +
                    getCountHex(backpackBar, 26) +
                    getDurabilityHex(backpackBar, 26) +
                    "1a000000" +
                    getIdHex(backpackBar, 26) +
                    "04000000" +
                    getEnchantmentHex(backpackBar, 26) +
                    "b4faffff" +
                    getCountHex(backpackBar, 25) +
                    getDurabilityHex(backpackBar, 25) +
                    "19000000" +
                    getIdHex(backpackBar, 25) +
                    "04000000" +
                    getEnchantmentHex(backpackBar, 25) +
                    "e0faffff" +
                    getCountHex(backpackBar, 24) +
                    getDurabilityHex(backpackBar, 24) +
                    "18000000" +
                    getIdHex(backpackBar, 24) +
                    "04000000" +
                    getEnchantmentHex(backpackBar, 24) +
                    "0cfbffff" +
                    getCountHex(backpackBar, 23) +
                    getDurabilityHex(backpackBar, 23) +
                    "17000000" +
                    getIdHex(backpackBar, 23) +
                    "04000000" +
                    getEnchantmentHex(backpackBar, 23) +
                    "38fbffff" +
                    getCountHex(backpackBar, 22) +
                    getDurabilityHex(backpackBar, 22) +
                    "16000000" +
                    getIdHex(backpackBar, 22) +
                    "04000000" +
                    getEnchantmentHex(backpackBar, 22) +
                    "64fbffff" +
                    getCountHex(backpackBar, 21) +
                    getDurabilityHex(backpackBar, 21) +
                    "15000000" +
                    getIdHex(backpackBar, 21) +
                    "04000000" +
                    getEnchantmentHex(backpackBar, 21) +
                    "90fbffff" +
                    getCountHex(backpackBar, 20) +
                    getDurabilityHex(backpackBar, 20) +
                    "14000000" +
                    getIdHex(backpackBar, 20) +
                    "04000000" +
                    getEnchantmentHex(backpackBar, 20) +
                    "bcfbffff" +
                    getCountHex(backpackBar, 19) +
                    getDurabilityHex(backpackBar, 19) +
                    "13000000" +
                    getIdHex(backpackBar, 19) +
                    "04000000" +
                    getEnchantmentHex(backpackBar, 19) +
                    "e8fbffff" +
                    getCountHex(backpackBar, 18) +
                    getDurabilityHex(backpackBar, 18) +
                    "12000000" +
                    getIdHex(backpackBar, 18) +
                    "04000000" +
                    getEnchantmentHex(backpackBar, 18) +
                    "14fcffff" +
                    getCountHex(backpackBar, 17) +
                    getDurabilityHex(backpackBar, 17) +
                    "11000000" +
                    getIdHex(backpackBar, 17) +
                    "04000000" +
                    getEnchantmentHex(backpackBar, 17) +
                    "40fcffff" +
                    getCountHex(backpackBar, 16) +
                    getDurabilityHex(backpackBar, 16) +
                    "10000000" +
                    getIdHex(backpackBar, 16) +
                    "04000000" +
                    getEnchantmentHex(backpackBar, 16) +
                    "6cfcffff" +
                    getCountHex(backpackBar, 15) +
                    getDurabilityHex(backpackBar, 15) +
                    "0f000000" +
                    getIdHex(backpackBar, 15) +
                    "04000000" +
                    getEnchantmentHex(backpackBar, 15) +
                    "98fcffff" +
                    getCountHex(backpackBar, 14) +
                    getDurabilityHex(backpackBar, 14) +
                    "0e000000" +
                    getIdHex(backpackBar, 14) +
                    "04000000" +
                    getEnchantmentHex(backpackBar, 14) +
                    "c4fcffff" +
                    getCountHex(backpackBar, 13) +
                    getDurabilityHex(backpackBar, 13) +
                    "0d000000" +
                    getIdHex(backpackBar, 13) +
                    "04000000" +
                    getEnchantmentHex(backpackBar, 13) +
                    "f0fcffff" +
                    getCountHex(backpackBar, 12) +
                    getDurabilityHex(backpackBar, 12) +
                    "0c000000" +
                    getIdHex(backpackBar, 12) +
                    "04000000" +
                    getEnchantmentHex(backpackBar, 12) +
                    "1cfdffff" +
                    getCountHex(backpackBar, 11) +
                    getDurabilityHex(backpackBar, 11) +
                    "0b000000" +
                    getIdHex(backpackBar, 11) +
                    "04000000" +
                    getEnchantmentHex(backpackBar, 11) +
                    "48fdffff" +
                    getCountHex(backpackBar, 10) +
                    getDurabilityHex(backpackBar, 10) +
                    "0a000000" +
                    getIdHex(backpackBar, 10) +
                    "04000000" +
                    getEnchantmentHex(backpackBar, 10) +
                    "74fdffff" +
                    getCountHex(backpackBar, 9) +
                    getDurabilityHex(backpackBar, 9) +
                    "09000000" +
                    getIdHex(backpackBar, 9) +
                    "04000000" +
                    getEnchantmentHex(backpackBar, 9) +
                    "a0fdffff" +
                    getCountHex(backpackBar, 8) +
                    getDurabilityHex(backpackBar, 8) +
                    "08000000" +
                    getIdHex(backpackBar, 8) +
                    "04000000" +
                    getEnchantmentHex(backpackBar, 8) +
                    "ccfdffff" +
                    getCountHex(backpackBar, 7) +
                    getDurabilityHex(backpackBar, 7) +
                    "07000000" +
                    getIdHex(backpackBar, 7) +
                    "04000000" +
                    getEnchantmentHex(backpackBar, 7) +
                    "f8fdffff" +
                    getCountHex(backpackBar, 6) +
                    getDurabilityHex(backpackBar, 6) +
                    "06000000" +
                    getIdHex(backpackBar, 6) +
                    "04000000" +
                    getEnchantmentHex(backpackBar, 6) +
                    "24feffff" +
                    getCountHex(backpackBar, 5) +
                    getDurabilityHex(backpackBar, 5) +
                    "05000000" +
                    getIdHex(backpackBar, 5) +
                    "04000000" +
                    getEnchantmentHex(backpackBar, 5) +
                    "50feffff" +
                    getCountHex(backpackBar, 4) +
                    getDurabilityHex(backpackBar, 4) +
                    "04000000" +
                    getIdHex(backpackBar, 4) +
                    "04000000" +
                    getEnchantmentHex(backpackBar, 4) +
                    "7cfeffff" +
                    getCountHex(backpackBar, 3) +
                    getDurabilityHex(backpackBar, 3) +
                    "03000000" +
                    getIdHex(backpackBar, 3) +
                    "04000000" +
                    getEnchantmentHex(backpackBar, 3) +
                    "a8feffff" +
                    getCountHex(backpackBar, 2) +
                    getDurabilityHex(backpackBar, 2) +
                    "02000000" +
                    getIdHex(backpackBar, 2) +
                    "04000000" +
                    getEnchantmentHex(backpackBar, 2) +
                    "d4feffff" +
                    getCountHex(backpackBar, 1) +
                    getDurabilityHex(backpackBar, 1) +
                    "01000000" +
                    getIdHex(backpackBar, 1) +
                    "04000000" +
                    getEnchantmentHex(backpackBar, 1) +
                    "1000100000000800040006000c000000" +

                    "10000000" +
                    getCountHex(backpackBar, 0) +
                    getDurabilityHex(backpackBar, 0) +
                    getIdHex(backpackBar, 0) +
                    "04000000" +
                    getEnchantmentHex(backpackBar, 0) +
                    "05000000d40000009400000064000000340000000400000050ffffff" +
                    getCountHex(equipBar, 4) +
                    getDurabilityHex(equipBar, 4) +
                    "441f0000" +
                    getIdHex(equipBar, 4) +
                    "04000000" +
                    getEnchantmentHex(equipBar, 4) +
                    "7cffffff" +
                    getCountHex(equipBar, 3) +
                    getDurabilityHex(equipBar, 3) +
                    "431f0000" +
                    getIdHex(equipBar, 3) +
                    "04000000" +
                    getEnchantmentHex(equipBar, 3) +
                    "a8ffffff" +
                    getCountHex(equipBar, 2) +
                    getDurabilityHex(equipBar, 2) +
                    "421f0000" +
                    getIdHex(equipBar, 2) +
                    "04000000" +
                    getEnchantmentHex(equipBar, 2) +
                    "d4ffffff" +
                    getCountHex(equipBar, 1) +
                    getDurabilityHex(equipBar, 1) +
                    "411f0000" +
                    getIdHex(equipBar, 1) +
                    "04000000" +
                    getEnchantmentHex(equipBar, 1) +
                    "1000140008000c00040006001000000010000000" +
                    getCountHex(equipBar, 0) +
                    getDurabilityHex(equipBar, 0) +
                    "401f0000" +
                    getIdHex(equipBar, 0) +
                    "04000000" +
                    getEnchantmentHex(equipBar, 0) +
                    "00000000140030002800040010001c002000000000002400" +
                    "14000000d4030000bc020000d5ffffff0000000048e1fac0" +
                    "00000000" +
                    "01e8d442" +
                    "09" +
                    "61" +
                    "2f42b264" +
                    "0000" +
                    MiniMapUtils.intToHexLength8(Long.parseLong(miniId)) +
                    "00000000";
        } catch (Exception e) {
            // Any exception in the expression ends here with a toast and is passed on, so the
            // caller writes nothing; examples are a null entry inside a bar or a non-numeric mini id.
            e.printStackTrace();
            MyToast.toast("编译背包失败");
            // Unchecked wrapper, so the method needs no throws clause; the original exception is
            // kept as the cause.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Four-character count for one slot. A null bar, a position past the end or a slot without
     * data gives the fixed empty text; a filled slot encodes getCount.
     */
    private String getCountHex(List<BackpackItem> bar, int pos) {
        // Only the upper bound is checked; every position makeBackpackFile passes is zero or more.
        if (bar == null || pos >= bar.size() || !bar.get(pos).isHaveData()) {
            return "0100";
        }
        BackpackItem item = bar.get(pos);
        return MiniMapUtils.intToHexLength4(item.getCount());
    }

    /**
     * Same empty rules as getCountHex, but the empty value is four zeros; a filled slot encodes
     * getDurability in four characters.
     */
    private String getDurabilityHex(List<BackpackItem> bar, int pos) {
        if (bar == null || pos >= bar.size() || !bar.get(pos).isHaveData()) {
            return "0000";
        }
        BackpackItem item = bar.get(pos);
        return MiniMapUtils.intToHexLength4(item.getDurability());
    }

    /**
     * Eight-character item id, or eight zeros for an empty slot.
     */
    private String getIdHex(List<BackpackItem> bar, int pos) {
        if (bar == null || pos >= bar.size() || !bar.get(pos).isHaveData()) {
            return "00000000";
        }
        BackpackItem item = bar.get(pos);
        return MiniMapUtils.intToHexLength8(item.getId());
    }

    /**
     * Both branches give 48 characters: six eight-character groups, a count and then five
     * enchantment ids padded with zero groups. Two enchantments with ids a and b give count 2, a,
     * b and three zero groups.
     */
    private String getEnchantmentHex(List<BackpackItem> bar, int pos) {
        // A slot with data but a null or empty enchantment list is written as empty.
        if (bar == null || pos >= bar.size() || !bar.get(pos).isHaveData()
                || bar.get(pos).getEnchantmentList() == null || bar.get(pos).getEnchantmentList().size() <= 0) {
            return "000000000000000000000000000000000000000000000000";
        }
        StringBuilder hexBuilder = new StringBuilder();
        List<Enchantment> enchantments = bar.get(pos).getEnchantmentList();

        // The count is the full list size, while the loop below writes at most the first five ids.
        hexBuilder.append(MiniMapUtils.intToHexLength8(enchantments.size()));
        for (int k = 0; k < 5; k++) {
            if (k >= enchantments.size()) {
                hexBuilder.append("00000000");
            } else {
                Enchantment enchantment = enchantments.get(k);
                hexBuilder.append(MiniMapUtils.intToHexLength8(enchantment.getId()));
            }
        }
        return hexBuilder.toString();
    }

    /**
     * Registered in a field initializer, so it exists before the activity starts, as AndroidX
     * requires. The editor returns OK and TYPE; OK true reloads tab 1 or 2 and clears both shared
     * backpacks, and a missing TYPE counts as 1.
     */
    private final ActivityResultLauncher<Intent> launcher = registerForActivityResult(new ActivityResultContractImpl(), result -> {
        // A null result means no data came back; nothing is reloaded or cleared.
        if (result == null) return;
        boolean isOk = result.getBooleanExtra("OK", false);
        int type = result.getIntExtra("TYPE", 1);
        // With OK false nothing happens, so MiniAide.app keeps any backpack set before the edit.
        if (isOk) {
            switch (type) {
                case 1://本地
                    try {
                        setAllColor();
                        listType1.setTextSize(13);
                        listType1.setTextColor(Color.parseColor("#222222"));
                        loadLocal();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // In finally so the shared slots are cleared even if the reload throws.
                        MiniAide.app.setLocalBackpack(null);
                        MiniAide.app.setCloudBackpack(null);
                    }
                    break;
                case 2://云端
                    try {
                        setAllColor();
                        listType2.setTextSize(13);
                        listType2.setTextColor(Color.parseColor("#222222"));
                        loadCloud();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        MiniAide.app.setLocalBackpack(null);
                        MiniAide.app.setCloudBackpack(null);
                    }
                    break;
                // Other types reload nothing but still clear the shared slots.
                default:
                    MiniAide.app.setLocalBackpack(null);
                    MiniAide.app.setCloudBackpack(null);
                    break;
            }
        }
    });
}
