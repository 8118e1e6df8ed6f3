/*
 * Hosts the loyalty information screen: onCreate places one fragment in the frame, chosen by two
 * boolean resources with the coupon-modality flag checked first, and with neither flag set the
 * frame stays empty. It also passes a successful result for request code 101 back to its own
 * caller.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import app.ui3.BaseActivity;

import app.analytics.Analytics;

public class ConhecaFidelidadeActivity extends BaseActivity {

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
		super.onActivityResult(requestCode, resultCode, resultData);

		// resultCode is compared with RESULT_OK. A successful flow started with code 101 is
		// passed on to this activity's caller, and this screen closes.
		if ((requestCode == 101) && (resultCode == Activity.RESULT_OK)) {
			setResult(Activity.RESULT_OK);
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.conheca_fidelidade);

		// Each branch uses replace, so when the activity is recreated the restored fragment is
		// swapped for a new one instead of another being stacked on top.
		if (RalratroPlazaApplication.appContext.getResources().getBoolean(R.bool.cupons_modalidade_fidelidade_habilitado)) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			androidx.fragment.app.FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			fragmentTransaction.replace(R.id.conheca_fidelidade_frameLayout, new ConhecaCuponsDeModalidadeFidelidadeFragment());
			fragmentTransaction.commit();
		} else if (RalratroPlazaApplication.appContext.getResources().getBoolean(R.bool.beneficios_fidelidade_habilitado)) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			androidx.fragment.app.FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			fragmentTransaction.replace(R.id.conheca_fidelidade_frameLayout, new BeneficiosFidelidadeFragment());
			fragmentTransaction.commit();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Logs a screen view each time the activity resumes.
		Analytics.trackScreen(this, getApplication().getString(R.string.ga_conheca_fidelidade));
	}
}
