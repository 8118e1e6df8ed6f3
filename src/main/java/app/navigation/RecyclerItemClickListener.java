/*
 * Sends a single tap on a RecyclerView child to the ItemClickListener, together with the item's
 * adapter position. Touches are fed to a GestureDetector that reports only single-tap-up, and the
 * events are never consumed.
 */
package app.navigation;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Permite receber cliques curtos em itens de um {@link RecyclerView}.
 */
public final class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    public static interface ItemClickListener {
        void onItemClick(View v, int position);
    }

    public GestureDetector mGestureDetector;
    public ItemClickListener mListener;

    public RecyclerItemClickListener(Context context, ItemClickListener listener) {
        mListener = listener;
        mGestureDetector = new GestureDetector(context, new TapListener());
    }

    @Override
    public final boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        View childView = view.findChildViewUnder(e.getX(), e.getY());
        // The detector returns true only on the tap-up of a single tap, so the callback fires when
        // the finger lifts over a child, not on press or scroll.
        if (childView != null && mListener != null && mGestureDetector.onTouchEvent(e)) {
            RecyclerView.ViewHolder holder = view.getChildViewHolder(childView);
            // -1 quando o item não está ligado a um RecyclerView
            int position = -1;
            if (holder != null) {
                RecyclerView owner = view;
                if (owner != null) {
                    // The position is taken when the tap happens, so it reflects the adapter's
                    // current data.
                    position = holder.getAbsoluteAdapterPosition();
                }
            }
            mListener.onItemClick(childView, position);
        }
        // Always returning false leaves scrolling and child touch handling to the RecyclerView.
        return false;
    }

    @Override
    public final void onTouchEvent(RecyclerView view, MotionEvent e) {
    }

    @Override
    public final void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

}
