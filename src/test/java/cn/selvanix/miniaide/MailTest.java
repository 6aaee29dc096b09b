/*
 * Tests the mail editor on a mail file placed under the chosen game path in data, named from the
 * mini id. Before each test, two mails are written, the second with three items. The item
 * catalogue is cached in the encoded form the item screens save, so item names resolve from it.
 * EditEmailActivity lists the mails and starts EditEmailDetailActivity, whose result it handles.
 * The detail screen keeps a form and a JSON code view in step, and saving rewrites the mail file,
 * which saved() parses back.
 */
package cn.selvanix.miniaide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import cn.selvanix.miniaide.utils.AppConfig;
import cn.selvanix.miniaide.utils.MyFileUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bitvale.switcher.SwitcherX;
import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.PathUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class MailTest extends AppTest {
    /**
     * The mail file the editor reads and rewrites; mails() sets it before each test.
     */
    private File mailFile;

    @Before
    public void mails() {
        String root = gameRoot("com.game.world");
        // u123456 matches the mini id 123456 set below.
        mailFile = new File(file(root), "data/u123456.acm");
        // mkdirs gives false when the directory already exists, so this fails unless data is
        // created fresh here.
        assertTrue(mailFile.getParentFile().mkdirs());
        // The second mail has empty content and three items. That gives the list its placeholder
        // content line and the detail screen its count of 3.
        FileIOUtils.writeFileFromString(mailFile, "[{\"id\":1,\"title\":\"欢迎\",\"content\":\"你好\",\"sender\":\"系统\",\"jump_to\":\"\","
                + "\"unique_id\":\"a1\",\"create_time\":1,\"end_time\":2,\"have_read\":false,\"have_taken\":false,\"items\":[]},"
                + "{\"id\":2,\"title\":\"奖励\",\"content\":\"\",\"sender\":\"系统\",\"jump_to\":\"\",\"unique_id\":\"b2\","
                + "\"create_time\":1,\"end_time\":2,\"have_read\":true,\"have_taken\":false,"
                + "\"items\":[{\"id\":99999,\"count\":1},{\"id\":101,\"count\":5},{\"id\":102,\"count\":7}]}]");
        AppConfig.setMiniGamePath(root);
        AppConfig.setMiniId("123456");
        // the item catalogue as the item screens cache it: the /items body
        FileIOUtils.writeFileFromString(PathUtils.getInternalAppFilesPath() + "/" + MyFileUtils.ITEMS_FILE,
                backend.encode(FileIOUtils.readFile2String("stubs/data/items.json")));
    }

    private static JSONObject code(EditEmailDetailActivity detail) {
        // The code view sits inside the view pager, so it is looked up through myViewPager; its
        // text is the mail as JSON.
        return JSON.parseObject(((EditText) detail.findViewById(R.id.myViewPager).findViewById(R.id.nowEditText)).getText().toString());
    }

    private JSONArray saved() {
        return JSON.parseArray(FileIOUtils.readFile2String(mailFile));
    }

    @Test
    public void listNeedsPlatformAndMiniId() {
        // With only the id missing, the id toast shows. With both missing, the platform toast
        // shows, so the platform is checked first.
        AppConfig.setMiniId(null);
        assertTrue(start(EditEmailActivity.class).isFinishing());
        assertEquals("未设置迷你号", ShadowToast.getTextOfLatestToast());
        AppConfig.setMiniGamePath(null);
        assertTrue(start(EditEmailActivity.class).isFinishing());
        assertEquals("未设置平台", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editKeepsFormAndCodeInStepAndRemovesTheTappedItem() {
        EditEmailActivity list = start(EditEmailActivity.class);
        assertTrue(shows(list, "欢迎") && shows(list, "内容：你好") && shows(list, "内容：暂无内容"));
        clickText(list, "奖励");
        EditEmailDetailActivity detail = startedFor(list, EditEmailDetailActivity.class);
        assertEquals("编辑邮件", text(detail, R.id.viewTitle));
        assertEquals("奖励", ((EditText) detail.findViewById(R.id.myViewPager).findViewById(R.id.emailTitle)).getText().toString());
        assertEquals("当前共有3个物品", text(detail, R.id.nowItemNum));

        ((EditText) find(detail, R.id.emailTitle)).setText("新奖励");
        ((SwitcherX) find(detail, R.id.haveTaken)).performClick();
        // Form edits show up at once in the code view, as title and have_taken.
        assertEquals("新奖励", code(detail).getString("title"));
        assertTrue(code(detail).getBooleanValue("have_taken"));

        click(detail, R.id.doEditNowItems);
        // Item rows fill asynchronously and are labelled id-name from the cached catalogue.
        // Tapping one removes it, taking the items from 99999, 101, 102 to 99999, 101.
        waitFor(() -> shows(detail, "102-方块2"));
        clickText(detail, "102-方块2");
        JSONArray items = code(detail).getJSONArray("items");
        assertEquals(2, items.size());
        assertEquals(99999, items.getJSONObject(0).getIntValue("id"));
        assertEquals(101, items.getJSONObject(1).getIntValue("id"));

        ((EditText) find(detail, R.id.addItemId)).setText("4096");
        ((EditText) find(detail, R.id.addItemCount)).setText("2");
        // Adding 4096 with count 2 appends it as the third item. Saving writes the mail back at
        // its index 1.
        click(detail, R.id.doAddItem);
        click(detail, R.id.saveEmail);
        JSONObject mail = saved().getJSONObject(1);
        assertEquals("新奖励", mail.getString("title"));
        assertTrue(mail.getBooleanValue("have_taken"));
        assertEquals(3, mail.getJSONArray("items").size());
        assertEquals(2, mail.getJSONArray("items").getJSONObject(2).getIntValue("count"));
        // Handing the result back makes the list reload and show the new title.
        returnResult(list, detail);
        assertTrue(shows(list, "新奖励"));
    }

    @Test
    public void newMailIsPrefilledSavedAndOpensAgain() {
        EditEmailActivity list = start(EditEmailActivity.class);
        EditEmailDetailActivity detail = startFor(list, R.id.addEmail, EditEmailDetailActivity.class);
        assertEquals("模拟发送", text(detail, R.id.viewTitle));
        JSONObject prefilled = code(detail);
        // A new mail gets a 32-character unique_id and an end_time about 30 days after
        // create_time. Dividing both by 86400 gives days, and the assertion allows one day of
        // difference.
        assertEquals(32, prefilled.getString("unique_id").length());
        assertFalse(prefilled.getBooleanValue("have_read"));
        assertEquals(prefilled.getIntValue("create_time") / 86400 + 30, prefilled.getIntValue("end_time") / 86400, 1);
        ((EditText) find(detail, R.id.emailTitle)).setText("测试邮件");
        ((EditText) find(detail, R.id.addItemId)).setText("99999999999");
        click(detail, R.id.doAddItem);
        // An id this large is refused with a toast and nothing is added; 101 is accepted next.
        assertEquals("物品Id或数量过大", ShadowToast.getTextOfLatestToast());
        ((EditText) find(detail, R.id.addItemId)).setText("101");
        click(detail, R.id.doAddItem);
        click(detail, R.id.saveEmail);
        // Saving a new mail appends it as the third entry.
        assertEquals(3, saved().size());
        assertEquals(101, saved().getJSONObject(2).getJSONArray("items").getJSONObject(0).getIntValue("id"));

        returnResult(list, detail);
        clickText(list, "测试邮件");
        EditEmailDetailActivity again = startedFor(list, EditEmailDetailActivity.class);
        assertEquals("编辑邮件", text(again, R.id.viewTitle));
        // Reopening the saved mail shows the edit title and keeps have_read false.
        assertFalse(((SwitcherX) find(again, R.id.haveRead)).isChecked());
    }

    @Test
    public void pickingAnItemIdNeedsVip() {
        EditEmailActivity list = start(EditEmailActivity.class);
        EditEmailDetailActivity detail = startFor(list, R.id.addEmail, EditEmailDetailActivity.class);
        click(detail, R.id.doSelectId);
        // Picking an id needs a signed-in VIP; when signed out, only a toast is shown.
        assertEquals("未登录", ShadowToast.getTextOfLatestToast());
        signInVip();
        click(detail, R.id.doSelectId);
        ItemsActivity items = startedFor(detail, ItemsActivity.class);
        waitFor(() -> find(items, R.id.itemView) != null);
        click(items, R.id.itemView);
        returnResult(detail, items);
        // The picked id comes back through the result and fills addItemId as text.
        assertEquals("101", ((EditText) find(detail, R.id.addItemId)).getText().toString());
    }
}
