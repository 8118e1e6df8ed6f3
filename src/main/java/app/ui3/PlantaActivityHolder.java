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
   * Only keeps the activity for floor plan callbacks; no method is defined here.
   */
  public PlantaActivityHolder(PlantaActivity activity)
  {
    this.activity = activity;
  }
}
