// Stand-in for the Microsoft Graph SDK's user request builder (me()): leads to the user's drive.
package com.microsoft.graph.requests.extensions;

import com.microsoft.graph.authentication.IAuthenticationProvider;

public class UserRequestBuilder {

    private final IAuthenticationProvider authenticationProvider;
    private final String path;

    UserRequestBuilder(IAuthenticationProvider authenticationProvider, String path) {
        this.authenticationProvider = authenticationProvider;
        this.path = path;
    }

    public DriveRequestBuilder drive() {
        return new DriveRequestBuilder(authenticationProvider, path + "/drive");
    }
}
