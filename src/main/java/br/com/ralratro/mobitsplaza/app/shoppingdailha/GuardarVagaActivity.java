/*
 * Parking spot saver for this mall, overriding the base screen with a fixed table of floors and
 * their sectors. When no spot is stored, onVagaNaoEncontrada fills the floor spinner from the
 * table and refills the sector spinner each time a floor is picked. Save stores "floor - sector"
 * and the current time in shared preferences, Clear blanks both keys, and each then calls the
 * inherited carregarVaga. When a spot is stored, onVagaEncontrada shows it with a date and time
 * formatted for the device language and swaps the options panel for the saved panel.
 */
package br.com.ralratro.mobitsplaza.app.shoppingdailha;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Tela de Localização de Vaga de Estacionamento.<br>
 * Os dados sobre o setor estão hardcoded e sobrescrevem a classe do app básico
 */
public class GuardarVagaActivity extends br.com.ralratro.mobitsplaza.GuardarVagaActivity {

    /**
     * Each entry pairs a floor label (vaga) with its sector codes (lista); list order is the floor
     * spinner's order, and positions from that spinner index straight into this list.
     */
    public static ArrayList<VagaGuardada> sectors = new ArrayList<VagaGuardada>();
    static {
        // Filled once when the class loads; being static, the table is shared by every instance of
        // the screen.
        ArrayList<String> l3_garcom = new ArrayList<String>();
        l3_garcom.add("G1");
        l3_garcom.add("G2");
        l3_garcom.add("G3");
        l3_garcom.add("G4");
        l3_garcom.add("G5");
        sectors.add(new VagaGuardada("EDIFÍCIO GARAGEM", l3_garcom));

        ArrayList<String> l1_coberto = new ArrayList<String>();
        l1_coberto.add("VIP");
        l1_coberto.add("A");
        l1_coberto.add("B");
        l1_coberto.add("C");
        l1_coberto.add("D");
        sectors.add(new VagaGuardada("L1 COBERTO", l1_coberto));

        ArrayList<String> l1_mateus = new ArrayList<String>();
        l1_mateus.add("E");
        l1_mateus.add("F");
        l1_mateus.add("G");
        l1_mateus.add("H");
        l1_mateus.add("I");
        l1_mateus.add("J");
        sectors.add(new VagaGuardada("L1 MATEUS", l1_mateus));


        ArrayList<String> l1_docas = new ArrayList<String>();
        l1_docas.add("L");
        l1_docas.add("K");
        sectors.add(new VagaGuardada("L1 DOCAS", l1_docas));

        ArrayList<String> l2_tokstok = new ArrayList<String>();
        l2_tokstok.add("N");
        sectors.add(new VagaGuardada("L2 TOK & STOK", l2_tokstok));

        ArrayList<String> l2_ca = new ArrayList<String>();
        l2_ca.add("M");
        sectors.add(new VagaGuardada("L2 C&A", l2_ca));

        ArrayList<String> l3_vg = new ArrayList<String>();
        l3_vg.add("O");
        l3_vg.add("P");
        sectors.add(new VagaGuardada("L3 VARANDA GOURMET", l3_vg));
    }

    // UI
    public Spinner floorSpinner;
    public Spinner sectorSpinner;
    public LinearLayout optionsLayout;
    public LinearLayout savedLayout;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Looked up after the inherited onCreate, whose layout must contain these ids.
        optionsLayout = (LinearLayout) findViewById(R.id.estacionamento_opcoes_vaga);
        savedLayout = (LinearLayout) findViewById(R.id.estacionamento_vaga_salva);
        floorSpinner = (Spinner) findViewById(R.id.estacionamento_spinner_piso);
        sectorSpinner = (Spinner) findViewById(R.id.estacionamento_spinner_setor);

        Button btSalvar = (Button) findViewById(R.id.estacionamento_bt_salvar);
        btSalvar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String floor = floorSpinner.getSelectedItem().toString();
                String sector = sectorSpinner.getSelectedItem().toString();
                // For example floor "L1 COBERTO" and sector "VIP" are stored as "L1 COBERTO -
                // VIP".
                String vagaGuardada = floor + " - " + sector;

                Bundle params = new Bundle();
                params.putString("categoria", truncateText(getString(R.string.ga_guardar_vaga_estacionamento)));
                analytics.logEvent("salvar_item", params);

                SharedPreferences.Editor editor = getSharedPreferences(getString(R.string.shared_pref_prefix),
                        MODE_PRIVATE).edit();
                editor.putString("vaga", vagaGuardada);
                // Save time in epoch milliseconds, the form new Date(ms) expects when a stored
                // spot is displayed.
                editor.putLong("dataVaga", new Date().getTime());
                // apply updates the in-memory preferences at once and writes to disk in the
                // background, so carregarVaga already sees the new values.
                editor.apply();
                carregarVaga();
            }
        });

        Button btLimpar = (Button) findViewById(R.id.estacionamento_bt_limpar);
        btLimpar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle params = new Bundle();
                params.putString("categoria", truncateText(getString(R.string.ga_guardar_vaga_estacionamento)));
                analytics.logEvent("apagar_item", params);

                SharedPreferences.Editor editor = getSharedPreferences(getString(R.string.shared_pref_prefix),
                        MODE_PRIVATE).edit();
                // In SharedPreferences, putting null removes the key; the timestamp is reset to 0.
                editor.putString("vaga", null);
                editor.putLong("dataVaga", 0L);
                editor.apply();
                carregarVaga();
            }
        });
    }

    @Override
    public final void onVagaNaoEncontrada() {

        // Labels are copied in list order, so position i in the floor spinner is sectors.get(i).
        String[] floors = new String[sectors.size()];
        int i = 0;
        for (VagaGuardada vaga : sectors)
            floors[i++] = vaga.vaga;

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, floors);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        floorSpinner.setAdapter(adapter);

        floorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // The local array declared just below only comes into scope there, so this sectors
                // is still the static table.
                final VagaGuardada vaga = sectors.get(position);

                String[] sectors = new String[vaga.lista.size()];
                int i = 0;
                for (String sector : vaga.lista)
                    sectors[i++] = sector;

                ArrayAdapter<String> adapter = new ArrayAdapter<String>(GuardarVagaActivity.this,
                        android.R.layout.simple_spinner_item, sectors);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                // A fresh adapter per floor replaces the sector choices, so the selection falls
                // back to the first sector of the new floor.
                sectorSpinner.setAdapter(adapter);
                sectorSpinner.invalidate();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });

        // Shows the picking panel and hides the saved-spot panel; onVagaEncontrada does the
        // reverse.
        optionsLayout.setVisibility(View.VISIBLE);
        savedLayout.setVisibility(View.GONE);
    }

    @Override
    public final void onVagaEncontrada(String vagaString, long ms) {
        TextView text = (TextView) findViewById(R.id.estacionamento_vaga_marcada);
        text.setText(vagaString);

        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        // English uses month-first dates and a 12-hour clock, so 14:30 shows as 02:30 PM; any
        // other language gets day-first dates and 14:30.
        if (Locale.getDefault().getLanguage().equals(Locale.ENGLISH.getLanguage()))
            dateFormat = new SimpleDateFormat("MM/dd/yyyy");
        else
            dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        SimpleDateFormat timeFormat;
        if (Locale.getDefault().getLanguage().equals(Locale.ENGLISH.getLanguage()))
            timeFormat = new SimpleDateFormat("hh:mm a");
        else
            timeFormat = new SimpleDateFormat("HH:mm");

        // Both formats use the device's default time zone.
        String date = dateFormat.format(new Date(ms));
        String time = timeFormat.format(new Date(ms));

        text = (TextView) findViewById(R.id.estacionamento_data_salvo);
        // The salvo_em_as string receives the date and then the time as its format arguments.
        text.setText(getString(R.string.salvo_em_as, date, time));

        optionsLayout.setVisibility(View.GONE);
        savedLayout.setVisibility(View.VISIBLE);
    }

}
