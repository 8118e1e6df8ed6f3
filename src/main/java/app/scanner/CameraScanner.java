/*
 * Builds and starts a barcode-scanning camera for the ScannerView held as presenter. startCamera
 * creates a Play Services barcode detector reading every format, routes its results through a
 * MultiProcessor to an ObjectBoxFactory given graphicOverlay and this scanner as listener, and
 * wraps it in a Detector set up for the back camera at the preview's size. start builds that
 * Detector if needed, checks Play Services and camera permission, then hands it to cameraPreview;
 * the flash methods read and change the Detector's flash mode and report the result to the
 * presenter. A non-null cameraSource is the started state, and failures in start clear it.
 */
package app.scanner;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.util.Log;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.ixvalio.camera_scanner.helpers.camera.CsCameraSourcePreview;
import com.ixvalio.camera_scanner.helpers.camera.CsGraphicOverlay;

import app.camera.Detector;
import app.camerascanner.PresenterHolder;
import app.overlay.ObjectBoxFactory;
import app.overlay.ObjectBoxGraphic;
import app.overlay.ObjectBoxListener;

import java.util.ArrayList;
import java.util.List;

import androidx.core.content.ContextCompat;

public final class CameraScanner extends PresenterHolder<ScannerView>
		implements ObjectBoxListener
{

	public CsCameraSourcePreview cameraPreview;
	public CsGraphicOverlay<ObjectBoxGraphic> graphicOverlay;
	public boolean useTorch = true;
	public Detector cameraSource;

	public ArrayList listeners = new ArrayList();

	/**
	 * Returns true when every listed permission (only CAMERA) is granted, since
	 * checkSelfPermission returns 0 for granted. Otherwise the missing ones are requested from the
	 * view unless checkRationale is true, and false is returned either way. Example: camera denied
	 * with checkRationale false gives array [CAMERA], a request, and false.
	 */
	public final boolean checkPermissions(boolean checkRationale) {
		final ScannerView view = presenter;
		final Activity activity = view.getHostActivity();

		final ArrayList list = new ArrayList();

		for (final String permission : new String[] {Manifest.permission.CAMERA}) {
			if (ContextCompat.checkSelfPermission(activity, permission) != 0) {
				list.add(permission);
			}
		}

		final String[] array = (String[]) list.toArray(new String[list.size()]);

		if (array.length == 0) {
			return true;
		}

		if (!checkRationale && view != null) {
			view.requestMissingPermissions(array);
		}

		return false;
	}

	public final void startCamera() {
		// A non-null cameraSource means a Detector was already built, so repeat calls keep it.
		if (isCameraStarted()) {
			return;
		}

		final Activity activity = presenter.getHostActivity();
		presenter.getOptions();
		// Formats 0 reads every barcode format the detector knows.
		BarcodeDetector processor = new BarcodeDetector.Builder(activity).setBarcodeFormats(0).build();

		final ObjectBoxFactory boxFactory = new ObjectBoxFactory(graphicOverlay, this);
		// The detector releases the processor it had before it takes this one.
		processor.setProcessor(new MultiProcessor.Builder<Barcode>(boxFactory).setMaxGapFrames(0).build());

		// Without an operational detector the Detector is still built below, but with no frame
		// processor, so the preview runs without barcode detection.
		if (!processor.isOperational()) {
			Log.e("c", "Barcode reader is not supported", new Exception("Google Vision is not operational"));
			presenter.showCamera();
			processor.release();
			processor = null;
		}

		final Point point = new Point();
		presenter.getHostActivity().getWindowManager().getDefaultDisplay().getSize(point);

		final Activity activity2 = presenter.getHostActivity();
		final Detector primeiraDetector = new Detector();

		if (activity2 == null) {
			throw new IllegalArgumentException("No context supplied.");
		}

		primeiraDetector.context = activity2;

		primeiraDetector.requestedFlashMode = "auto";
		primeiraDetector.focusMode = "auto";

		primeiraDetector.facing = Camera.CameraInfo.CAMERA_FACING_BACK;

		final CsCameraSourcePreview cameraPreview = this.cameraPreview;

		// Prefers the laid-out preview size and falls back to the display size while the preview
		// is missing or not yet measured; e.g. preview width 0 on a 1080x2340 display requests
		// 1080x2340.
		int width = cameraPreview == null || cameraPreview.getWidth() <= 0
				? point.x
				: this.cameraPreview.getWidth();
		int height = cameraPreview == null || cameraPreview.getHeight() <= 0
				? point.y
				: this.cameraPreview.getHeight();

		if (width <= 0 || width > 1000000 || height <= 0 || height > 1000000)
		{
			throw new IllegalArgumentException("Invalid preview size: " + width + "x" + height);
		}

		primeiraDetector.requestedPreviewWidth = width;
		primeiraDetector.requestedPreviewHeight = height;

		primeiraDetector.requestedPictureWidth = 2000;
		primeiraDetector.requestedPictureHeight = 2000;

		primeiraDetector.requestedFps = 30.0f;

		// Overrides the "auto" focus set earlier, so continuous-picture is the mode the Detector
		// keeps.
		primeiraDetector.focusMode = "continuous-picture";

		if (processor != null) {
			primeiraDetector.frameProcessor = primeiraDetector.new FrameProcessor(processor);
		}

		// Assigned last, so a throw above leaves cameraSource null and isCameraStarted false.
		this.cameraSource = primeiraDetector;
	}

	/**
	 * True only when the camera is open, reports a flash mode, and supports at least one mode
	 * besides "off"; e.g. supported [off] gives false, [off, torch] gives true.
	 */
	public final boolean hasFlash() {
		final Detector cameraSource = this.cameraSource;
		boolean b = false;
		if (cameraSource != null) {
			final Camera camera = this.cameraSource.camera;
			if (camera != null) {
				final Camera.Parameters parameters = camera.getParameters();
				final String flashMode = parameters.getFlashMode();
				if (flashMode == null) {
					b = false;
				} else {
					final List supportedFlashModes = parameters.getSupportedFlashModes();


					if (supportedFlashModes == null
							|| supportedFlashModes.isEmpty()
							|| (supportedFlashModes.size() == 1
							&& supportedFlashModes.get(0).equals("off")))
					{
						b = false;
					}
					else {
						b = true;
					}
				}
			}

			if (b) {
				return true;
			}
		}
		return false;
	}

	/** A barcode found while detection is on goes to the scanner's view. */
	@Override
	public final void onObjectDetected(Barcode barcode) {
		// useTorch also gates forwarding here, so with it false detected barcodes are dropped.
		if (useTorch && presenter != null) {
			presenter.setDetector(barcode);
		}
	}

	public final boolean isCameraStarted() {
		return cameraSource != null;
	}

	public final boolean isFlashOn() {
		final Detector cameraSource = this.cameraSource;
		if (cameraSource != null) {
			final Object flashMode = cameraSource.flashMode;
			if (flashMode != null) {
				// Any mode other than "off" counts as on, including "auto".
				return ((String)flashMode).equals("off") ^ true;
			}
		}
		return false;
	}

	public final void start() {
		startCamera();
		final Activity activity = presenter.getHostActivity();
		final GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
		final Context applicationContext = presenter.getHostActivity();
		final int status = apiAvailability.isGooglePlayServicesAvailable(applicationContext);
		// A non-zero Play Services status shows the error dialog with request code 9001, and
		// dismissing it finishes the activity; the camera start below still proceeds.
		if (status != 0) {
			final Dialog dialog = apiAvailability.getErrorDialog(activity, status, 9001,
					null);
			dialog.setOnDismissListener(new FinishOnDismissListener(activity));
			dialog.show();
		}

		if (cameraSource != null) {
			try {
				final int checkSelfPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);
				boolean hasCameraPermission = true;
				if (checkSelfPermission != 0) {
					hasCameraPermission = false;
				}
				// Without camera permission start returns quietly, leaving the built Detector in
				// place for a later call.
				if (!hasCameraPermission) {
					return;
				}
				final CsCameraSourcePreview cameraPreview = this.cameraPreview;
				final Detector detector = this.cameraSource;
				cameraPreview.overlay = graphicOverlay;
				if (detector == null) {
					if (cameraPreview.cameraSource != null) {
						cameraPreview.cameraSource.stop();
					}

					cameraPreview.running = false;
				}

				cameraPreview.cameraSource = detector;

				if (detector != null) {
					cameraPreview.startRequested = true;
					cameraPreview.startIfReady();
				}
			}
			catch (SecurityException ex) {
				Log.e("c", "Do not have permission to start the camera", ex);
				presenter.showError("Do not have permission to start the camera", ex);
				// Releasing and clearing cameraSource makes isCameraStarted false, so the next
				// start rebuilds a fresh Detector.
				cameraSource.release();
				cameraSource = null;
			}
			catch (Exception ex2) {
				Log.e("c", "Could not start camera source.", ex2);
				presenter.showError("Could not start camera source.", ex2);
				cameraSource.release();
				cameraSource = null;
			}
		}
	}

	public final void turnOffFlash() {
		// Failures switching the flash are ignored, and the presenter is told off regardless.
		if (cameraSource != null && isFlashOn()) {
			try {
				cameraSource.setFlashMode("off");
			}
			catch (Exception ex) {}
		}
		if (presenter != null) {
			presenter.setFlashOn(false);
		}
	}

	public final void turnOnFlash() {
		if (cameraSource != null && !isFlashOn()) {
			try {
				final Detector cameraSource = this.cameraSource;
				final boolean useTorch = this.useTorch;
				String torch;
				if (useTorch) {
					torch = "torch";
				} else {
					torch = "on";
				}
				cameraSource.setFlashMode(torch);
			}
			catch (Exception ex) {}
		}
		if (presenter != null) {
			// Reports isFlashOn() read after the attempt rather than assuming success; useTorch
			// picked torch over on above.
			presenter.setFlashOn(isFlashOn());
		}
	}
}
