/*
 * Models a category that Simple XML maps from XML. It holds an ordered list of journal Id
 * references and, outside the XML mapping, the JournalInfo objects gathered for it. Ids are
 * appended with 1-based positions, moved and removed through TreeUtils, and exposed as indexed
 * tree children. copyFrom copies the ids one by one along with the id, title, flag and position,
 * but does not copy journalsInfo or isMain.
 */
package com.meldaro.kids.journal.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class Category implements Comparable<Category>, IJournalComponent, ITreeCollection, IPositionable, Serializable {
    private static final long serialVersionUID = -8994917647744437151L;

    @Attribute(required = true)
    public String id;

    @Attribute(required = false)
    public Integer position;

    @Attribute(required = false)
    public Boolean showPurchasedPacks = false;

    /**
     * This list is optional in XML, so reading may leave it null; addJournalsIds, copyFrom and
     * getJournalsIds each check for that.
     */
    @ElementList(required = false)
    public List<Id> journals = new ArrayList<>();

    /**
     * isMain has no Simple XML annotation, so it is neither read from nor written to XML; the same
     * holds for journalsInfo below.
     */
    public boolean isMain = false;

    public List<JournalInfo> journalsInfo = Collections.synchronizedList(new ArrayList<JournalInfo>());

    @Attribute(required = true)
    public String title;

    public Category() {
        this.title = "Новая категория";
    }

    public Category(String title) {
        this.title = title;
    }

    public void addJournalInfo(JournalInfo info) {
        // Null entries are dropped without notice, and duplicates are not checked.
        if (info != null)
            journalsInfo.add(info);
    }

    /**
     * Appends the given ids, positioned after the existing ones.
     *
     * @param journalsIds ids to append
     */
    public void addJournalsIds(String... journalsIds) {
        // Example: with two existing ids, appending a and b gives them positions 3 and 4.
        // Positions follow the list size, so they stay consecutive only if the existing ids are
        // numbered 1 to n.
        if (journalsIds.length == 0) return;
        if (journals == null) journals = new ArrayList<Id>();
        for (String journalId : journalsIds) {
            Id id = new Id(journalId);
            id.setPosition(journals.size() + 1);
            journals.add(id);
        }
    }

    /**
     * Comparable (by position)
     *
     * @param cat category to compare with
     * @return int
     */
    @Override
    public int compareTo(Category cat) {
        return position.compareTo(cat.position);
    }

    public boolean containsJournalInfo(JournalInfo journalInfo) {
        for (JournalInfo info : journalsInfo) {
            // Matches by id string rather than by object identity, so a different JournalInfo
            // instance with the same id counts as contained.
            if (info.id.equals(journalInfo.id))
                return true;
        }
        return false;
    }

    @Override
    public void copyFrom(IJournalComponent from) {
        if (!(from instanceof Category))
            throw new IllegalArgumentException("Got " + from.getClass() + ", expected Category");

        Category other = (Category) from;
        this.id = other.id;
        this.title = other.title;
        this.showPurchasedPacks = other.showPurchasedPacks;
        // When the source list is null, this category's own list is left as it was rather than
        // cleared.
        if (other.journals != null) {
            this.journals = new ArrayList<Id>();
            for (Id id : other.journals)
                this.journals.add(id.createCopy());
        }
        this.position = other.position;
    }

    @Override
    public IJournalComponent createCopy() {
        IJournalComponent c = new Category();
        c.copyFrom(this);
        return c;
    }

    @Override
    public Object getChild(int i) {
        return journals.get(i);
    }

    @Override
    public int getChildCount() {
        return journals.size();
    }

    @Override
    public int getIndexOfChild(Object elem) {
        return journals.indexOf(elem);
    }

    public List<Id> getJournalsIds() {
        // A null list yields a new empty list, so adding to that result does not add to the
        // category.
        return journals == null ? new ArrayList<Id>() : journals;
    }

    @Override
    public String getName() {
        return title;
    }

    @Override
    public int getPosition() {
        return position;
    }

    public boolean moveId(Id id, int pos) {
        return TreeUtils.moveElementInCollection(journals, id, pos);
    }

    public void removeId(Id id) {
        TreeUtils.removeAndUpdatePositions(journals, id);
        journals.remove(id);
    }

    @Override
    public void setName(String name) {
        this.title = name;
    }

    @Override
    public void setPosition(int pos) {
        position = pos;
    }

    @Override
    public String toString() {
        return position + ". " + title + " (" + id + ")";
    }
}
