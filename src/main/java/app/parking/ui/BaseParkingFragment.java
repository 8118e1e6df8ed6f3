/*
 * Base fragment for the parking screens. It makes the lifecycle, options-menu and scan-result
 * callbacks final and leaves the screen-specific work to the abstract hooks. Once the shared
 * layout is inflated, setupViews runs and then loadData. The menu's receipts entry leads to
 * irParaExtrato, and its delete-card entry leads, through a confirmation dialog and
 * CardRemovalConfirmListener, to onCardRemovalConfirmed. escanearCodigoBarras starts
 * BarcodeActivity with request code 1001, and onActivityResult hands the returned item to
 * onBarcodeScanned.
 */
package app.parking.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;

import br.com.ralratro.mobitsplaza.BarcodeActivity;
import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import app.parking.event.ParcelableItem;
import app.parking.session.CardPrefs;
import androidx.appcompat.app.AlertDialog;

public abstract class BaseParkingFragment extends Fragment {

    public abstract void setupViews();

    public abstract void loadData();

    /**
     * Called from onActivityResult with the "Barcode" extra of the result Intent; that is null
     * when the extra is absent.
     */
    public abstract void onBarcodeScanned(ParcelableItem item);

    /**
     * Read by the options menu. A null result leaves the delete-card item as inflated, an empty
     * string hides it, and any other value shows it and feeds the last digits into the
     * confirmation message.
     */
    public abstract String getMaskedCard();

    public abstract void onCardRemovalConfirmed();

    /**
     * Invoked from the receipts menu entry after the soft keyboard has been hidden.
     */
    public abstract void irParaExtrato();

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mb_estacionamento_frag, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are set up before loadData runs, so the loading step can already reach them.
        setupViews();
        loadData();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment's options-menu callbacks below are not invoked.
        setHasOptionsMenu(true);
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.mb_menu_bt_opcoes, menu);
    }

    @Override
    public final void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem itemVisaCheckout = menu.findItem(R.id.menu_bt_apagar_cartao);
        // getMaskedCard is called twice here, so both calls must return the same value for the
        // null check to protect the isEmpty call.
        if (getMaskedCard() != null) {
            itemVisaCheckout.setVisible(!getMaskedCard().isEmpty());
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Both menu entries hide the soft keyboard first, using the fragment's root view token,
        // before they navigate or open a dialog.
        if (item.getItemId() == R.id.menu_bt_comprovantes) {
            ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(requireView().getWindowToken(), 0);
            irParaExtrato();
            return true;
        }
        if (item.getItemId() == R.id.menu_bt_apagar_cartao) {
            ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(requireView().getWindowToken(), 0);
            AlertDialog.Builder setTitle = new AlertDialog.Builder(getContext());
            setTitle.setTitle(R.string.mb_apagar_cartao);
            // The dialog cannot be dismissed with back or an outside touch, so it closes only
            // through the yes or no button.
            setTitle.setCancelable(false);
            // The message is the prompt text, a space, CardPrefs.lastFourDigits applied to the
            // masked card, and then a question mark.
            setTitle.setMessage(getString(R.string.mb_apagar_cartao_mensagem) + " " + CardPrefs.lastFourDigits(getMaskedCard()) + "?");
            // Only the positive button reaches onCardRemovalConfirmed, through
            // CardRemovalConfirmListener.
            setTitle.setPositiveButton(R.string.mb_sim, new CardRemovalConfirmListener(this));
            // With a null listener the no button only closes the dialog.
            setTitle.setNegativeButton(getString(R.string.mb_nao), null);
            setTitle.show();
            return true;
        }
        // Items this fragment does not handle fall through to the default handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * The given format is passed to the scanner unchanged; callers pass their own values.
     */
    public final void escanearCodigoBarras(int formatoCodigoBarras) {
        Intent intent = new Intent(requireContext(), BarcodeActivity.class);
        intent.putExtra("AutoFocus", true);
        intent.putExtra("UseFlash", false);
        intent.putExtra("BarcodeFormat", formatoCodigoBarras);
        intent.putExtra("BarcodeMessage", getString(R.string.mb_aponte_camera_barcode));
        intent.putExtra("GAScreenView", getString(R.string.mb_ga_scanner_de_ticket));
        intent.putExtra("FBScreenView", getString(R.string.mb_fb_sw_scanner_ticket));
        // Request code 1001 must match the check in onActivityResult, or the scanned item is never
        // delivered.
        startActivityForResult(intent, 1001);
    }

    public final void showAlertMessage(String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
        alertDialogBuilder.setTitle(R.string.mb_atencao);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setPositiveButton(R.string.mb_ok, null);
        alertDialogBuilder.show();
    }

    @Override public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 1001 with result code 0 is handled; any other code is ignored, and a null
        // data Intent ends the handling without calling the hook.
        if (requestCode == 1001 && resultCode == 0) {
            if (data == null) {
                return;
            }
            onBarcodeScanned((ParcelableItem) data.getParcelableExtra("Barcode"));
        }
    }
}
