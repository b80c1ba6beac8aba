/*
 * Shows an animated typing label whose trailing dots cycle while the cell is in a window. A
 * Handler bound to the creating thread's looper repeatedly runs one shared runnable, which moves
 * the label forward one state per run. startAnimateTyping is called from init and from
 * onAttachedToWindow, and it removes any pending run before posting, so binding or reattaching
 * never stacks two loops. onDetachedFromWindow cancels the pending run, which ends the loop.
 */
package org.telnorex.ihoops.models.cell;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.telnorex.ihoops.R;
import org.telnorex.ihoops.manager.LocalizationManager;
import org.telnorex.ihoops.models.adapters.Item;
import org.telnorex.ihoops.models.adapters.ItemView;
import org.telnorex.ihoops.ui.Utils;

/**
 * Typing Cell
 */
public class TypingCell extends RelativeLayout implements ItemView {

    private TextView textView;

    @SuppressWarnings("UnusedDeclaration")
    public TypingCell(Context context) {
        super(context);
    }

    @SuppressWarnings("UnusedDeclaration")
    public TypingCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("UnusedDeclaration")
    public TypingCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void initView() {
        textView = (TextView) findViewById(R.id.tv_animated);
        // The italic font is applied once here and is kept across binds.
        Utils.setItalicFont(getContext(), textView);
    }

    @Override
    public void init(Item item) {

        startAnimateTyping();

    }

    @Override
    public void setPosition(int position) {

    }


    private Handler mHandler = new Handler();

    private void startAnimateTyping() {
        // Without this removal, each init would start another self-reposting chain, and the dots
        // would advance faster with every bind.
        mHandler.removeCallbacks(runnable);
        mHandler.postDelayed(runnable, 250L);
    }

    // Cycles the typing label through zero to three trailing dots
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {

            // The string is fetched on every tick, so the comparisons below match the current
            // localized text.
            final String aPartnerIsTyping = LocalizationManager.getInstance(getContext()).getStringFor("typing");
            // With localized text T, the label goes from empty to T, then "T .", "T ..", "T ...",
            // and back to T. Text matching none of these states is left as it is, while the loop
            // keeps re-posting.
            if (textView.getText() == null || textView.getText().length() == 0) {
                textView.setText(aPartnerIsTyping);
            } else if (textView.getText().equals(aPartnerIsTyping)) {
                textView.setText(aPartnerIsTyping + " .");
            } else if (textView.getText().equals(aPartnerIsTyping + " .")) {
                textView.setText(aPartnerIsTyping + " ..");
            } else if (textView.getText().equals(aPartnerIsTyping + " ..")) {
                textView.setText(aPartnerIsTyping + " ...");
            } else if (textView.getText().equals(aPartnerIsTyping + " ...")) {
                textView.setText(aPartnerIsTyping);
            }

            // The runnable re-posts itself every 250 ms until the cell leaves the window. A full
            // cycle of four states takes 1 s.
            mHandler.postDelayed(runnable, 250L);
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAnimateTyping();
    }

    @Override
    protected void onDetachedFromWindow() {
        // The pending run is removed before super, so no queued tick runs after the view leaves
        // the window.
        mHandler.removeCallbacks(runnable);
        super.onDetachedFromWindow();
    }
}
