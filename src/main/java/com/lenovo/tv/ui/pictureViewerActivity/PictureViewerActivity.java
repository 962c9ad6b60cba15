/*
 * Shows a full-screen viewer for a list of remote pictures, paged by swiping or the D-pad, and
 * lets the user fetch the full-size original of the current picture while a progress ring fills.
 * The list and start index arrive through a sticky EventBus event, whose handler builds the pager
 * adapter. The adapter's setPrimaryItem keeps curPosition and curPhotoView pointing at the visible
 * page, and the key handlers and downloadOriginal act on those. Non-GIF pages show a thumbnail,
 * plus the original only if it is already cached; downloadOriginal fetches the original from the
 * network and reports progress through ProgressInterceptor listeners keyed by the URL text after
 * "path=". downloadOverList records page indexes whose original is shown, and those pages hide the
 * download button.
 */
package com.lenovo.tv.ui.pictureViewerActivity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.lenovo.tv.R;
import com.lenovo.tv.model.OSFile;
import com.lenovo.tv.model.UserInfo;
import com.lenovo.tv.model.eventbus.EventFileMsg;
import com.lenovo.tv.model.glide.CircleProgressView;
import com.lenovo.tv.model.glide.EliCacheGlideUrl;
import com.lenovo.tv.model.glide.ProgressInterceptor;
import com.lenovo.tv.model.glide.ProgressListener;
import com.lenovo.tv.ui.BaseActivity;
import com.lenovo.tv.utils.EmptyUtils;
import com.lenovo.tv.utils.FileUtils;
import com.lenovo.tv.utils.ToastHelper;
import com.lenovo.tv.widget.preview.HackyViewPager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import uk.co.senab.photoview.PhotoView;

public class PictureViewerActivity extends BaseActivity {

    private static final String TAG = PictureViewerActivity.class.getSimpleName();
    private ViewPager mViewPager;
    /**
     * Replaced wholesale, first by the intent extra and then by the event's list. The adapter
     * receives this same reference, so indexes from the pager are valid here.
     */
    private ArrayList<OSFile> mPicList = new ArrayList<>();
    private ImageView mLeftArrowIV, mRightArrowIV;
    private TextView mOriginalImageBtn;
    private CircleProgressView progressView1;

    /**
     * position is set by onItemChanged and read by the key handlers. curPosition is set in
     * setPrimaryItem and drives downloads. Both hold the same index once a page settles. total is
     * the list size captured when the event arrives.
     */
    private int startIndex = 0, total, position, curPosition;

    /**
     * Raw list of autoboxed page indexes. Both instantiateItem and updateUI add to it, so an index
     * can appear more than once; only contains is used on it, so duplicates do no harm.
     */
    private ArrayList downloadOverList = new ArrayList();
    /**
     * Keys of progress listeners still registered, so onDestroy can remove those whose loads never
     * finished.
     */
    private final ArrayList<String> progressKeys = new ArrayList<>();
    /**
     * Target of downloadOriginal. It stays null until setPrimaryItem finds the child view tagged
     * with the current index.
     */
    private PhotoView curPhotoView;

    public PictureViewerActivity() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_viewer);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            startIndex = bundle.getInt("StartIndex", 0);
            // A negative index falls back to the first picture.
            startIndex = startIndex >= 0 ? startIndex : 0;
            // Both values read here are overwritten when the sticky EventFileMsg is delivered.
            mPicList = (ArrayList<OSFile>) intent.getSerializableExtra("PictureList");
        }
        Log.d(TAG, "---Start Index: " + startIndex);
        downloadOverList.clear();
        // Views are bound before registering because a pending sticky event can be delivered
        // during register, and its handler and the adapter use the arrow, progress and button
        // views.
        initView();

        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void Event(EventFileMsg event) {
        // Being sticky, this receives the last posted EventFileMsg even if it was posted before
        // this activity existed.
        startIndex = event.getStartIndex();
        mPicList = event.getOSFileList();
        total = mPicList.size();
        if (mPicList.size() > 0) {
            HackyPagerAdapter pagerAdapter = new HackyPagerAdapter(this, mPicList, userInfo);
            pagerAdapter.setOnItemChangedListener(new OnItemChangedListener() {
                @Override
                public void onItemChanged(int position) {
                    PictureViewerActivity.this.position = position;
                    if (total <= 0) {
                        mLeftArrowIV.setVisibility(View.GONE);
                        mRightArrowIV.setVisibility(View.GONE);
                    } else {
                        // With 5 pictures: position 0 hides the left arrow and shows the right
                        // one, position 4 shows left and hides right, and position 2 shows both.
                        if (PictureViewerActivity.this.position <= 0) {
                            mLeftArrowIV.setVisibility(View.GONE);
                        } else {
                            mLeftArrowIV.setVisibility(View.VISIBLE);
                        }

                        if (PictureViewerActivity.this.position >= (total - 1)) {
                            mRightArrowIV.setVisibility(View.GONE);
                        } else {
                            mRightArrowIV.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });

            mViewPager = (HackyViewPager) findViewById(R.id.switch_viewer);
            // Keeps one page on each side alive, so the pager has at most three PhotoView children
            // for setPrimaryItem to scan.
            mViewPager.setOffscreenPageLimit(1);
            mViewPager.setAdapter(pagerAdapter);
            mViewPager.setPageMargin(100);
            mViewPager.setCurrentItem(startIndex);
        } else {
            // An empty list leaves nothing to show, so the viewer closes after a toast.
            ToastHelper.showToast(R.string.app_exception);
            PictureViewerActivity.this.finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            // Clears every sticky event of any type, so a later viewer does not receive this list
            // again. Unregistering inside the check avoids unregistering a subscriber that was
            // never registered.
            EventBus.getDefault().removeAllStickyEvents();
            EventBus.getDefault().unregister(this);
        }
        // Drops progress listeners for downloads that were still running, since their Glide
        // callbacks would otherwise clean them up.
        for (String key : progressKeys) {
            ProgressInterceptor.removeListener(key);
        }
        progressKeys.clear();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // After finishing, the break still falls through to super.onKeyDown, so the default
            // back handling runs as well.
            case KeyEvent.KEYCODE_BACK:
                finish();
                overridePendingTransition(0, R.anim.slide_out_to_bottom);
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // position comes from onItemChanged. The arrow keys return true whether or not a
                // move happened, so the key is not passed to the default handling.
                if ((position - 1) >= 0) {
                    mViewPager.arrowScroll(View.FOCUS_LEFT);
                    mLeftArrowIV.setImageResource(R.mipmap.icon_left);
                } else {
                    ToastHelper.showToast(R.string.no_more_image_before);
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if ((position + 1) < mPicList.size()) {
                    mRightArrowIV.setImageResource(R.mipmap.icon_right);
                    mViewPager.arrowScroll(View.FOCUS_RIGHT);
                } else {
                    ToastHelper.showToast(R.string.no_more_image_after);
                }
                return true;
            // The download starts here, and then the key also reaches super.onKeyDown.
            case KeyEvent.KEYCODE_DPAD_CENTER: {
                downloadOriginal();
                break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Key-up consumes the arrow keys too and resets the arrow icons while a neighbour still
        // exists.
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if ((position - 1) >= 0) {
                    mLeftArrowIV.setImageResource(R.mipmap.icon_left);
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if ((position + 1) < mPicList.size()) {
                    mRightArrowIV.setImageResource(R.mipmap.icon_right);
                }
                return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    private void initView() {
        mLeftArrowIV = $(R.id.iv_arrow_left);
        mRightArrowIV = $(R.id.iv_arrow_right);
        progressView1 = (CircleProgressView) findViewById(R.id.progressView1);
        mOriginalImageBtn = findViewById(R.id.download_original_image);
        // The download button starts focused so it gets the highlight colour.
        mOriginalImageBtn.requestFocus();
        mOriginalImageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadOriginal();
            }
        });
        mOriginalImageBtn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The colour is only set when focus is gained; losing focus does not change it
                // back.
                if (hasFocus) {
                    mOriginalImageBtn.setTextColor(getResources().getColor(R.color.primary));
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Calling finish here sets the exit animation before super.onBackPressed, which also
        // finishes the activity.
        finish();
        overridePendingTransition(0, R.anim.slide_out_to_bottom);
        super.onBackPressed();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.e(TAG, "----On Low Memory---");
        // Frees Glide's in-memory bitmap cache; the disk cache is left alone.
        Glide.get(PictureViewerActivity.this).clearMemory();
    }

    /**
     * Called by the adapter's setPrimaryItem with the index of the page being shown.
     */
    public interface OnItemChangedListener {
        void onItemChanged(int position);
    }

    private void downloadOriginal() {

        // Acts on the page settled by setPrimaryItem and loads into curPhotoView, so it relies on
        // setPrimaryItem having run first.
        final OSFile oSFile = mPicList.get(curPosition);
        String imgUrl = oSFile.download(userInfo);
        String thumbUrl = oSFile.thumbnail(userInfo);
        Log.d(TAG, "image url = " + imgUrl);
        // The download URL must contain "path="; the key is the text between the first and any
        // second occurrence. For example, "...?path=/pics/a.jpg" gives "/pics/a.jpg".
        final String  key = imgUrl.split("path=")[1];
        // Each call adds an entry, and each finished load removes one occurrence of it.
        progressKeys.add(key);

        ProgressInterceptor.addListener(key, new ProgressListener() {
            @Override
            public void onProgress(String imageUrl, int percentage) {
                // Recomputes the key of the page shown now, so progress from a download started on
                // an earlier page does not move the ring after the user swipes away.
                OSFile file = mPicList.get(curPosition);

                // Only report progress for the image currently shown
                String curKey = file.download(userInfo).split("path=")[1];
                if (curKey.equals(imageUrl.split("path=")[1])) {
                    updateUI(percentage);
                }
            }
        });

        // The original is stored with DiskCacheStrategy.ALL, so a page rebuilt later for this
        // picture, which asks for the same URL from cache only, can show it without refetching.
        Glide.with(this)
                .load(new EliCacheGlideUrl(imgUrl))
                .thumbnail(
                        Glide.with(this)
                                .load(new EliCacheGlideUrl(thumbUrl))
                                .apply(new RequestOptions()
                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .fitCenter()
                                        .error(R.drawable.pic_placeholder_grid_item))
                                .transition(DrawableTransitionOptions.withCrossFade()))
                .apply(new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .fitCenter()
                        .error(R.drawable.pic_placeholder_grid_item))
                .transition(DrawableTransitionOptions.withCrossFade())
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Drawable> target, boolean b) {
                        // On failure the ring is hidden, since updateUI will not reach its 99
                        // threshold. Returning false lets Glide show the error drawable.
                        ProgressInterceptor.removeListener(key);
                        progressKeys.remove(key);
                        progressView1.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                        // On success only the listener is cleaned up. The ring was already hidden
                        // by updateUI once progress reached 99.
                        ProgressInterceptor.removeListener(key);
                        progressKeys.remove(key);
                        return false;
                    }
                })
                .into(curPhotoView);
    }


    private void updateUI(final int progress) {
        // Posted to the UI thread so the progress callback can call it from whatever thread
        // reports progress.
        PictureViewerActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressView1.setVisibility(View.VISIBLE);
                // The button is hidden while the ring shows. setPrimaryItem shows it again on a
                // later page unless that index is recorded as done.
                mOriginalImageBtn.setVisibility(View.GONE);
                progressView1.setProgress(progress);
                // 99 or more counts as finished, and the page shown at that moment, curPosition,
                // is recorded as having its original.
                if (progress >= 99) {
                    progressView1.setVisibility(View.GONE);
                    downloadOverList.add(curPosition);
                }
            }
        });
    }


    /**
     * An inner class, so it reads and writes the activity's progress view, button, curPosition,
     * curPhotoView and downloadOverList directly.
     */
    public class HackyPagerAdapter extends PagerAdapter {
        private List<?> mList;
        private UserInfo userInfo;
        private OnItemChangedListener listener;
        private Context context;


        public HackyPagerAdapter(BaseActivity context, List<OSFile> list, UserInfo userInfo) {
            this.context = context;
            mList = list;
            this.userInfo = userInfo;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE makes the pager destroy and rebuild every page whenever the data set
            // is reported as changed.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the PhotoView itself as the page key, so identity comparison
            // is enough.
            return o == view;
        }

        @Override
        public View instantiateItem(ViewGroup viewGroup, final int position) {
            final RelativeLayout relativeLayout = new RelativeLayout(viewGroup.getContext());
            final PhotoView photoView = new PhotoView(relativeLayout.getContext());
            photoView.setScaleType(ImageView.ScaleType.CENTER);
            photoView.setOnViewTapListener((view, v, v1) -> {});

            final OSFile osFile = (OSFile) mList.get(position);
            String imgUrl = osFile.download(userInfo);
            String thumbUrl = osFile.thumbnail(userInfo);

            // GIFs load from the plain URL string with resource caching only. They are never added
            // to downloadOverList, so setPrimaryItem offers the download button for them.
            if (osFile.isGif()) {
                Glide.with(context)
                        .asGif()
                        .load(imgUrl)
                        .apply(new RequestOptions()
                                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                                .fitCenter()
                                .error(R.drawable.pic_placeholder_grid_item))
                        .thumbnail(1.0f)
                        .into(photoView);
            } else {
                // Sets the button label to this picture's size. setPrimaryItem overwrites it for
                // the page actually shown, since neighbours are built too.
                mOriginalImageBtn.setText(String.format(context.getResources().getString(R.string.fmt_download_original_image), FileUtils.fmtFileSize(osFile.getSize())));

                // The thumbnail may come from the network, but the original only from cache. If it
                // is not cached, the main request fails without fetching, the page is not
                // recorded, and the download button stays offered.
                Glide.with(PictureViewerActivity.this)
                        .load(new EliCacheGlideUrl(imgUrl))
                        .thumbnail(
                                Glide.with(PictureViewerActivity.this)
                                        .load(new EliCacheGlideUrl(thumbUrl))
                                        .apply(new RequestOptions()
                                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                .fitCenter()
                                                .error(R.drawable.pic_placeholder_grid_item))
                                        .transition(DrawableTransitionOptions.withCrossFade()))
                        .apply(new RequestOptions()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .onlyRetrieveFromCache(true)
                                .fitCenter())
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Drawable> target, boolean b) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                                // Records that the original is on screen for this index, so
                                // setPrimaryItem hides the download button for it.
                                downloadOverList.add(position);

                                return false;
                            }
                        })
                        .into(photoView);
            }

            // setPrimaryItem matches children to the current index through this tag.
            photoView.setTag(position);
            // Only PhotoViews are added to the pager, which is what lets setPrimaryItem cast every
            // child.
            viewGroup.addView(photoView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            return photoView;
        }

        @Override
        public void setPrimaryItem(ViewGroup viewGroup, int i, Object object) {
            super.setPrimaryItem(viewGroup, i, object);
            if (null != listener) {
                listener.onItemChanged(i);
                if (curPosition != i) {
                    // The ring is hidden only on a real page change, so a download in progress
                    // keeps its ring across repeated calls for the same page.
                    progressView1.setVisibility(View.GONE);
                }
                curPosition = i;
                // The button is hidden first and shown again only if a child with the current tag
                // is found and its index is not recorded as done.
                mOriginalImageBtn.setVisibility(View.GONE);
                for (int j = 0; j < viewGroup.getChildCount(); j++) {
                    final PhotoView photoView = (PhotoView) viewGroup.getChildAt(j);
                    // Compares the tag's text with the index's text. For example, the page at
                    // index 3 carries tag 3 and matches "3".
                    if (String.valueOf(curPosition).equalsIgnoreCase(photoView.getTag().toString())) {
                        curPhotoView = photoView;
                        OSFile osFile = (OSFile) mList.get(curPosition);
                        mOriginalImageBtn.setText(String.format(context.getResources().getString(R.string.fmt_download_original_image), FileUtils.fmtFileSize(osFile.getSize())));
                        if (!EmptyUtils.isEmpty(downloadOverList)) {
                            if (downloadOverList.contains(curPosition)) {
                                mOriginalImageBtn.setVisibility(View.GONE);
                            } else {
                                mOriginalImageBtn.setVisibility(View.VISIBLE);
                            }
                        } else {
                            mOriginalImageBtn.setVisibility(View.VISIBLE);
                        }
                        break;
                    }
                }
            }
        }

        @Override
        public void destroyItem(ViewGroup viewGroup, int position, Object object) {
            // The object is the PhotoView returned by instantiateItem, so removing it drops the
            // page.
            viewGroup.removeView((View) object);
        }

        public void setOnItemChangedListener(OnItemChangedListener listener) {
            this.listener = listener;
        }
    }
}
