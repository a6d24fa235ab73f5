/*
 * Builds a centred dialog with a title, three optional HTML message lines and up to two buttons,
 * which back presses and outside taps cannot close. Callers chain the Builder's setters to record
 * texts and listeners, then call create(). create() inflates the layout, hides the title and any
 * button whose text is empty, parses the message texts as HTML and wires each clickable view to
 * its listener. Each create() also stores the new dialog in a static field, so that field holds
 * the most recently created dialog.
 */
package com.eldero.sunred.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.eldero.sunred.R;
import android.support.percent.PercentRelativeLayout;

/**
 * Adds no behaviour beyond Dialog; all setup of content, window and listeners happens in
 * Builder.create().
 */
public class Custom3Dialog extends Dialog {
    public Custom3Dialog(Context context) {
        super(context);
    }

    public Custom3Dialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Static, so each create() replaces it; listeners report the dialog built by their own
     * create() call.
     */
    private static Custom3Dialog dialog;
    private static TextView nameText;

    /**
     * Collects texts and listeners without touching any view until create(), so setters may be
     * called in any order, and a later call to the same setter replaces the earlier value.
     */
    public static class Builder {
        private Context context = null;
        private String title, msg, msg1, msg2;
        /**
         * One listener shared by all three message lines: every setMsg, setMsg1 or setMsg2
         * overload that takes a listener overwrites it, so the last such call wins for all three
         * lines.
         */
        private DialogInterface.OnClickListener msgButtonClickListener;
        private String positiveButtonText;
        private String negativeButtonText;
        /**
         * Filled in by create() and reassigned on each call, so after a second create() they refer
         * to the newer dialog's views.
         */
        private TextView msgText, msg1Text, msg2Text;
        private TextView qd_text, qx_text;
        private TextView titleText;
        private PercentRelativeLayout qd_layout, qx_layout;

        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMsg(int msg, DialogInterface.OnClickListener listener) {
            this.msg = (String) context.getText(msg);
            this.msgButtonClickListener = listener;
            return this;
        }

        public Builder setMsg(String msg, DialogInterface.OnClickListener listener) {
            this.msg = msg;
            this.msgButtonClickListener = listener;
            return this;
        }

        public Builder setMsg1(int msg) {
            this.msg1 = (String) context.getText(msg);
            return this;
        }

        public Builder setMsg1(String msg) {
            this.msg1 = msg;
            return this;
        }

        public Builder setMsg2(int msg) {
            this.msg2 = (String) context.getText(msg);
            return this;
        }

        public Builder setMsg2(String msg) {
            this.msg2 = msg;
            return this;
        }

        public Builder setMsg1(int msg, DialogInterface.OnClickListener listener) {
            this.msg1 = (String) context.getText(msg);
            this.msgButtonClickListener = listener;
            return this;
        }

        public Builder setMsg1(String msg, DialogInterface.OnClickListener listener) {
            this.msg1 = msg;
            this.msgButtonClickListener = listener;
            return this;
        }

        public Builder setMsg2(int msg, DialogInterface.OnClickListener listener) {
            this.msg2 = (String) context.getText(msg);
            this.msgButtonClickListener = listener;
            return this;
        }

        public Builder setMsg2(String msg, DialogInterface.OnClickListener listener) {
            this.msg2 = msg;
            this.msgButtonClickListener = listener;
            return this;
        }

        public Builder setPositiveButton(int positiveButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.positiveButtonText = (String) context
                    .getText(positiveButtonText);
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(int negativeButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.negativeButtonText = (String) context
                    .getText(negativeButtonText);
            this.negativeButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        public Custom3Dialog create() {
            // The style supplies the dialog frame, and the content comes from dialog_currency_3,
            // so every id looked up below must exist in that layout, or findViewById returns null
            // and the calls on it throw.
            final Custom3Dialog dialog = new Custom3Dialog(context, R.style.CustomDialogStyle);
            Custom3Dialog.dialog = dialog;
            dialog.setContentView(R.layout.dialog_currency_3);

            titleText = (TextView) dialog.findViewById(R.id.title_text);
            msgText = (TextView) dialog.findViewById(R.id.msg_text);
            msg1Text = (TextView) dialog.findViewById(R.id.msg1_text);
            msg2Text = (TextView) dialog.findViewById(R.id.msg2_text);

            // An empty or null title removes the title view (GONE), so it takes no space.
            if (TextUtils.isEmpty(title)) titleText.setVisibility(View.GONE);
            else titleText.setText(title);

            // The line is made visible only when there is text; an empty msg leaves the view at
            // whatever visibility the layout gives it. The text is parsed as HTML, so a literal
            // "<" must be written as &lt;, and tags such as <b> render as styling.
            if (!TextUtils.isEmpty(msg)) {
                msgText.setVisibility(View.VISIBLE);
                msgText.setText(Html.fromHtml(msg));
            }
            // The click listener is attached whenever a message listener was set, even if msg is
            // empty. This line reports BUTTON_POSITIVE, msg1 BUTTON_NEGATIVE and msg2
            // BUTTON_NEUTRAL, which is how the single shared listener tells the three lines apart.
            if (msgButtonClickListener != null)
                msgText.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        msgButtonClickListener.onClick(dialog,
                                DialogInterface.BUTTON_POSITIVE);
                    }
                });

            if (!TextUtils.isEmpty(msg1)) {
                msg1Text.setVisibility(View.VISIBLE);
                msg1Text.setText(Html.fromHtml(msg1));
            }
            if (msgButtonClickListener != null)
                msg1Text.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        msgButtonClickListener.onClick(dialog,
                                DialogInterface.BUTTON_NEGATIVE);
                    }
                });

            if (!TextUtils.isEmpty(msg2)) {
                msg2Text.setVisibility(View.VISIBLE);
                msg2Text.setText(Html.fromHtml(msg2));
            }
            if (msgButtonClickListener != null)
                msg2Text.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        msgButtonClickListener.onClick(dialog,
                                DialogInterface.BUTTON_NEUTRAL);
                    }
                });

            Window window = dialog.getWindow();
            window.setGravity(Gravity.CENTER);
            window.setWindowAnimations(R.style.AnimationZoomStyle);
            // Full screen width with height fitted to the content, centred by the gravity set
            // above.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            // Back presses and outside taps cannot close the dialog, so closing must come from a
            // listener calling dismiss() on the dialog it receives. Nothing here dismisses it
            // automatically.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            // An empty or null text hides the button (GONE) and ignores its listener. A text
            // without a listener shows the button with no click handler set here, so tapping it
            // does nothing.
            if (!TextUtils.isEmpty(positiveButtonText)) {
                ((Button) dialog.findViewById(R.id.positiveButton))
                        .setText(positiveButtonText);
                if (positiveButtonClickListener != null)
                    ((Button) dialog.findViewById(R.id.positiveButton))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    positiveButtonClickListener.onClick(dialog,
                                            DialogInterface.BUTTON_POSITIVE);
                                }
                            });
            } else
                dialog.findViewById(R.id.positiveButton).setVisibility(View.GONE);

            // Same rule for the negative button, which reports BUTTON_NEGATIVE to its own
            // listener, separate from the message-line listener.
            if (!TextUtils.isEmpty(negativeButtonText)) {
                ((Button) dialog.findViewById(R.id.negativeButton))
                        .setText(negativeButtonText);
                if (negativeButtonClickListener != null)
                    ((Button) dialog.findViewById(R.id.negativeButton))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    negativeButtonClickListener.onClick(dialog,
                                            DialogInterface.BUTTON_NEGATIVE);
                                }
                            });
            } else
                dialog.findViewById(R.id.negativeButton).setVisibility(View.GONE);

            // Returned without being shown; the caller must call show().
            return dialog;
        }
    }
}
