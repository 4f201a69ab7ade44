// Stand-in for the Microsoft Graph SDK's IHttpRequest: a request's path and headers.
package com.microsoft.graph.http;

public interface IHttpRequest {

    /** The request path relative to the Graph service, e.g. "/v1.0/me/drive". */
    String getRequestUrl();

    void addHeader(String name, String value);
}
