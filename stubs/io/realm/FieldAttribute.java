// Stand-in for Realm's FieldAttribute: attributes of a field added through a dynamic schema.
package io.realm;

public enum FieldAttribute {
    REQUIRED
}
