package com.torvotec.voice.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.torvotec.voice.helper.loginAndVip.ui.RegisterActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class PolicyPageTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static ShadowWebView open(Activity register, int link) {
        AccountTest.click(register, link);
        // Returns the WebView of whatever screen the link opened within 2 s.
        return shadowOf((WebView) AppDriver.next(register, 2000).findViewById(ViewIds.webView));
    }

    @Test
    public void policyShowsServerTextElseBundledPage() throws Exception {
        AppDriver.server();
        // Kept so the shared server can be restored after the empty one.
        String url = System.getProperty("voice.server.url");
        Activity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ShadowWebView policy = open(register, ViewIds.privacyPolicy);
        assertTrue(AppDriver.waitFor(() -> policy.getLastLoadDataWithBaseURL() != null, 10000));
        // Server-provided text is loaded as data rather than as a URL.
        assertTrue(policy.getLastLoadDataWithBaseURL().data.contains("<h3>隐私政策</h3>"));
        // The user agreement always comes from the bundled asset.
        assertEquals("file:///android_asset/user_agreement.html", open(register, ViewIds.userAgreement).getLastLoadedUrl());

        // A server without text for this app: the bundled page.
        File data = tmp.newFile("data.json");
        // A server with no data has no policy text for this app, so the bundled page is expected.
        Files.write(data.toPath(), "{}".getBytes());
        LocalServer empty = new LocalServer(data);
        System.setProperty("voice.server.url", "http://127.0.0.1:" + empty.start(0) + "/");
        try {
            ShadowWebView bundled = open(register, ViewIds.privacyPolicy);
            assertTrue(AppDriver.waitFor(() -> bundled.getLastLoadedUrl() != null, 10000));
            assertEquals("file:///android_asset/privacy_policy.html", bundled.getLastLoadedUrl());
        } finally {
            // Restored in finally so later tests reach the shared server again.
            System.setProperty("voice.server.url", url);
            empty.stop();
        }
    }
}
