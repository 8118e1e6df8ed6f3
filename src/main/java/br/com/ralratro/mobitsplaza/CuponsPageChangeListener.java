package br.com.ralratro.mobitsplaza;

import androidx.viewpager.widget.ViewPager;

/**
 * Keeps campanhasPager from moving beyond the index campanhaAdapter.c() - 1.
 */
public final class CuponsPageChangeListener implements ViewPager.OnPageChangeListener {

	public final ListarCuponsActivity activity;

	public CuponsPageChangeListener(final ListarCuponsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void a(final float positionOffset, final int position, final int positionOffsetPixels) {
		// Dragging past that last index snaps the pager back onto it.
		if (position == this.activity.campanhaAdapter.c() - 1 && positionOffsetPixels > 0) {
			this.activity.campanhasPager.setCurrentItem(position);
		}
	}

	@Override
	public void b(final int state) {
		// Nothing to do...
	}

	@Override
	public void c(final int position) {
		// A position above the bound is pulled back by one.
		if (position > this.activity.campanhaAdapter.c() - 1) {
			this.activity.campanhasPager.setCurrentItem(position - 1);
		}
	}
}
