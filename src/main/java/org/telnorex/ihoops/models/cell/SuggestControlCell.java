/*
 * Shows up to two suggested answers as buttons for a SuggestControls item. initView finds both
 * buttons and applies the app font, and init needs those fields. init shows or hides each button
 * according to whether its title is null and attaches a click handler. A tap first plays the
 * suggest-select sound through PlayerManager, then passes the view to the item's own listener for
 * that button.
 */
package org.telnorex.ihoops.models.cell;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import org.telnorex.ihoops.R;
import org.telnorex.ihoops.manager.PlayerManager;
import org.telnorex.ihoops.models.SuggestControls;
import org.telnorex.ihoops.models.adapters.Item;
import org.telnorex.ihoops.models.adapters.ItemView;
import org.telnorex.ihoops.ui.Utils;

/**
 * Control Cell
 */
public class SuggestControlCell extends RelativeLayout implements ItemView {

    private Button btn_1;
    private Button btn_2;

    @SuppressWarnings("UnusedDeclaration")
    public SuggestControlCell(Context context) {
        super(context);
    }

    @SuppressWarnings("UnusedDeclaration")
    public SuggestControlCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("UnusedDeclaration")
    public SuggestControlCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void initView() {
        btn_1 = (Button) findViewById(R.id.btn_answer_1);
        btn_2 = (Button) findViewById(R.id.btn_answer_2);
        // The font is applied once per view here, because the same buttons stay in place across
        // later init calls.
        Utils.setFont(getContext(), btn_1);
        Utils.setFont(getContext(), btn_2);
    }

    @Override
    public void init(final Item item) {
        final SuggestControls suggestControls = (SuggestControls) item;

        // A null title hides the button with GONE, so it takes no space in the layout. A title
        // shows it again, as a recycled cell may have hidden it.
        if (suggestControls.getTitle1() != null) {
            btn_1.setVisibility(View.VISIBLE);
            btn_1.setText(suggestControls.getTitle1());
            // Each bind installs a new listener that captures this item, so a recycled button
            // always answers for the current item and not a previous one.
            btn_1.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    PlayerManager.getInstance().playEffect(
                            getContext(),
                            PlayerManager.EFFECT_SUGEEST_SELECT);
                    // The item's listener is read at tap time, not bind time. A null
                    // getClickListener1 therefore fails only when the button is pressed.
                    suggestControls.getClickListener1()
                            .onClick(view);
                }
            });
        } else {
            // A hidden button keeps its old text and listener, which the next item with a non-null
            // title replaces.
            btn_1.setVisibility(View.GONE);
        }
        if (suggestControls.getTitle2() != null) {
            btn_2.setVisibility(View.VISIBLE);
            btn_2.setText(suggestControls.getTitle2());
            // Same pattern as the first button, using the second title and listener.
            btn_2.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    PlayerManager.getInstance().playEffect(
                            getContext(),
                            PlayerManager.EFFECT_SUGEEST_SELECT);
                    suggestControls.getClickListener2()
                            .onClick(view);
                }
            });

        } else {
            btn_2.setVisibility(View.GONE);
        }
    }

    /**
     * This cell does not use the position.
     */
    @Override
    public void setPosition(int position) {

    }
}
