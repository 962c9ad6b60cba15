/*
 * Shows the files under one folder of the signed-in device as a one-column list or a five-column
 * grid, fetched page by page, and lets the TV remote open a side menu to switch layout, change the
 * sort order or view a file's details. init reads the title, path and type from the intent and
 * builds the views; onResume then loads page 0, or refocuses the last file when files are already
 * loaded. Both adapters share mFileList. The view mode and sort order are kept in
 * SharedPreferences under isImageListShow and order_type, which switchViewer and getOneFileList
 * read each time they run. Menu panels slide in and out by animating their left margin.
 */
package com.lenovo.tv.ui.cloud.picture;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.IntEvaluator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lenovo.tv.R;
import com.lenovo.tv.db.SharedPreferencesHelper;
import com.lenovo.tv.model.LoginManage;
import com.lenovo.tv.model.LoginSession;
import com.lenovo.tv.model.OneFileType;
import com.lenovo.tv.model.adapter.FileManageAdapter;
import com.lenovo.tv.model.adapter.PictureGridAdapter;
import com.lenovo.tv.model.adapter.PictureListAdapter;
import com.lenovo.tv.model.bean.FileManageAction;
import com.lenovo.tv.model.deviceapi.api.file.OneDeviceListDbApi;
import com.lenovo.tv.model.deviceapi.bean.FileOrderType;
import com.lenovo.tv.model.deviceapi.bean.ItemFileMange;
import com.lenovo.tv.model.deviceapi.bean.OneFile;
import com.lenovo.tv.ui.base.MyBaseActivity;
import com.lenovo.tv.ui.cloud.FileAttrActivity;
import com.lenovo.tv.utils.EmptyUtils;
import com.lenovo.tv.utils.FastClickCheckUtil;
import com.lenovo.tv.utils.FileUtils;
import com.lenovo.tv.widget.CustomLoadMoreView;
import com.tv.leanback.GridLayoutManager;
import com.tv.leanback.MyVerticalGridView;
import com.tv.leanback.OnItemListener;
import com.tv.widget.ViewObj;

import java.util.ArrayList;

import me.jessyan.autosize.AutoSize;

public class GalleryDetailActivity extends MyBaseActivity {

  private static final String TAG = GalleryDetailActivity.class.getSimpleName();
  /**
   * Shared by mListAdapter and mGridAdapter, so switching layout needs no reload; focusToFile and
   * the attribute action index into it with lastPosition.
   */
  public final ArrayList<OneFile> mFileList = new ArrayList<>();
  /**
   * Current page index and page count; the load-more callbacks fetch another page only while mPage
   * < mPages - 1, e.g. mPage 2 with mPages 4 fetches page 3, while mPage 3 ends loading.
   */
  int mPage = 0;
  int mPages = 0;

  // File type: the gallery type sent as "ftype" (private space when none is given)
  private OneFileType mFileType = OneFileType.PRIVATE;
  // 排序方式：按名称升序
  private final FileOrderType mOrderType = FileOrderType.NAME_ASC;

  /**
   * Mirror of the isImageListShow preference: true for the one-column list, false for the
   * five-column grid; switchViewer and initFileManageView reload it.
   */
  public boolean isListShown;
  /**
   * Set once a file item is selected or long-pressed; initFileManageView adds the attribute entry
   * only when it is true.
   */
  public boolean isFileOnFocus = false;
  /**
   * Index in mFileList of the last selected or clicked file, -1 until then; the attribute action
   * ignores clicks while it is -1, and onResume refocuses it.
   */
  public int lastPosition = -1;
  PictureListAdapter mListAdapter;
  PictureGridAdapter mGridAdapter;
  private RelativeLayout mFileManageLayout;
  private MyVerticalGridView mFileListGridView;
  private MyVerticalGridView mFileManageGridView;
  private MyVerticalGridView mFileSortManageGridView;
  private LinearLayout mSpaceLine;
  /**
   * Folder listed by getOneFileList; init replaces it with the intent's mCurPath extra.
   */
  private String mCurPath = "/";

  private final Handler mHandler = new Handler(Looper.myLooper());
  /**
   * Records which panel was shown last: true after the sort list slides in, false after the manage
   * panel does; onHideRunnableRun uses it to decide how much to hide.
   */
  private boolean hideFileSortManageList = false;
  /**
   * Posted by both show methods to auto-hide the menus, and removed in onDestroy.
   */
  private final Runnable mRunnable = this::onHideRunnableRun;
  private final ArrayList<ItemFileMange> mFileMangeList = new ArrayList<>();
  private final ArrayList<ItemFileMange> mFileSortMangeList = new ArrayList<>();
  private final boolean isAscSort = true;

  /**
   * Slides the manage panel from margin 0 to minus its width over 300 ms, then sets it GONE and
   * closes the sort list, so no submenu is left open without its parent. Does nothing when the
   * panel is not visible, so onResume can call it at any time.
   */
  private void hideFileManageList() {
    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mFileManageLayout.getLayoutParams();
    if (mFileManageLayout.getVisibility() == View.VISIBLE) {
      ObjectAnimator oa = ObjectAnimator.ofObject(new ViewObj(mFileManageLayout, layoutParams),
          "marginLeft", new IntEvaluator(), 0, -mFileManageLayout.getLayoutParams().width);
      oa.setDuration(300);
      oa.addListener(new AnimatorListenerAdapter() {

        @Override
        public void onAnimationEnd(Animator animation) {
          super.onAnimationEnd(animation);
          mFileManageLayout.setVisibility(View.GONE);
          hideFileSortManageList();
        }
      });
      oa.start();
    }
  }

  /**
   * Same slide-out for the sort list; the separator line mSpaceLine is hidden along with it, but
   * only after the animation ends.
   */
  private void hideFileSortManageList() {
    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mFileSortManageGridView.getLayoutParams();
    if (mFileSortManageGridView.getVisibility() == View.VISIBLE) {
      ObjectAnimator oa = ObjectAnimator.ofObject(new ViewObj(mFileSortManageGridView, layoutParams),
          "marginLeft", new IntEvaluator(), 0, -mFileSortManageGridView.getLayoutParams().width);
      oa.setDuration(300);
      oa.addListener(new AnimatorListenerAdapter() {

        @Override
        public void onAnimationEnd(Animator animation) {
          super.onAnimationEnd(animation);
          mSpaceLine.setVisibility(View.GONE);
          mFileSortManageGridView.setVisibility(View.GONE);
        }
      });
      oa.start();
    }
  }


  /**
   * Both adapters wrap the same mFileList; switchViewer then attaches whichever one the saved view
   * mode asks for, so mFileListGridView must already be set.
   */
  private void initAdapter() {
    mListAdapter = new PictureListAdapter(this, mLoginSession, mFileList);
    mListAdapter.setOnItemClickListener(this::onListPictureClick);
    mListAdapter.setOnItemLongClickListener(this::onListPictureLongClick);

    mGridAdapter = new PictureGridAdapter(this, mLoginSession, mFileList);
    mGridAdapter.setOnItemClickListener(this::onGridPictureClick);
    mGridAdapter.setOnItemLongClickListener(this::onGridPictureLongClick);
    switchViewer();
  }

  /**
   * Sets up the file grid's focus look: the selected item gets the rounded focus drawable, and the
   * item losing selection goes back to transparent.
   */
  private void initFileListGridView() {
    mFileListGridView = findViewById(R.id.file_list_grid_view);
    Drawable mDrawableFocus = ContextCompat.getDrawable(this, R.drawable.bg_file_grid_radius);
    Drawable mDrawableNormal = ContextCompat.getDrawable(this, R.color.transparent);

    mFileListGridView.setHasFixedSize(true);
    ((GridLayoutManager) mFileListGridView.getLayoutManager()).setFocusOutAllowed(true, true);

    mFileListGridView.setScrollEnabled(true);
    mFileListGridView.setOnItemListener(new OnItemListener<MyVerticalGridView>() {
      @Override
      public void onItemSelected(MyVerticalGridView parent, View itemView, int position) {


        // Recorded before the view check, so the key listener and the attribute action see the
        // position even when no highlight is drawn.
        lastPosition = position;
        isFileOnFocus = true;
        ImageView view = itemView.findViewById(R.id.image_view);
        RelativeLayout layoutContainer = itemView.findViewById(R.id.layout_container);
        // List items carry layout_container and grid items carry image_view; if the one the
        // current mode needs is missing, nothing is drawn rather than dereferencing null.
        if ((layoutContainer == null && isListShown) || (view == null && !isListShown)) {
          return;
        }
        if (isListShown) {
          layoutContainer.setBackground(mDrawableFocus);
        } else {
          view.setBackground(mDrawableFocus);
        }
      }

      @Override
      public void onItemPreSelected(MyVerticalGridView parent, View itemView, int position) {
        ImageView view = itemView.findViewById(R.id.image_view);
        RelativeLayout layoutContainer = itemView.findViewById(R.id.layout_container);
        if ((layoutContainer == null && isListShown) || (view == null && !isListShown)) {
          return;
        }
        if (isListShown) {
          layoutContainer.setBackground(mDrawableNormal);
        } else {
          view.setBackground(mDrawableNormal);
        }
      }
    });

    // Adds a per-item key listener that stops D-pad moves past the grid's edges.
    mFileListGridView.setOnChildViewHolderSelectedListener(new GalleryDetailChildSelectedListener(this));
  }


  /**
   * Rebuilt each time the menu opens so its entries match the current state: SORT always comes
   * first, then the toggle to the other layout (GRID_VIEW while the list shows, LIST_VIEW
   * otherwise), then ATTR only once a file has been focused.
   */
  private void initFileManageView() {

    isListShown = SharedPreferencesHelper.get("isImageListShow", false);
    mFileMangeList.clear();
    mFileMangeList.add(new ItemFileMange(FileManageAction.SORT, getString(R.string.file_manage_sort), true, R.drawable.icon_more));
    if (isListShown) {
      mFileMangeList.add(new ItemFileMange(FileManageAction.GRID_VIEW, getString(R.string.file_manage_gridview), false));
    } else {
      mFileMangeList.add(new ItemFileMange(FileManageAction.LIST_VIEW, getString(R.string.file_manage_listview), false));
    }

    if (isFileOnFocus) {
      mFileMangeList.add(new ItemFileMange(FileManageAction.ATTR, getString(R.string.file_manage_attr), false));
    }

    mFileManageGridView = findViewById(R.id.grid_view_file_manage);
    mFileManageGridView.setHasFixedSize(true);
    ((GridLayoutManager) mFileManageGridView.getLayoutManager()).setFocusOutAllowed(false, false);
    mFileManageGridView.setVerticalSpacing(35);

    mFileManageGridView.setOnItemListener(new OnItemListener<MyVerticalGridView>() {
      @Override
      public void onItemPreSelected(MyVerticalGridView parent, View itemView, int position) {
        // For the entry losing selection: it turns transparent, but if focus has moved into the
        // sort list it gets bg_file_manage_radius, so the entry that opened that list stays
        // marked.
        LinearLayout linearLayout = itemView.findViewById(R.id.layout_item_file_manage);
        linearLayout.setBackgroundResource(R.color.transparent);
        if (mFileSortManageGridView.hasFocus()) {
          linearLayout.setBackgroundResource(R.drawable.bg_file_manage_radius);
        }
        itemView.animate().scaleX(1.0f).scaleY(1.0f).setDuration(300).start();
      }

      @Override
      public void onItemSelected(MyVerticalGridView parent, View itemView, int position) {
        LinearLayout linearLayout = itemView.findViewById(R.id.layout_item_file_manage);
        linearLayout.setBackgroundResource(R.drawable.bg_tv_dialog_button_right);
        itemView.animate().scaleX(1.1f).scaleY(1.1f).setDuration(300).start();
        // Moving to any entry other than SORT closes an open sort list.
        if (mFileMangeList.get(position).getFileManageAction() != FileManageAction.SORT) {
          hideFileSortManageList();
        }
      }
    });

    BaseQuickAdapter<ItemFileMange, BaseViewHolder> adapter = new FileManageAdapter(this, mFileMangeList);
    mFileManageGridView.setAdapter(adapter);
    adapter.setOnItemClickListener(this::onFileManageItemClick);
  }

  /**
   * Lists the six sort choices and checks the one whose FileOrderType name equals the stored
   * order_type, defaulting to CTTIME_DESC when nothing is stored; it is rebuilt before each
   * showing so the check follows the latest stored value.
   */
  private void initFileSortView() {
    mFileSortMangeList.clear();
    FileOrderType defaultOrderType = FileOrderType.CTTIME_DESC;
    String orderTypeDes = SharedPreferencesHelper.get("order_type", String.valueOf(defaultOrderType));
    mFileSortMangeList.add(new ItemFileMange(FileManageAction.SORT_UPDATE_DESC,
        getString(R.string.manage_sort_update_desc), String.valueOf(defaultOrderType).equals(orderTypeDes), R.drawable.ic_tip_positive));
    mFileSortMangeList.add(new ItemFileMange(FileManageAction.SORT_UPDATE_ASC,
        getString(R.string.manage_sort_update_asc), String.valueOf(FileOrderType.CTTIME_ASC).equals(orderTypeDes), R.drawable.ic_tip_positive));
    mFileSortMangeList.add(new ItemFileMange(FileManageAction.SORT_NAME_DESC,
        getString(R.string.manage_sort_name_desc), String.valueOf(FileOrderType.NAME_DESC).equals(orderTypeDes), R.drawable.ic_tip_positive));
    mFileSortMangeList.add(new ItemFileMange(FileManageAction.SORT_NAME_ASC,
        getString(R.string.manage_sort_name_asc), String.valueOf(FileOrderType.NAME_ASC).equals(orderTypeDes), R.drawable.ic_tip_positive));
    mFileSortMangeList.add(new ItemFileMange(FileManageAction.SORT_SIZE_DESC,
        getString(R.string.manage_sort_size_desc), String.valueOf(FileOrderType.SIZE_DESC).equals(orderTypeDes), R.drawable.ic_tip_positive));
    mFileSortMangeList.add(new ItemFileMange(FileManageAction.SORT_SIZE_ASC,
        getString(R.string.manage_sort_size_asc), String.valueOf(FileOrderType.SIZE_ASC).equals(orderTypeDes), R.drawable.ic_tip_positive));

    mFileSortManageGridView = (MyVerticalGridView) $(R.id.grid_view_file_sort);
    mFileSortManageGridView.setHasFixedSize(true);
    mFileSortManageGridView.setVerticalSpacing(15);
    ((GridLayoutManager) mFileSortManageGridView.getLayoutManager()).setFocusOutAllowed(false, false);

    mFileSortManageGridView.setOnItemListener(new OnItemListener<MyVerticalGridView>() {
      @Override
      public void onItemPreSelected(MyVerticalGridView parent, View itemView, int position) {
        LinearLayout linearLayout = itemView.findViewById(R.id.layout_item_file_manage);
        linearLayout.setBackgroundResource(R.color.transparent);
        itemView.animate().scaleX(1.0f).scaleY(1.0f).setDuration(300).start();
      }

      @Override
      public void onItemSelected(MyVerticalGridView parent, View itemView, int position) {
        LinearLayout linearLayout = itemView.findViewById(R.id.layout_item_file_manage);
        linearLayout.setBackgroundResource(R.drawable.bg_tv_dialog_button_right);
        itemView.animate().scaleX(1.1f).scaleY(1.1f).setDuration(300).start();
      }
    });

    BaseQuickAdapter<ItemFileMange, BaseViewHolder> adapter = new FileManageAdapter(this, mFileSortMangeList);
    mFileSortManageGridView.setAdapter(adapter);
    adapter.setOnItemClickListener(this::onFileSortItemClick);
  }


  /**
   * Both adapters load more through mFileListGridView; each load-more callback checks mPages
   * before asking for the next page.
   */
  private void initLoadMore() {
    mListAdapter.setOnLoadMoreListener(this::onListLoadMore, mFileListGridView);
    mListAdapter.setLoadMoreView(new CustomLoadMoreView());

    mGridAdapter.setOnLoadMoreListener(this::onGridLoadMore, mFileListGridView);
    mGridAdapter.setLoadMoreView(new CustomLoadMoreView());

    setLoadSir(mFileListGridView);
  }

  /**
   * Order matters: the file grid must exist before initAdapter calls switchViewer, and the
   * adapters must exist before initLoadMore attaches listeners to them. The manage grid's listener
   * reads mFileSortManageGridView, which initFileSortView sets right after.
   */
  private void initView() {
    mFileManageLayout = (RelativeLayout) $(R.id.layout_file_manage);
    mSpaceLine = (LinearLayout) $(R.id.line_space);
    initFileListGridView();
    initAdapter();
    initLoadMore();
    initFileManageView();
    initFileSortView();
  }

  @Override
  public int getLayoutResId() {
    return R.layout.activity_gallery_detail;
  }


  /**
   * Static entry points like this one forward to the private instance method of the same name on
   * the given activity.
   */
  public static void retryGetOneFileList(GalleryDetailActivity instance, int page) {
    instance.retryGetOneFileList(page);
  }

  public static void callShowEmpty(GalleryDetailActivity instance) {
    instance.showEmpty();
  }

  private void retryGetOneFileList(int page) {
    getOneFileList(page);
  }

  public static void onGridPictureClick(GalleryDetailActivity instance, BaseQuickAdapter adapter, View view, int position) {
    instance.onGridPictureClick(adapter, view, position);
  }

  /**
   * Hands the position and mFileList to FileUtils.openOnePicture, and records the position so
   * onResume can refocus that file on return.
   */
  private void onGridPictureClick(BaseQuickAdapter adapter, View view, int position) {

    FastClickCheckUtil.check(view);
    lastPosition = position;
    FileUtils.openOnePicture(this, position, mFileList);
  }

  public static boolean onListPictureLongClick(GalleryDetailActivity instance, BaseQuickAdapter adapter, View view, int position) {
    return instance.onListPictureLongClick(adapter, view, position);
  }

  /**
   * A long press marks the file as focused so the rebuilt menu includes ATTR for it, rebuilds both
   * menus and slides the manage panel in; returning true consumes the long press.
   */
  private boolean onListPictureLongClick(BaseQuickAdapter adapter, View view, int position) {
    lastPosition = position;
    isFileOnFocus = true;

    initFileManageView();
    initFileSortView();
    showFileManageList();
    return true;
  }

  public static void onListPictureClick(GalleryDetailActivity instance, BaseQuickAdapter adapter, View view, int position) {
    instance.onListPictureClick(adapter, view, position);
  }

  private void onListPictureClick(BaseQuickAdapter adapter, View view, int position) {
    FastClickCheckUtil.check(view);
    lastPosition = position;
    FileUtils.openOnePicture(this, position, mFileList);
  }

  public static boolean onGridPictureLongClick(GalleryDetailActivity instance, BaseQuickAdapter adapter, View view, int position) {
    return instance.onGridPictureLongClick(adapter, view, position);
  }

  /**
   * Grid counterpart of the list long press, with the same steps.
   */
  private boolean onGridPictureLongClick(BaseQuickAdapter adapter, View view, int position) {
    lastPosition = position;
    isFileOnFocus = true;

    initFileManageView();
    initFileSortView();
    showFileManageList();
    return true;
  }

  public static void onFileManageItemClick(GalleryDetailActivity instance, BaseQuickAdapter adapter, View view, int position) {
    instance.onFileManageItemClick(adapter, view, position);
  }

  /**
   * ATTR opens FileAttrActivity for the file at lastPosition. LIST_VIEW and GRID_VIEW save the new
   * mode, reapply it and close the menu. SORT opens the sort list and leaves the menu up, and any
   * other action returns without doing anything.
   */
  private void onFileManageItemClick(BaseQuickAdapter adapter, View view, int position) {
    FastClickCheckUtil.check(view);
    FileManageAction fileManageAction = mFileMangeList.get(position).getFileManageAction();
    if (fileManageAction == FileManageAction.ATTR) {
      if (lastPosition == -1) {
        return;
      }
      Bundle bundle = new Bundle();
      bundle.putSerializable("itemFile", mFileList.get(lastPosition));
      jumpActivity(FileAttrActivity.class, bundle);
      return;
    } else if (fileManageAction == FileManageAction.LIST_VIEW) {
      SharedPreferencesHelper.put("isImageListShow", true);
    } else if (fileManageAction == FileManageAction.GRID_VIEW) {
      SharedPreferencesHelper.put("isImageListShow", false);
    } else {
      if (fileManageAction == FileManageAction.SORT) {
        initFileSortView();
        showFileSortManageList();
      }
      return;
    }

    switchViewer();
    hideFileManageList();
  }

  public static void onFileSortItemClick(GalleryDetailActivity instance, BaseQuickAdapter adapter, View view, int position) {
    instance.onFileSortItemClick(adapter, view, position);
  }

  /**
   * Applies the chosen order with FileUtils.updateSort, then closes both panels through
   * hideFileManageList.
   */
  private void onFileSortItemClick(BaseQuickAdapter adapter, View view, int position) {

    FastClickCheckUtil.check(view);
    FileManageAction fileManageAction = mFileSortMangeList.get(position).getFileManageAction();

    switch (fileManageAction) {
      case SORT_UPDATE_DESC: {
        FileUtils.updateSort(FileOrderType.CTTIME_DESC);
        break;
      }
      case SORT_UPDATE_ASC: {
        FileUtils.updateSort(FileOrderType.CTTIME_ASC);
        break;
      }
      case SORT_NAME_DESC:
        FileUtils.updateSort(FileOrderType.NAME_DESC);
        break;
      case SORT_NAME_ASC:
        FileUtils.updateSort(FileOrderType.NAME_ASC);
        break;
      case SORT_SIZE_DESC:
        FileUtils.updateSort(FileOrderType.SIZE_DESC);
        break;
      case SORT_SIZE_ASC:
        FileUtils.updateSort(FileOrderType.SIZE_ASC);
        break;
      default:
        break;
    }

    hideFileManageList();

    // Restarts the listing from the first page; getOneFileList reads the order from order_type.
    getOneFileList(0);

  }

  public static void onListLoadMore(GalleryDetailActivity instance) {
    instance.onListLoadMore();
  }

  /**
   * Fetches the next page only while pages remain, and otherwise marks loading as finished. Before
   * fetching, lastPosition becomes mPage * 100 - 1, e.g. 199 when mPage is 2, or -1 when mPage is
   * 0.
   */
  private void onListLoadMore() {
    if (mPage < mPages - 1) {
      mListAdapter.setEnableLoadMore(true);
      isFileOnFocus = true;
      lastPosition = mPage * 100 - 1;
      getOneFileList(mPage + 1);
    } else {
      mListAdapter.loadMoreEnd();
    }
  }

  public static void onGridLoadMore(GalleryDetailActivity instance) {
    instance.onGridLoadMore();
  }

  /**
   * Grid counterpart of onListLoadMore, with the same page check and the same lastPosition value.
   */
  private void onGridLoadMore() {
    if (mPage < mPages - 1) {
      mGridAdapter.setEnableLoadMore(true);
      isFileOnFocus = true;
      lastPosition = (mPage) * 100 - 1;
      getOneFileList(mPage + 1);
    } else {
      mGridAdapter.loadMoreEnd();
    }
  }


  /**
   * Requests one page of mCurPath for mFileType in the stored order; the reply goes to a
   * GalleryDetailFileListListener bound to this page number.
   */
  public void getOneFileList(int page) {
    if (isNeedRefreshToken()) {
      // A token refresh is still pending, so the same page is retried every 2 seconds until it is
      // done or the screen closes.
      new Handler(Looper.myLooper()).postDelayed(() -> {
        if (!isFinishing()) {
          retryGetOneFileList(page);
        }
      }, 2000);
      return;
    }

    // 状态无异常，设置路径
    if (EmptyUtils.isEmpty(mCurPath)) {
      // With no path, no request is sent and the empty view shows after 2 seconds.
      new Handler(Looper.myLooper()).postDelayed(this::showEmpty, 2000);
      return;
    }

    LoginSession loginSession = LoginManage.getInstance().getLoginSession();
    // The session is re-read on each call so the request uses the current login; with none, the
    // call ends without a request.
    mLoginSession = loginSession;
    if (loginSession == null) {
      return;
    }

    OneDeviceListDbApi api = new OneDeviceListDbApi(loginSession, mFileType);
    api.setPath(mCurPath);
    api.setOnFileListListener(new GalleryDetailFileListListener(this, page));

      // Falls back to CTTIME_DESC, the same default that initFileSortView checks.
      String order = SharedPreferencesHelper.get("order_type",
          String.valueOf(FileOrderType.CTTIME_DESC));
      api.setOrder(order);

    api.list(page);
  }


  @Override
  public void init() {
    // Scales screen density against a 1280 dp width.
    AutoSize.autoConvertDensity(this, 1280, true);
    mLoginSession = LoginManage.getInstance().getLoginSession();
    isListShown = SharedPreferencesHelper.get("isImageListShow", false);

    Intent intent = getIntent();
    if (intent != null) {
      String titleTxt = intent.getStringExtra("titleTxt");
      mCurPath = intent.getStringExtra("mCurPath");
      // ftype is compared with the server names of four types; when nothing matches, mFileType
      // stays PRIVATE.
      for (OneFileType type : new OneFileType[]{OneFileType.PICTURE, OneFileType.VIDEO, OneFileType.AUDIO, OneFileType.DOC}) {
        if (OneFileType.getServerTypeName(type).equals(intent.getStringExtra("ftype"))) mFileType = type;
      }
      TextView textView = (TextView) $(R.id.title_gallery);
      textView.setText(titleTxt);

    }
    initView();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // MENU toggles the manage panel. LEFT while the sort list shows sends focus back to the manage
    // grid. RIGHT while the panel shows opens the sort list if needed and focuses it. The two
    // D-pad cases return false after moving focus themselves, and other keys go to the base class.
    if (event.getAction() == KeyEvent.ACTION_DOWN) {
      if (keyCode == KeyEvent.KEYCODE_MENU && mFileManageLayout.getVisibility() == View.GONE) {
        initFileManageView();
        showFileManageList();
      } else if (keyCode == KeyEvent.KEYCODE_MENU && mFileManageLayout.getVisibility() == View.VISIBLE) {
        hideFileManageList();
      }
      if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && mFileSortManageGridView.getVisibility() == View.VISIBLE) {
        mFileManageGridView.requestFocus();
        return false;
      }

      if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && mFileManageLayout.getVisibility() == View.VISIBLE) {
        if (mFileSortManageGridView.getVisibility() != View.VISIBLE) {
          initFileSortView();
          showFileSortManageList();
        }

        mFileSortManageGridView.requestFocus();
        return false;
      }

    }
    return super.onKeyDown(keyCode, event);
  }

  public static void onHideRunnableRun(GalleryDetailActivity instance) {
    instance.onHideRunnableRun();
  }

  /**
   * Hides the sort list; the manage panel goes as well unless the sort list was the last one
   * shown, so a timeout after opening the sort list leaves the main menu up.
   */
  private void onHideRunnableRun() {
    boolean isHideSortList = hideFileSortManageList;

    hideFileSortManageList();

    if (!isHideSortList) {
      hideFileManageList();
    }
  }

  private void showFileManageList() {
    mFileManageLayout.setVisibility(View.VISIBLE);
    mFileManageGridView.setVisibility(View.VISIBLE);
    mFileManageGridView.requestFocus();

    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mFileManageLayout.getLayoutParams();
    ObjectAnimator oa = ObjectAnimator.ofObject(new ViewObj(mFileManageLayout, layoutParams),
        "marginLeft", new IntEvaluator(), -mFileManageLayout.getLayoutParams().width, 0);
    oa.setDuration(300);
    oa.start();
    // The listener is added after start() but still fires when the 300 ms animation ends.
    oa.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        hideFileSortManageList = false;
        // 5000000 ms is about 83 minutes before the auto-hide runs.
        mHandler.postDelayed(mRunnable, 5000000);
      }
    });
  }

  private void showFileSortManageList() {
    mSpaceLine.setVisibility(View.VISIBLE);
    mFileSortManageGridView.setVisibility(View.VISIBLE);
    mFileSortManageGridView.requestFocus();

    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mFileSortManageGridView.getLayoutParams();
    ObjectAnimator oa = ObjectAnimator.ofObject(new ViewObj(mFileSortManageGridView, layoutParams),
        "marginLeft", new IntEvaluator(), -mFileSortManageGridView.getLayoutParams().width, 0);
    oa.setDuration(300);
    oa.start();
    oa.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        // Marks the sort list as shown last, so the pending auto-hide closes only the sort list.
        hideFileSortManageList = true;
        mHandler.postDelayed(mRunnable, 5000000);
      }
    });
  }

  /**
   * 使指定位置的文件获取焦点，如果超出了最大索引值，则仅仅使最后的文件获取焦点。
   *
   * @param position 要获取焦点的文件索引。
   */
  public void focusToFile(int position) {
    // A negative position, such as lastPosition's -1 before any selection, or an empty list does
    // nothing; position 30 with 23 files becomes 22.
    if (position < 0 || mFileList.size() <= 0) {
      return;
    }
    if (position >= mFileList.size()) {
      position = mFileList.size() - 1;
    }

    mFileListGridView.requestFocus();
    mFileListGridView.setFocusPosition(position);
    mFileListGridView.setSelectedPosition(position);
    mFileListGridView.scrollToPosition(position);
  }

  @Override
  public void onRestart() {
    super.onRestart();
  }

  @Override
  public void onDestroy() {
    // Drops the pending auto-hide so it cannot run after the screen is gone.
    mHandler.removeCallbacks(mRunnable);
    super.onDestroy();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Returning to this screen closes any open menu and reapplies a view mode that may have
    // changed. It then loads page 0 when nothing is loaded, or refocuses lastPosition.
    hideFileManageList();
    switchViewer();
    if (EmptyUtils.isEmpty(mFileList)) {
      getOneFileList(0);
    } else {

      focusToFile(lastPosition);
    }
  }

  /**
   * Reads the saved mode and attaches the matching adapter: 1 column for the list, or 5 columns
   * with horizontal spacing 7 for the grid. Both adapters share mFileList, so notifyDataSetChanged
   * redraws the loaded items without a new request.
   */
  public void switchViewer() {
    BaseQuickAdapter adapter;

    isListShown = SharedPreferencesHelper.get("isImageListShow", false);
    if (isListShown) {
      mFileListGridView.setNumColumns(1);
      mFileListGridView.setVerticalSpacing(7);
      mFileListGridView.setAdapter(mListAdapter);
      adapter = mListAdapter;
    } else {
      mFileListGridView.setNumColumns(5);
      mFileListGridView.setVerticalSpacing(7);

      mFileListGridView.setHorizontalSpacing(7);
      mFileListGridView.setAdapter(mGridAdapter);
      adapter = mGridAdapter;
    }
    adapter.notifyDataSetChanged();

  }



}
