// Stand-in for Realm's RealmDictionary: the String-keyed map type of model fields, a plain LinkedHashMap here.
package io.realm;

import java.util.LinkedHashMap;

public class RealmDictionary<V> extends LinkedHashMap<String, V> {

    public RealmDictionary() {
    }
}
