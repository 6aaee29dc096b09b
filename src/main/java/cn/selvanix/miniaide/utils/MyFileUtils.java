/*
 * Reads, writes, copies, zips, unzips and deletes app files, either by plain path or as Storage
 * Access Framework document URIs through DocumentFile and the content resolver. readFile and
 * writeFile choose the route on each call with MiniMapUtils.isUri. The Doc methods find a parent
 * folder by cutting the URI string at its last "%2F", the encoded "/". Path helpers build fixed
 * subfolders under the app's external files folder and create each folder on demand. The zip,
 * unzip and delete methods post a progress string in Message.obj to the caller's Handler before
 * each step.
 */
package cn.selvanix.miniaide.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import androidx.documentfile.provider.DocumentFile;

import cn.selvanix.miniaide.MiniAide;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.UriUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class MyFileUtils {
    public static String ITEMS_FILE = "mini_items.json";
    /**
     * Folder names that the path helpers join under PathUtils.getExternalAppFilesPath(). These
     * fields are public and not final, so reassigning one changes every later path built from it.
     */
    public static String LOCAL_BACKPACK_DIR = "LocalBackpack";
    public static String BACKUPS_BACKPACK_DIR = "BackupsBackpack";
    public static String BACKUPS_MAP_INFO_DIR = "BackupsMapInfo";

    /**
     * 写文件到data文件夹
     */
    public static void writeFileToData(String fileName, String fileContents) throws IOException {
        // MODE_PRIVATE replaces any earlier content of the file in the app's private files folder.
        // The string is encoded with the platform default charset.
        FileOutputStream out = MiniAide.app.openFileOutput(fileName, Context.MODE_PRIVATE);
        byte[] bt = fileContents.getBytes();
        out.write(bt);
        out.close();
    }

    /**
     * 读data文件夹中的文件
     */
    public static String readFileByData(String fileName) throws IOException {
        // Each line is appended with "\n", so "\r\n" line ends come back as "\n" and non-empty
        // output always ends in a newline. A missing file makes openFileInput throw
        // FileNotFoundException.
        FileInputStream in = MiniAide.app.openFileInput(fileName);
        StringBuilder temp = new StringBuilder();
        InputStreamReader inputStreamReader = new InputStreamReader(in);
        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
        String line;
        while ((line = bufferedReader.readLine()) != null) {
            temp.append(line).append("\n");
        }
        bufferedReader.close();
        inputStreamReader.close();
        return temp.toString();
    }

    /**
     * 读文件(兼容Doc方式保存的新文件)
     */
    public static String readFile(String pathOrUri) {
        try {
            // Any failure on either route is swallowed and returns an empty string, so callers
            // cannot tell a missing file from an empty one.
            if (MiniMapUtils.isUri(pathOrUri)) {
                return readFileByDoc(pathOrUri);
            } else {
                return FileIOUtils.readFile2String(pathOrUri);
            }
        }catch (Exception e){
            // ignore
            return "";
        }
    }

    /**
     * 通过Doc的方式读文件
     */
    public static String readFileByDoc(String uri) {
        try {
            DocumentFile file = DocumentFile.fromSingleUri(MiniAide.app, Uri.parse(uri));
            // A null or missing document also yields an empty string, the same as a read error.
            if (file == null) return "";
            if (!file.exists()) return "";
            InputStream inputStream = MiniAide.app.getContentResolver().openInputStream(file.getUri());
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            StringBuilder temp = new StringBuilder();
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                temp.append(line).append("\n");
            }
            bufferedReader.close();
            inputStreamReader.close();
            return temp.toString();
        }catch (Exception e){
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 写文件(兼容Doc方式保存的新文件)
     */
    public static void writeFile(String pathOrUri, String fileContent) throws Exception {
        // Unlike readFile, failures here are thrown to the caller.
        if (MiniMapUtils.isUri(pathOrUri)) {
            writeFileByDoc(pathOrUri, fileContent);
        } else {
            FileIOUtils.writeFileFromString(pathOrUri, fileContent);
        }
    }

    /**
     * 通过Doc的方式写文件
     */
    public static void writeFileByDoc(String uri, String fileContent) throws Exception {
        // Encoded with the platform default charset before the byte overload is called.
        writeFileByDoc(uri, fileContent.getBytes());
    }

    /**
     * 通过Doc的方式写字节
     */
    public static void writeFileByDoc(String uri, byte[] fileContent) throws Exception {
        // 获取到父级目录的uri
        String lastPathString = uri.substring(0, uri.lastIndexOf("%2F"));
        // 获取到文件名
        String fileName = uri.substring(uri.lastIndexOf("%2F") + 3);
        // 判断文件是否存在，如果存在，那么删除
        DocumentFile file = DocumentFile.fromSingleUri(MiniAide.app, Uri.parse(uri));
        // The two substrings above split at the last encoded slash. For
        // ".../document/primary%3AA%2Fb.txt" the parent is ".../document/primary%3AA" and the name
        // is "b.txt"; the +3 skips the three characters of "%2F". A URI without "%2F" makes
        // lastIndexOf return -1, and the first substring throws.
        if (file == null) throw new Exception();
        // Deleting first means the content is written to a newly created document instead of being
        // overwritten in place.
        if (file.exists()) file.delete();
        // 创建文件
        DocumentFile parentFile = DocumentFile.fromTreeUri(MiniAide.app, Uri.parse(lastPathString));
        // The parent is opened as a tree so that createFile can add a child. Every null along the
        // way ends in a bare Exception.
        if (parentFile == null) throw new Exception();
        DocumentFile newDoc = parentFile.createFile("", fileName);
        if (newDoc == null) throw new Exception();
        // 向文件中写入内容
        OutputStream outputStream = MiniAide.app.getContentResolver().openOutputStream(newDoc.getUri());
        outputStream.write(fileContent);
        outputStream.close();
    }

    /**
     * 使用Doc的方式复制文件，失败时返回false
     */
    public static boolean copyFileByDoc(String fromPath, String toPath) {
        try {
            // The bytes are copied as they are, so binary files stay intact. A failed read leaves
            // the target untouched.
            byte[] bytes = UriUtils.uri2Bytes(Uri.parse(fromPath));
            // uri2Bytes returns null when it cannot read. That null is turned into an exception
            // here, so the method reports false.
            if (bytes == null) throw new IOException("无法读取：" + fromPath);
            writeFileByDoc(toPath, bytes);
            return true;
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 获取一个新的本地背包路径
     */
    public static String getNewLocalBackpackPath() {
        // Each call names the file after the current time in milliseconds, for example
        // "LocalBackpack/1700000000000.json". Two calls in the same millisecond return the same
        // path.
        String dir = PathUtils.getExternalAppFilesPath() + "/" + LOCAL_BACKPACK_DIR;
        FileUtils.createOrExistsDir(dir);
        String fileName = new Date().getTime() + ".json";
        return dir + "/" + fileName;
    }

    /**
     * 获取一个新的作品备份背包路径
     */
    public static String getNewBackupsBackpackPath() {
        String dir = PathUtils.getExternalAppFilesPath() + "/" + BACKUPS_BACKPACK_DIR;
        FileUtils.createOrExistsDir(dir);
        String fileName = new Date().getTime() + ".json";
        return dir + "/" + fileName;
    }

    /**
     * 获取一个新的作品地图备份信息路径
     */
    public static String getMapInfoBackupsPath(String mapName) {
        String dir = PathUtils.getExternalAppFilesPath() + "/" + BACKUPS_MAP_INFO_DIR;
        FileUtils.createOrExistsDir(dir);
        // The name comes from the map name, not the time, so the same map name always gives the
        // same path.
        String fileName = mapName + ".fb";
        return dir + "/" + fileName;
    }

    /**
     * 获取本地背包文件夹
     */
    public static String getLocalBackpackDir() {
        String dir = PathUtils.getExternalAppFilesPath() + "/" +LOCAL_BACKPACK_DIR;
        FileUtils.createOrExistsDir(dir);
        return dir;
    }

    /**
     * 获取作品备份背包文件夹
     */
    public static String getBackupsBackpackDir() {
        String dir = PathUtils.getExternalAppFilesPath() + "/" +BACKUPS_BACKPACK_DIR;
        FileUtils.createOrExistsDir(dir);
        return dir;
    }

    /**
     * 获得当前包数据的Uri(Data Parse)
     */
    public static String getMyAndroidDirUri() {
        // Builds a document-tree URI for Android/data/<this package>/files on the primary external
        // volume, with ":" encoded as "%3A" and "/" as "%2F". The Doc methods later cut strings
        // like this at "%2F".
        return "content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata/document/primary%3AAndroid%2Fdata%2F"
                + AppUtils.getAppPackageName() +"%2Ffiles";
    }

    /**
     * 通过Doc的方式压缩文件夹
     */
    public static void compressFilesByDoc(String fromDir, String toDir, String newFileName, Context context, Handler handler) throws Exception {
        //获取文件夹，判断文件夹是否存在
        DocumentFile sourceFileDir = DocumentFile.fromTreeUri(context, Uri.parse(fromDir));
        // fromDir and toDir must be tree URIs. The zip's own URI is made by appending "%2F" and
        // the file name to toDir.
        if (sourceFileDir == null || !sourceFileDir.exists()) throw new Exception();
        //在目标文件夹中生成新的文件，判断是否存在
        DocumentFile newFileDir = DocumentFile.fromTreeUri(context, Uri.parse(toDir));
        DocumentFile zipDoc = DocumentFile.fromSingleUri(context, Uri.parse(toDir+"%2F"+newFileName));
        if (newFileDir == null || zipDoc == null) throw new Exception();
        if (zipDoc.exists()) zipDoc.delete();
        // 打开压缩文件
        DocumentFile newZipDoc = newFileDir.createFile("application/zip", newFileName);
        if (newZipDoc == null) throw new Exception();
        OutputStream outputStream = context.getContentResolver().openOutputStream(newZipDoc.getUri());
        // Only the children of fromDir become top-level entries; the folder itself is not a root
        // entry. A folder holding "a.txt" and "img/x.png" therefore yields entries "a.txt", "img/"
        // and "img/x.png".
        ZipOutputStream zipOutputStream = new ZipOutputStream(new BufferedOutputStream(outputStream));
        // 遍历目录下的文件
        for (DocumentFile doc : sourceFileDir.listFiles()) {
            // 将进度输出
            Message message = handler.obtainMessage();
            // One message per top-level child; files nested in subfolders get no message of their
            // own.
            message.obj = "正在压缩："+doc.getName();
            handler.sendMessage(message);
            // 进行压缩
            zip(zipOutputStream, doc.getName(), doc, context);
        }
        // Closing the ZipOutputStream writes the central directory and closes the underlying
        // output stream.
        zipOutputStream.flush();
        zipOutputStream.close();
    }
    /**
     * Writes doc under the entry name basename. A folder gets an empty entry ending in
     * File.separator, then each child is written as basename + separator + child name, so the
     * nesting is kept in the entry names.
     */
    private static void zip(ZipOutputStream out,String basename,DocumentFile doc, Context context)throws IOException {
        // 如果是文件夹，递归压缩
        if(doc.isDirectory()){
            out.putNextEntry(new ZipEntry(basename+ File.separator));
            out.closeEntry();
            for(DocumentFile child:doc.listFiles()){
                zip(out, basename+ File.separator +child.getName(), child, context);
            }
        }else{
            // 写文件内容
            out.putNextEntry(new ZipEntry(basename));
            // 获取输入流
            InputStream is = context.getContentResolver().openInputStream(doc.getUri());
            // 从输入流中读取写入
            byte[] bt = new byte[1024];
            // Copies in 1024-byte chunks until read returns -1. The entry stays open until the
            // closeEntry below.
            for (int num=is.read(bt); num!=-1; num=is.read(bt)){
                out.write(bt, 0, num);
            }
            // 同步洗刷掉留在流中停滞的所有数据
            out.flush();
            // 关闭条目和输入流
            out.closeEntry();
            is.close();
        }
    }

    /**
     * 通过Doc的方式解压文件
     */
    public static void unZipFileByDoc(String fromPath, String toPath, Context context, Handler handler) throws Exception {
        // 创建文件夹
        createDirByDoc(toPath,context,false);
        // 打开压缩文件
        InputStream inputStream = context.getContentResolver().openInputStream(Uri.parse(fromPath));
        BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
        ZipInputStream zipInputStream = new ZipInputStream(bufferedInputStream);
        // 遍历压缩文件下的文件
        ZipEntry zipEntry;
        // Entries are read in stream order. The read loop below consumes only the current entry's
        // data before getNextEntry moves on.
        while ((zipEntry = zipInputStream.getNextEntry()) != null) {
            // 跳过指向目标文件夹之外的条目
            if (hasParentSegment(zipEntry.getName())) continue;
            // 将进度输出
            Message message = handler.obtainMessage();
            // Sent for directory entries as well as files, and only after the ".." check has
            // passed.
            message.obj = "正在解压："+zipEntry.getName();
            handler.sendMessage(message);
            // 文件写入本地
            if (!zipEntry.isDirectory()){
                // Entry "img/a.png" under toPath ".../x" becomes ".../x%2Fimg%2Fa.png".
                // createDirByDoc creates the file and any missing parent folders before the output
                // stream opens it.
                String newFilePath = toPath + "%2F" + (zipEntry.getName().replaceAll("/", "%2F"));
                createDirByDoc(newFilePath,context,true);
                OutputStream outputStream = context.getContentResolver().openOutputStream(Uri.parse(newFilePath));
                byte[] buffer = new byte[1024];
                int length;
                while ((length = zipInputStream.read(buffer, 0, 1024)) != -1){
                    outputStream.write(buffer,0,length);
                }
                outputStream.close();
            }else {
                // A directory entry name ends in "/", which is dropped before encoding, so "img/"
                // becomes toPath + "%2Fimg".
                String newDirPath = toPath + "%2F" + zipEntry.getName().substring(0,zipEntry.getName().length() - 1).replaceAll("/", "%2F");
                createDirByDoc(newDirPath,context,false);
            }
        }
        inputStream.close();
        zipInputStream.close();
    }
    /**
     * Splits on "/", "\\", "%2F" and "%2f", so "a/../b" and "a%2F..%2Fb" both return true. Two
     * dots inside a longer segment, as in "a..b", do not count.
     */
    private static boolean hasParentSegment(String entryName) {
        for (String segment : entryName.split("/|\\\\|%2F|%2f")) {
            if (segment.equals("..")) return true;
        }
        return false;
    }
    /**
     * Creates the last segment of path under its parent when it is missing, and the missing
     * folders above it; isFile chooses a file over a folder. path must contain "%2F", or substring
     * throws.
     */
    private static void createDirByDoc(String path, Context context,boolean isFile) throws Exception {
        // 获取目标文件
        DocumentFile file = DocumentFile.fromTreeUri(context, Uri.parse(path));
        if (file == null) throw new Exception();
        // 获取父目录，获取失败则抛出异常
        String parent = path.substring(0,path.lastIndexOf("%2F"));
        String foldName = path.substring(path.lastIndexOf("%2F")+3);
        DocumentFile parentFile = DocumentFile.fromTreeUri(context, Uri.parse(parent));
        if (parentFile == null) throw new Exception();
        // A zip may list a nested file without its folder
        if (!parentFile.exists()) createDirByDoc(parent, context, false);
        // 不存在时创建文件夹或文件
        if (!file.exists()) {
            // foldName is the raw text after the last "%2F", for example "a.png" for
            // ".../x%2Fimg%2Fa.png". It creates a folder or, with an empty MIME type, a file.
            if (!isFile) file = parentFile.createDirectory(foldName);
            else file = parentFile.createFile("",foldName);
            if (file == null) throw new Exception();
        }
    }

    /**
     * 通过Doc方式删除文件&文件夹
     */
    public static void deleteFileAndDir(String path, Context context, Handler handler){
        // 判断文件是否存在，不存在则返回
        DocumentFile file = DocumentFile.fromSingleUri(context, Uri.parse(path));
        // A null or missing path returns quietly, with no progress message.
        if (file == null) return;
        if (!file.exists()) return;
        // 按目录方式获取
        DocumentFile dir = DocumentFile.fromTreeUri(context, Uri.parse(path));
        if (dir == null) return;
        // 将进度输出
        Message message = handler.obtainMessage();
        message.obj = "正在删除："+dir.getName();
        handler.sendMessage(message);
        // 删除
        dir.delete();
    }
}
