package com.torvotec.voice.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import com.sun.net.httpserver.HttpServer;
import com.torvotec.voice.helper.activity.LauncherActivity;
import com.torvotec.voice.helper.activity.MainActivity;
import com.torvotec.voice.helper.ad.AdConfig;
import com.torvotec.voice.helper.ad.AppConfig;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.LocalServer;

/** The launcher's remote config decides the ads; this build's channel is "default". */
@RunWith(RobolectricTestRunner.class)
public class LauncherConfigTest {
    /**
     * Read when the test instance is created, so reset() can put back whatever was there before.
     */
    private final String url = System.getProperty("voice.server.url");

    @After
    public void reset() {
        // setProperty rejects a null value, so an absent property is cleared instead.
        if (url == null) System.clearProperty("voice.server.url");
        else System.setProperty("voice.server.url", url);
        // These statics persist across tests in the same JVM. They go back to the defaults the
        // other tests expect.
        AppConfig.adFree = false;
        AppConfig.vacation = 0;
        AdConfig.adIntervalMs = 120000L;
    }

    /** Runs the launcher against a server answering the given config; returns its splash container. */
    private ViewGroup launch(String config) throws IOException {
        File data = File.createTempFile("config", ".json");
        // Nests the config under configs.voice_helper, where LocalServer serves it from.
        Files.write(data.toPath(), ("{\"configs\":{\"voice_helper\":" + config + "}}").getBytes(StandardCharsets.UTF_8));
        LocalServer server = new LocalServer(data);
        // Port 0 lets the server pick a free port, and start returns the port it chose.
        System.setProperty("voice.server.url", "http://127.0.0.1:" + server.start(0) + "/");
        try {
            return splashAfterMain();
        } finally {
            server.stop();
        }
    }

    private static ViewGroup splashAfterMain() {
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // The launcher must reach the main screen within 15 s whatever the config says.
        assertEquals(MainActivity.class, AppDriver.next(launcher, 15000).getClass());
        return launcher.findViewById(R.id.splash_container);
    }

    @Test
    public void configDecidesAdsAndInterval() throws IOException {
        // The channel's value "1.2" closes ads: no splash, straight to the main screen.
        assertEquals(0, launch("{\"vacation\":2,\"obj\":{\"status\":\"1\",\"default\":\"1.2\"}}").getChildCount());
        assertTrue(AppConfig.adFree);
        // vacation 2 maps to a 30 s interval.
        assertEquals(30000L, AdConfig.adIntervalMs);

        // closeAd counts only on huawei/vivo; status "0" forces vacation 0 and 120 s. Ads open: the
        // ad SDK is initialised and the splash placeholder shows before the main screen.
        assertEquals(1, launch("{\"closeAd\":1,\"vacation\":2,\"obj\":{\"status\":\"0\"}}").getChildCount());
        assertFalse(AppConfig.adFree);
        assertEquals(0, AppConfig.vacation);
        assertEquals(120000L, AdConfig.adIntervalMs);

        // An unknown vacation value leaves the interval as it was.
        AdConfig.adIntervalMs = 5000L;
        // 7 is not a known vacation value, so the 5000 ms set just above must survive.
        launch("{\"vacation\":7,\"obj\":{\"default\":\"1.2\"}}");
        assertEquals(5000L, AdConfig.adIntervalMs);
    }

    @Test
    public void failingConfigRequestIsTriedThreeTimesThenStartGoesOn() throws IOException {
        AtomicInteger requests = new AtomicInteger();
        // Port 0 on loopback picks a free port. Backlog 0 uses the system default.
        HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        failing.createContext("/", exchange -> {
            requests.incrementAndGet();
            // Length -1 sends the 500 with no body.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        System.setProperty("voice.server.url", "http://127.0.0.1:" + failing.getAddress().getPort() + "/");
        try {
            splashAfterMain();
        } finally {
            failing.stop(0);
        }
        // One request plus two retries. Reaching the main screen above shows that startup still
        // continues.
        assertEquals(3, requests.get());
    }
}
