package cn.selvanix.miniaide;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;

import cn.selvanix.miniaide.adapter.EnchantmentAdapter;
import cn.selvanix.miniaide.adapter.MyListAdapter;
import cn.selvanix.miniaide.adapter.TextAdapter;
import cn.selvanix.miniaide.entity.BackpackItem;
import cn.selvanix.miniaide.entity.Enchantment;
import cn.selvanix.miniaide.entity.Item;
import cn.selvanix.miniaide.entity.MyText;
import cn.selvanix.miniaide.http.HttpEngine;
import cn.selvanix.miniaide.http.ObserverImplAndToast;
import cn.selvanix.miniaide.popup.ListDialogPopup;
import cn.selvanix.miniaide.popup.VipToastPopup;
import cn.selvanix.miniaide.utils.ActivityResultContractImpl;
import cn.selvanix.miniaide.utils.MiniAideUtils;
import cn.selvanix.miniaide.utils.MyFileUtils;
import cn.selvanix.miniaide.utils.MyToast;
import cn.selvanix.miniaide.utils.PopupUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.Glide;
import com.lxj.xpopup.core.BasePopupView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

public class EditBackpackItemActivity extends MiniAideActivity {

    private TextView activityTitle, editBackpackItemSaveText;
    private TextView editBackpackNumber;
    private TextView editBackpackItemId;
    private TextView editBackpackItemName;
    private TextView editBackpackItemCount;
    private TextView editBackpackItemDurability;

    private TextView enchantmentView1Text, enchantmentView2Text, enchantmentView3Text, enchantmentView4Text, enchantmentView5Text;
    private View enchantmentView1, enchantmentView2, enchantmentView3, enchantmentView4, enchantmentView5;

    private View editBackpackItemEnchantmentNoData;
    private View editBackpackItemEnchantmentView;

    private ImageView editBackpackItemIcon;

    private BackpackItem backpackItem;
    private int type;
    private int position;   // 在第几格

    private List<Item> itemList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_backpack_item);

        initView();
        initData();
    }

    private void initView() {
        activityTitle = findViewById(R.id.activityTitle);
        editBackpackItemSaveText = findViewById(R.id.editBackpackItemSaveText);

        editBackpackItemId = findViewById(R.id.editBackpackItemId);
        editBackpackItemCount = findViewById(R.id.editBackpackItemCount);
        editBackpackItemDurability = findViewById(R.id.editBackpackItemDurability);
        editBackpackNumber = findViewById(R.id.editBackpackNumber);

        enchantmentView1 = findViewById(R.id.enchantmentView1);
        enchantmentView2 = findViewById(R.id.enchantmentView2);
        enchantmentView3 = findViewById(R.id.enchantmentView3);
        enchantmentView4 = findViewById(R.id.enchantmentView4);
        enchantmentView5 = findViewById(R.id.enchantmentView5);

        enchantmentView1Text = findViewById(R.id.enchantmentView1Text);
        enchantmentView2Text = findViewById(R.id.enchantmentView2Text);
        enchantmentView3Text = findViewById(R.id.enchantmentView3Text);
        enchantmentView4Text = findViewById(R.id.enchantmentView4Text);
        enchantmentView5Text = findViewById(R.id.enchantmentView5Text);

        editBackpackItemEnchantmentNoData = findViewById(R.id.editBackpackItemEnchantmentNoData);
        editBackpackItemEnchantmentView = findViewById(R.id.editBackpackItemEnchantmentView);

        editBackpackItemName = findViewById(R.id.editBackpackItemName);

        editBackpackItemIcon = findViewById(R.id.editBackpackItemIcon);

        editBackpackItemId.addTextChangedListener(myTextWatcher);

        findViewById(R.id.finishActivity).setOnClickListener(v -> finish());

        findViewById(R.id.editBackpackItemCountMax).setOnClickListener(v -> editBackpackItemCount.setText("200"));
        findViewById(R.id.editBackpackItemDurabilityMax).setOnClickListener(v -> editBackpackItemDurability.setText("9999"));

        findViewById(R.id.editBackpackItemAdd).setOnClickListener(v -> selectItem());
        findViewById(R.id.editBackpackItemIcon).setOnClickListener(v -> selectItem());

        findViewById(R.id.editBackpackItemSave).setOnClickListener(v -> saveItems());
        findViewById(R.id.editBackpackClear).setOnClickListener(v -> clearItemData());

    }

    private void initData() {
        backpackItem = MiniAide.app.getBackpackItem();
        if (backpackItem == null) {
            MyToast.toast("获取参数失败");
            finish();
            return;
        }

        Intent intent = getIntent();
        type = intent.getIntExtra("BACKPACK_ITEM_TYPE", -1);
        position = intent.getIntExtra("BACKPACK_ITEM_POSITION", -1);
        if (type == -1 || position == -1) {
            MyToast.toast("获取参数失败");
            finish();
            return;
        }

        if (backpackItem.getEnchantmentList() == null) {
            backpackItem.setEnchantmentList(new ArrayList<>());
        }

        loadEnchantment(backpackItem.getEnchantmentList());

        editBackpackNumber.setText(getTypeTitle(type));

        findViewById(R.id.editBackpackItemEnchantmentAdd).setOnClickListener(v -> addEnchantment(backpackItem.getEnchantmentList()));
        findViewById(R.id.editBackpackItemEnchantmentView).setOnClickListener(v -> showNowEnchantment(backpackItem.getEnchantmentList()));
        findViewById(R.id.enchantmentView1).setOnClickListener(v -> showNowEnchantment(backpackItem.getEnchantmentList()));
        findViewById(R.id.enchantmentView2).setOnClickListener(v -> showNowEnchantment(backpackItem.getEnchantmentList()));
        findViewById(R.id.enchantmentView3).setOnClickListener(v -> showNowEnchantment(backpackItem.getEnchantmentList()));
        findViewById(R.id.enchantmentView4).setOnClickListener(v -> showNowEnchantment(backpackItem.getEnchantmentList()));
        findViewById(R.id.enchantmentView5).setOnClickListener(v -> showNowEnchantment(backpackItem.getEnchantmentList()));

        if (backpackItem.isHaveData()) {
            activityTitle.setText("修改物品");
            editBackpackItemSaveText.setText("确认修改");
            initEditItem();
        } else {
            activityTitle.setText("添加物品");
            editBackpackItemSaveText.setText("确认添加");
        }

    }

    // 编辑物品
    private void initEditItem() {
        editBackpackItemId.setText(String.valueOf(backpackItem.getId()));
        editBackpackItemCount.setText(String.valueOf(backpackItem.getCount()));
        editBackpackItemDurability.setText(String.valueOf(backpackItem.getDurability()));

        loadEnchantment(backpackItem.getEnchantmentList());
    }

    private void showNowEnchantment(List<Enchantment> enchantmentList) {
        ListDialogPopup<Enchantment> listDialog = new ListDialogPopup<Enchantment>(getContext(), "移除附魔") {
            @Override
            protected MyListAdapter<Enchantment> getMyListAdapter() {
                return new EnchantmentAdapter(enchantmentList) {
                    @Override
                    public void doSelect(Enchantment data) {
                        enchantmentList.remove(data);
                        loadEnchantment(enchantmentList);
                        dismiss();
                    }
                };
            }
        };

        PopupUtils.showBottomPopup(listDialog);
    }

    // 附魔
    private void addEnchantment(List<Enchantment> enchantmentList) {
        if (enchantmentList.size() >= 5) {
            MyToast.toast("最多5个附魔");
            return;
        }

        // 包含所有附魔，根据附魔等级分开 如：501-击飞1
        String allTitle = "501-击飞1;502-击飞2;503-击飞3;504-击飞4;505-击飞5;" + "601-锐利1;602-锐利2;603-锐利3;604-锐利4;605-锐利5;" +
                "701-人类猎手1;702-人类猎手2;703-人类猎手3;704-人类猎手4;705-人类猎手5;" + "801-动物猎手1;802-动物猎手2;803-动物猎手3;804-动物猎手4;805-动物猎手5;" +
                "901-魔物猎手1;902-魔物猎手2;903-魔物猎手3;904-魔物猎手4;905-魔物猎手5;" + "2901-野人猎手1;2902-野人猎手2;2903-野人猎手3;2904-野人猎手4;2905-野人猎手5;"+
                "1001-点燃1;1002-点燃2;1003-点燃3;1004-点燃4;1005-点燃5;" +
                "1101-击退1;1102-击退2;1103-击退3;1104-击退4;1105-击退5;" + "1201-狩猎幸运1;1202-狩猎幸运2;1203-狩猎幸运3;" +
                "1301-强力射击1;1302-强力射击2;1303-强力射击3;1304-强力射击4;1305-强力射击5;" + "1401-无限射击1;1402-无限射击2;1403-无限射击3;1404-无限射击4;1405-无限射击5;" +
                "1501-耐久1;1502-耐久2;1503-耐久3;1504-耐久4;1505-耐久5;" +
                "1601-近战抗性1;1602-近战抗性2;1603-近战抗性3;1604-近战抗性4;1605-近战抗性5;" + "1701-远程抗性1;1702-远程抗性2;1703-远程抗性3;1704-远程抗性4;1705-远程抗性5;" +
                "1801-爆炸抗性1;1802-爆炸抗性2;1803-爆炸抗性3;1804-爆炸抗性4;1805-爆炸抗性5;" + "1901-燃烧抗性1;1902-燃烧抗性2;1903-燃烧抗性3;1904-燃烧抗性4;1905-燃烧抗性5;" +
                "2001-毒素抗性1;2002-毒素抗性2;2003-毒素抗性3;2004-毒素抗性4;2005-毒素抗性5;" + "2101-混乱抗性1;2102-混乱抗性2;2103-混乱抗性3;2104-混乱抗性4;2105-混乱抗性5;" +
                "2201-反击1;2202-反击2;2203-反击3;2204-反击4;2205-反击5;" + "2301-击退抗性1;2302-击退抗性2;2303-击退抗性3;2304-击退抗性4;2305-击退抗性5;" +
                "2401-精准采集;" + "2501-速度1;2502-速度2;2503-速度3;2504-速度4;2505-速度5;" + "2601-挖掘幸运1;2602-挖掘幸运2;2603-挖掘幸运3;" + "2701-爆炸射击;" +
                "2801-龙之缓落;" + "3201-速度1;" + "3001-速降(护腿)1;3002-速降(护腿)2;3003-速降(护腿)3;3004-速降(护腿)4;3005-速降(护腿)5;" +
                "3101-爬墙(鞋子)1;3102-爬墙(鞋子)2;3103-爬墙(鞋子)3;3104-爬墙(鞋子)4;3105-爬墙(鞋子)5";

        String[] allEnchantment = allTitle.split(";");

        List<MyText> myTextList = new ArrayList<>();
        for (String s : allEnchantment) {
            String[] itemTitle = s.split("-");
            myTextList.add(new MyText(Integer.parseInt(itemTitle[0]), itemTitle[1]));
        }

        ListDialogPopup<MyText> listDialog = new ListDialogPopup<MyText>(getContext(), "选择附魔") {
            @Override
            protected MyListAdapter<MyText> getMyListAdapter() {
                return new TextAdapter(myTextList) {
                    @Override
                    public void doSelect(MyText bean) {
                        // 添加到物品附魔
                        enchantmentList.add(new Enchantment(bean.getId(), bean.getName()));
                        loadEnchantment(enchantmentList);
                        dismiss();
                    }
                };
            }
        };

        PopupUtils.showBottomPopup(listDialog);
    }

    private void loadEnchantment(List<Enchantment> enchantmentList) {
        enchantmentView1.setVisibility(View.GONE);
        enchantmentView2.setVisibility(View.GONE);
        enchantmentView3.setVisibility(View.GONE);
        enchantmentView4.setVisibility(View.GONE);
        enchantmentView5.setVisibility(View.GONE);

        if (enchantmentList.size() > 0) {
            for (int i = 0; i < enchantmentList.size(); i++) {
                switch (i) {
                    case 0:
                        enchantmentView1.setVisibility(View.VISIBLE);
                        enchantmentView1Text.setText(enchantmentList.get(i).getName());
                        break;
                    case 1:
                        enchantmentView2.setVisibility(View.VISIBLE);
                        enchantmentView2Text.setText(enchantmentList.get(i).getName());
                        break;
                    case 2:
                        enchantmentView3.setVisibility(View.VISIBLE);
                        enchantmentView3Text.setText(enchantmentList.get(i).getName());
                        break;
                    case 3:
                        enchantmentView4.setVisibility(View.VISIBLE);
                        enchantmentView4Text.setText(enchantmentList.get(i).getName());
                        break;
                    case 4:
                        enchantmentView5.setVisibility(View.VISIBLE);
                        enchantmentView5Text.setText(enchantmentList.get(i).getName());
                        break;
                }
            }

            editBackpackItemEnchantmentNoData.setVisibility(View.GONE);
            editBackpackItemEnchantmentView.setVisibility(View.VISIBLE);
        } else {
            editBackpackItemEnchantmentNoData.setVisibility(View.VISIBLE);
            editBackpackItemEnchantmentView.setVisibility(View.GONE);
        }
    }

    // 清除格子里的物品
    private void clearItemData() {
        if (backpackItem == null) return;

        try {
            backpackItem.clear();

            Intent intent = new Intent().putExtra("OK", true)
                    .putExtra("POSITION", position)
                    .putExtra("TYPE", type);
            setResult(RESULT_OK, intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 选择物品
    private void selectItem() {
        if (MiniAide.app.getUser_2() == null) {
            MyToast.toast("未登录");
            return;
        }

        if (MiniAide.app.getUser_2() != null && !MiniAide.app.getUser_2().isVip()) {
            PopupUtils.showCenterPopup(new VipToastPopup(this));
            return;
        }

        BasePopupView basePopupView = PopupUtils.showLoading();
        HttpEngine.editBackpackItemSelectItem(new ObserverImplAndToast<ResponseBody>(){
            @Override
            public void onNext(ResponseBody responseBody) {
                try {
                    String json = responseBody.string();
                    responseBody.close();
                    if (MiniAideUtils.checkResult(json)) {
                        boolean isAddItem = Boolean.parseBoolean(MiniAideUtils.getRc4ResultData(json));
                        Intent intent = new Intent(EditBackpackItemActivity.this, ItemsActivity.class).putExtra("IS_ADD_ITEM", isAddItem);
                        launcher.launch(intent);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    MyToast.toast("发生错误");
                }

               PopupUtils.closePopup(basePopupView);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                PopupUtils.closePopup(basePopupView);
            }
        });
    }

    // 1：快捷栏，2：背包，3：装备
    private String getTypeTitle(int type) {
        switch (type) {
            case 1:
                return "快捷栏：" + "第" + (position+1) + "格";
            case 2:
                return "背包：" + "第" + (position + 1) + "格";
            case 3:
                return getEquipTitle(position);
            default:
                return "";
        }
    }

    private String getEquipTitle(int position) {
        switch (position) {
            case 0:
                return "装备：头盔";
            case 1:
                return "装备：胸甲";
            case 2:
                return "装备：护腿";
            case 3:
                return "装备：靴子";
            case 4:
                return "装备：背件";
            default:
                return "装备：未知";
        }
    }

    private final ActivityResultLauncher<Intent> launcher = registerForActivityResult(new ActivityResultContractImpl(), data -> {
        if (data == null) {
            return;
        }

        boolean isOK = data.getBooleanExtra("OK", false);
        int id = data.getIntExtra("ITEM_ID", 0);
        if (isOK && id > 0) {
            editBackpackItemId.setText(String.valueOf(id));
        }
    });

    private final TextWatcher myTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String id = s.toString();
            new Thread(() -> searchIdName(id)).start();
        }
    };

    private void searchIdName(String id) {
        try {
            if (itemList == null) {
                JSONObject jsonObject = JSON.parseObject(MiniAideUtils.rc4(FileIOUtils.readFile2String(PathUtils.getInternalAppFilesPath() + "/" + MyFileUtils.ITEMS_FILE)));
                itemList = JSON.parseArray(jsonObject.getString("item"), Item.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        runOnUiThread(() -> {
            // A lookup that finishes after a later keystroke's leaves the later one shown.
            if (!id.equals(editBackpackItemId.getText().toString())) return;
            Glide.with(this).load(MiniAide.app.getConfig().getItemsIconUrl() + id + ".png").into(editBackpackItemIcon);

            if (itemList == null || itemList.size() <= 0) {
                return;
            }

            for (Item item : itemList) {
                if (String.valueOf(item.getId()).equals(id)) {
                    editBackpackItemName.setText(item.getName());
                    return;
                }
            }

            editBackpackItemName.setText("未知物品");
        });
    }

    // 保存物品
    private void saveItems() {
        if (backpackItem == null) {
            return;
        }

        try {
            String id = editBackpackItemId.getText().toString().trim();
            String count = editBackpackItemCount.getText().toString().trim();
            String durability = editBackpackItemDurability.getText().toString().trim();

            int countValue = 1;
            int durabilityValue = 0;
            if (count.length() > 0) {
                countValue = Integer.parseInt(count);
            }
            if (durability.length() > 0) {
                durabilityValue = Integer.parseInt(durability);
            }
            if (StringUtils.isEmpty(id)) {
                backpackItem.clear();
            } else {
                backpackItem.setId(Integer.parseInt(id));
                backpackItem.setCount(countValue);
                backpackItem.setDurability(durabilityValue);
                backpackItem.setTitle(editBackpackItemName.getText().toString());

            }

            Intent intent = new Intent();
            intent.putExtra("OK", true);
            intent.putExtra("POSITION", position);
            intent.putExtra("TYPE", type);

            setResult(RESULT_OK, intent);
            finish();

        } catch (Exception e) {
            e.printStackTrace();
            MyToast.toast("发生错误");
        }

    }
}
