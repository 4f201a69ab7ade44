// Stand-in for the Microsoft Graph SDK's ICallback: the outcome of an asynchronous request, on the main thread.
package com.microsoft.graph.concurrency;

import com.microsoft.graph.core.ClientException;

public interface ICallback<Result> {

    void success(Result result);

    void failure(ClientException ex);
}
