/*
 * Reads scheme.xml into the category list and the packs-and-subscriptions list, and answers
 * lookups over both by id with linear scans. findInfoById finds category journals only after the
 * catalog screen has filled each category's journalsInfo; before that, only packs and
 * subscriptions can match.
 */
package com.meldaro.kids.journal.entity;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * scheme.xml: the catalog's categories, each listing its journals by id, and the packs and
 * subscriptions. The catalog screen resolves the ids into each category's journalsInfo and each
 * pack's journalsInfo.
 */
@Root(strict = false)
public class Scheme {

    /**
     * Required, unlike subsAndPacks: Simple XML fails to parse a scheme.xml that has no categories
     * element.
     */
    @ElementList
    public List<Category> categories = new ArrayList<>();

    @ElementList(required = false)
    public List<JournalInfo> subsAndPacks = new ArrayList<>();

    /**
     * @param id category to find
     * @return category or null
     */
    public Category findCategoryById(String id) {
        // Returns the first match, so an id shared by two categories only ever finds the earlier
        // one.
        for (Category category : categories)
            if (category.id.equals(id))
                return category;
        return null;
    }

    /**
     * Looks through the journals resolved into the categories, then the packs and subscriptions.
     *
     * @param id journal to find
     * @return journal or null
     */
    public JournalInfo findInfoById(String id) {
        for (Category category : categories)
            for (JournalInfo info : category.journalsInfo)
                if (info.id.equals(id))
                    return info;
        // Category journals are searched first, so an id present in both places returns the
        // category's entry.
        for (JournalInfo info : subsAndPacks)
            if (info.id.equals(id))
                return info;
        return null;
    }

    public boolean hasSubscription(String id) {
        // Only subsAndPacks is searched, so a journal that sits only in a category gives false.
        for (JournalInfo info : subsAndPacks)
            if (info.id.equals(id))
                return true;
        return false;
    }
}
