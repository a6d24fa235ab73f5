/*
 * Builds a loading dialog in code: a white rounded card holding a spinning progress circle and an
 * optional message line under it. Back presses and outside taps cannot cancel it, so it closes
 * only through dismiss. show starts the circle's animation and dismiss stops it before closing.
 */
package com.eldero.cs.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.CircularProgressDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 加载框：转圈的进度圈，下面可带一行提示文字
 */
public class LoadDialog extends Dialog {
    private CircularProgressDrawable progress;
    private TextView textView;

    public LoadDialog(Context context) {
        super(context);
        // Has to come before setContentView, since window features must be requested before
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        int pad = dp(context, 16);
        root.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(dp(context, 8));
        root.setBackground(bg);

        progress = new CircularProgressDrawable(context);
        progress.setStyle(CircularProgressDrawable.DEFAULT);
        ImageView imageView = new ImageView(context);
        imageView.setImageDrawable(progress);
        root.addView(imageView, new LinearLayout.LayoutParams(dp(context, 40), dp(context, 40)));

        textView = new TextView(context);
        textView.setTextColor(Color.DKGRAY);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setPadding(0, dp(context, 8), 0, 0);
        // The message line stays hidden and takes no space until setText is called.
        textView.setVisibility(View.GONE);
        root.addView(textView);

        setContentView(root);
        if (getWindow() != null) {
            // A transparent window background lets only the rounded white card show.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * 设置旋转颜色（颜色资源id）
     */
    public void setColorSchemeResources(int... colorResIds) {
        int[] colors = new int[colorResIds.length];
        for (int i = 0; i < colorResIds.length; i++) {
            // Each resource id is turned into a colour value, because the progress drawable takes
            // colours, not ids.
            colors[i] = ContextCompat.getColor(getContext(), colorResIds[i]);
        }
        progress.setColorSchemeColors(colors);
    }

    /**
     * 设置提示文字
     */
    public void setText(String text) {
        textView.setText(text);
        textView.setVisibility(View.VISIBLE);
    }

    @Override
    public void show() {
        super.show();
        // The animation starts only after the dialog is shown and is stopped again in dismiss.
        progress.start();
    }

    @Override
    public void dismiss() {
        progress.stop();
        super.dismiss();
    }

    private static int dp(Context context, int dp) {
        // The int cast rounds down, e.g. 16dp at density 1.5 gives 24px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }
}
