package cn.selvanix.miniaide;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.selvanix.miniaide.entity.MiniMap;
import cn.selvanix.miniaide.utils.AppConfig;
import cn.selvanix.miniaide.utils.MiniMapUtils;
import cn.selvanix.miniaide.utils.MyFileUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.FileIOUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;

/**
 * Every map job on a document-URI platform path (Android 11 and later) and on a plain path.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class MapsTest extends AppTest {
    private static final String ROLE = "0000240014000000" + "e8030000d00700000cfeffff" + "0000000000000000";
    private static final String RUNE = "aaaa" + "3a20" + MiniMapUtils.strToHexString("1203") + "3a20"
            + MiniMapUtils.strToHexString("15") + "3a20" + MiniMapUtils.strToHexString("20") + "bbbb";

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> paths() {
        return Arrays.asList(new Object[][]{{"document URI"}, {"plain path"}});
    }

    private final boolean uri;
    private String root;

    public MapsTest(String kind) {
        uri = kind.equals("document URI");
    }

    private static String text(String text) {
        StringBuilder hex = new StringBuilder(MiniMapUtils.intToHexLength8(text.getBytes(StandardCharsets.UTF_8).length)
                + MiniMapUtils.strToHexString(text) + "00");
        while (hex.length() % 8 != 0) hex.append("00");
        return hex.toString();
    }

    /** A wdesc.fb: its texts, the creator's mini id and the mode word. */
    private static String wdesc(long owner, String... texts) {
        StringBuilder hex = new StringBuilder("0000000000000000");
        for (String t : texts) hex.append(text(t));
        return hex + MiniMapUtils.intToHexLength8(owner) + "01000000";
    }

    private File dir(String map) {
        return new File(file(gameRoot("com.game.world")), "data/" + map);
    }

    private void write(String map, String name, String hex) {
        File file = new File(dir(map), name);
        assertTrue(file.getParentFile().mkdirs() || file.getParentFile().isDirectory());
        FileIOUtils.writeFileFromBytesByStream(file, ConvertUtils.hexString2Bytes(hex));
    }

    private String read(String map, String name) {
        return MiniMapUtils.readHex16(new File(dir(map), name).getAbsolutePath());
    }

    /** The map folder as the app addresses it. */
    private String path(String map) {
        return MiniMapUtils.judgeGetPath(MiniMapUtils.judgeGetPath(root, "/data"), "/" + map);
    }

    @Before
    public void game() {
        String documentRoot = gameRoot("com.game.world");
        root = uri ? documentRoot : file(documentRoot).getAbsolutePath();
        write("w1001", "wdesc.fb", wdesc(123456, "主城地图", "第一张地图", "我"));
        write("w1001", "wglobal.fb", "ff00fe0d0a80c3");
        write("w1001", "m0/c0", "0102");
        write("w1001", "roles/u123456.p", ROLE + RUNE);
        FileIOUtils.writeFileFromBytesByStream(new File(dir("w1001"), "thumb.png_"),
                FileIOUtils.readFile2BytesByStream("src/main/res/mipmap/def_map.png"));
        write("w2002", "wdesc.fb", wdesc(123456, "空地图", "我"));
        write("w2002", "wglobal.fb", "00");
        assertTrue(new File(dir("w2002"), "m0").mkdirs() && new File(dir("w2002"), "m1").mkdirs());
        write("w3003", "wdesc.fb", wdesc(654321, "别人的地图", "他"));
        write("w3003", "m1/c0", "03");
        write("w9999999", "wdesc.fb", wdesc(1, "默认地图", "无"));
        AppConfig.setMiniGamePath(root);
        AppConfig.setMiniId("123456");
    }

    private EditMiniMapActivity editor(String map) {
        MiniMap miniMap = new MiniMap();
        miniMap.setMapPath(path(map));
        miniMap.setTitle(map);
        return start(EditMiniMapActivity.class, new Intent().putExtra("map", miniMap));
    }

    private static int maps(Activity activity) {
        return ((RecyclerView) activity.findViewById(R.id.mRecyclerView)).getAdapter().getItemCount() - 1;
    }

    @Test
    public void browseListsMyMapsWithFiltersAndOpensOne() {
        SelectMiniMapActivity select = start(SelectMiniMapActivity.class);
        waitFor(() -> shows(select, "主城地图"));
        assertEquals(3, maps(select));
        assertTrue(shows(select, "空地图") && shows(select, "别人的地图"));

        click(select, R.id.menu);
        clickText(select, "应用设置");
        SettingsActivity settings = startedFor(select, SettingsActivity.class);
        click(settings, R.id.switchBtn1);
        settings.finish();
        returnResult(select, settings);
        waitFor(() -> maps(select) == 2);
        assertFalse(shows(select, "空地图"));
        AppConfig.setShowMiniIdMap(true);
        click(select, R.id.menu);
        clickText(select, "刷新一下");
        waitFor(() -> maps(select) == 1);

        click(select, R.id.menu);
        clickText(select, "存档信息");
        assertTrue(shows(select, "存档信息"));

        ImageView icon = find(select, R.id.mapIcon);
        assertTrue(icon.getDrawable() != null && shadowOf(icon.getDrawable()).getCreatedFromResId() != R.mipmap.def_map);
        click(select, R.id.listItem);
        EditMiniMapActivity editor = start(EditMiniMapActivity.class, lastStarted(select));
        assertEquals("主城地图", ((TextView) editor.findViewById(R.id.mapTitle)).getText().toString());
        assertEquals(path("w1001"), ((MiniMap) editor.getIntent().getSerializableExtra("map")).getMapPath());

        AppConfig.setMiniGamePath(null);
        SelectMiniMapActivity none = start(SelectMiniMapActivity.class);
        assertTrue(none.isFinishing());
        assertEquals(SettingsActivity.class.getName(), lastStarted(none).getComponent().getClassName());
    }

    @Test
    public void backupKeepsTheRoleFile() {
        EditMiniMapActivity editor = editor("w1001");
        click(editor, R.id.mapGn2);
        assertEquals(View.GONE, find(editor, R.id.otherView).getVisibility());
        ((EditText) find(editor, R.id.editTitle)).setText("地图备份");
        click(editor, R.id.btn2);
        File[] backups = new File(MyFileUtils.getBackupsBackpackDir()).listFiles();
        JSONObject backup = JSON.parseObject(FileIOUtils.readFile2String(backups[0]));
        assertEquals("地图备份", backup.getString("title"));
        assertEquals(ROLE + RUNE, backup.getString("backpack"));
    }

    @Test
    public void coordinatesShowAndWriteNegativesInTwosComplement() {
        EditMiniMapActivity editor = editor("w1001");
        click(editor, R.id.mapGn3);
        assertEquals("10", ((EditText) find(editor, R.id.editView3)).getText().toString());
        assertEquals("20", ((EditText) find(editor, R.id.editView1)).getText().toString());
        assertEquals("-5", ((EditText) find(editor, R.id.editView4)).getText().toString());
        ((EditText) find(editor, R.id.editView3)).setText("-7");
        click(editor, R.id.btn2);
        assertEquals("0000240014000000" + "44fdffffd00700000cfeffff", read("w1001", "roles/u123456.p").substring(0, 40));
        click(editor, R.id.mapGn3);
        ((EditText) find(editor, R.id.editView2)).setText("99999999999");
        assertEquals("格式化坐标值出错", ShadowToast.getTextOfLatestToast());

        // a role file without the position marker gives the toast; a hang would halt the run
        write("w1001", "roles/u123456.p", RUNE);
        Thread watchdog = new Thread(() -> {
            try {
                Thread.sleep(60000);
                System.err.println("coordinates: no answer in a minute");
                Runtime.getRuntime().halt(1);
            } catch (InterruptedException answered) {
                // the click returned
            }
        });
        watchdog.setDaemon(true);
        watchdog.start();
        click(editor, R.id.mapGn3);
        watchdog.interrupt();
        assertEquals("发生错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dayModeRuneAndCreatorEditsNeedVip() {
        EditMiniMapActivity editor = editor("w1001");
        click(editor, R.id.mapGn4);
        assertEquals("未登录", ShadowToast.getTextOfLatestToast());
        signInVip();

        String[] sent = new String[2];
        backend.answer("/method/editMapDoEditMapDate", p -> {
            sent[0] = p.get("fileHex");
            sent[1] = p.get("def");
            return "0a0b" + MiniMapUtils.intToHexLength8(Long.parseLong(p.get("text")));
        });
        EditMiniMapActivity vip = editor("w1001");
        click(vip, R.id.mapGn4);
        click(vip, R.id.lBtn);
        ((EditText) find(vip, R.id.editText)).setText("30");
        click(vip, R.id.btn2);
        waitFor(() -> read("w1001", "wglobal.fb").equals("0a0b1e000000"));
        assertArrayEquals(new String[]{"ff00fe0d0a80c3", "false"}, sent);

        String original = read("w1001", "wdesc.fb");
        backend.answer("/method/editMapDoEditMapMode", p -> p.get("mapHexInfo").substring(0, Integer.parseInt(p.get("indexMiniId")) + 8) + p.get("modeId") + "000000");
        click(vip, R.id.mapGn6);
        click(vip, R.id.rBtn);
        clickText(vip, "极限冒险");
        String changed = original.substring(0, original.length() - 8) + "02000000";
        waitFor(() -> read("w1001", "wdesc.fb").equals(changed));
        assertEquals(original, MiniMapUtils.readHex16(MyFileUtils.getMapInfoBackupsPath("w1001")));
        click(vip, R.id.mapGn6);
        click(vip, R.id.lBtn);
        assertEquals(original, read("w1001", "wdesc.fb"));

        EditMiniMapActivity others = editor("w3003");
        click(others, R.id.menu);
        clickText(others, "创建者修改");
        click(others, R.id.rBtn);
        ((EditText) find(others, R.id.editText)).setText("654321");
        click(others, R.id.btn2);
        assertEquals(wdesc(123456, "别人的地图", "他"), read("w3003", "wdesc.fb"));

        int start = (ROLE + RUNE).indexOf(RUNE);
        backend.answer("/method/editRuneDoSaveRune", p -> "[{\"startIndex\":" + start + ",\"endIndex\":" + (start + RUNE.length())
                + ",\"hex\":\"" + RUNE + "\",\"rune\":{\"itemid\":\"11618\",\"runeid\":\"1203\",\"val0\":\"15\",\"val1\":\"20\"}}]");
        click(vip, R.id.mapGn5);
        EditRuneActivity runes = start(EditRuneActivity.class, lastStarted(vip));
        waitFor(() -> find(runes, R.id.edit2) != null);
        ((EditText) find(runes, R.id.edit2)).setText("1301");
        ((EditText) find(runes, R.id.edit3)).setText("99");
        click(runes, R.id.doEdit);
        click(runes, R.id.doSave);
        assertEquals(ROLE + RUNE.replace(MiniMapUtils.strToHexString("1203"), MiniMapUtils.strToHexString("1301"))
                .replace("3a20" + MiniMapUtils.strToHexString("15"), "3a20" + MiniMapUtils.strToHexString("99")), read("w1001", "roles/u123456.p"));
    }

    @Test
    public void addModUnpacksTheDownloadIntoTheMap() {
        signInVip();
        EditMiniMapActivity editor = editor("w1001");
        click(editor, R.id.menu);
        clickText(editor, "添加插件");
        AddModActivity mods = start(AddModActivity.class, lastStarted(editor));
        waitFor(() -> shows(mods, "快速建造"));
        click(mods, R.id.listItem);
        waitFor(() -> "使用成功".equals(ShadowToast.getTextOfLatestToast()));
        File[] unpacked = new File(dir("w1001"), "mods").listFiles();
        assertEquals(1, unpacked.length);
        assertTrue(unpacked[0].getName().startsWith("map_miniaide_"));
        assertTrue(FileIOUtils.readFile2String(new File(unpacked[0], "scripts/main.lua")).contains("local block = 101"));

        // a mod the server no longer has
        clickText(mods, "已下架插件");
        waitFor(() -> "发生错误".equals(ShadowToast.getTextOfLatestToast()));
        waitForLoading(mods);
    }

    /** Picks the map titled title in the map list the transfer screen opens. */
    private void pick(MapShiftActivity shift, int button, String title) {
        click(shift, button);
        SelectMiniMapActivity select = startedFor(shift, SelectMiniMapActivity.class);
        waitFor(() -> shows(select, title));
        clickText(select, title);
        returnResult(shift, select);
    }

    @Test
    public void transferCopiesMapDataOrAllData() {
        signInVip();
        OtherActivity other = start(OtherActivity.class);
        click(other, R.id.ot1);
        MapShiftActivity shift = start(MapShiftActivity.class, lastStarted(other));
        // a map without map data has none to give
        pick(shift, R.id.selectMap, "别人的地图");
        pick(shift, R.id.mapShift1, "空地图");
        waitFor(() -> "发生错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("00", read("w2002", "wglobal.fb"));

        pick(shift, R.id.selectMap, "主城地图");
        assertEquals("主城地图", ((TextView) shift.findViewById(R.id.mapTitle)).getText().toString());

        pick(shift, R.id.mapShift1, "空地图");
        waitFor(() -> "转移地图数据完成".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> read("w2002", "wglobal.fb").equals("ff00fe0d0a80c3"));
        assertEquals("0102", read("w2002", "m0/c0"));
        assertEquals(wdesc(123456, "空地图", "我"), read("w2002", "wdesc.fb"));

        pick(shift, R.id.mapShift2, "别人的地图");
        waitFor(() -> "转移所有数据完成".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(read("w1001", "wdesc.fb"), read("w3003", "wdesc.fb"));
        assertFalse(new File(dir("w3003"), "m1/c0").exists());
        assertNotEquals(0, new File(dir("w3003"), "roles").list().length);
    }
}
