package app.ui3;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import br.com.ralratro.mobitsplaza.BeneficiosFidelidadeFragment;
import br.com.ralratro.mobitsplaza.EventoActivity;
import br.com.ralratro.mobitsplaza.ParceirosActivity;
import modal.ModalFragment;
import modal.ModalTypes.ModalData;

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
				BeneficiosFidelidadeFragment.goToStartFromDialog(beneficios, dialogInterface, i);
				break;
			// Every type other than 0, 1 and 2 lands here and expects a ModalFragment.
			default:
				final ModalFragment modal = (ModalFragment) target;
				View fullView = modal.buildView(false);
				Dialog fullscreenDialog = modal.getDialog();
				// getDialog can be null, so the view is only swapped in when a dialog exists.
				if(fullscreenDialog != null)
				{
					fullscreenDialog.setContentView(fullView);
				}
				ModalData modalData = modal.modalData;
				if(modalData != null)
				{
					modal.showModal(modalData);
				}
				break;
		}
	}
}
