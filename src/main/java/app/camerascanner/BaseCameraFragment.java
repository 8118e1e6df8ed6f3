/*
 * Fixes the view creation order for subclasses: onCreateView calls prepareFragment, inflates the
 * camera scanner layout without attaching it to the container, then passes the view to bindViews.
 * Both onCreateView and onViewCreated are final, so subclasses change this flow only through the
 * two abstract hooks.
 */
package app.camerascanner;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

public abstract class BaseCameraFragment extends Fragment implements DetectionHandler {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        prepareFragment();
        // The layout is not attached here because the fragment framework adds the returned view to
        // the container itself.
        final View view = inflater.inflate(R.layout.cs_fragment_camera_scanner, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public final void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public abstract void prepareFragment();

    public abstract void bindViews(final View view);
}
