package com.meldaro.kids.journal.entity;

/**
 * A node of the catalog tree that holds indexed children.
 */
public interface ITreeCollection {

    Object getChild(int i);

    int getChildCount();

    int getIndexOfChild(Object elem);
}
