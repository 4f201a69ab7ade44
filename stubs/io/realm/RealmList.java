// Stand-in for Realm's RealmList: the list type of model fields (values or embedded objects), a plain ArrayList here.
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {

    public RealmList() {
    }
}
