/*
 * Robolectric tests of the backpack screens. They cover creating, editing and deleting local
 * backpacks, the slot editor's limits and its VIP-only item picker, uploading and editing cloud
 * backpacks, and the public hall's paging, search, details and downloads. They also apply local,
 * hall and backup backpacks to a player's role file reached through a document URI. Helpers write
 * local backpacks as JSON files, open a card's action menu, switch tabs and open slot editors,
 * while AppTest's startedFor and returnResult pass results between activities. A role file is
 * built as the marker followed by a 12-byte position, the layout MiniMapUtils.getXYZ reads.
 */
package cn.selvanix.miniaide;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.selvanix.miniaide.adapter.BackpackItemSmallAdapter;
import cn.selvanix.miniaide.entity.Backpack;
import cn.selvanix.miniaide.entity.BackpackItem;
import cn.selvanix.miniaide.entity.BackupsBackpack;
import cn.selvanix.miniaide.entity.LocalBackpack;
import cn.selvanix.miniaide.utils.AppConfig;
import cn.selvanix.miniaide.utils.MiniMapUtils;
import cn.selvanix.miniaide.utils.MyFileUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.ConvertUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.blankj.utilcode.util.FileIOUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class BackpackTest extends AppTest {

    private static File[] localFiles() {
        // Lists the local backpack directory, which holds one file per saved backpack.
        return new File(MyFileUtils.getLocalBackpackDir()).listFiles();
    }

    /** A local backpack file, as the editor saves one. */
    static String saveLocal(String title, int itemId) {
        // One item with count 3 goes in the first shortcut slot, and the rest of the backpack
        // keeps its defaults.
        BackpackItem item = new BackpackItem();
        item.setId(itemId);
        item.setCount(3);
        Backpack backpack = new Backpack();
        backpack.setShortcutBar(new ArrayList<>(Collections.singletonList(item)));
        LocalBackpack local = new LocalBackpack();
        local.setTitle(title);
        local.setBackpack(backpack);
        // The file holds LocalBackpack's JSON form, so the list screen loads it like any backpack
        // the editor saved.
        String path = MyFileUtils.getNewLocalBackpackPath();
        FileIOUtils.writeFileFromString(path, JSON.toJSONString(local));
        return path;
    }

    /** Opens the card's action menu and picks the action button. */
    static void action(Activity activity, int button) {
        // Waits for the first card, then opens its action menu. In these tests btn1 uses, btn2
        // edits, btn3 uploads, btn4 downloads and btn6 shows details.
        waitFor(() -> find(activity, R.id.listItem) != null);
        click(activity, R.id.listItem);
        click(activity, button);
    }

    private static void tab(BackpackActivity backpacks, int tab) {
        click(backpacks, tab);
        // Switching tabs reloads the list, so the tab counts as ready only once its loading view
        // is hidden.
        waitFor(() -> find(backpacks, R.id.loadingView).getVisibility() == View.GONE);
    }

    /** Clicks a slot of the editor's bar and starts the slot editor it asks for. */
    private static EditBackpackItemActivity slot(EditBackpackActivity editor, int bar, int position) {
        ((RecyclerView) editor.findViewById(bar)).getChildAt(position).performClick();
        // Clicking the slot makes the editor ask for a result, which startedFor waits for.
        return startedFor(editor, EditBackpackItemActivity.class);
    }

    @Test
    public void createEditAndDeleteALocalBackpack() {
        BackpackActivity backpacks = start(BackpackActivity.class);
        EditBackpackActivity editor = startFor(backpacks, R.id.addBackpack, EditBackpackActivity.class);
        // A new backpack has 8 shortcut slots, 30 backpack slots and 5 equipment slots.
        assertEquals(8, ((RecyclerView) editor.findViewById(R.id.shortcutBar)).getAdapter().getItemCount());
        assertEquals(30, ((RecyclerView) editor.findViewById(R.id.backpackBar)).getAdapter().getItemCount());
        assertEquals(5, ((RecyclerView) editor.findViewById(R.id.equipBar)).getAdapter().getItemCount());

        EditBackpackItemActivity slot = slot(editor, R.id.equipBar, 1);
        assertEquals("装备：胸甲", text(slot, R.id.editBackpackNumber));
        ((TextView) find(slot, R.id.editBackpackItemId)).setText("4096");
        // The max buttons set count and durability to their limits, which the saved file shows
        // below as 200 and 9999.
        click(slot, R.id.editBackpackItemCountMax);
        click(slot, R.id.editBackpackItemDurabilityMax);
        // There are six adds: the list popup appears while fewer than five enchantments are held,
        // so the sixth add only toasts the limit.
        for (String enchantment : new String[]{"击飞1", "击飞2", "击飞3", "击飞4", "击飞5", "锐利1"}) {
            click(slot, R.id.editBackpackItemEnchantmentAdd);
            if (find(slot, R.id.btn) != null) clickText(slot, enchantment);
        }
        assertEquals("最多5个附魔", ShadowToast.getTextOfLatestToast());
        // The first enchantment's popup is answered with the text it shows. Afterwards the first
        // row shows the next enchantment and the saved item holds four, so that choice removes it.
        click(slot, R.id.enchantmentView1);
        clickText(slot, "击飞1");
        assertEquals("击飞2", text(slot, R.id.enchantmentView1Text));
        click(slot, R.id.editBackpackItemSave);
        // The slot editor's result goes back to the backpack editor, which then shows the new id.
        returnResult(editor, slot);
        assertTrue(shows(editor, "Id：4096"));

        click(editor, R.id.saveBackpack);
        ((EditText) find(editor, R.id.editTitle)).setText("我的背包");
        ((EditText) find(editor, R.id.editExp)).setText("99999999999");
        // An experience value that is too large is refused with a toast, and the dialog stays open
        // for a corrected value.
        click(editor, R.id.btn2);
        assertEquals("请输入正确的经验值", ShadowToast.getTextOfLatestToast());
        ((EditText) find(editor, R.id.editExp)).setText("12");
        click(editor, R.id.switchGod);
        click(editor, R.id.btn2);
        // btn2 confirmed the save dialog, so the editor has finished, and its result refreshes the
        // list.
        returnResult(backpacks, editor);
        waitFor(() -> shows(backpacks, "我的背包"));
        // The file is read back to check that every edit reached disk.
        JSONObject saved = JSON.parseObject(FileIOUtils.readFile2String(localFiles()[0]));
        JSONObject chest = saved.getJSONObject("backpack").getJSONArray("equipBar").getJSONObject(1);
        assertEquals(4096, chest.getIntValue("id"));
        assertEquals(200, chest.getIntValue("count"));
        assertEquals(9999, chest.getIntValue("durability"));
        assertEquals(4, chest.getJSONArray("enchantmentList").size());
        assertTrue(saved.getJSONObject("backpack").getBooleanValue("god"));
        assertEquals(12, saved.getJSONObject("backpack").getIntValue("exp"));

        // Editing an existing local backpack keeps its values and overwrites the same file, so the
        // file count stays at one.
        action(backpacks, R.id.btn2);
        EditBackpackActivity edit = startedFor(backpacks, EditBackpackActivity.class);
        assertEquals("编辑背包", text(edit, R.id.activityTitle));
        click(edit, R.id.saveBackpack);
        assertEquals("12", ((EditText) find(edit, R.id.editExp)).getText().toString());
        ((EditText) find(edit, R.id.editTitle)).setText("改名背包");
        click(edit, R.id.btn2);
        returnResult(backpacks, edit);
        waitFor(() -> shows(backpacks, "改名背包"));
        assertEquals(1, localFiles().length);

        // A long click asks for deletion, and rBtn confirms it and removes the file.
        find(backpacks, R.id.listItem).performLongClick();
        click(backpacks, R.id.rBtn);
        assertEquals(0, localFiles().length);
        waitFor(() -> shows(backpacks, "暂无数据"));
    }

    @Test
    public void slotEditorClearsAndPicksItemsForVipOnly() {
        BackpackItem item = new BackpackItem();
        item.setId(101);
        // The slot editor edits the item placed in MiniAide.app, so clearing it shows up on this
        // same object.
        MiniAide.app.setBackpackItem(item);
        // Type 1 with position 2 selects the third shortcut slot, as the label check confirms.
        Intent intent = new Intent().putExtra("BACKPACK_ITEM_TYPE", 1).putExtra("BACKPACK_ITEM_POSITION", 2);
        EditBackpackItemActivity slot = start(EditBackpackItemActivity.class, intent);
        assertEquals("修改物品", text(slot, R.id.activityTitle));
        assertEquals("快捷栏：第3格", text(slot, R.id.editBackpackNumber));
        click(slot, R.id.editBackpackClear);
        assertFalse(item.isHaveData());
        // The cleared slot's position comes back in the result, so the editor can refresh that
        // slot.
        assertEquals(2, shadowOf(slot).getResultIntent().getIntExtra("POSITION", -1));

        slot = start(EditBackpackItemActivity.class, intent);
        // Picking from the item list needs a signed-in user and then VIP; a user without VIP gets
        // the buy-VIP prompt.
        click(slot, R.id.editBackpackItemAdd);
        assertEquals("未登录", ShadowToast.getTextOfLatestToast());
        signIn();
        slot = start(EditBackpackItemActivity.class, intent);
        click(slot, R.id.editBackpackItemAdd);
        assertNotNull(find(slot, R.id.buyVip));

        becomeVip();
        EditBackpackItemActivity vipSlot = start(EditBackpackItemActivity.class, intent);
        click(vipSlot, R.id.editBackpackItemAdd);
        ItemsActivity items = startedFor(vipSlot, ItemsActivity.class);
        waitFor(() -> find(items, R.id.itemView) != null);
        click(items, R.id.itemView);
        returnResult(vipSlot, items);
        // The picked item's id fills the slot editor's id field.
        assertEquals("101", text(vipSlot, R.id.editBackpackItemId));
    }

    private static String hex(File file) {
        return MiniMapUtils.readHex16(file.getAbsolutePath());
    }

    @Test
    public void uploadEditSaveAndDeleteMyCloudBackpacks() {
        BackpackActivity backpacks = start(BackpackActivity.class);
        // The my-cloud tab needs a signed-in user.
        click(backpacks, R.id.listTypeView2);
        assertEquals("未登录", ShadowToast.getTextOfLatestToast());

        signIn();
        saveLocal("本地背包", 101);
        BackpackActivity mine = start(BackpackActivity.class);
        // an edit left with 返回 changes nothing
        action(mine, R.id.btn2);
        EditBackpackActivity unsaved = startedFor(mine, EditBackpackActivity.class);
        EditBackpackItemActivity slot = slot(unsaved, R.id.shortcutBar, 0);
        ((TextView) find(slot, R.id.editBackpackItemId)).setText("333");
        click(slot, R.id.editBackpackItemSave);
        returnResult(unsaved, slot);
        // finishActivity leaves without saving, so the upload below must still carry item 101, not
        // 333.
        click(unsaved, R.id.finishActivity);
        returnResult(mine, unsaved);
        action(mine, R.id.btn3);
        // The backend starts with 12 backpacks, so the upload makes 13 and lands at index 12.
        waitFor(() -> backend.backpacks().size() == 13);
        JSONObject uploaded = backend.backpacks().get(12);
        assertEquals("1", uploaded.getString("uid"));
        assertEquals(101, uploaded.getJSONObject("backpack").getJSONArray("shortcutBar").getJSONObject(0).getIntValue("id"));

        tab(mine, R.id.listTypeView2);
        waitFor(() -> shows(mine, "本地背包"));
        action(mine, R.id.btn2);
        EditBackpackActivity editor = startedFor(mine, EditBackpackActivity.class);
        click(editor, R.id.saveBackpack);
        ((EditText) find(editor, R.id.editTitle)).setText("云端改名");
        click(editor, R.id.btn2);
        // The editor finishes only after the backend has taken the change, so the title can be
        // checked there before the result is returned.
        waitFor(editor::isFinishing);
        assertEquals("云端改名", backend.backpacks().get(12).getString("title"));
        returnResult(mine, editor);
        waitFor(() -> shows(mine, "云端改名"));

        // btn4 on a cloud backpack saves a local copy, which makes two local files together with
        // the one written above.
        action(mine, R.id.btn4);
        assertEquals(2, localFiles().length);
        find(mine, R.id.listItem).performLongClick();
        click(mine, R.id.rBtn);
        // Deleting the cloud backpack removes it from the backend, which brings the count back to
        // 12.
        waitFor(() -> backend.backpacks().size() == 12);
    }

    @Test
    public void hallPagesSearchesShowsDetailsAndDownloadsForVip() {
        BackpackActivity hall = start(BackpackActivity.class);
        tab(hall, R.id.listTypeView3);
        waitFor(() -> "1/2".equals(text(hall, R.id.fyText)));
        click(hall, R.id.fyBtnL);
        assertEquals("已是第一页", ShadowToast.getTextOfLatestToast());
        click(hall, R.id.fyBtnR);
        waitFor(() -> "2/2".equals(text(hall, R.id.fyText)));
        click(hall, R.id.fyBtnR);
        assertEquals("已是最后一页", ShadowToast.getTextOfLatestToast());
        // A page number of 0 brings the list back to page 1 of 2.
        click(hall, R.id.fyBtnC);
        ((EditText) find(hall, R.id.editText)).setText("0");
        click(hall, R.id.btn2);
        waitFor(() -> "1/2".equals(text(hall, R.id.fyText)));
        // A title search narrows the hall to a single page of four results, none of them the
        // second backpack.
        click(hall, R.id.queryBackpack);
        ((EditText) find(hall, R.id.editText)).setText("公开背包1");
        click(hall, R.id.btn2);
        waitFor(() -> "1/1".equals(text(hall, R.id.fyText)));
        assertEquals(4, ((BaseQuickAdapter<?, ?>) ((RecyclerView) find(hall, R.id.mRecyclerView)).getAdapter()).getData().size());
        assertFalse(shows(hall, "公开背包2"));
        // Viewing details needs a signed-in user.
        action(hall, R.id.btn6);
        assertEquals("未登录", ShadowToast.getTextOfLatestToast());

        signIn();
        BackpackActivity signedIn = start(BackpackActivity.class);
        tab(signedIn, R.id.listTypeView3);
        action(signedIn, R.id.btn6);
        waitFor(() -> lastStartedIs(signedIn, BackpackDetailActivity.class));
        // The details screen is started with an empty intent, so what it shows does not come from
        // intent extras.
        BackpackDetailActivity detail = start(BackpackDetailActivity.class);
        assertEquals("公开背包1", text(detail, R.id.backpackTitle));
        assertEquals("累计使用：12000次", text(detail, R.id.backpackUseCount));
        assertEquals("背包编号：1", text(detail, R.id.backpackId));
        assertEquals(View.VISIBLE, find(detail, R.id.backpackGod).getVisibility());
        RecyclerView shortcut = find(detail, R.id.mRecyclerView1);
        // There are two shortcut cells: the item and an empty slot.
        assertEquals(2, shortcut.getAdapter().getItemCount());
        // the item's cell, reused for the empty slot, shows it empty
        BaseViewHolder cell = (BaseViewHolder) shortcut.findViewHolderForAdapterPosition(0);
        ((BackpackItemSmallAdapter) shortcut.getAdapter()).onBindViewHolder(cell, 1);
        // Binding the item's cell to the empty position must clear the text it showed before.
        assertEquals("", ((TextView) cell.getView(R.id.text)).getText().toString());
        detail.finish();

        // Downloading needs VIP: without it the buy prompt appears and no file is written.
        action(signedIn, R.id.btn4);
        waitFor(() -> find(signedIn, R.id.buyVip) != null);
        assertEquals(0, localFiles().length);
        becomeVip();
        action(signedIn, R.id.btn4);
        waitFor(() -> localFiles().length == 1);
    }

    private static boolean lastStartedIs(Activity activity, Class<?> type) {
        Intent intent = shadowOf(activity).peekNextStartedActivity();
        return intent != null && type.getName().equals(intent.getComponent().getClassName());
    }

    /** The player's role file in a map of a game root on a document path, holding a position. */
    private static File roleFile(String map, String position) {
        // The role file is u<mini id>.p in the map's roles folder, and the mini id is stored to
        // match it.
        File role = file(map + "%2Froles%2Fu123456.p");
        assertTrue(role.getParentFile().mkdirs() || role.getParentFile().isDirectory());
        // The file holds the marker, the 12 position bytes, then four zero bytes.
        FileIOUtils.writeFileFromBytesByStream(role, ConvertUtils.hexString2Bytes("0000240014000000" + position + "00000000"));
        AppConfig.setMiniId("123456");
        return role;
    }

    @Test
    public void useModeWritesTheRoleFileDirectlyOrKeepingThePosition() {
        // A map folder below the game's save root, given as a document URI.
        String map = gameRoot("com.game.world") + "%2Fdata%2Fw1001";
        File role = roleFile(map, "e8030000d0070000b80b0000");
        saveLocal("本地背包", 4096);
        BackpackActivity use = start(BackpackActivity.class, new Intent().putExtra("IS_USE", true).putExtra("MAP_PATH", map));
        action(use, R.id.btn1);
        // The left button writes directly, so the position bytes in the file no longer match the
        // ones it held before.
        click(use, R.id.lBtn);
        assertEquals("替换成功", ShadowToast.getTextOfLatestToast());
        String written = hex(role);
        // The written bytes hold the saved count 3 and item id 4096 in the game's little-endian
        // form.
        assertTrue(written.contains("0300" + "0000" + "e8030000" + MiniMapUtils.intToHexLength8(4096)));
        assertTrue(written.contains("d4030000bc020000d5ffffff"));
        // The mini id 123456 is written near the end, just before the trailing zero word.
        assertTrue(written.endsWith(MiniMapUtils.intToHexLength8(123456) + "00000000"));

        roleFile(map, "e8030000d0070000b80b0000");
        action(use, R.id.btn1);
        // The right button keeps the position read from the file, still right after the 0x14
        // offset word.
        click(use, R.id.rBtn);
        assertTrue(hex(role).contains("14000000e8030000d0070000b80b0000"));
        assertFalse(hex(role).contains("d4030000bc020000d5ffffff"));

        // a backpack that can't be built leaves the role file as it was; an empty file doesn't hide the others
        String before = hex(role);
        // A null shortcut slot makes this backpack impossible to build when it is applied.
        FileIOUtils.writeFileFromString(localFiles()[0], "{\"title\":\"坏背包\",\"backpack\":{\"shortcutBar\":[null]}}");
        // An empty file next to it must not stop the list from showing the other backpack.
        FileIOUtils.writeFileFromString(new File(MyFileUtils.getLocalBackpackDir(), "empty.json"), "");
        BackpackActivity again = start(BackpackActivity.class, new Intent().putExtra("IS_USE", true).putExtra("MAP_PATH", map));
        action(again, R.id.btn1);
        click(again, R.id.lBtn);
        assertEquals("替换失败", ShadowToast.getTextOfLatestToast());
        // After the failure the role file is unchanged, byte for byte.
        assertEquals(before, hex(role));
    }

    @Test
    public void usingAHallBackpackCountsADownload() {
        String map = gameRoot("com.game.world") + "%2Fdata%2Fw1001";
        File role = roleFile(map, "e8030000d0070000b80b0000");
        signIn();
        // Applying a hall backpack to a map needs a signed-in user, and it writes the backpack's
        // item 101 into the role file.
        BackpackActivity use = start(BackpackActivity.class, new Intent().putExtra("IS_USE", true).putExtra("MAP_PATH", map));
        tab(use, R.id.listTypeView3);
        action(use, R.id.btn1);
        waitFor(() -> find(use, R.id.lBtn) != null);
        click(use, R.id.lBtn);
        assertTrue(hex(role).contains(MiniMapUtils.intToHexLength8(101)));
        // Using a hall backpack also reports a download, so the first hall backpack's count goes
        // from 12000 to 12001.
        waitFor(() -> backend.backpacks().get(0).getIntValue("download") == 12001);
    }

    @Test
    public void backupsApplyAndDelete() {
        String map = gameRoot("com.game.world") + "%2Fdata%2Fw1001";
        File role = roleFile(map, "e8030000d0070000b80b0000");
        // A backup is a role file's hex as saved: the marker, a different position and one
        // trailing byte.
        String backup = "0000240014000000" + "010000000200000003000000" + "ff";
        FileIOUtils.writeFileFromString(MyFileUtils.getNewBackupsBackpackPath(),
                JSON.toJSONString(new BackupsBackpack("备份一", "说明", backup)));
        // The list skips an empty backup file, and that file survives the deletion below.
        FileIOUtils.writeFileFromString(new File(MyFileUtils.getBackupsBackpackDir(), "empty.json"), "");
        BackpackActivity use = start(BackpackActivity.class, new Intent().putExtra("IS_USE", true).putExtra("MAP_PATH", map));
        tab(use, R.id.listTypeView4);
        waitFor(() -> shows(use, "备份一"));
        action(use, R.id.btn1);
        click(use, R.id.rBtn);
        // rBtn writes the backup's bytes but keeps the role file's own position.
        assertEquals("0000240014000000" + "e8030000d0070000b80b0000" + "ff", hex(role));
        action(use, R.id.btn1);
        click(use, R.id.lBtn);
        // lBtn restores the backup exactly, position included.
        assertEquals(backup, hex(role));

        find(use, R.id.listItem).performLongClick();
        click(use, R.id.rBtn);
        // Deleting the backup removes its file and leaves only the empty one.
        assertArrayEquals(new String[]{"empty.json"}, new File(MyFileUtils.getBackupsBackpackDir()).list());
    }
}
