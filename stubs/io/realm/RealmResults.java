// Stand-in for Realm's RealmResults: the objects a query found, in store order (a snapshot, not a live view).
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RealmResults<E> extends AbstractList<E> {

    private final List<E> items;

    RealmResults(List<E> items) {
        this.items = items;
    }

    @Override
    public E get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }

    /** A copy sorted ascending by the named field (dotted paths allowed); nulls sort first. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public RealmResults<E> sort(final String fieldName) {
        List<E> sorted = new ArrayList<>(items);
        Collections.sort(sorted, new Comparator<E>() {
            @Override
            public int compare(E a, E b) {
                Object va = RealmStore.firstValue(a, fieldName);
                Object vb = RealmStore.firstValue(b, fieldName);
                if (va == null || vb == null) {
                    return va == null ? (vb == null ? 0 : -1) : 1;
                }
                return ((Comparable) va).compareTo(vb);
            }
        });
        return new RealmResults<>(sorted);
    }
}
