/*
 * Lists the mods served by the backend. When a signed-in VIP user taps one, it downloads the mod
 * as a zip into the app's external files folder and unpacks it into a new, uniquely named
 * subfolder of the chosen map's mods folder. onCreate reads the map path, initData fetches and
 * parses the list, and loadInView binds it. A tap runs doDownloadFile, whose response a worker
 * thread copies to disk in writeFile2Disk, which then calls doUnZip and doLoadOk. The worker uses
 * the handler and loadingPopupView fields, so doDownloadFile sets both before the request is
 * queued.
 */
package cn.selvanix.miniaide;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selvanix.miniaide.adapter.ModFileAdapter;
import cn.selvanix.miniaide.entity.ModFile;
import cn.selvanix.miniaide.http.HttpEngine;
import cn.selvanix.miniaide.http.ObserverImpl;
import cn.selvanix.miniaide.popup.VipToastPopup;
import cn.selvanix.miniaide.utils.MiniAideUtils;
import cn.selvanix.miniaide.utils.MiniMapUtils;
import cn.selvanix.miniaide.utils.MyFileUtils;
import cn.selvanix.miniaide.utils.MyToast;
import cn.selvanix.miniaide.utils.PopupUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.ZipUtils;
import com.lxj.xpopup.impl.LoadingPopupView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.UUID;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddModActivity extends MiniAideActivity {


    private RecyclerView mRecyclerView;

    private View loadingView;

    List<ModFile> modFileList;

    /**
     * Holds the MAP_PATH extra, which can be a plain path or a tree URI string; doUnZip derives
     * the mods destination from it.
     */
    String mapPath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_mod);

        mapPath = getIntent().getStringExtra("MAP_PATH");


        initView();
        initData();
    }

    private void initView() {

        mRecyclerView = findViewById(R.id.mRecyclerView);

        loadingView = findViewById(R.id.loadingView);

        findViewById(R.id.finishActivity).setOnClickListener(v -> {
            finish();
        });

    }

    private void initData() {

        // Without a config no request is made, so the loading view stays on screen.
        if (MiniAide.app.getConfig() == null){
            MyToast.toast(getString(R.string.toast_config_error));
            return;
        }

        HttpEngine.findAllModFile(new ObserverImpl<JSONObject>() {
            @Override
            public void onNext(@NonNull JSONObject jsonObject) {
                try {
                    // When the result fails this check, the method returns before loadInView and
                    // the list is never shown.
                    boolean isOk = MiniAideUtils.checkResultJson(jsonObject,true);

                    if (!isOk){
                        return;
                    }

                    String jsonData = MiniAideUtils.getResultJsonData(jsonObject);

                    modFileList = JSON.parseArray(jsonData,ModFile.class);

                    loadInView();

                }catch (Exception e){
                    // Parse errors are only printed, which also leaves the loading view in place.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                MyToast.toast(getString(R.string.toast_http_error));
            }
        });

    }

    private void loadInView() {

        ModFileAdapter mAdapter = new ModFileAdapter(modFileList) {
            @Override
            protected void onClickItem(@NonNull ModFile item) {
                super.onClickItem(item);

                // A signed-out user gets a toast and a non-VIP user gets a popup, so only a VIP
                // user reaches doDownloadFile.
                if (MiniAide.app.getUser_2() == null){
                    MyToast.toast("未登录");
                    return;
                }

                if (MiniAide.app.getUser_2() != null && !MiniAide.app.getUser_2().isVip()){
                    PopupUtils.showCenterPopup(new VipToastPopup(AddModActivity.this));
                    return;
                }

                doDownloadFile(item.getId());

            }
        };

        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter.setEmptyView(R.layout.list_item_empty);
        mAdapter.addFooterView(getLayoutInflater().inflate(R.layout.footer_view,mRecyclerView,false));

        // The loading view is swapped for the list only after the adapter and layout manager are
        // attached.
        loadingView.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);

    }


    private LoadingPopupView loadingPopupView;
    private Handler handler;

    private void doDownloadFile(int id) {

        loadingPopupView = PopupUtils.builderLoading();
        loadingPopupView.show();

        // Shows download progress reported from the writer thread
        handler = new Handler(Looper.getMainLooper()){
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);

                // arg1 carries the whole percent computed in writeFile2Disk; 45 puts 45% in the
                // title.
                String title = "正在下载：" + msg.arg1 + "%";

                loadingPopupView.setTitle(title);
            }
        };

        HttpEngine.getAppService().findModFile(id).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
                // An error status comes without a body, so it is handled as a failed download.
                if (!response.isSuccessful()) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }

                // Copying the body is blocking I/O, so it runs on a new thread, and this callback
                // returns at once.
                new Thread(){
                    @Override
                    public void run() {
                        super.run();

                        // 删除原文件
                        FileUtils.delete(PathUtils.getExternalAppFilesPath() + "/mod.zip");
                        // Every download reuses this one fixed file name, which doUnZip later
                        // reads, so the previous copy is deleted first.
                        File file = new File(PathUtils.getExternalAppFilesPath() + "/mod.zip");

                        writeFile2Disk(response,file);

                    }
                }.start();


            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                runOnUiThread(() -> {
                    loadingPopupView.dismiss();
                    MyToast.toast("发生错误");
                });
            }
        });

    }

    private void writeFile2Disk(Response<ResponseBody> response, File file) {
        long currentLength = 0;
        OutputStream os = null;

        InputStream is = response.body().byteStream();
        long totalLength = response.body().contentLength();

        try
        {
            os = new FileOutputStream(file);
            int len;
            // The body is read in 1 KB chunks, and each chunk posts one progress message to
            // handler.
            byte[] buff = new byte[1024];
            while ((len = is.read(buff)) != -1)
            {
                os.write(buff, 0, len);
                currentLength += len;
                Message m = handler.obtainMessage();

                // The percent is bytes so far divided by the total, times 100, truncated: 512 of
                // 2048 bytes gives 0.25 * 100 = 25.
                m.arg1 = (int) (currentLength / (float) totalLength * 100);
                handler.sendMessage(m);
            }

            // The unzip runs on this same worker thread; only the title change is posted to the UI
            // thread.
            runOnUiThread(() -> loadingPopupView.setTitle("正在解压"));

            doUnZip();

        }
        catch (Exception e)
        {
            // A failure in copying or unzipping skips doLoadOk, so the popup is closed here.
            e.printStackTrace();
            runOnUiThread(() -> {
                loadingPopupView.dismiss();
                MyToast.toast("发生错误");
            });
        }
        finally
        {
            // Both streams are closed whether the copy and unzip succeeded or threw; errors from
            // closing are only printed.
            if (os != null)
            {
                try
                {
                    os.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            try
            {
                is.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    private void doUnZip() throws Exception {

        // 地图路径
        String currentMapModsPath = MiniMapUtils.judgeGetPath(mapPath,"/mods");
        // 地图模组路径
        String miniAideModsPath = "map_miniaide_" + UUID.randomUUID();

        // A tree URI map location is handled through DocumentFile, while a plain path uses
        // FileUtils and ZipUtils.
        if (MiniMapUtils.isUri(currentMapModsPath)){

            DocumentFile documentFile = DocumentFile.fromTreeUri(AddModActivity.this, Uri.parse(currentMapModsPath));

            DocumentFile mapDir = DocumentFile.fromTreeUri(AddModActivity.this, Uri.parse(mapPath));

            // When the mods folder is missing, it is created under the map folder, re-read from
            // its URI, and the UUID subfolder is made inside it.
            if (!documentFile.exists()){
                mapDir.createDirectory("mods");

                documentFile = DocumentFile.fromTreeUri(AddModActivity.this, Uri.parse(currentMapModsPath));

                documentFile.createDirectory(miniAideModsPath);
            }

            // The zip and the target are given as URI strings in which %2F is an encoded slash;
            // handler is passed along with them.
            MyFileUtils.unZipFileByDoc(MyFileUtils.getMyAndroidDirUri()+"%2Fmod.zip",currentMapModsPath+"%2F"+miniAideModsPath,AddModActivity.this,handler);


        }else{
            FileUtils.createOrExistsDir(currentMapModsPath);
            ZipUtils.unzipFile(PathUtils.getExternalAppFilesPath() + "/mod.zip",currentMapModsPath+"/"+miniAideModsPath);
        }

        // Reached only when the unzip returns without throwing; any exception goes to the catch in
        // writeFile2Disk.
        doLoadOk();

    }

    private void doLoadOk() {
        runOnUiThread(() -> {
            loadingPopupView.dismiss();
            MyToast.toast("使用成功");
        });
    }
}
