// Stand-in for Realm's RealmQuery: filters the objects of one model class in the store. A dotted field path looks
// through lists and dictionaries (e.g. "site_permissions._id" matches when any value's _id is equal).
package io.realm;

import org.bson.types.ObjectId;

import java.util.ArrayList;
import java.util.List;

public class RealmQuery<E> {

    private final Realm realm;
    private final List<E> candidates;

    RealmQuery(Realm realm, List<E> candidates) {
        this.realm = realm;
        this.candidates = candidates;
    }

    public RealmQuery<E> equalTo(String fieldName, ObjectId value) {
        realm.checkOpen();
        List<E> kept = new ArrayList<>();
        for (E item : candidates) {
            for (Object v : RealmStore.values(item, fieldName)) {
                if (value == null ? v == null : value.equals(v)) {
                    kept.add(item);
                    break;
                }
            }
        }
        return new RealmQuery<>(realm, kept);
    }

    public RealmResults<E> findAll() {
        realm.checkOpen();
        return new RealmResults<>(new ArrayList<>(candidates));
    }

    public E findFirst() {
        realm.checkOpen();
        return candidates.isEmpty() ? null : candidates.get(0);
    }
}
