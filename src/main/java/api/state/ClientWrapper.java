/*
 * Adapts an API client object of type b_2 to ApiClientBase by holding it in a single final field.
 */
package api.state;

import org.checkerframework.checker.initialization.qual.NotOnlyInitialized;

public final class ClientWrapper<O extends com.google.android.gms.common.api.a_2.c_2> extends ApiClientBase {

    @NotOnlyInitialized
    public final com.google.android.gms.common.api.b_2<O> apiClient;

    public ClientWrapper(com.google.android.gms.common.api.b_2<O> apiClient) {
        this.apiClient = apiClient;
    }
}
