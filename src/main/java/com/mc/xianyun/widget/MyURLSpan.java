/*
 * Clickable span that draws linked text in the link color without an underline. While the caller's
 * pressed flag is set, the background is the comment color; otherwise it is transparent. A click
 * parses mUrl as an integer user id and opens ProfileActivity with it as "p_uid". mUrl must
 * therefore be numeric.
 */
package com.mc.xianyun.widget;

import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.mc.xianyun.R;
import com.mc.xianyun.ui.ProfileActivity;

public class MyURLSpan extends ClickableSpan {

    private boolean mIsPressed;
    private String mUrl;
    private int mPressedBackgroundColor;
    private Context mContext;

    public MyURLSpan(String url, Context context) {
        mUrl = url;
        this.mContext = context;
        mPressedBackgroundColor = mContext.getResources().getColor(R.color.bg_comment);
    }

    /**
     * Takes effect only when the text is next redrawn, since the flag is read in updateDrawState.
     */
    public void setPressed(boolean isSelected) {
        mIsPressed = isSelected;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(mContext.getResources().getColor(R.color.link));
        ds.bgColor = mIsPressed ? mPressedBackgroundColor : mContext.getResources().getColor(R.color.transparent);
        ds.setUnderlineText(false);
    }

    @Override
    public void onClick(View widget) {
        Intent t = new Intent(mContext, ProfileActivity.class);
        // Integer.valueOf throws NumberFormatException if mUrl is not a whole number.
        t.putExtra("p_uid", Integer.valueOf(mUrl));
        mContext.startActivity(t);
    }

}
