package com.meldaro.kids.journal.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * A catalog entry: a journal, or a pack or subscription that groups journals by id. The annotated
 * fields come from catalog.xml and scheme.xml; the others are the state the app works out at run
 * time.
 */
@Root(name = "journal", strict = false)
public class JournalInfo implements Comparable<JournalInfo>, IJournalComponent, IPositionable, Serializable {
    private static final long serialVersionUID = -3581206458912714237L;

    @Attribute
    public String id;
    @Attribute(required = false)
    public String title;
    @Attribute(required = false)
    public Integer position;
    /**
     * Only the exact string "0" means free.
     */
    @Attribute(required = false)
    public String price;
    @Attribute(required = false)
    public float version = 0.0f;
    @Attribute(required = false)
    public int numberOfPreviews = 0;
    @Attribute(required = false)
    public String category;
    /**
     * Id of the journal's demo, downloaded and installed apart from the journal.
     */
    @Attribute(required = false)
    public String demo;
    /**
     * Opened online with ads instead of being bought.
     */
    @Attribute(required = false)
    public Boolean adSupport;
    @Attribute(required = false)
    public boolean isPackOrSubscription = false;
    @Attribute(required = false)
    public Boolean isSubscription = false;
    @Element(required = false)
    public String shortDescription;
    /**
     * May hold literal "\n" sequences that stand for line breaks.
     */
    @Element(required = false)
    public String longDescription;
    @ElementList(entry = "tag", required = false)
    public List<String> tags = new ArrayList<>();
    /**
     * The journals of a pack or subscription.
     */
    @ElementList(required = false)
    public List<Id> ids = new ArrayList<>();

    /**
     * The journals of a pack or subscription, resolved from ids.
     */
    public List<JournalInfo> journalsInfo = new ArrayList<>();
    public boolean installed = false;
    public boolean purchased = false;
    /**
     * Purchased through a subscription rather than on its own.
     */
    public boolean subscribed = false;
    public boolean hasUpdate = false;
    public boolean priceUpdated = false;
    /**
     * Built in code, with its icon and previews in the app's drawables instead of the catalog.
     */
    public boolean isProgrammatical = false;

    public void addTags(String... newTags) {
        tags.addAll(Arrays.asList(newTags));
    }

    /**
     * Comparable (by position)
     */
    @Override
    public int compareTo(JournalInfo info) {
        // Both infos must have a non-null position, or the comparison throws.
        return position.compareTo(info.position);
    }

    /**
     * Copies the catalog fields only, not the run-time state.
     */
    @Override
    public void copyFrom(IJournalComponent from) {
        if (!(from instanceof JournalInfo))
            throw new IllegalArgumentException("Got " + from.getClass() + ", expected JournalInfo");
        JournalInfo other = (JournalInfo) from;

        id = other.id;
        title = other.title;
        position = other.position;
        price = other.price;
        version = other.version;
        numberOfPreviews = other.numberOfPreviews;
        category = other.category;
        demo = other.demo;
        adSupport = other.adSupport;
        isPackOrSubscription = other.isPackOrSubscription;
        isSubscription = other.isSubscription;
        shortDescription = other.shortDescription;
        longDescription = other.longDescription;
        tags = new ArrayList<>(other.tags);
        ids = new ArrayList<>();
        for (Id i : other.ids)
            ids.add(i.createCopy());
    }

    @Override
    public IJournalComponent createCopy() {
        IJournalComponent c = new JournalInfo();
        c.copyFrom(this);
        return c;
    }

    /**
     * JournalAdapter rebinds a grid cell only when this changes, so it covers the journal and the
     * state its cell shows.
     */
    @Override
    public int hashCode() {
        return Objects.hash(id, price, installed, purchased, subscribed, hasUpdate);
    }

    @Override
    public String getName() { return title; }

    @Override
    public void setName(String name) { this.title = name; }

    /**
     * Unboxing throws if position was never set.
     */
    @Override
    public int getPosition() { return position; }

    @Override
    public void setPosition(int pos) { position = pos; }
}
