/*
 * Shows a bottom action sheet built in code inside the Dialog kept in the dialog field. Each call
 * to showAlertSheet builds the whole layout again. An optional title and buttons 1..n share one
 * rounded panel with 1 px dividers, and buttons[0] sits in its own rounded box below the panel.
 * Each button's click dismisses the sheet stored in the field, then runs that button's listener.
 */
package com.eldero.sunred.views.dialog.promptdialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldero.sunred.R;
import com.eldero.sunred.utils.CsUtil;

/**
 * 底部操作表：第一个按钮（取消）单独显示在最下面，其余按钮依次排在上面的面板里；
 * 点任一按钮先关闭操作表，再执行它的监听
 */
public class PromptDialog {
    private Activity activity;
    private Dialog dialog;

    public PromptDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * @param title      标题，为空时不显示标题行
     * @param cancelable 能否用返回键或点外部关闭
     * @param buttons    第一个为取消按钮
     */
    public void showAlertSheet(String title, boolean cancelable, PromptButton... buttons) {
        // Only one sheet is kept. An open one is dismissed before the field is replaced, and click
        // handlers read the field when clicked, so they act on the sheet currently stored there.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new Dialog(activity, R.style.CustomDialogStyle);
        int margin = dp(10);

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(margin, 0, margin, margin);

        LinearLayout panel = new LinearLayout(activity);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackground(roundBack());
        if (!TextUtils.isEmpty(title)) {
            TextView titleText = new TextView(activity);
            titleText.setText(title);
            titleText.setTextColor(Color.GRAY);
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            titleText.setGravity(Gravity.CENTER);
            titleText.setPadding(margin, margin, margin, margin);
            panel.addView(titleText);
        }
        for (int i = 1; i < buttons.length; i++) {
            // A divider is added before an item only when the panel already holds something, so
            // there is none at the top. Example with a title and buttons (Cancel, A, B): the panel
            // is title, line, A, line, B, with Cancel below it. Without a title the panel is A,
            // line, B.
            if (panel.getChildCount() > 0) {
                View line = new View(activity);
                line.setBackgroundColor(CsUtil.getColor(R.color.widgets_line));
                panel.addView(line, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
            }
            panel.addView(buttonView(buttons[i]), buttonParams());
        }
        // With no title and fewer than two buttons the panel stays empty and is not added.
        if (panel.getChildCount() > 0) {
            root.addView(panel);
        }
        // With zero buttons nothing more is added, so only the titled panel shows, if a title was
        // given.
        if (buttons.length > 0) {
            TextView cancel = buttonView(buttons[0]);
            cancel.setBackground(roundBack());
            LinearLayout.LayoutParams params = buttonParams();
            params.topMargin = margin;
            root.addView(cancel, params);
        }

        dialog.setContentView(root);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        Window window = dialog.getWindow();
        // The transparent window background lets the root's margins show around the rounded boxes.
        // Bottom gravity and full width keep the sheet on the lower edge of the screen.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    private TextView buttonView(final PromptButton button) {
        TextView view = new TextView(activity);
        view.setText(button.getText());
        view.setTextColor(button.getTextColor());
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        view.setGravity(Gravity.CENTER);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (button.getListener() != null) {
                    button.getListener().onClick(button);
                }
            }
        });
        return view;
    }

    private LinearLayout.LayoutParams buttonParams() {
        return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(52));
    }

    private GradientDrawable roundBack() {
        GradientDrawable back = new GradientDrawable();
        back.setColor(Color.WHITE);
        back.setCornerRadius(dp(10));
        return back;
    }

    private int dp(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                activity.getResources().getDisplayMetrics());
    }
}
