/*
 * Orders AppItem objects by name using the default-locale Collator, so names sort by locale rules
 * rather than raw character codes; the untyped compare casts both arguments to AppItem.
 */
package com.google.android.apps.live_case.activity;

import java.text.Collator;
import java.util.Comparator;

import com.google.android.apps.live_case.model.AppItem;

/**
 * Compare AppItem using collation.
 */
final class CollatingComparator implements Comparator {
    private final Collator collator = Collator.getInstance();

    @Override
    public final int compare(Object a, Object b) {
        return compareItems((AppItem) a, (AppItem) b);
    }

    public final int compareItems(AppItem a, AppItem b) {
        return collator.compare(a.getName(), b.getName());
    }
}
