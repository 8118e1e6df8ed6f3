package app.home.showcase;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Makes a banner carousel go round: a forward swipe on the last banner brings back the first one.
 */
public final class BannerScrollListener extends RecyclerView.OnScrollListener {

    private int positionAtDrag = RecyclerView.NO_POSITION;
    private boolean movedBack;

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        if (dx < 0) {
            movedBack = true;
        }
    }

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        if (!(recyclerView.getLayoutManager() instanceof LinearLayoutManager) || recyclerView.getAdapter() == null) {
            return;
        }
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int count = recyclerView.getAdapter().getItemCount();

        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
            positionAtDrag = layoutManager.findLastCompletelyVisibleItemPosition();
            movedBack = false;
        } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            // At the end the list cannot move forward, so a forward swipe leaves it where it was.
            if (count > 1 && positionAtDrag == count - 1 && !movedBack
                    && layoutManager.findLastCompletelyVisibleItemPosition() == count - 1) {
                recyclerView.smoothScrollToPosition(0);
            }
            positionAtDrag = RecyclerView.NO_POSITION;
        }
    }
}
