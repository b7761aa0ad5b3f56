package com.torvotec.voice.helper;

import static com.torvotec.voice.helper.AccountTest.click;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.doris.media.picker.model.MediaModel;
import com.doris.media.picker.model.MediaPickerParameter;
import com.doris.media.picker.ui.MediaPickerActivity;
import com.torvotec.voice.helper.loginAndVip.ui.VipFeedbackActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class FeedbackUploadTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Each call builds a new feedback screen, so earlier submissions leave no state behind in the
     * fields.
     */
    private static Activity filled(String content, String contact) {
        Activity feedback = Robolectric.buildActivity(VipFeedbackActivity.class).setup().get();
        ((TextView) feedback.findViewById(ViewIds.content)).setText(content);
        ((TextView) feedback.findViewById(ViewIds.contact)).setText(contact);
        return feedback;
    }

    @Test
    public void feedbackNeedsTextAndSendsScreenshotsThroughStore() throws Exception {
        LocalServer server = AppDriver.server();
        AccountTest.login("acct06");
        // Content is checked before contact: both empty gives the content tip, and filling only
        // the content gives the contact tip.
        Activity empty = filled("", "");
        empty.findViewById(R.id.top_bar_right_image).performClick();
        assertTrue(AccountTest.tip("请输入反馈内容"));
        ((TextView) empty.findViewById(ViewIds.content)).setText("已付款未开通");
        empty.findViewById(R.id.top_bar_right_image).performClick();
        assertTrue(AccountTest.tip("请输入联系方式"));

        // Without screenshots it is saved at once.
        Activity plain = filled("已付款未开通", "qq 12345");
        plain.findViewById(R.id.top_bar_right_image).performClick();
        // Submitting is asynchronous. The screen finishes only once the server has the entry, so
        // waiting on that makes reading the server's list safe.
        assertTrue(AppDriver.waitFor(plain::isFinishing, 10000));
        List<LocalServer.Feedback> saved = server.getFeedbacks();
        // The newest entry is read because earlier tests may have stored feedback on the shared
        // server. No images prints as "[]".
        assertEquals("acct06 已付款未开通 qq 12345 []", describe(saved.get(saved.size() - 1)));

        // Two screenshots picked: uploaded to the store, then saved with where they are.
        Activity shots = filled("截图在此", "qq 12345");
        click(shots, ViewIds.addImg);
        Intent pick = shadowOf(shots).getNextStartedActivityForResult().intent;
        // With nothing picked yet, the picker is asked for up to 3 images.
        assertEquals(3, parameter(pick).getMax());
        ArrayList<MediaModel> picked = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            File png = tmp.newFile("shot" + i + ".png");
            // Widths 8 and 9 give the two PNGs different bytes, so the per-index byte check below
            // also checks their order.
            ImageIO.write(new BufferedImage(8 + i, 8, BufferedImage.TYPE_INT_RGB), "png", png);
            picked.add(new MediaModel(png.getName(), png.getPath(), png.length(), 0, MediaModel.TYPE_IMAGE));
        }
        shadowOf(shots).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra(MediaPickerActivity.EXTRA_DATA, picked));
        // Two pictures fill the first two slots and leave the third hidden.
        assertEquals(View.VISIBLE, shots.findViewById(ViewIds.img2Layout).getVisibility());
        assertEquals(View.GONE, shots.findViewById(ViewIds.img3Layout).getVisibility());
        click(shots, ViewIds.addImg);
        // The remaining allowance is 3 - 2 = 1.
        assertEquals(1, parameter(shadowOf(shots).getNextStartedActivityForResult().intent).getMax());
        shots.findViewById(R.id.top_bar_right_image).performClick();
        // Longer wait than the plain case because both uploads finish before the entry is saved.
        assertTrue(AppDriver.waitFor(shots::isFinishing, 30000));
        saved = server.getFeedbacks();
        LocalServer.Feedback last = saved.get(saved.size() - 1);
        assertEquals("截图在此", last.content);
        assertEquals(2, last.imgs.size());
        // Each stored object must match its picked file byte for byte, in the order picked.
        for (int i = 0; i < 2; i++) {
            assertArrayEquals(Files.readAllBytes(new File(picked.get(i).getPath()).toPath()),
                    server.getObject("example-bucket-two", last.imgs.get(i)));
        }
    }

    private static MediaPickerParameter parameter(Intent pick) {
        return pick.getParcelableExtra(MediaPickerActivity.EXTRA_PARAMETER);
    }

    private static String describe(LocalServer.Feedback f) {
        return f.accountName + " " + f.content + " " + f.contact + " " + f.imgs;
    }
}
