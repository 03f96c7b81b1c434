/*
 * Holds the search hot words, each wrapped in a HotWord object with a single text field.
 */
package cn.com.syrerel.choice.model;

import java.util.ArrayList;

/**
 * 搜索热词.
 */
public class HotWords {
    private ArrayList<HotWord> hotWords;

    public ArrayList<HotWord> getHotWords() {
        return hotWords;
    }

    public void setHotWords(ArrayList<HotWord> hotWords) {
        this.hotWords = hotWords;
    }

    /**
     * Single-string wrapper, so reading the words means calling getHotWord() on each entry.
     */
    public static class HotWord {
        private String hotWord;

        public String getHotWord() {
            return hotWord;
        }

        public void setHotWord(String hotWord) {
            this.hotWord = hotWord;
        }
    }
}
