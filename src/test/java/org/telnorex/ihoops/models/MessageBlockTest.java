/*
 * Checks, with plain JUnit and no Android runtime, how MessageBlock.deserialize reads a block's
 * JSON: which fields are taken for each type, and what absent fields turn into.
 */
package org.telnorex.ihoops.models;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class MessageBlockTest {

    private static MessageBlock deserialize(String json) throws Exception {
        MessageBlock block = new MessageBlock();
        block.deserialize(new JSONObject(json));
        return block;
    }

    @Test
    public void aSimpleBlockGoesOnUnderNextStoryBlockKey() throws Exception {
        // In a simple block (type 1), nextStoryBlockKey is what getNextStoryBlockKey1 returns, so
        // the nextStoryBlockKey1 value "ignored" is passed over.
        MessageBlock block = deserialize("{\"storyBlockKey\": \"hall\", \"type\": 1, \"storyBlock\": \"Hi\","
                + " \"nextStoryBlockKey1\": \"ignored\", \"nextStoryBlockKey\": \"next\", \"nextStoryBlockDelay\": 60,"
                + " \"customKeyValue\": {\"trust\": \"1\"}}");
        assertEquals(MessageBlock.BLOCK_SIMPLE, block.getType());
        assertEquals("hall", block.getStoryBlockKey());
        assertEquals("Hi", block.getText());
        assertEquals("next", block.getNextStoryBlockKey1());
        assertEquals(60, block.getNextStoryBlockDelay());
        assertEquals("1", block.getCustomKeyValue().optString("trust"));
        // With no alternateSuggestions in the JSON, the getter gives null.
        assertNull(block.getAlterSuggestions());
    }

    @Test
    public void aSuggestionBlockKeepsItsTwoWays() throws Exception {
        // A suggestion block (type 2) keeps both nextStoryBlockKey1 and nextStoryBlockKey2. An
        // absent suggestion1Delay reads as 0 and an absent customKeyValue as null, while even an
        // empty alternateSuggestions object gives a non-null value.
        MessageBlock block = deserialize("{\"type\": 2, \"suggestion1\": \"Yes\", \"suggestion2\": \"No\","
                + " \"suggestion2Delay\": 30, \"nextStoryBlockKey1\": \"a\", \"nextStoryBlockKey2\": \"b\","
                + " \"alternateSuggestions\": {}}");
        assertEquals("a", block.getNextStoryBlockKey1());
        assertEquals("b", block.getNextStoryBlockKey2());
        assertEquals("No", block.getSuggestion2());
        assertEquals(0, block.getSuggestion1Delay());
        assertEquals(30, block.getSuggestion2Delay());
        assertNull(block.getCustomKeyValue());
        assertNotNull(block.getAlterSuggestions());
    }

    @Test
    public void aBlockWithoutATypeIsALimit() throws Exception {
        // A missing type makes the block BLOCK_LIMIT, and its nextStoryBlockKey still becomes the
        // first next key.
        MessageBlock block = deserialize("{\"nextStoryBlockKey\": \"end\"}");
        assertEquals(MessageBlock.BLOCK_LIMIT, block.getType());
        assertEquals("end", block.getNextStoryBlockKey1());
    }
}
