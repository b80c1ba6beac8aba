/*
 * Turns story text with conditional lines into the lines to show. parseText splits the text on
 * "!!<<!!" and parseTag turns each part into SmartTextItems, where a line starting "####" lists
 * "&&"-separated conditions for the lines after it. getActualText keeps untagged lines and tagged
 * lines whose conditions all hold against the StoryManager's custom values, joined by newlines;
 * messageFromText cuts such text into one Message per line.
 */
package org.telnorex.ihoops.models;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.telnorex.ihoops.manager.StoryManager;

public class SmartText {

    public String text;
    public List<SmartTextItem> customvalues;
    public boolean hasCustomValues;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public List<SmartTextItem> getCustomvalues() {
        if (customvalues == null) {
            customvalues = new ArrayList<>(0);
        }
        return customvalues;
    }

    /**
     * text keeps the whole raw input in both branches; without the separator no items are made, so
     * getActualText returns that text unchanged.
     */
    public void parseText(String text) {
        this.text = text;

        String separator = "!!<<!!";
        if (text.contains(separator)) {
            String[] strArray = text.split(separator);
            for (String element : strArray) {
                parseTag(element);
            }
        } else {
            setText(text);
        }
    }

    public void parseTag(String text) {
        String tagSign = "####";
        String nextLineSign = "\n";
        String [] splitArr = text.split(nextLineSign);
        List<String> tags = new ArrayList<>(0);

        for (String element : splitArr) {
            // All tag lines in one part add to the same list, and every later item in that part is
            // passed that one list.
            if (element.startsWith(tagSign)){
                element = element.replace(tagSign, "");
                String [] tagArr = element.split("&&");
                for(String tag : tagArr){
                    tags.add(tag);
                }
            }else if(!element.equals(nextLineSign)){
                Log.e("parseTag element", element);
                if(element != null){
                    SmartTextItem item = new SmartTextItem();
                    item.setText(element);
                    if(!tags.isEmpty()) item.setCustomValues(tags);
                    getCustomvalues().add(item);
                }
            }
        }

    }

    public String getActualText(StoryManager manager) {
        String text = "";
        if (getCustomvalues().isEmpty()) {
            text = getText();
        } else {
            for (SmartTextItem item : getCustomvalues()) {
                if (item.getCustomValues() == null) {
                    if (text.length() > 0) {
                        text += "\n";
                    }
                    text += item.getText();
                } else {
                    // A tag counts if the custom values contain it exactly, or if it is "key=0"
                    // and "key=1" is absent; the line is kept only if every tag counts. Example:
                    // tags met=1 and angry=0 against {met=1} give 2 of 2, so the line is kept.
                    int condition = 0;
                    for (String value : item.getCustomValues()) {
                        if (manager.getCustomValues().contains(value)) {
                            condition++;
                        } else {
                            String[] dic = value.split("=");
                            String key = dic[0];
                            if (dic[1].equals("0") && !manager.getCustomValues().contains(key + "=1")) {
                                condition++;
                            }
                        }
                    }
                    if (condition == item.getCustomValues().size()) {
                        if (text.length() > 0) {
                            text += "\n";
                        }
                        text += item.getText();
                    }
                }
            }
        }
        return text;
    }

    /**
     * String.split drops trailing empty strings, so "a\nb\n" gives two messages, while an empty
     * middle line gives a message with empty text.
     */
    public static List<Message> messageFromText(String text) {
        final String[] texts = text.split("\n");

        List<Message> messages = new ArrayList<>(0);
        for (int i = 0; i < texts.length; i++) {
            String ltext = texts[i];
            Message message = new Message();
            message.setMine(false);
            message.setText(ltext);
            messages.add(message);
        }

        return messages;
    }

}
