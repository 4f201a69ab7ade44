// Stand-in for the Microsoft Authentication Library's AuthenticationCallback: the outcome of an interactive sign-in,
// which the user may also cancel.
package com.microsoft.identity.client;

public interface AuthenticationCallback extends SilentAuthenticationCallback {

    void onCancel();
}
