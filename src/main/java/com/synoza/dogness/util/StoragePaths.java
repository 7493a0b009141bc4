/*
 * Builds app file and folder paths under a DOGNESS folder at the external storage root, creating
 * the folders on demand. Every public getter returns an empty string instead of failing: on empty
 * input, unmounted storage, a directory that cannot be created, or any exception. Callers must
 * therefore check for an empty string before using a path.
 */
package com.synoza.dogness.util;

import android.os.Environment;

import com.synoza.dogness.util2.StringUtil;

import java.io.File;

public class StoragePaths {

    private static final String ROOT_FOLDER_NAME = "DOGNESS";

    /**
     * 目录不存在时创建目录
     * @param dirPath 完整的目录路径
     * @return true如果目录已存在或者创建成功
     * @throws Exception IO操作错误
     */
    private static boolean ensureDirectory(String dirPath) throws Exception {
        // Returns true when the path already exists, otherwise whether mkdirs created it together
        // with any missing parents.
        File dir = new File(dirPath);

        if (!dir.exists()) {
            return dir.mkdirs();
        }
        return true;
    }

    // ========== 外部存储根目录 "<外部存储>/DOGNESS" ==========
    private static String getExternalRootPath() {
        // An empty result from here means storage is not mounted or the canonical path could not
        // be resolved; every getter checks for it.
        try {
            // 1) 检查存储卡状态
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                // 2) 获取存储卡的规范路径
                return Environment.getExternalStorageDirectory()
                        .getCanonicalPath() + "/" + ROOT_FOLDER_NAME;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    public static String getRecordFilePath(String qrcode) {
        try {
            if (StringUtil.isNullOrEmpty(qrcode)) {
                return "";
            }

            // 获取存储根目录
            String rootPath = getExternalRootPath();
            if (StringUtil.isNullOrEmpty(rootPath)) {
                return "";
            }

            // For qrcode ABC this yields <root>/records/ABC_temp_dogrecord.amr; the folder is
            // created but the file is not.
            String path = rootPath + "/records";
            // 检查目录是否存在,并创建(如果不存在创建成功则返回true)
            if (ensureDirectory(path)) {
                return path + "/" + qrcode + "_temp_dogrecord.amr";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /** 说话或者叫声文件 */
    public static String getTypedRecordFilePath(String qrcode, String type) {
        try {
            if (StringUtil.isNullOrEmpty(qrcode) || StringUtil.isNullOrEmpty(type)) {
                return "";
            }

            // 获取存储根目录
            String rootPath = getExternalRootPath();
            if (StringUtil.isNullOrEmpty(rootPath)) {
                return "";
            }

            String path = rootPath + "/records";
            // 检查目录是否存在,并创建(如果不存在创建成功则返回true)
            if (ensureDirectory(path)) {
                // With qrcode ABC and type t1 the file is <root>/records/ABC_t1_dogrecord.amr,
                // sharing the records folder with getRecordFilePath.
                return path + "/" + qrcode + "_" + type + "_dogrecord.amr";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /** 根据指定的用户Id和二维码创建语音文件夹 */
    public static String getVoiceDir(String qrcode, String userId) {
        try {
            if (StringUtil.isNullOrEmpty(qrcode) || StringUtil.isNullOrEmpty(userId)) {
                return "";
            }

            // 获取存储根目录
            String rootPath = getExternalRootPath();
            if (StringUtil.isNullOrEmpty(rootPath)) {
                return "";
            }

            // Nests qrcode under userId, as in <root>/voice/u1/ABC; both must be non-empty, so no
            // empty path segment appears.
            String path = rootPath + "/voice/" + userId + "/" + qrcode;
            // 检查目录是否存在,并创建(如果不存在创建成功则返回true)
            if (ensureDirectory(path)) {
                return path;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /** 更新app存放文件夹 */
    public static String getUpdateDir() {
        try {

            String rootPath = getExternalRootPath();
            if (StringUtil.isNullOrEmpty(rootPath)) {
                return "";
            }
            // Unlike the other folders this path ends with a slash, so a file name can be appended
            // directly.
            String path = rootPath + "/upapp/";

            if (ensureDirectory(path)) {
                return path;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /** 图片存放文件夹 */
    public static String getPicDir() {
        try {
            String rootPath = getExternalRootPath();
            if (StringUtil.isNullOrEmpty(rootPath)) {
                return "";
            }
            // Returned without a trailing slash, as are the records, voice and snapshot paths.
            String path = rootPath + "/pic";

            if (ensureDirectory(path)) {
                return path;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /** 截图等照片 */
    public static String getSnapshotDir() {
        try {
            String rootPath = getExternalRootPath();
            if (StringUtil.isNullOrEmpty(rootPath)) {
                return "";
            }
            String path = rootPath + "/snapshot";

            if (ensureDirectory(path)) {
                return path;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

}
