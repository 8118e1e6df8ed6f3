package floorplan;

/**
 * Callback types of the floor plan screen (PlantaActivity).
 */
public final class CallbackHost {

    /**
     * Marks a callback bound to the floor plan screen (PlantaActivityHolder) that the map is given.
     * It declares nothing: the holder only keeps the screen.
     */
    public interface PlantaCallback {
    }
}
