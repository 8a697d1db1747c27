/*
 * Reads a text entry from the installed APK's META-INF folder by opening the package file as a
 * zip, returning its trimmed UTF-8 content or "" on any miss or error.
 */
package com.zensatra.common.utils;

import android.content.Context;

import com.zensatra.common.log.JLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 文件工具
 */
public class FileUtil {
    private static final String TAG = "FileUtil";

    /**
     * 读取 APK 中 META-INF/name 的内容（渠道信息），没有则为空串
     */
    public static String getMetaInfStr(Context context, String name) {
        // sourceDir is the path of the installed base APK, which is a zip archive.
        String sourceDir = context.getApplicationInfo().sourceDir;
        if (sourceDir == null) {
            return "";
        }
        // try-with-resources closes the zip file on every path, including the early return for a
        // missing entry.
        try (ZipFile zipFile = new ZipFile(sourceDir)) {
            // The name is appended to "META-INF/"; for example, name "channel" looks up
            // "META-INF/channel".
            ZipEntry entry = zipFile.getEntry("META-INF/" + name);
            if (entry == null) {
                return "";
            }
            InputStream in = zipFile.getInputStream(entry);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            // Trimming drops surrounding whitespace such as a trailing newline in the stored text.
            return new String(out.toByteArray(), StandardCharsets.UTF_8).trim();
        } catch (Exception e) {
            // Read or zip errors are logged at debug level and reported as "" like a missing
            // entry.
            JLog.d(TAG, "getMetaInfStr: " + e.getMessage());
            return "";
        }
    }
}
