/*
 * Checks EasyDialog. Button listeners must run and the dialog must then close, a finishing
 * activity must get a toast instead of a dialog, and the feedback form must refuse to send until
 * both fields are filled and then start a chooser for an email. Every test launches the main
 * screen first and uses it as the dialog's activity. The helper click presses a button on the
 * latest dialog and idles the main looper so that the button's listener runs.
 */
package com.ixnotra.thermalprinter.z;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.ixnotra.thermalprinter.usb.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import start.AppStart;

@RunWith(RobolectricTestRunner.class)
public class EasyDialogTest {
    private Activity activity;
    /**
     * Collects listener output across the dialogs of one test. "noB" thus proves that the no
     * button ran and then button B ran, and nothing else did.
     */
    private final StringBuilder clicked = new StringBuilder();

    @Before
    public void launch() throws Exception {
        activity = AppStart.launch();
    }

    private AlertDialog click(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void buttonsRunTheirListenerThenClose() {
        new EasyDialog(activity, "Title", true).show("Delete?", () -> clicked.append("yes"), () -> clicked.append("no"));
        // When show is given only two runnables, it labels the positive button Yes and runs the
        // second runnable from the negative button.
        assertEquals("Yes", ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertFalse(click(AlertDialog.BUTTON_NEGATIVE).isShowing());
        assertEquals("no", clicked.toString());

        // Each BtnListener carries its label, its runnable and the button slot it takes; here B
        // takes the neutral slot.
        new EasyDialog(activity, R.string.app_name, true).show(R.string.error, new EasyDialog.BtnListener[]{
                new EasyDialog.BtnListener("A", () -> clicked.append("A"), EasyDialog.btn_positive),
                new EasyDialog.BtnListener("B", () -> clicked.append("B"), EasyDialog.btn_neutral)});
        assertFalse(click(AlertDialog.BUTTON_NEUTRAL).isShowing());
        assertEquals("noB", clicked.toString());

        EasyDialog dismissable = new EasyDialog(activity, "Title", true);
        dismissable.show("Working");
        // dismiss closes the dialog that show opened on this same EasyDialog.
        dismissable.dismiss();
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void aFinishingActivityGetsAToastInstead() {
        activity.finish();
        new EasyDialog(activity, "Title", true).show("Saved");

        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void feedbackNeedsBothFieldsThenSendsAnEmail() {
        // The form layout and its field ids are looked up by name at run time rather than through
        // R.
        int form = activity.getResources().getIdentifier("feedback_form", "layout", activity.getPackageName());
        int email = activity.getResources().getIdentifier("fbEmail", "id", activity.getPackageName());
        int message = activity.getResources().getIdentifier("fbMessage", "id", activity.getPackageName());

        new EasyDialog(activity, R.string.app_name, true).feedback(form, email, message, R.string.app_name);
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(email)).setText("me@mail.example");
        click(AlertDialog.BUTTON_POSITIVE);
        // Only the email is filled, so the answer is a new dialog with the fb_empty message, and
        // no activity starts.
        assertEquals(activity.getString(R.string.fb_empty), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());

        new EasyDialog(activity, R.string.app_name, true).feedback(form, email, message, R.string.app_name);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(email)).setText("me@mail.example");
        ((EditText) dialog.findViewById(message)).setText("Prints fine");
        click(AlertDialog.BUTTON_POSITIVE);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The typed email becomes the subject and the message becomes the body, while the
        // recipient is fixed.
        assertArrayEquals(new String[]{"feedback@mail.example"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("me@mail.example", send.getCharSequenceExtra(Intent.EXTRA_SUBJECT).toString());
        assertEquals("Prints fine", send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
        // After a successful send the form closes.
        assertFalse(dialog.isShowing());
    }
}
