package app.ui3;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import br.com.ralratro.mobitsplaza.BeneficiosFidelidadeFragment;
import br.com.ralratro.mobitsplaza.EventoActivity;
import br.com.ralratro.mobitsplaza.ParceirosActivity;

/**
 * type decides how target is cast; a type paired with the wrong target class throws
 * ClassCastException.
 */
public final class DialogClickHandler implements DialogInterface.OnClickListener
{
	public final int type;
	public final Object target;
	
	public DialogClickHandler(int type, Object target)
	{
		this.type = type;
		this.target = target;
	}
	
	@Override
	public final void onClick(DialogInterface dialogInterface, int i)
	{
		switch(type)
		{
			case 2:
				final ParceirosActivity parceiros = (ParceirosActivity) target;
				parceiros.loadPartners();
				break;
			case 1:
				final EventoActivity evento = (EventoActivity) target;
				// cancel rather than dismiss, so any cancel listener on the dialog runs before the
				// event screen finishes.
				dialogInterface.cancel();
				evento.finish();
				break;
			case 0:
				final BeneficiosFidelidadeFragment beneficios = (BeneficiosFidelidadeFragment) target;
				beneficios.irParaInicio(beneficios.getContext());
				break;
			// Every other type was the device-login dialog of the Facebook SDK (com.facebook.login.DeviceAuthDialog),
			// whose own listener in facebook-login rebuilds its view and restarts the login; no screen here passes one.
			default:
				break;
		}
	}
}
