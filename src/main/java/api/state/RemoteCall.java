/*
 * Describes a remote call: its feature list, whether those features are required, and a feature
 * version. Subclasses supply execute. The nested Builder collects an operation and these settings,
 * and build returns an ApiCall tied to that builder.
 */
package api.state;

import common.ApiFeature;
import commoninternal.Checks;
import tasks.TaskSource;

public abstract class RemoteCall<A, ResultT> {
    public abstract void execute(com.google.android.gms.common.api.a_2.e_2 a, TaskSource r);

    public final ApiFeature[] features;
    public final boolean featureRequired;
    public final int featureVersion;


    public RemoteCall(ApiFeature[] f, boolean r, int v) {
        features = f;
        // A null feature list forces the required flag to false.
        featureRequired = (f != null) ? r : false;
        featureVersion = v;
    }

    public static final class Builder<A, ResultT> {
        public RemoteOperation<A, TaskSource<ResultT>> operation;
        public ApiFeature[] features;
        public boolean autoResolve = true;
        public int featureVersion = 0;

        public final ApiCall build(){
            boolean bl = this.operation != null;
            // ApiCall.execute calls the operation without checking it, so a builder with no
            // operation is rejected here.
            Checks.checkArgument(bl, "execute parameter required");
            return new ApiCall(this, this.features, this.autoResolve, this.featureVersion);
        }
    }
}
