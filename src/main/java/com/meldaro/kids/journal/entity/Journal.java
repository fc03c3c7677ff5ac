package com.meldaro.kids.journal.entity;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * journal.xml: a downloaded journal's pages, and the phrases played after a right or a wrong
 * answer. A quest opens its pages one by one; any other journal offers every page at once.
 */
@Root(strict = false)
public class Journal {

    @Attribute
    public String id;
    @Attribute(required = false)
    public String name;
    @Attribute(required = false)
    public Boolean quest = false;
    @Attribute(required = false)
    public Boolean noSwipe = false;

    @ElementList
    public List<JournalPage> pages = new ArrayList<>();
    @ElementList(entry = "phrase", required = false)
    public List<String> correctPhrases = new ArrayList<>();
    @ElementList(entry = "phrase", required = false)
    public List<String> wrongPhrases = new ArrayList<>();

    /**
     * Index of the last page a quest has opened.
     */
    private int progress = 0;

    public List<String> getCorrectPhrases() { return correctPhrases; }

    public List<String> getWrongPhrases() { return wrongPhrases; }

    public int getNumberOfPages() { return pages.size(); }

    /**
     * @param index 0-based index of the page
     */
    public JournalPage getPageAtPosition(int index) { return pages.get(index); }

    /**
     * The index of the last page offered: the quest's progress, or the last page otherwise.
     */
    public int getProgress() {
        return quest == Boolean.TRUE ? progress : pages.size() - 1;
    }

    /**
     * A quest's progress only grows, so going back to a page keeps the later pages open.
     */
    public void setProgress(int progress) {
        this.progress = Math.max(this.progress, progress);
    }
}
