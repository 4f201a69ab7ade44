// Stand-in for the Microsoft Authentication Library's IAccount: the signed-in account, its username and id-token claims.
package com.microsoft.identity.client;

import java.util.Map;

public interface IAccount {

    String getUsername();

    Map<String, ?> getClaims();
}
