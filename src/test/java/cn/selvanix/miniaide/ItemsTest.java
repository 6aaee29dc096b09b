/*
 * Exercises the item code screens, the floating item browser and the creature code list under
 * Robolectric. Most tests first wait until the app config names a server, then open ItemsActivity
 * either directly or from the intent MainActivity just started. Items fetched from /items are
 * written to mini_items.json and reused: a second visit must not fetch again, and the backpack
 * slot editor names items from that file. VIP status decides whether icons and creature codes are
 * shown, and overlay permission decides whether floating windows open.
 */
package cn.selvanix.miniaide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.selvanix.miniaide.entity.BackpackItem;
import cn.selvanix.miniaide.utils.AppConfig;

import com.lzf.easyfloat.EasyFloat;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class ItemsTest extends AppTest {

    /**
     * Reads the text of the primary clip's first item. getPrimaryClip gives null when nothing has
     * been copied, so this throws if called before a copy.
     */
    private static String clipboard() {
        ClipboardManager clipboard = (ClipboardManager) MiniAide.app.getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** The item codes screen, opened from the main screen's button. */
    private ItemsActivity openItems(MainActivity main) {
        // The button is clicked only once the config names a server, the same precondition the
        // other tests wait for before opening item screens.
        waitFor(() -> MiniAide.app.getConfig().getServer() != null);
        click(main, R.id.mainGn2);
        // lastStarted gives the intent MainActivity asked to start; starting from it keeps
        // whatever extras that button set.
        ItemsActivity items = start(ItemsActivity.class, lastStarted(main));
        waitFor(() -> find(items, R.id.itemName) != null);
        return items;
    }

    /**
     * Opens a dialog through the given button, types into its editText and confirms with btn2; the
     * text dialogs on these screens share those ids.
     */
    private static void input(Activity activity, int button, String text) {
        click(activity, button);
        ((EditText) find(activity, R.id.editText)).setText(text);
        click(activity, R.id.btn2);
    }

    @Test
    public void browseFetchesOncePagesFiltersSearchesAndCopies() {
        ItemsActivity items = openItems(start(MainActivity.class));
        // The first page reads 1/3, so the catalogue spans three pages.
        assertEquals("1/3", text(items, R.id.fyText));
        assertEquals("方块1", text(items, R.id.itemName));
        assertTrue(new File(MiniAide.app.getFilesDir(), "mini_items.json").exists());
        assertEquals(1, AppConfig.getItemsVersion());

        click(items, R.id.fyBtnR);
        assertEquals("2/3", text(items, R.id.fyText));
        // Entering 9 in the page dialog lands on 3/3, so a page number past the end is clamped to
        // the last page.
        input(items, R.id.fyBtnC, "9");
        assertEquals("3/3", text(items, R.id.fyText));
        click(items, R.id.fyBtnR);
        // Paging past the last page leaves the page unchanged and only shows a toast.
        assertEquals("没有更多了", ShadowToast.getTextOfLatestToast());

        click(items, R.id.itemCategory);
        assertTrue(shows(items, "全部"));
        clickText(items, "工具");
        waitFor(() -> text(items, R.id.itemName).equals("工具1"));
        assertEquals("1/1", text(items, R.id.fyText));

        // Searching by id 4096 finds a single item. Tapping its row copies the id, not the name.
        input(items, R.id.queryItems, "4096");
        waitFor(() -> text(items, R.id.itemName).equals("未分类物品"));
        click(items, R.id.itemView);
        assertEquals("4096", clipboard());
        assertEquals("已复制", ShadowToast.getTextOfLatestToast());

        openItems(start(MainActivity.class));
        // The second visit in the same run reads the cached file, so /items was requested exactly
        // once.
        assertEquals(1, backend.requests().stream().filter("/items"::equals).count());
    }

    @Test
    public void searchButtonOpensTheSearchAtOnce() {
        MainActivity main = start(MainActivity.class);
        waitFor(() -> MiniAide.app.getConfig().getServer() != null);
        click(main, R.id.searchView);
        ItemsActivity items = start(ItemsActivity.class, lastStarted(main));
        waitFor(() -> find(items, R.id.editText) != null);
        // The hint counts the whole catalogue, 251 items, so the dialog appears only after the
        // items have loaded.
        assertEquals("请输入名称或Id，共251个物品", ((EditText) find(items, R.id.editText)).getHint().toString());
    }

    @Test
    public void searchAndCategoryWaitForTheItems() {
        start(MainActivity.class);
        waitFor(() -> MiniAide.app.getConfig().getServer() != null);
        ItemsActivity items;
        // the stand-in serves one request at a time: holding it keeps the items on their way
        synchronized (backend) {
            items = start(ItemsActivity.class);
            click(items, R.id.queryItems);
            click(items, R.id.itemCategory);
            // While the items are held back, neither the search nor the category button opens a
            // dialog.
            assertNull(find(items, R.id.editText));
        }
        waitFor(() -> find(items, R.id.itemName) != null);
    }

    @Test
    public void iconsAreForVipOnly() {
        MainActivity main = signIn();
        ItemsActivity items = openItems(main);
        ImageView icon = find(items, R.id.itemImg);
        // Without VIP, each icon is the placeholder drawable and a toast explains why. The flag is
        // cleared once that toast has been shown.
        assertEquals(R.drawable.ic_no_vip_item, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals("开通会员可显示图标", ShadowToast.getTextOfLatestToast());
        assertFalse(MiniAide.app.isShowVipToast());

        becomeVip();
        items = openItems(main);
        icon = find(items, R.id.itemImg);
        // With VIP the placeholder is gone. The drawable may still be null while an icon has not
        // loaded.
        assertTrue(icon.getDrawable() == null || shadowOf(icon.getDrawable()).getCreatedFromResId() != R.drawable.ic_no_vip_item);
    }

    @Test
    public void pickModeReturnsTheItemId() {
        start(MainActivity.class);
        waitFor(() -> MiniAide.app.getConfig().getServer() != null);
        // IS_ADD_ITEM turns the screen into a picker: tapping an item finishes it with the id
        // under ITEM_ID, 101 for the first item.
        ItemsActivity items = start(ItemsActivity.class, new Intent().putExtra("IS_ADD_ITEM", true));
        waitFor(() -> find(items, R.id.itemView) != null);
        click(items, R.id.itemView);
        assertTrue(items.isFinishing());
        assertEquals(101, shadowOf(items).getResultIntent().getIntExtra("ITEM_ID", 0));
    }

    @Test
    public void slotEditorNamesTheItemFromTheCachedCatalogue() {
        openItems(start(MainActivity.class));
        // The editor reads its slot from the app's current backpack item, so one is set before it
        // starts.
        MiniAide.app.setBackpackItem(new BackpackItem());
        EditBackpackItemActivity editor = start(EditBackpackItemActivity.class,
                new Intent().putExtra("BACKPACK_ITEM_TYPE", 2).putExtra("BACKPACK_ITEM_POSITION", 0));
        ((TextView) find(editor, R.id.editBackpackItemId)).setText("4096");
        // Typing an id fills the name from the catalogue that openItems cached above.
        waitFor(() -> text(editor, R.id.editBackpackItemName).equals("未分类物品"));
    }

    /** Lays a floating window out as the screen would. */
    private static View laidOut(String tag) {
        // A RecyclerView creates its rows only during layout, so the floating view is measured
        // within a 1080 by 1920 screen and laid out before its rows are read.
        View view = EasyFloat.getFloat(tag).view;
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        return view;
    }

    @Test
    public void floatingWindowNeedsOverlayPermissionAndBrowsesItems() {
        start(MainActivity.class);
        waitFor(() -> MiniAide.app.getConfig().getServer() != null);
        ActivityController<OtherActivity> controller = Robolectric.buildActivity(OtherActivity.class).setup();
        OtherActivity other = controller.get();
        click(other, R.id.ot2);
        // Without overlay permission, the button opens the system overlay settings and creates no
        // window.
        assertEquals("请设置悬浮窗权限", ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, lastStarted(other).getAction());
        assertNull(EasyFloat.getFloat("bDmFloat"));

        ShadowSettings.setCanDrawOverlays(true);
        // Once permission is granted, resuming the activity opens both the small and the big
        // window without another click.
        controller.pause().resume();
        assertNotNull(EasyFloat.getFloat("smDmFloat"));
        // The floating list splits the catalogue into five pages, unlike the three of
        // ItemsActivity. Searching 4096 narrows it to one page.
        waitFor(() -> ((TextView) laidOut("bDmFloat").findViewById(R.id.fy2Text)).getText().toString().equals("1/5"));
        View big = laidOut("bDmFloat");
        big.findViewById(R.id.fy3).performClick();
        assertEquals("2/5", ((TextView) big.findViewById(R.id.fy2Text)).getText().toString());
        ((EditText) big.findViewById(R.id.editText)).setText("4096");
        big.findViewById(R.id.searchViewQr).performClick();
        assertEquals("1/1", ((TextView) big.findViewById(R.id.fy2Text)).getText().toString());
        RecyclerView list = laidOut("bDmFloat").findViewById(R.id.mRecyclerView);
        list.getChildAt(0).performClick();
        assertEquals("4096", clipboard());

        // A second click on the same button closes both windows.
        click(other, R.id.ot2);
        assertNull(EasyFloat.getFloat("smDmFloat"));
        assertNull(EasyFloat.getFloat("bDmFloat"));
    }

    @Test
    public void creatureCodesNeedVip() {
        // Creature codes are gated twice: signed out gives a toast, signed in without VIP shows
        // the buyVip prompt, and only VIP starts CreatureCodeActivity.
        OtherActivity other = start(OtherActivity.class);
        click(other, R.id.ot3);
        assertEquals("未登录", ShadowToast.getTextOfLatestToast());
        signIn();
        other = start(OtherActivity.class);
        click(other, R.id.ot3);
        assertNotNull(find(other, R.id.buyVip));

        becomeVip();
        other = start(OtherActivity.class);
        click(other, R.id.ot3);
        CreatureCodeActivity creatures = start(CreatureCodeActivity.class, lastStarted(other));
        waitFor(() -> find(creatures, R.id.itemName) != null);
        RecyclerView list = find(creatures, R.id.mRecyclerView);
        // The list holds eight creatures; the search narrows them to the single match, whose id
        // cell is filled.
        assertEquals(8, list.getAdapter().getItemCount());
        input(creatures, R.id.queryItems, "羊");
        assertEquals(1, ((RecyclerView) find(creatures, R.id.mRecyclerView)).getAdapter().getItemCount());
        assertEquals("羊", text(creatures, R.id.itemName));
        assertNotEquals("", text(creatures, R.id.itemId));
    }
}
