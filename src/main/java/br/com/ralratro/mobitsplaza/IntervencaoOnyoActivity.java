/*
 * Presents an offer to install a partner app. The description is formatted with the shopping
 * centre's full name. The cancel text gets an OnyoCloseListener and the install text an
 * OnyoStoreClickListener, both constructed with this activity.
 */
package br.com.ralratro.mobitsplaza;

import android.os.Bundle;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;
import br.com.ralratro.mobitsplaza.componente.TextViewCustomFont;

import app.ui3.BaseActivity;
import app.ui3.OnyoCloseListener;
import app.ui3.OnyoStoreClickListener;

public class IntervencaoOnyoActivity extends BaseActivity {

	public IntervencaoOnyoActivity self;
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.intervencao_onyo);
		
		// Holds this activity so the listener constructors below receive it explicitly.
		self = this;
		
		TextViewCustomFont descricao = (TextViewCustomFont) findViewById(R.id.descricao_onyo);
		descricao.setText(String.format(getString(R.string.apresentacao_onyo_descricao), getString(R.string.nome_extenso_shopping)));
		
		TextViewCustomFont cancelar = (TextViewCustomFont) findViewById(R.id.cancelar_intervencao_onyo);
		cancelar.setOnClickListener(new OnyoCloseListener(self));
		
		TextViewCustomFont instalar = (TextViewCustomFont) findViewById(R.id.instalar_onyo);
		instalar.setOnClickListener(new OnyoStoreClickListener(self));
	}
	
}
