/*
 * Describes one chat bubble: its text, whether it is the user's own, centring, padding and
 * typewriter-animation settings. Values are only stored and returned here; getView inflates
 * message_cell unattached and leaves binding these fields to other code.
 */
package org.telnorex.ihoops.models;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.telnorex.ihoops.R;
import org.telnorex.ihoops.ui.Typewriter;

public class Message extends BaseObject {

    private String text;
    private boolean mine;
    private boolean centredText;
    /**
     * animationStart and animListener are stored as given and read back unchanged; nothing in this
     * class starts or stops an animation.
     */
    private boolean animationStart;
    private int paddingType;

    private Typewriter.AnimListener animListener;

    /**
     * Padding codes are not final; a new Message has paddingType 0, the same as PADDING_TYPE_NONE,
     * until setPaddingType is called.
     */
    public static int PADDING_TYPE_NONE = 0;
    public static int PADDING_TYPE_TOP = 1;
    public static int PADDING_TYPE_BOTTOM = 2;
    public static int PADDING_TYPE_BOTH = 3;

    @Override
    public View getView(Context context, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.message_cell, parent, false);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isMine() {
        return mine;
    }

    public void setMine(boolean mine) {
        this.mine = mine;
    }

    public boolean isCentredText() {
        return centredText;
    }

    public void setCentredText(boolean centredText) {
        this.centredText = centredText;
    }

    public boolean isAnimationStart() {
        return animationStart;
    }

    public void setAnimationStart(boolean animationStart) {
        this.animationStart = animationStart;
    }

    public Typewriter.AnimListener getAnimListener() {
        return animListener;
    }

    public void setAnimListener(Typewriter.AnimListener animListener) {
        this.animListener = animListener;
    }

    public int getPaddingType() {
        return paddingType;
    }

    public void setPaddingType(int paddingType) {
        this.paddingType = paddingType;
    }

}
