/*
 * Robolectric tests for the sampling screen. draw() builds SamplerActivity_ from a Gson-encoded
 * Operand and polls until it has processed. The tests then check the drawn samples, the header,
 * the capped display, and navigation. The email tests start a local GreenMail SMTP server and
 * redirect BackgroundMail to it through system properties. Those properties are cleared after each
 * test.
 */
package moa.randomsamplegenerator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.google.gson.Gson;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

import moa.randomsamplegenerator.Business.Operand;
import moa.randomsamplegenerator.Business.email.Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SamplerActivityTest {

    /**
     * Set only by the test that starts a server, so tearDown stops a server only when one exists.
     */
    GreenMail greenMail;

    /**
     * Polls up to 1000 times. Each pass runs the queued main-looper work, such as an AsyncTask's
     * onPostExecute, then sleeps 10 ms, so the wait tops out at about 10 s. If the condition still
     * fails, the final assert fails the test.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * The extra name "operand" and the JSON encoding match what MainScreenTest reads back from the
     * submit intent.
     */
    static SamplerActivity_ draw(Operand operand) throws InterruptedException {
        Intent intent = new Intent().putExtra("operand", new Gson().toJson(operand));
        SamplerActivity_ activity = Robolectric.buildActivity(SamplerActivity_.class, intent).setup().get();
        await(() -> activity.hasProcessed);
        return activity;
    }

    /**
     * Parses the ", "-separated sample text. Empty text would throw NumberFormatException.
     */
    static int[] shown(SamplerActivity_ activity) {
        return Arrays.stream(activity.Samples.getText().toString().split(", ")).mapToInt(Integer::parseInt).toArray();
    }

    @After
    public void tearDown() {
        if (greenMail != null) {
            greenMail.stop();
        }
        // BackgroundMail copies every system property into its SMTP settings, so leftover
        // overrides would redirect mail in later tests.
        System.clearProperty("mail.smtp.host");
        System.clearProperty("mail.smtp.port");
        System.clearProperty("mail.smtp.ssl.enable");
    }

    @Test
    public void drawsSortedDistinctSample() throws Exception {
        SamplerActivity_ activity = draw(new Operand(20, 5, 0, false));
        int[] samples = shown(activity);
        assertEquals(5, samples.length);
        assertEquals(5, Arrays.stream(samples).distinct().count());
        // Since the array is also checked to be sorted, checking the first and last values bounds
        // every sample to 1..20.
        assertTrue(samples[0] >= 1 && samples[4] <= 20);
        int[] sorted = samples.clone();
        Arrays.sort(sorted);
        assertArrayEquals(sorted, samples);
        String header = activity.Header.getText().toString();
        assertTrue(header.contains("5") && header.contains("20"));

        activity.btnStartOver.performClick();
        assertEquals(MainScreen_.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void drawsPercentageAndShowsFirstFifty() throws Exception {
        SamplerActivity_ activity = draw(new Operand(200, 0, 30, true));
        // 30% of 200 gives 60 drawn samples, but only the first 50 appear in the text.
        assertEquals(60, activity.finalSamples.size());
        assertEquals(50, shown(activity).length);
        assertTrue(activity.Header.getText().toString().contains("30%"));
    }

    /**
     * Makes the next send go to the local server over plain SMTP, through the system-property
     * override in BackgroundMail.
     */
    void pointMailAt(int port) {
        System.setProperty("mail.smtp.host", "127.0.0.1");
        System.setProperty("mail.smtp.port", String.valueOf(port));
        System.setProperty("mail.smtp.ssl.enable", "false");
    }

    @Test
    public void emailsSampleAsAttachment() throws Exception {
        // Plain SMTP on port 3025, matching pointMailAt with SSL turned off.
        greenMail = new GreenMail(new ServerSetup(3025, "127.0.0.1", "smtp"));
        greenMail.start();
        SamplerActivity_ activity = draw(new Operand(30, 7, 0, false));
        String from = activity.getString(R.string.MailFrom);
        // Registers the sender with the password decrypted from the CryptedKey resource, so the
        // login in Transport.send is accepted.
        greenMail.setUser(from, from, Utils.decryptIt(activity.getString(R.string.CryptedKey)));
        pointMailAt(3025);

        activity.btnEmail.performClick();
        await(() -> activity.EmailLayout.getVisibility() == View.VISIBLE);
        activity.EmailAddress.setText("someone@example.com");
        activity.btnSendMail.performClick();
        // Progress 100 is set only by the success path of BackgroundMail's onPostExecute.
        await(() -> SamplerActivity.btnSendMail.getProgress() == 100);

        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        assertEquals(1, greenMail.getReceivedMessages().length);
        greenMail.getReceivedMessages()[0].writeTo(raw);
        // Re-parses the raw bytes in a new session so the content comes back as a Multipart.
        MimeMessage message = new MimeMessage(Session.getInstance(new Properties()), new ByteArrayInputStream(raw.toByteArray()));
        assertEquals("someone@example.com", message.getAllRecipients()[0].toString());
        assertEquals(from, message.getFrom()[0].toString());
        assertEquals(activity.getString(R.string.MailSubject), message.getSubject());
        Multipart parts = (Multipart) message.getContent();
        assertEquals(activity.getString(R.string.csvfilename), parts.getBodyPart(1).getFileName());
        String csv = new String(parts.getBodyPart(1).getInputStream().readAllBytes()).trim();
        // The attachment has one sample per line. Splitting on any line break with \R and
        // formatting with Arrays.toString gives the same "[a, b, ...]" form as the list's
        // toString.
        assertEquals(activity.finalSamples.toString(), Arrays.toString(csv.split("\\R")));

        // After the field is cleared, opening the email panel again is expected to restore the
        // last address used.
        activity.EmailAddress.setText("");
        activity.btnEmail.performClick();
        assertEquals("someone@example.com", activity.EmailAddress.getText().toString());
    }

    @Test
    public void failedSendEndsInError() throws Exception {
        SamplerActivity_ activity = draw(new Operand(10, 2, 0, false));
        pointMailAt(3025);
        activity.btnEmail.performClick();
        activity.EmailAddress.setText("not an address");
        activity.btnSendMail.performClick();
        // Expects -1 straight after the click, without waiting, so an invalid address is rejected
        // before any send starts.
        assertEquals(-1, SamplerActivity.btnSendMail.getProgress());

        activity.EmailAddress.setText("someone@example.com");
        activity.btnSendMail.performClick();
        // The button is expected to stay unclickable while the send runs. No server listens on
        // 3025 in this test, so the connection fails. onPostExecute then sets -1 and makes the
        // button clickable again.
        assertFalse(SamplerActivity.btnSendMail.isClickable());
        await(() -> SamplerActivity.btnSendMail.getProgress() == -1);
        assertTrue(SamplerActivity.btnSendMail.isClickable());
    }
}
