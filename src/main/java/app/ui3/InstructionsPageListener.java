/*
 * Page-change listener for the instructions pager that sets the cancel button's visibility and
 * texts and checks the radio button matching the selected page. Only onPageSelected does anything;
 * the scroll callbacks are empty. The next button reads as the conclude text only on the last page
 * and as the next text everywhere else.
 */
package app.ui3;

import android.view.View;
import android.widget.RadioGroup;

import androidx.viewpager.widget.ViewPager;

import br.com.ralratro.mobitsplaza.InstrucoesActivity;

public final class InstructionsPageListener implements ViewPager.OnPageChangeListener
{
	public final InstrucoesActivity activity;
	public final RadioGroup radioGroup;
	
	public InstructionsPageListener(InstrucoesActivity activity, RadioGroup radioGroup)
	{
		this.activity = activity;
		this.radioGroup = radioGroup;
	}
	
	@Override
	public final void onPageScrolled(int j, float positionOffset, int positionOffsetPixels)
	{
	}
	
	@Override
	public final void onPageScrollStateChanged(int state)
	{
	}
	
	@Override
	public final void onPageSelected(int position)
	{
		// The first page reads mostraCancelar from element 0, while the last and middle pages both
		// read element 1. For example, with 4 pages, position 2 is a middle page and follows
		// instrucoes.get(1). With a single page, position 0 takes this first branch, so the text
		// never becomes the conclude text.
		if(position == 0)
		{
			// INVISIBLE keeps the button's space in the layout.
			if(activity.instrucoes.get(0).mostraCancelar)
			{
				activity.botaoCancelar.setVisibility(View.VISIBLE);
			}
			else
			{
				activity.botaoCancelar.setVisibility(View.INVISIBLE);
			}
			activity.botaoCancelar.setText(activity.getTextoCancelar());
			activity.botaoProximo.setText(activity.getTextoProxima());
		}
		else if(position == activity.instrucoes.size() - 1)
		{
			if(activity.instrucoes.get(1).mostraCancelar)
			{
				activity.botaoCancelar.setVisibility(View.VISIBLE);
			}
			else
			{
				activity.botaoCancelar.setVisibility(View.INVISIBLE);
			}
			activity.botaoCancelar.setText(activity.getTextoCancelar());
			activity.botaoProximo.setText(activity.getTextoConcluir());
		}
		else
		{
			if(activity.instrucoes.get(1).mostraCancelar)
			{
				activity.botaoCancelar.setVisibility(View.VISIBLE);
			}
			else
			{
				activity.botaoCancelar.setVisibility(View.INVISIBLE);
			}
			activity.botaoCancelar.setText(activity.getTextoCancelar());
			activity.botaoProximo.setText(activity.getTextoProxima());
		}
		// The radio id is looked up by name, radioButton followed by the page's indice, so indice
		// 3 gives radioButton3 in the app package. getIdentifier returns 0 when no such id exists.
		int indexRadioButton = activity.getResources().getIdentifier(new StringBuilder("radioButton")
				.append(activity.instrucoes.get(position).indice).toString(), "id", activity.getPackageName());
		radioGroup.check(indexRadioButton);
	}
}
