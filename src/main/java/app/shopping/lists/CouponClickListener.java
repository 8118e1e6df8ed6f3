/*
 * Handles a tap on a coupon cell. It logs a "selecionar_item_na_lista" analytics event whose
 * category, coupon id and title are each truncated by the fragment, then opens the coupon screen
 * with the coupon as an extra. The fragment is reached by casting the adapter's listener to
 * CouponSelectedListener, so the adapter must be given that listener type.
 */
package app.shopping.lists;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.model2.Coupon;
import br.com.ralratro.mobitsplaza.ListarCuponsDeModalidadeFidelidadeFragment;
import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.VerCupomActivity;
import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

public final class CouponClickListener implements View.OnClickListener {
    public final Coupon coupon;
    public final CouponListAdapter2 adapter;

    public CouponClickListener(CouponListAdapter2 adapter, Coupon coupon) {
        this.adapter = adapter;
        this.coupon = coupon;
    }

    @Override
    public final void onClick(View v) {
        // Registra a selecao no analytics e abre o cupom
        ListarCuponsDeModalidadeFidelidadeFragment.CouponSelectedListener selectedListener =
                (ListarCuponsDeModalidadeFidelidadeFragment.CouponSelectedListener) adapter.listener;
        // The fragment supplies the category string, the truncation and the analytics instance;
        // the cast above throws ClassCastException for any other listener type.
        ListarCuponsDeModalidadeFidelidadeFragment fragment = selectedListener.fragment;
        Bundle bundle = new Bundle();
        bundle.putString("categoria", fragment.truncarFirebase(fragment.getString(R.string.ga_cupom_fidelidade)));
        bundle.putString("item_id", fragment.truncarFirebase(String.valueOf(coupon.id)));
        bundle.putString("item_nome", fragment.truncarFirebase(coupon.title));
        fragment.getmFirebaseAnalytics().logEvent("selecionar_item_na_lista", bundle);
        // The application's screen factory creates an activity for VerCupomActivity, and only that
        // object's runtime class becomes the Intent target.
        Intent intent = new Intent(fragment.requireContext(),
                RalratroPlazaApplication.screenFactory.createActivity(VerCupomActivity.class).getClass());
        intent.putExtra("cupom", coupon);
        fragment.startActivity(intent);
    }
}
