package com.meldaro.kids.journal.entity;

import java.util.List;

/**
 * An item with a 1-based position among its siblings.
 */
public interface IPositionable {

    int getPosition();

    void setPosition(int pos);

    class TreeUtils {

        /**
         * Moves the element to the 1-based position pos and renumbers the list from 1. Returns
         * false, changing nothing, when the element is not in the list.
         */
        public static <T extends IPositionable> boolean moveElementInCollection(List<T> list, T elem, int pos) {
            if (!list.remove(elem)) return false;
            list.add(pos - 1, elem);
            updatePositions(list);
            return true;
        }

        /**
         * Removes the element and renumbers the rest from 1.
         */
        public static <T extends IPositionable> void removeAndUpdatePositions(List<T> list, T elem) {
            list.remove(elem);
            updatePositions(list);
        }

        private static <T extends IPositionable> void updatePositions(List<T> list) {
            for (int i = 0; i < list.size(); i++)
                list.get(i).setPosition(i + 1);
        }
    }
}
