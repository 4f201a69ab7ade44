// Stand-in for Realm's RealmSchema: the model classes held in a store, looked up by their simple name.
package io.realm;

public class RealmSchema {

    private final RealmStore store;

    RealmSchema(RealmStore store) {
        this.store = store;
    }

    /** The schema of the model class with that simple name, or null when the store holds no such class. */
    public RealmObjectSchema get(String className) {
        for (Class<?> model : store.classes()) {
            if (model.getSimpleName().equals(className)) {
                return new RealmObjectSchema(store, model);
            }
        }
        return null;
    }
}
