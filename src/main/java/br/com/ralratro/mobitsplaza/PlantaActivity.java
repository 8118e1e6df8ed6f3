/*
 * Shows a building's indoor floor plan on a Google Map, one floor at a time, with store and point
 * markers filtered by the user's choices. onCreate asks for the map asynchronously and records an
 * optional store from the "loja" extra. onMapReady configures the map and starts a
 * MultiModeRequest, whose success callback receives the floor list, builds the filter list, picks
 * the starting floor, fills the floor bar and calls moveCameraToFloor. The floors list,
 * currentFloorIndex, filters, openedFromStore and cameraPosition are shared by every step. Floor
 * buttons, the filter screen's result, camera idle and level activation all end in redrawMarkers,
 * and load errors open a dialog that can restart the request.
 */
package br.com.ralratro.mobitsplaza;

import app.analytics.Analytics;

import app.api.request.ApiTask;
import app.api.request.MultiModeRequest;
import app.api.request.PlanMappings;
import app.api.request.RequestListener;

import app.model2.FilterItem;
import app.model2.Floor;
import app.model2.PriceRange;
import app.model2.Store2;

import app.navigation.AccountPrefs;

import app.ui3.BaseActivity;
import app.ui3.PlantaActivityHolder;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.RuntimeRemoteException;
import com.google.android.material.snackbar.Snackbar;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.IndoorBuilding;
import com.google.android.gms.maps.model.IndoorLevel;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import com.google.android.gms.common.internal.Preconditions;


public class PlantaActivity extends BaseActivity implements OnMapReadyCallback, RequestListener {

    private static final String LOG_TAG = "PlantaActivity";

    public ProgressDialog loadingDialog;
    public ImageView floorUpButton;
    public ImageView floorDownButton;
    public AlertDialog errorDialog;
    /**
     * Null until the request succeeds; the methods that draw or move the camera check it before
     * indexing.
     */
    public ArrayList<Floor> floors;
    public GoogleMap googleMap;
    public HashMap<Marker, Store2> markerStores;
    public HashMap<Marker, PriceRange> markerPoints;
    /**
     * Index into floors of the floor on screen, kept between 0 and size - 1 by the initial
     * selection and by changeFloor.
     */
    public int currentFloorIndex;
    /**
     * Set by IndoorStateListener or read from the map in moveCameraToFloor; activateIndoorLevel
     * needs it non-null.
     */
    public IndoorBuilding focusedBuilding;
    public TextView indoorLevelLabel;
    public MultiModeRequest floorPlanLoader;
    /**
     * Camera saved at each camera-idle event; its zoom decides in addStoreMarker whether store
     * names are drawn.
     */
    public CameraPosition cameraPosition;
    public LatLngBounds cameraBounds;
    /**
     * As built on load, positions 0 and 1 hold the "alimentacao" and "loja" items, and
     * redrawMarkers reads the store filters by those positions.
     */
    public ArrayList<FilterItem> filters;
    public FusedLocationProviderClient locationClient;
    /**
     * True while the screen focuses the store from the "loja" extra; changing floor or opening the
     * filters clears it, so later moves use the floor's own target and no info window is reopened.
     */
    public boolean openedFromStore;
    public Store2 initialStore;

    public final void disableButton(ImageView button) {
        button.setEnabled(false);
        // Alpha 125 of 255 draws the disabled button about half transparent; enableButton restores
        // full opacity.
        button.getBackground().setAlpha(125);
    }

    public final void enableButton(ImageView button) {
        button.setEnabled(true);
        button.getBackground().setAlpha(255);
    }

    @Override
    public final int getNavigationType() {

        // With a "loja" extra the screen uses the navigation type from the config_sem_menu_com_up
        // resource instead of the parent's.
        boolean isBrowsingFromList = getIntent() != null && getIntent().hasExtra("loja");
        return isBrowsingFromList
                ? getResources().getInteger(R.integer.config_sem_menu_com_up)
                : super.getNavigationType();
    }

    public final void showLoadingDialog() {
        // Prevents a second dialog from stacking when a retry starts while one is already shown.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            return;
        }
        loadingDialog = ProgressDialog.show(PlantaActivity.this, null, PlantaActivity.this.getString(R.string.carregando), true);
        // Not cancelable, so the user waits for the response or the error dialog.
        loadingDialog.setCancelable(false);
    }

    /**
     * Builds cameraBounds from the current floor's corners, centers the camera on the store or the
     * floor target, registers the map-loaded callback again, and then activates the matching
     * indoor level once a building is known.
     */
    public final void moveCameraToFloor() {

        if (floors != null && floors.size() != 0) {
            final double topRight_lat;
            final double topRight_lng;

            final double neBound_lat = floors.get(currentFloorIndex).neLatitude;
            final double neBound_lng = floors.get(currentFloorIndex).neLongitude;
            final double swBound_lat = floors.get(currentFloorIndex).swLatitude;
            final double swBound_lng = floors.get(currentFloorIndex).swLongitude;

            cameraBounds = new LatLngBounds(
                    new LatLng(swBound_lat, swBound_lng),
                    new LatLng(neBound_lat, neBound_lng));

            double defaultTarget_lat = floors.get(currentFloorIndex).targetLatitude;
            double defaultTarget_lng = floors.get(currentFloorIndex).targetLongitude;

            // Centraliza na loja quando ela tem coordenadas
            if (openedFromStore && initialStore.latitude != 0.0f && initialStore.longitude != 0.0f) {
                topRight_lat = initialStore.latitude;
                topRight_lng = initialStore.longitude;

            } else {
                topRight_lat = defaultTarget_lat;
                topRight_lng = defaultTarget_lng;
            }

            LatLng target = new LatLng(topRight_lat, topRight_lng);
            googleMap.moveCamera(CameraUpdateFactory.newLatLng(target));
        }

        googleMap.setOnMapLoadedCallback(new PlantaActivityHolder(PlantaActivity.this));

        Log.e(LOG_TAG, "trocaIndoorLevel: " + focusedBuilding);
        //troca o nível para o atual selecionado
        if (focusedBuilding == null) {
            focusedBuilding = googleMap.getFocusedBuilding();
            Log.e(LOG_TAG, "map.getFocusedBuilding(): " + focusedBuilding);
            if (focusedBuilding == null) {
                return;
            }
        }
        activateIndoorLevel();
    }

    /**
     * A change of 1 moves up and any other value moves down, stopping at the ends. Example with
     * three floors at index 1: up gives index 2, which equals size - 1, so the up button is
     * disabled and a further up returns at the guard.
     */
    public final void changeFloor(int change) {
        // Without network only a snackbar appears; index, camera and label stay as they were.
        if (!RalratroPlazaApplication.isNetworkConnected()) {
            Snackbar.make(findViewById(R.id.planta_layout), R.string.sem_internet_lista, Snackbar.LENGTH_LONG).show();
            return;
        }

        // Cleared so the camera now centers on the new floor's target instead of the store that
        // opened the screen.
        openedFromStore = false;

        //upFloor
        if (change == 1) {
            if (currentFloorIndex == floors.size() - 1) {
                return;
            }
            enableButton(floorDownButton);
            currentFloorIndex++;
            if (currentFloorIndex == floors.size() - 1) {
                disableButton(floorUpButton);
            }

            //downFloor
        } else {
            if (currentFloorIndex == 0) return;
            enableButton(floorUpButton);
            currentFloorIndex--;
            if (currentFloorIndex == 0) {
                disableButton(floorDownButton);
            }
        }

        moveCameraToFloor();

        TextView nomePiso = (TextView) findViewById(R.id.planta_nome_piso);
        nomePiso.setText(floors.get(currentFloorIndex).name);
    }

    /**
     * Hides the floor bar and offers a retry dialog with the error's message after closing the
     * loading dialog.
     */
    @Override
    public final void conexaoRetornouComErro(final ApiTask request) {
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        (findViewById(R.id.planta_barra_com_botoes_piso)).setVisibility(View.GONE);

        Log.e(LOG_TAG, getResources().getString(R.string.erro_conexao_planta) + request.error);
        PlantaActivity.this.showLoadError(request.error.getMessage());
    }

    @Override
    public final void conexaoRetornouComSucesso(final ApiTask request) {
        floorUpButton = (ImageView) findViewById(R.id.planta_bt_subir);
        floorDownButton = (ImageView) findViewById(R.id.planta_bt_descer);

        // The request's result is taken as the floor list; an empty list goes to the else branch
        // at the end.
        floors = (ArrayList<Floor>) request.getResult();

        if (floors.size() > 0) {

            //Monta a lista de filtro a partir da lista de pisos recebida
            filters = new ArrayList<>();
            // The two fixed filters go first; one item per point label is then added for every
            // floor, repeats included.
            FilterItem filterCafe = new FilterItem("alimentacao");
            filters.add(filterCafe);

            FilterItem filterLoja = new FilterItem("loja");
            filters.add(filterLoja);

            for (int i = 0; i < floors.size(); i++) {
                Floor floor = floors.get(i);

                for (int j = 0; j < floor.points.size(); j++) {
                    FilterItem filterPoint = new FilterItem(floor.points.get(j).label);
                    filters.add(filterPoint);
                }
            }

            //Removendo items duplicados de uma ArrayList
            FilterItem filterComparator = new FilterItem();
            Set<FilterItem> filterSet = new TreeSet<FilterItem>(filterComparator);
            filterSet.addAll(filters);
            filterSet.remove(filterCafe);
            filterSet.remove(filterLoja);

            filters.clear();
            filters.add(filterCafe);
            filters.add(filterLoja);
            filters.addAll(filterSet);

            try {

                // Without a store the first floor flagged defaultFloor is chosen. Flags false,
                // true, false give index 1; all false leave the loop at size, which is reset to 0.
                if (!openedFromStore) {
                    for (currentFloorIndex = 0; currentFloorIndex < floors.size(); currentFloorIndex++) {
                        if (floors.get(currentFloorIndex).defaultFloor) {
                            break;
                        }
                    }
                    if (currentFloorIndex == floors.size()) {
                        currentFloorIndex = 0;
                    }
                } else {
                    int id;
                    if (floors != null) {
                        id = 0;
                        for (int i = 0; i < floors.size(); i++) {
                            if (floors.get(i).id == initialStore.floorId) {
                                id = i;
                                break;
                            }
                        }
                    } else {
                        id = 404;
                    }
                    currentFloorIndex = id;
                }

                // Logs a "ver_item" analytics event named after the chosen floor.
                Bundle log = new Bundle();
                log.putString("categoria", truncateText(getString(R.string.ga_planta)));
                log.putString("item_nome", truncateText(floors.get(currentFloorIndex).name));
                analytics.logEvent("ver_item", log);

                if (floors != null && floors.size() != 0) {
                    View piso = findViewById(R.id.planta_barra_com_botoes_piso);
                    piso.setVisibility(View.VISIBLE);
                    TextView nomePiso = (TextView) findViewById(R.id.planta_nome_piso);
                    nomePiso.setText(floors.get(currentFloorIndex).name);
                }

                if (floors != null && floors.size() != 0) {
                    // Both buttons are enabled and then disabled at each end; with a single floor
                    // both end up disabled.
                    enableButton(floorDownButton);
                    enableButton(floorUpButton);

                    if (currentFloorIndex == 0) {
                        disableButton(floorDownButton);
                    }
                    if (currentFloorIndex == floors.size() - 1) {
                        disableButton(floorUpButton);
                    }
                }

                // Rebuilds the menu now that filters exists, so onPrepareOptionsMenu lets the
                // filter button appear.
                supportInvalidateOptionsMenu();
                moveCameraToFloor();

            } catch (final IndexOutOfBoundsException e) {
                showLoadError(getResources().getString(R.string.erro_conexao_inesperado));
            }
        } else {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }

            showLoadError(getResources().getString(R.string.erro_conexao_inesperado));
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.planta);

        // Fresh state for each creation; getMapAsync later calls onMapReady, where loading begins.
        cameraPosition = null;
        indoorLevelLabel = null;
        floors = null;
        markerStores = new HashMap<>();
        markerPoints = new HashMap<>();
        openedFromStore = false;

        SupportMapFragment fm = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        fm.getMapAsync(this);

        //Caso tenha acessado por um clique em uma loja em específico
        Intent i = getIntent();
        if (i != null) {
            initialStore = i.getParcelableExtra("loja");
            if (initialStore != null) {
                openedFromStore = true;
            }
        }

        //Para capturar a localizacao
        locationClient = LocationServices.getFusedLocationProviderClient(this);
    }

    @Override
    public final void onNewIntent(Intent i) {
        super.onNewIntent(i);
        if (i != null) {
            initialStore = i.getParcelableExtra("loja");
            if (initialStore != null) {
                openedFromStore = true;
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        Analytics.trackScreen(this, getString(R.string.ga_mapa_do_shopping));
    }

    @Override
    public final void onMapReady(GoogleMap map) {
        map.setIndoorEnabled(true);
        Log.e(LOG_TAG, "onMapReady");
        googleMap = map;

        //Start API request
        showLoadingDialog();
        floorPlanLoader = new MultiModeRequest(PlantaActivity.this, AccountPrefs.getCookie(PlantaActivity.this), 1);
        floorPlanLoader.start();

        map.setIndoorEnabled(true);
        // Starting index until the request's success callback picks the real floor.
        currentFloorIndex = 0;

        UiSettings ui = map.getUiSettings();
        ui.setIndoorLevelPickerEnabled(false);
        ui = map.getUiSettings();
        ui.setMyLocationButtonEnabled(false);
        ui = map.getUiSettings();
        ui.setMapToolbarEnabled(false);
        ui = map.getUiSettings();
        ui.setTiltGesturesEnabled(false);
        ui = map.getUiSettings();
        ui.setRotateGesturesEnabled(false);
        map.setBuildingsEnabled(false);
        map.setTrafficEnabled(false);
        IndoorStateListener indoorStateListener = new IndoorStateListener();
        map.setOnIndoorStateChangeListener(indoorStateListener);
        // The store names under the icons depend on the zoom (addStoreMarker), so the markers of a
        // loaded plan are redrawn with the camera the map settled on.
        GoogleMap.OnCameraIdleListener mapEventListener = () -> {
            cameraPosition = map.getCameraPosition();
            if (floors != null && floors.size() != 0) {
                redrawMarkers();
            }
        };
        map.setOnCameraIdleListener(mapEventListener);
        // Returning false keeps the Maps default on tap: the camera centers on the marker and its
        // info window opens.
        GoogleMap.OnMarkerClickListener markerClickListener = marker -> false;
        map.setOnMarkerClickListener(markerClickListener);
        map.setOnMapLoadedCallback(new PlantaActivityHolder(PlantaActivity.this));
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_bt_filtrar_planta, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        // Returning false until filters is built keeps the menu from being shown before the floors
        // arrive.
        return filters != null;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menu_bt_filtro_planta) {
            // The current filters go to the filter screen as "filtrar" under request code 1502,
            // whose answer onActivityResult handles.
            openedFromStore = false;
            Intent intent = new Intent(getApplicationContext(),
                    RalratroPlazaApplication.screenFactory.createActivity(ListarFiltrosDaPlantaActivity.class).getClass());
            intent.putExtra("filtrar", filters);
            startActivityForResult(intent, 1502);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onDestroy() {

        if (floorPlanLoader != null) {
            floorPlanLoader.cancelRequest();
            floorPlanLoader = null;
        }

        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        super.onDestroy();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result for request 1502 with a non-empty selection replaces the filters;
        // otherwise the map stays as drawn.
        if (requestCode == 1502 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                ArrayList<FilterItem> filtrosSelecionados = data.getParcelableArrayListExtra("filtros_selecionados");
                if (filtrosSelecionados != null && filtrosSelecionados.size() != 0) {
                    if (filters == null) {
                        filters = new ArrayList<>();
                    } else {
                        filters.clear();
                    }
                    filters.addAll(filtrosSelecionados);

                    //Redesenha os markers com os filtros selecionados
                    synchronized (PlantaActivity.this) {
                        if (floors != null) {
                            redrawMarkers();
                        }
                    }
                }
            }
        }
    }

    /**
     * Clears everything from the map, resets both marker maps and adds the current floor's markers
     * allowed by filters. Null floors opens a dialog whose button finishes the activity. Each call
     * ends by dismissing the loading dialog, so the first draw also ends the loading state.
     */
    public final void redrawMarkers() {

        googleMap.clear();
        Log.e(LOG_TAG, "map.clear()");
        indoorLevelLabel = null;
        markerStores = new HashMap<>();
        markerPoints = new HashMap<>();

        if (floors != null) {
            //A lista de itens filtrados do mapa é montada de acordo o preenchido pelo usuário
            if (floors.get(currentFloorIndex).stores != null) {
                for (final Store2 store : floors.get(currentFloorIndex).stores) {

                    // Stores with a zero coordinate are skipped; selection at position 0 governs
                    // stores whose alimentacao is false and position 1 those whose alimentacao is
                    // true.
                    if (filters.get(0).selecionado && store.latitude != 0.0f && store.longitude != 0.0f && !store.alimentacao) {
                        addStoreMarker(store);
                    }
                    if (filters.get(1).selecionado && store.latitude != 0.0f && store.longitude != 0.0f && store.alimentacao) {
                        addStoreMarker(store);
                    }
                }
            }

            if (floors.get(currentFloorIndex).points != null) {
                for (final PriceRange pricePoint : floors.get(currentFloorIndex).points) {

                    //Verifica se a filtro foi marcado pelo usuario
                    boolean filtroMarcado = false;
                    // A point is shown when any selected filter's name matches its label ignoring
                    // case; the loop does not stop early, which gives the same result.
                    for (final FilterItem filtro : filters) {
                        if (filtro.selecionado && pricePoint.label.equalsIgnoreCase(filtro.name)) {
                            filtroMarcado = true;
                        }
                    }

                    if (pricePoint.minValue != null &&
                            pricePoint.maxValue != null &&
                            filtroMarcado) {

                        // minValue becomes the marker's latitude and maxValue its longitude.
                        final double latitude = pricePoint.minValue;
                        final double longitude = pricePoint.maxValue;

                        LatLng markerMapLocation = new LatLng(latitude, longitude);
                        // Icon and title resources are looked up from the point's id through
                        // PlanMappings.
                        int resourceId = PlanMappings.planIconRes(pricePoint.id);

                        BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromResource(resourceId);

                        MarkerOptions markerOptions = new MarkerOptions();
                        markerOptions.title(getString(PlanMappings.planNameRes(pricePoint.id)));
                        markerOptions.position(markerMapLocation);
                        markerOptions.icon(markerIcon);
                        markerOptions.anchor(0.5f, 0.5f);

                        Marker marker = googleMap.addMarker(markerOptions);
                        markerPoints.put(marker, pricePoint);
                    }
                }
            }
        } else {
            AlertDialog.Builder errorDialogBuilder = new AlertDialog.Builder(this);
            errorDialogBuilder.setMessage(R.string.erro_inesperado);
            errorDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    PlantaActivity.this.finish();
                }
            });

            errorDialog = errorDialogBuilder.create();
            errorDialog.setCancelable(false);
            errorDialog.setCanceledOnTouchOutside(false);
            errorDialog.show();
        }

        // Called after every redraw, which also closes the dialog shown by a retry.
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Renders the icone_loja layout, icon plus store name, into a bitmap and adds it as a marker
     * at the store's coordinates, recording the marker in markerStores.
     */
    public final void addStoreMarker(Store2 store) {
        LatLng markerMapLocation = new LatLng(store.latitude, store.longitude);

        //Create custom marker and its customize popup view.
        RelativeLayout markerLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.icone_loja, new LinearLayout(PlantaActivity.this), false);
        ImageView markerImage = (ImageView) markerLayout.findViewById(R.id.imagem_icone_loja);
        TextView markerText = (TextView) markerLayout.findViewById(R.id.nome_icone_loja);

        if (store.alimentacao) {
            markerImage.setImageResource(2131231557);
        } else {
            markerImage.setImageResource(2131231555);
        }
        markerText.setText(store.name);
        // Measuring with 0, 0 gives the text its natural size; that width and height are then
        // copied into the layout params taken from the image view.
        markerText.measure(0, 0);

        markerLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        markerLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) markerImage.getLayoutParams();
        params.width = markerText.getMeasuredWidth();
        params.height = markerText.getMeasuredHeight();
        markerLayout.setLayoutParams(params);

        // The store name under the icon is shown only when cameraPosition is set and its zoom
        // is at least 19.
        if (cameraPosition != null && cameraPosition.zoom >= 19.0f) {
            markerText.setVisibility(View.VISIBLE);
        } else {
            markerText.setVisibility(View.GONE);
        }

        markerText.setGravity(Gravity.CENTER);

        // The bitmap takes the measured size of the layout from the unspecified measure above.
        Bitmap bitmapMarker = Bitmap.createBitmap(markerLayout.getMeasuredWidth(), markerLayout.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmapMarker);
        markerLayout.layout(0, 0, 0, 0);
        markerLayout.draw(canvas);

        Preconditions.checkNotNull(bitmapMarker, "image must not be null");
        BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromBitmap(bitmapMarker);

        // The anchor puts the map point at half the icon's height instead of half the bitmap's.
        // Example: a 48 px icon in a 96 px bitmap gives 24 / 96 = 0.25.
        float iconAnchorV = markerImage.getDrawable().getIntrinsicHeight() / 2.0f / markerLayout.getMeasuredHeight();

        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.title(store.name);
        markerOptions.position(markerMapLocation);
        markerOptions.icon(markerIcon);
        markerOptions.anchor(0.5f, iconAnchorV);

        Marker newMarker = googleMap.addMarker(markerOptions);

        markerStores.put(newMarker, store);

        // While openedFromStore is still true, the marker of the store that opened the screen
        // shows its info window at once.
        if (openedFromStore && initialStore.id == store.id) {
            newMarker.showInfoWindow();
        }
    }

    /**
     * Redraws markers and activates each level of the focused building whose name matches the
     * current floor's levelName, ignoring case. If no level matches, nothing is redrawn or
     * activated. focusedBuilding must be set, as moveCameraToFloor ensures.
     */
    public final void activateIndoorLevel() {
        Log.e(LOG_TAG, "ativarIndoorLevel: " + focusedBuilding);
        IndoorBuilding indoorBuilding = focusedBuilding;
        List<IndoorLevel> indoorLevels = indoorBuilding.getLevels();
        for (IndoorLevel level : indoorLevels) {
            String levelName;
            levelName = level.getName();
            if (levelName.equalsIgnoreCase(floors.get(currentFloorIndex).levelName)) {
                // method to redraw the markers
                synchronized (PlantaActivity.this) {
                    if (floors != null) {
                            redrawMarkers();
                    }
                }
                // method that activates the indoor level
                level.activate();
            }
        }
    }

    /**
     * Only level activation is handled; the building it reports becomes focusedBuilding for the
     * next moveCameraToFloor.
     */
    public final class IndoorStateListener implements GoogleMap.OnIndoorStateChangeListener {
        @Override
        public void onIndoorBuildingFocused() {
        }

        @Override
        public void onIndoorLevelActivated(IndoorBuilding indoor) {
            Log.e(LOG_TAG, "IndoorStateListener.onIndoorBuildingFocused");
            focusedBuilding = indoor;
        }
    }

    /**
     * Button handlers log a "selecionar_item" event and then call changeFloor with 1 for up or 0
     * for down.
     */
    public void subirPiso(View v) {
        Bundle log = new Bundle();
        log.putString("categoria", truncateText(getString(R.string.ga_planta)));
        log.putString("item_nome", truncateText("piso superior"));
        analytics.logEvent("selecionar_item", log);

        changeFloor(1);
    }

    public void descerPiso(View v) {
        Bundle log = new Bundle();
        log.putString("categoria", truncateText(getString(R.string.ga_planta)));
        log.putString("item_nome", truncateText("piso inferior"));
        analytics.logEvent("selecionar_item", log);

        changeFloor(0);
    }

    /**
     * Turns on the map's location layer and animates to the last known position when one exists; a
     * null location leaves the camera still. Missing permission raises SecurityException, which
     * shows a snackbar instead.
     */
    public void minhaLocalizacao(View v) {
        try {
            googleMap.setMyLocationEnabled(true);
            locationClient.getLastLocation().addOnSuccessListener(this, location -> { if (location != null) googleMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude()))); });

        } catch (final SecurityException e) {
            Snackbar.make(findViewById(R.id.planta_layout), R.string.sem_permissao_buscar_posicao, Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens a non-cancelable error dialog. Retry shows the loading dialog and starts a new request
     * whose answer comes back through the same callbacks; cancel finishes the activity.
     */
    public final void showLoadError(final String message) {
        AlertDialog.Builder errorDialogBuilder = new AlertDialog.Builder(this);
        String title = getResources().getString(R.string.erro);
        AlertDialog.Builder dialogParams = errorDialogBuilder;
        dialogParams.setTitle(title);
        dialogParams.setMessage(message);
        errorDialogBuilder.setPositiveButton(getString(R.string.tentar_novamente), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showLoadingDialog();
                floorPlanLoader = new MultiModeRequest(PlantaActivity.this, AccountPrefs.getCookie(PlantaActivity.this), 1);
                floorPlanLoader.start();
            }
        });
        errorDialogBuilder.setNegativeButton(getString(R.string.cancelar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PlantaActivity.this.finish();
            }
        });
        AlertDialog erroDialog = errorDialogBuilder.create();
        erroDialog.setCancelable(false);
        erroDialog.show();
    }
}
