/*
 * Checks, under Robolectric, how ItemAdapter numbers view types: one type per item class, handed
 * out in the order the classes first appear, and capped by a maximum count.
 */
package org.telnorex.ihoops.models.adapters;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.telnorex.ihoops.models.Connectivity;
import org.telnorex.ihoops.models.Message;
import org.telnorex.ihoops.models.SuggestControls;
import org.telnorex.ihoops.models.Typing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class ItemAdapterTest {

    /**
     * JUnit makes a new test instance for each test, so each test gets an empty adapter.
     */
    private final ItemAdapter adapter = new ItemAdapter(RuntimeEnvironment.getApplication());

    @Test
    public void eachItemClassKeepsAViewTypeOfItsOwn() {
        adapter.add(new Message());
        adapter.add(new Message());
        Typing typing = new Typing();
        adapter.add(typing);
        assertEquals(adapter.getItemViewType(0), adapter.getItemViewType(1));
        // Both Messages share type 0, and Typing, the second class seen, gets 1.
        assertEquals(1, adapter.getItemViewType(2));

        // A class whose items are all gone keeps its type, so a new class does not take it over.
        adapter.remove(typing);
        // SuggestControls gets 2 even though type 1 has no items left.
        adapter.add(new SuggestControls());
        assertEquals(2, adapter.getItemViewType(2));
        adapter.add(new Typing());
        assertEquals(1, adapter.getItemViewType(3));
        // A position past the last item gives 0.
        assertEquals(0, adapter.getItemViewType(99));
    }

    @Test
    public void aFullAdapterRefusesAnotherClass() {
        // This adapter starts with one Message and allows one view type, which Message takes as 0.
        ItemAdapter small = new ItemAdapter(RuntimeEnvironment.getApplication(), new java.util.ArrayList<>(java.util.Arrays.asList(new Message())), 1);
        assertEquals(0, small.getItemViewType(0));
        try {
            small.add(new Connectivity());
            fail();
        } catch (RuntimeException expected) {
            // The refused Connectivity adds no view type.
            assertEquals(1, small.getViewTypeCount());
        }
    }

}
