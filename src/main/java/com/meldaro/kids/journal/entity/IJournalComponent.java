package com.meldaro.kids.journal.entity;

/**
 * A named part of the catalog tree that can be copied field by field.
 */
public interface IJournalComponent {

    void copyFrom(IJournalComponent from);

    IJournalComponent createCopy();

    String getName();

    void setName(String name);
}
