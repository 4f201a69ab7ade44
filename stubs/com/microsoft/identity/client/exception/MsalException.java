// Stand-in for the Microsoft Authentication Library's MsalException: a failed sign-in call, with its error code.
package com.microsoft.identity.client.exception;

public class MsalException extends Exception {

    private final String errorCode;

    public MsalException(String errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public MsalException(String errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    @Override
    public String toString() {
        return getClass().getName() + ": " + errorCode + ": " + getMessage();
    }
}
