/*
 * Applies a use case change to a camera when run, keyed in the attach state by the use case's name
 * followed by its hash code, so "Preview" with hash 1234 gives "Preview1234". Kind 0 stores the
 * new config and refreshes the capture session; any other kind also resets the session before the
 * refresh and closes the camera if its state is then 4.
 */
package app.tasks2;

import app.camera.filter.CameraUseCase;

public final class UseCaseUpdateTask implements Runnable {
    public final int kind;
    public final CameraImpl camera;
    public final CameraUseCase useCase;

    public UseCaseUpdateTask(CameraImpl camera, CameraUseCase useCase, int i) {
        this.kind = i;
        this.camera = camera;
        this.useCase = useCase;
    }

    @Override
    public final void run() {
        switch(kind) {
            case 0:
                CameraImpl cameraImpl = this.camera;
                CameraUseCase useCase = this.useCase;
                cameraImpl.log("Use case " + useCase + " UPDATED");
                String msg = useCase.getName() + useCase.hashCode();
                cameraImpl.useCaseAttachState.update(msg, useCase.config);
                cameraImpl.updateCaptureSession();
                return;
            default:
                CameraImpl cameraImpl1 = this.camera;
                CameraUseCase useCase1 = this.useCase;
                cameraImpl1.log("Use case " + useCase1 + " RESET");
                String msg1 = useCase1.getName() + useCase1.hashCode();
                cameraImpl1.useCaseAttachState.update(msg1, useCase1.config);
                cameraImpl1.resetCaptureSession();
                cameraImpl1.updateCaptureSession();
                if (cameraImpl1.state == 4) {
                    cameraImpl1.close();
                }
                return;
        }
    }
}
