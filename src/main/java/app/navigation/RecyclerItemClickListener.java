package app.navigation;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Permite receber cliques curtos em itens de um {@link RecyclerView}.
 */
public final class RecyclerItemClickListener implements RecyclerView.o_2 {

    public static interface ItemClickListener {
        void onItemClick(int position, View v);
    }

    public GestureDetector mGestureDetector;
    public ItemClickListener mListener;

    public RecyclerItemClickListener(Context context, ItemClickListener listener) {
        mListener = listener;
        mGestureDetector = new GestureDetector(context, new TapListener());
    }

    @Override
    public final boolean c(RecyclerView view, MotionEvent e) {
        View childView = view.B(e.getX(), e.getY());
        if (childView != null && mListener != null && mGestureDetector.onTouchEvent(e)) {
            RecyclerView.z_2 holder = RecyclerView.K(childView);
            // -1 quando o item não está ligado a um RecyclerView
            int position = -1;
            if (holder != null) {
                RecyclerView owner = holder.r;
                if (owner != null) {
                    position = owner.H(holder);
                }
            }
            mListener.onItemClick(position, childView);
        }
        return false;
    }

    @Override
    public final void a(MotionEvent e) {
    }

    @Override
    public final void b() {

    }

}
