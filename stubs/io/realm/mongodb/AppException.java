// Stand-in for Realm's AppException: why an App call failed.
package io.realm.mongodb;

public class AppException extends RuntimeException {

    public AppException(String message) {
        super(message);
    }
}
