// Stand-in for the Microsoft Authentication Library's IAuthenticationResult: the account and access token of a sign-in.
package com.microsoft.identity.client;

public interface IAuthenticationResult {

    String getAccessToken();

    IAccount getAccount();
}
