/*
 * Displays one instruction page. onCreate reads an InstrucaoItem from the fragment arguments under
 * the INSTRUCAO key. onCreateView inflates the cell layout, binds its four views and calls
 * preencherTela to fill them from that item. The item supplies resource ids for the image, title,
 * description and background colour, so preencherTela depends on both the argument read and the
 * view binding having run first.
 */
package br.com.ralratro.mobitsplaza;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import app.model2.InstrucaoItem;

public class InstrucoesFragment extends RalratroPlazaFragment {
    public static String INSTRUCAO = "instrucao";

    public InstrucaoItem instrucao;

    public View view;
    private LinearLayout tela;
    public ImageView imagem;
    private TextView titulo;
    private TextView descricao;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the fragment was created without arguments, instrucao is left null, and
        // preencherTela reads its fields with no null check.
        if (getArguments() != null) {
            instrucao = getArguments().getParcelable(INSTRUCAO);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.instrucoes_celula, container, false);

        tela = (LinearLayout) view.findViewById(R.id.instrucao_wrapper);
        imagem = (ImageView) view.findViewById(R.id.instrucao_imagem);
        titulo = (TextView) view.findViewById(R.id.instrucao_titulo);
        descricao = (TextView) view.findViewById(R.id.instrucao_descricao);

        preencherTela();

        return view;
    }

    public void preencherTela() {
        imagem.setImageResource(instrucao.imagem);

        // A zero id means no title, and an id that resolves to an empty string is treated the same
        // way. In either case the view is hidden instead of shown blank.
        if (instrucao.titulo == 0 || getString(instrucao.titulo).isEmpty()) {
            titulo.setVisibility(View.GONE);
        } else {
            titulo.setText(instrucao.titulo);
        }

        // Same rule as the title: a zero or empty-string description hides its view.
        if (instrucao.descricao == 0 || getString(instrucao.descricao).isEmpty()) {
            descricao.setVisibility(View.GONE);
        } else {
            descricao.setText(instrucao.descricao);
        }

        // The colour resource is resolved with the fragment context's theme, using the getColor
        // overload that takes a Theme.
        tela.setBackgroundColor(getResources().getColor(instrucao.corFundo, getContext().getTheme()));
    }
}
