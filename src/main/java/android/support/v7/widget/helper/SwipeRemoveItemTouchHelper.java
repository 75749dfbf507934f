package android.support.v7.widget.helper;

import android.support.v7.widget.RecyclerView;

/**
 * An ItemTouchHelper whose swiped-out row can be brought back, when removing it was not confirmed.
 */
public class SwipeRemoveItemTouchHelper extends ItemTouchHelper {

    private RecyclerView mAttachedView;

    public SwipeRemoveItemTouchHelper(final Callback callback) {
        super(callback);
    }

    @Override
    public void attachToRecyclerView(final RecyclerView recyclerView) {
        super.attachToRecyclerView(recyclerView);
        mAttachedView = recyclerView;
    }

    /**
     * Puts the swiped row back in its place: the row is bound again, which clears its swipe offset.
     */
    public void cancelSwipe(final RecyclerView.ViewHolder viewHolder, final Object animation, final int direction) {
        final int position = viewHolder.getAdapterPosition();
        if (mAttachedView != null && position != RecyclerView.NO_POSITION) {
            mCallback.clearView(mAttachedView, viewHolder);
            mAttachedView.getAdapter().notifyItemChanged(position);
        }
    }

    public abstract static class Callback extends ItemTouchHelper.Callback {
    }
}
