// Stand-in for the Microsoft Graph SDK's drive request builder: builds the request that reads the drive.
package com.microsoft.graph.requests.extensions;

import com.microsoft.graph.authentication.IAuthenticationProvider;

public class DriveRequestBuilder {

    private final IAuthenticationProvider authenticationProvider;
    private final String path;

    DriveRequestBuilder(IAuthenticationProvider authenticationProvider, String path) {
        this.authenticationProvider = authenticationProvider;
        this.path = path;
    }

    public DriveRequest buildRequest() {
        return new DriveRequest(authenticationProvider, path);
    }
}
