/*
 * Builds a dialog from the dialog_custom layout. The Builder collects the title, the message and
 * the button texts with their listeners, and create() inflates the layout and fills it. Each shown
 * button passes clicks to its listener with the dialog and the matching DialogInterface button
 * code. The Builder keeps the message view from its latest create(), so setMessageGravity acts on
 * that last dialog only.
 */
package com.dalralio.yinbiqing.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalralio.yinbiqing.R;

/** Title, message and up to two buttons (a button without a listener stays hidden). */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        // Uses the platform light dialog theme without an action bar, because the layout supplies
        // its own title view.
        super(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
    }

    public static class Builder {
        private final Context context;
        private String title, message, positiveText, negativeText;
        private DialogInterface.OnClickListener positiveListener, negativeListener;
        /**
         * Set by create() and read by setMessageGravity; it stays null until the first create().
         */
        private TextView messageView;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public CustomDialog create() {
            CustomDialog dialog = new CustomDialog(context);
            // Inflated with the dialog's own themed context and with no parent.
            View v = LayoutInflater.from(dialog.getContext()).inflate(R.layout.dialog_custom, null);
            TextView titleView = v.findViewById(R.id.dialog_title);
            titleView.setText(title);
            // A null title hides the view; an empty string keeps it visible but blank.
            titleView.setVisibility(title == null ? View.GONE : View.VISIBLE);
            messageView = v.findViewById(R.id.dialog_message);
            messageView.setText(message);
            bind(dialog, v.findViewById(R.id.dialog_positive), positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
            bind(dialog, v.findViewById(R.id.dialog_negative), negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
            dialog.setContentView(v);
            return dialog;
        }

        private void bind(final CustomDialog dialog, Button button, String text,
                          final DialogInterface.OnClickListener listener, final int which) {
            // Visibility depends on the listener, not the text: a button with text but no listener
            // is hidden, and one with a listener but null text is shown empty.
            if (listener == null) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            button.setVisibility(View.VISIBLE);
            // which is BUTTON_POSITIVE or BUTTON_NEGATIVE, so one listener can serve both buttons;
            // nothing here dismisses the dialog, so the listener must do it.
            button.setOnClickListener(b -> listener.onClick(dialog, which));
        }

        /** Centres a one-line message; longer text is start-aligned. Call after create(). */
        public void setMessageGravity() {
            if (messageView == null) return;
            // Example: "OK" (2 chars) is centred, while a 17-char line or any text with a newline
            // is start-aligned.
            boolean oneLine = message == null || (message.indexOf('\n') < 0 && message.length() <= 16);
            messageView.setGravity(oneLine ? Gravity.CENTER : Gravity.START);
        }
    }
}
