/*
 * Lets the user edit the rune entries in their own backpack file inside a map folder. initData
 * reads the whole file as a hex string and sends it to the server, which replies with a list of
 * RuneHex entries that is shown in the RecyclerView. Each entry carries a slice of that hex, its
 * start and end offsets, and optional replacement values. doSaveRune patches each entry's slice
 * and writes the rebuilt hex back to the same file. Saving needs hexBackpack and runeHexList to
 * have been set by initData; otherwise it only toasts and closes.
 */
package cn.selvanix.miniaide;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selvanix.miniaide.adapter.RuneHexAdapter;
import cn.selvanix.miniaide.entity.RuneHex;
import cn.selvanix.miniaide.http.HttpEngine;
import cn.selvanix.miniaide.http.ObserverImplAndToast;
import cn.selvanix.miniaide.utils.AppConfig;
import cn.selvanix.miniaide.utils.MiniAideUtils;
import cn.selvanix.miniaide.utils.MiniMapUtils;
import cn.selvanix.miniaide.utils.MyToast;
import cn.selvanix.miniaide.utils.PopupUtils;

import com.alibaba.fastjson.JSON;
import com.lxj.xpopup.core.BasePopupView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

public class EditRuneActivity extends MiniAideActivity{
    RecyclerView mRecyclerView;
    /**
     * Starts empty and is replaced by the parsed server reply. A save before the reply arrives
     * writes hexBackpack back unchanged.
     */
    List<RuneHex> runeHexList;
    String mapPath;
    /**
     * Hex text of the whole backpack file, read once in initData. It is the base that doSaveRune
     * edits.
     */
    String hexBackpack;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_rune);
        initView();
        initData();
    }

    private void initView(){
        mRecyclerView = findViewById(R.id.mRecyclerView);
        findViewById(R.id.finishActivity).setOnClickListener( v-> {
            finish();
        });

        findViewById(R.id.doSave).setOnClickListener(v -> {
            doSaveRune();
        });
    }

    private void initData(){
        runeHexList = new ArrayList<>();
        // Every later step needs the map folder, so a missing extra ends the activity before any
        // file access.
        mapPath = getIntent().getStringExtra("MAP_PATH");
        if(mapPath == null){
            MyToast.toast("获取参数失败");
            finish();
            return;
        }
        String miniId = AppConfig.getMiniId();
        if(miniId == null){
            MyToast.toast("未设置迷你号");
            finish();
            return;
        }
        // With mini id 123 the relative path is /roles/u123.p, resolved against mapPath by
        // judgeGetPath.
        String backpackpath = MiniMapUtils.judgeGetPath(mapPath,"/roles/u" + miniId + ".p");
        if(!MiniMapUtils.findMiniIdBackpack(backpackpath)){
            MyToast.toast("当前地图不存在迷你号："+ miniId + "的背包",true);
            finish();
            return;
        }
        try {
            runeHexList.clear();
            // Read before the loading popup appears, so a read failure lands in the outer catch
            // without leaving a popup open.
            hexBackpack = MiniMapUtils.readHex16(backpackpath);
            BasePopupView loading = PopupUtils.showLoading();
            HttpEngine.editRuneDoSaveRune(hexBackpack, new ObserverImplAndToast<ResponseBody>() {
                @Override
                public void onNext(ResponseBody responseBody) {
                    try {
                        String respbody = responseBody.string();
                        responseBody.close();
                        boolean isOK =  MiniAideUtils.checkResult(respbody);
                        if(isOK){
                            String data = MiniAideUtils.getRc4ResultData(respbody);
                            System.out.println(data);
                            // The list built here replaces the field that doSaveRune later walks.
                            runeHexList = JSON.parseArray(data,RuneHex.class);
                            RuneHexAdapter adapter = new RuneHexAdapter(runeHexList);
                            mRecyclerView.setAdapter(adapter);
                            mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                            adapter.setEmptyView(R.layout.list_item_empty);
                            adapter.addFooterView(getLayoutInflater().inflate(R.layout.footer_view,mRecyclerView,false));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Runs whether checkResult fails or parsing throws, because the catch above
                    // swallows the error, so the popup is always dismissed.
                    PopupUtils.closePopup(loading);
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    e.printStackTrace();
                    PopupUtils.closePopup(loading);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            MyToast.toast("发生错误");
        }
    }

    private void doSaveRune(){
        if(hexBackpack != null && runeHexList != null){
            // Edits accumulate in a copy of the original hex, so hexBackpack keeps the file as it
            // was read.
            StringBuilder sb = new StringBuilder(hexBackpack);
            String hex;
            for(RuneHex runeHex : runeHexList){
                hex = runeHex.getHex();
                // A replacement is applied only when the new value is set. It swaps the old
                // value's hex for the new one's wherever it follows the 3a20 marker, and only
                // within this entry's own hex slice.
                if(runeHex.getRuneid() != null){
                    hex = hex.replace("3a20" + MiniMapUtils.strToHexString(runeHex.getRune().getRuneid()),
                            "3a20" + MiniMapUtils.strToHexString(runeHex.getRuneid()));
                }
                if(runeHex.getVal0() != null){
                    hex = hex.replace("3a20" + MiniMapUtils.strToHexString(runeHex.getRune().getVal0()),
                            "3a20" + MiniMapUtils.strToHexString(runeHex.getVal0()));
                }
                if(runeHex.getVal1() != null){
                    hex = hex.replace("3a20" + MiniMapUtils.strToHexString(runeHex.getRune().getVal1()),
                            "3a20" + MiniMapUtils.strToHexString(runeHex.getVal1()));
                }
                // Puts the patched slice into the builder between the entry's start and end
                // offsets.
                sb.replace(runeHex.getStartIndex(),runeHex.getEndIndex(),hex);
            }

            try{
                String miniId = AppConfig.getMiniId();
                // The path is rebuilt from the current mini id in the same way as in initData.
                String backpackpath = MiniMapUtils.judgeGetPath(mapPath,"/roles/u" + miniId + ".p");
                MiniMapUtils.writeHexToFile(backpackpath,sb.toString());
                MyToast.toast("保存成功");
                finish();
            }catch (Exception e){
                e.printStackTrace();
                MyToast.toast("发生错误");
            }
        }else {
            MyToast.toast("参数获取失败");
            finish();
        }
    }
}
