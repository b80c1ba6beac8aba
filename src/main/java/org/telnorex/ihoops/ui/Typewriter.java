/*
 * Types a text into the view one character per Handler step, then calls the listener. animateText
 * resets the text, index and listener, cancels any steps still queued and posts characterAdder,
 * which reposts itself until every prefix has been shown.
 */
package org.telnorex.ihoops.ui;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that types a text one character at a time and tells its AnimListener when done.
 */
public class Typewriter extends TextView {

    public interface AnimListener {
        void onAnimationEnd();
    }

    private CharSequence text;
    private int index;
    private long delay = 150L;
    private AnimListener listener;
    private Handler handler = new Handler();

    public Typewriter(Context context) {
        super(context);
    }

    public Typewriter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private Runnable characterAdder = new Runnable() {
        @Override
        public void run() {
            // For "abc" the steps show "", "a", "ab" and "abc", each delay apart. After the last
            // step index is 4, past the length, so the listener is called instead of another post.
            // The text must not be null.
            setText(text.subSequence(0, index++));
            if (index <= text.length()) {
                handler.postDelayed(characterAdder, delay);
            } else if (listener != null) {
                listener.onAnimationEnd();
            }
        }
    };

    /**
     * Types text from the start; listener may be null.
     */
    public void animateText(CharSequence text, AnimListener listener) {
        this.text = text;
        this.listener = listener;
        index = 0;
        setText("");
        handler.removeCallbacks(characterAdder);
        handler.postDelayed(characterAdder, delay);
    }

    public void setCharacterDelay(long millis) {
        delay = millis;
    }
}
