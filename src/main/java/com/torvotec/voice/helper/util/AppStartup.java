package com.torvotec.voice.helper.util;

/**
 * Startup step the splash screen runs before its config request. The process-wide setup (HTTP
 * client, database, ffmpeg, Umeng pre-init) already happens in App.onCreate, and the splash screen
 * restores the user itself, so nothing more is needed here.
 */
public final class AppStartup {

    private AppStartup() {
    }

    /**
     * Anything added here runs before the splash screen's config request and delays it.
     */
    public static void init() {
    }
}
