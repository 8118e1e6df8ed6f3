/*
 * Tests the mall floor plan screen without Play services. MapHost builds a GoogleMap over dynamic
 * proxies of the Maps delegate interfaces and records the markers, camera targets, info windows
 * and active indoor level. Each test reaches PlantaActivity from the home menu or from a store's
 * page and hands it the fake map through mapReady. It then waits for markers and checks the floor
 * label, the last camera target and the sorted marker titles. It checks them again after changing
 * floor or applying a filter. MapHost's constructor installs the factory delegates, so it has to
 * run before the screen builds camera updates or marker icons; mapReady builds the host before
 * calling onMapReady.
 */
package br.com.ralratro.mobitsplaza.app.shoppingdailha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;

import app.model2.FilterItem;
import android.os.IBinder;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.ListarFiltrosDaPlantaActivity;
import br.com.ralratro.mobitsplaza.PlantaActivity;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The floor plan (A04) from the app's start. Google Maps is the host: the map that Play services hands to the screen's
 * onMapReady is a GoogleMap over {@link MapHost}, which keeps what the code draws on it (markers, camera, indoor level).
 */
@RunWith(RobolectricTestRunner.class)
public class FloorPlanTest {

    /**
     * Runs once, after all tests of the class, to stop the server that the helpers started.
     */
    @AfterClass
    public static void stopServer() {
        AppDriver.stopServer();
    }

    /** The host's part: the map's delegate, with the mall's building and its indoor levels as the map knows them. */
    static final class MapHost {
        /**
         * Holds every MarkerOptions passed to addMarker, in call order; clear empties it, so after
         * a floor redraw it holds only the markers drawn since.
         */
        final List<MarkerOptions> markers = new ArrayList<>();
        /**
         * Records the marker's title each time a marker proxy gets a void call with no arguments;
         * the store test expects exactly the chosen store here.
         */
        final List<String> infoWindows = new ArrayList<>();
        /**
         * Records every camera target in order, unwrapped from the update object; the tests read
         * the last entry.
         */
        final List<LatLng> camera = new ArrayList<>();
        /**
         * These are the level names the focused building reports, in this order, and the only
         * values activeLevel can take.
         */
        final List<String> levels = List.of("Térreo", "Piso 1");
        /**
         * Set to a level's name when that level proxy gets a void call with no arguments; it stays
         * null until the screen does so.
         */
        String activeLevel;

        MapHost() {
            // what MapsInitializer sets up when Play services answers
            InvocationHandler wraps = (p, m, a) -> m.getReturnType() == IObjectWrapper.class ? ObjectWrapper.wrap(a == null ? m.getName() : a[0]) : none(m.getReturnType());
            // Both factories get delegates built from the same handler.
            CameraUpdateFactory.zza(proxy(ICameraUpdateFactoryDelegate.class, wraps));
            BitmapDescriptorFactory.zza(proxy(com.google.android.gms.internal.maps.zzi.class, wraps));
        }

        /**
         * Each call makes a new GoogleMap over a new delegate proxy, but everything it records
         * lands in this host's lists.
         */
        GoogleMap map() {
            return new GoogleMap(proxy(IGoogleMapDelegate.class, (p, m, a) -> {
                switch (m.getName()) {
                    // The screen receives the marker proxy, whose behaviour comes from these
                    // options.
                    case "addMarker": markers.add((MarkerOptions) a[0]); return marker((MarkerOptions) a[0]);
                    case "clear": markers.clear(); return null;
                    // moveCamera and animateCamera are recorded alike, so the assertions hold
                    // whichever one the screen uses.
                    case "moveCamera": case "animateCamera": camera.add(ObjectWrapper.unwrap((IObjectWrapper) a[0])); return null;
                    // The focused building answers any List-returning method with one level proxy
                    // per entry of levels, in order; its other methods return defaults.
                    case "getFocusedBuilding": return proxy(com.google.android.gms.internal.maps.zzr.class, (q, n, b) ->
                            n.getReturnType() == List.class ? levels.stream().map(this::level).collect(Collectors.toList()) : none(n.getReturnType()));
                    // UI settings calls are accepted and ignored, each returning none's default.
                    case "getUiSettings": return proxy(com.google.android.gms.maps.internal.IUiSettingsDelegate.class, (q, n, b) -> none(n.getReturnType()));
                    default: return none(m.getReturnType());
                }
            }));
        }

        private Object marker(MarkerOptions options) {
            return proxy(com.google.android.gms.internal.maps.zzx.class, (p, m, a) -> {
                // int results come from the identity hash, and a one-argument boolean compares
                // identities, so a marker equals only itself.
                if (m.getReturnType() == int.class) return System.identityHashCode(p);
                if (m.getReturnType() == boolean.class && a != null && a.length == 1) return p == a[0];
                // Every String-returning query on the marker answers with the title from its
                // options.
                if (m.getReturnType() == String.class) return options.getTitle();
                if (m.getReturnType() == void.class && a == null) infoWindows.add(options.getTitle());
                return none(m.getReturnType());
            });
        }

        private IBinder level(String name) {
            // The proxy implements IBinder together with zzu. When queryLocalInterface is asked,
            // it returns the proxy itself, so the binder that travels in the building's list
            // converts back to this same object.
            return (IBinder) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {IBinder.class, com.google.android.gms.internal.maps.zzu.class}, (p, m, a) -> {
                if (m.getName().equals("queryLocalInterface")) return p;
                // String queries on a level answer with its name, for example "Piso 1".
                if (m.getReturnType() == String.class) return name;
                if (m.getReturnType() == void.class && a == null) activeLevel = name;
                return none(m.getReturnType());
            });
        }

        List<String> titles() {
            // Titles are sorted, so the assertions do not depend on the order the screen adds
            // markers; GROUND and the upper floor lists are written in this order.
            return markers.stream().map(MarkerOptions::getTitle).sorted().collect(Collectors.toList());
        }

        static <T> T proxy(Class<T> type, InvocationHandler h) {
            return type.cast(Proxy.newProxyInstance(FloorPlanTest.class.getClassLoader(), new Class<?>[] {type}, (p, m, a) -> {
                // Object's methods are answered here for every proxy. equals and hashCode use
                // identity, and toString gives the interface's simple name, so proxies can sit in
                // collections and be compared.
                if (m.getDeclaringClass() == Object.class) return m.getName().equals("equals") ? p == a[0] : m.getName().equals("hashCode") ? System.identityHashCode(p) : type.getSimpleName();
                return h.invoke(p, m, a);
            }));
        }

        /**
         * A proxy must not return null for a primitive type, so boolean, int and float get their
         * zero value; every other return type gets null.
         */
        static Object none(Class<?> t) {
            if (t == boolean.class) return false;
            if (t == int.class) return 0;
            if (t == float.class) return 0f;
            return null;
        }
    }

    /** Waits for the plan screen and hands it the map, as Play services does once the map fragment's map is ready. */
    static MapHost mapReady(Activity a) throws Exception {
        // The host is built first, so its constructor has set the factory delegates before
        // onMapReady can use them.
        MapHost host = new MapHost();
        ((PlantaActivity) a).onMapReady(host.map());
        // The first non-empty marker list shows the screen has drawn its starting floor.
        AppDriver.runUntil(a, x -> !host.markers.isEmpty(), 10000);
        return host;
    }

    static String floorName(Activity a) {
        return ((TextView) a.findViewById(R.id.planta_nome_piso)).getText().toString();
    }

    /**
     * These are the ground floor's marker titles, in the sorted order titles() returns.
     */
    static final List<String> GROUND = List.of("Banheiro", "Bazar Azul", "Brinquedos Sol", "Livraria Ilha", "Ótica Norte");

    static Activity plan() throws Exception {
        // Reaches the plan from home through its "Planta" menu entry.
        Activity a = StoresTest.menu(StoresTest.home(), "Planta");
        return AppDriver.runUntil(a, x -> x instanceof PlantaActivity, 10000);
    }

    @Test
    public void planShowsTheDefaultFloorsStoresAndUpDownChangeTheFloor() throws Exception {
        Activity a = plan();
        MapHost map = mapReady(a);
        // The default floor is Térreo. The label reads "Piso Térreo", that level is active, and
        // the camera last moved to (-27.5941, -48.5483).
        assertEquals("Piso Térreo", floorName(a));
        assertEquals("Térreo", map.activeLevel);
        assertEquals(new LatLng(-27.5941, -48.5483), map.camera.get(map.camera.size() - 1));
        assertEquals(GROUND, map.titles());

        // Going up activates Piso 1, moves the camera north to latitude -27.5943 and replaces
        // every marker with the upper floor's six.
        a.findViewById(R.id.planta_bt_subir).performClick();
        AppDriver.runUntil(a, x -> "Piso 1".equals(map.activeLevel), 5000);
        assertEquals("Piso 1", floorName(a));
        assertEquals(new LatLng(-27.5943, -48.5483), map.camera.get(map.camera.size() - 1));
        assertEquals(List.of("Café do Porto", "Caixa eletrônico", "Calçados Mar", "Lanchonete Farol", "Pizzaria Ponte", "Sorveteria Maré"), map.titles());
        // With two levels, Piso 1 is the top one, so the up button is disabled there.
        assertTrue(!a.findViewById(R.id.planta_bt_subir).isEnabled());

        a.findViewById(R.id.planta_bt_descer).performClick();
        AppDriver.runUntil(a, x -> "Térreo".equals(map.activeLevel), 5000);
        assertEquals("Piso Térreo", floorName(a));
        assertEquals(GROUND, map.titles());
    }

    @Test
    public void theFilterScreenNarrowsTheMarkers() throws Exception {
        Activity a = plan();
        MapHost map = mapReady(a);
        assertEquals(GROUND, map.titles());
        // The toolbar filter item opens ListarFiltrosDaPlantaActivity over the plan.
        shadowOf(a).clickMenuItem(R.id.menu_bt_filtro_planta);
        a = AppDriver.runUntil(a, x -> x instanceof ListarFiltrosDaPlantaActivity, 10000);
        // Tapping the Banheiro row and applying takes that category off the map: afterwards every
        // ground marker except Banheiro remains.
        StoresTest.clickRow(a, "Banheiro");
        shadowOf(a).clickMenuItem(R.id.menu_bt_aplicar);
        // the result reaches the plan as Android delivers it, marshalled: the filters come back as a list of their own
        Intent result = shadowOf(a).getResultIntent();
        // The extras are written to a Parcel, which is rewound to 0 and read back with
        // FilterItem's class loader so the parcelables can be rebuilt; the Parcel is then
        // recycled.
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(result.getExtras());
        parcel.setDataPosition(0);
        result.replaceExtras(parcel.readBundle(FilterItem.class.getClassLoader()));
        parcel.recycle();
        // The plan comes back on top once the filter screen's result has been delivered to it.
        a = AppDriver.runUntil(a, x -> x instanceof PlantaActivity, 10000);
        assertEquals(List.of("Bazar Azul", "Brinquedos Sol", "Livraria Ilha", "Ótica Norte"), map.titles());
        // only the toilets were filtered out: the upper floor's food court stays
        a.findViewById(R.id.planta_bt_subir).performClick();
        // The filter still applies after a floor change: Piso 1 had no Banheiro marker, so its six
        // titles are unchanged.
        AppDriver.runUntil(a, x -> "Piso 1".equals(map.activeLevel), 5000);
        assertEquals(List.of("Café do Porto", "Caixa eletrônico", "Calçados Mar", "Lanchonete Farol", "Pizzaria Ponte", "Sorveteria Maré"), map.titles());
    }

    @Test
    public void aStoresPlanButtonOpensThePlanOnTheStoresFloor() throws Exception {
        // Reaches the store's page the way a user does: home, "Lojas", then the row "Calçados
        // Mar".
        Activity a = StoresTest.home();
        AppDriver.click(a, "Lojas");
        a = AppDriver.waitForText(a, "Calçados Mar", 10000);
        StoresTest.clickRow(a, "Calçados Mar");
        a = AppDriver.runUntil(a, x -> x instanceof br.com.ralratro.mobitsplaza.LojaActivity, 10000);
        a = StoresTest.tap(a, R.id.bt_ir_planta_loja, PlantaActivity.class);
        MapHost map = mapReady(a);
        // Calçados Mar is on the upper floor, so the plan opens on Piso 1 instead of the default
        // Térreo.
        assertEquals("Piso 1", floorName(a));
        assertEquals("Piso 1", map.activeLevel);
        // The camera's last target is the store's own point, checked to within 1e-5 degrees.
        LatLng store = map.camera.get(map.camera.size() - 1);
        assertEquals(-27.5945, store.latitude, 1e-5);
        assertEquals(-48.5479, store.longitude, 1e-5);
        assertTrue(map.titles().toString(), map.titles().contains("Calçados Mar") && !map.titles().contains("Bazar Azul"));
        // Only the chosen store's marker gets its info window shown.
        assertEquals(List.of("Calçados Mar"), map.infoWindows);
    }
}
