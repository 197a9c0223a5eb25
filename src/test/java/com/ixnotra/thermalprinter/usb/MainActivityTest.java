/*
 * Checks the main screen as the launcher entry starts it. With USB host its status reads OTG
 * available and its three buttons are enabled; without it only the privacy link works. The privacy
 * tests drive EasyDialog's policy loading, which ends later in an AlertDialog or in none, so
 * awaitDialog polls for the result. The page comes either from the file that the system property
 * policysite.page names, which defaultPage clears after each test, or from a local socket server
 * that cuts the connection partway through the page.
 */
package com.ixnotra.thermalprinter.usb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import com.ixnotra.thermalprinter.z.EasyDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import start.AppStart;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @After
    public void defaultPage() {
        // System properties outlive a single test, so without this, later tests would read the
        // temporary page set by pageWithoutFooterShowsNoDialog.
        System.clearProperty("policysite.page");
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static AlertDialog openPrivacy(Activity main) throws InterruptedException {
        main.findViewById(R.id.tvPrivacy).performClick();
        return awaitDialog();
    }

    private static AlertDialog awaitDialog() throws InterruptedException {
        // Polls at most 60 times, idling the main looper and sleeping 50 ms on each pass, so it
        // waits about 3 seconds in all. It returns null when no dialog appeared, which
        // pageWithoutFooterShowsNoDialog relies on.
        for (int i = 0; i < 60 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void launcherStartsMainScreenWithUsbHost() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_USB_HOST, true);
        Activity main = AppStart.launch();

        assertTrue(main instanceof MainActivity);
        assertEquals(main.getString(R.string.otg_available), text(main, R.id.otgStatus));
        assertTrue(main.findViewById(R.id.btnSelect).isEnabled());
        assertTrue(main.findViewById(R.id.btnTest1).isEnabled());
        assertTrue(main.findViewById(R.id.btnTest2).isEnabled());
    }

    @Test
    public void withoutUsbHostOnlyThePrivacyLinkWorksAndShowsThePolicy() throws Exception {
        // No USB host feature is set in this test, so the screen finds none.
        Activity main = AppStart.launch();
        assertEquals(main.getString(R.string.otg_unavailable), text(main, R.id.otgStatus));
        assertFalse(main.findViewById(R.id.btnSelect).isEnabled());
        assertFalse(main.findViewById(R.id.btnTest1).isEnabled());
        assertFalse(main.findViewById(R.id.btnTest2).isEnabled());

        AlertDialog dialog = openPrivacy(main);
        String policy = ((TextView) shadowOf(dialog).getView().findViewById(R.id.html)).getText().toString();
        assertTrue(policy, policy.startsWith("Privacy policy"));
        assertTrue(policy, policy.contains("sends nothing elsewhere"));
        // The dialog must show only the policy text: the page's navigation text ("Home | Apps")
        // and any "Contact" part are expected to be left out.
        assertFalse(policy, policy.contains("Home | Apps") || policy.contains("Contact"));
        assertEquals("Okay", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void pageWithoutFooterShowsNoDialog() throws Exception {
        File page = File.createTempFile("policy", ".html");
        Files.writeString(page.toPath(), "<header><h1>Privacy policy</h1></header><p>No footer</p>");
        // Points the page source at a file that has a header but no footer; the test expects no
        // dialog from such a page.
        System.setProperty("policysite.page", page.getPath());

        assertNull(openPrivacy(AppStart.launch()));
    }

    @Test
    public void aPageWhoseConnectionBreaksAfterTheFooterIsShown() throws Exception {
        // Port 0 picks a free port and backlog 1 is enough for the single connection the dialog
        // makes. The socket listens on loopback only.
        try (ServerSocket site = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket client = site.accept()) {
                    BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream()));
                    while (!request.readLine().isEmpty()) ;
                    // One chunk of a chunked page, then the connection ends without the last chunk.
                    String chunk = "<header>Privacy policy</header><footer>\n";
                    // Sends the headers and one chunk prefixed by its hex length, but never the
                    // closing zero-length chunk, so the reader sees the stream end early. The
                    // dialog must still appear, built from the text received up to the footer.
                    client.getOutputStream().write(("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n"
                            + Integer.toHexString(chunk.length()) + "\r\n" + chunk + "\r\n").getBytes());
                } catch (IOException ignored) {
                }
            }).start();
            // Calls privacy directly with a plain http URL to the socket server, instead of going
            // through the tvPrivacy link.
            new EasyDialog(AppStart.launch(), R.string.app_name, true)
                    .privacy(R.layout.privacy, R.id.html, "http://127.0.0.1:" + site.getLocalPort() + "/privacy-policy");

            AlertDialog dialog = awaitDialog();
            assertNotNull(dialog);
            assertEquals("Privacy policy", ((TextView) shadowOf(dialog).getView().findViewById(R.id.html)).getText().toString().trim());
        }
    }
}
