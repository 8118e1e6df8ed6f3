/*
 * StateTask that, when executed, passes the stored ConnectionStatus to handleFailure on the
 * FailureHandler's state.
 */
package api.state;

import services.ConnectionStatus;

public final class StopTask extends StateTask {
    public final FailureHandler owner;
    public final ConnectionStatus reason;

    public StopTask(FailureHandler manager, ConnectingState owner, ConnectionStatus reason) {
        super(owner);
        this.owner = manager;
        this.reason = reason;
    }

    @Override
    public final void execute() {
        owner.state.handleFailure(reason);
    }
}
