/*
 * Edits one mail entry as JSON text and saves it into the shared array and the player's data file.
 * The entry is either a new one, generated with timestamps and random ids, or an existing one
 * taken from the shared object. A ViewPager shows two pages, a form and the raw JSON. The JSON
 * text in nowEditText is what gets saved, and each form change reparses it, puts one key and
 * writes it back. Items are added by id and count, and are listed and removed through a bottom
 * popup that looks up their names in a locally cached item catalogue. VIP users can also pick an
 * item id from ItemsActivity. On save, the result extra OK=true tells the list screen to reload.
 */
package cn.selvanix.miniaide;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.viewpager.widget.ViewPager;

import cn.selvanix.miniaide.adapter.AdapterViewPager;
import cn.selvanix.miniaide.adapter.MyListAdapter;
import cn.selvanix.miniaide.adapter.TextAdapter;
import cn.selvanix.miniaide.entity.Item;
import cn.selvanix.miniaide.entity.MnEmail;
import cn.selvanix.miniaide.entity.MnEmailItem;
import cn.selvanix.miniaide.entity.MyText;
import cn.selvanix.miniaide.http.HttpEngine;
import cn.selvanix.miniaide.http.ObserverImplAndToast;
import cn.selvanix.miniaide.popup.ListDialogPopup;
import cn.selvanix.miniaide.popup.VipToastPopup;
import cn.selvanix.miniaide.utils.ActivityResultContractImpl;
import cn.selvanix.miniaide.utils.AppConfig;
import cn.selvanix.miniaide.utils.MiniAideUtils;
import cn.selvanix.miniaide.utils.MiniMapUtils;
import cn.selvanix.miniaide.utils.MyFileUtils;
import cn.selvanix.miniaide.utils.MyToast;
import cn.selvanix.miniaide.utils.PopupUtils;
import cn.selvanix.miniaide.utils.TextWatcherImpl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.bitvale.switcher.SwitcherX;
import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.StringUtils;
import com.lxj.xpopup.core.BasePopupView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

import okhttp3.ResponseBody;

public class EditEmailDetailActivity extends MiniAideActivity {
    private ViewPager myViewPager;
    private TextView listType0;
    private TextView listType1;
    private TextView saveBtnText;
    private TextView viewTitle;

    /** ==== 编辑视图 ==== */
    private EditText emailTitle;
    private EditText emailContent;
    private SwitcherX haveRead;
    private SwitcherX haveTaken;
    private TextView nowItemNum;
    private EditText addItemId;
    private EditText addItemCount;

    /** ==== 代码视图 ==== */
    private EditText nowEditText;

    /** 数据相关 */
    // 默认添加邮件
    boolean isEdit = false;
    /**
     * The index in the shared array that saving replaces when editing. It is 0 when the extra is
     * absent.
     */
    int emailPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_email_detail);
        // checkInfo may call finish(). The isFinishing check then stops setup, because initData
        // would otherwise read shared data that is missing.
        checkInfo();
        if (isFinishing()) {
            return;
        }
        initView();
        initData();
    }

    /** 检查数据 */
    private void checkInfo() {
        Intent intent = getIntent();
        isEdit = intent.getBooleanExtra("IS_EDIT_EMAIL",false);
        emailPosition = intent.getIntExtra("EMAIL_POSITION",0);
        // The array must have been set by the list screen. When editing, the shared object is also
        // required, because initData reads its fields.
        if(MiniAide.app.getEmailArray() == null){
            MyToast.toast("获取参数失败");
            finish();
            return;
        }
        if(isEdit){
            if(MiniAide.app.getEmailObject() == null){
                MyToast.toast("获取参数失败");
                finish();
                return;
            }
        }
    }

    private void initView() {
        myViewPager = findViewById(R.id.myViewPager);
        View listTypeView0 = findViewById(R.id.listTypeView0);
        View listTypeView1 = findViewById(R.id.listTypeView1);
        listType0 = findViewById(R.id.listType0);
        listType1 = findViewById(R.id.listType1);
        saveBtnText = findViewById(R.id.saveBtnText);
        viewTitle = findViewById(R.id.viewTitle);

        findViewById(R.id.finishActivity).setOnClickListener(view -> finish());
        View emailDetailEdit = getLayoutInflater().inflate(R.layout.email_detail_edit,findViewById(R.id.emailDetailEdit));
        View emailDetailCode = getLayoutInflater().inflate(R.layout.email_detail_code,findViewById(R.id.nowEditText));
        ArrayList<View> views = new ArrayList<>();
        views.add(emailDetailEdit);
        views.add(emailDetailCode);

        /** ==== 配置ViewPage ==== */
        AdapterViewPager adapterViewPager = new AdapterViewPager(views);
        myViewPager.setAdapter(adapterViewPager);
        // Resets both tab labels to the small grey style, then enlarges and darkens the label of
        // the selected page (0 is the form, 1 is the JSON).
        myViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()  {
            @Override
            public void onPageSelected(int position) {
                setListTypeTextColor();
                switch (position){
                    case 0:
                        listType0.setTextSize(13);
                        listType0.setTextColor(Color.parseColor("#222222"));
                        break;
                    case 1:
                        listType1.setTextSize(13);
                        listType1.setTextColor(Color.parseColor("#222222"));
                        break;
                }
            }
        });

        /** ==== activity内部按钮 ==== */
        listTypeView0.setOnClickListener(view -> myViewPager.setCurrentItem(0));
        listTypeView1.setOnClickListener(view -> myViewPager.setCurrentItem(1));

        /** === 初始化正常视图控件 === */
        emailTitle = emailDetailEdit.findViewById(R.id.emailTitle);
        emailContent = emailDetailEdit.findViewById(R.id.emailContent);
        haveRead = emailDetailEdit.findViewById(R.id.haveRead);
        haveTaken = emailDetailEdit.findViewById(R.id.haveTaken);
        nowItemNum = emailDetailEdit.findViewById(R.id.nowItemNum);
        addItemId = emailDetailEdit.findViewById(R.id.addItemId);
        addItemCount = emailDetailEdit.findViewById(R.id.addItemCount);
        nowEditText = emailDetailCode.findViewById(R.id.nowEditText);

        /** === 初始化视图控件操作 === */
        emailDetailEdit.findViewById(R.id.doSelectId).setOnClickListener(view -> selectItem());
        emailDetailEdit.findViewById(R.id.doAddItem).setOnClickListener(view -> doAddItemToEmail());
        emailDetailEdit.findViewById(R.id.doEditNowItems).setOnClickListener(view -> showNowItems());
        findViewById(R.id.saveEmail).setOnClickListener(view -> saveEmail());
    }

    /**
     * 设置文字颜色
     */
    private void setListTypeTextColor() {
        listType0.setTextSize(11);
        listType1.setTextSize(11);
        listType0.setTextColor(Color.parseColor("#888888"));
        listType1.setTextColor(Color.parseColor("#888888"));
    }

    private void initData() {
        // When editing, the form and the JSON text start from the shared object. That object needs
        // have_read, have_taken and items keys, because a missing Boolean cannot be unboxed and a
        // missing array has no size.
        if(isEdit){
            viewTitle.setText("编辑邮件");
            saveBtnText.setText("确认修改");
            JSONObject jsonObject = MiniAide.app.getEmailObject();
            emailTitle.setText(jsonObject.getString("title"));
            emailContent.setText(jsonObject.getString("content"));
            haveRead.setChecked(jsonObject.getBoolean("have_read"),false);
            haveTaken.setChecked(jsonObject.getBoolean("have_taken"),false);
            String numItem = "当前共有" + jsonObject.getJSONArray("items").size() + "个物品";
            nowItemNum.setText(numItem);
            nowEditText.setText(MiniAide.app.getEmailObject().toString(SerializerFeature.PrettyFormat,
                    SerializerFeature.WriteMapNullValue, SerializerFeature.WriteDateUseDateFormat));
        }else{
            viewTitle.setText("模拟发送");
            saveBtnText.setText("确认保存");
            // For a new mail, the create time is now and the end time is one calendar month later,
            // both in seconds. The id is Math.random()*100000 truncated, so 0.043217 gives 4321.
            // unique_id is 32 random digits and lowercase letters.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            calendar.add(Calendar.MONTH,1);

            MnEmail mnEmail = new MnEmail();
            mnEmail.setCreate_time(dateToTimestamp(new Date()));
            mnEmail.setEnd_time(dateToTimestamp(calendar.getTime()));
            mnEmail.setId((int) (Math.random() * 100000));
            mnEmail.setTitle("");
            mnEmail.setContent("");
            mnEmail.setJump_to("");
            mnEmail.setSender("");
            mnEmail.setUnique_id(getNumSmallCharRandom(32));
            mnEmail.setItems(new ArrayList<>());
            nowItemNum.setText("当前未添加物品");
            nowEditText.setText(JSON.toJSONString(mnEmail,SerializerFeature.PrettyFormat,
                    SerializerFeature.WriteMapNullValue,SerializerFeature.WriteDateUseDateFormat));
        }

        // The listeners are attached only after the initial setText and setChecked calls, so
        // filling the form does not trigger rewrites of the JSON text. The lambda returns null
        // because the switch callback type expects a return value.
        haveRead.setOnCheckedChangeListener(isChecked -> {
            nowEditJsonPut("have_read",isChecked);
            return null;
        });

        haveTaken.setOnCheckedChangeListener(isChecked -> {
            nowEditJsonPut("have_taken",isChecked);
            return null;
        });

        // Each change to the title or content reparses the JSON text and puts a single key. Edits
        // made on the JSON page to other keys are therefore kept, while invalid JSON text means
        // the change is not applied and an error toast appears.
        emailTitle.addTextChangedListener(new TextWatcherImpl(){
            @Override
            public void afterTextChanged(Editable s) {
                nowEditJsonPut("title",s.toString());
            }
        });

        emailContent.addTextChangedListener(new TextWatcherImpl(){
            @Override
            public void afterTextChanged(Editable s) {
                nowEditJsonPut("content",s.toString());
            }
        });
    }

    /**
     * 保存邮件
     */
    private void saveEmail() {
        String miniGamePath = AppConfig.getMiniGamePath();
        String miniId = AppConfig.getMiniId();
        if (miniGamePath == null || miniId== null) {
            return;
        }
        String userFile = MiniMapUtils.judgeGetPath(miniGamePath, "/data/u" + miniId + ".acm");

        try {
            // The saved entry is whatever the JSON page holds; the form fields only feed into that
            // text. A parse failure goes to the catch before the array is touched.
            JSONObject jsonObject = JSON.parseObject(nowEditText.getText().toString());

            if(isEdit){
                // set replaces the entry that was opened, and add appends a new one. Then the
                // whole array, including the other entries, is written back in pretty format.
                MiniAide.app.getEmailArray().set(emailPosition,jsonObject);
            }else{
                MiniAide.app.getEmailArray().add(jsonObject);
            }
            MyFileUtils.writeFile(userFile,MiniAide.app.getEmailArray().toString(SerializerFeature.PrettyFormat,
                    SerializerFeature.WriteMapNullValue,SerializerFeature.WriteDateUseDateFormat));
            MyToast.toast(isEdit ? "修改成功！" : "保存成功！");
            // The list screen reloads from the file only when it sees OK=true.
            setResult(RESULT_OK,new Intent().putExtra("OK",true));
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            MyToast.toast("发生错误");
        }
    }

    /**
     * 替换修改部分数据
     */
    private void nowEditJsonPut(String key, Object value) {
        try {
            // A round trip of parse, put and pretty-print. Putting an existing key replaces its
            // value, and each call reformats the whole text. Example: typing "Hi" as the title
            // changes only "title" and leaves every other key as it was.
            JSONObject nowEditEmail = JSON.parseObject(nowEditText.getText().toString());
            nowEditEmail.put(key,value);
            nowEditText.setText(nowEditEmail.toString(SerializerFeature.PrettyFormat,SerializerFeature.WriteMapNullValue,
                    SerializerFeature.WriteDateUseDateFormat));
        } catch (Exception e) {
            showJsonError();
            e.printStackTrace();
        }
    }

    /**
     * 显示目前的物品
     */
    private void showNowItems() {
        // Runs on a worker thread because it reads and decodes the catalogue file. The UI updates
        // are posted back with runOnUiThread.
        new Thread(() -> {
            try {
                List<Item> itemList = new ArrayList<>();
                List<MyText> myTextList = new ArrayList<>();
                // The mail items the rows stand for, row by row.
                List<Object> shownItems = new ArrayList<>();

                try {
                    // Reads the catalogue from the app's internal files directory, passes it
                    // through MiniAideUtils.rc4, then parses its "item" field as the Item list. On
                    // any failure, itemList stays an empty list and the popup gets no rows.
                    JSONObject itemObject = JSON.parseObject(MiniAideUtils.rc4(FileIOUtils.readFile2String(PathUtils.getInternalAppFilesPath() + "/" + MyFileUtils.ITEMS_FILE)));

                    itemList = JSON.parseArray(itemObject.getString("item"), Item.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                JSONObject jsonObject = JSON.parseObject(nowEditText.getText().toString());

                JSONArray jsonArray = jsonObject.getJSONArray("items");

                // For each mail item, the catalogue is scanned for the first entry with the same
                // id. Items with no match get no row, so shownItems keeps the matching JSON
                // element beside each row. Example: items with ids 5 and 9, with only 9 in the
                // catalogue, give one row "9-name", and shownItems holds the element for 9. If
                // there is no catalogue, the loop breaks at once and the popup opens empty.
                if (jsonArray.size() > 0) { //判断邮件是否有物品
                    for (Object o : jsonArray) {
                        // 无缓存物品库
                        if (itemList == null || itemList.size() <= 0) {
                            break;
                        }
                        for (Item item : itemList) {
                            JSONObject object = (JSONObject) o;

                            // getInteger returns an Integer, so a missing id or count fails when
                            // unboxed and ends in showJsonError.
                            int itemId = object.getInteger("id");
                            int itemCount = object.getInteger("count");
                            if(item.getId() == itemId) {
                                myTextList.add(new MyText(itemCount, itemId + "-" + item.getName()));
                                shownItems.add(o);
                                break;
                            }
                        }
                    }
                } else {
                    // With no items, only the count label is reset and no popup is shown.
                    runOnUiThread(() -> nowItemNum.setText("当前未添加物品"));
                    return;
                }
                showNowItemsPopup(jsonArray,myTextList,shownItems);
            } catch (Exception e) {
                e.printStackTrace();
                showJsonError();
            }
        }).start();
    }

    private void showNowItemsPopup(JSONArray jsonArray,List<MyText> myTextList,List<Object> shownItems){
        runOnUiThread(() -> PopupUtils.showBottomPopup(new ListDialogPopup<MyText>(getContext(),
                "点击移除物品") {
            @Override
            protected MyListAdapter<MyText> getMyListAdapter() {
                return new TextAdapter(myTextList,true) {
                    @Override
                    public void doSelect(MyText myText) {
                        dismiss();
                        // Removes the mail item the tapped row stands for; items missing from
                        // the catalogue have no row. It then puts the whole array back into the
                        // JSON text.
                        jsonArray.remove(shownItems.get(getItemPosition(myText)));
                        String numItem = "当前共有" + jsonArray.size() + "个物品";
                        nowItemNum.setText(numItem);
                        // jsonArray was parsed from the JSON text when the popup opened, so the
                        // removal reaches the text only through this put of the whole array.
                        nowEditJsonPut("items",jsonArray);
                        MyToast.toast("移除成功");
                    }
                };
            }
        }));
    }
    /**
     * 错误提示
     */
    private void showJsonError(){
        // Posts the toast to the main thread because showNowItems also calls this from its worker
        // thread.
        runOnUiThread(() -> MyToast.toast("格式化json数据失败"));
    }

    /**
     * 添加物品到邮件
     */
    private void doAddItemToEmail(){
        MnEmailItem emailItem = new MnEmailItem();

        // The id is required, and the count defaults to 1 when left blank. NumberFormatException
        // covers non-digits as well as values beyond the int range, for example "3000000000",
        // which is larger than 2147483647.
        if(StringUtils.isEmpty(addItemId.getText().toString())){
            MyToast.toast("请输入物品Id");
            return;
        }
        int itemCount = 1;
        try {
            if (addItemCount.getText().toString().length() > 0) {
                itemCount = Integer.parseInt(addItemCount.getText().toString());
            }

            emailItem.setId(Integer.parseInt(addItemId.getText().toString()));
        } catch (NumberFormatException e) {
            MyToast.toast("物品Id或数量过大");
            return;
        }
        emailItem.setCount(itemCount);
        try {
            // The new item is appended to the items array parsed from the JSON text. The input
            // fields are cleared only when the rewrite succeeds; if the items key is missing, the
            // array is null and the catch shows the error toast.
            JSONObject nowEditEmail = JSON.parseObject(nowEditText.getText().toString());
            JSONArray jsonArray = nowEditEmail.getJSONArray("items");
            jsonArray.add(emailItem);
            String numItem = "当前共有" + jsonArray.size() + "个物品";
            nowItemNum.setText(numItem);
            nowEditText.setText(nowEditEmail.toString(SerializerFeature.PrettyFormat,SerializerFeature.WriteMapNullValue,
                    SerializerFeature.WriteDateUseDateFormat));
            addItemId.setText("");
            addItemCount.setText("");
            MyToast.toast("添加成功");
        } catch (Exception e) {
            showJsonError();
            e.printStackTrace();
        }
    }

    /**
     * 选择物品
     */
    private void selectItem() {
        // Requires a logged-in user, who must also be a VIP. Otherwise it shows either a toast or
        // the VIP popup and makes no request.
        if (MiniAide.app.getUser_2() == null) {
            MyToast.toast("未登录");
            return;
        }
        if (MiniAide.app.getUser_2() != null && !MiniAide.app.getUser_2().isVip()) {
            PopupUtils.showCenterPopup(new VipToastPopup(this));
            return;
        }
        BasePopupView loading = PopupUtils.showLoading();
        HttpEngine.editBackpackItemSelectItem(new ObserverImplAndToast<ResponseBody>() {
            @Override
            public void onNext(ResponseBody result) {
                try {
                    // The body is read once and then closed. The boolean sent to ItemsActivity as
                    // IS_ADD_ITEM is decoded only when checkResult accepts the data. The loading
                    // popup closes even after an IOException, because that catch sits inside this
                    // method.
                    String data = result.string();
                    result.close();
                    if (MiniAideUtils.checkResult(data)) {
                        boolean isAddItem = Boolean.parseBoolean(MiniAideUtils.getRc4ResultData(data));
                        launcher.launch(new Intent(EditEmailDetailActivity.this,ItemsActivity.class).putExtra("IS_ADD_ITEM",isAddItem));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                PopupUtils.closePopup(loading);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                PopupUtils.closePopup(loading);
            }
        });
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
            // A successful pick with ITEM_ID greater than 0 only fills in the id field; the item
            // is added only when the user then taps the add button. 0 is the default used when the
            // extra is absent.
            if(result.getBooleanExtra("OK",false)){
                int itemId = result.getIntExtra("ITEM_ID",0);
                if(itemId > 0){
                    addItemId.setText(String.valueOf(itemId));
                }
            }
        }
    });

    /**
     * 获取指定位数的数字与小写字母随机串
     * @param maxLength 长度
     */
    public static String getNumSmallCharRandom(int maxLength){
        // Each position flips a coin between a letter a–z and a digit 0–9, so the result always
        // has exactly maxLength characters. Length 3 might give "a7k", and a length of 0 or less
        // gives an empty string.
        StringBuilder sb=new StringBuilder();
        Random rm=new Random();
        for (int i = 0; i < maxLength; i++) {
            String charOrNum=rm.nextInt(2)%2==0?"char":"num";
            if ("char".equalsIgnoreCase(charOrNum)){
                sb.append((char)(rm.nextInt(26)+ 'a'));
            }else {
                sb.append(rm.nextInt(10));
            }
        }
        return sb.toString();
    }

    /**
     * 日期转秒级时间戳
     */
    public static Integer dateToTimestamp(Date date){
        // Milliseconds divided by 1000, with the fraction dropped by integer division, then cast
        // to int. For example, 5,500 ms gives 5.
        return (int) (date.getTime()/1000);
    }
}
