// Stand-in for Realm's DynamicRealmObject: a stored object whose fields are set by name.
package io.realm;

public class DynamicRealmObject {

    private final Object object;

    DynamicRealmObject(Object object) {
        this.object = object;
    }

    public void set(String fieldName, Object value) {
        try {
            RealmStore.field(object.getClass(), fieldName).set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
