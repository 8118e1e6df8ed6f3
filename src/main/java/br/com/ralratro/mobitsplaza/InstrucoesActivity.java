/*
 * Shows a paged sequence of instructions from the "instrucoes" intent list, one InstrucoesFragment
 * per item, with a radio indicator kept in step by InstructionsPageListener. The next button
 * advances the pager; past the last page it finishes with RESULT_OK. The cancel button, shown only
 * when the first item allows it, finishes with RESULT_CANCELED. The "custom_string_concluir" extra
 * can override the finish label.
 */
package br.com.ralratro.mobitsplaza;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.api.request.MallUtils;
import app.model2.InstrucaoItem;
import app.ui3.BaseActivity;
import app.ui3.InstructionsPageListener;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import java.util.ArrayList;

public class InstrucoesActivity extends BaseActivity {

    public ViewPager viewPager;
    public TextView botaoCancelar;
    public TextView botaoProximo;
    public String textoConcluir;
    public ArrayList<InstrucaoItem> instrucoes;
    public InstrucoesPagerAdapter adapter;

    public void cancelar() {
        setResult(RESULT_CANCELED);
        finish();
    }

    public void concluir() {
        setResult(RESULT_OK);
        finish();
    }

    public String getTextoCancelar() {
        return getString(R.string.cancelar_instrucoes);
    }

    public String getTextoConcluir() {
        // textoConcluir is null when the extra was absent, and then the introducao_entrar string
        // is used.
        if (textoConcluir != null) return textoConcluir;
        return getString(R.string.introducao_entrar);
    }

    public String getTextoProxima() {
        return getString(R.string.proxima_instrucao);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.instrucoes);

        if (getIntent() != null) {
            instrucoes = getIntent().getParcelableArrayListExtra("instrucoes");
            textoConcluir = getIntent().getStringExtra("custom_string_concluir");

            // Monta botao proximo e botao de pular.

            // Botao de cancelar.
            botaoCancelar = (TextView) findViewById(R.id.instrucoes_cancelar);
            botaoCancelar.setText(getTextoCancelar());

            // instrucoes must be non-null and non-empty here, and its first item alone decides
            // whether cancel is offered.
            if (instrucoes.get(0).mostraCancelar) {
                botaoCancelar.setVisibility(View.VISIBLE);
                botaoCancelar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelar();
                    }
                });
            }

            // Botao de proxima instrucao.
            botaoProximo = (TextView) findViewById(R.id.instrucoes_proximo);
            botaoProximo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With three pages and the pager on index 2, nextItem is 3, which equals
                    // getCount, so concluir runs.
                    int nextItem = viewPager.getCurrentItem() + 1;
                    if (nextItem == adapter.getCount()) {
                        concluir();
                    }
                    viewPager.setCurrentItem(nextItem);
                }
            });
            botaoProximo.setText(getTextoProxima());

            final RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radiogroup);

            // Montagem das instrucoes.
            adapter = new InstrucoesPagerAdapter(getSupportFragmentManager());
            viewPager = (ViewPager) findViewById(R.id.viewpager);
            viewPager.setAdapter(adapter);

            // Radio Group.
            for (int i = 0; i < instrucoes.size(); i++) {
                // Each item's indice selects both the radio button that is shown and, below, the
                // list element given to the fragment.
                final int id = instrucoes.get(i).indice;

                // Verifica se o id da position no pager, tambem existe como id de radio button, para poder mostra-lo.
                RadioButton radioButton = (RadioButton) ((RadioGroup) findViewById(R.id.radiogroup))
                        .findViewById(getResources().getIdentifier(MallUtils.concatWithInt("radioButton", id), "id", getPackageName()));
                // A resource name with no matching view leaves that radio button hidden.
                if (radioButton != null) {
                    radioButton.setVisibility(View.VISIBLE);
                }

                Fragment frag = (InstrucoesFragment) RalratroPlazaApplication.screenFactory.createFragment(InstrucoesFragment.class);
                Bundle b = new Bundle();
                // The argument is the element at position indice, not at i, so every indice must
                // be a valid position in the list.
                b.putParcelable(InstrucoesFragment.INSTRUCAO, instrucoes.get(id));
                frag.setArguments(b);
                adapter.fragments.add(frag);

            }
            // Fragments are added after setAdapter, so the pager is told that the count changed.
            adapter.notifyDataSetChanged();

            viewPager.addOnPageChangeListener(new InstructionsPageListener(this, radioGroup));

        }

    }

    /**
     * Serves fragments from a list that onCreate fills, and each page maps one-to-one to a
     * position in that list.
     */
    public final class InstrucoesPagerAdapter extends FragmentPagerAdapter {

        public ArrayList<Fragment> fragments = new ArrayList<>();

        public InstrucoesPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final int getCount() {
            return fragments.size();
        }

        @Override
        public final Fragment getItem(int position) {
            return fragments.get(position);
        }

    }
}
