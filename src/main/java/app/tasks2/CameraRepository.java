/*
 * Discovers the device's cameras once, at construction, and builds camera objects for them on
 * request. The constructor picks a camera manager by SDK level, reads the system camera id list,
 * optionally narrows it with a filter, and stores the result. getAvailableCameraIds and
 * createCamera both work from that fixed list. Camera descriptors are built from the system
 * characteristics the first time an id is asked for and then served from cameraCache, so the
 * constructor's filtering and later createCamera calls share them.
 */
package app.tasks2;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.os.Build;

import androidx.camera.camera2.internal.compat.CameraAccessExceptionCompat;
import androidx.camera.core.CameraUnavailableException;
import androidx.camera.core.InitializationException;

import app.camera.compat.CameraManagerApi29;
import app.camera.compat.CameraManagerHolder;
import app.camera.compat.CameraManagerImpl;
import app.camera.compat.CameraManagerWrapper;
import app.camera.core.CameraConfig;
import app.camera.core.CameraInfoImpl;
import app.camera.core.CameraSource;
import app.camera.core.ConfigProvider;
import app.camera.core.RequestBuilder;
import app.camera.filter.CameraEntry;
import app.camera.filter.CameraFilter;
import app.util.DateFormatter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;

public final class CameraRepository implements CameraSource {
    public final CameraManagerHolder cameraManager;
    public final RequestBuilder requestBuilder;
    public final ArrayList cameraIds;
    /**
     * Maps a camera id to its CameraDescriptor; entries are added on first lookup and never
     * removed.
     */
    public final HashMap cameraCache = new HashMap();
    public final ConfigProvider configProvider;

    public CameraRepository(Context context, CameraConfig cameraConfig, CameraFilter cameraFilter) throws InitializationException {
        configProvider = cameraConfig;
        requestBuilder = new RequestBuilder();
        // API 29 and higher use CameraManagerApi29; older devices use CameraManagerImpl.
        cameraManager = new CameraManagerHolder(Build.VERSION.SDK_INT >= 29 ? new CameraManagerApi29(context) : new CameraManagerImpl(context));
        ArrayList<String> cameraIdList;
        try {
            cameraIdList = new ArrayList<String>();
            CameraManagerWrapper wrapper = (CameraManagerWrapper) cameraManager.impl;
            String[] systemCameraIds;
            try {
                systemCameraIds = wrapper.manager.getCameraIdList();
            } catch (CameraAccessException exc) {
                throw new CameraAccessExceptionCompat(exc);
            }
            List availableCameraIds = Arrays.asList(systemCameraIds);
            // Without a filter every system id is kept, in system order.
            if (cameraFilter == null) {
                for (Object value : availableCameraIds) {
                    cameraIdList.add((String) value);
                }
            } else {
                // a camera id that can be ruled out up front is skipped before its info is queried
                String skippedCameraId;
                try {
                    skippedCameraId = CameraIdSelector.selectCameraId(cameraManager, cameraFilter.getLensFacing(), availableCameraIds);
                } catch (IllegalStateException exc) {
                    // If no id can be selected, nothing is skipped and every id is passed to the
                    // filter.
                    skippedCameraId = null;
                }
                List entries = new ArrayList<>();
                for (Object value : availableCameraIds) {
                    String cameraId = (String) value;
                    if (cameraId.equals(skippedCameraId)) {
                        continue;
                    }
                    entries.add(getCachedCameraInfo(cameraId));
                }
                try {
                    // The filter works on descriptors, and only the ids of the entries it returns
                    // are kept, in the returned order; an IllegalArgumentException from it leaves
                    // the list empty, so no camera is available.
                    List<CameraEntry> filteredEntries = (List<CameraEntry>) cameraFilter.filter(entries);
                    for (CameraEntry entry : filteredEntries) {
                        cameraIdList.add(((CameraInfoImpl) entry).getCameraId());
                    }
                } catch (IllegalArgumentException exc) {

                }
            }
        } catch (CameraAccessExceptionCompat exc) {
            // Access failures while listing cameras or reading characteristics end construction
            // with InitializationException.
            throw new InitializationException(DateFormatter.convert(exc));
        } catch (CameraUnavailableException exc) {
            throw new InitializationException(exc);
        }
        cameraIds = cameraIdList;
    }

    @Override
    public LinkedHashSet getAvailableCameraIds() {
        // Returns a fresh ordered copy, so callers cannot change the stored list through it.
        return new LinkedHashSet<>(cameraIds);
    }

    @Override
    public CameraManagerHolder getCameraManager() {
        return cameraManager;
    }

    @Override
    public CameraImpl createCamera(String cameraId) throws CameraUnavailableException {
        // Only ids that survived filtering can be opened; any other id throws
        // IllegalArgumentException.
        if (!cameraIds.contains(cameraId)) {
            throw new IllegalArgumentException("The given camera id is not on the available camera id list.");
        } else {
            return new CameraImpl(cameraManager, cameraId, getCachedCameraInfo(cameraId), requestBuilder, configProvider.getExecutor(), configProvider.getHandler());
        }
    }

    /**
     * Reads characteristics for an id at most once on success; a failure caches nothing, so the
     * next call tries again.
     */
    public CameraDescriptor getCachedCameraInfo(String cameraId) throws CameraUnavailableException {
        try {
            CameraDescriptor cameraInfo = (CameraDescriptor) cameraCache.get(cameraId);
            if (cameraInfo == null) {
                cameraInfo = new CameraDescriptor(cameraId, cameraManager.getCharacteristics(cameraId));
                cameraCache.put(cameraId, cameraInfo);
            }
            return cameraInfo;
        } catch (CameraAccessExceptionCompat exc) {
            throw DateFormatter.convert(exc);
        }
    }
}
