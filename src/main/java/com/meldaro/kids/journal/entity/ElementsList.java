package com.meldaro.kids.journal.entity;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * A page property listing elements by position, e.g.
 * {@code <elements><position>1</position><position>3</position></elements>}.
 */
@Root(name = "elements")
public class ElementsList {

    @ElementList(inline = true, entry = "position", required = false)
    public List<Integer> elements = new ArrayList<>();

    public List<Integer> getElements() { return elements; }
}
