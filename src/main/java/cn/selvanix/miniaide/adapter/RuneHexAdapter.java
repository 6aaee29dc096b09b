/*
 * Binds each RuneHex row of an editable list, showing the rune's icon and name from its item id,
 * its original enchantment id and two values, and any pending replacement values. The originals
 * are read from item.getRune() and are never written here. The replacements are kept in the item's
 * own runeid, val0 and val1 fields, where null or empty means unchanged. Pressing the row's done
 * view reads the three inputs and passes them to doEdit. doEdit checks each input against the
 * length of its original, stores it and refreshes the row, so convert redraws the change labels.
 */
package cn.selvanix.miniaide.adapter;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.selvanix.miniaide.R;
import cn.selvanix.miniaide.entity.RuneHex;

import com.blankj.utilcode.util.StringUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

/**
 * Rows are inflated from list_edit_rune, and the positions used for refreshing come from the
 * BaseQuickAdapter data list.
 */
public class RuneHexAdapter extends BaseQuickAdapter<RuneHex,BaseViewHolder> {

    public RuneHexAdapter(List<RuneHex> data) {
        super(R.layout.list_edit_rune,data);
    }

    /**
     * Runs on every bind, including the rebind after doEdit, so every text, hint, visibility and
     * listener is set again instead of being left from a recycled row.
     */
    @Override
    protected void convert(BaseViewHolder helper, RuneHex item) {
        TextView title = helper.getView(R.id.title);

        TextView edit2Title = helper.getView(R.id.edit2Title);
        TextView edit3Title = helper.getView(R.id.edit3Title);
        TextView edit4Title = helper.getView(R.id.edit4Title);

        TextView edit2TitleUpdate = helper.getView(R.id.edit2TitleUpdate);
        TextView edit3TitleUpdate = helper.getView(R.id.edit3TitleUpdate);
        TextView edit4TitleUpdate = helper.getView(R.id.edit4TitleUpdate);

        EditText edit2 = helper.getView(R.id.edit2);
        EditText edit3 = helper.getView(R.id.edit3);
        EditText edit4 = helper.getView(R.id.edit4);

        ImageView icon = helper.getView(R.id.runeIcon);
        // Unknown item ids fall back to the launcher icon and a generic name, so the icon view is
        // set for every row.
        icon.setImageResource(getRuneImgResId(item.getRune().getItemid()));

        String titleStr = getRuneName(item.getRune().getItemid());
        String edit2TitleStr = "属性Id：" + item.getRune().getRuneid() + "（" + getEnchantmentName(item.getRune().getRuneid()) + "）";
        String edit3TitleStr = "数值1：" + item.getRune().getVal0();
        String edit4TitleStr = "数值2：" + item.getRune().getVal1();

        // The hint states the exact length required, taken from the original value. doEdit rejects
        // other lengths; for example, an original runeid "1203" needs a new id of exactly 4
        // characters.
        String edit2Hint = "请输入新属性Id，长度必须（" + item.getRune().getRuneid().length() + "位）";
        String edit3Hint = "请输入新数值，长度必须（" + item.getRune().getVal0().length() + "位）";
        String edit4Hint = "请输入新数值，长度必须（" + item.getRune().getVal1().length() + "位）";

        title.setText(titleStr);
        edit2Title.setText(edit2TitleStr);
        edit3Title.setText(edit3TitleStr);
        edit4Title.setText(edit4TitleStr);

        edit2.setHint(edit2Hint);
        edit3.setHint(edit3Hint);
        edit4.setHint(edit4Hint);

        // A null or empty pending runeid hides the change label and clears the field, so a
        // recycled row cannot keep another rune's input. Otherwise the label shows the pending id
        // with its enchantment name, and the field is prefilled with it.
        if(StringUtils.isEmpty(item.getRuneid())){
            //未变更
            edit2TitleUpdate.setVisibility(View.GONE);
            edit2.setText("");
        }
        else{
            //变更
            edit2TitleUpdate.setText("修改→" + item.getRuneid() + "(" + getEnchantmentName(item.getRuneid()) + ")");
            edit2TitleUpdate.setVisibility(View.VISIBLE);
            edit2.setText(item.getRuneid());
        }

        // Same pattern for the first value, with no name lookup.
        if(StringUtils.isEmpty(item.getVal0())){
            //未变更
            edit3TitleUpdate.setVisibility(View.GONE);
            edit3.setText("");
        }
        else{
            //变更
            edit3TitleUpdate.setText("修改→" + item.getVal0());
            edit3TitleUpdate.setVisibility(View.VISIBLE);
            edit3.setText(item.getVal0());
        }

        if(StringUtils.isEmpty(item.getVal1())){
            //未变更
            edit4TitleUpdate.setVisibility(View.GONE);
            edit4.setText("");
        }
        else{
            //变更
            edit4TitleUpdate.setText("修改→" + item.getVal1());
            edit4TitleUpdate.setVisibility(View.VISIBLE);
            edit4.setText(item.getVal1());
        }

        // The listener is replaced on each bind and reads the three inputs only at click time, so
        // what gets checked is what the user has typed, not what was bound.
        View done = helper.getView(R.id.doEdit);
        done.setOnClickListener(view ->{

            String newRuneid = edit2.getText().toString();
            String newVal0 = edit3.getText().toString();
            String newVal1 = edit4.getText().toString();
            doEdit(item,newRuneid,newVal0,newVal1);

        });

    }

    /**
     * Checks runeid, val0 and val1 in that order. An empty input stores null, which convert treats
     * as no change, so the field shows the original again. A non-empty input must match its
     * original's length: an original val0 "250" accepts "999" but rejects "1000". On a mismatch a
     * short Toast names the field, and the method returns before the final notifyItemChanged, so
     * the row is not redrawn.
     */
    private void doEdit(RuneHex item, String newRuneid, String newVal0, String newVal1) {

        //检测Runeid
        if(StringUtils.isEmpty(newRuneid)){
            //清空属性
            item.setRuneid(null);
        }
        else{

            //检测跟原始属性ID长度是否相同
            if(newRuneid.length() != item.getRune().getRuneid().length()){
                //长度不一致
                Toast.makeText(getContext(), "新属性Id长度与原来长度不一致！", Toast.LENGTH_SHORT).show();
                return;
            }
            // Only reached when the lengths match, so a stored id keeps the width stated in the
            // hint.
            item.setRuneid(newRuneid);
        }

        //检测Val0
        if(StringUtils.isEmpty(newVal0)){
            //清空数值
            item.setVal0(null);
        }
        else{

            //检测跟原始数值长度是否相同
            if(newVal0.length() != item.getRune().getVal0().length()){
                //长度不一致
                Toast.makeText(getContext(), "新数值1长度与原来长度不一致！", Toast.LENGTH_SHORT).show();
                return;
            }
            item.setVal0(newVal0);

        }

        //检测Val1
        if(StringUtils.isEmpty(newVal1)){
            //清空数值
            item.setVal1(null);
        }
        else{

            //检测跟原始数值长度是否相同
            if(newVal1.length() != item.getRune().getVal1().length()){
                //长度不一致
                Toast.makeText(getContext(), "新数值2长度与原来长度不一致！", Toast.LENGTH_SHORT).show();
                return;
            }
            item.setVal1(newVal1);

        }


        //不报错就刷新
        notifyItemChanged(getItemPosition(item));

    }


    /**
     * Maps the nine known item id strings to display names, and any other id gets the unknown
     * name.
     */
    private String getRuneName(String itemId) {
        switch (itemId) {
            case "11618":
                return "低级攻击符文宝石";
            case "11619":
                return "中级攻击符文宝石";
            case "11620":
                return "高级攻击符文宝石";
            case "11621":
                return "低级防御符文宝石";
            case "11622":
                return "中级防御符文宝石";
            case "11623":
                return "高级防御击符文宝石";
            case "11624":
                return "低级效率符文宝石";
            case "11625":
                return "中级效率符文宝石";
            case "11626":
                return "高级效率击符文宝石";
            default:
                return "未知符文宝石";
        }
    }

    /**
     * Icon resources for the same nine item ids as getRuneName; any other id gets the launcher
     * icon.
     */
    private int getRuneImgResId(String itemId) {
        switch (itemId) {
            case "11618":
                return R.mipmap.icon11618;
            case "11619":
                return R.mipmap.icon11619;
            case "11620":
                return R.mipmap.icon11620;
            case "11621":
                return R.mipmap.icon11621;
            case "11622":
                return R.mipmap.icon11622;
            case "11623":
                return R.mipmap.icon11623;
            case "11624":
                return R.mipmap.icon11624;
            case "11625":
                return R.mipmap.icon11625;
            case "11626":
                return R.mipmap.icon11626;
            default:
                //error
                return R.mipmap.ic_launcher;
        }
    }

    /**
     * Linear lookup in an inline table of id-name pairs separated by ';', with each pair split on
     * '-'. The first entry whose id equals runeid wins, so for "1203" the text after "1203-" is
     * returned. Ids are compared as exact strings, so a padded id such as "01203" matches nothing
     * and yields the unknown label. The table is split again on every call, once for each bound
     * row and once for each change label.
     */
    private String getEnchantmentName(String runeid){
        String enchantments = "501-击飞;502-击飞;503-击飞;504-击飞;505-击飞;601-锐利;602-锐利;603-锐利;604-锐利;605-锐利;701-人类猎手;702-人类猎手;703-人类猎手;704-人类猎手;705-人类猎手;801-动物猎手;802-动物猎手;803-动物猎手;804-动物猎手;805-动物猎手;901-魔物猎手;902-魔物猎手;903-魔物猎手;904-魔物猎手;905-魔物猎手;2901-野人猎手;2902-野人猎手;2903-野人猎手;2904-野人猎手;2905-野人猎手;1001-点燃;1002-点燃;1003-点燃;1004-点燃;1005-点燃;1101-击退;1102-击退;1103-击退;1104-击退;1105-击退;1201-狩猎幸运;1202-狩猎幸运;1203-狩猎幸运;1301-弓箭伤害;1302-弓箭伤害;1303-弓箭伤害;1304-弓箭伤害;1305-弓箭伤害;1401-无限射击;1402-无限射击;1403-无限射击;1404-无限射击;1405-无限射击;1501-耐久;1502-耐久;1503-耐久;1504-耐久;1505-耐久;1601-近战抗性;1602-近战抗性;1603-近战抗性;1604-近战抗性;1605-近战抗性;1701-远程抗性;1702-远程抗性;1703-远程抗性;1704-远程抗性;1705-远程抗性;1801-爆炸抗性;1802-爆炸抗性;1803-爆炸抗性;1804-爆炸抗性;1805-爆炸抗性;1901-燃烧抗性;1902-燃烧抗性;1903-燃烧抗性;1904-燃烧抗性;1905-燃烧抗性;2001-毒素抗性;2002-毒素抗性;2003-毒素抗性;2004-毒素抗性;2005-毒素抗性;2101-混乱抗性;2102-混乱抗性;2103-混乱抗性;2104-混乱抗性;2105-混乱抗性;2201-反击;2202-反击;2203-反击;2204-反击;2205-反击;2301-击退抗性;2302-击退抗性;2303-击退抗性;2304-击退抗性;2305-击退抗性;2401-精准采集;2501-速度;2502-速度;2503-速度;2504-速度;2505-速度;2601-挖掘幸运;2602-挖掘幸运;2603-挖掘幸运;2701-爆炸射击;2801-龙之缓落;3201-速度;3001-速降(护腿);3002-速降(护腿);3003-速降(护腿);3004-速降(护腿);3005-速降(护腿);3101-爬墙(鞋子);3102-爬墙(鞋子);3103-爬墙(鞋子);3104-爬墙(鞋子);3105-爬墙(鞋子)";
        String[] enchantmentsSplit = enchantments.split(";");

        for (String enchantment : enchantmentsSplit) {
            String[] runeIdAndName = enchantment.split("-");
            if (runeid.equals(runeIdAndName[0])) {
                return runeIdAndName[1];
            }
        }
        return "未知";
    }

}
