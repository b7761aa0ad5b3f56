package com.torvotec.voice.helper.ad;

/**
 * 广告关闭事件。
 */
public class AdCloseEvent {
}
