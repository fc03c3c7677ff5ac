package com.meldaro.kids.journal.entity;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * Two elements that belong together, by position: {@code <pair first="1" second="4"/>}.
 */
@Root(name = "pair")
public class ElementsPair {

    @Attribute
    public int first;
    @Attribute
    public int second;
}
