/*
 * Declares a two-method callback for reporting success or failure.
 */
package com.velranex.trackd.Drafts;

public interface DraftInterface {
    void Success();
    void Failed();
}
