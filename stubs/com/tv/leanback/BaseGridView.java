/*
 * Stand-in for the com.tv.leanback TV grid library (not served by any registry): the common part
 * of its grids, a RecyclerView laid out by a com.tv.leanback.GridLayoutManager, with spacing
 * between rows and columns, an optional column width, a selected position that D-pad focus
 * enters at and follows, focus that stays inside unless the layout manager allows it out, and
 * the selection and item-focus callbacks.
 */
package com.tv.leanback;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public abstract class BaseGridView extends RecyclerView {

    final GridLayoutManager mLayoutManager;
    int mColumnWidth;
    @SuppressWarnings("rawtypes")
    OnItemListener mOnItemListener;
    private int mHorizontalSpacing;
    private int mVerticalSpacing;
    private int mSelectedPosition;
    private int mDispatchedPosition = NO_POSITION;
    /** After the next layout the selected item takes focus: never / if the grid has focus / anyway. */
    private int mFocusPending = FOCUS_NONE;
    private static final int FOCUS_NONE = 0;
    private static final int FOCUS_IF_FOCUSED = 1;
    private static final int FOCUS_FORCED = 2;
    private OnChildViewHolderSelectedListener mChildSelectedListener;

    BaseGridView(Context context, AttributeSet attrs, int defStyle, int orientation) {
        super(context, attrs, defStyle);
        mLayoutManager = new GridLayoutManager(context, orientation);
        setLayoutManager(mLayoutManager);
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
        addItemDecoration(new Spacing());
        // As TV grids do: a changed item keeps its view, so a rebind doesn't move the focus.
        ((androidx.recyclerview.widget.SimpleItemAnimator) getItemAnimator()).setSupportsChangeAnimations(false);
    }

    public void setHorizontalSpacing(int spacing) {
        mHorizontalSpacing = spacing;
        invalidateItemDecorations();
    }

    public void setVerticalSpacing(int spacing) {
        mVerticalSpacing = spacing;
        invalidateItemDecorations();
    }

    public void setOnChildViewHolderSelectedListener(OnChildViewHolderSelectedListener listener) {
        mChildSelectedListener = listener;
    }

    /** Selects the item (scrolling to it); if the grid has focus, the item takes it. */
    public void setSelectedPosition(int position) {
        mSelectedPosition = position;
        mDispatchedPosition = NO_POSITION;
        if (hasFocus()) {
            // Scrolling may take focus from the item that has it: the selected one gets it after.
            mFocusPending = FOCUS_FORCED;
        }
        scrollToPosition(position);
    }

    /** Makes the item the one focus is on (now if the grid has focus, else when it gets it). */
    void focusPosition(int position) {
        mSelectedPosition = position;
        if (hasFocus()) {
            View view = mLayoutManager.findViewByPosition(position);
            if (view != null) {
                view.requestFocus();
            } else {
                mFocusPending = FOCUS_FORCED;
                requestLayout();
            }
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        mSelectedPosition = 0;
        mDispatchedPosition = NO_POSITION;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int count = getAdapter() == null ? 0 : getAdapter().getItemCount();
        if (count > 0 && mSelectedPosition >= count) {
            mSelectedPosition = count - 1;
        }
        if (mFocusPending != FOCUS_NONE) {
            View selected = mLayoutManager.findViewByPosition(mSelectedPosition);
            boolean take = selected != null && (mFocusPending == FOCUS_FORCED || hasFocus());
            if (selected != null || !hasFocus()) {
                mFocusPending = FOCUS_NONE;
            }
            if (take && !selected.hasFocus()) {
                selected.requestFocus();
            }
        }
        dispatchChildSelected();
    }

    private void dispatchChildSelected() {
        if (mSelectedPosition == mDispatchedPosition) {
            return;
        }
        ViewHolder holder = findViewHolderForAdapterPosition(mSelectedPosition);
        if (holder == null) {
            return;
        }
        mDispatchedPosition = mSelectedPosition;
        if (mChildSelectedListener != null) {
            mChildSelectedListener.onChildViewHolderSelected(this, holder, mSelectedPosition, 0);
        }
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        super.requestChildFocus(child, focused);
        int position = getChildAdapterPosition(child);
        if (position != NO_POSITION && mFocusPending != FOCUS_FORCED) {
            mSelectedPosition = position;
            mFocusPending = FOCUS_NONE;
            dispatchChildSelected();
        }
    }

    /** Focus coming in lands on the selected item. */
    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        View selected = mLayoutManager.findViewByPosition(mSelectedPosition);
        if (selected != null && selected.requestFocus(direction, previouslyFocusedRect)) {
            return true;
        }
        if (mFocusPending == FOCUS_NONE) {
            mFocusPending = FOCUS_IF_FOCUSED;
        }
        return super.onRequestFocusInDescendants(direction, previouslyFocusedRect);
    }

    @Override
    public void addFocusables(ArrayList<View> views, int direction, int focusableMode) {
        if (!hasFocus()) {
            View selected = mLayoutManager.findViewByPosition(mSelectedPosition);
            if (selected != null && selected.getVisibility() == VISIBLE) {
                int before = views.size();
                selected.addFocusables(views, direction, focusableMode);
                if (views.size() > before) {
                    return;
                }
            }
        }
        super.addFocusables(views, direction, focusableMode);
    }

    /** D-pad focus leaves the grid only where the layout manager allows it; else it stays. */
    @Override
    public View focusSearch(View focused, int direction) {
        View next = super.focusSearch(focused, direction);
        if (next == null || (next != this && findContainingItemView(next) != null)) {
            return next;
        }
        return mLayoutManager.canFocusOut(direction) ? next : focused;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnGlobalFocusChangeListener(mFocusWatcher);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnGlobalFocusChangeListener(mFocusWatcher);
        super.onDetachedFromWindow();
    }

    private final ViewTreeObserver.OnGlobalFocusChangeListener mFocusWatcher = new ViewTreeObserver.OnGlobalFocusChangeListener() {
        @Override
        @SuppressWarnings("unchecked")
        public void onGlobalFocusChanged(View oldFocus, View newFocus) {
            if (mOnItemListener == null) {
                return;
            }
            View oldItem = oldFocus == null ? null : findContainingItemView(oldFocus);
            View newItem = newFocus == null ? null : findContainingItemView(newFocus);
            if (oldItem == newItem) {
                return;
            }
            if (oldItem != null) {
                mOnItemListener.onItemPreSelected(BaseGridView.this, oldItem, getChildAdapterPosition(oldItem));
            }
            if (newItem != null) {
                mOnItemListener.onItemSelected(BaseGridView.this, newItem, getChildAdapterPosition(newItem));
            }
        }
    };

    /**
     * Gaps between rows and columns; across the scrolling direction each item gets the column
     * width (or an equal share of the width), the columns packed from the start.
     */
    private final class Spacing extends ItemDecoration {
        @Override
        public void getItemOffsets(@NonNull Rect out, @NonNull View view, @NonNull RecyclerView parent, @NonNull State state) {
            int position = parent.getChildLayoutPosition(view);
            if (position == NO_POSITION) {
                return;
            }
            boolean vertical = mLayoutManager.getOrientation() == VERTICAL;
            int spans = mLayoutManager.getSpanCount();
            int mainGap = vertical ? mVerticalSpacing : mHorizontalSpacing;
            int crossGap = vertical ? mHorizontalSpacing : mVerticalSpacing;
            int before = mLayoutManager.getSpanSizeLookup().getSpanGroupIndex(position, spans) > 0 ? mainGap : 0;
            int start = 0;
            int end = 0;
            GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) view.getLayoutParams();
            int total = vertical
                    ? mLayoutManager.getWidth() - mLayoutManager.getPaddingLeft() - mLayoutManager.getPaddingRight()
                    : mLayoutManager.getHeight() - mLayoutManager.getPaddingTop() - mLayoutManager.getPaddingBottom();
            if (total > 0 && lp.getSpanSize() < spans && lp.getSpanIndex() >= 0) {
                int size = vertical && mColumnWidth > 0 ? mColumnWidth : (total - (spans - 1) * crossGap) / spans;
                float share = total / (float) spans;
                int index = lp.getSpanIndex();
                start = Math.round(index * (size + crossGap) - index * share);
                end = Math.round(share - size) - start;
            }
            if (vertical) {
                out.set(start, before, end, 0);
            } else {
                out.set(before, start, 0, end);
            }
        }
    }
}
