/*
 * In edit mode, moving a touch over another cell moves the dragged item there through the adapter,
 * and lifting or cancelling the touch ends the drag.
 */
package org.askerov.dynamicgrid;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * Small replacement for the drag-reorder grid (the library is not served). In edit mode, with
 * drag enabled and a drag position set, moving the touch over another item moves the dragged item
 * there; lifting the touch drops it.
 */
public class DynamicGridView extends GridView {
    private boolean editMode;
    private boolean dragEnabled;
    private int dragPosition = INVALID_POSITION;
    private OnDragListener dragListener;
    private OnDropListener dropListener;
    private OnEditModeChangeListener editModeChangeListener;

    /**
     * This stub has only this constructor, so layout XML cannot inflate it; the library also takes
     * an AttributeSet.
     */
    public DynamicGridView(Context context) {
        super(context);
    }

    public void enableDrag(boolean enabled) {
        dragEnabled = enabled;
    }

    /** The position of the item that the next drag moves. */
    public void setPositionDrag(int position) {
        dragPosition = position;
    }

    /**
     * This does nothing here, whereas the library makes cells wobble in edit mode.
     */
    public void setWobbleInEditMode(boolean wobble) {
    }

    public void startEditMode() {
        editMode = true;
        if (editModeChangeListener != null) {
            editModeChangeListener.onEditModeChanged(true);
        }
        if (dragListener != null && dragPosition != INVALID_POSITION) {
            dragListener.onDragStarted(dragPosition);
        }
    }

    public void stopEditMode() {
        editMode = false;
        if (editModeChangeListener != null) {
            editModeChangeListener.onEditModeChanged(false);
        }
    }

    public void setOnDragListener(OnDragListener listener) {
        dragListener = listener;
    }

    public void setOnDropListener(OnDropListener listener) {
        dropListener = listener;
    }

    public void setOnEditModeChangeListener(OnEditModeChangeListener listener) {
        editModeChangeListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!editMode || !dragEnabled || dragPosition == INVALID_POSITION) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int target = pointToPosition((int) event.getX(), (int) event.getY());
                if (target != INVALID_POSITION && target != dragPosition) {
                    ((BaseDynamicGridAdapter) getAdapter()).reorderItems(dragPosition, target);
                    if (dragListener != null) {
                        dragListener.onDragPositionsChanged(dragPosition, target);
                    }
                    dragPosition = target;
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragPosition = INVALID_POSITION;
                if (dropListener != null) {
                    dropListener.onActionDrop();
                }
                return true;
            default:
                return true;
        }
    }

    public interface OnDragListener {
        void onDragStarted(int position);

        void onDragPositionsChanged(int oldPosition, int newPosition);
    }

    public interface OnDropListener {
        void onActionDrop();
    }

    public interface OnEditModeChangeListener {
        void onEditModeChanged(boolean inEditMode);
    }
}
