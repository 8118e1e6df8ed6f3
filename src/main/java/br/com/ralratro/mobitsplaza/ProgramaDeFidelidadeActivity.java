/*
 * Runs the loyalty program screen. onCreate parses the client JSON stored in the "cliente"
 * preferences, opens the rules-acceptance screen (request 104) when the rules are not yet
 * accepted, and builds a FragmentTabHost whose tabs depend on boolean resources. The
 * TIPO_FIDELIDADE activity metadata decides whether receipts go through
 * IntegradorCadastroAntecipado in mode 2 or through ListarNotasActivity (request 103).
 * onActivityResult routes each result by its request code. readerKey is set by the fragment
 * callback onLeitorMobile and sent to both receipt screens as "chave_leitor_mobile".
 */
package br.com.ralratro.mobitsplaza;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTabHost;

import br.com.ralratro.mobitsplaza.antecipado.IntegradorCadastroAntecipado;
import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import app.model2.Coupon;

import app.ui3.BaseActivity;

import app.navigation.AccountPrefs;

import org.json.JSONException;
import org.json.JSONObject;

import app.analytics.Analytics;

public class ProgramaDeFidelidadeActivity extends BaseActivity implements OnTabChangeListener, ListarCuponsFragment.OnCupomSelecionadoListener, MeusDadosFidelidadeFragment.MeusDadosListener {

	/**
	 * Set up in onCreate, which must happen before any addTab call.
	 */
	public FragmentTabHost tabHost;
	
	public LayoutInflater inflater;
	
	/**
	 * Stays null until onClickUltimasNotas takes the fidelidade_ixvalio branch, so
	 * onActivityResult and onDestroy check it for null first.
	 */
	public IntegradorCadastroAntecipado integrador;
	
	/**
	 * Null until onLeitorMobile runs, so the receipt screens can receive a null
	 * "chave_leitor_mobile" extra.
	 */
	public String readerKey;

	/**
	 * Inflates the indicator without attaching it (false) so that the TabSpec can take it.
	 * FragmentTabHost later creates a cls instance with no arguments (null bundle) when the tag is
	 * first selected.
	 */
	public final void addTab(LayoutInflater inflater, Class<?> cls, String tag, int textResourceId) {
		
		View view = inflater.inflate(R.layout.tab_indicator_holo, this.tabHost.getTabWidget(), false);
		TextView textView = (TextView) view.findViewById(android.R.id.title);
		textView.setText(textResourceId);
		
		TabSpec tab = tabHost.newTabSpec(tag).setIndicator(view);
		tabHost.addTab(tab, cls, null);
	}
	
	@Override
	public final void onCupomSelecionado(Coupon cupom) {
		// Only the runtime class of the factory's instance goes into the Intent, so the factory
		// can substitute a subclass of VerCupomActivity.
		Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.screenFactory.createActivity(VerCupomActivity.class).getClass());
		intent.putExtra("cupom", cupom);
		startActivity(intent);
	}
	
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		//notas fiscais
		if (requestCode == 103 || requestCode == 105) {
			// Logs out and closes only for a cancel that carries sessaoExpirada=true; any other
			// result from the receipt screens is ignored.
			if (resultCode == RESULT_CANCELED && data != null && data.getBooleanExtra("sessaoExpirada", false)) {
				AccountPrefs.logout(this);
				finish();
			}
		}
		//aceite do regulamento
		else if (requestCode == 104) {
			// Finishes only when the cancel carries data with aceiteRegulamento false or missing;
			// a cancel with null data leaves the screen open.
			if (resultCode ==  RESULT_CANCELED && data != null) {
				boolean aceiteRegulamento = data.getBooleanExtra("aceiteRegulamento", false);
				if (!aceiteRegulamento) {
					finish();
				}
			}
		}
		//cadastro antecipado
		else {
			// Any other request code is treated as early registration and forwarded only when an
			// integrador exists.
			if (integrador != null) {
				integrador.onActivityResult(requestCode, resultCode);
			}
		}

	}
	
	  @Override
	  public final void onCreate(Bundle savedInstanceState) {
		  super.onCreate(savedInstanceState);
		  setContentView(R.layout.programa_de_fidelidade);
		  
      	  SharedPreferences prefs = getSharedPreferences("cliente", MODE_PRIVATE);
      	  JSONObject json;
      	  
      	  try {
      		  // The empty default is not valid JSON, so with no stored client the catch leaves an
      		  // empty object, regulamento_aceito is missing, and the rules screen opens.
      		  json = new JSONObject(prefs.getString("cliente_objeto", ""));
      	  }
      	  catch (JSONException e) {
      		  json = new JSONObject();
      	  }
      	  
      	  boolean regulamentoAceito = false;
      	  try {
      		  regulamentoAceito = json.getBoolean("regulamento_aceito");
      	  }
      	  catch (JSONException e) {}

      	  if (!regulamentoAceito) {
      		Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.screenFactory.createActivity(AceiteRegulamentoFidelidadeActivity.class).getClass());
  		  	intent.putExtra("autenticado", true);
      		// The tabs below are still built; the result for request 104 decides whether the
      		// activity stays.
      		startActivityForResult(intent, 104);
      	  }
		  
	      this.tabHost = (FragmentTabHost)findViewById(android.R.id.tabhost);  
	      // Binds the host to the support FragmentManager and the realtabcontent container where
	      // the tab fragments go.
	      this.tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
	      this.tabHost.setOnTabChangedListener(this);
	      this.tabHost.getTabWidget().setDividerDrawable(null);
	      this.inflater = LayoutInflater.from(this);
	      
	      // MEUS_DADOS is always the first tab. BENEFICIOS, CUPONS_FIDELIDADE and
	      // CUPONS_BENEFICIOS_FIDELIDADE follow in that order, each only when its boolean resource
	      // is true.
	      addTab(this.inflater, RalratroPlazaApplication.screenFactory.createFragment(MeusDadosFidelidadeFragment.class).getClass(), "MEUS_DADOS", R.string.fidelidade_aba_meus_dados);
	      
	      if (RalratroPlazaApplication.appContext.getResources().getBoolean(R.bool.beneficios_fidelidade_habilitado)) {
        	  addTab(this.inflater, RalratroPlazaApplication.screenFactory.createFragment(BeneficiosFidelidadeFragment.class).getClass(), "BENEFICIOS", R.string.fidelidade_aba_beneficios);
          }
	      if (RalratroPlazaApplication.appContext.getResources().getBoolean(R.bool.cupons_fidelidade_habilitado)) {
	    	  addTab(this.inflater, RalratroPlazaApplication.screenFactory.createFragment(ListarCuponsFidelidadeFragment.class).getClass(), "CUPONS_FIDELIDADE", R.string.fidelidade_aba_cupons);		
	      }	
	      
	      int tipoFidelidade = 0;
	      try {
	    	  // Any failure here, including a missing metaData bundle, leaves tipoFidelidade at 0.
	    	  ActivityInfo ai = getPackageManager().getActivityInfo(this.getComponentName(), PackageManager.GET_META_DATA);
	    	  Bundle bundle = ai.metaData;
	    	  tipoFidelidade = bundle.getInt("TIPO_FIDELIDADE", 0);
	      }
	      catch(Exception e) {}
		  
	      // For the fidelidade_ixvalio type, the new-receipt button is hidden. Receipts are then
	      // reached through the integrator in onClickUltimasNotas.
	      if (tipoFidelidade == getResources().getInteger(R.integer.fidelidade_ixvalio)) {
		      View btCadastroNotasFiscais = findViewById(R.id.nova_nota_button);
		      btCadastroNotasFiscais.setVisibility(View.GONE);
	      }
	      
	      if (RalratroPlazaApplication.appContext.getResources().getBoolean(R.bool.cupons_modalidade_fidelidade_habilitado)) {
	    	  addTab(this.inflater, RalratroPlazaApplication.screenFactory.createFragment(ListarCuponsDeModalidadeFidelidadeFragment.class).getClass(), "CUPONS_BENEFICIOS_FIDELIDADE", R.string.fidelidade_aba_cupons_beneficios);
	      }
	}
	  
	  @Override
	  public final boolean onCreateOptionsMenu(Menu menu) {
		  
		MenuInflater inflater = getMenuInflater();
		// The rules item inflated here is handled in onOptionsItemSelected.
		inflater.inflate(R.menu.menu_bt_regulamento_fidelidade, menu);
		  
		return super.onCreateOptionsMenu(menu);
	  }
	
	@Override
	public final void onDestroy() {
		// Lets the integrador release its resources before the activity is torn down.
		if (this.integrador != null) {
			this.integrador.onDestroy();
		}
		super.onDestroy();
	}

	@Override
	public final void onTabChanged(String tabId) {
	    // The lookups return null until FragmentTabHost has added the tagged fragment; only these
	    // two tags get an explicit replace, and other tabs are left to FragmentTabHost.
	    Fragment fragment1 = getSupportFragmentManager().findFragmentByTag("MEUS_DADOS");
	    Fragment fragment2 = getSupportFragmentManager().findFragmentByTag("BENEFICIOS");

	    if(fragment1 != null && tabId.equals("MEUS_DADOS")) {
		    androidx.fragment.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		    ft.replace(R.id.realtabcontent, fragment1);
		    ft.commit();
	    }	    
		else if(fragment2 != null && tabId.equals("BENEFICIOS")) {
	    	androidx.fragment.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
 		    ft.replace(R.id.realtabcontent, fragment2);
	    	ft.commit();
	    }
	}

	@Override
	public final void onLeitorMobile(String readerKey) {
		this.readerKey = readerKey;
	}
	
	public void onClickUltimasNotas(View v) {
		// Repeats the onCreate metadata read, so a failure again falls back to 0 and opens the
		// plain receipt list.
		int tipoFidelidade = 0;
	    try {
	        ActivityInfo ai = getPackageManager().getActivityInfo(this.getComponentName(), PackageManager.GET_META_DATA);
	        Bundle bundle = ai.metaData;
			tipoFidelidade = bundle.getInt("TIPO_FIDELIDADE", 0);		        	
	    }
	    catch(Exception e) {}
		
		if (tipoFidelidade == getResources().getInteger(R.integer.fidelidade_ixvalio)) {
    		Bundle params = new Bundle();
    		params.putString("categoria", truncateText(getString(R.string.ga_nota_parceiros)));
    		analytics.logEvent("ver_lista_de_itens", params);
			
    		// Each click creates a new integrador in mode 2 and stores it in the field; its
    		// results come back through the last branch of onActivityResult.
    		integrador = IntegradorCadastroAntecipado.getIntegradorCadastroAntecipado(this, 2);
			integrador.iniciar();
		}
		else {
			Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.screenFactory.createActivity(ListarNotasActivity.class).getClass());
			intent.putExtra("chave_leitor_mobile", readerKey);
			// Request 103 lets onActivityResult log out when the receipt list reports an expired
			// session.
			startActivityForResult(intent, 103);
		}
	}
	
	public void onClickNovaNota(View v) {
		// Started without a request code, so no result from this screen reaches onActivityResult.
		Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.screenFactory.createActivity(TipoEnvioNotasActivity.class).getClass());
		intent.putExtra("chave_leitor_mobile", readerKey);
		startActivity(intent);
	}
	
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
    	
	    if (item.getItemId() == R.id.menu_bt_regulamento_fidelidade) {
	    	Analytics.trackScreen(this, getApplication().getString(R.string.ga_regulamento_fidelidade));
            // The rules page is fetched from the app's base URL with an android platform query and
            // opened in the internal site view, titled with the action-bar string.
            String url = RalratroPlazaApplication.getBaseUrl() + "/api/v1/fidelidade/regulamento?plataforma=android";
            openInternalSite(url, getString(R.string.actionbar_fidelidade_regulamento));
			  return true;
		 }
	    else {
	        return super.onOptionsItemSelected(item);
	    }	    
    }
}
