/*
 * Exercises the StoryManager that getInstance hands out for the Robolectric application against
 * the story data it loads. The tests cover loading per language, clearing suggestions from a block
 * or a checkpoint, ordered unique custom values, delaying a block with an alarm, and the
 * activation flag. setUp calls clearHistory before every test, so each one starts from a cleared
 * history rather than from what an earlier test left behind. The tests that switch language or
 * activate the app rely on that reset.
 */
package org.telnorex.ihoops.manager;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.telnorex.ihoops.models.MessageBlock;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StoryManagerTest {

    private Application app;
    private StoryManager manager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        manager = StoryManager.getInstance(app);
        manager.clearHistory();
    }

    /**
     * Reads the block from the manager's own story JSON under key, so the tests run on real story
     * entries such as "hall" and "areyouhere" rather than on hand-made ones.
     */
    private MessageBlock block(String key) {
        MessageBlock block = new MessageBlock();
        block.deserialize(manager.getStoryBlocks().optJSONObject(key));
        return block;
    }

    @Test
    public void loadsTheStoryOfTheCurrentLanguage() {
        assertEquals("connecting", manager.getStartingBlockKey());
        assertEquals("Connecting...", block("connecting").getText());

        // The test calls clearHistory after switching language, and only then expects the Russian
        // text for the same key.
        LocalizationManager.getInstance(app).setCurrentLang("ru");
        manager.clearHistory();
        assertEquals("Соединение...", block("connecting").getText());
    }

    @Test
    public void suggestionsClearFromTheIndexOfABlock() {
        manager.addSuggestion("Who are you?", "help");
        manager.addSuggestion("Open the door", "areyouhere");
        manager.addSuggestion("later", "later");
        // Indexes follow the order of adding: help is 0, areyouhere is 1 and later is 2.
        assertEquals(1, manager.suggestionIndexes().optInt("areyouhere"));

        // Clearing from areyouhere (index 1) drops it and every suggestion added after it, so only
        // help at index 0 is left in both maps.
        manager.clearProgresFrom(block("areyouhere"));
        assertEquals("{\"help\":\"Who are you?\"}", manager.suggestions().toString());
        assertEquals("{\"help\":0}", manager.suggestionIndexes().toString());

        // A block without an index clears everything.
        manager.clearProgresFrom(block("hello"));
        assertEquals(0, manager.suggestions().length());
    }

    @Test
    public void customValuesStayUniqueInTheirOrder() {
        manager.addCustomValue("trust=1");
        manager.addCustomValue("door=0");
        manager.addCustomValue("trust=1");
        // The second "trust=1" is not added again, and the order in which values were first added
        // is kept.
        assertEquals(Arrays.asList("trust=1", "door=0"), manager.getCustomValues());
        manager.removeCustomValue("trust=1");
        assertEquals(Collections.singletonList("door=0"), manager.getCustomValues());
        manager.clearCustomValues();
        assertTrue(manager.getCustomValues().isEmpty());
    }

    @Test
    public void onlyCheckpointBlocksAreCheckpointsAndTheProgressClearsFromThere() {
        manager.addSuggestion("Who are you?", "help");
        manager.addSuggestion("Open the door", "areyouhere");
        // Clearing with no checkpoint set, and clearing again after setting help (not a checkpoint
        // block), both leave the two suggestions in place.
        manager.clearProgressFromCheckPoint();
        manager.setCheckPoint(block("help"), app);
        manager.clearProgressFromCheckPoint();
        assertEquals(2, manager.suggestions().length());

        // areyouhere is taken as a checkpoint, so clearing from it removes it and keeps help, just
        // as clearProgresFrom did in the test above.
        manager.setCheckPoint(block("areyouhere"), app);
        manager.clearProgressFromCheckPoint();
        assertEquals("{\"help\":\"Who are you?\"}", manager.suggestions().toString());
    }

    @Test
    public void aScheduledBlockStaysDelayedAfterItsDelayIsCancelled() {
        assertFalse(manager.isStoryBlockDelayed("hall"));
        // now is read before scheduling, so a delay of at least now + 60000 means the stored time
        // lies at least 60000 ms after the call.
        long now = System.currentTimeMillis();
        manager.scheduleBlock(block("hall"));
        assertTrue(manager.isStoryBlockDelayed("hall"));
        assertEquals("areyouhere", manager.getNextStoryBlockKey());
        assertTrue(manager.getStoryBlockDelay() >= now + 60000);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The alarm that scheduleBlock registers fires exactly at the stored delay time.
        assertEquals(manager.getStoryBlockDelay(), shadowOf(alarms).peekNextScheduledAlarm().triggerAtTime);

        // Cancelling resets the next key to null and the delay to 0, but hall stays marked as
        // delayed until setStoryNoTDelayed clears that mark.
        manager.cancelBlockDelay();
        assertNull(manager.getNextStoryBlockKey());
        assertEquals(0, manager.getStoryBlockDelay());
        assertTrue(manager.isStoryBlockDelayed("hall"));
        manager.setStoryNoTDelayed("hall");
        assertFalse(manager.isStoryBlockDelayed("hall"));
    }

    @Test
    public void theGameIsNotActivatedOnAFreshInstall() {
        assertFalse(manager.isAppActiviated(app));
        manager.activateApp(true);
        assertTrue(manager.isAppActiviated(app));
        // clearHistory also resets the activation flag.
        manager.clearHistory();
        assertFalse(manager.isAppActiviated(app));
    }
}
