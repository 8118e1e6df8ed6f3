/*
 * Turns a RemoteCall.Builder into a concrete RemoteCall whose execute runs the builder's stored
 * operation with the same two arguments.
 */
package api.state;

import common.ApiFeature;
import tasks.TaskSource;

public final class ApiCall extends RemoteCall {
    public final RemoteCall.Builder builder;


    public ApiCall(RemoteCall.Builder w, ApiFeature[] f, boolean hasFeatures, int r){
        super(f, hasFeatures, r);

        this.builder = w;
    }

    @Override
    public final void execute(com.google.android.gms.common.api.a_2.e_2 a, TaskSource r){
        builder.operation.accept(a, r);
    }
}
