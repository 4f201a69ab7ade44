// Stand-in for Realm's RealmObject: the base class of the app's model classes. The in-memory store keeps the model
// objects themselves, so the base class needs no state.
package io.realm;

public abstract class RealmObject {
}
