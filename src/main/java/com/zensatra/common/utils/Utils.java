/*
 * Static helpers for string and URL query parsing, Base64 and MD5 encoding, building and sorting
 * URL parameters, a Gson factory, reading manifest metadata, checking for and launching installed
 * packages, ending the process, and sliding a view in from or out to its bottom edge. Between
 * calls, the only state kept is the static flag that moveToViewBottom's listener sets and clears,
 * so overlapping hide animations are skipped. startPackageName calls checkApkExist before it asks
 * the package manager for the launcher activity.
 */
package com.zensatra.common.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.zensatra.common.log.JLog;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 通用工具类
 */
public class Utils {
    private static final String TAG = "Utils";
    /**
     * Shared by all views: set when a hide animation starts and cleared when it ends, so while any
     * view is sliding out, further moveToViewBottom calls return without effect.
     */
    private static boolean isHiddenActionStart = false;// 判断隐藏动画是否starting

    /**
     * 判断是不是一个数字
     *
     * @param str
     * @return
     */
    public static boolean isNumeric(String str) {
        // matches() requires the whole string to fit and + needs at least one digit, so "123" is
        // true while "", "-1" and "12a" are false.
        Pattern pattern = Pattern.compile("[0-9]+");
        Matcher isNum = pattern.matcher(str);
        if (!isNum.matches()) {
            return false;
        }
        return true;
    }

    /**
     * 根据分隔符 | ：  \\| 等 和下标/数组 下标 来分割字符串,并拿出来
     *
     * @param str   需要分隔的字符串
     * @param s     分隔符
     * @param index 拿哪个字符串的下标
     * @return
     */
    public static String getStrIndex(String str, String s, int index) {
        String startStr = "";
        // A backslash is put before the separator so a regex symbol such as | is split on
        // literally; e.g. ("a|b|c", "|", 1) gives "b". split drops trailing empty parts, so "a|b|"
        // has two parts, and an index past the end returns "".
        String strIndex[] = str.split("\\" + s);
        if (strIndex != null && strIndex.length > index) {
            startStr = strIndex[index];
        }
        return startStr;
    }

    public static String getValueByName(String url, String name) {
        String result = "";
        // With no '?' indexOf gives -1, so substring(0) treats the whole url as the query string.
        int start = url.indexOf("?");
        String temp = url.substring(start + 1);
        String[] keyvalue = temp.split("&");
        for (String str : keyvalue) {
            // Matching on name plus '=' keeps a longer key from matching, e.g. name "a" in
            // "x?ab=2&a=1" skips ab and yields "1"; the first matching pair wins.
            if (str.startsWith(name + "=")) {
                result = str;
                break;
            }
        }
        // replace strips every occurrence of name plus '=', not only the prefix; a missing key and
        // an empty value both give "".
        return result.replace(name + "=", "");
    }

    /**
     * 获取mata-data的数据
     *
     * @param mContext
     * @param metaName
     * @return
     */
    public static String getMetaData(Context mContext, String metaName) {
        String meta = "";
        try {
            // GET_META_DATA is needed for metaData to be filled. getString returns null when the
            // key is absent, while a failed package lookup leaves "".
            ApplicationInfo appInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            meta = appInfo.metaData.getString(metaName);
        } catch (PackageManager.NameNotFoundException e) {
            JLog.e(TAG, "", e);
        }
        return meta;
    }

    /**
     * 字符串转base64
     *
     * @param base64Str 加密字符串
     * @return
     */
    public static String encodeToString(String base64Str) {
        String result = "";
        try {
            // Base64.DEFAULT wraps lines and ends the output with a newline, so the result carries
            // line breaks.
            result = Base64.encodeToString(base64Str.getBytes("UTF-8"), Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * base64转成字符串
     *
     * @param base64Str 解密字符串
     * @return
     */
    public static String decodeToString(String base64Str) {
        String result = "";
        try {
            byte[] base64Byte = Base64.decode(base64Str.getBytes("UTF-8"), Base64.DEFAULT);
            // The decoded bytes become text in the platform default charset; Base64.decode throws
            // IllegalArgumentException on malformed input, and that passes out to the caller.
            result = new String(base64Byte);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 创建Gson
     *
     * @return
     */
    public static Gson getGson() {
        // A new Gson is built on each call. Its adapter for HashMap<String, Object> copies each
        // top-level field as the raw JsonElement, so numbers, strings and nested objects stay
        // JsonElements; JSON that is not an object makes getAsJsonObject throw.
        return new GsonBuilder()
                .registerTypeAdapter(
                        new TypeToken<HashMap<String, Object>>() {
                        }.getType(),
                        new JsonDeserializer<HashMap<String, Object>>() {
                            @Override
                            public HashMap<String, Object> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                                HashMap<String, Object> map = new HashMap<>();
                                for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) {
                                    map.put(entry.getKey(), entry.getValue());
                                }
                                return map;
                            }
                        }).create();
    }

    /**
     * 获得url参数
     *
     * @param url
     * @return
     */
    public static HashMap<String, String> getUrlParams(String url) {
        // Same '?' handling as getValueByName: without one, the whole url is parsed as pairs.
        int start = url.indexOf("?");
        String temp = url.substring(start + 1);
        String[] params = temp.split("&");
        HashMap<String, String> paramMaps = new HashMap<>();
        for (String str : params) {
            // Limit 2 keeps later '=' signs in the value, so "a=b=c" maps a to "b=c"; a pair with
            // no '=' maps to "", a repeated key keeps its last value, and an empty url yields one
            // entry with empty key and value.
            String[] param = str.split("=", 2);
            paramMaps.put(param[0], param.length > 1 ? param[1] : "");
        }
        return paramMaps;
    }

    /**
     * 退出/杀进程
     *
     * @param mAct
     */
    public static void appExit(Activity mAct) {
        JLog.e("utils", "appExit");
        try {
            // The activity is finished before the process is ended; any exception is printed and
            // swallowed.
            mAct.finish();
            System.exit(0);
            android.os.Process.killProcess(android.os.Process.myPid());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 以从底部平移进入的动画方式显示控件
     *
     * @param view 此view就是视图，也就是所见的控件
     */
    public static void bottomMoveToViewLocation(final View view, long animationTime) {
        // 如果是显示状态就不执行动画
        if (view.getVisibility() == View.VISIBLE) {
            return;
        }
        view.setVisibility(View.VISIBLE);// 先设置view为显示，不显示动画无法执行
        // Y moves from 1.0 to 0 of the view's own height, so a 200px tall view starts 200px below
        // its place and rises into it; X stays put.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0,
                Animation.RELATIVE_TO_SELF,
                0,
                Animation.RELATIVE_TO_SELF,
                1,
                Animation.RELATIVE_TO_SELF,
                0);
        animation.setDuration(animationTime);
        view.clearAnimation();
        // setAnimation only attaches the animation; with no start time set it begins on the next
        // drawn frame, which the visibility change above brings about.
        view.setAnimation(animation);
    }

    /**
     * 以向底部平移退出的动画方式隐藏控件
     *
     * @param view 此view就是视图，也就是所见的控件
     */
    public static void moveToViewBottom(final View view, long animationTime) {
        // 如果是隐藏状态就不执行动画
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (isHiddenActionStart) {
            return;
        }
        // Y moves from 0 to 1.0 of the view's own height, sliding it down by its full height.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0,
                Animation.RELATIVE_TO_SELF,
                0,
                Animation.RELATIVE_TO_SELF,
                0,
                Animation.RELATIVE_TO_SELF,
                1);
        animation.setDuration(animationTime);
        view.clearAnimation();
        view.setAnimation(animation);
        // Setting GONE only in onAnimationEnd keeps the view visible while it slides; without it
        // the view would jump back into place when the animation ends, since the translation is
        // not kept afterwards.
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isHiddenActionStart = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
                isHiddenActionStart = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    public static String getAppendUrl(String url, Map<String, Object> paramsMap) {
        StringBuffer paramBuffer = new StringBuffer();
        if (paramsMap != null && !paramsMap.isEmpty()) {
            for (Map.Entry<String, Object> entry : paramsMap.entrySet()) {
                if (TextUtils.isEmpty(paramBuffer.toString())) {
                    paramBuffer.append("?");
                } else {
                    paramBuffer.append("&");
                }
                paramBuffer.append(entry.getKey());
                paramBuffer.append("=");
                paramBuffer.append(URLEncoder.encode(entry.getValue().toString()));
            }
        }
        return url + paramBuffer.toString();
    }

    /**
     * md5编码
     *
     * @param str 参数
     * @return
     */
    public static String encodeToMD5(String str) {
        byte[] md5Data = new byte[0];
        try {
            // Both branches hash the UTF-8 bytes; if hashing fails, md5Data stays the empty array
            // and the method returns "".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                md5Data = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
            } else {
                md5Data = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        StringBuilder md5buffer = new StringBuilder(md5Data.length * 2);
        for (byte b : md5Data) {
            // b & 0xFF turns the signed byte into 0..255 (byte -1 becomes 255, "ff"); values below
            // 16 get a leading zero (10 becomes "0a"), so a 16-byte digest yields 32 lowercase hex
            // digits.
            int curr = b & 0xFF;//与运算
            if (curr < 16) {
                md5buffer.append("0");
            }
            md5buffer.append(Integer.toHexString(curr));//转化成16进制的字符串形式
        }
        return md5buffer.toString();
    }

    /**
     * 编码为URLEncoder
     *
     * @param sParaTemp
     * @param charset
     * @param isLower   是否字母转小写
     * @return
     */
    public static String formatUrlParam(Map<String, Object> sParaTemp, String charset, boolean isLower) {
        try {
            // 将字典根据键进行由A到Z的排序
            List<Map.Entry<String, Object>> listParam = new ArrayList<Map.Entry<String, Object>>(sParaTemp.entrySet());
            // String.compareTo is case-sensitive, so uppercase keys sort first: "B" comes before
            // "a". Lowercasing under isLower happens after sorting, so the order still follows the
            // original keys.
            Collections.sort(listParam, new Comparator<Map.Entry<String, Object>>() {
                @Override
                public int compare(Map.Entry<String, Object> o1, Map.Entry<String, Object> o2) {
                    return (o1.getKey().toString().compareTo(o2.getKey().toString()));
                }
            });
            // 拼接参数字符串
            StringBuffer sbFields = new StringBuffer();
            for (Map.Entry<String, Object> item : listParam) {
                // Entries with empty or null keys are skipped. E.g. {b="1 2", A="x"} with "UTF-8"
                // and isLower true gives "a=x&b=1+2".
                if (!TextUtils.isEmpty(item.getKey())) {
                    String key = item.getKey();
                    // 按指定字符集对参数值进行URL编码
                    String value = URLEncoder.encode(item.getValue().toString(), charset);
                    if (isLower) {
                        sbFields.append(key.toLowerCase() + "=" + value);
                    } else {
                        sbFields.append(key + "=" + value);
                    }
                    sbFields.append("&");
                }
            }
            String params = sbFields.toString();
            if (!params.isEmpty()) {
                return params.substring(0, params.length() - 1);
            }
            return params;
        } catch (Exception ex) {
            // Any exception, such as an unknown charset name or a null value, makes the whole
            // result "".
            return "";
        }
    }

    /**
     * 根据包名启动应用
     *
     * @param context     上下文
     * @param packageName 包名
     */
    public static void startPackageName(Context context, String packageName) {
        // A missing package shows a long toast and stops before any lookup.
        if (!checkApkExist(context, packageName)) {
            Toast.makeText(context, "未安装此应用", Toast.LENGTH_LONG).show();
            return;
        }
        PackageInfo pi = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            pi = packageManager.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (null == pi) {
            return;
        }
        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resolveIntent.setPackage(pi.packageName);
        PackageManager packagem = context.getPackageManager();
        // Only activities of that package declaring MAIN and LAUNCHER are returned; the first one
        // is launched, and if none exist nothing happens.
        List<ResolveInfo> resolveinfoList = packagem
                .queryIntentActivities(resolveIntent, 0);
        ResolveInfo resolveinfo = resolveinfoList.isEmpty() ? null : resolveinfoList.iterator().next();
        if (resolveinfo != null) {
            //packagename = 参数packname
            String launcherPackageName = resolveinfo.activityInfo.packageName;
            //这个就是我们要找的该APP的LAUNCHER的Activity[组织形式：packagename.mainActivityname]
            String className = resolveinfo.activityInfo.name;
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            ComponentName cn = new ComponentName(launcherPackageName,
                    className);
            intent.setComponent(cn);
            context.startActivity(intent);
        }
    }

    /**
     * 通过包名判断是否有此App
     *
     * @param context  上下文
     * @param packName 包名
     * @return true表示安装了此应用，否则没有安装
     */
    public static boolean checkApkExist(Context context, String packName) {
        // Null or empty names return false; otherwise getApplicationInfo throws
        // NameNotFoundException for packages that are not installed.
        if (TextUtils.isEmpty(packName)) {
            return false;
        }
        try {
            context.getPackageManager().getApplicationInfo(packName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

}
