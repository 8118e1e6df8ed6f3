package br.com.ralratro.mobitsplaza;

import androidx.fragment.app.DialogFragment;

/**
 * Common base of the app's dialog fragments (password recovery, card expiry and security code,
 * FullLab alert). It adds nothing to DialogFragment; the subclasses build their own dialogs.
 */
public class RalratroPlazaDialogFragment extends DialogFragment {
}
