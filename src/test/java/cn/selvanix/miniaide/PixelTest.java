package cn.selvanix.miniaide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.lib.jse.JsePlatform;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PixelTest extends AppTest {

    /** The game's script API as the scripts call it: blocks set and destroyed by position. */
    private static final String GAME = "placed, destroyed, events, switch = {}, {}, {}, true\n"
            + "Block = {}\n"
            + "function Block:setBlockAll(x, y, z, id, data) placed[x .. ',' .. y .. ',' .. z] = id .. ',' .. data end\n"
            + "function Block:destroyBlock(x, y, z) destroyed[x .. ',' .. y .. ',' .. z] = true end\n"
            + "function Block:placeBlock(id, x, y, z, data) end\n"
            + "function Block:getBlockSwitchStatus(m) return 0, switch end\n"
            + "ScriptSupportEvent = {}\n"
            + "function ScriptSupportEvent:registerEvent(name, f) events[name] = f end\n";

    /** Runs the script: a click on block 230 at the origin, then the switch on its +x side on, then off. */
    private static Globals play(String script) {
        Globals lua = JsePlatform.standardGlobals();
        lua.load(GAME).call();
        lua.load(script).call();
        lua.load("events['Player.ClickBlock']({blockid = 230, x = 0, y = 0, z = 0})\n"
                + "events['Block.Trigger']({blockid = 724, x = 1, y = 0, z = 0})\n"
                + "switch = false\n"
                + "events['Block.Trigger']({blockid = 724, x = 1, y = 0, z = 0})").call();
        return lua;
    }

    private static int size(LuaValue table) {
        int n = 0;
        for (LuaValue k = table.next(LuaValue.NIL).arg1(); !k.isnil(); k = table.next(k).arg1()) n++;
        return n;
    }

    /** Picks the picture through the screen's menu, as the system picker would answer. */
    private static PixelActivity pick(Bitmap picture) throws IOException {
        File file = new File(MiniAide.app.getCacheDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MainActivity main = start(MainActivity.class);
        click(main, R.id.mainGn3);
        PixelActivity pixel = start(PixelActivity.class, lastStarted(main));
        click(pixel, R.id.menu);
        clickText(pixel, "选择图片");
        Intent request = shadowOf(pixel).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, request.getAction());
        shadowOf(pixel).receiveResult(request, -1, new Intent().setData(Uri.fromFile(file)));
        return pixel;
    }

    private static String clipboard() {
        ClipboardManager clipboard = (ClipboardManager) MiniAide.app.getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.hasPrimaryClip() ? clipboard.getPrimaryClip().getItemAt(0).getText().toString() : null;
    }

    /** Makes a script with the button and takes it from the clipboard, where the screen copies it. */
    private static String make(PixelActivity pixel, int button) {
        String before = clipboard();
        click(pixel, button);
        waitFor(() -> clipboard() != null && !clipboard().equals(before));
        assertEquals(View.VISIBLE, pixel.findViewById(R.id.copyLua).getVisibility());
        return clipboard();
    }

    /** Top row black and white, bottom row grey (238) and transparent. */
    private static Bitmap twoByTwo() {
        Bitmap picture = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        picture.setPixel(0, 0, Color.BLACK);
        picture.setPixel(1, 0, Color.WHITE);
        picture.setPixel(0, 1, Color.rgb(238, 238, 238));
        picture.setPixel(1, 1, Color.TRANSPARENT);
        return picture;
    }

    @Test
    public void pictureMakesUprightAndFlatScripts() throws IOException {
        PixelActivity pixel = pick(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        assertEquals("100", ((EditText) pixel.findViewById(R.id.pixelWidth)).getText().toString());
        assertEquals("50", ((EditText) pixel.findViewById(R.id.pixelHeight)).getText().toString());
        assertEquals("压缩并生成脚本，原图像素：200 * 100", ((TextView) pixel.findViewById(R.id.pixelInfo)).getText().toString());
        ((EditText) pixel.findViewById(R.id.pixelWidth)).setText("");
        click(pixel, R.id.btn1);
        assertEquals("请输入宽度压缩值", ShadowToast.getTextOfLatestToast());
        ((EditText) pixel.findViewById(R.id.pixelWidth)).setText("0");
        click(pixel, R.id.btn1);
        assertEquals("请输入正确的压缩值", ShadowToast.getTextOfLatestToast());

        pixel = pick(twoByTwo());
        LuaValue placed = play(make(pixel, R.id.btn2)).get("placed");
        // upright on the +x side: column j from the right is x = 1 + j, row i from the bottom is y = i - 1
        assertEquals("669,3", placed.get("3,1,0").tojstring());
        assertEquals("667,0", placed.get("2,1,0").tojstring());
        assertEquals("670,5", placed.get("3,0,0").tojstring());
        assertEquals(3, size(placed));

        Globals flat = play(make(pixel, R.id.btn1));
        // flat on the +x side: rows go along -z
        assertEquals("669,3", flat.get("placed").get("3,0,-1").tojstring());
        assertEquals(4, size(flat.get("destroyed")));
        ((View) pixel.findViewById(R.id.copyLua)).performClick();
        assertEquals("已复制", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void compressedScriptBuildsAndDestroysExactlyThePicture() throws IOException {
        // 200 × 200 in 2 × 2 cells of one colour, made at the default 100 × 100: the scaled
        // picture keeps each cell's colour
        Bitmap picture = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        Random colors = new Random(1);
        for (int x = 0; x < 100; x++) {
            for (int y = 0; y < 100; y++) {
                int color = colors.nextInt() | 0xff000000;
                picture.setPixels(new int[]{color, color, color, color}, 0, 2, 2 * x, 2 * y, 2, 2);
            }
        }
        PixelActivity pixel = pick(picture);
        click(pixel, R.id.menu);
        clickText(pixel, "代码压缩(关)");
        String script = make(pixel, R.id.btn2);
        assertTrue(script.startsWith("local bl = {['"));
        // one key per palette entry: a repeated key would give two entries one block
        Matcher key = Pattern.compile("\\['(.)'\\]=").matcher(script.substring(0, script.indexOf('\n')));
        List<String> keys = new ArrayList<>();
        while (key.find()) keys.add(key.group(1));
        assertTrue("palette of " + keys.size(), keys.size() >= 213);
        assertEquals(keys.size(), new HashSet<>(keys).size());
        Globals lua = play(script);
        LuaTable destroyed = (LuaTable) lua.get("destroyed");
        assertEquals(100 * 100, size(destroyed));
        assertTrue(destroyed.get("100,99,0").toboolean());
        assertEquals(100 * 100, size(lua.get("placed")));
        assertEquals(100 * 100, size(play(make(pixel, R.id.btn1)).get("destroyed")));
    }

    @Test
    public void tutorialOpensThePixelHelpPage() throws IOException {
        PixelActivity pixel = pick(twoByTwo());
        waitFor(() -> MiniAide.app.getConfig().getServer() != null);
        click(pixel, R.id.menu);
        clickText(pixel, "使用教程");
        assertEquals(MiniAide.app.getConfig().getPixelHelpUrl(), lastStarted(pixel).getStringExtra("URL"));
    }
}
