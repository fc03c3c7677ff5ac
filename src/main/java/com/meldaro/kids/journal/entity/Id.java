package com.meldaro.kids.journal.entity;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * A reference to a journal by its id, e.g. {@code <id position="1">0001</id>}.
 */
@Root(strict = false)
public class Id implements IPositionable, Serializable {
    private static final long serialVersionUID = 4417640533271262349L;

    @Text
    public String id;

    @Attribute(required = false)
    public Integer position;

    public Id() {
    }

    public Id(String id) {
        this.id = id;
    }

    public Id createCopy() {
        Id copy = new Id(id);
        copy.position = position;
        return copy;
    }

    /**
     * Unboxing throws if position was never set.
     */
    @Override
    public int getPosition() { return position; }

    @Override
    public void setPosition(int pos) { position = pos; }
}
