// Stand-in for Realm's RealmObjectSchema: one model class of a store. The model classes are plain Java classes, so a
// field can be "added" only when the class declares it with a matching type; transform edits every stored object.
package io.realm;

import java.lang.reflect.Field;

public class RealmObjectSchema {

    public interface Function {
        void apply(DynamicRealmObject obj);
    }

    private final RealmStore store;
    private final Class<?> model;

    RealmObjectSchema(RealmStore store, Class<?> model) {
        this.store = store;
        this.model = model;
    }

    private static Class<?> boxed(Class<?> type) {
        if (type == boolean.class) return Boolean.class;
        if (type == int.class) return Integer.class;
        if (type == long.class) return Long.class;
        if (type == double.class) return Double.class;
        if (type == float.class) return Float.class;
        if (type == short.class) return Short.class;
        if (type == byte.class) return Byte.class;
        return type;
    }

    public RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... attributes) {
        Field field = RealmStore.field(model, fieldName);
        if (boxed(field.getType()) != boxed(fieldType)) {
            throw new IllegalArgumentException("Field '" + fieldName + "' of " + model.getSimpleName() + " is a "
                    + field.getType().getSimpleName() + ", not a " + fieldType.getSimpleName());
        }
        return this;
    }

    public RealmObjectSchema transform(Function function) {
        for (Object object : store.of(model)) {
            function.apply(new DynamicRealmObject(object));
        }
        return this;
    }

    /** Making a field not nullable needs every stored object to have a value for it. */
    public RealmObjectSchema setNullable(String fieldName, boolean nullable) {
        Field field = RealmStore.field(model, fieldName);
        if (!nullable) {
            for (Object object : store.of(model)) {
                if (RealmStore.read(field, object) == null) {
                    throw new IllegalStateException("Field '" + fieldName + "' of " + model.getSimpleName()
                            + " holds null values and cannot be made required.");
                }
            }
        }
        return this;
    }
}
