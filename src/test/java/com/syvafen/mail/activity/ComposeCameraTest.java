/*
 * Sends a camera photo from a blank composer and checks that the optimised attachment is smaller
 * than the photo file. A ResolveInfo registered for ACTION_IMAGE_CAPTURE gives the camera button
 * an activity to resolve, and MediaScanProvider is set up under MediaStore's authority. The test
 * reads the capture intent the composer started, writes a random 1600x1200 JPEG to the path the
 * composer chose and returns RESULT_OK. It then sends, picks the optimise button in the size
 * dialog and compares the last MIME part with the file.
 */
package com.syvafen.mail.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.provider.MediaStore;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Random;

import javax.imageio.ImageIO;

import com.syvafen.mail.MailFixture;
import com.syvafen.mail.R;

import jakarta.mail.Part;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ComposeCameraTest {
    MailFixture fixture;

    @After
    public void stop() {
        if (fixture != null) fixture.stop();
    }

    /** A large photo from the camera asks for the size; "optimise" sends a smaller copy. */
    @Test
    public void aLargePhotoIsSentOptimised() throws Exception {
        fixture = new MailFixture();
        long id = ComposeScreen.account(fixture);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "Camera";
        // The package and class name only give the package manager a match for the capture intent.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        Robolectric.setupContentProvider(MediaScanProvider.class, MediaStore.AUTHORITY);
        MessageComposeActivity compose = ComposeScreen.blank(id);
        ComposeScreen.toBob(compose);

        compose.findViewById(R.id.activity_msg_compose_camera_btn).performClick();
        // The recorded intent is passed back to receiveResult, so the result is matched to the
        // composer's own request.
        Intent capture = shadowOf(compose).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // takenPhotoPath is read from the composer after the capture starts; the test writes the
        // picture there as a camera would.
        File photo = new File(compose.takenPhotoPath);
        BufferedImage image = new BufferedImage(1600, 1200, BufferedImage.TYPE_INT_RGB);
        // Seed 1 gives the same pixels on every run. Random noise compresses poorly, so the
        // 1600x1200 JPEG comes out large enough to prompt for a size.
        Random random = new Random(1);
        for (int x = 0; x < 1600; x++) for (int y = 0; y < 1200; y++) image.setRGB(x, y, random.nextInt());
        ImageIO.write(image, "jpg", photo);
        shadowOf(compose).receiveResult(capture, Activity.RESULT_OK, new Intent());
        // Exactly one attachment is expected once the result is delivered.
        assertEquals(1, compose.adapter.getAttachments().size());

        ComposeScreen.send(compose);
        ShadowDialog.getLatestDialog().findViewById(R.id.optimize_size_btn).performClick();

        MimeMessage sent = ComposeScreen.sent(fixture);
        MimeMultipart parts = (MimeMultipart) sent.getContent();
        // The last body part is taken as the attachment and matched by file name.
        Part attached = parts.getBodyPart(parts.getCount() - 1);
        assertEquals(photo.getName(), attached.getFileName());
        byte[] bytes = attached.getInputStream().readAllBytes();
        // On failure the message shows both sizes.
        assertTrue(bytes.length + " of " + photo.length(), bytes.length < photo.length());
    }
}
