package br.com.ralratro.mobitsplaza;

import app.navigation.IntentHelper;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.ListFragment;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * List counterpart of RalratroPlazaFragment with the same analytics, home and truncation helpers.
 */
public class RalratroPlazaListFragment extends ListFragment {


    public FirebaseAnalytics mFirebaseAnalytics;
    private IntentHelper metodosCompartilhados;

    /**
     * @return Analytics object
     */
    public FirebaseAnalytics getmFirebaseAnalytics() {
        return mFirebaseAnalytics;
    }

    /**
     * Method to send the user to the home screen
     * @param context context used to open the home screen
     */
    public void irParaInicio(Context context) {
        IntentHelper.openHome(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both helpers are built from the activity attached when the fragment is created.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        metodosCompartilhados = new IntentHelper(getActivity());
    }

    /**
     * Truncates a text for Firebase to at most 100 characters
     * @param name full name to be truncated
     * @return truncated name, or null when name is null
     */
    public String truncarFirebase(String name){
        return name == null ? null : name.substring(0, name.length() < 100 ? name.length() : 100);
    }

}
