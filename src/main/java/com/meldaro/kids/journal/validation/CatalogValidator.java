/*
 * Accepts any non-null catalog as valid and rejects only null; none of the catalog's contents are
 * inspected.
 */
package com.meldaro.kids.journal.validation;

import com.meldaro.kids.journal.entity.Catalog;

public class CatalogValidator {

    public static boolean isValid(Catalog catalog) {
        if (catalog == null) {
            return false;
        }
        return true;
    }
}
