/*
 * Shows AlertDialogs for one Activity through a single AlertDialog.Builder kept for the object's
 * life. Every show overload puts a message and buttons on the builder and then calls _show. _show
 * creates the dialog, shows it and tints its background, or shows a toast of the message when the
 * activity is finishing. feedback and privacy put an inflated layout on the builder instead:
 * feedback sends the typed text through an email chooser, and privacy downloads a page on a new
 * thread, keeps the part between its header and footer tags and posts the dialog back to the main
 * thread. Because the builder is shared, settings from one call carry into later calls on the same
 * instance.
 */
package com.ixnotra.thermalprinter.z;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnotra.thermalprinter.usb.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

public class EasyDialog {
    /**
     * These are the button slots used by _set_button; a type outside these three adds no button.
     */
    public static final int btn_neutral = 0;
    public static final int btn_positive = 1;
    public static final int btn_negative = -1;
    public static final String text_yes = "Yes";
    public static final String text_no = "No";
    public static final String text_ok = "Okay";
    public static final String text_dismiss = "Dismiss";
    public static final String text_cancel = "Cancel";
    public static final String text_minimize = "Minimize";
    public static final String text_send = "Send";
    private final Activity activity;
    private final AlertDialog.Builder builder;
    /**
     * This holds the last dialog created by _show, which dismiss closes.
     */
    private AlertDialog dialog;

    public EasyDialog(Activity activity, String title, boolean cancelable) {
        this.activity = activity;
        this.builder = new AlertDialog.Builder(activity);
        this.builder.setTitle(title);
        this.builder.setCancelable(cancelable);
    }

    public EasyDialog(Activity activity, int title, boolean cancelable) {
        this.activity = activity;
        this.builder = new AlertDialog.Builder(this.activity);
        this.builder.setTitle(title);
        this.builder.setCancelable(cancelable);
    }

    /**
     * The message is used only for the fallback toast; the dialog's text was already set on the
     * builder.
     */
    private void _show(int message) {
        if (activity == null || activity.isFinishing())
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        else {
            dialog = builder.create();
            dialog.show();
            // LightingColorFilter multiplies the RGB channels by those of the first color, which
            // are zero here, then adds the second color, so the background takes the dialogBg
            // color while its alpha is kept.
            dialog.getWindow().getDecorView().getBackground().setColorFilter(new LightingColorFilter(0xFF000000, activity.getColor(R.color.dialogBg)));
        }
    }

    private void _show(String message) {
        if (activity == null || activity.isFinishing())
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        else {
            dialog = builder.create();
            dialog.show();
            dialog.getWindow().getDecorView().getBackground().setColorFilter(new LightingColorFilter(0xFF000000, activity.getColor(R.color.dialogBg)));
        }
    }

    /**
     * Each button runs the listener and then dismisses the dialog; setting the same slot again on
     * the builder replaces its earlier button.
     */
    private void _set_button(String text, final DialogBtnListener listener, int type) {
        switch (type) {
            case btn_negative:
                builder.setNegativeButton(text, (dialog, which) -> {
                    listener.onClick();
                    dialog.dismiss();
                });
                break;
            case btn_neutral:
                builder.setNeutralButton(text, (dialog, which) -> {
                    listener.onClick();
                    dialog.dismiss();
                });
                break;
            case btn_positive:
                builder.setPositiveButton(text, (dialog, which) -> {
                    listener.onClick();
                    dialog.dismiss();
                });
                break;
        }
    }

    public void show(int message) {
        builder.setMessage(message);
        // The one-argument forms get a single Dismiss button in the positive slot.
        builder.setPositiveButton(text_dismiss, (dialog, which) -> dialog.dismiss());
        _show(message);
    }

    public void show(String message) {
        builder.setMessage(message);
        builder.setPositiveButton(text_dismiss, (dialog, which) -> dialog.dismiss());
        _show(message);
    }

    /**
     * Yes runs the listener before closing; this form adds no way to decline besides cancelling,
     * when that is allowed.
     */
    public void show(int message, DialogBtnListener acceptListener) {
        builder.setMessage(message);
        _set_button(text_yes, acceptListener, btn_positive);
        _show(message);
    }

    public void show(String message, DialogBtnListener acceptListener) {
        builder.setMessage(message);
        _set_button(text_yes, acceptListener, btn_positive);
        _show(message);
    }

    public void show(int message, DialogBtnListener acceptListener, DialogBtnListener declineListener) {
        builder.setMessage(message);
        _set_button(text_yes, acceptListener, btn_positive);
        _set_button(text_no, declineListener, btn_negative);
        _show(message);
    }

    public void show(String message, DialogBtnListener acceptListener, DialogBtnListener declineListener) {
        builder.setMessage(message);
        _set_button(text_yes, acceptListener, btn_positive);
        _set_button(text_no, declineListener, btn_negative);
        _show(message);
    }

    /**
     * Buttons are added in array order, so when two share a type the later one is the one shown.
     */
    public void show(int message, BtnListener[] buttons) {
        builder.setMessage(message);
        for (BtnListener btn : buttons)
            _set_button(btn.text, btn.listener, btn.type);
        _show(message);
    }

    public void show(String message, BtnListener[] buttons) {
        builder.setMessage(message);
        for (BtnListener btn : buttons)
            _set_button(btn.text, btn.listener, btn.type);
        _show(message);
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    /**
     * The recipient is fixed; the text of the first field becomes the subject and the second
     * field's text becomes the body.
     */
    public void feedback(int layout, int editEmail, int editMessage, int otherMessage) {
        View view = LayoutInflater.from(activity).inflate(layout, null);
        EditText email = view.findViewById(editEmail);
        EditText message = view.findViewById(editMessage);
        builder.setView(view);
        _set_button(text_send, () -> {
            String mail = email.getText().toString();
            String mess = message.getText().toString();
            // An empty field opens a second dialog with the fb_empty message, posted to the main
            // thread, instead of sending.
            if (mail.isEmpty() || mess.isEmpty())
                new Handler(Looper.getMainLooper()).post(() -> new EasyDialog(activity, R.string.app_name, true).show(R.string.fb_empty));
            else {
                Intent send = new Intent(Intent.ACTION_SEND);
                send.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
                send.putExtra(Intent.EXTRA_SUBJECT, email.getText());
                send.putExtra(Intent.EXTRA_TEXT, message.getText());
                send.setType("message/rfc822");
                activity.startActivity(Intent.createChooser(send, "Choose an Email client :"));
            }
        }, btn_positive);
        _set_button(text_dismiss, () -> {
        }, btn_negative);
        // otherMessage only feeds the fallback toast; the dialog shows the inflated form.
        _show(otherMessage);
    }

    /**
     * Network reading runs on a new thread; the dialog is posted back to the main thread once the
     * page has been cut and set on the TextView.
     */
    public void privacy(int layout, int page, String site) {
        View view = LayoutInflater.from(activity).inflate(layout, null);
        TextView privacy = view.findViewById(page);
        new Thread(() -> {
            try {
                URL url = new URL(site);
                // This local builder shadows the dialog builder field, which is why the lines
                // further down use this.builder.
                StringBuilder builder = new StringBuilder();
                String line = "";
                BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream()));
                while (true) {
                    try {
                        if ((line = reader.readLine()) == null)
                            break;
                    } catch (IOException e) {
                        // Reading stops at a read error; the markers below decide what is kept.
                        e.printStackTrace();
                        break;
                    }
                    builder.append(line);
                }
                reader.close();
                String html = builder.toString();
                // Example: "<header" at index 120 and "<footer" at 900 keeps characters 120 to
                // 899, which drops the footer tag. If either marker is missing, indexOf gives -1,
                // substring throws, and the catch below shows an error toast instead of the dialog.
                html = "<body>" + html.substring(html.indexOf("<header"), html.indexOf("<footer")) + "</body>";
                // FROM_HTML_MODE_LEGACY needs API 24; older versions use the one-argument
                // fromHtml.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    privacy.setText(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY));
                else
                    privacy.setText(Html.fromHtml(html));
                this.builder.setView(view);
                this.builder.setPositiveButton(text_ok, (dialog, which) -> dialog.dismiss());
                // site is passed only as the toast text for the case where the activity is
                // finishing.
                new Handler(Looper.getMainLooper()).post(() -> _show(site));
            } catch (Exception e) {
                e.printStackTrace();
                new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(activity, R.string.error, Toast.LENGTH_SHORT).show());
            }
        }).start();
    }

    public interface DialogBtnListener {
        void onClick();
    }

    /**
     * This holds one button for the array form of show: its label, its action and one of the btn_
     * type constants.
     */
    public static class BtnListener {
        public String text;
        public DialogBtnListener listener;
        public int type;

        public BtnListener(String text, DialogBtnListener listener, int type) {
            this.text = text;
            this.listener = listener;
            this.type = type;
        }
    }
}
