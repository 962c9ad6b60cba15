/*
 * Shows a pageable full-screen gallery of device pictures on a TV. Arrow keys or arrow images page
 * a ViewPager, and the center key fetches the full-size original of the current picture. The list
 * and start index arrive as a sticky EventBus event, which builds the pager adapter. The adapter's
 * setPrimaryItem reports the current page back, setting the arrows, curPosition, curPhotoView and
 * the original-image button. Non-GIF pages read the original only from Glide's cache, and
 * downloadOriginal fetches it with a ProgressInterceptor listener driving the progress ring.
 * downloadOverList records positions whose original is loaded so the button stays hidden for them.
 */
package com.lenovo.tv.ui.media;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.github.chrisbanes.photoview.PhotoView;
import com.lenovo.tv.R;
import com.lenovo.tv.constant.OneDeviceApi;
import com.lenovo.tv.model.LoginManage;
import com.lenovo.tv.model.LoginSession;
import com.lenovo.tv.model.deviceapi.bean.OneFile;
import com.lenovo.tv.model.eventbus.EventFileMsg;
import com.lenovo.tv.model.glide.CircleProgressView;
import com.lenovo.tv.model.glide.EliCacheGlideUrl;
import com.lenovo.tv.model.glide.EliGlideUtil;
import com.lenovo.tv.model.glide.ProgressInterceptor;
import com.lenovo.tv.ui.base.ActionCallback;
import com.lenovo.tv.ui.base.MyBaseActivity;
import com.lenovo.tv.utils.EmptyUtils;
import com.lenovo.tv.utils.FileUtils;
import com.lenovo.tv.utils.ToastHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Listens for clicks on the two arrow images; the original-image button uses an OnClickRouter in
 * mode 0 instead, which ends in onOriginalClick.
 */
public class PicViewerActivity extends MyBaseActivity implements View.OnClickListener {
    private static final String TAG = PicViewerActivity.class.getSimpleName();

    private ImageView mLeftArrowIv;
    private ImageView mRightArrowIv;
    /**
     * Filled from the intent in init and replaced by the sticky event's list; position,
     * curPosition and downloadOverList all index into whichever list is current.
     */
    private ArrayList<OneFile> mPicList = new ArrayList<>();
    private ViewPager mViewPager;
    /**
     * Clamped to at least 0 when read from the intent, then overwritten by the event's index
     * without clamping before it reaches setCurrentItem.
     */
    private int startIndex = 0;//当前用户查看的图片位置
    private TextView mOriginalImageBtn;
    /**
     * Written only in the adapter's setPrimaryItem; downloadOriginal, its progress listener and
     * updateUi read it to pick the file and the position to record.
     */
    private int curPosition;//当前viewpager显示的图片position
    /**
     * The child PhotoView whose tag matches curPosition, found in setPrimaryItem; it stays null
     * until that match happens, and downloadOriginal loads into it.
     */
    private PhotoView curPhotoView;

    /**
     * Fired by the adapter from setPrimaryItem with the pager's current page; the activity uses it
     * to set arrow visibility and position.
     */
    public interface OnItemChangedListener {
        void onItemChanged(int currentPosition);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_picture_viewer;
    }

    @Override
    public void init() {
        // Taken before any adapter exists, since every picture's open and thumbnail URL is
        // generated from this session.
        mLoginSession = LoginManage.getInstance().getLoginSession();
        Intent intent = getIntent();
        Bundle data = intent.getExtras();
        if (data != null) {
            startIndex = data.getInt("StartIndex", 0);
            startIndex = Math.max(startIndex, 0);
            // Unchecked cast of the serialized extra; the list is replaced if a sticky event
            // arrives.
            mPicList = (ArrayList<OneFile>) intent.getSerializableExtra("PictureList");
        }

        downloadOverList.clear();
        initView();
        // Registering comes after initView because a pending sticky EventFileMsg is delivered to
        // Event on registration, and Event uses the views initView looked up.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            // Drops every sticky event, not only the one this viewer consumed, so the next viewer
            // needs a freshly posted EventFileMsg.
            EventBus.getDefault().removeAllStickyEvents();
            EventBus.getDefault().unregister(this);
        }
        // Detaches progress listeners for downloads that never reported success or failure, so
        // they no longer reach this activity's views.
        for (String key : progressKeys) {
            ProgressInterceptor.removeListener(key);
        }
        progressKeys.clear();
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(0, R.anim.slide_out_to_bottom);
        super.onBackPressed();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Picture count from the last event; while it is 0, updatePositionArrows hides both arrows.
     */
    private int total;

    /**
     * Runs on the main thread and is sticky, so a list posted before this activity registered is
     * still received. An empty list shows an error toast and closes the viewer. Otherwise a new
     * adapter is attached, with one page kept on each side, a 100 px page margin, and a jump to
     * startIndex.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void Event(EventFileMsg msg) {
        startIndex = msg.getStartIndex();
        mPicList = msg.getOneFileList();
        total = mPicList.size();
        if (mPicList.size() > 0) {
            HackyPagerAdapter adapter = new HackyPagerAdapter(this, mPicList, mLoginSession);
            // Without a listener, setPrimaryItem skips all of its current-page work, so this line
            // also enables the button and curPhotoView updates.
            adapter.setOnItemChangedListener((currentPosition) -> updatePositionArrows(currentPosition));
            mViewPager = findViewById(R.id.switch_viewer);
            mViewPager.setOffscreenPageLimit(1);
            mViewPager.setAdapter(adapter);
            mViewPager.setPageMargin(100);
            mViewPager.setCurrentItem(startIndex);
        } else {
            ToastHelper.showToast(R.string.app_exception);
            PicViewerActivity.this.finish();
        }
    }

    /**
     * Page last reported by the adapter. Key and click paging checks it against the list bounds.
     * setPrimaryItem gives curPosition the same value.
     */
    private int position;

    private void initView() {
        mLeftArrowIv = (ImageView) $(R.id.iv_arrow_left);
        mRightArrowIv = (ImageView) $(R.id.iv_arrow_right);
        mLeftArrowIv.setOnClickListener(this);
        mRightArrowIv.setOnClickListener(this);
        progressView1 = findViewById(R.id.progressView1);
        mOriginalImageBtn = findViewById(R.id.download_original_image);
        // Starts with focus on the original-image button; the focus listener only recolours it on
        // gaining focus and never restores the colour.
        mOriginalImageBtn.requestFocus();
        mOriginalImageBtn.setOnClickListener(new OnClickRouter(this, 0));
        mOriginalImageBtn.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                mOriginalImageBtn.setTextColor(ContextCompat.getColor(this, R.color.primary));
            }
        });
    }

    /**
     * With total 3, position 0 hides left and shows right, position 1 shows both, and position 2
     * shows left and hides right because 2 < 3 - 1 fails.
     */
    private void updatePositionArrows(int position) {
        this.position = position;
        if (total <= 0) {
            mLeftArrowIv.setVisibility(View.GONE);
            mRightArrowIv.setVisibility(View.GONE);
            return;
        }

        if (this.position <= 0) {
            mLeftArrowIv.setVisibility(View.GONE);
        } else {
            mLeftArrowIv.setVisibility(View.VISIBLE);
        }
        if (this.position < total - 1) {
            mRightArrowIv.setVisibility(View.VISIBLE);
        } else {
            mRightArrowIv.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Left and right page only within the list bounds, show a toast at either end, and are
        // consumed by returning true. Back and the center key do their own work and then still
        // reach the base handler.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                overridePendingTransition(0, R.anim.slide_out_to_bottom);
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // With position 4 in a list of 5, 4 + 1 < 5 fails, so the toast shows instead of
                // scrolling.
                if (position + 1 < mPicList.size()) {
                    mRightArrowIv.setImageResource(R.mipmap.icon_right);
                    mViewPager.arrowScroll(View.FOCUS_RIGHT);
                } else {
                    ToastHelper.showToast(R.string.no_more_image_after);
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (position - 1 >= 0) {
                    mViewPager.arrowScroll(View.FOCUS_LEFT);
                    mLeftArrowIv.setImageResource(R.mipmap.icon_left);
                } else {
                    ToastHelper.showToast(R.string.no_more_image_before);
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_CENTER:
                downloadOriginal();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Consumes left and right releases so the base class never sees them, resetting the arrow
        // image only when a page exists on that side.
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (position - 1 >= 0) {
                    mLeftArrowIv.setImageResource(R.mipmap.icon_left);
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (position + 1 < mPicList.size()) {
                    mRightArrowIv.setImageResource(R.mipmap.icon_right);
                }
                return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Repeats the D-pad paging from onKeyDown for clicks on the arrow images, with the same bounds
     * checks against position.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_arrow_left) {
            if (position - 1 >= 0) {
                mViewPager.arrowScroll(View.FOCUS_LEFT);
                mLeftArrowIv.setImageResource(R.mipmap.icon_left);
            } else {
                ToastHelper.showToast(R.string.no_more_image_before);
            }
        } else if (v.getId() == R.id.iv_arrow_right) {
            if (position + 1 < mPicList.size()) {
                mRightArrowIv.setImageResource(R.mipmap.icon_right);
                mViewPager.arrowScroll(View.FOCUS_RIGHT);
            } else {
                ToastHelper.showToast(R.string.no_more_image_after);
            }
        }
    }

    /**
     * As an inner class it reads and writes the activity's button, progress ring, curPosition,
     * curPhotoView and downloadOverList. Each page is a PhotoView tagged with its position, and
     * setPrimaryItem uses that tag to find the current page among the container's children.
     */
    public class HackyPagerAdapter extends PagerAdapter {
        private final Context context;
        private final List<?> mList;
        protected LoginSession mLoginSession;
        /**
         * While null, setPrimaryItem does nothing beyond the base call.
         */
        private OnItemChangedListener listener;//添加一个自定义监听器接口属性

        public HackyPagerAdapter(MyBaseActivity context, List<OneFile> list, LoginSession session) {
            this.context = context;
            this.mList = list;
            this.mLoginSession = session;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            // Only its context is used; the PhotoView itself is what gets added to the container.
            RelativeLayout relativeLayout = new RelativeLayout(container.getContext());

            PhotoView photoView = new PhotoView(relativeLayout.getContext());
            photoView.setScaleType(ImageView.ScaleType.CENTER);
            photoView.setOnViewTapListener(new ActionCallback(1));
            OneFile oneFile = (OneFile) mList.get(position);
            String url = OneDeviceApi.genOpenUrl(mLoginSession, oneFile);
            String thumbnailUrl = OneDeviceApi.genThumbnailUrl(mLoginSession, oneFile);


            RequestBuilder builder;
            // GIFs load the open URL as an animation with resource-level disk caching, and the
            // button text is left unchanged. The 1.0 thumbnail multiplier repeats the same request
            // at full size.
            if (oneFile.isGif()) {
                builder = Glide.with(context).asGif().load(url)
                        .apply(new RequestOptions()
                                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                                .fitCenter()
                                .error(R.drawable.bg_image_load_error)
                        ).thumbnail(1.0f);
            } else {
                // Labels the button for whichever page is being built, which with offscreen pages
                // may not be the visible one; setPrimaryItem rewrites the label for the current
                // page.
                mOriginalImageBtn.setText(String.format(context.getResources().getString(R.string.fmt_download_original_image), FileUtils.fmtFileSize(oneFile.getSize())));
                String loadUrl = url;
                // 1024 * 1024 bytes is 1 MB. For a 3 MB file the thumbnail request loads the
                // thumbnail URL, while for a 500 KB file it loads the full open URL itself.
                if (oneFile.getSize() > 1024 * 1024) {
                    //原图大于1MB时先加载缩略图
                    loadUrl = thumbnailUrl;
                }

                // The main request may only read the original from the cache, so nothing is
                // downloaded by it. Unless the original is already cached, for example by
                // downloadOriginal, only the thumbnail request's image appears.
                builder = Glide.with(PicViewerActivity.this)
                        .load(new EliCacheGlideUrl(url))
                        .thumbnail(
                                Glide.with(PicViewerActivity.this)
                                        .load(new EliCacheGlideUrl(loadUrl))
                                        .apply(new RequestOptions()
                                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                .fitCenter()
                                                .error(R.drawable.bg_image_load_error)).transition(DrawableTransitionOptions.withCrossFade()))
                        .apply(new RequestOptions()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .onlyRetrieveFromCache(true)//只从缓存中读取
                                .fitCenter())
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                // A cache hit marks this page as having its original, so
                                // setPrimaryItem keeps the button hidden for it; the same position
                                // can be added more than once.
                                downloadOverList.add(position);
                                return false;
                            }


                        });

            }
            builder.into(photoView);
            // The position tag is later matched as text in setPrimaryItem.
            photoView.setTag(position);
            // The PhotoView is both added and returned as the page key, which isViewFromObject
            // compares by identity.
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }


        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Can run again for the same page. It hides the progress ring only when the page actually
         * changed. It then hides the button and shows it again only if the current file is over 1
         * MB and its position is absent from downloadOverList.
         */
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            if (null != this.listener) {
                listener.onItemChanged(position);//一旦当前项发生改变，就触发这个方法的执行
                if (curPosition != position) {
                    progressView1.setVisibility(View.GONE);
                }
                curPosition = position;

                mOriginalImageBtn.setVisibility(View.GONE);
                for (int i = 0; i < container.getChildCount(); i++) {
                    PhotoView imageView = (PhotoView) container.getChildAt(i);
                    // Casts every child to PhotoView because instantiateItem adds nothing else,
                    // and matches the current position as a string against each child's tag.
                    if (String.valueOf(curPosition).equalsIgnoreCase(imageView.getTag().toString())) {
                        curPhotoView = imageView;//找到showview 并显示原图按钮
                        OneFile oneFile = (OneFile) mList.get(curPosition);
                        mOriginalImageBtn.setText(String.format(context.getResources().getString(R.string.fmt_download_original_image), FileUtils.fmtFileSize(oneFile.getSize())));
                        // A 2 MB picture at position 3 shows the button until 3 enters
                        // downloadOverList through a cache hit or a finished download; a 900 KB
                        // picture never shows it.
                        if (oneFile.getSize() > 1024 * 1024 && (EmptyUtils.isEmpty(downloadOverList) || !downloadOverList.contains(curPosition))) {
                            mOriginalImageBtn.setVisibility(View.VISIBLE);
                        } else {
                            mOriginalImageBtn.setVisibility(View.GONE);
                        }
                        return;
                    }
                }

            }
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Marks every existing page as stale on notifyDataSetChanged, so all pages are rebuilt
            // rather than reused.
            return POSITION_NONE;
        }


        public void setOnItemChangedListener(OnItemChangedListener listener) {
            this.listener = listener;
        }
    }

    //滚动下载原图时，存储已经下载过的原图，不需要再显示下图按钮
    private final ArrayList<Integer> downloadOverList = new ArrayList<>();
    /**
     * Keys of progress listeners still registered with ProgressInterceptor; a key leaves on load
     * success or failure, and any left over are removed in onDestroy.
     */
    private final ArrayList<String> progressKeys = new ArrayList<>();

    /**
     * Loads the full-size picture for curPosition into curPhotoView, this time allowed to
     * download, with its thumbnail shown meanwhile. Progress is forwarded only while the reported
     * URL's key still matches the picture now on screen, so paging away stops updates for the old
     * picture. On failure the button returns only if the failed picture is still current.
     */
    private void downloadOriginal() {
        OneFile oneFile = mPicList.get(curPosition);
        String openUrl = OneDeviceApi.genOpenUrl(mLoginSession, oneFile);
        String thumbnailUrl = OneDeviceApi.genThumbnailUrl(mLoginSession, oneFile);
        // The same key registers the listener, identifies the failed file and removes the listener
        // afterwards.
        String k = EliGlideUtil.getKey(openUrl);
        progressKeys.add(k);
        ProgressInterceptor.addListener(k, (u, p) -> {
            OneFile oneFileCur = mPicList.get(curPosition);
            String curOpenUrl = OneDeviceApi.genOpenUrl(mLoginSession, oneFileCur);
            if (EliGlideUtil.getKey(curOpenUrl).equals(EliGlideUtil.getKey(u))) {
                // updateUi posts its view changes with runOnUiThread.
                updateUi(p);
            }
        });

        RequestBuilder<Drawable> builder = Glide.with(PicViewerActivity.this)
                .load(new EliCacheGlideUrl(openUrl))
                .thumbnail(
                        Glide.with(PicViewerActivity.this)
                                .load(new EliCacheGlideUrl(thumbnailUrl))
                                .apply(new RequestOptions()
                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .fitCenter()
                                        .error(R.drawable.bg_image_load_error))
                                .transition(DrawableTransitionOptions.withCrossFade()));
        builder.apply(new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .fitCenter()
                .error(R.drawable.bg_image_load_error))
                .transition(DrawableTransitionOptions.withCrossFade())
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Removing the listener and key first means no further progress for this
                        // file reaches the ring.
                        ProgressInterceptor.removeListener(k);
                        progressKeys.remove(k);
                        progressView1.setVisibility(View.GONE);
                        OneFile failedCur = mPicList.get(curPosition);
                        if (EliGlideUtil.getKey(OneDeviceApi.genOpenUrl(mLoginSession, failedCur)).equals(k)) {
                            mOriginalImageBtn.setVisibility(View.VISIBLE);
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        ProgressInterceptor.removeListener(k);
                        progressKeys.remove(k);
                        return false;
                    }
                })
                .into(curPhotoView);
    }

    private CircleProgressView progressView1;

    /**
     * Posts to the main thread: shows the ring, hides the button and sets the value. At 99 or more
     * the ring hides and curPosition, read when the posted code runs, is recorded so
     * setPrimaryItem keeps the button hidden there.
     */
    private void updateUi(int progress) {
        runOnUiThread(() -> {
            progressView1.setVisibility(View.VISIBLE);
            mOriginalImageBtn.setVisibility(View.GONE);
            progressView1.setProgress(progress);
            if (progress >= 99) {
                progressView1.setVisibility(View.GONE);
                downloadOverList.add(curPosition);
            }
        });
    }

    /**
     * Static bridges that pass a call to the given activity's private method; OnClickRouter mode 0
     * reaches onOriginalClick through runOriginalClick.
     */
    public static void runUpdateUi(PicViewerActivity act, int progress) {
        act.updateProgress(progress);
    }

    public static void runOriginalClick(PicViewerActivity act, View view) {
        act.onOriginalClick(view);
    }

    public static void runPositionChange(PicViewerActivity act, int position) {
        act.updatePositionArrows(position);
    }

    public static void onViewTap(View view, float x, float y) {
        handleViewTap(view, x, y);
    }

    private static void handleViewTap(View view, float x, float y) {
    }

    private void onOriginalClick(View v) {
        downloadOriginal();
    }

    /**
     * Same steps as updateUi but run directly on the calling thread, so it touches views only
     * correctly when called on the main thread.
     */
    private void updateProgress(int progress) {
        progressView1.setVisibility(View.VISIBLE);
        mOriginalImageBtn.setVisibility(View.GONE);
        progressView1.setProgress(progress);
        if (progress >= 99) {
            progressView1.setVisibility(View.GONE);
            downloadOverList.add(curPosition);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Drops Glide's in-memory images when the system runs low; the disk cache is kept, so
        // cached originals stay available.
        Glide.get(this).clearMemory();
    }
}
