/*
 * Builds small views in code for list and detail screens: spacer and divider rows, comment, time,
 * title and footer rows, expandable text, and tag chips inside a FlowLayout. The tag methods keep
 * the chosen BaseBean ids in a list that the caller owns and passes in. Their click handlers
 * change that list in place, and each chip shows whether it is chosen through its selected state
 * and text colour. The expandable-text methods use the TextView's selected flag as the expanded
 * state and leave drawing to CsUtil.setMoreText, which they run later through post.
 */
package com.eldero.sunred.beans;

import android.app.Activity;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldero.hyphenate.utils.EaseSmileUtils;
import com.eldero.sunred.R;
import com.eldero.sunred.utils.CsUtil;
import com.eldero.sunred.utils.ToastUtil;
import com.eldero.sunred.views.FlowLayout;

import java.util.ArrayList;

public class ViewBean {

    /**
     * setMinHeight and setMaxHeight take pixels, so this spacer is 30 px tall on any screen
     * density.
     */
    public static View getMargin(Activity context) {
        TextView margin = new TextView(context);
        margin.setMinHeight(30);
        margin.setMaxHeight(30);
        margin.setBackgroundResource(android.R.color.white);
        return margin;
    }

    public static View getLine(Activity context, int height) {
        TextView line = new TextView(context);
        line.setMinHeight(height);
        line.setMaxHeight(height);
        line.setBackgroundResource(R.color.main_back);
        return line;
    }

    /**
     * When name is present, the text starts with a prefix made from that name, and emoticons in
     * the whole string are turned into images. The span then colours only the prefix: for name
     * "ab" the prefix "    ab  回复：" is 11 characters long, so characters 0 to 10 are grey. Without
     * a name, data is set as plain text, with no emoticon parsing and no minimum height.
     */
    public static TextView getComment(Activity context, String name, String data) {
        TextView textView = new TextView(context);
        textView.setTextColor(CsUtil.getColor(R.color.main_dark));
        textView.setTextSize(18);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setBackgroundResource(android.R.color.white);
        if (!TextUtils.isEmpty(name)) {
            textView.setMinHeight((int) CsUtil.getDimension(R.dimen.main_height));
            String hint = "    " + name + "  回复：";
            Spannable msg = EaseSmileUtils.getSmiledText(context, hint + data);
            msg.setSpan(new ForegroundColorSpan(CsUtil.getColor(R.color.main_grad)), 0, hint.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            textView.setText(msg);
        } else {
            textView.setText(data);
        }
        return textView;
    }

    public static TextView getTime(Activity context, String data) {
        TextView textView = new TextView(context);
        textView.setTextColor(CsUtil.getColor(R.color.main_grad));
        textView.setTextSize(14);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setBackgroundResource(android.R.color.white);
        textView.setText(data);
        return textView;
    }

    /**
     * isTrue picks between a white background and main_none. The padding is in pixels.
     */
    public static TextView getTitle(Activity context, String string, boolean isTrue) {
        TextView textView = new TextView(context);
        textView.setTextColor(CsUtil.getColor(android.R.color.black));
        textView.setTextSize(14);
        textView.setMinHeight((int) CsUtil.getDimension(R.dimen.main_height));
        textView.setPadding(28, 8, 8, 8);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        if (isTrue)
            textView.setBackgroundResource(android.R.color.white);
        else
            textView.setBackgroundResource(R.color.main_none);
        textView.setText(string);
        return textView;
    }

    /**
     * This footer row shows fixed text for the end of a paged list.
     */
    public static TextView getBottom(Activity context) {
        TextView margin = new TextView(context);
        margin.setTextColor(CsUtil.getColor(android.R.color.black));
        margin.setTextSize(14);
        margin.setMinHeight((int) CsUtil.getDimension(R.dimen.main_height));
        margin.setPadding(28, 8, 8, 8);
        margin.setGravity(Gravity.CENTER);
        margin.setBackgroundResource(android.R.color.white);
        margin.setText("已全部加载完毕");
        return margin;
    }

    /**
     * The selected flag holds the expanded state and starts collapsed. The first render and the
     * click listener both run later through post, so taps made before that render do nothing. Each
     * tap flips the flag and renders the text again.
     */
    public static TextView getEllipsize(Activity context, String data) {
        TextView textView = new TextView(context);
        textView.setTextColor(CsUtil.getColor(R.color.main_grad));
        textView.setTextSize(14);
        textView.setMinHeight((int) CsUtil.getDimension(R.dimen.main_height));
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setSelected(false);
        textView.post(new Runnable() {
            @Override
            public void run() {
                CsUtil.setMoreText(context, textView, data, textView.isSelected());
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (textView.isSelected()) {
                            textView.setSelected(false);
                        } else {
                            textView.setSelected(true);
                        }
                        CsUtil.setMoreText(context, textView, data, textView.isSelected());
                    }
                });
            }
        });
        return textView;
    }

    /**
     * With empty data the more control is hidden and textView is left as it was. Otherwise taps on
     * more flip textView's selected flag and render the text again.
     */
    public static void setMoreText(Activity context, String data, TextView textView, TextView more) {
        if (!TextUtils.isEmpty(data)) {
            textView.setSelected(false);
            more.setVisibility(View.VISIBLE);
            textView.post(new Runnable() {
                @Override
                public void run() {
                    CsUtil.setMoreText(context, textView, more, data, textView.isSelected());
                    more.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (textView.isSelected()) {
                                textView.setSelected(false);
                            } else {
                                textView.setSelected(true);
                            }
                            CsUtil.setMoreText(context, textView, more, data, textView.isSelected());
                        }
                    });
                }
            });
        } else {
            more.setVisibility(View.GONE);
        }
    }

    /**
     * Chips allow multiple choices, with at most count chosen. Removing a choice is always
     * allowed. Adding one when ids already holds count entries shows a toast and changes nothing:
     * with count 3 and three chosen, a fourth tap only shows the toast. Only the tapped chip is
     * updated. Ids passed in beforehand are shown as chosen even if there are more than count of
     * them.
     */
    public static void setFlowCount(Activity context, FlowLayout flow, ArrayList<BaseBean> list, ArrayList<String> ids, int count) {
        flow.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            BaseBean baseBean = list.get(i);
            View view = View.inflate(context, R.layout.item_flow, null);
            TextView text = (TextView) view.findViewById(R.id.textView);
            text.setText(baseBean.name);
            if (ids.contains(baseBean.id)) {
                text.setSelected(true);
                text.setTextColor(CsUtil.getColor(android.R.color.white));
            } else {
                text.setSelected(false);
                text.setTextColor(CsUtil.getColor(R.color.main_dark));
            }
            text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (ids.contains(baseBean.id)) {
                        ids.remove(baseBean.id);
                        text.setSelected(false);
                        text.setTextColor(CsUtil.getColor(R.color.main_dark));
                    } else {
                        if (ids.size() >= count) {
                            ToastUtil.showToastN("最多选择" + count + "个标签");
                            return;
                        }
                        ids.add(baseBean.id);
                        text.setSelected(true);
                        text.setTextColor(CsUtil.getColor(android.R.color.white));
                    }
                }
            });
            flow.addView(view);
        }
    }

    /**
     * Chips allow one choice. A tap replaces ids with the tapped id, then rebuilds every chip so
     * the one chosen before is shown as unchosen. Tapping the chip that is already chosen keeps it
     * chosen.
     */
    public static void setFlowCount(Activity context, FlowLayout flow, ArrayList<BaseBean> list, ArrayList<String> ids) {
        flow.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            BaseBean baseBean = list.get(i);
            View view = View.inflate(context, R.layout.item_flow, null);
            TextView text = (TextView) view.findViewById(R.id.textView);
            text.setText(baseBean.name);
            if (ids.contains(baseBean.id)) {
                text.setSelected(true);
                text.setTextColor(CsUtil.getColor(android.R.color.white));
            } else {
                text.setSelected(false);
                text.setTextColor(CsUtil.getColor(R.color.main_dark));
            }
            text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ids.clear();
                    ids.add(baseBean.id);
                    setFlowCount(context, flow, list, ids);
                }
            });
            flow.addView(view);
        }
    }

    /**
     * These chips only display tags and have no click handling.
     */
    public static void setFlowView(Activity context, LinearLayout flowlayout, ArrayList<String> list) {
        flowlayout.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            View view = View.inflate(context, R.layout.item_flow_hint, null);
            TextView text = (TextView) view.findViewById(R.id.flow_tag);
            text.setText(list.get(i));
            flowlayout.addView(view);
        }
    }
}
