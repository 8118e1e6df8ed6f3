package app.ui3;

import br.com.ralratro.mobitsplaza.PlantaActivity;

import floorplan.CallbackHost;

/** Callback bound to a {@link PlantaActivity}.
  */
public final class PlantaActivityHolder
implements CallbackHost.PlantaCallback
{
  public final PlantaActivity activity;

  /**
   * Keeps the activity for the floor plan callback.
   */
  public PlantaActivityHolder(PlantaActivity activity)
  {
    this.activity = activity;
  }

  /**
   * The level switch that moveCameraToFloor left for later, because the map had no focused
   * building yet, is done once the map has rendered (only when the plan's floors are loaded).
   */
  @Override
  public void onMapLoaded()
  {
    if (activity.focusedBuilding == null && activity.floors != null && !activity.floors.isEmpty())
    {
      activity.focusedBuilding = activity.googleMap.getFocusedBuilding();
      if (activity.focusedBuilding != null)
      {
        activity.activateIndoorLevel();
      }
    }
  }
}
