/*
 * Reads and writes game save files as lower-case hex strings, from either a filesystem path or a
 * content document URI, and picks fields out of that hex. isUri chooses the access route in every
 * reader and writer. readHex16 and writeHexToFile move whole files, and getXYZ finds the player
 * position after a fixed marker. The intToHex and strToHex helpers make the little-endian pieces
 * that callers splice into the hex before writing it back. getMapInfo works on raw bytes instead,
 * scanning a map description file for length-prefixed texts.
 */
package cn.selvanix.miniaide.utils;

import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;

import cn.selvanix.miniaide.MiniAide;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.UriUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Game save files as lower-case hex, by plain path or document URI. Numbers in the files are
 * little-endian.
 */
public class MiniMapUtils {
    /**
     * In a role file the player's position follows the end of the role table's vtable and its
     * 0x14 offset word, as in BackpackActivity's template.
     */
    private static final String POSITION_MARKER = "0000240014000000";

    /**
     * Same rule as MiniMap.isUri: a path starting with "content" is a document URI.
     */
    public static boolean isUri(String path) {
        // A null path is not treated as a URI, so it takes the plain-file route.
        return path != null && path.startsWith("content");
    }

    /**
     * Appends child ("/a/b") to base; inside a document URI the slashes are encoded as "%2F" so the
     * child stays part of the document id.
     */
    public static String judgeGetPath(String base, String child) {
        // For example, a base ending "primary%3AAndroid%2Fdata" with child "/w1001" gives
        // "...%2Fdata%2Fw1001", while a plain base "/sdcard/x" gives "/sdcard/x/w1001".
        return isUri(base) ? base + child.replace("/", "%2F") : base + child;
    }

    /**
     * The whole file as lower-case hex. Throws IllegalStateException when it can't be read.
     */
    public static String readHex16(String pathOrUri) {
        // Passing false asks utilcode for lower-case digits, which matches the marker and the hex
        // pieces built below.
        return ConvertUtils.bytes2HexString(readBytes(pathOrUri), false);
    }

    private static byte[] readBytes(String pathOrUri) {
        // utilcode returns null instead of throwing when the URI or file can't be read, and that
        // null is turned into the exception here.
        byte[] bytes = isUri(pathOrUri) ? UriUtils.uri2Bytes(Uri.parse(pathOrUri)) : FileIOUtils.readFile2BytesByStream(pathOrUri);
        if (bytes == null) throw new IllegalStateException("无法读取：" + pathOrUri);
        return bytes;
    }

    /**
     * Replaces the file with the bytes of hex, creating it when missing.
     */
    public static void writeHexToFile(String pathOrUri, String hex) throws Exception {
        byte[] bytes = ConvertUtils.hexString2Bytes(hex);
        // Document URIs go through MyFileUtils.writeFileByDoc, whose own exceptions propagate; a
        // plain file reports failure by its return value, which is turned into an IOException
        // here.
        if (isUri(pathOrUri)) {
            MyFileUtils.writeFileByDoc(pathOrUri, bytes);
        } else if (!FileIOUtils.writeFileFromBytesByStream(pathOrUri, bytes)) {
            throw new IOException("无法写入：" + pathOrUri);
        }
    }

    /**
     * Whether the role file at path exists.
     */
    public static boolean findMiniIdBackpack(String path) {
        if (isUri(path)) {
            // fromSingleUri only wraps the URI, so the lookup through the provider happens in
            // exists().
            DocumentFile file = DocumentFile.fromSingleUri(MiniAide.app, Uri.parse(path));
            return file != null && file.exists();
        }
        return FileUtils.isFileExists(path);
    }

    /**
     * The 24 hex characters of x, y and z (int32, scaled by 100) in a role file's hex.
     */
    public static String getXYZ(String hex) {
        return getXYZ(hex, 0);
    }

    /**
     * As getXYZ(hex), with the 24 characters taken range bytes later (earlier when negative), for
     * files whose position is not where it is looked for.
     */
    public static String getXYZ(String hex, int range) {
        // The search runs over hex characters, so a match can start in the middle of a byte.
        int index = hex.indexOf(POSITION_MARKER);
        // A match at an odd character index straddles two bytes, so it is skipped and the search
        // resumes one character later, until it finds an even index or none.
        while (index >= 0 && index % 2 != 0) {
            index = hex.indexOf(POSITION_MARKER, index + 1);
        }
        if (index < 0) throw new IllegalArgumentException("找不到坐标");
        // For example, a role file whose hex starts with the marker gives index 0 and start 16, so
        // characters 16 to 39 are returned; range -2 would start at 12.
        int start = index + POSITION_MARKER.length() + range * 2;
        // A file that ends less than 12 bytes after the start makes substring throw
        // StringIndexOutOfBoundsException.
        return hex.substring(start, start + 24);
    }

    /**
     * The low 32 bits of n as 8 hex characters, little-endian: 1000 gives "e8030000".
     */
    public static String intToHexLength8(long n) {
        // Arithmetic shifts keep the sign, so negative numbers come out in two's complement: -1
        // gives "ffffffff". Bits above 32 are dropped.
        return String.format("%02x%02x%02x%02x", n & 0xff, (n >> 8) & 0xff, (n >> 16) & 0xff, (n >> 24) & 0xff);
    }

    /**
     * The low 16 bits of n as 4 hex characters, little-endian: 1 gives "0100".
     */
    public static String intToHexLength4(int n) {
        // 256 gives "0001"; as in the 8-character version, only the low bytes are kept.
        return String.format("%02x%02x", n & 0xff, (n >> 8) & 0xff);
    }

    /**
     * The UTF-8 bytes of str as lower-case hex.
     */
    public static String strToHexString(String str) {
        return ConvertUtils.bytes2HexString(str.getBytes(StandardCharsets.UTF_8), false);
    }

    /**
     * The texts of a map's wdesc.fb in file order: [title, author], or [title, description,
     * author] when the map has a description. A text is a 4-byte aligned little-endian length,
     * that many bytes of UTF-8 without control characters, then a 0 byte.
     */
    public static List<String> getMapInfo(String wdescPath) {
        // The whole file is read at once, and an unreadable file throws IllegalStateException from
        // readBytes.
        byte[] b = readBytes(wdescPath);
        List<String> texts = new ArrayList<>();
        int i = 0;
        // i moves in 4-byte steps from 0, so only texts whose length word sits at a 4-byte aligned
        // offset are found.
        while (i + 4 <= b.length) {
            // The top byte is widened to long before shifting, so a length above 2^31 stays
            // positive instead of wrapping negative.
            long length = (b[i] & 0xff) | (b[i + 1] & 0xff) << 8 | (b[i + 2] & 0xff) << 16 | (long) (b[i + 3] & 0xff) << 24;
            // A candidate must be non-empty and must have its 0 terminator inside the file; this
            // bound check also keeps the int casts below in range.
            if (length > 0 && i + 4 + length < b.length && b[(int) (i + 4 + length)] == 0) {
                String text = new String(b, i + 4, (int) length, StandardCharsets.UTF_8);
                // A length that happens to land on a 0 byte but decodes to control characters or
                // invalid UTF-8 is rejected here.
                if (isText(text)) {
                    texts.add(text);
                    // This skips the length word plus the text, its terminator and padding:
                    // (length + 4) & ~3 rounds length + 1 up to a multiple of 4, so length 5
                    // advances 4 + 8 = 12 bytes and length 3 advances 4 + 4 = 8.
                    i += 4 + (int) ((length + 4) & ~3);
                    continue;
                }
            }
            // Anything else is skipped one aligned word at a time.
            i += 4;
        }
        return texts;
    }

    private static boolean isText(String text) {
        for (char c : text.toCharArray()) {
            // Newline is the only control character allowed, and U+FFFD is what invalid UTF-8
            // becomes when decoded, so its presence marks bytes that were not text.
            if ((c < 0x20 && c != '\n') || c == '\uFFFD') return false;
        }
        return true;
    }
}
