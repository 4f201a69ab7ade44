// Stand-in for the Microsoft Graph SDK's IGraphServiceClient: the entry point of request builders.
package com.microsoft.graph.models.extensions;

import com.microsoft.graph.requests.extensions.UserRequestBuilder;

public interface IGraphServiceClient {
    UserRequestBuilder me();
}
