package com.torvotec.voice.helper.util;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

public class FileUtils {
    private static final String TAG = "d";

    /**
     * Any existing file at the path is deleted first and an empty one is created. Failures are
     * only logged, so the returned File may not exist.
     */
    public static File createFile(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            logDebug("createFile(): ", "exists-delete=" + file.delete());
        }
        try {
            logDebug("createFile(): ", "create=" + file.createNewFile());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * 创建目录
     */
    public static String createDir(String path) {
        String result = "创建文件夹成功";
        File file = new File(path);
        if (!file.exists()) {
            boolean mkdirs = file.mkdirs();
            if (!mkdirs) {
                result = "创建文件夹失败";
            }
        } else {
            // A plain file already at the path makes mkdirs return false, so this branch always
            // reports failure.
            if (file.isFile()) {
                boolean mkdirs = file.mkdirs();
                if (!mkdirs) {
                    result = "创建文件夹失败";
                }
            } else {
                result = "文件夹已存在，无需创建";
            }
        }
        return result;
    }

    /**
     * 删除文件
     *
     * @return 删除成功或失败
     */
    public static boolean deleteFile(String filePath) {
        // A null or empty path counts as success, and so does a missing file.
        if (TextUtils.isEmpty(filePath)) {
            return true;
        }
        File file = new File(filePath);
        if (file.exists()) {
            return file.delete();
        }
        return true;
    }

    /**
     * 删除目录及目录下的文件
     *
     * @param filePath 目录路径
     * @return 删除结果
     */
    public static boolean deleteFolder(String filePath) {
        // 如果filePath不以文件分隔符结尾，自动添加文件分隔符
        if (!filePath.endsWith(File.separator)) {
            filePath = filePath + File.separator;
        }
        File file = new File(filePath);
        // Returns false without deleting anything when the path is missing or is a plain file.
        if (!file.exists() || !file.isDirectory()) {
            logDebug("deleteFolder(): ", "删除目录失败, ", filePath, "不存在！");
            return false;
        }
        boolean flag = true;
        // listFiles returns null on an I/O error. The directory delete is then attempted directly
        // and fails if the directory is not empty.
        File[] files = file.listFiles();
        if (files != null && files.length > 0) {
            // Stops at the first failure, which leaves the remaining entries and this directory in
            // place.
            for (File file1 : files) {
                if (file1.isFile()) {
                    flag = deleteFile(file1.getAbsolutePath());
                    if (!flag) {
                        break;
                    }
                } else if (file1.isDirectory()) {
                    flag = deleteFolder(file1.getAbsolutePath());
                    if (!flag) {
                        break;
                    }
                }
            }
        }
        if (!flag) {
            return false;
        }
        //删除当前目录
        return file.delete();
    }

    private static void logDebug(String... msg) {
        StringBuilder sb = new StringBuilder();
        if (msg != null) {
            int len = msg.length;
            if (len > 0) {
                for (String value : msg) {
                    sb.append(value);
                }
            }
        }
        Log.d(TAG, sb.toString());
    }

    /**
     * newName is used as a whole path, not as a name inside the old folder. A bare name resolves
     * against the working directory. Returns null on empty input or a failed rename.
     */
    public static File renameFile(String filePath, String newName) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        if (TextUtils.isEmpty(newName)) {
            return null;
        }

        File file = new File(filePath);
        File newFile = new File(newName);
        boolean renameTo = file.renameTo(newFile);
        if (!renameTo) {
            return null;
        }

        return newFile;
    }

    /**
     * The result is the date and time, then "_" and five random digits.
     */
    public static String generateFileName() {
        return generateFileNameWithPattern("yyyyMMdd_HHmmss");
    }

    /**
     * 根据模式，设置时间格式
     *
     * @param pattern yyyy_MM_dd_HH_mm_ss
     * @return filname
     */
    public static String generateFileNameWithPattern(String pattern) {
        String tmp = pattern;
        // A null or empty pattern falls back to the date only.
        if (TextUtils.isEmpty(tmp)) {
            tmp = "yyyyMMdd";
        }
        // A fixed locale keeps the output independent of the device locale.
        SimpleDateFormat dateFormatter = new SimpleDateFormat(tmp, Locale.CHINA);
        Calendar calendar = Calendar.getInstance();
        String dateNow = dateFormatter.format(calendar.getTime());

        Random random = new Random();
        double r = random.nextDouble();
        // nextDouble is in [0, 1), so r is in [10000, 100000). The cast gives 10000 to 99999,
        // which is always five digits.
        r = r * 90000 + 10000;

        return dateNow + "_" + ((int) r);
    }


}
