/*
 * Shows a list of photos full screen in a ViewPager2, with a vertical strip of thumbnails beside
 * it. The list and the start index arrive as a sticky EventFileMsg, which refills mOneFiles and
 * the strip's adapter. Selecting a strip item moves the pager to the same index, and a page change
 * scrolls the strip to that index. Clicking an item loads the original image into the current page
 * and shows progress through a listener registered with ProgressInterceptor under a URL key.
 * onDestroy removes all of those listeners.
 */
package com.lenovo.tv.v3.ui.pic;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.FocusHighlight;
import androidx.leanback.widget.FocusHighlightHelper;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.lenovo.tv.R;
import com.lenovo.tv.constant.MediaType;
import com.lenovo.tv.constant.OneDeviceApi;
import com.lenovo.tv.model.LoginManage;
import com.lenovo.tv.model.deviceapi.bean.OneFile;
import com.lenovo.tv.model.eventbus.EventFileMsg;
import com.lenovo.tv.model.glide.CircleProgressView;
import com.lenovo.tv.model.glide.EliCacheGlideUrl;
import com.lenovo.tv.model.glide.EliGlideUtil;
import com.lenovo.tv.model.glide.ProgressInterceptor;
import com.lenovo.tv.model.glide.ProgressListener;
import com.lenovo.tv.ui.base.MyBaseActivity;
import com.lenovo.tv.utils.EmptyUtils;
import com.lenovo.tv.utils.Utils;
import com.lenovo.tv.v3.adapter.PicViewAdapter;
import com.lenovo.tv.v3.presenter.PicPresenter;

import java.util.ArrayList;

import me.jessyan.autosize.AutoSizeCompat;
import me.jessyan.autosize.internal.CustomAdapt;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PicViewActivity extends MyBaseActivity implements CustomAdapt {
    private static final String TAG = "PicViewActivity";
    /**
     * Files shown by the pager; the list is passed to PicViewAdapter, and getEventFile refills it
     * in place and then notifies that adapter.
     */
    private final ArrayList<OneFile> mOneFiles = new ArrayList<>();
    private ViewPager2 viewPager2;
    private PicViewAdapter picViewAdapter;

    /**
     * Keeps the strip in step after a swipe: landing on page 5 scrolls the strip to item 5.
     */
    private final ViewPager2.OnPageChangeCallback changeCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {
            verticalGridView.scrollToPosition(position);
        }
    };

    private OneFile mCurFile;
    /**
     * Index of the current photo, set from the event's start index and from each strip selection;
     * the click handler loads the file at this index.
     */
    private int mIndex;
    /**
     * The last message applied, compared by identity so that a sticky event delivered again is
     * ignored.
     */
    private EventFileMsg mPlayListMsg;
    private final ArrayList<String> mProgressKeys = new ArrayList<>();

    /**
     * 初始化 View
     */
    private void initView() {
        picViewAdapter = new PicViewAdapter(this, mLoginSession, mOneFiles);
        viewPager2 = (ViewPager2) $(R.id.view_pager);
        viewPager2.setAdapter(picViewAdapter);
        viewPager2.registerOnPageChangeCallback(changeCallback);
        viewPager2.setOffscreenPageLimit(5);

        objectAdapter = new ArrayObjectAdapter(new PicPresenter(this, mLoginSession, MediaType.PIC));
        itemBridgeAdapter = new ItemBridgeAdapter(objectAdapter);
        itemBridgeAdapter.setAdapterListener(new ItemBridgeAdapter.AdapterListener() {
            @Override
            public void onCreate(ItemBridgeAdapter.ViewHolder viewHolder) {
                super.onCreate(viewHolder);
                // The handler reads mIndex, the last selected position, and not the clicked
                // holder's position, so it acts on whichever item is selected.
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Object item = objectAdapter.get(mIndex);
                        if(item instanceof OneFile){
                            loadOriginal((OneFile)item);
                        }
                    }
                });
            }
        });

        verticalGridView = findViewById(R.id.vertical_grid_view);
        verticalGridView.setNumColumns(1);
        verticalGridView.setVerticalSpacing(Utils.dip2Px(28));
        verticalGridView.setAdapter(itemBridgeAdapter);

        verticalGridView.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(@NonNull RecyclerView parent, @Nullable RecyclerView.ViewHolder child, int position, int subposition) {
                // Ignores positions outside the list, such as -1 when nothing is selected, so an
                // invalid index never reaches the pager from here.
                if (position >= 0 && position < objectAdapter.size() ) {
                    mIndex = position;
                    viewPager2.setCurrentItem(mIndex, false);
                }
            }
        });
        // The selected strip item zooms slightly; false turns off dimming of the other items.
        FocusHighlightHelper.setupBrowseItemFocusHighlight(itemBridgeAdapter, FocusHighlight.ZOOM_FACTOR_SMALL, false);
    }

    private void loadOriginal(OneFile file) {
        // A ViewPager2's only child is its internal RecyclerView, so the current page's view is
        // found through that RecyclerView's layout manager at mIndex.
        View view = viewPager2.getChildAt(0);
        RecyclerView rv = ((RecyclerView) view);
        View itemView = rv.getLayoutManager().findViewByPosition(mIndex);
        TextView tv_ok = itemView.findViewById(R.id.tv_ok);
        // Hides any failure text left from an earlier attempt; onLoadFailed shows it again.
        tv_ok.setVisibility(View.GONE);
        ImageView img_pic = itemView.findViewById(R.id.img_pic);
        CircleProgressView circleProgressView = itemView.findViewById(R.id.progress_circular);

        final String openUrl = OneDeviceApi.genOpenUrl(mLoginSession, file);
        String thumbnailUrl = OneDeviceApi.genThumbnailUrl(mLoginSession, file);

        // The listener is registered under a key derived from openUrl and is removed under that
        // same key when the load ends.
        final String key = EliGlideUtil.getKey(openUrl);
        mProgressKeys.add(key);
        ProgressInterceptor.addListener(key, new ProgressListener() {
            @Override
            public void onProgress(String url, final int progress) {
                // The update is posted to the UI thread because views may only be changed there;
                // the circle hides at 99 or above, so a value of 50 keeps it visible.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        circleProgressView.setProgress(progress);
                        circleProgressView.setVisibility(progress >= 99 ? View.GONE : View.VISIBLE);
                    }
                });
            }
        });
        RequestBuilder<Drawable> requestBuilder = Glide.with(this).load(new EliCacheGlideUrl(openUrl));
        RequestBuilder<Drawable> thumbnailRequest = Glide.with(this).load(new EliCacheGlideUrl(thumbnailUrl));

        // The thumbnail loads as a quick preview while the original downloads. Both are cached on
        // disk, fitted to the view and fall back to the default cover on error, and the full image
        // cross-fades over the preview.
        requestBuilder.thumbnail(thumbnailRequest.apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).fitCenter().error(R.drawable.icon_default_cover_pic))).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).fitCenter().error(R.drawable.icon_default_cover_pic)).transition(DrawableTransitionOptions.withCrossFade()).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                circleProgressView.setVisibility(View.GONE);
                tv_ok.setVisibility(View.VISIBLE);
                ProgressInterceptor.removeListener(key);
                // Returning false lets Glide still put the error drawable or the loaded image into
                // img_pic.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                circleProgressView.setVisibility(View.GONE);
                ProgressInterceptor.removeListener(key);
                return false;
            }
        }).into(img_pic);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void getEventFile(EventFileMsg eventFileMsg) {
        // The same message object is delivered again on each onStart; returning here also keeps
        // mIndex at the photo the user is viewing.
        if (eventFileMsg == mPlayListMsg) {
            return;
        }
        mPlayListMsg = eventFileMsg;
        mOneFiles.clear();
        mOneFiles.addAll(eventFileMsg.getOneFileList());
        mIndex = eventFileMsg.getStartIndex();
        if(!EmptyUtils.isEmpty(mOneFiles)){
            // only a new sticky list gets here, and it replaces the items
            objectAdapter.clear();
            objectAdapter.addAll(0, mOneFiles);
            // The pager is notified before it moves, so its pages are bound to the new list before
            // the jump to the start index.
            picViewAdapter.notifyDataSetChanged();
            viewPager2.setCurrentItem(mIndex, false);
            // Focus goes to the strip so that D-pad keys step through the thumbnails, and the
            // selection listener moves the pager with them.
            verticalGridView.requestFocus();
        }
    }

    @Override
    public void init() {
        // The session must be set before initView, which passes it to PicViewAdapter and
        // PicPresenter.
        mLoginSession = LoginManage.getInstance().getLoginSession();
        initView();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_picture_viewer_new;
    }

    @Override
    public Resources getResources() {
        // Reapplies AutoSize density conversion on every resource lookup against the 960 dp width
        // reported by getSizeInDp.
        AutoSizeCompat.autoConvertDensity(super.getResources(), 960.0f, true);
        return super.getResources();
    }

    @Override
    public float getSizeInDp() {
        return 960;
    }

    @Override
    public boolean isBaseOnWidth() {
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The subscription is active only between onStart and onStop. Because the event is sticky,
        // each onStart delivers it again, and getEventFile ignores the list it already shows.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // While stopped, no event reaches getEventFile; EventBus delivers the latest sticky
        // message again on the next register in onStart.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes every listener that loadOriginal registered, including those whose load never
        // ended, so none keeps a reference to this activity's views after it is destroyed.
        for (String progressKey : mProgressKeys) {
            ProgressInterceptor.removeListener(progressKey);
        }
        mProgressKeys.clear();
    }
}
