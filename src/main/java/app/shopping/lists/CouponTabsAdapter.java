/*
 * Pager adapter with one NotaFragment page per Nota, in list order. The page count is read from
 * the list on each call, so it always matches the current list size.
 */
package app.shopping.lists;

import app.model2.Nota;

import java.util.ArrayList;
import java.util.List;

/**
 * Adaptador de paginas com uma aba por nota
 */
public final class CouponTabsAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {

    public List<Nota> items;

    public CouponTabsAdapter(androidx.fragment.app.FragmentManager fm, ArrayList<Nota> items) {
        super(fm);
        this.items = items;
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final androidx.fragment.app.Fragment getItem(int position) {
        return br.com.ralratro.mobitsplaza.NotaFragment.newInstance(items.get(position));
    }

}
