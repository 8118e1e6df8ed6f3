package floorplan;

import com.google.android.gms.maps.GoogleMap;

/**
 * Callback types of the floor plan screen (PlantaActivity).
 */
public final class CallbackHost {

    /**
     * The map-loaded callback bound to the floor plan screen (PlantaActivityHolder): once the map
     * has rendered, the indoor building is known and the floor's level can be switched.
     */
    public interface PlantaCallback extends GoogleMap.OnMapLoadedCallback {
    }
}
