/*
 * Builds a one-button alert in code. Builder collects the message and an optional listener.
 * create() assembles a rounded panel with the centred message, a 1 px divider and a full-width
 * confirm button, and returns the dialog without showing it. The dialog cannot be closed with the
 * back key or by touching outside, so it closes only through the button or through code that
 * dismisses it.
 */
package com.eldero.sunred.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldero.sunred.R;
import com.eldero.sunred.utils.CsUtil;

/**
 * 只有一个“确定”按钮的提示框：点确定先关闭提示框，再回调按钮监听（点击时才读取监听，
 * 所以在show()之后设置的监听也有效）
 */
public class PerfectDialog extends Dialog {

    public PerfectDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        private Context context;
        private String title;
        private DialogInterface.OnClickListener positiveButtonClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * 提示内容
         */
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setPositiveButton(DialogInterface.OnClickListener listener) {
            this.positiveButtonClickListener = listener;
            return this;
        }

        /**
         * Each call builds a new dialog and view tree. The title is copied into the TextView here,
         * so calling setTitle after create does not change a dialog that already exists.
         */
        public PerfectDialog create() {
            final PerfectDialog dialog = new PerfectDialog(context, R.style.CustomDialogStyle);
            // dp truncates to int, so 16 dp at density 1.5 is 24 px. The message then gets 24 px
            // at the sides and 36 px above and below.
            int pad = dp(16);

            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setMinimumWidth(dp(260));
            GradientDrawable back = new GradientDrawable();
            back.setColor(CsUtil.getColor(R.color.widgets_dialog_back));
            back.setCornerRadius(dp(8));
            root.setBackground(back);

            TextView titleText = new TextView(context);
            titleText.setText(title);
            titleText.setTextColor(CsUtil.getColor(R.color.widgets_bar_text));
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            titleText.setGravity(Gravity.CENTER);
            titleText.setPadding(pad, pad * 3 / 2, pad, pad * 3 / 2);
            root.addView(titleText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));

            View line = new View(context);
            line.setBackgroundColor(CsUtil.getColor(R.color.widgets_line));
            root.addView(line, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));

            TextView positiveButton = new TextView(context);
            positiveButton.setText(R.string.widgets_ok);
            positiveButton.setTextColor(CsUtil.getColor(R.color.widgets_button_text));
            positiveButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            positiveButton.setGravity(Gravity.CENTER);
            // The dialog is dismissed before the callback runs. The callback receives the dialog
            // and BUTTON_POSITIVE.
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (positiveButtonClickListener != null) {
                        positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                }
            });
            root.addView(positiveButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(48)));

            dialog.setContentView(root);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            return dialog;
        }

        /**
         * Converts dp to pixels using the builder context's display metrics; the int cast drops
         * any fraction.
         */
        private int dp(int dp) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                    context.getResources().getDisplayMetrics());
        }
    }
}
