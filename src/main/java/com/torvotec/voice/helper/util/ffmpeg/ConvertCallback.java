package com.torvotec.voice.helper.util.ffmpeg;

/**
 * On cancel, info is empty. On failure, it carries the error text.
 */
public interface ConvertCallback {
    /**
     * 转换结果
     *
     * @param result 0:进度;1:成功;2:取消;3:失败
     * @param info  result为1时为文件路径，result为0时为进度值
     */
    void onResult(int result, String info);

}
