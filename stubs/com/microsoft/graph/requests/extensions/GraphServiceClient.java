// Stand-in for the Microsoft Graph SDK's GraphServiceClient: a client that authenticates its requests with the
// given provider. There is no Graph service here: requests are answered locally (see DriveRequest).
package com.microsoft.graph.requests.extensions;

import com.microsoft.graph.authentication.IAuthenticationProvider;
import com.microsoft.graph.models.extensions.IGraphServiceClient;

public class GraphServiceClient implements IGraphServiceClient {

    private final IAuthenticationProvider authenticationProvider;

    private GraphServiceClient(IAuthenticationProvider authenticationProvider) {
        this.authenticationProvider = authenticationProvider;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public UserRequestBuilder me() {
        return new UserRequestBuilder(authenticationProvider, "/v1.0/me");
    }

    public static final class Builder {
        private IAuthenticationProvider authenticationProvider;

        Builder() {
        }

        public Builder authenticationProvider(IAuthenticationProvider provider) {
            authenticationProvider = provider;
            return this;
        }

        public IGraphServiceClient buildClient() {
            if (authenticationProvider == null) {
                throw new NullPointerException("authenticationProvider");
            }
            return new GraphServiceClient(authenticationProvider);
        }
    }
}
