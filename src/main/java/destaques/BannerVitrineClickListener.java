/*
 * Routes an item click in a banner or vitrine list to one of two static handlers on
 * DestaquesDinamicaFragment. It passes the fragment, the list, the clicked view and the position
 * unchanged. mode is fixed at construction, so an instance always calls the same handler.
 */
package destaques;

import android.view.View;

import br.com.ralratro.mobitsplaza.app.DestaquesDinamicaFragment;
import app.home.showcase.ListenerBanner.OnItemClickListener;

import java.util.ArrayList;

public final class BannerVitrineClickListener implements OnItemClickListener {
    // 0 selects the first handler, any other value the second
    public final int mode;
    public final DestaquesDinamicaFragment fragment;
    public final ArrayList items;

    /**
     * items is stored by reference, so clicks see any later changes made to that list.
     */
    public BannerVitrineClickListener(DestaquesDinamicaFragment fragment, ArrayList items, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.items = items;
    }

    @Override
    public final void onItemClick(View view, int position) {
        switch (mode) {
            case 0:
                DestaquesDinamicaFragment.onBannerItemClick(fragment, items, view, position);
                break;
            default:
                DestaquesDinamicaFragment.onVitrineItemClick(fragment, items, view, position);
                break;
        }
    }
}
