/*
 * A plain mutable holder for one pick: a date string, an int index, a list of date strings and a
 * subject text. Each value is set and read back through its own getter and setter.
 */
package cn.com.syrerel.choice.module.main.quote;

import java.util.List;

/**
 * EventBus event: the quote day picked in QuoteActivity.
 */
public class QuoteResult {
    private String date;
    private int index;
    /**
     * Nothing here ties this list to exactly seven entries, or the index to a position in it.
     */
    private List<String> sevenDateList;
    private String subjectText;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public List<String> getSevenDateList() {
        return sevenDateList;
    }

    public void setSevenDateList(List<String> sevenDateList) {
        this.sevenDateList = sevenDateList;
    }

    public String getSubjectText() {
        return subjectText;
    }

    public void setSubjectText(String subjectText) {
        this.subjectText = subjectText;
    }
}
