/*
 * Registered on the campaign pager of a ListarCuponsActivity, it reads that activity's adapter and
 * pager on each callback and calls setCurrentItem to pull the pager back; scroll-state changes are
 * ignored.
 */
package br.com.ralratro.mobitsplaza;

import androidx.viewpager.widget.ViewPager;

/**
 * Keeps campanhasPager from moving beyond the index campanhaAdapter.getCount() - 1.
 */
public final class CuponsPageChangeListener implements ViewPager.OnPageChangeListener {

	public final ListarCuponsActivity activity;

	public CuponsPageChangeListener(final ListarCuponsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
		// On the last page (count 5, position 4), a positive pixel offset means a drag toward a
		// page that does not exist, so the pager is reset to 4.
		if (position == this.activity.campanhaAdapter.getCount() - 1 && positionOffsetPixels > 0) {
			this.activity.campanhasPager.setCurrentItem(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(final int state) {
		// Nothing to do...
	}

	@Override
	public void onPageSelected(final int position) {
		if (position > this.activity.campanhaAdapter.getCount() - 1) {
			this.activity.campanhasPager.setCurrentItem(position - 1);
		}
	}
}
