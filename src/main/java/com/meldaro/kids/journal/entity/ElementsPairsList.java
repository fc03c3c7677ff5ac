package com.meldaro.kids.journal.entity;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * A page property listing pairs of elements, e.g.
 * {@code <pairs><pair first="1" second="4"/><pair first="2" second="5"/></pairs>}.
 */
@Root(name = "pairs")
public class ElementsPairsList {

    @ElementList(inline = true, required = false)
    public List<ElementsPair> pairs = new ArrayList<>();

    public int getPairsCount() { return pairs.size(); }

    /**
     * @return the first pair the element is either end of, or null
     */
    public ElementsPair getPairForElement(PageElement element) {
        for (ElementsPair pair : pairs)
            if (pair.first == element.position || pair.second == element.position)
                return pair;
        return null;
    }
}
