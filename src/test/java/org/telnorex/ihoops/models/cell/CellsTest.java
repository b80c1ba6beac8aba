/*
 * Binds each kind of item to its cell under Robolectric and checks the resulting views. It covers
 * the Connectivity status line in the current language, and the Message bubble's side, text and
 * padding along with its typed-out centred animation. It also covers the SuggestControls buttons.
 * The main looper is idled by hand to drive the animation.
 */
package org.telnorex.ihoops.models.cell;

import android.app.Application;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.telnorex.ihoops.R;
import org.telnorex.ihoops.manager.LocalizationManager;
import org.telnorex.ihoops.models.Connectivity;
import org.telnorex.ihoops.models.Message;
import org.telnorex.ihoops.models.SuggestControls;
import org.telnorex.ihoops.models.adapters.Item;
import org.telnorex.ihoops.models.adapters.ItemView;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CellsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Inflates and binds the item's cell, as ItemAdapter does. */
    private View bind(Item item) {
        // The cell is inflated against a FrameLayout parent, and initView runs before init(item)
        // binds the data.
        ItemView cell = (ItemView) item.getView(app, new FrameLayout(app));
        cell.initView();
        cell.init(item);
        return (View) cell;
    }

    private static String text(View cell, int id) {
        return ((TextView) cell.findViewById(id)).getText().toString();
    }

    @Test
    public void connectivityCellTellsWhetherDanIsOnline() {
        Connectivity connectivity = new Connectivity();
        // A new Connectivity is offline until setOnline(true) is called.
        assertEquals("[Dan is offline]", text(bind(connectivity), R.id.textView));
        connectivity.setOnline(true);
        assertEquals("[Dan is online]", text(bind(connectivity), R.id.textView));
        // The language is switched after the item already exists, and the Russian text appears on
        // rebinding, so the text is chosen at bind time.
        LocalizationManager.getInstance(app).setCurrentLang("ru");
        assertEquals("[Дэн в сети]", text(bind(connectivity), R.id.textView));
    }

    @Test
    public void messageCellShowsDansMineAndCentredLines() {
        Message message = new Message();
        message.setText("Hello?");
        // PADDING_TYPE_TOP gives the cell more top padding than bottom padding.
        message.setPaddingType(Message.PADDING_TYPE_TOP);
        View cell = bind(message);
        RelativeLayout.LayoutParams bubble = (RelativeLayout.LayoutParams) cell.findViewById(R.id.bg_view).getLayoutParams();
        assertEquals("Hello?", text(cell, R.id.textView));
        // A message that is not mine puts the bubble at the parent's left.
        assertTrue(bubble.getRule(RelativeLayout.ALIGN_PARENT_LEFT) != 0);
        assertTrue(cell.getPaddingTop() > cell.getPaddingBottom());

        message.setMine(true);
        cell = bind(message);
        bubble = (RelativeLayout.LayoutParams) cell.findViewById(R.id.bg_view).getLayoutParams();
        // A mine message gains a trailing space and a right-aligned bubble.
        assertEquals("Hello? ", text(cell, R.id.textView));
        assertTrue(bubble.getRule(RelativeLayout.ALIGN_PARENT_RIGHT) != 0);

        // A one-element array lets the lambda record that the animation has ended.
        boolean[] ended = {false};
        message.setCentredText(true);
        message.setAnimListener(() -> ended[0] = true);
        cell = bind(message);
        // The centred text is in textView2 at once, while textView fills in over time. After 450
        // ms it shows "He", and a second later it shows the full "Hello?" and the listener has
        // been called.
        assertEquals("Hello?", text(cell, R.id.textView2));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(450));
        assertEquals("He", text(cell, R.id.textView));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Hello?", text(cell, R.id.textView));
        assertTrue(ended[0]);
        // A centred message has no top padding, even though its padding type is still TOP.
        assertEquals(0, cell.getPaddingTop());
    }

    @Test
    public void suggestControlCellHidesAButtonWithoutTitle() {
        SuggestControls controls = new SuggestControls();
        controls.setTitle1("Yes");
        boolean[] clicked = {false};
        controls.setClickListener1(v -> clicked[0] = true);
        View cell = bind(controls);
        Button first = (Button) cell.findViewById(R.id.btn_answer_1);
        assertEquals("Yes", first.getText().toString());
        // With no second title, the second button is GONE.
        assertEquals(View.GONE, cell.findViewById(R.id.btn_answer_2).getVisibility());
        first.performClick();
        assertTrue(clicked[0]);
        controls.setTitle2("No");
        ((ItemView) cell).init(controls);
        // Calling init again on the same cell after setTitle2 makes the second button visible.
        assertEquals(View.VISIBLE, cell.findViewById(R.id.btn_answer_2).getVisibility());
    }

}
