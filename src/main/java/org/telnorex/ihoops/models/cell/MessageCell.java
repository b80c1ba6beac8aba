/*
 * Lays out one chat message item in one of three styles: centred, own, or received. initView
 * caches the bubble container, the Typewriter text view, a second text view and the callout image,
 * and init needs all of them. init sets padding from the item's padding type, then places the
 * bubble by changing RelativeLayout rules on it. Each branch removes the two rules the other
 * branches add, so a reused cell ends with exactly one of the three alignment rules. A centred
 * message animates its text only once and records that on the message itself.
 */
package org.telnorex.ihoops.models.cell;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.telnorex.ihoops.R;
import org.telnorex.ihoops.models.Message;
import org.telnorex.ihoops.models.adapters.Item;
import org.telnorex.ihoops.models.adapters.ItemView;
import org.telnorex.ihoops.ui.Typewriter;
import org.telnorex.ihoops.ui.Utils;

/**
 * Message Cell
 */
public class MessageCell extends RelativeLayout implements ItemView {
    private ImageView imgView;
    private RelativeLayout bg_view;
    private Typewriter textView;
    private TextView textView2;

    @SuppressWarnings("UnusedDeclaration")
    public MessageCell(Context context) {
        super(context);
    }

    @SuppressWarnings("UnusedDeclaration")
    public MessageCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("UnusedDeclaration")
    public MessageCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void initView() {
        bg_view = (RelativeLayout) findViewById(R.id.bg_view);
        textView = (Typewriter) findViewById(R.id.textView);
        textView2 = (TextView) findViewById(R.id.textView2);
        Utils.setFont(getContext(), textView);
        imgView = (ImageView) findViewById(R.id.imageView);
    }

    @Override
    public void init(Item item) {
        Message message = (Message) item;

        // getDimension returns a float pixel size, and the int cast truncates it toward zero.
        int fivePx = (int) getResources()
                .getDimension(R.dimen.five_dimens);
        int thirtyPx = (int) getResources()
                .getDimension(R.dimen.thirty_dimens);
        // Side padding is always five_dimens; the type only decides whether the top, the bottom or
        // both get thirty_dimens. A type matching none of the four constants leaves the padding
        // from the previous bind.
        if (message.getPaddingType() == Message.PADDING_TYPE_TOP) {
            this.setPadding(fivePx, thirtyPx, fivePx, fivePx);
        } else if (message.getPaddingType() == Message.PADDING_TYPE_BOTTOM) {
            this.setPadding(fivePx, fivePx, fivePx, thirtyPx);
        } else if (message.getPaddingType() == Message.PADDING_TYPE_BOTH) {
            this.setPadding(fivePx, thirtyPx, fivePx, thirtyPx);
        } else if (message.getPaddingType() == Message.PADDING_TYPE_NONE) {
            this.setPadding(fivePx, fivePx, fivePx, fivePx);
        }
        // This is cleared on every bind, so only the centred branch leaves text in the second
        // view.
        textView2.setText("");
        if (message.isCentredText()) {

            // remove callout
            imgView.setBackground(null);
            // align the view
            RelativeLayout.LayoutParams lp = (LayoutParams) bg_view.getLayoutParams();
            lp.removeRule(ALIGN_PARENT_RIGHT);
            lp.removeRule(ALIGN_PARENT_LEFT);
            lp.addRule(CENTER_IN_PARENT);

            // remove padding
            this.setPadding(0, 0, 0, 0);

            // add text
            textView.setTextColor(Color.parseColor("#FF1D8E04"));
            textView2.setText(message.getText());
            // The message's animation flag limits the typewriter effect to the first bind, which
            // animates with a character delay of 150 and sets the flag. Later binds of the same
            // message, such as after scrolling back, set the full text directly.
            if (!message.isAnimationStart()) {
                textView.setCharacterDelay(150L);
                message.setAnimationStart(true);
                textView.animateText(message.getText(), message.getAnimListener());
            } else {
                textView.setText(" " + message.getText() + "    ");
            }
            // The other two branches reset gravity to NO_GRAVITY, because a recycled cell may
            // still carry this centring.
            textView.setGravity(Gravity.CENTER);
        } else if (message.isMine()) {
            // Replaces any callout a previous bind set or cleared, so own and received bubbles
            // always get their own drawable.
            imgView.setBackgroundResource(R.drawable.sent_msg_callout);

            // set text align
            RelativeLayout.LayoutParams lp = (LayoutParams) bg_view.getLayoutParams();
            // Removing the centre and left rules first stops a recycled centred or received layout
            // from conflicting with the right alignment.
            lp.removeRule(CENTER_IN_PARENT);
            lp.removeRule(ALIGN_PARENT_LEFT);
            lp.addRule(ALIGN_PARENT_RIGHT);

            // set text color
            textView.setTextColor(Color.parseColor("#ff6b6a"));

            // set text content
            textView.setText(message.getText() + " ");
            textView.setGravity(Gravity.NO_GRAVITY);
        } else {
            imgView.setBackgroundResource(R.drawable.received_msg_callout);

            // set text align
            RelativeLayout.LayoutParams lp = (LayoutParams) bg_view.getLayoutParams();
            // These mirror the own-message branch, anchoring the bubble to the left instead.
            lp.removeRule(ALIGN_PARENT_RIGHT);
            lp.removeRule(CENTER_IN_PARENT);
            lp.addRule(ALIGN_PARENT_LEFT);

            // set text color
            textView.setTextColor(Color.parseColor("#99c1cd"));

            // set text content
            textView.setText(message.getText());
            textView.setGravity(Gravity.NO_GRAVITY);
        }

    }

    /**
     * This cell does not use the position.
     */
    @Override
    public void setPosition(int position) {

    }
}
