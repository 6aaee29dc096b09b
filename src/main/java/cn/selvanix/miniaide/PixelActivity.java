/*
 * Turns a picked image into a Lua script that rebuilds it cell by cell, then puts the script on
 * the clipboard. The menu starts the image picker, and the returned Uri is decoded into the bitmap
 * field while suggested sizes go into the two size fields. A build button scales that bitmap to
 * the typed size. A worker thread then maps each pixel to a palette entry, through an exact-match
 * table or a nearest match by weighted channel difference, and collects the distinct entries in
 * blockList. The result is wrapped in one of four Lua templates, chosen by the upright flag and
 * makeType, and copied on the UI thread.
 */
package cn.selvanix.miniaide;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;

import cn.selvanix.miniaide.utils.MyToast;
import cn.selvanix.miniaide.utils.PopupUtils;

import com.blankj.utilcode.util.ClipboardUtils;
import com.blankj.utilcode.util.StringUtils;
import com.lxj.xpopup.core.BasePopupView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * State lives in fields shared by the UI thread and the worker started in doMakeLua. The bitmap
 * field is written only by showUriImage. blockList is cleared at each build and filled while the
 * worker encodes pixels. makeType is read by the worker when it picks a generator, so the menu
 * toggle and a running build touch the same field.
 */
public class PixelActivity extends MiniAideActivity {
    private ImageView pixelImage;
    private EditText pixelWidth;
    private EditText pixelHeight;
    private TextView pixelInfo;
    /**
     * Label of the copy button. doMakeLua rewrites it with the size of the newest script once a
     * build finishes.
     */
    private TextView copyLuaText;
    /**
     * Copy button container. It is made visible after a build, and its click listener is replaced
     * with one bound to the newest script each time.
     */
    private View copyLua;
    /**
     * Placeholder shown in place of the preview. showUriImage hides it once a decode succeeds, and
     * nothing in this class shows it again.
     */
    private View noImageText;

    /**
     * Selects the generator. 1 gives the table form from getXshNoYs and 2 gives the string form
     * from getXshYs. showMenu flips it between these two values, and no other code here assigns
     * it, so any value other than 2 means the table form.
     */
    private int makeType = 1;
    /**
     * The image as decoded, never the scaled copy. Every build scales from this one, so repeated
     * builds at different sizes start from full detail instead of shrinking an earlier result. It
     * stays null until a decode succeeds, and both doMakeLua and showMenu check for that.
     */
    private Bitmap bitmap;
    /**
     * Palette of distinct "a,b" strings in the order they are first met during a scan. A string's
     * position in this list is the number or character written for each pixel, so entries must not
     * be reordered or removed between the pixel scan and the palette output that reads the same
     * list.
     */
    private List<String> blockList=new ArrayList<>();

    // 选择图片后返回的图片Uri
    ActivityResultLauncher<Intent> launcher = registerForActivityResult(new ActivityResultContract<Intent, Uri>() {
        // Ignores the result code and returns the data Uri of any intent that comes back. A pick
        // that returns no intent gives null, which the callback then drops.
        @Override
        public Uri parseResult(int resultCode, Intent intent) {
            if(intent==null) return null;
            return intent.getData();
        }

        // Passes the prepared intent through unchanged, so the caller builds the whole pick
        // request, action and type included.
        @Override
        public Intent createIntent(Context context, Intent input) {
            return input;
        }
    }, uri -> {
        // Leaves the current image, size fields and preview as they are when no Uri came back.
        if(uri==null) return;
        showUriImage(uri);
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pixel);
        // initView has to run after setContentView, because every findViewById call in it needs
        // the inflated layout. Calling it earlier would leave every cached view null.
        initView();
    }

    /**
     * Caches the views that the other methods update and binds the buttons. The two build buttons
     * share doMakeLua and differ only in the layout flag they pass.
     */
    private void initView() {
        // The placeholder is cached so that showUriImage can hide it after the first successful
        // decode.
        noImageText = findViewById(R.id.noImageText);
        pixelImage = findViewById(R.id.pixelImage);
        pixelInfo = findViewById(R.id.pixelInfo);
        pixelWidth = findViewById(R.id.pixelWidth);
        pixelHeight = findViewById(R.id.pixelHeight);
        copyLuaText = findViewById(R.id.copyLuaText);
        copyLua = findViewById(R.id.copyLua);
        findViewById(R.id.finishActivity).setOnClickListener(v->finish());
        findViewById(R.id.menu).setOnClickListener(this::showMenu);
        // false selects the flat templates (getLuaHeng or getLuaYsHeng). The button on the next
        // line passes true, which selects the upright ones (getLua or getLuaYs).
        findViewById(R.id.btn1).setOnClickListener(v->doMakeLua(false));
        findViewById(R.id.btn2).setOnClickListener(v->doMakeLua(true));
    }

    /**
     * Builds a fresh item list on each tap, so the third label reflects makeType at that moment.
     * Positions map to actions by index: 0 picks an image, 1 opens help and 2 toggles compression.
     */
    private void showMenu(View v) {
        String[] items = {"选择图片","使用教程"};
        // The label reads (关), off, while makeType is 1, which is the table form, and (开), on,
        // while it is 2, the compressed string form.
        String[] items2 = {"选择图片","使用教程","代码压缩"+(makeType==1?"(关)":"(开)")};
        // The toggle item is offered only after an image has loaded, so index 2 cannot be chosen
        // before then. Without an image the list holds two items and the switch can only reach
        // cases 0 and 1.
        PopupUtils.showAttachListMenu(v, bitmap != null ? items2 : items, (i, s) -> {
            switch (i){
                case 0:
                    selectImage();
                    break;
                case 1:
                    startToHelp();
                    break;
                case 2:
                    // Flipping affects the next build only. A script already copied or bound to
                    // the copy button stays as it was until doMakeLua runs again.
                    makeType=makeType==1?2:1;
                    break;
            }
        });
    }

    /**
     * Reads the picked content, fills the size fields and the info line, and only then stores and
     * shows the new bitmap. Any exception on the way, from opening, decoding or reading the size,
     * is caught and reported with a toast, and the stack trace is printed.
     */
    private void showUriImage(Uri uri) {
        try {
            // The content resolver opens the picked Uri as a stream. That stream is closed right
            // after decoding, before any view is updated.
            InputStream inputStream = getContentResolver().openInputStream(uri);
            // decodeStream returns null for data it cannot decode. Then getHeight throws, the
            // catch shows the failure toast, and the field keeps the image loaded before.
            Bitmap picked=BitmapFactory.decodeStream(inputStream);
            inputStream.close();
            int height = picked.getHeight();
            int width = picked.getWidth();
            // Wider images get a suggested width of 100 and a height scaled by the same ratio,
            // then truncated. A 400 by 300 image gives 100 and (int)(300*0.25) = 75. A 1000 by 333
            // image gives 100 and (int)33.3 = 33. These are only suggestions that the user can
            // edit before building.
            if(width>100) {
                pixelWidth.setText(String.valueOf(100));
                pixelHeight.setText(String.valueOf((int)(height*(100d/width))));
            }else{
                // Images 100 wide or narrower keep their own size, so a 60 by 40 image suggests 60
                // and 40, and the first build then only copies the image at the same size.
                pixelWidth.setText(String.valueOf(width));
                pixelHeight.setText(String.valueOf(height));
            }
            // The info line shows the original pixel size, not the suggested one, so it stays true
            // after the user edits the size fields.
            String str="压缩并生成脚本，原图像素："+width+" * "+height;
            pixelInfo.setText(str);
            // Assigned only after every earlier step has succeeded. The new image then replaces
            // the preview and the placeholder is hidden.
            bitmap=picked;
            pixelImage.setImageBitmap(bitmap);
            noImageText.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
            MyToast.toast("读取图片失败");
        }
    }

    /**
     * Asks for a pick from the shared image collection, limited to image types. The choice comes
     * back through launcher, not through this method.
     */
    private void selectImage(){
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        // The result arrives later in the launcher callback, which hands the Uri to showUriImage.
        launcher.launch(intent);
    }

    /**
     * Opens the help page in WebActivity, with the address from the app config passed as the "URL"
     * extra. Any exception while reading the config or starting the activity is printed and
     * otherwise ignored, so a failure leaves the user on this screen.
     */
    private void startToHelp(){
        try {
            Intent intent = new Intent(this, WebActivity.class);
            intent.putExtra("URL", MiniAide.app.getConfig().getPixelHelpUrl());
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the script from the current image and size fields, in the upright layout or the flat
     * one. Does nothing until an image has been loaded.
     */
    private void doMakeLua(boolean upright){
        if(bitmap==null) return;
        // The palette is reset before the size checks. A build that stops on an empty or bad size
        // therefore still leaves an empty list behind. The worker below refills this same list
        // while it encodes.
        if(blockList==null) blockList=new ArrayList<>();
        else blockList.clear();
        // Both sizes are read as text. Empty fields are rejected next, and text that is not a
        // number is rejected when it is parsed further down.
        String w = pixelWidth.getText().toString();
        String h = pixelHeight.getText().toString();
        // StringUtils.isEmpty is true for null or zero length. A field holding only spaces passes
        // here and then fails in parseInt, which lands in the catch below.
        if(StringUtils.isEmpty(w)) {
            MyToast.toast("请输入宽度压缩值");
            return;
        }
        if(StringUtils.isEmpty(h)) {
            MyToast.toast("请输入高度压缩值");
            return;
        }
        // This local shadows the field. The scaled copy goes to the preview and the worker thread,
        // while the field keeps the original image. A size of 0 or beyond int can't be scaled to.
        Bitmap bitmap;
        try {
            // Integer.parseInt throws NumberFormatException, which is a subclass of
            // IllegalArgumentException. This single catch therefore covers text that is not a
            // number as well as sizes that the scaling call rejects.
            bitmap = ratio(this.bitmap, Integer.parseInt(w), Integer.parseInt(h));
        } catch (IllegalArgumentException e) {
            MyToast.toast("请输入正确的压缩值");
            return;
        }
        // The preview switches to the scaled copy, so the user sees the same pixel grid that is
        // about to be encoded.
        pixelImage.setImageBitmap(bitmap);
        // The loading popup stays up until the block posted back to the UI thread dismisses it
        // after generation.
        BasePopupView basePopupView = PopupUtils.showLoading();
        // Encoding visits every pixel and may compare each one against 251 colours, so it runs off
        // the UI thread. The lambda captures the scaled local bitmap and the upright flag.
        new Thread(()->{
            // makeType is read here, inside the worker, when the thread runs. A build started
            // right after a toggle uses the new value.
            String script=(makeType==2?getXshYs(upright,bitmap):getXshNoYs(upright,bitmap));
            // Views may only be touched on the UI thread, so the label, visibility, popup and
            // clipboard steps are posted back as one block.
            runOnUiThread(()->{
                // byteToMB receives the character count of the script. A 2048-character script
                // shows as 2.0 KB and a 500-character one as 500字节.
                String s = "复制脚本(" + byteToMB(script.length()) + ")";
                copyLuaText.setText(s);
                // The copy button becomes visible after the first finished build and stays visible
                // for later builds.
                copyLua.setVisibility(View.VISIBLE);
                basePopupView.dismiss();
                // The script is copied at once. The copy button is then bound to this script,
                // which replaces the listener from any earlier build, so a later tap copies the
                // newest result.
                doCopy(script);
                copyLua.setOnClickListener(v->doCopy(script));
            });
        }).start();
    }

    /**
     * Copies through ClipboardUtils and confirms with a toast. A failure is printed and reported
     * with a different toast instead of reaching the caller, which runs inside the UI-thread block
     * of doMakeLua.
     */
    private void doCopy(String script){
        try{
            ClipboardUtils.copyText(script);
            MyToast.toast("已复制");
        }catch (Exception e){
            e.printStackTrace();
            MyToast.toast("脚本复制失败");
        }
    }

    /**
     * Compressed encoding. Every cell becomes one key character from getCharByIndex, and all rows
     * are joined into one quoted Lua string with no separators between cells. The palette becomes
     * a Lua table keyed by those characters. For a 2 by 1 image whose pixels map to two new
     * entries, colors is "01" and the palette is {['0']={...},['1']={...}}.
     */
    private String getXshYs(boolean upright, Bitmap bitmap){
        StringBuilder colors=new StringBuilder("\"");
        StringBuilder palette=new StringBuilder("{");
        int height=bitmap.getHeight();
        int width=bitmap.getWidth();
        int i,j;
        // Rows are scanned from the last row up, and each row from the right edge leftward, so the
        // first character is the bottom-right pixel. The Lua readers count rows and columns in
        // this same order, starting from 1.
        for (i=height-1;i>=0;--i){
            StringBuilder row=new StringBuilder();
            for(j=width-1;j>=0;--j){
                int color = bitmap.getPixel(j, i);
                // The arithmetic shift leaves 0 only when the top (alpha) byte is 0. Only fully
                // transparent pixels take this branch, and partly transparent ones are matched by
                // their colour bytes.
                int a = color >> 24;
                if(a==0){
                    // Transparent cells use the "-1,0" entry, which is the same string getIdStr
                    // returns for an id it has no case for. All such cells share one palette slot.
                    row.append(getBlockCharIndex("-1,0"));
                    continue;
                }
                // The masks pull the red, green and blue bytes out of the ARGB int. For example,
                // 0xFF336699 gives 51, 102 and 153.
                int r = (color & 0xff0000) >> 16;
                int g = (color & 0xff00) >> 8;
                int b = color & 0xff;
                // Each pixel goes through a chain: getEqColor gives an id from 1 to 251, getIdStr
                // turns the id into its "a,b" string, and getBlockCharIndex turns the string into
                // that entry's key character, adding the entry if it is new.
                row.append(getBlockCharIndex(getIdStr(getEqColor(r,g,b))));
            }
            colors.append(row);
        }
        colors.append("\"");
        // Palette entries are written in blockList order, so the character for position i is the
        // key of entry i. The colours string above was built against the same list while scanning.
        for (i = 0; i < blockList.size(); i++) {
            // Each entry is written as ['c']={a,b}, with the stored string placed between the
            // braces, for example ['0']={669,3}. CJK keys sit inside the same single quotes.
            palette.append("['").append(getCharByIndex(i)).append("']").append("={").append(blockList.get(i)).append("}");
            // A comma separates entries but none follows the last one, so an empty list would give
            // just {}.
            if(i<blockList.size()-1) palette.append(",");
        }
        palette.append("}");
        // The width is passed in so the script can wrap rows.
        return upright?getLuaYs(palette.toString(),colors.toString(), String.valueOf(width)):getLuaYsHeng(palette.toString(),colors.toString(), String.valueOf(width));
    }

    /**
     * Table encoding. Each row becomes a Lua table of zero-based palette positions, and the
     * palette becomes a plain array of {a,b} pairs. If the bottom-right, bottom-left, top-right
     * and top-left pixels map to A, B, B, A, the colours are {{0,1},{1,0}} and the palette holds
     * A's pair, then B's.
     */
    private String getXshNoYs(boolean upright, Bitmap bitmap){
        StringBuilder colors=new StringBuilder("{");
        StringBuilder palette=new StringBuilder("{");
        int height=bitmap.getHeight();
        int width=bitmap.getWidth();
        int i,j;
        // Uses the same bottom-up, right-to-left order as getXshYs, so the first inner table is
        // the bottom row, read from its right end.
        for (i=height-1;i>=0;--i){
            StringBuilder row=new StringBuilder("{");
            for(j=width-1;j>=0;--j){
                int color = bitmap.getPixel(j, i);
                int a = color >> 24;
                // Transparent pixels get the "-1,0" entry here too, as a number. The templates
                // skip that entry when building but still destroy its cell.
                if(a==0){
                    row.append(getBlockIndex("-1,0"));
                    // j counts down to 0, so a comma follows every cell except the leftmost one,
                    // which is written last in its row.
                    if(j>0) row.append(",");
                    continue;
                }
                int r = (color & 0xff0000) >> 16;
                int g = (color & 0xff00) >> 8;
                int b = color & 0xff;
                row.append(getBlockIndex(getIdStr(getEqColor(r,g,b))));
                if(j>0) row.append(",");
            }
            row.append("}");
            // In the same way, rows are separated by commas except after the top row, which is
            // written last.
            if(i>0){
                row.append(",");
            }
            colors.append(row);
        }
        colors.append("}");
        // The positions written in the rows are zero-based, while Lua arrays start at 1. The table
        // templates read bl[k + 1] to bridge that gap.
        for (i = 0; i < blockList.size(); i++) {
            palette.append("{").append(blockList.get(i)).append("}");
            if(i<blockList.size()-1) palette.append(",");
        }
        palette.append("}");
        // Both templates take the same two tables. They differ only in where they place each cell
        // relative to the trigger block.
        return upright?getLua(palette.toString(),colors.toString()):getLuaHeng(palette.toString(),colors.toString());
    }

    /**
     * Scales the image so the result is about pixelsWidth by pixelsHeight, with the two axes
     * scaled independently, so the aspect ratio is whatever the fields say. For example, 400 by
     * 300 with 100 and 75 gives factors of 0.25 on both axes.
     */
    public Bitmap ratio(Bitmap image, float pixelsWidth, float pixelsHeight) {
        // 源图片的宽高
        int width = image.getWidth();
        int height = image.getHeight();
        // 缩放的比例
        float scaleWidth = pixelsWidth / width;
        // Each factor is the target size over the source size. The final argument of createBitmap
        // turns on filtering, so scaled pixels can be blends that match no table colour exactly
        // and fall through to the nearest-match search.
        float scaleHeight = pixelsHeight / height;
        // 矩阵对象
        Matrix matrix = new Matrix();
        // 调整大小，也就是缩放
        matrix.postScale(scaleWidth, scaleHeight);
        // 创建缩放后的图片
        return Bitmap.createBitmap(image, 0, 0, width, height, matrix, true);
    }


    /**
     * Returns a similarity from 0 to 1: one minus the weighted absolute channel differences over
     * 255, with weights 0.297, 0.593 and 0.11 that sum to 1. Identical colours score 1 and black
     * against white scores 0. For (10,20,30) against black: (255 - (2.97 + 11.86 + 3.3)) / 255 =
     * 236.87 / 255 ≈ 0.929.
     */
    public static double getColorSemblance(int r1, int g1, int b1, int r2, int g2, int b2) {
        return (255d - (Math.abs(r1 / 255d - r2 / 255d) * 255 * 0.297 +
                Math.abs(g1 / 255d - g2 / 255d) * 255 * 0.593 +
                Math.abs(b1 / 255d - b2 / 255d) * 255 * 11d / 100d)) / 255d;
    }

    /**
     * Formats a count in 1024-based units. Counts of at least 1048576 use MB, counts above 1024
     * use KB, and anything smaller stays a plain count. One decimal is kept up to 100 units and
     * none above that, so 150000 gives 146 KB and 2048 gives 2.0 KB.
     */
    private String byteToMB(long size) {
        float result;
        if (size >= 1048576) {
            result = (float) size / (1024 * 1024);
            return String.format(result > 100 ? "%.0f MB" : "%.1f MB", result);
        }
        // The test is strictly greater, so exactly 1024 stays in the plain branch and shows as
        // 1024字节.
        if (size > 1024) {
            result = (float) size / 1024;
            return String.format(result > 100 ? "%.0f KB" : "%.1f KB", result);
        }
        return size + "字节";
    }

    /**
     * Maps a palette position to one character of the fixed key string. Positions 0 to 61 give the
     * ASCII digits and letters, and later positions give CJK characters. In UTF-8 the ASCII keys
     * take one byte and the CJK keys three, each with a lead byte above 128, which is what the
     * compressed Lua readers test to split the colours string.
     */
    private String getCharByIndex(int index){
        return String.valueOf("0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ一二三四五六七八九十丁厂卜人入几儿了力乃刀又于干亏士工土才寸下大丈与万上小口巾山千乞川亿个勺久凡及夕丸么广亡门义之尸弓己已子卫也女飞刃习叉马乡丰王井开夫天无元专云扎艺木支厅不太犬区历尤友匹车巨牙屯比互切瓦止少日中冈贝内水见午牛手毛气升长仁什片仆化仇币仍仅斤爪反介父从今凶分乏公仓月氏勿欠风丹匀乌凤勾文丙方火为斗忆订计户认心尺引丑巴孔队办以允予劝双书幻玉刊示末未击打巧正扑扒功扔去甘"
                .charAt(index));
    }

    /**
     * Adds str the first time it appears and returns its key character, so repeated strings reuse
     * their first position. The first pixel's string gets '0', the next new one '1', and so on in
     * scan order.
     */
    private String getBlockCharIndex(String str){
        if(!blockList.contains(str)) blockList.add(str);
        return getCharByIndex(blockList.indexOf(str));
    }

    /**
     * Works like getBlockCharIndex but returns the zero-based position itself, for the table
     * encoding. contains and indexOf each scan the list, which can hold at most 252 distinct
     * strings: 251 ids plus "-1,0".
     */
    private int getBlockIndex(String str){
        if(!blockList.contains(str)) blockList.add(str);
        return blockList.indexOf(str);
    }

    /**
     * Exact-match shortcut. A colour equal to one of the 251 table entries gets that entry's id
     * directly, and anything else goes to getSColor. The entry returning k here holds the same RGB
     * as the entry getSColor turns into id k, so both paths agree on exact colours.
     */
    private static int getEqColor(int r, int g, int b) {
        // Checks run from top to bottom and the first hit wins, so the order of these lines fixes
        // which id a colour gets.
        if(r==0&&g==0&&b==0) return 1;
        if(r==255&&g==255&&b==255) return 2;
        if(r==238&&g==238&&b==238) return 3;
        if(r==224&&g==224&&b==224) return 4;
        if(r==189&&g==189&&b==189) return 5;
        if(r==158&&g==158&&b==158) return 6;
        if(r==117&&g==117&&b==117) return 7;
        if(r==97&&g==97&&b==97) return 8;
        if(r==66&&g==66&&b==66) return 9;
        if(r==33&&g==33&&b==33) return 10;
        // Ids rise by one per line with no gaps from 1 to 251, matching the case labels in
        // getIdStr one for one.
        if(r==96&&g==125&&b==139) return 11;
        if(r==84&&g==110&&b==122) return 12;
        if(r==55&&g==71&&b==79) return 13;
        if(r==38&&g==50&&b==56) return 14;
        if(r==215&&g==204&&b==200) return 15;
        if(r==188&&g==170&&b==164) return 16;
        if(r==161&&g==136&&b==127) return 17;
        if(r==141&&g==110&&b==99) return 18;
        if(r==121&&g==85&&b==72) return 19;
        if(r==109&&g==76&&b==65) return 20;
        if(r==93&&g==64&&b==55) return 21;
        if(r==78&&g==52&&b==46) return 22;
        if(r==62&&g==39&&b==35) return 23;
        if(r==236&&g==239&&b==241) return 24;
        if(r==207&&g==216&&b==220) return 25;
        if(r==144&&g==164&&b==174) return 26;
        if(r==120&&g==144&&b==156) return 27;
        if(r==255&&g==204&&b==188) return 28;
        if(r==255&&g==171&&b==145) return 29;
        if(r==255&&g==138&&b==101) return 30;
        if(r==255&&g==112&&b==67) return 31;
        if(r==255&&g==87&&b==34) return 32;
        if(r==244&&g==81&&b==30) return 33;
        if(r==230&&g==74&&b==25) return 34;
        if(r==216&&g==67&&b==21) return 35;
        if(r==191&&g==54&&b==12) return 36;
        if(r==221&&g==44&&b==0) return 37;
        if(r==255&&g==61&&b==0) return 38;
        if(r==255&&g==110&&b==64) return 39;
        if(r==255&&g==158&&b==128) return 40;
        if(r==255&&g==227&&b==224) return 41;
        if(r==255&&g==224&&b==178) return 42;
        if(r==255&&g==204&&b==128) return 43;
        if(r==255&&g==183&&b==77) return 44;
        if(r==255&&g==167&&b==38) return 45;
        if(r==255&&g==152&&b==0) return 46;
        if(r==251&&g==140&&b==0) return 47;
        if(r==245&&g==124&&b==0) return 48;
        if(r==239&&g==108&&b==0) return 49;
        if(r==230&&g==81&&b==0) return 50;
        if(r==255&&g==109&&b==0) return 51;
        if(r==255&&g==145&&b==0) return 52;
        if(r==255&&g==171&&b==64) return 53;
        if(r==255&&g==209&&b==128) return 54;
        if(r==255&&g==239&&b==245) return 55;
        if(r==255&&g==236&&b==179) return 56;
        if(r==255&&g==224&&b==130) return 57;
        if(r==255&&g==213&&b==79) return 58;
        if(r==255&&g==202&&b==40) return 59;
        if(r==255&&g==193&&b==7) return 60;
        if(r==255&&g==179&&b==0) return 61;
        if(r==255&&g==160&&b==0) return 62;
        if(r==255&&g==143&&b==0) return 63;
        if(r==255&&g==111&&b==0) return 64;
        if(r==255&&g==171&&b==0) return 65;
        if(r==255&&g==196&&b==0) return 66;
        if(r==255&&g==215&&b==64) return 67;
        if(r==255&&g==229&&b==127) return 68;
        if(r==255&&g==244&&b==213) return 69;
        if(r==255&&g==249&&b==196) return 70;
        if(r==255&&g==245&&b==157) return 71;
        if(r==255&&g==241&&b==118) return 72;
        if(r==255&&g==238&&b==88) return 73;
        if(r==255&&g==235&&b==59) return 74;
        if(r==253&&g==216&&b==53) return 75;
        if(r==251&&g==192&&b==45) return 76;
        if(r==249&&g==168&&b==37) return 77;
        if(r==245&&g==127&&b==23) return 78;
        if(r==255&&g==214&&b==0) return 79;
        if(r==255&&g==234&&b==0) return 80;
        if(r==255&&g==255&&b==0) return 81;
        if(r==255&&g==255&&b==141) return 82;
        if(r==255&&g==252&&b==221) return 83;
        if(r==240&&g==244&&b==195) return 84;
        if(r==230&&g==238&&b==230) return 85;
        if(r==220&&g==231&&b==117) return 86;
        if(r==212&&g==225&&b==87) return 87;
        if(r==205&&g==220&&b==57) return 88;
        if(r==192&&g==202&&b==51) return 89;
        if(r==175&&g==180&&b==43) return 90;
        if(r==158&&g==157&&b==36) return 91;
        if(r==130&&g==119&&b==23) return 92;
        if(r==174&&g==234&&b==0) return 93;
        if(r==198&&g==255&&b==0) return 94;
        if(r==238&&g==255&&b==65) return 95;
        if(r==244&&g==255&&b==129) return 96;
        if(r==248&&g==251&&b==219) return 97;
        if(r==220&&g==237&&b==200) return 98;
        if(r==197&&g==225&&b==165) return 99;
        if(r==174&&g==213&&b==129) return 100;
        if(r==156&&g==204&&b==101) return 101;
        if(r==139&&g==195&&b==74) return 102;
        if(r==124&&g==179&&b==66) return 103;
        if(r==104&&g==159&&b==56) return 104;
        if(r==85&&g==139&&b==47) return 105;
        if(r==51&&g==105&&b==30) return 106;
        if(r==100&&g==221&&b==23) return 107;
        if(r==118&&g==255&&b==3) return 108;
        if(r==178&&g==255&&b==89) return 109;
        if(r==204&&g==255&&b==144) return 110;
        if(r==237&&g==249&&b==223) return 111;
        if(r==200&&g==230&&b==201) return 112;
        if(r==165&&g==214&&b==167) return 113;
        if(r==129&&g==199&&b==132) return 114;
        if(r==102&&g==187&&b==106) return 115;
        if(r==76&&g==175&&b==80) return 116;
        if(r==67&&g==160&&b==71) return 117;
        if(r==56&&g==142&&b==60) return 118;
        if(r==46&&g==125&&b==50) return 119;
        if(r==27&&g==94&&b==32) return 120;
        if(r==0&&g==200&&b==83) return 121;
        if(r==0&&g==230&&b==118) return 122;
        if(r==105&&g==240&&b==174) return 123;
        if(r==185&&g==246&&b==202) return 124;
        if(r==221&&g==242&&b==222) return 125;
        if(r==178&&g==223&&b==219) return 126;
        if(r==128&&g==203&&b==196) return 127;
        if(r==77&&g==182&&b==172) return 128;
        if(r==38&&g==166&&b==154) return 129;
        if(r==0&&g==150&&b==136) return 130;
        if(r==0&&g==137&&b==123) return 131;
        if(r==0&&g==121&&b==107) return 132;
        if(r==0&&g==105&&b==92) return 133;
        if(r==0&&g==77&&b==64) return 134;
        if(r==0&&g==191&&b==165) return 135;
        if(r==29&&g==233&&b==182) return 136;
        if(r==100&&g==255&&b==218) return 137;
        if(r==167&&g==255&&b==235) return 138;
        if(r==209&&g==240&&b==237) return 139;
        if(r==178&&g==235&&b==242) return 140;
        if(r==128&&g==222&&b==234) return 141;
        if(r==77&&g==208&&b==225) return 142;
        if(r==38&&g==198&&b==218) return 143;
        if(r==0&&g==188&&b==212) return 144;
        if(r==0&&g==172&&b==193) return 145;
        if(r==0&&g==151&&b==167) return 146;
        if(r==0&&g==131&&b==143) return 147;
        if(r==0&&g==96&&b==100) return 148;
        if(r==0&&g==184&&b==212) return 149;
        if(r==0&&g==229&&b==255) return 150;
        if(r==24&&g==255&&b==255) return 151;
        if(r==132&&g==255&&b==255) return 152;
        if(r==209&&g==245&&b==249) return 153;
        if(r==179&&g==229&&b==252) return 154;
        if(r==129&&g==212&&b==250) return 155;
        if(r==79&&g==195&&b==247) return 156;
        if(r==41&&g==182&&b==246) return 157;
        if(r==3&&g==169&&b==244) return 158;
        if(r==3&&g==155&&b==229) return 159;
        if(r==2&&g==136&&b==209) return 160;
        if(r==2&&g==119&&b==189) return 161;
        if(r==1&&g==87&&b==155) return 162;
        if(r==0&&g==145&&b==234) return 163;
        if(r==0&&g==176&&b==255) return 164;
        if(r==64&&g==196&&b==255) return 165;
        if(r==128&&g==216&&b==255) return 166;
        if(r==217&&g==243&&b==255) return 167;
        if(r==187&&g==222&&b==251) return 168;
        if(r==144&&g==202&&b==249) return 169;
        if(r==100&&g==181&&b==246) return 170;
        if(r==66&&g==165&&b==245) return 171;
        if(r==33&&g==150&&b==243) return 172;
        if(r==30&&g==136&&b==229) return 173;
        if(r==25&&g==118&&b==210) return 174;
        if(r==21&&g==101&&b==192) return 175;
        if(r==13&&g==71&&b==161) return 176;
        if(r==41&&g==98&&b==255) return 177;
        if(r==41&&g==121&&b==255) return 178;
        if(r==68&&g==138&&b==255) return 179;
        if(r==130&&g==177&&b==255) return 180;
        if(r==214&&g==234&&b==251) return 181;
        if(r==197&&g==202&&b==233) return 182;
        if(r==159&&g==168&&b==218) return 183;
        if(r==121&&g==134&&b==203) return 184;
        if(r==92&&g==107&&b==192) return 185;
        if(r==63&&g==81&&b==181) return 186;
        if(r==57&&g==73&&b==171) return 187;
        if(r==48&&g==63&&b==159) return 188;
        if(r==40&&g==53&&b==147) return 189;
        if(r==26&&g==35&&b==126) return 190;
        if(r==48&&g==79&&b==254) return 191;
        if(r==61&&g==90&&b==254) return 192;
        if(r==83&&g==109&&b==254) return 193;
        if(r==140&&g==158&&b==255) return 194;
        if(r==223&&g==226&&b==245) return 195;
        if(r==209&&g==196&&b==233) return 196;
        if(r==179&&g==157&&b==219) return 197;
        if(r==149&&g==117&&b==205) return 198;
        if(r==126&&g==87&&b==194) return 199;
        if(r==103&&g==58&&b==183) return 200;
        if(r==94&&g==53&&b==177) return 201;
        if(r==81&&g==45&&b==168) return 202;
        if(r==69&&g==39&&b==160) return 203;
        if(r==49&&g==27&&b==146) return 204;
        if(r==98&&g==0&&b==234) return 205;
        if(r==101&&g==31&&b==255) return 206;
        if(r==124&&g==77&&b==255) return 207;
        if(r==179&&g==136&&b==255) return 208;
        if(r==232&&g==224&&b==247) return 209;
        if(r==225&&g==190&&b==231) return 210;
        if(r==206&&g==147&&b==216) return 211;
        if(r==186&&g==104&&b==200) return 212;
        if(r==171&&g==71&&b==188) return 213;
        if(r==156&&g==39&&b==176) return 214;
        if(r==142&&g==36&&b==170) return 215;
        if(r==123&&g==31&&b==162) return 216;
        if(r==106&&g==27&&b==154) return 217;
        if(r==74&&g==20&&b==140) return 218;
        if(r==170&&g==0&&b==255) return 219;
        if(r==213&&g==0&&b==249) return 220;
        if(r==224&&g==64&&b==251) return 221;
        if(r==234&&g==128&&b==252) return 222;
        if(r==239&&g==213&&b==243) return 223;
        if(r==248&&g==187&&b==208) return 224;
        if(r==244&&g==143&&b==177) return 225;
        if(r==240&&g==98&&b==146) return 226;
        if(r==236&&g==64&&b==122) return 227;
        if(r==233&&g==30&&b==99) return 228;
        if(r==216&&g==27&&b==96) return 229;
        if(r==194&&g==24&&b==91) return 230;
        if(r==173&&g==20&&b==87) return 231;
        if(r==136&&g==14&&b==79) return 232;
        if(r==197&&g==17&&b==98) return 233;
        if(r==245&&g==0&&b==87) return 234;
        if(r==255&&g==64&&b==129) return 235;
        if(r==255&&g==128&&b==171) return 236;
        if(r==250&&g==216&&b==227) return 237;
        if(r==255&&g==205&&b==210) return 238;
        if(r==239&&g==154&&b==154) return 239;
        if(r==229&&g==115&&b==115) return 240;
        if(r==239&&g==83&&b==80) return 241;
        if(r==244&&g==67&&b==54) return 242;
        if(r==229&&g==57&&b==53) return 243;
        if(r==211&&g==47&&b==47) return 244;
        if(r==198&&g==40&&b==40) return 245;
        if(r==183&&g==28&&b==28) return 246;
        if(r==213&&g==0&&b==0) return 247;
        if(r==255&&g==23&&b==68) return 248;
        if(r==255&&g==82&&b==82) return 249;
        if(r==235&&g==138&&b==128) return 250;
        if(r==252&&g==224&&b==227) return 251;
        // Reached for every colour outside the table, which includes most blends produced by the
        // filtered scaling.
        return getSColor(r, g, b);
    }

    /**
     * Linear nearest-colour search over the same 251 colours as getEqColor, in the same order. n
     * holds the best id so far and semblance its score. An entry replaces them only when it scores
     * strictly higher, so on a tie the earlier id is kept, which matches getEqColor's first-hit
     * rule.
     */
    private static int getSColor(int r,int g,int b){
        int n=0;
        double semblance=getColorSemblance(r,g,b,0,0,0);
        // The black entry is taken only with a positive score. Its score is 0 only for pure white,
        // where every channel differs by 255. In that case the white entry just below scores 1 and
        // wins, so the result is never left at 0.
        if(semblance>0) n=1;
        else semblance=0;
        double semblance1=getColorSemblance(r,g,b,255,255,255);
        // Example: (250,250,250) scores about 0.980 against white. It then scores 1 - 12/255 ≈
        // 0.953 against (238,238,238), which is not higher, so n stays 2 at that stage. Later
        // entries can still replace it.
        if(semblance1>semblance){
            n=2;
            semblance=semblance1;
        }
        // Each block below repeats the same compare-and-keep step for the next table colour. The
        // id given to n is always one more than the variable's number suffix.
        double semblance2=getColorSemblance(r,g,b,238,238,238);
        if(semblance2>semblance){
            n=3;
            semblance=semblance2;
        }
        double semblance3=getColorSemblance(r,g,b,224,224,224);
        if(semblance3>semblance){
            n=4;
            semblance=semblance3;
        }
        double semblance4=getColorSemblance(r,g,b,189,189,189);
        if(semblance4>semblance){
            n=5;
            semblance=semblance4;
        }
        double semblance5=getColorSemblance(r,g,b,158,158,158);
        if(semblance5>semblance){
            n=6;
            semblance=semblance5;
        }
        double semblance6=getColorSemblance(r,g,b,117,117,117);
        if(semblance6>semblance){
            n=7;
            semblance=semblance6;
        }
        double semblance7=getColorSemblance(r,g,b,97,97,97);
        if(semblance7>semblance){
            n=8;
            semblance=semblance7;
        }
        double semblance8=getColorSemblance(r,g,b,66,66,66);
        if(semblance8>semblance){
            n=9;
            semblance=semblance8;
        }
        double semblance9=getColorSemblance(r,g,b,33,33,33);
        if(semblance9>semblance){
            n=10;
            semblance=semblance9;
        }
        double semblance10=getColorSemblance(r,g,b,96,125,139);
        if(semblance10>semblance){
            n=11;
            semblance=semblance10;
        }
        double semblance11=getColorSemblance(r,g,b,84,110,122);
        if(semblance11>semblance){
            n=12;
            semblance=semblance11;
        }
        double semblance12=getColorSemblance(r,g,b,55,71,79);
        if(semblance12>semblance){
            n=13;
            semblance=semblance12;
        }
        double semblance13=getColorSemblance(r,g,b,38,50,56);
        if(semblance13>semblance){
            n=14;
            semblance=semblance13;
        }
        double semblance14=getColorSemblance(r,g,b,215,204,200);
        if(semblance14>semblance){
            n=15;
            semblance=semblance14;
        }
        double semblance15=getColorSemblance(r,g,b,188,170,164);
        if(semblance15>semblance){
            n=16;
            semblance=semblance15;
        }
        double semblance16=getColorSemblance(r,g,b,161,136,127);
        if(semblance16>semblance){
            n=17;
            semblance=semblance16;
        }
        double semblance17=getColorSemblance(r,g,b,141,110,99);
        if(semblance17>semblance){
            n=18;
            semblance=semblance17;
        }
        double semblance18=getColorSemblance(r,g,b,121,85,72);
        if(semblance18>semblance){
            n=19;
            semblance=semblance18;
        }
        double semblance19=getColorSemblance(r,g,b,109,76,65);
        if(semblance19>semblance){
            n=20;
            semblance=semblance19;
        }
        double semblance20=getColorSemblance(r,g,b,93,64,55);
        if(semblance20>semblance){
            n=21;
            semblance=semblance20;
        }
        double semblance21=getColorSemblance(r,g,b,78,52,46);
        if(semblance21>semblance){
            n=22;
            semblance=semblance21;
        }
        double semblance22=getColorSemblance(r,g,b,62,39,35);
        if(semblance22>semblance){
            n=23;
            semblance=semblance22;
        }
        double semblance23=getColorSemblance(r,g,b,236,239,241);
        if(semblance23>semblance){
            n=24;
            semblance=semblance23;
        }
        double semblance24=getColorSemblance(r,g,b,207,216,220);
        if(semblance24>semblance){
            n=25;
            semblance=semblance24;
        }
        double semblance25=getColorSemblance(r,g,b,144,164,174);
        if(semblance25>semblance){
            n=26;
            semblance=semblance25;
        }
        double semblance26=getColorSemblance(r,g,b,120,144,156);
        if(semblance26>semblance){
            n=27;
            semblance=semblance26;
        }
        double semblance27=getColorSemblance(r,g,b,255,204,188);
        if(semblance27>semblance){
            n=28;
            semblance=semblance27;
        }
        double semblance28=getColorSemblance(r,g,b,255,171,145);
        if(semblance28>semblance){
            n=29;
            semblance=semblance28;
        }
        double semblance29=getColorSemblance(r,g,b,255,138,101);
        if(semblance29>semblance){
            n=30;
            semblance=semblance29;
        }
        double semblance30=getColorSemblance(r,g,b,255,112,67);
        if(semblance30>semblance){
            n=31;
            semblance=semblance30;
        }
        double semblance31=getColorSemblance(r,g,b,255,87,34);
        if(semblance31>semblance){
            n=32;
            semblance=semblance31;
        }
        double semblance32=getColorSemblance(r,g,b,244,81,30);
        if(semblance32>semblance){
            n=33;
            semblance=semblance32;
        }
        double semblance33=getColorSemblance(r,g,b,230,74,25);
        if(semblance33>semblance){
            n=34;
            semblance=semblance33;
        }
        double semblance34=getColorSemblance(r,g,b,216,67,21);
        if(semblance34>semblance){
            n=35;
            semblance=semblance34;
        }
        double semblance35=getColorSemblance(r,g,b,191,54,12);
        if(semblance35>semblance){
            n=36;
            semblance=semblance35;
        }
        double semblance36=getColorSemblance(r,g,b,221,44,0);
        if(semblance36>semblance){
            n=37;
            semblance=semblance36;
        }
        double semblance37=getColorSemblance(r,g,b,255,61,0);
        if(semblance37>semblance){
            n=38;
            semblance=semblance37;
        }
        double semblance38=getColorSemblance(r,g,b,255,110,64);
        if(semblance38>semblance){
            n=39;
            semblance=semblance38;
        }
        double semblance39=getColorSemblance(r,g,b,255,158,128);
        if(semblance39>semblance){
            n=40;
            semblance=semblance39;
        }
        double semblance40=getColorSemblance(r,g,b,255,227,224);
        if(semblance40>semblance){
            n=41;
            semblance=semblance40;
        }
        double semblance41=getColorSemblance(r,g,b,255,224,178);
        if(semblance41>semblance){
            n=42;
            semblance=semblance41;
        }
        double semblance42=getColorSemblance(r,g,b,255,204,128);
        if(semblance42>semblance){
            n=43;
            semblance=semblance42;
        }
        double semblance43=getColorSemblance(r,g,b,255,183,77);
        if(semblance43>semblance){
            n=44;
            semblance=semblance43;
        }
        double semblance44=getColorSemblance(r,g,b,255,167,38);
        if(semblance44>semblance){
            n=45;
            semblance=semblance44;
        }
        double semblance45=getColorSemblance(r,g,b,255,152,0);
        if(semblance45>semblance){
            n=46;
            semblance=semblance45;
        }
        double semblance46=getColorSemblance(r,g,b,251,140,0);
        if(semblance46>semblance){
            n=47;
            semblance=semblance46;
        }
        double semblance47=getColorSemblance(r,g,b,245,124,0);
        if(semblance47>semblance){
            n=48;
            semblance=semblance47;
        }
        double semblance48=getColorSemblance(r,g,b,239,108,0);
        if(semblance48>semblance){
            n=49;
            semblance=semblance48;
        }
        double semblance49=getColorSemblance(r,g,b,230,81,0);
        if(semblance49>semblance){
            n=50;
            semblance=semblance49;
        }
        double semblance50=getColorSemblance(r,g,b,255,109,0);
        if(semblance50>semblance){
            n=51;
            semblance=semblance50;
        }
        double semblance51=getColorSemblance(r,g,b,255,145,0);
        if(semblance51>semblance){
            n=52;
            semblance=semblance51;
        }
        double semblance52=getColorSemblance(r,g,b,255,171,64);
        if(semblance52>semblance){
            n=53;
            semblance=semblance52;
        }
        double semblance53=getColorSemblance(r,g,b,255,209,128);
        if(semblance53>semblance){
            n=54;
            semblance=semblance53;
        }
        double semblance54=getColorSemblance(r,g,b,255,239,245);
        if(semblance54>semblance){
            n=55;
            semblance=semblance54;
        }
        double semblance55=getColorSemblance(r,g,b,255,236,179);
        if(semblance55>semblance){
            n=56;
            semblance=semblance55;
        }
        double semblance56=getColorSemblance(r,g,b,255,224,130);
        if(semblance56>semblance){
            n=57;
            semblance=semblance56;
        }
        double semblance57=getColorSemblance(r,g,b,255,213,79);
        if(semblance57>semblance){
            n=58;
            semblance=semblance57;
        }
        double semblance58=getColorSemblance(r,g,b,255,202,40);
        if(semblance58>semblance){
            n=59;
            semblance=semblance58;
        }
        double semblance59=getColorSemblance(r,g,b,255,193,7);
        if(semblance59>semblance){
            n=60;
            semblance=semblance59;
        }
        double semblance60=getColorSemblance(r,g,b,255,179,0);
        if(semblance60>semblance){
            n=61;
            semblance=semblance60;
        }
        double semblance61=getColorSemblance(r,g,b,255,160,0);
        if(semblance61>semblance){
            n=62;
            semblance=semblance61;
        }
        double semblance62=getColorSemblance(r,g,b,255,143,0);
        if(semblance62>semblance){
            n=63;
            semblance=semblance62;
        }
        double semblance63=getColorSemblance(r,g,b,255,111,0);
        if(semblance63>semblance){
            n=64;
            semblance=semblance63;
        }
        double semblance64=getColorSemblance(r,g,b,255,171,0);
        if(semblance64>semblance){
            n=65;
            semblance=semblance64;
        }
        double semblance65=getColorSemblance(r,g,b,255,196,0);
        if(semblance65>semblance){
            n=66;
            semblance=semblance65;
        }
        double semblance66=getColorSemblance(r,g,b,255,215,64);
        if(semblance66>semblance){
            n=67;
            semblance=semblance66;
        }
        double semblance67=getColorSemblance(r,g,b,255,229,127);
        if(semblance67>semblance){
            n=68;
            semblance=semblance67;
        }
        double semblance68=getColorSemblance(r,g,b,255,244,213);
        if(semblance68>semblance){
            n=69;
            semblance=semblance68;
        }
        double semblance69=getColorSemblance(r,g,b,255,249,196);
        if(semblance69>semblance){
            n=70;
            semblance=semblance69;
        }
        double semblance70=getColorSemblance(r,g,b,255,245,157);
        if(semblance70>semblance){
            n=71;
            semblance=semblance70;
        }
        double semblance71=getColorSemblance(r,g,b,255,241,118);
        if(semblance71>semblance){
            n=72;
            semblance=semblance71;
        }
        double semblance72=getColorSemblance(r,g,b,255,238,88);
        if(semblance72>semblance){
            n=73;
            semblance=semblance72;
        }
        double semblance73=getColorSemblance(r,g,b,255,235,59);
        if(semblance73>semblance){
            n=74;
            semblance=semblance73;
        }
        double semblance74=getColorSemblance(r,g,b,253,216,53);
        if(semblance74>semblance){
            n=75;
            semblance=semblance74;
        }
        double semblance75=getColorSemblance(r,g,b,251,192,45);
        if(semblance75>semblance){
            n=76;
            semblance=semblance75;
        }
        double semblance76=getColorSemblance(r,g,b,249,168,37);
        if(semblance76>semblance){
            n=77;
            semblance=semblance76;
        }
        double semblance77=getColorSemblance(r,g,b,245,127,23);
        if(semblance77>semblance){
            n=78;
            semblance=semblance77;
        }
        double semblance78=getColorSemblance(r,g,b,255,214,0);
        if(semblance78>semblance){
            n=79;
            semblance=semblance78;
        }
        double semblance79=getColorSemblance(r,g,b,255,234,0);
        if(semblance79>semblance){
            n=80;
            semblance=semblance79;
        }
        double semblance80=getColorSemblance(r,g,b,255,255,0);
        if(semblance80>semblance){
            n=81;
            semblance=semblance80;
        }
        double semblance81=getColorSemblance(r,g,b,255,255,141);
        if(semblance81>semblance){
            n=82;
            semblance=semblance81;
        }
        double semblance82=getColorSemblance(r,g,b,255,252,221);
        if(semblance82>semblance){
            n=83;
            semblance=semblance82;
        }
        double semblance83=getColorSemblance(r,g,b,240,244,195);
        if(semblance83>semblance){
            n=84;
            semblance=semblance83;
        }
        double semblance84=getColorSemblance(r,g,b,230,238,230);
        if(semblance84>semblance){
            n=85;
            semblance=semblance84;
        }
        double semblance85=getColorSemblance(r,g,b,220,231,117);
        if(semblance85>semblance){
            n=86;
            semblance=semblance85;
        }
        double semblance86=getColorSemblance(r,g,b,212,225,87);
        if(semblance86>semblance){
            n=87;
            semblance=semblance86;
        }
        double semblance87=getColorSemblance(r,g,b,205,220,57);
        if(semblance87>semblance){
            n=88;
            semblance=semblance87;
        }
        double semblance88=getColorSemblance(r,g,b,192,202,51);
        if(semblance88>semblance){
            n=89;
            semblance=semblance88;
        }
        double semblance89=getColorSemblance(r,g,b,175,180,43);
        if(semblance89>semblance){
            n=90;
            semblance=semblance89;
        }
        double semblance90=getColorSemblance(r,g,b,158,157,36);
        if(semblance90>semblance){
            n=91;
            semblance=semblance90;
        }
        double semblance91=getColorSemblance(r,g,b,130,119,23);
        if(semblance91>semblance){
            n=92;
            semblance=semblance91;
        }
        double semblance92=getColorSemblance(r,g,b,174,234,0);
        if(semblance92>semblance){
            n=93;
            semblance=semblance92;
        }
        double semblance93=getColorSemblance(r,g,b,198,255,0);
        if(semblance93>semblance){
            n=94;
            semblance=semblance93;
        }
        double semblance94=getColorSemblance(r,g,b,238,255,65);
        if(semblance94>semblance){
            n=95;
            semblance=semblance94;
        }
        double semblance95=getColorSemblance(r,g,b,244,255,129);
        if(semblance95>semblance){
            n=96;
            semblance=semblance95;
        }
        double semblance96=getColorSemblance(r,g,b,248,251,219);
        if(semblance96>semblance){
            n=97;
            semblance=semblance96;
        }
        double semblance97=getColorSemblance(r,g,b,220,237,200);
        if(semblance97>semblance){
            n=98;
            semblance=semblance97;
        }
        double semblance98=getColorSemblance(r,g,b,197,225,165);
        if(semblance98>semblance){
            n=99;
            semblance=semblance98;
        }
        double semblance99=getColorSemblance(r,g,b,174,213,129);
        if(semblance99>semblance){
            n=100;
            semblance=semblance99;
        }
        double semblance100=getColorSemblance(r,g,b,156,204,101);
        if(semblance100>semblance){
            n=101;
            semblance=semblance100;
        }
        double semblance101=getColorSemblance(r,g,b,139,195,74);
        if(semblance101>semblance){
            n=102;
            semblance=semblance101;
        }
        double semblance102=getColorSemblance(r,g,b,124,179,66);
        if(semblance102>semblance){
            n=103;
            semblance=semblance102;
        }
        double semblance103=getColorSemblance(r,g,b,104,159,56);
        if(semblance103>semblance){
            n=104;
            semblance=semblance103;
        }
        double semblance104=getColorSemblance(r,g,b,85,139,47);
        if(semblance104>semblance){
            n=105;
            semblance=semblance104;
        }
        double semblance105=getColorSemblance(r,g,b,51,105,30);
        if(semblance105>semblance){
            n=106;
            semblance=semblance105;
        }
        double semblance106=getColorSemblance(r,g,b,100,221,23);
        if(semblance106>semblance){
            n=107;
            semblance=semblance106;
        }
        double semblance107=getColorSemblance(r,g,b,118,255,3);
        if(semblance107>semblance){
            n=108;
            semblance=semblance107;
        }
        double semblance108=getColorSemblance(r,g,b,178,255,89);
        if(semblance108>semblance){
            n=109;
            semblance=semblance108;
        }
        double semblance109=getColorSemblance(r,g,b,204,255,144);
        if(semblance109>semblance){
            n=110;
            semblance=semblance109;
        }
        double semblance110=getColorSemblance(r,g,b,237,249,223);
        if(semblance110>semblance){
            n=111;
            semblance=semblance110;
        }
        double semblance111=getColorSemblance(r,g,b,200,230,201);
        if(semblance111>semblance){
            n=112;
            semblance=semblance111;
        }
        double semblance112=getColorSemblance(r,g,b,165,214,167);
        if(semblance112>semblance){
            n=113;
            semblance=semblance112;
        }
        double semblance113=getColorSemblance(r,g,b,129,199,132);
        if(semblance113>semblance){
            n=114;
            semblance=semblance113;
        }
        double semblance114=getColorSemblance(r,g,b,102,187,106);
        if(semblance114>semblance){
            n=115;
            semblance=semblance114;
        }
        double semblance115=getColorSemblance(r,g,b,76,175,80);
        if(semblance115>semblance){
            n=116;
            semblance=semblance115;
        }
        double semblance116=getColorSemblance(r,g,b,67,160,71);
        if(semblance116>semblance){
            n=117;
            semblance=semblance116;
        }
        double semblance117=getColorSemblance(r,g,b,56,142,60);
        if(semblance117>semblance){
            n=118;
            semblance=semblance117;
        }
        double semblance118=getColorSemblance(r,g,b,46,125,50);
        if(semblance118>semblance){
            n=119;
            semblance=semblance118;
        }
        double semblance119=getColorSemblance(r,g,b,27,94,32);
        if(semblance119>semblance){
            n=120;
            semblance=semblance119;
        }
        double semblance120=getColorSemblance(r,g,b,0,200,83);
        if(semblance120>semblance){
            n=121;
            semblance=semblance120;
        }
        double semblance121=getColorSemblance(r,g,b,0,230,118);
        if(semblance121>semblance){
            n=122;
            semblance=semblance121;
        }
        double semblance122=getColorSemblance(r,g,b,105,240,174);
        if(semblance122>semblance){
            n=123;
            semblance=semblance122;
        }
        double semblance123=getColorSemblance(r,g,b,185,246,202);
        if(semblance123>semblance){
            n=124;
            semblance=semblance123;
        }
        double semblance124=getColorSemblance(r,g,b,221,242,222);
        if(semblance124>semblance){
            n=125;
            semblance=semblance124;
        }
        double semblance125=getColorSemblance(r,g,b,178,223,219);
        if(semblance125>semblance){
            n=126;
            semblance=semblance125;
        }
        double semblance126=getColorSemblance(r,g,b,128,203,196);
        if(semblance126>semblance){
            n=127;
            semblance=semblance126;
        }
        double semblance127=getColorSemblance(r,g,b,77,182,172);
        if(semblance127>semblance){
            n=128;
            semblance=semblance127;
        }
        double semblance128=getColorSemblance(r,g,b,38,166,154);
        if(semblance128>semblance){
            n=129;
            semblance=semblance128;
        }
        double semblance129=getColorSemblance(r,g,b,0,150,136);
        if(semblance129>semblance){
            n=130;
            semblance=semblance129;
        }
        double semblance130=getColorSemblance(r,g,b,0,137,123);
        if(semblance130>semblance){
            n=131;
            semblance=semblance130;
        }
        double semblance131=getColorSemblance(r,g,b,0,121,107);
        if(semblance131>semblance){
            n=132;
            semblance=semblance131;
        }
        double semblance132=getColorSemblance(r,g,b,0,105,92);
        if(semblance132>semblance){
            n=133;
            semblance=semblance132;
        }
        double semblance133=getColorSemblance(r,g,b,0,77,64);
        if(semblance133>semblance){
            n=134;
            semblance=semblance133;
        }
        double semblance134=getColorSemblance(r,g,b,0,191,165);
        if(semblance134>semblance){
            n=135;
            semblance=semblance134;
        }
        double semblance135=getColorSemblance(r,g,b,29,233,182);
        if(semblance135>semblance){
            n=136;
            semblance=semblance135;
        }
        double semblance136=getColorSemblance(r,g,b,100,255,218);
        if(semblance136>semblance){
            n=137;
            semblance=semblance136;
        }
        double semblance137=getColorSemblance(r,g,b,167,255,235);
        if(semblance137>semblance){
            n=138;
            semblance=semblance137;
        }
        double semblance138=getColorSemblance(r,g,b,209,240,237);
        if(semblance138>semblance){
            n=139;
            semblance=semblance138;
        }
        double semblance139=getColorSemblance(r,g,b,178,235,242);
        if(semblance139>semblance){
            n=140;
            semblance=semblance139;
        }
        double semblance140=getColorSemblance(r,g,b,128,222,234);
        if(semblance140>semblance){
            n=141;
            semblance=semblance140;
        }
        double semblance141=getColorSemblance(r,g,b,77,208,225);
        if(semblance141>semblance){
            n=142;
            semblance=semblance141;
        }
        double semblance142=getColorSemblance(r,g,b,38,198,218);
        if(semblance142>semblance){
            n=143;
            semblance=semblance142;
        }
        double semblance143=getColorSemblance(r,g,b,0,188,212);
        if(semblance143>semblance){
            n=144;
            semblance=semblance143;
        }
        double semblance144=getColorSemblance(r,g,b,0,172,193);
        if(semblance144>semblance){
            n=145;
            semblance=semblance144;
        }
        double semblance145=getColorSemblance(r,g,b,0,151,167);
        if(semblance145>semblance){
            n=146;
            semblance=semblance145;
        }
        double semblance146=getColorSemblance(r,g,b,0,131,143);
        if(semblance146>semblance){
            n=147;
            semblance=semblance146;
        }
        double semblance147=getColorSemblance(r,g,b,0,96,100);
        if(semblance147>semblance){
            n=148;
            semblance=semblance147;
        }
        double semblance148=getColorSemblance(r,g,b,0,184,212);
        if(semblance148>semblance){
            n=149;
            semblance=semblance148;
        }
        double semblance149=getColorSemblance(r,g,b,0,229,255);
        if(semblance149>semblance){
            n=150;
            semblance=semblance149;
        }
        double semblance150=getColorSemblance(r,g,b,24,255,255);
        if(semblance150>semblance){
            n=151;
            semblance=semblance150;
        }
        double semblance151=getColorSemblance(r,g,b,132,255,255);
        if(semblance151>semblance){
            n=152;
            semblance=semblance151;
        }
        double semblance152=getColorSemblance(r,g,b,209,245,249);
        if(semblance152>semblance){
            n=153;
            semblance=semblance152;
        }
        double semblance153=getColorSemblance(r,g,b,179,229,252);
        if(semblance153>semblance){
            n=154;
            semblance=semblance153;
        }
        double semblance154=getColorSemblance(r,g,b,129,212,250);
        if(semblance154>semblance){
            n=155;
            semblance=semblance154;
        }
        double semblance155=getColorSemblance(r,g,b,79,195,247);
        if(semblance155>semblance){
            n=156;
            semblance=semblance155;
        }
        double semblance156=getColorSemblance(r,g,b,41,182,246);
        if(semblance156>semblance){
            n=157;
            semblance=semblance156;
        }
        double semblance157=getColorSemblance(r,g,b,3,169,244);
        if(semblance157>semblance){
            n=158;
            semblance=semblance157;
        }
        double semblance158=getColorSemblance(r,g,b,3,155,229);
        if(semblance158>semblance){
            n=159;
            semblance=semblance158;
        }
        double semblance159=getColorSemblance(r,g,b,2,136,209);
        if(semblance159>semblance){
            n=160;
            semblance=semblance159;
        }
        double semblance160=getColorSemblance(r,g,b,2,119,189);
        if(semblance160>semblance){
            n=161;
            semblance=semblance160;
        }
        double semblance161=getColorSemblance(r,g,b,1,87,155);
        if(semblance161>semblance){
            n=162;
            semblance=semblance161;
        }
        double semblance162=getColorSemblance(r,g,b,0,145,234);
        if(semblance162>semblance){
            n=163;
            semblance=semblance162;
        }
        double semblance163=getColorSemblance(r,g,b,0,176,255);
        if(semblance163>semblance){
            n=164;
            semblance=semblance163;
        }
        double semblance164=getColorSemblance(r,g,b,64,196,255);
        if(semblance164>semblance){
            n=165;
            semblance=semblance164;
        }
        double semblance165=getColorSemblance(r,g,b,128,216,255);
        if(semblance165>semblance){
            n=166;
            semblance=semblance165;
        }
        double semblance166=getColorSemblance(r,g,b,217,243,255);
        if(semblance166>semblance){
            n=167;
            semblance=semblance166;
        }
        double semblance167=getColorSemblance(r,g,b,187,222,251);
        if(semblance167>semblance){
            n=168;
            semblance=semblance167;
        }
        double semblance168=getColorSemblance(r,g,b,144,202,249);
        if(semblance168>semblance){
            n=169;
            semblance=semblance168;
        }
        double semblance169=getColorSemblance(r,g,b,100,181,246);
        if(semblance169>semblance){
            n=170;
            semblance=semblance169;
        }
        double semblance170=getColorSemblance(r,g,b,66,165,245);
        if(semblance170>semblance){
            n=171;
            semblance=semblance170;
        }
        double semblance171=getColorSemblance(r,g,b,33,150,243);
        if(semblance171>semblance){
            n=172;
            semblance=semblance171;
        }
        double semblance172=getColorSemblance(r,g,b,30,136,229);
        if(semblance172>semblance){
            n=173;
            semblance=semblance172;
        }
        double semblance173=getColorSemblance(r,g,b,25,118,210);
        if(semblance173>semblance){
            n=174;
            semblance=semblance173;
        }
        double semblance174=getColorSemblance(r,g,b,21,101,192);
        if(semblance174>semblance){
            n=175;
            semblance=semblance174;
        }
        double semblance175=getColorSemblance(r,g,b,13,71,161);
        if(semblance175>semblance){
            n=176;
            semblance=semblance175;
        }
        double semblance176=getColorSemblance(r,g,b,41,98,255);
        if(semblance176>semblance){
            n=177;
            semblance=semblance176;
        }
        double semblance177=getColorSemblance(r,g,b,41,121,255);
        if(semblance177>semblance){
            n=178;
            semblance=semblance177;
        }
        double semblance178=getColorSemblance(r,g,b,68,138,255);
        if(semblance178>semblance){
            n=179;
            semblance=semblance178;
        }
        double semblance179=getColorSemblance(r,g,b,130,177,255);
        if(semblance179>semblance){
            n=180;
            semblance=semblance179;
        }
        double semblance180=getColorSemblance(r,g,b,214,234,251);
        if(semblance180>semblance){
            n=181;
            semblance=semblance180;
        }
        double semblance181=getColorSemblance(r,g,b,197,202,233);
        if(semblance181>semblance){
            n=182;
            semblance=semblance181;
        }
        double semblance182=getColorSemblance(r,g,b,159,168,218);
        if(semblance182>semblance){
            n=183;
            semblance=semblance182;
        }
        double semblance183=getColorSemblance(r,g,b,121,134,203);
        if(semblance183>semblance){
            n=184;
            semblance=semblance183;
        }
        double semblance184=getColorSemblance(r,g,b,92,107,192);
        if(semblance184>semblance){
            n=185;
            semblance=semblance184;
        }
        double semblance185=getColorSemblance(r,g,b,63,81,181);
        if(semblance185>semblance){
            n=186;
            semblance=semblance185;
        }
        double semblance186=getColorSemblance(r,g,b,57,73,171);
        if(semblance186>semblance){
            n=187;
            semblance=semblance186;
        }
        double semblance187=getColorSemblance(r,g,b,48,63,159);
        if(semblance187>semblance){
            n=188;
            semblance=semblance187;
        }
        double semblance188=getColorSemblance(r,g,b,40,53,147);
        if(semblance188>semblance){
            n=189;
            semblance=semblance188;
        }
        double semblance189=getColorSemblance(r,g,b,26,35,126);
        if(semblance189>semblance){
            n=190;
            semblance=semblance189;
        }
        double semblance190=getColorSemblance(r,g,b,48,79,254);
        if(semblance190>semblance){
            n=191;
            semblance=semblance190;
        }
        double semblance191=getColorSemblance(r,g,b,61,90,254);
        if(semblance191>semblance){
            n=192;
            semblance=semblance191;
        }
        double semblance192=getColorSemblance(r,g,b,83,109,254);
        if(semblance192>semblance){
            n=193;
            semblance=semblance192;
        }
        double semblance193=getColorSemblance(r,g,b,140,158,255);
        if(semblance193>semblance){
            n=194;
            semblance=semblance193;
        }
        double semblance194=getColorSemblance(r,g,b,223,226,245);
        if(semblance194>semblance){
            n=195;
            semblance=semblance194;
        }
        double semblance195=getColorSemblance(r,g,b,209,196,233);
        if(semblance195>semblance){
            n=196;
            semblance=semblance195;
        }
        double semblance196=getColorSemblance(r,g,b,179,157,219);
        if(semblance196>semblance){
            n=197;
            semblance=semblance196;
        }
        double semblance197=getColorSemblance(r,g,b,149,117,205);
        if(semblance197>semblance){
            n=198;
            semblance=semblance197;
        }
        double semblance198=getColorSemblance(r,g,b,126,87,194);
        if(semblance198>semblance){
            n=199;
            semblance=semblance198;
        }
        double semblance199=getColorSemblance(r,g,b,103,58,183);
        if(semblance199>semblance){
            n=200;
            semblance=semblance199;
        }
        double semblance200=getColorSemblance(r,g,b,94,53,177);
        if(semblance200>semblance){
            n=201;
            semblance=semblance200;
        }
        double semblance201=getColorSemblance(r,g,b,81,45,168);
        if(semblance201>semblance){
            n=202;
            semblance=semblance201;
        }
        double semblance202=getColorSemblance(r,g,b,69,39,160);
        if(semblance202>semblance){
            n=203;
            semblance=semblance202;
        }
        double semblance203=getColorSemblance(r,g,b,49,27,146);
        if(semblance203>semblance){
            n=204;
            semblance=semblance203;
        }
        double semblance204=getColorSemblance(r,g,b,98,0,234);
        if(semblance204>semblance){
            n=205;
            semblance=semblance204;
        }
        double semblance205=getColorSemblance(r,g,b,101,31,255);
        if(semblance205>semblance){
            n=206;
            semblance=semblance205;
        }
        double semblance206=getColorSemblance(r,g,b,124,77,255);
        if(semblance206>semblance){
            n=207;
            semblance=semblance206;
        }
        double semblance207=getColorSemblance(r,g,b,179,136,255);
        if(semblance207>semblance){
            n=208;
            semblance=semblance207;
        }
        double semblance208=getColorSemblance(r,g,b,232,224,247);
        if(semblance208>semblance){
            n=209;
            semblance=semblance208;
        }
        double semblance209=getColorSemblance(r,g,b,225,190,231);
        if(semblance209>semblance){
            n=210;
            semblance=semblance209;
        }
        double semblance210=getColorSemblance(r,g,b,206,147,216);
        if(semblance210>semblance){
            n=211;
            semblance=semblance210;
        }
        double semblance211=getColorSemblance(r,g,b,186,104,200);
        if(semblance211>semblance){
            n=212;
            semblance=semblance211;
        }
        double semblance212=getColorSemblance(r,g,b,171,71,188);
        if(semblance212>semblance){
            n=213;
            semblance=semblance212;
        }
        double semblance213=getColorSemblance(r,g,b,156,39,176);
        if(semblance213>semblance){
            n=214;
            semblance=semblance213;
        }
        double semblance214=getColorSemblance(r,g,b,142,36,170);
        if(semblance214>semblance){
            n=215;
            semblance=semblance214;
        }
        double semblance215=getColorSemblance(r,g,b,123,31,162);
        if(semblance215>semblance){
            n=216;
            semblance=semblance215;
        }
        double semblance216=getColorSemblance(r,g,b,106,27,154);
        if(semblance216>semblance){
            n=217;
            semblance=semblance216;
        }
        double semblance217=getColorSemblance(r,g,b,74,20,140);
        if(semblance217>semblance){
            n=218;
            semblance=semblance217;
        }
        double semblance218=getColorSemblance(r,g,b,170,0,255);
        if(semblance218>semblance){
            n=219;
            semblance=semblance218;
        }
        double semblance219=getColorSemblance(r,g,b,213,0,249);
        if(semblance219>semblance){
            n=220;
            semblance=semblance219;
        }
        double semblance220=getColorSemblance(r,g,b,224,64,251);
        if(semblance220>semblance){
            n=221;
            semblance=semblance220;
        }
        double semblance221=getColorSemblance(r,g,b,234,128,252);
        if(semblance221>semblance){
            n=222;
            semblance=semblance221;
        }
        double semblance222=getColorSemblance(r,g,b,239,213,243);
        if(semblance222>semblance){
            n=223;
            semblance=semblance222;
        }
        double semblance223=getColorSemblance(r,g,b,248,187,208);
        if(semblance223>semblance){
            n=224;
            semblance=semblance223;
        }
        double semblance224=getColorSemblance(r,g,b,244,143,177);
        if(semblance224>semblance){
            n=225;
            semblance=semblance224;
        }
        double semblance225=getColorSemblance(r,g,b,240,98,146);
        if(semblance225>semblance){
            n=226;
            semblance=semblance225;
        }
        double semblance226=getColorSemblance(r,g,b,236,64,122);
        if(semblance226>semblance){
            n=227;
            semblance=semblance226;
        }
        double semblance227=getColorSemblance(r,g,b,233,30,99);
        if(semblance227>semblance){
            n=228;
            semblance=semblance227;
        }
        double semblance228=getColorSemblance(r,g,b,216,27,96);
        if(semblance228>semblance){
            n=229;
            semblance=semblance228;
        }
        double semblance229=getColorSemblance(r,g,b,194,24,91);
        if(semblance229>semblance){
            n=230;
            semblance=semblance229;
        }
        double semblance230=getColorSemblance(r,g,b,173,20,87);
        if(semblance230>semblance){
            n=231;
            semblance=semblance230;
        }
        double semblance231=getColorSemblance(r,g,b,136,14,79);
        if(semblance231>semblance){
            n=232;
            semblance=semblance231;
        }
        double semblance232=getColorSemblance(r,g,b,197,17,98);
        if(semblance232>semblance){
            n=233;
            semblance=semblance232;
        }
        double semblance233=getColorSemblance(r,g,b,245,0,87);
        if(semblance233>semblance){
            n=234;
            semblance=semblance233;
        }
        double semblance234=getColorSemblance(r,g,b,255,64,129);
        if(semblance234>semblance){
            n=235;
            semblance=semblance234;
        }
        double semblance235=getColorSemblance(r,g,b,255,128,171);
        if(semblance235>semblance){
            n=236;
            semblance=semblance235;
        }
        double semblance236=getColorSemblance(r,g,b,250,216,227);
        if(semblance236>semblance){
            n=237;
            semblance=semblance236;
        }
        double semblance237=getColorSemblance(r,g,b,255,205,210);
        if(semblance237>semblance){
            n=238;
            semblance=semblance237;
        }
        double semblance238=getColorSemblance(r,g,b,239,154,154);
        if(semblance238>semblance){
            n=239;
            semblance=semblance238;
        }
        double semblance239=getColorSemblance(r,g,b,229,115,115);
        if(semblance239>semblance){
            n=240;
            semblance=semblance239;
        }
        double semblance240=getColorSemblance(r,g,b,239,83,80);
        if(semblance240>semblance){
            n=241;
            semblance=semblance240;
        }
        double semblance241=getColorSemblance(r,g,b,244,67,54);
        if(semblance241>semblance){
            n=242;
            semblance=semblance241;
        }
        double semblance242=getColorSemblance(r,g,b,229,57,53);
        if(semblance242>semblance){
            n=243;
            semblance=semblance242;
        }
        double semblance243=getColorSemblance(r,g,b,211,47,47);
        if(semblance243>semblance){
            n=244;
            semblance=semblance243;
        }
        double semblance244=getColorSemblance(r,g,b,198,40,40);
        if(semblance244>semblance){
            n=245;
            semblance=semblance244;
        }
        double semblance245=getColorSemblance(r,g,b,183,28,28);
        if(semblance245>semblance){
            n=246;
            semblance=semblance245;
        }
        double semblance246=getColorSemblance(r,g,b,213,0,0);
        if(semblance246>semblance){
            n=247;
            semblance=semblance246;
        }
        double semblance247=getColorSemblance(r,g,b,255,23,68);
        if(semblance247>semblance){
            n=248;
            semblance=semblance247;
        }
        double semblance248=getColorSemblance(r,g,b,255,82,82);
        if(semblance248>semblance){
            n=249;
            semblance=semblance248;
        }
        double semblance249=getColorSemblance(r,g,b,235,138,128);
        if(semblance249>semblance){
            n=250;
            semblance=semblance249;
        }
        // The last entry pairs with the last exact check in getEqColor, id 251, so both paths
        // cover the same 251 colours.
        double semblance250=getColorSemblance(r,g,b,252,224,227);
        if(semblance250>semblance){
            n=251;
            semblance=semblance250;
        }
        // n is the id of the first entry with the highest score, always from 1 to 251, and
        // getIdStr has a case for each of these ids.
        return n;
    }

    /**
     * Upright template for the table encoding. Clicking a block with id 230 stores its position in
     * p and its four side neighbours in a, b, c and d, and places block 724 on each neighbour with
     * data 0 to 3. These tables are shared, so only the latest click's neighbours answer. A
     * trigger on one of them calls BS with direction 1 to 4. If getBlockSwitchStatus returns true
     * as its second value, BS builds each cell whose palette entry's first number is above 0;
     * otherwise it destroys every cell. Row i sits at height m.y + i - 1.
     */
    private String getLua(String rs,String cs){
        return "local bl = "+rs+"\n" +
                "local bi = "+cs+"\n" +
                "local p, a, b, c, d = {}, {}, {}, {}, {}\n" +
                "function MB(x, y, z, k)\n" +
                "    Block:setBlockAll(x, y, z, bl[k][1], bl[k][2])\n" +
                "end\n" +
                "function DB(x, y, z)\n" +
                "    Block:destroyBlock(x, y, z, false)\n" +
                "end\n" +
                "function PB(g, n)\n" +
                "    Block:placeBlock(724, g.x, g.y, g.z, n)\n" +
                "end\n" +
                "function EP(e, x)\n" +
                "    return e.blockid == 724 and e.x == x.x and e.y == x.y and e.z == x.z\n" +
                "end\n" +
                "local sb = {\n" +
                "    function(m, i, j, k)\n" +
                "        MB(m.x + j, m.y + (i - 1), m.z, k)\n" +
                "    end,\n" +
                "    function(m, i, j, k)\n" +
                "        MB(m.x - j, m.y + (i - 1), m.z, k)\n" +
                "    end,\n" +
                "    function(m, i, j, k)\n" +
                "        MB(m.x, m.y + (i - 1), m.z + j, k)\n" +
                "    end,\n" +
                "    function(m, i, j, k)\n" +
                "        MB(m.x, m.y + (i - 1), m.z - j, k)\n" +
                "    end\n" +
                "}\n" +
                "local db = {\n" +
                "    function(m, i, j)\n" +
                "        DB(m.x + j, m.y + (i - 1), m.z)\n" +
                "    end,\n" +
                "    function(m, i, j)\n" +
                "        DB(m.x - j, m.y + (i - 1), m.z)\n" +
                "    end,\n" +
                "    function(m, i, j)\n" +
                "        DB(m.x, m.y + (i - 1), m.z + j)\n" +
                "    end,\n" +
                "    function(m, i, j)\n" +
                "        DB(m.x, m.y + (i - 1), m.z - j)\n" +
                "    end\n" +
                "}\n" +
                "function BS(m, n)\n" +
                "    local _, t = Block:getBlockSwitchStatus(m)\n" +
                "    if t then\n" +
                "        for i, l in ipairs(bi) do\n" +
                "            for j, k in ipairs(l) do\n" +
                "                if bl[k + 1][1] > 0 then\n" +
                "                    sb[n](m, i, j, k + 1)\n" +
                "                end\n" +
                "            end\n" +
                "        end\n" +
                "    else\n" +
                "        for i, l in ipairs(bi) do\n" +
                "            for j, _ in ipairs(l) do\n" +
                "                db[n](m, i, j)\n" +
                "            end\n" +
                "        end\n" +
                "    end\n" +
                "end\n" +
                "function PC(e)\n" +
                "    if e.blockid == 230 then\n" +
                "        p.x, p.y, p.z, a.x, a.y, a.z, b.x, b.y, b.z, c.x, c.y, c.z, d.x, d.y, d.z = e.x, e.y, e.z, e.x + 1, e.y, e.z, e.x - 1, e.y, e.z, e.x, e.y, e.z + 1, e.x, e.y, e.z - 1\n" +
                "        PB(a, 0)\n" +
                "        PB(b, 1)\n" +
                "        PB(c, 2)\n" +
                "        PB(d, 3)\n" +
                "    end\n" +
                "end\n" +
                "function BT(e)\n" +
                "    if EP(e, a) then\n" +
                "        BS(a, 1)\n" +
                "    elseif EP(e, b) then\n" +
                "        BS(b, 2)\n" +
                "    elseif EP(e, c) then\n" +
                "        BS(c, 3)\n" +
                "    elseif EP(e, d) then\n" +
                "        BS(d, 4)\n" +
                "    end\n" +
                "end\n" +
                "ScriptSupportEvent:registerEvent([=[Player.ClickBlock]=], PC)\n" +
                "ScriptSupportEvent:registerEvent([=[Block.Trigger]=], BT)";
    }

    /**
     * Flat variant of getLua, with the same events, palette and rows; only sb and db differ. Every
     * cell stays at height m.y. Direction 1 runs columns along +x and rows along -z, 2 along -x
     * and +z, 3 runs rows along +x and columns along +z, and 4 along -x and -z. With direction 1
     * at (10,5,20), row 2 column 3 lands at (13,5,19).
     */
    private String getLuaHeng(String rs,String cs){
        return "local bl = "+rs+"\n" +
                "local bi = "+cs+"\n" +
                "local p, a, b, c, d = {}, {}, {}, {}, {}\n" +
                "function MB(x, y, z, k)\n" +
                "    Block:setBlockAll(x, y, z, bl[k][1], bl[k][2])\n" +
                "end\n" +
                "function DB(x, y, z)\n" +
                "    Block:destroyBlock(x, y, z, false)\n" +
                "end\n" +
                "function PB(g, n)\n" +
                "    Block:placeBlock(724, g.x, g.y, g.z, n)\n" +
                "end\n" +
                "function EP(e, x)\n" +
                "    return e.blockid == 724 and e.x == x.x and e.y == x.y and e.z == x.z\n" +
                "end\n" +
                "local sb = {\n" +
                "    function(m, i, j, k)\n" +
                "        MB(m.x + j, m.y, m.z - (i - 1), k)\n" +
                "    end,\n" +
                "    function(m, i, j, k)\n" +
                "        MB(m.x - j, m.y, m.z + (i - 1), k)\n" +
                "    end,\n" +
                "    function(m, i, j, k)\n" +
                "        MB(m.x + (i - 1), m.y, m.z + j, k)\n" +
                "    end,\n" +
                "    function(m, i, j, k)\n" +
                "        MB(m.x - (i - 1), m.y, m.z - j, k)\n" +
                "    end\n" +
                "}\n" +
                "local db = {\n" +
                "    function(m, i, j)\n" +
                "        DB(m.x + j, m.y, m.z - (i - 1))\n" +
                "    end,\n" +
                "    function(m, i, j)\n" +
                "        DB(m.x - j, m.y, m.z + (i - 1))\n" +
                "    end,\n" +
                "    function(m, i, j)\n" +
                "        DB(m.x + (i - 1), m.y, m.z + j)\n" +
                "    end,\n" +
                "    function(m, i, j)\n" +
                "        DB(m.x - (i - 1), m.y, m.z - j)\n" +
                "    end\n" +
                "}\n" +
                "function BS(m, n)\n" +
                "    local _, t = Block:getBlockSwitchStatus(m)\n" +
                "    if t then\n" +
                "        for i, l in ipairs(bi) do\n" +
                "            for j, k in ipairs(l) do\n" +
                "                if bl[k + 1][1] > 0 then\n" +
                "                    sb[n](m, i, j, k + 1)\n" +
                "                end\n" +
                "            end\n" +
                "        end\n" +
                "    else\n" +
                "        for i, l in ipairs(bi) do\n" +
                "            for j, _ in ipairs(l) do\n" +
                "                db[n](m, i, j)\n" +
                "            end\n" +
                "        end\n" +
                "    end\n" +
                "end\n" +
                "function PC(e)\n" +
                "    if e.blockid == 230 then\n" +
                "        p.x, p.y, p.z, a.x, a.y, a.z, b.x, b.y, b.z, c.x, c.y, c.z, d.x, d.y, d.z = e.x, e.y, e.z, e.x + 1, e.y, e.z, e.x - 1, e.y, e.z, e.x, e.y, e.z + 1, e.x, e.y, e.z - 1\n" +
                "        PB(a, 0)\n" +
                "        PB(b, 1)\n" +
                "        PB(c, 2)\n" +
                "        PB(d, 3)\n" +
                "    end\n" +
                "end\n" +
                "function BT(e)\n" +
                "    if EP(e, a) then\n" +
                "        BS(a, 1)\n" +
                "    elseif EP(e, b) then\n" +
                "        BS(b, 2)\n" +
                "    elseif EP(e, c) then\n" +
                "        BS(c, 3)\n" +
                "    elseif EP(e, d) then\n" +
                "        BS(d, 4)\n" +
                "    end\n" +
                "end\n" +
                "ScriptSupportEvent:registerEvent([=[Player.ClickBlock]=], PC)\n" +
                "ScriptSupportEvent:registerEvent([=[Block.Trigger]=], BT)";
    }

    /**
     * Compressed, vertical script. bl is keyed by the one-character keys, so bl[dd] is used
     * directly with no +1. bi is a single Lua string with no separators between cells. The build
     * loop reads one byte to decide the key length: above 128 it takes three bytes, otherwise one.
     * It wraps to the next row every w keys, so w must equal the bitmap width used when encoding.
     * Cells whose id is not above 0 are skipped, which covers the "-1,0" entry. The destroy branch
     * steps over bi key by key in the same way and wraps every w keys.
     */
    private String getLuaYs(String rs,String cs,String w){
        // Example with w = 3 and bi "0a一1": keys '0', 'a' and '一' fill row 1 at columns 1 to 3.
        // Reading '1' finds j = 4 > w, so it becomes row 2, column 1. '一' takes three bytes, so wi
        // goes 1, 2, 3, 6, 7, and the loop stops once wi passes #bi.
        return "local bl = "+rs+"\n" +
                "local bi = "+cs+"\n" +
                "local w = "+w+"\n" +
                "local p, a, b, c, d = {}, {}, {}, {}, {}\n" +
                "function MB(x, y, z, k)\n" +
                "    Block:setBlockAll(x, y, z, bl[k][1], bl[k][2])\n" +
                "end\n" +
                "function DB(x, y, z)\n" +
                "    Block:destroyBlock(x, y, z, false)\n" +
                "end\n" +
                "function PB(g, n)\n" +
                "    Block:placeBlock(724, g.x, g.y, g.z, n)\n" +
                "end\n" +
                "function EP(e, x)\n" +
                "    return e.blockid == 724 and e.x == x.x and e.y == x.y and e.z == x.z\n" +
                "end\n" +
                "local sb = {\n" +
                "    function(m, i, j, k)\n" +
                "        MB(m.x + j, m.y + (i - 1), m.z, k)\n" +
                "    end,\n" +
                "    function(m, i, j, k)\n" +
                "        MB(m.x - j, m.y + (i - 1), m.z, k)\n" +
                "    end,\n" +
                "    function(m, i, j, k)\n" +
                "        MB(m.x, m.y + (i - 1), m.z + j, k)\n" +
                "    end,\n" +
                "    function(m, i, j, k)\n" +
                "        MB(m.x, m.y + (i - 1), m.z - j, k)\n" +
                "    end\n" +
                "}\n" +
                "local db = {\n" +
                "    function(m, i, j)\n" +
                "        DB(m.x + j, m.y + (i - 1), m.z)\n" +
                "    end,\n" +
                "    function(m, i, j)\n" +
                "        DB(m.x - j, m.y + (i - 1), m.z)\n" +
                "    end,\n" +
                "    function(m, i, j)\n" +
                "        DB(m.x, m.y + (i - 1), m.z + j)\n" +
                "    end,\n" +
                "    function(m, i, j)\n" +
                "        DB(m.x, m.y + (i - 1), m.z - j)\n" +
                "    end\n" +
                "}\n" +
                "function BS(m, n)\n" +
                "    local _, t = Block:getBlockSwitchStatus(m)\n" +
                "    if t then\n" +
                "        local wi = 1\n" +
                "        local j = 1\n" +
                "        local i = 1\n" +
                "        while true do\n" +
                "            local cc = string.sub(bi, wi, wi)\n" +
                "            local bb = string.byte(cc)\n" +
                "            local dd\n" +
                "            if j > w then\n" +
                "                j = 1\n" +
                "                i = i + 1\n" +
                "            end\n" +
                "            if bb > 128 then\n" +
                "                dd = string.sub(bi, wi, wi + 2)\n" +
                "                wi = wi + 3\n" +
                "            else\n" +
                "                dd = cc\n" +
                "                wi = wi + 1\n" +
                "            end\n" +
                "            if (bl[dd][1] > 0) then\n" +
                "                sb[n](m, i, j, dd)\n" +
                "            end\n" +
                "            j = j + 1\n" +
                "            if wi > #bi then\n" +
                "                break\n" +
                "            end\n" +
                "        end\n" +
                "    else\n" +
                "        local wi = 1\n" +
                "        local j = 1\n" +
                "        local i = 1\n" +
                "        while wi <= #bi do\n" +
                "            if j > w then\n" +
                "                j = 1\n" +
                "                i = i + 1\n" +
                "            end\n" +
                "            if string.byte(bi, wi) > 128 then\n" +
                "                wi = wi + 3\n" +
                "            else\n" +
                "                wi = wi + 1\n" +
                "            end\n" +
                "            db[n](m, i, j)\n" +
                "            j = j + 1\n" +
                "        end\n" +
                "    end\n" +
                "end\n" +
                "function PC(e)\n" +
                "    if e.blockid == 230 then\n" +
                "        p.x, p.y, p.z, a.x, a.y, a.z, b.x, b.y, b.z, c.x, c.y, c.z, d.x, d.y, d.z = e.x, e.y, e.z, e.x + 1, e.y, e.z, e.x - 1, e.y, e.z, e.x, e.y, e.z + 1, e.x, e.y, e.z - 1\n" +
                "        PB(a, 0)\n" +
                "        PB(b, 1)\n" +
                "        PB(c, 2)\n" +
                "        PB(d, 3)\n" +
                "    end\n" +
                "end\n" +
                "function BT(e)\n" +
                "    if EP(e, a) then\n" +
                "        BS(a, 1)\n" +
                "    elseif EP(e, b) then\n" +
                "        BS(b, 2)\n" +
                "    elseif EP(e, c) then\n" +
                "        BS(c, 3)\n" +
                "    elseif EP(e, d) then\n" +
                "        BS(d, 4)\n" +
                "    end\n" +
                "end\n" +
                "ScriptSupportEvent:registerEvent([=[Player.ClickBlock]=], PC)\n" +
                "ScriptSupportEvent:registerEvent([=[Block.Trigger]=], BT)";
    }

    /**
     * Flat counterpart of getLuaYs. It uses the same key-by-key reader and the same wrap every w
     * keys, combined with the flat sb and db tables of getLuaHeng, so cells stay at height m.y and
     * rows run horizontally away from the trigger block.
     */
    private String getLuaYsHeng(String rs,String cs,String w){
        return "local bl = "+rs+"\n" +
                "local bi = "+cs+"\n" +
                "local w = "+w+"\n" +
                "local p, a, b, c, d = {}, {}, {}, {}, {}\n" +
                "function MB(x, y, z, k)\n" +
                "    Block:setBlockAll(x, y, z, bl[k][1], bl[k][2])\n" +
                "end\n" +
                "function DB(x, y, z)\n" +
                "    Block:destroyBlock(x, y, z, false)\n" +
                "end\n" +
                "function PB(g, n)\n" +
                "    Block:placeBlock(724, g.x, g.y, g.z, n)\n" +
                "end\n" +
                "function EP(e, x)\n" +
                "    return e.blockid == 724 and e.x == x.x and e.y == x.y and e.z == x.z\n" +
                "end\n" +
                "local sb = {\n" +
                "    function(m, i, j, k)\n" +
                "        MB(m.x + j, m.y, m.z - (i - 1), k)\n" +
                "    end,\n" +
                "    function(m, i, j, k)\n" +
                "        MB(m.x - j, m.y, m.z + (i - 1), k)\n" +
                "    end,\n" +
                "    function(m, i, j, k)\n" +
                "        MB(m.x + (i - 1), m.y, m.z + j, k)\n" +
                "    end,\n" +
                "    function(m, i, j, k)\n" +
                "        MB(m.x - (i - 1), m.y, m.z - j, k)\n" +
                "    end\n" +
                "}\n" +
                "local db = {\n" +
                "    function(m, i, j)\n" +
                "        DB(m.x + j, m.y, m.z - (i - 1))\n" +
                "    end,\n" +
                "    function(m, i, j)\n" +
                "        DB(m.x - j, m.y, m.z + (i - 1))\n" +
                "    end,\n" +
                "    function(m, i, j)\n" +
                "        DB(m.x + (i - 1), m.y, m.z + j)\n" +
                "    end,\n" +
                "    function(m, i, j)\n" +
                "        DB(m.x - (i - 1), m.y, m.z - j)\n" +
                "    end\n" +
                "}\n" +
                "function BS(m, n)\n" +
                "    local _, t = Block:getBlockSwitchStatus(m)\n" +
                "    if t then\n" +
                "        local wi = 1\n" +
                "        local j = 1\n" +
                "        local i = 1\n" +
                "        while true do\n" +
                "            local cc = string.sub(bi, wi, wi)\n" +
                "            local bb = string.byte(cc)\n" +
                "            local dd\n" +
                "            if j > w then\n" +
                "                j = 1\n" +
                "                i = i + 1\n" +
                "            end\n" +
                "            if bb > 128 then\n" +
                "                dd = string.sub(bi, wi, wi + 2)\n" +
                "                wi = wi + 3\n" +
                "            else\n" +
                "                dd = cc\n" +
                "                wi = wi + 1\n" +
                "            end\n" +
                "            if (bl[dd][1] > 0) then\n" +
                "                sb[n](m, i, j, dd)\n" +
                "            end\n" +
                "            j = j + 1\n" +
                "            if wi > #bi then\n" +
                "                break\n" +
                "            end\n" +
                "        end\n" +
                "    else\n" +
                "        local wi = 1\n" +
                "        local j = 1\n" +
                "        local i = 1\n" +
                "        while wi <= #bi do\n" +
                "            if j > w then\n" +
                "                j = 1\n" +
                "                i = i + 1\n" +
                "            end\n" +
                "            if string.byte(bi, wi) > 128 then\n" +
                "                wi = wi + 3\n" +
                "            else\n" +
                "                wi = wi + 1\n" +
                "            end\n" +
                "            db[n](m, i, j)\n" +
                "            j = j + 1\n" +
                "        end\n" +
                "    end\n" +
                "end\n" +
                "function PC(e)\n" +
                "    if e.blockid == 230 then\n" +
                "        p.x, p.y, p.z, a.x, a.y, a.z, b.x, b.y, b.z, c.x, c.y, c.z, d.x, d.y, d.z = e.x, e.y, e.z, e.x + 1, e.y, e.z, e.x - 1, e.y, e.z, e.x, e.y, e.z + 1, e.x, e.y, e.z - 1\n" +
                "        PB(a, 0)\n" +
                "        PB(b, 1)\n" +
                "        PB(c, 2)\n" +
                "        PB(d, 3)\n" +
                "    end\n" +
                "end\n" +
                "function BT(e)\n" +
                "    if EP(e, a) then\n" +
                "        BS(a, 1)\n" +
                "    elseif EP(e, b) then\n" +
                "        BS(b, 2)\n" +
                "    elseif EP(e, c) then\n" +
                "        BS(c, 3)\n" +
                "    elseif EP(e, d) then\n" +
                "        BS(d, 4)\n" +
                "    end\n" +
                "end\n" +
                "ScriptSupportEvent:registerEvent([=[Player.ClickBlock]=], PC)\n" +
                "ScriptSupportEvent:registerEvent([=[Block.Trigger]=], BT)";
    }

    /**
     * Turns an id into the "a,b" text stored in blockList and emitted between braces. The Lua
     * templates pass the first number as the block argument and the second as the last argument of
     * Block:setBlockAll, and they skip an entry whose first number is not above 0.
     */
    private String getIdStr(int id){
        // Each id has its own case. Different ids can still share a first number with different
        // second numbers, and the palette treats each distinct string as a separate entry.
        switch (id) {
            case 1:
                return "669,3";
            case 2:
                return "667,0";
            case 3:
                return "670,5";
            case 4:
                return "671,7";
            case 5:
                return "675,0";
            case 6:
                return "673,11";
            case 7:
                return "674,13";
            case 8:
                return "674,0";
            case 9:
                return "677,1";
            case 10:
                return "682,0";
            case 11:
                return "679,5";
            case 12:
                return "680,7";
            case 13:
                return "681,9";
            case 14:
                return "682,11";
            case 15:
                return "669,2";
            case 16:
                return "670,4";
            case 17:
                return "671,6";
            case 18:
                return "672,8";
            case 19:
                return "673,10";
            case 20:
                return "674,12";
            case 21:
                return "679,0";
            case 22:
                return "672,9";
            case 23:
                return "678,2";
            case 24:
                return "679,4";
            case 25:
                return "680,6";
            case 26:
                return "681,8";
            case 27:
                return "682,10";
            case 28:
                return "667,15";
            case 29:
                return "669,1";
            case 30:
                return "670,3";
            case 31:
                return "671,5";
            case 32:
                return "672,7";
            case 33:
                return "673,9";
            case 34:
                return "674,11";
            case 35:
                return "675,13";
            case 36:
                return "676,15";
            case 37:
                return "678,1";
            case 38:
                return "679,3";
            case 39:
                return "680,5";
            case 40:
                return "681,7";
            case 41:
                return "682,9";
            case 42:
                return "667,14";
            case 43:
                return "671,10";
            case 44:
                return "670,2";
            case 45:
                return "671,4";
            case 46:
                return "672,6";
            case 47:
                return "673,8";
            case 48:
                return "674,10";
            case 49:
                return "668,0";
            case 50:
                return "676,14";
            case 51:
                return "672,15";
            case 52:
                return "679,2";
            case 53:
                return "680,4";
            case 54:
                return "681,6";
            case 55:
                return "682,8";
            case 56:
                return "667,13";
            case 57:
                return "668,15";
            case 58:
                return "670,1";
            case 59:
                return "671,3";
            case 60:
                return "672,5";
            case 61:
                return "673,7";
            case 62:
                return "674,9";
            case 63:
                return "675,11";
            case 64:
                return "676,13";
            case 65:
                return "677,15";
            case 66:
                return "679,1";
            case 67:
                return "671,0";
            case 68:
                return "681,5";
            case 69:
                return "682,7";
            case 70:
                return "667,12";
            case 71:
                return "668,14";
            case 72:
                return "668,7";
            case 73:
                return "671,2";
            case 74:
                return "672,4";
            case 75:
                return "673,6";
            case 76:
                return "674,8";
            case 77:
                return "675,10";
            case 78:
                return "676,12";
            case 79:
                return "677,14";
            case 80:
                return "675,14";
            case 81:
                return "680,2";
            case 82:
                return "681,4";
            case 83:
                return "682,6";
            case 84:
                return "667,11";
            case 85:
                return "668,13";
            case 86:
                return "669,15";
            case 87:
                return "671,1";
            case 88:
                return "672,0";
            case 89:
                return "673,5";
            case 90:
                return "674,7";
            case 91:
                return "675,9";
            case 92:
                return "676,11";
            case 93:
                return "677,13";
            case 94:
                return "678,15";
            case 95:
                return "680,1";
            case 96:
                return "681,3";
            case 97:
                return "682,5";
            case 98:
                return "667,10";
            case 99:
                return "668,12";
            case 100:
                return "669,14";
            case 101:
                return "680,3";
            case 102:
                return "672,2";
            case 103:
                return "673,4";
            case 104:
                return "674,6";
            case 105:
                return "675,8";
            case 106:
                return "676,10";
            case 107:
                return "677,12";
            case 108:
                return "678,14";
            case 109:
                return "675,7";
            case 110:
                return "681,2";
            case 111:
                return "682,4";
            case 112:
                return "667,9";
            case 113:
                return "668,11";
            case 114:
                return "669,13";
            case 115:
                return "670,15";
            case 116:
                return "672,1";
            case 117:
                return "673,3";
            case 118:
                return "674,5";
            case 119:
                return "680,0";
            case 120:
                return "676,9";
            case 121:
                return "677,11";
            case 122:
                return "678,13";
            case 123:
                return "679,15";
            case 124:
                return "681,1";
            case 125:
                return "682,3";
            case 126:
                return "667,8";
            case 127:
                return "668,10";
            case 128:
                return "669,12";
            case 129:
                return "670,14";
            case 130:
                return "672,3";
            case 131:
                return "673,2";
            case 132:
                return "674,4";
            case 133:
                return "675,6";
            case 134:
                return "676,8";
            case 135:
                return "676,0";
            case 136:
                return "678,12";
            case 137:
                return "679,14";
            case 138:
                return "674,14";
            case 139:
                return "682,2";
            case 140:
                return "667,7";
            case 141:
                return "668,9";
            case 142:
                return "669,11";
            case 143:
                return "670,13";
            case 144:
                return "671,15";
            case 145:
                return "673,1";
            case 146:
                return "674,3";
            case 147:
                return "675,5";
            case 148:
                return "676,7";
            case 149:
                return "677,9";
            case 150:
                return "678,11";
            case 151:
                return "679,13";
            case 152:
                return "680,15";
            case 153:
                return "682,1";
            case 154:
                return "667,6";
            case 155:
                return "668,8";
            case 156:
                return "669,10";
            case 157:
                return "670,12";
            case 158:
                return "671,14";
            case 159:
                return "669,5";
            case 160:
                return "674,2";
            case 161:
                return "675,4";
            case 162:
                return "676,6";
            case 163:
                return "677,8";
            case 164:
                return "678,10";
            case 165:
                return "679,12";
            case 166:
                return "680,14";
            case 167:
                return "675,12";
            case 168:
                return "667,5";
            case 169:
                return "670,0";
            case 170:
                return "669,9";
            case 171:
                return "670,11";
            case 172:
                return "671,13";
            case 173:
                return "678,0";
            case 174:
                return "674,1";
            case 175:
                return "675,3";
            case 176:
                return "676,5";
            case 177:
                return "677,7";
            case 178:
                return "678,9";
            case 179:
                return "679,11";
            case 180:
                return "680,13";
            case 181:
                return "681,15";
            case 182:
                return "667,4";
            case 183:
                return "668,6";
            case 184:
                return "669,8";
            case 185:
                return "670,10";
            case 186:
                return "671,12";
            case 187:
                return "672,14";
            case 188:
                return "675,15";
            case 189:
                return "675,2";
            case 190:
                return "676,4";
            case 191:
                return "677,6";
            case 192:
                return "678,8";
            case 193:
                return "679,10";
            case 194:
                return "680,12";
            case 195:
                return "681,14";
            case 196:
                return "667,3";
            case 197:
                return "668,5";
            case 198:
                return "669,7";
            case 199:
                return "670,9";
            case 200:
                return "671,11";
            case 201:
                return "672,13";
            case 202:
                return "673,15";
            case 203:
                return "675,1";
            case 204:
                return "676,3";
            case 205:
                return "677,5";
            case 206:
                return "678,7";
            case 207:
                return "679,9";
            case 208:
                return "680,11";
            case 209:
                return "681,13";
            case 210:
                return "667,2";
            case 211:
                return "668,4";
            case 212:
                return "669,6";
            case 213:
                return "670,8";
            case 214:
                return "669,0";
            case 215:
                return "672,12";
            case 216:
                return "673,14";
            case 217:
                return "677,0";
            case 218:
                return "676,2";
            case 219:
                return "677,4";
            case 220:
                return "678,6";
            case 221:
                return "679,8";
            case 222:
                return "680,10";
            case 223:
                return "681,12";
            case 224:
                return "667,1";
            case 225:
                return "668,3";
            case 226:
                return "673,0";
            case 227:
                return "670,7";
            case 228:
                return "671,9";
            case 229:
                return "672,11";
            case 230:
                return "673,13";
            case 231:
                return "674,15";
            case 232:
                return "676,1";
            case 233:
                return "677,3";
            case 234:
                return "678,5";
            case 235:
                return "679,7";
            case 236:
                return "680,9";
            case 237:
                return "681,11";
            case 238:
                return "668,1";
            case 239:
                return "668,2";
            case 240:
                return "669,4";
            case 241:
                return "670,6";
            case 242:
                return "671,8";
            case 243:
                return "672,10";
            case 244:
                return "673,12";
            case 245:
                return "681,0";
            case 246:
                return "677,10";
            case 247:
                return "677,2";
            case 248:
                return "678,4";
            case 249:
                return "679,6";
            case 250:
                return "680,8";
            case 251:
                return "681,10";
            // Reached only for ids outside 1 to 251, which getEqColor and getSColor do not
            // produce. It yields the same string as a transparent pixel.
            default:
                return "-1,0";
        }
    }
}
