// Stand-in for the Microsoft Graph SDK's IAuthenticationProvider: adds credentials to each request before it is made.
package com.microsoft.graph.authentication;

import com.microsoft.graph.http.IHttpRequest;

public interface IAuthenticationProvider {
    void authenticateRequest(IHttpRequest request);
}
