/*
 * Models a catalog of journal entries that Simple XML maps from XML: the entry list is an element
 * list, and the title, version and position are optional attributes. Entries are exposed as
 * indexed tree children and are moved or removed through IPositionable.TreeUtils helpers, while
 * catalogs order among themselves by position through compareTo. Copying goes through copyFrom,
 * which copies each entry with its own createCopy and sorts the list, so createCopy yields a
 * catalog holding new entry objects. getFakeCatalog builds a six-entry catalog directly in code
 * without reading XML.
 */
package com.meldaro.kids.journal.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * With strict off, XML elements and attributes that have no matching field are skipped instead of
 * failing the read.
 */
@Root(strict = false)
public class Catalog implements Comparable<Catalog>, IJournalComponent, ITreeCollection, IPositionable {
    /**
     * This list is required by default, so the XML must contain it. Entries keep the order they
     * were read in until copyFrom sorts them.
     */
    @ElementList
    public List<JournalInfo> infos = new ArrayList<>();
    /**
     * The version stays 0.0 when the attribute is absent.
     */
    @Attribute(required = false)
    public float version = 0.0f;
    @Attribute(required = false)
    public String title;
    /**
     * The position is boxed so it can be absent in XML, but compareTo and getPosition unbox it, so
     * both need it set.
     */
    @Attribute(required = false)
    public Integer position;

    /**
     * createCopy uses this constructor, and copyFrom then overwrites the default title.
     */
    public Catalog() { this("Новый"); }

    public Catalog(String title) { this.title = title; }

    /**
     * Builds six entries, one per block, with positions 1 to 6 and ids 0001 to 0006 in the same
     * order. Every entry gets the same category and a price of 0 or 1; only the first two get tags
     * and only the first sets a preview count. The shared title, id and description locals are
     * reassigned in each block before being copied into that block's entry.
     */
    public static Catalog getFakeCatalog() {
        Catalog cat = new Catalog();

        String title, id, description;
        {
            JournalInfo info = new JournalInfo();
            info.position = 1;

            id = "0001";
            title = "Весна";
            description = "Дада, это именно журнал про весну и ручейки, с довольно длинным описанием чтобы " +
                    "всех запутать и ввести в заблуждение. Но не стоит этому верить!! Просто проигнорируйсте, забудьте. Хахахаха";
            info.id = id;
            info.title = title;
            info.numberOfPreviews = 4;
            info.shortDescription = "Ж";
            info.longDescription = description;
            info.price = "0";
            info.addTags("Журнал", "Образование");
            info.category = "Журналы";
            // addInfo appends, so the list order follows block order, which matches the positions.
            cat.addInfo(info);
        }

        {
            JournalInfo info = new JournalInfo();
            info.position = 2;

            title = "Учим цвета";
            id = "0002";
            description = "'Colors for Kids' app will help your children to quickly learn colors and their tints. " +
                    "With the help of developing games they will learn colors of different objects and all colors of the rainbow. " +
                    "Your kid can also mix colors and get new ones. After installing the key new features will be unlocked: colors mixing, sounds, color names and additional developing games.";
            info.id = id;
            info.title = title;
            info.shortDescription = "Образовательный журнальчик для детей по изучению цветов";
            info.longDescription = description;
            info.price = "1";
            info.addTags("Цвета", "Учим");
            info.category = "Журналы";
            cat.addInfo(info);
        }

        {
            JournalInfo info = new JournalInfo();
            info.position = 3;
            title = "Учим формы и фигуры для детей";
            id = "0003";
            description = "Using the 'Learn Forms and Shapes for Kids' your children quickly learn the basic shape of objects. This is the key to open the full functional application 'Learn Forms and Shapes for Kids' Educational games can help you quickly learn the forms of objects, and have fun. The full version contains audio pronunciation of the names of forms, as well as additional educational games. You can study in English, German or Russian. This can be changed in 'Settings'.";

            info.id = id;
            info.title = title;
            info.shortDescription = "Образовательный журнал учим Формы фоооормы и чтобы подлиннее описание было! надо проверить 1231231 dlskfj lsdkjfa;lkjasdf ads fas";
            info.longDescription = description;
            info.price = "0";
            info.category = "Журналы";
            cat.addInfo(info);
        }

        {
            JournalInfo info = new JournalInfo();
            info.position = 4;
            title = "Математика";
            id = "0004";
            description = "The key to the application 'Mathematics and the figures for the kids,' which opens a full functional application. This application will help your child quickly and easily learn how to count to 10. Application:";


            info.id = id;
            info.title = title;
            info.shortDescription = "Матема";
            info.longDescription = description;
            info.price = "1";
            info.category = "Журналы";
            cat.addInfo(info);
        }

        {
            JournalInfo info = new JournalInfo();
            info.position = 5;
            title = "Азбука и вообще очень-очень длинное тестовое название сказки";
            id = "0005";
            description = "Learn Russian Alhpabet with your kids. Colourful pictures, big images. Shake the phone to get random letter. Pronunciation of the letters and sounds helps children faster and easier to remember the alphabet. For children from 2 to 7 years. The application adapted to run on small screen size mobile phones, and on the Tablets.";

            info.id = id;
            info.title = title;
            info.shortDescription = "Learn Russian Alhpabet with your kids";
            info.longDescription = description;
            info.price = "1";
            info.category = "Журналы";
            cat.addInfo(info);
        }

        {
            JournalInfo info = new JournalInfo();
            info.position = 6;
            title = "Мультфильмы";
            id = "0006";
            description = "Learn Russian Alhpabet with your kids. Colourful pictures, big images. Shake the phone to get random letter. Pronunciation of the letters and sounds helps children faster and easier to remember the alphabet. For children from 2 to 7 years. The application adapted to run on small screen size mobile phones, and on the Tablets.";

            info.id = id;
            info.title = title;
            info.shortDescription = "Learn Russian Alhpabet with your kids";
            info.longDescription = description;
            info.price = "1";
            info.category = "Журналы";
            cat.addInfo(info);
        }

        return cat;
    }

    /**
     * @param info item to add
     */
    public void addInfo(JournalInfo info) {
        // Appends at the end without setting the entry's position or checking for an entry with
        // the same id.
        infos.add(info);
    }

    /**
     * Comparable (by position)
     *
     * @param cat catalog to compare with
     * @return int
     */
    @Override
    public int compareTo(Catalog cat) {
        // Delegates to Integer.compareTo, so lower positions sort first; both catalogs need a
        // non-null position for this call.
        return position.compareTo(cat.position);
    }

    /**
     * IJournalComponent
     */
    @Override
    public void copyFrom(IJournalComponent from) {
        // Only another Catalog is accepted; any other component type throws
        // IllegalArgumentException naming its class.
        if (!(from instanceof Catalog))
            throw new IllegalArgumentException("Got " + from.getClass() + ", expected Catalog");
        Catalog other = (Catalog) from;

        title = other.title;
        // Copied entries are appended to the current list rather than replacing it. On the fresh
        // catalog that createCopy passes in, the result therefore holds exactly the copied
        // entries.
        for (JournalInfo info : other.infos)
            infos.add((JournalInfo) info.createCopy());
        // Sorting uses JournalInfo's natural order, so the copy's list order can differ from the
        // source's.
        Collections.sort(infos);
        position = other.position;
        version = other.version;
    }

    @Override
    public IJournalComponent createCopy() {
        // A fresh catalog starts with the default title and an empty list, which copyFrom then
        // fills.
        IJournalComponent c = new Catalog();
        c.copyFrom(this);
        return c;
    }

    @Override
    public Object getChild(int i) {
        // Children are the entries by list index; an index outside 0 to size minus 1 throws from
        // the list.
        return infos.get(i);
    }

    @Override
    public int getChildCount() {
        return infos.size();
    }

    @Override
    public int getIndexOfChild(Object elem) {
        // Matches using the entries' equals and returns -1 when the object is not in the list.
        return infos.indexOf(elem);
    }

    /**
     * @param id item to get
     * @return item or null
     */
    public JournalInfo getInfoById(String id) {
        // Linear scan that returns the first entry whose id equals the argument, or null if none
        // does. It calls equals on each scanned entry's id, so those ids must be non-null.
        for (JournalInfo info : infos)
            if (info.id.equals(id))
                return info;
        return null;
    }

    /**
     * Returns the live list, so a caller's changes alter this catalog.
     */
    public List<JournalInfo> getInfos() { return infos; }

    @Override
    public String getName() { return title; }

    @Override
    public int getPosition() { return position; }

    public boolean moveInfo(JournalInfo info, int pos) {
        // Moving is handed to TreeUtils with the entry list, and its boolean result is passed back
        // unchanged.
        return IPositionable.TreeUtils.moveElementInCollection(infos, info, pos);
    }

    public void removeInfo(JournalInfo info) {
        IPositionable.TreeUtils.removeAndUpdatePositions(infos, info);
    }

    @Override
    public void setName(String name) { this.title = name; }

    @Override
    public void setPosition(int pos) { position = pos; }

    /**
     * Renders as position, a dot and the title, for example "3. Winter"; a missing position prints
     * as null.
     */
    @Override
    public String toString() { return position + ". " + title; }
}
