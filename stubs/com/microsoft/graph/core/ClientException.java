// Stand-in for the Microsoft Graph SDK's ClientException: a request that could not be completed.
package com.microsoft.graph.core;

public class ClientException extends RuntimeException {

    public ClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
