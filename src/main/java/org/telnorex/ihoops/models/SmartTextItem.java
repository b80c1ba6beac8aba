package org.telnorex.ihoops.models;

import java.util.List;

/**
 * One line of a SmartText with the tags it is shown under; null tags show it always.
 */
public class SmartTextItem {

    private String text;
    private List<String> customValues;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public List<String> getCustomValues() {
        return customValues;
    }

    public void setCustomValues(List<String> customValues) {
        this.customValues = customValues;
    }
}
