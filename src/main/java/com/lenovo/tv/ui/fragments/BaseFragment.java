/*
 * Base for fragments that inflate a layout chosen by the subclass, share one reusable centered
 * Toast, and pass focus highlighting to a FocusBorder supplied by the host activity. The border is
 * fetched in onAttach and the Toast is built in onViewCreated, so the focus helpers do nothing
 * without a border and showToast needs onViewCreated to have run first. One scroll listener is
 * kept registered on at most one RecyclerView at a time.
 */
package com.lenovo.tv.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.owen.focus.FocusBorder;

public abstract class BaseFragment extends Fragment {

    protected Toast mToast;

    protected FocusBorder mFocusBorder;

    /**
     * Scales the highlight equally on both axes, and is silently skipped when the host activity
     * supplied no border.
     */
    protected void onMoveFocusBorder(View focusView, float scale) {
        if (null != mFocusBorder) {
            mFocusBorder.onFocus(focusView, FocusBorder.OptionsFactory.get(scale, scale));
        }
    }

    /**
     * Same as the two-argument form, but also passes a corner radius for the highlight.
     */
    protected void onMoveFocusBorder(View focusView, float scale, float roundRadius) {
        if (null != mFocusBorder) {
            mFocusBorder.onFocus(focusView, FocusBorder.OptionsFactory.get(scale, scale, roundRadius));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only activities implementing FocusBorderHelper supply a border; otherwise mFocusBorder
        // stays null.
        if (getActivity() instanceof FocusBorderHelper) {
            mFocusBorder = ((FocusBorderHelper) getActivity()).getFocusBorder();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The empty text is only initial; each showToast call replaces it before showing the same
        // instance.
        mToast = Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT);
        mToast.setGravity(Gravity.CENTER, 0, 0);
    }

    /**
     * Package-private, so only subclasses in this package can implement it.
     */
    abstract int getLayoutId();

    public interface FocusBorderHelper {
        FocusBorder getFocusBorder();
    }

    /**
     * 定义显示Toast的方法，不至于使得toast时间过长，中间操作无法执行
     *
     * @param toastText 显示的字符串
     */
    public void showToast(String toastText) {
        // mToast is null until onViewCreated has run, so calling this earlier throws.
        mToast.setText(toastText);
        mToast.show();
    }

    /**
     * 定义显示Toast的方法，不至于使得toast时间过长，中间操作无法执行
     *
     * @param toastResourceId 需要显示的字符串ID
     */
    public void showToast(@StringRes int toastResourceId) {
        mToast.setText(toastResourceId);
        mToast.show();
    }

    private RecyclerView mRecyclerView;

    /**
     * Unregisters the shared listener from the previous view before adding it to the new one.
     * Passing the same view again does nothing, so the listener is never added twice.
     */
    protected void setScrollListener(RecyclerView recyclerView){
        if(mRecyclerView != recyclerView){
            if(mRecyclerView != null){
                mRecyclerView.removeOnScrollListener(mOnScrollListener);
            }
            recyclerView.addOnScrollListener(mOnScrollListener);
            mRecyclerView = recyclerView;
        }
    }

    private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }
    };

}
