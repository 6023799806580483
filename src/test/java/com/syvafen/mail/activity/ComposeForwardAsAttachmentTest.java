package com.syvafen.mail.activity;

import static org.junit.Assert.assertFalse;

import com.icegreen.greenmail.util.GreenMailUtil;
import com.syvafen.mail.MailFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ComposeForwardAsAttachmentTest {
    MailFixture fixture;

    @After
    public void stop() {
        if (fixture != null) fixture.stop();
    }

    /**
     * The mode the mail screen starts from its "forward without attachment" entry (and from forward
     * when all recipients are checked): the quoted text goes out, the original's attachment stays behind.
     */
    @Test
    public void aForwardAsAttachmentLeavesTheAttachmentsBehind() throws Exception {
        fixture = new MailFixture();
        String forward = GreenMailUtil.getWholeMessage(ComposeForwardTest.forwardReport(fixture, true));
        assertFalse(forward.contains("filename=\"report.txt\""));
    }
}
