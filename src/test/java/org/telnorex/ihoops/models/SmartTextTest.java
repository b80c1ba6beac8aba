/*
 * Checks, under Robolectric, how SmartText keeps or drops tagged lines according to the custom
 * values held in the manager, which setUp clears before each test.
 */
package org.telnorex.ihoops.models;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.telnorex.ihoops.manager.StoryManager;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SmartTextTest {

    private StoryManager manager;

    @Before
    public void setUp() {
        manager = StoryManager.getInstance(RuntimeEnvironment.getApplication());
        manager.clearHistory();
    }

    private String actual(String text) {
        SmartText smartText = new SmartText();
        smartText.parseText(text);
        return smartText.getActualText(manager);
    }

    @Test
    public void taggedLinesShowOnlyWhenTheirCustomValuesMatch() {
        // Each "!!<<!!" is followed by "####" conditions, up to the newline, that gate the next
        // line, and "&&" requires all of them. Trusted needs trust=1, Doubted needs trust=0, Both
        // needs trust=1 and door=1, and Always has no condition.
        String text = "Always!!<<!!####trust=1\nTrusted!!<<!!####trust=0\nDoubted!!<<!!####trust=1&&door=1\nBoth";
        // A "=0" tag also passes while its "=1" value is absent.
        assertEquals("Always\nDoubted", actual(text));
        manager.addCustomValue("trust=1");
        assertEquals("Always\nTrusted", actual(text));
        manager.addCustomValue("door=1");
        assertEquals("Always\nTrusted\nBoth", actual(text));
    }

    @Test
    public void textWithoutTheSeparatorStaysAsItIs() {
        // Without "!!<<!!", a "####" line is kept as plain text.
        assertEquals("One\n####trust=1\nTwo", actual("One\n####trust=1\nTwo"));
    }

}
