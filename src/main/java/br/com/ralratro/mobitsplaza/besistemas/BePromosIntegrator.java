package br.com.ralratro.mobitsplaza.besistemas;

import android.content.Intent;

import app.model2.Promotion;
import app.navigation.AccountPrefs;
import app.ui3.BaseActivity;
import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;

/**
 * Opens the partner BE Sistemas for a promotion flagged "be_sistemas". The partner screen is an
 * optional module: it is looked up by name like the other screens of the app, and when the build
 * does not have it nothing is opened.
 */
public final class BePromosIntegrator {

    /** Simple name of the partner screen. */
    public static final String BE_PROMOS_ACTIVITY = "BePromosActivity";

    public final BaseActivity activity;

    /** The promotion to open; set by the caller right before launch. */
    public Promotion promocao;

    public BePromosIntegrator(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Starts the partner screen with the promotion and the session cookie (the caller only
     * launches for a logged-in customer).
     */
    public void launch() {
        Class<?> partner = RalratroPlazaApplication.screenFactory != null
                ? RalratroPlazaApplication.screenFactory.findClass(BE_PROMOS_ACTIVITY) : null;
        if (partner == null || promocao == null) {
            return;
        }
        Intent intent = new Intent(activity, partner);
        intent.putExtra("promocao", promocao);
        intent.putExtra("cookie", AccountPrefs.getCookie(activity));
        activity.startActivity(intent);
    }
}
