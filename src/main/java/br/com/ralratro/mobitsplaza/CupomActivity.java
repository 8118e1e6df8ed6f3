/*
 * Hosts the CupomFragment that displays an issued coupon, and handles the fragment's callbacks.
 * onCreate reads the coupon and the redeem flag from the launching intent and passes both to the
 * fragment as arguments. The callbacks either open the user's coupon list or start a parking
 * payment through the PaymentHandler. onActivityResult, onBackPressed and the action-bar home
 * button set result code 2 in the cases covered there, and finish the screen where they do so.
 */
package br.com.ralratro.mobitsplaza;

import app.model2.Coupon2;
import app.payment.ParkingFramework;
import app.payment.PaymentHandler;
import app.ui3.BaseActivity;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import app.analytics.Analytics;

public class CupomActivity extends BaseActivity implements
        CupomFragment.CupomFragmentListener {

    /**
     * Read from the "cupomEmitido" intent extra. Most methods here dereference it and its coupon.
     */
    public Coupon2 cupomEmitido;
    public PaymentHandler paymentService;
    /**
     * Read from the intent and forwarded to the fragment, which shows the "my coupons" button only
     * when it is true.
     */
    public boolean paraRestage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.cupom);
        // Created before the intent is read. openParking, onActivityResult and onBackPressed all
        // use it.
        paymentService = PaymentHandler.create(this);


        Intent intentRecebida = getIntent();
        if (intentRecebida != null) {
            cupomEmitido = (Coupon2) intentRecebida.getParcelableExtra("cupomEmitido");
            paraRestage = intentRecebida.getBooleanExtra("paraRestage", false);
        }

        Analytics.trackScreen(this, getString(R.string.ga_cupom_emitido));

        // The fragment is added only on first creation. On recreation the FragmentManager restores
        // the existing one, so no duplicate is added.
        if (savedInstanceState == null) {
        CupomFragment fragment = (CupomFragment) RalratroPlazaApplication.screenFactory.createFragment(CupomFragment.class);

        Bundle arguments = new Bundle();
        arguments.putParcelable("cupomEmitido", cupomEmitido);
        arguments.putBoolean("paraRestage", paraRestage);
        fragment.setArguments(arguments);
        
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction trans = supportFragmentManager.beginTransaction();
        trans.add(R.id.meus_cupons_detalhes_frag, fragment);
        trans.commit();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

	@Override
	public void openMyCoupons() {
		// Targets the class of the activity that the screen factory builds. CLEAR_TOP with
		// SINGLE_TOP reuses a coupon list already in the task and removes the activities above it,
		// and finish() then closes this screen.
		Intent intentMeusCupons = new Intent(
                getApplicationContext(),
                RalratroPlazaApplication.screenFactory.createActivity(ListarMeusCuponsActivity.class).getClass());
        intentMeusCupons.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intentMeusCupons.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intentMeusCupons.putExtra("cupom", cupomEmitido);
        startActivity(intentMeusCupons);
        finish();
	}

    @Override
    public void openParking() {

        // The payment starts only when the handler reports usesNepos and is also a
        // ParkingFramework. In every other case an error dialog is shown instead.
        if (paymentService.usesNepos() && paymentService instanceof
                ParkingFramework) {
            paymentService.startPaymentWithCallback(this, cupomEmitido);
            return;

        }

        new AlertDialog.Builder(this)
                .setTitle(R.string.erro)
                .setMessage(R.string.erro_ativar_cupom)
                .setPositiveButton(android.R.string.ok, null)
                .setCancelable(false).show();

    }
	
    /**
     * Copies the coupon code as plain text to the clipboard and logs a "copiar_item" analytics
     * event.
     */
    public void copiarCodigo(View view) {
        Bundle bundle = new Bundle();

        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("simple text", cupomEmitido.code);
        clipboard.setPrimaryClip(clip);
        // The toast appears only up to API 32 (S_V2). From Android 13 the system shows its own
        // confirmation when something is copied.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
            Toast.makeText(this, R.string.aviso_codigo_copiado, Toast.LENGTH_SHORT).show();
        }

        bundle.putString("categoria",  truncateText(getString(R.string.ga_cupom)));
        bundle.putString("item", truncateText(cupomEmitido.code));
        analytics.logEvent("copiar_item", bundle);
    }

    // para ser chamado no backbutton do menu actionbar
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {

            // Home has three outcomes. If called for a result by the coupon list and the coupon
            // has an integration type, it returns result 2. If the coupon has no integration type,
            // it opens the list directly. Otherwise it falls through to the default handling.
            case android.R.id.home:
                if (getCallingActivity() != null
                        && getCallingActivity()
                        .getClassName()
                        .equals(RalratroPlazaApplication.screenFactory.createActivity(
                                ListarMeusCuponsActivity.class).getClass().getName())
                        && cupomEmitido.coupon.integrationType != null) {
                    setResult(2);
                    finish();
                    return true;
                }

                if(cupomEmitido.coupon.integrationType == null) {
                    Intent intentMeusCupons = new Intent(
                            getApplicationContext(),
                            RalratroPlazaApplication.screenFactory
                                    .createActivity(ListarMeusCuponsActivity.class).getClass());
                    intentMeusCupons
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intentMeusCupons
                            .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intentMeusCupons.putExtra("cupom", cupomEmitido);
                    startActivity(intentMeusCupons);
                    finish();
                    return true;
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onReturnFromBackground() {

    }

    @Override
    public void onFragmentStarted() {

    }

    @Override
    public void onFragmentDestroyed() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes 2000 and 2 are handled the same way: once the payment is done, result 2 is
        // returned and the screen closes.
        if (requestCode == 2000 && paymentService.isPaymentDone()) {
            setResult(2);
            finish();
        }
        if (requestCode == 2 && paymentService.isPaymentDone()) {
            setResult(2);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back reports result 2 only for an integrated coupon whose payment is done. Otherwise the
        // default result is kept.
        if(cupomEmitido.coupon.integrationType != null && paymentService.isPaymentDone())
            setResult(2);

        super.onBackPressed();
    }
}
