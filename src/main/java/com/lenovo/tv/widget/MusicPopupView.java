/*
 * Shows a music playlist in a full-screen PopupWindow with a single-column leanback grid. Only the
 * constructor that takes an AttributeSet inflates the popup, builds the grid and creates the
 * adapter. Callers fill the list with initPlayer and then open it with showPopupBottom. Moving
 * focus swaps row backgrounds, and clicking a row passes its position to the registered
 * OnPopupViewClickListener and closes the popup with a slide-out animation.
 */
package com.lenovo.tv.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lenovo.tv.R;
import com.lenovo.tv.model.music.MusicInfo;
import com.lenovo.tv.utils.EmptyUtils;
import com.lenovo.tv.utils.FastClickCheckUtil;
import com.lenovo.tv.utils.FileUtils;
import com.tv.leanback.GridLayoutManager;
import com.tv.leanback.MyVerticalGridView;
import com.tv.leanback.OnChildViewHolderSelectedListener;
import com.tv.leanback.OnItemListener;

import java.util.ArrayList;

public class MusicPopupView extends RelativeLayout {
    private static final String TAG = MusicPopupView.class.getSimpleName();
    /**
     * This one list instance backs the adapter for its whole life; initPlayer clears and refills
     * it in place rather than replacing it.
     */
    private final ArrayList<MusicInfo> musicList = new ArrayList();
    private Context mContext;
    private PopupWindow mPopupMenu;//列表界面弹窗
    private RelativeLayout mRootLayout;
    private PlaylistAdapter mAdapter;//列表适配器
    private Animation mInAnim;
    private Animation mOutAnim;
    private MyVerticalGridView mVerticalGridView;
    private int textTitle;
    private TextView playlistNumber;
    private int playMode;

    public MusicPopupView(Context context) {
        super(context);
    }

    public MusicPopupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 获取上下文对象引用
        mContext = context;
        // It is inflated with a null parent so it is not attached to this view; it becomes the
        // PopupWindow's content instead.
        View layout = LayoutInflater.from(context).inflate(R.layout.layout_popup_music_player, null);
        mRootLayout = layout.findViewById(R.id.layout_root);
        // 实例化菜单弹窗
        mPopupMenu = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置动画效果
        mPopupMenu.setAnimationStyle(R.style.AnimationAlphaEnterAndExit);
        // 设置可触摸
        mPopupMenu.setTouchable(true);
        // 设置半透明背景
        mPopupMenu.setBackgroundDrawable(new ColorDrawable(0x66000000));
        // Making the window focusable lets it receive remote-control key events, so D-pad
        // navigation reaches the grid.
        mPopupMenu.setFocusable(true);
        // 设置外部可点击
        mPopupMenu.setOutsideTouchable(true);
        // 列表滑入动画
        mInAnim = AnimationUtils.loadAnimation(context, R.anim.slide_in_from_bottom);
        mInAnim.setDuration(300);
        // 列表滑出动画
        mOutAnim = AnimationUtils.loadAnimation(context, R.anim.slide_out_to_bottom);
        mOutAnim.setDuration(300);

        playlistNumber = layout.findViewById(R.id.play_list_number);


        mVerticalGridView = layout.findViewById(R.id.play_list_gridview);
        mVerticalGridView.setHasFixedSize(true);
        // Set focusOut allowed of GridLayoutManager
        ((GridLayoutManager) mVerticalGridView.getLayoutManager()).setFocusOutAllowed(true, true);
        mVerticalGridView.setNumColumns(1);//1列
        mVerticalGridView.setVerticalSpacing(7);
        mVerticalGridView.setScrollEnabled(true);


        Drawable focusDrawable = ContextCompat.getDrawable(context, R.drawable.bg_file_grid_radius);
        Drawable normalDrawable = ContextCompat.getDrawable(context, R.color.transparent);
        // The two drawable instances are shared by every row: the row that loses selection goes
        // back to transparent, and the newly selected row gets the rounded focus background.
        mVerticalGridView.setOnItemListener(new OnItemListener<MyVerticalGridView>() {
            @Override
            public void onItemSelected(MyVerticalGridView parent, View itemView, int position) {
                RelativeLayout mItemLayout = itemView.findViewById(R.id.layout_container);
                // Rows whose layout has no layout_container are left unstyled.
                if (mItemLayout == null) return;
                mItemLayout.setBackground(focusDrawable);
            }

            @Override
            public void onItemPreSelected(MyVerticalGridView parent, View itemView, int position) {
                RelativeLayout mItemLayout = itemView.findViewById(R.id.layout_container);
                if (mItemLayout == null) return;
                mItemLayout.setBackground(normalDrawable);
            }
        });

        mVerticalGridView.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                if (child != null) {
                    // Each time a row is selected, a fresh key listener that carries that row's
                    // position replaces the one set before.
                    child.itemView.setOnKeyListener(new PlayListRowKeyListener(position));
                }
            }
        });

        initAdapter();

    }

    private void initAdapter() {
        mAdapter = new PlaylistAdapter(musicList);
        mVerticalGridView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener((adapter, view1, position) -> {
            FastClickCheckUtil.check(view1);
            if (onClickListener != null) {
                onClickListener.play(position);
                // The popup closes only when a listener is registered; without one, a click does
                // nothing beyond the fast-click check.
                dismiss();
            }
        });
    }

    //初始化布局
    private void initView() {
        // The mode maps to the header text: 0 is order cycle, 1 is single cycle and 2 is random.
        // Any other value keeps the textTitle from the previous call.
        if (playMode == 0) {//播放模型顺序播放
            textTitle = R.string.play_model_order_cycle;
        }
        if (playMode == 1) {//播放模型单曲循环
            textTitle = R.string.play_model_single_cycle;
        }
        if (playMode == 2) {//播放模型随机播放
            textTitle = R.string.play_model_random_cycle;
        }
        // For example, mode 1 with 12 tracks sets the header to the single-cycle string followed
        // by "（12）". An empty list leaves the header as it was.
        if (!EmptyUtils.isEmpty(musicList)) {
            playlistNumber.setText(mContext.getResources().getString(textTitle) + "（" + musicList.size() + "）");
        }
    }

    /**
     * 隐藏菜单
     */
    public void dismiss() {
        if (mPopupMenu != null && mPopupMenu.isShowing()) {
            // The window stays visible during the 300 ms slide-out, and onAnimationEnd then closes
            // it. If the popup is not showing, nothing happens.
            mRootLayout.startAnimation(mOutAnim);
            mOutAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mPopupMenu.dismiss();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

            });
        }
    }

    /**
     * The entries are copied into musicList, so later changes to the caller's list do not reach
     * the popup. The list must be filled before initView so the header count is correct. Focus,
     * selection and scrolling then all move to the given position.
     */
    public void initPlayer(ArrayList<MusicInfo> list, int playMode, int position) {
        musicList.clear();
        musicList.addAll(list);
        this.playMode = playMode;
        initView();
        // The same musicList instance is passed back in, so the adapter and this view keep sharing
        // one list.
        mAdapter.setNewData(musicList);
        mAdapter.notifyDataSetChanged();
        mVerticalGridView.requestFocus();
        mVerticalGridView.setFocusPosition(position);
        mVerticalGridView.setSelectedPosition(position);//选中position
        mVerticalGridView.scrollToPosition(position);
    }

    private OnPopupViewClickListener onClickListener;

    public void setOnClickListener(OnPopupViewClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void showPopupBottom(View view) {
        // The slide-in starts on the root layout just before the window appears, anchored at the
        // bottom of the view's window.
        mRootLayout.startAnimation(mInAnim);
        mPopupMenu.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        mPopupMenu.update();
    }


    /**
     * Binds each MusicInfo to an item_audio_listview row. The icon is chosen from the file name,
     * and the row shows the name, the formatted size and the formatted time.
     */
    public static class PlaylistAdapter extends BaseQuickAdapter<MusicInfo, BaseViewHolder> {

        public PlaylistAdapter(@Nullable ArrayList<MusicInfo> data) {
            super(R.layout.item_audio_listview, data);
        }

        @Override
        public void convert(BaseViewHolder helper, MusicInfo item) {
            helper.setImageResource(R.id.image_view, FileUtils.fmtMusicIcon(item.getFileName()));
            helper.setText(R.id.txt_name, item.getFileName());
            // Because the class is static, mContext here is the field inherited from
            // BaseQuickAdapter, not the outer view's context.
            helper.setText(R.id.txt_size, mContext.getString(R.string.txt_file_size) + item.getFmtSize());
            helper.setText(R.id.txt_time, item.getFmtTime());
        }
    }

    /**
     * play receives the adapter position of the clicked row, which is also its index in musicList.
     */
    public interface OnPopupViewClickListener {
        void play(int position);
    }
}
