/*
 * Shows one picture category (smart people, things or locations, or albums shared in or out) in a
 * six-column grid, picked by the media_type intent extra. init reads the session and type and
 * builds the grid; onResume calls getData when the grid is empty, which sets the title and starts
 * the matching loader. Each loader retries every 2000 ms while a token refresh is pending, then
 * prepends the fetched items and dismisses loading. A click sends the focused item to a screen
 * chosen by its runtime type, and onPause cancels pending retries.
 */
package com.lenovo.tv.v3.ui.pic;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.FocusHighlightHelper;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;

import com.lenovo.tv.R;
import com.lenovo.tv.constant.HttpErrorNo;
import com.lenovo.tv.constant.MediaType;
import com.lenovo.tv.model.LoginManage;
import com.lenovo.tv.model.LoginSession;
import com.lenovo.tv.model.deviceapi.api.media.OneOSMediaListAPI;
import com.lenovo.tv.model.deviceapi.api.smartpic.SmartLocationAPI;
import com.lenovo.tv.model.deviceapi.api.smartpic.SmartPeopleAPI;
import com.lenovo.tv.model.deviceapi.api.smartpic.SmartThingAPI;
import com.lenovo.tv.model.deviceapi.bean.Media;
import com.lenovo.tv.model.deviceapi.bean.pic.SmartClustering;
import com.lenovo.tv.model.deviceapi.bean.pic.SmartLocation;
import com.lenovo.tv.ui.base.MyBaseActivity;
import com.lenovo.tv.utils.EmptyUtils;
import com.lenovo.tv.utils.ToastHelper;
import com.lenovo.tv.utils.Utils;
import com.lenovo.tv.v3.presenter.MediaPresenter;
import com.lenovo.tv.v3.ui.pic.smart.ClusteringActivity;
import com.lenovo.tv.v3.ui.pic.smart.LocationListActivity;

import java.util.ArrayList;

import me.jessyan.autosize.AutoSizeCompat;
import me.jessyan.autosize.internal.CustomAdapt;

public class MoreActivity extends MyBaseActivity implements CustomAdapt {
    private static final String TAG = "MoreActivity";

    private final int num = 6;

    private TextView tvName;
    /**
     * The default is replaced in init by the media_type extra.
     */
    private MediaType mediaType = MediaType.PIC_SMART_PEOPLE;

    /**
     * Index of the focused grid cell; the click handler reads it to find the item.
     */
    private int curPosition;

    /**
     * Holds the token-refresh retries; onPause empties it and onResume reloads via getData if the
     * grid is still empty.
     */
    private final Handler mRetryHandler = new Handler(Looper.getMainLooper());

    @Override
    public int getLayoutResId() {
        return R.layout.activity_medias;
    }

    @Override
    public void init() {
        mLoginSession = LoginManage.getInstance().getLoginSession();
        // Passed to the smart people and location requests.
        mPageNum = 180;
        // Must be read before initView, because the presenter is built with this type.
        mediaType = (MediaType)getIntent().getSerializableExtra("media_type");
        initView();
    }

    private void initView() {
        tvName = (TextView) $(R.id.tv_name);

        objectAdapter = new ArrayObjectAdapter(new MediaPresenter(this, mLoginSession, mediaType));
        itemBridgeAdapter = new ItemBridgeAdapter(objectAdapter);
        itemBridgeAdapter.setAdapterListener(new ItemBridgeAdapter.AdapterListener() {
            @Override
            public void onCreate(ItemBridgeAdapter.ViewHolder viewHolder) {
                super.onCreate(viewHolder);
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses the focused index from the selection listener rather than the
                        // clicked view's own position.
                        Object item = objectAdapter.get(curPosition);
                        // Dispatch is by the item's runtime class; an item of any other type does
                        // nothing.
                        if (item instanceof Media) {
                            gotoPics((Media) item);
                        } else if (item instanceof SmartClustering) {
                            gotoList((SmartClustering) item);
                        } else if (item instanceof SmartLocation) {
                            gotoLocationList((SmartLocation) item);
                        }
                    }
                });
            }
        });

        verticalGridView = (VerticalGridView) $(R.id.vertical_grid_view);
        verticalGridView.setNumColumns(num);
        verticalGridView.setVerticalSpacing(Utils.dip2Px(20));
        verticalGridView.setHorizontalSpacing(Utils.dip2Px(20));
        verticalGridView.setAdapter(itemBridgeAdapter);
        verticalGridView.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                // Keeps curPosition a valid adapter index.
                if (position >= 0 && position < objectAdapter.size()) {
                    curPosition = position;
                }
            }
        });

        FocusHighlightHelper.setupBrowseItemFocusHighlight(itemBridgeAdapter, 1, false);
    }

    private void gotoPics(Media item) {
        Intent intent = new Intent(this, PicsActivity.class);
        Bundle bundle = new Bundle();
        // The album goes across as a Parcelable under "data".
        bundle.putParcelable("data", item);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void gotoList(SmartClustering item) {
        Intent intent = new Intent(this, ClusteringActivity.class);
        // Passes the media type so the clustering screen can tell whether it was opened for people
        // or for things.
        intent.putExtra("media_type", mediaType);
        Bundle bundle = new Bundle();
        bundle.putParcelable("smart_clustering", item);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void gotoLocationList(SmartLocation location) {
        Intent intent = new Intent(this, LocationListActivity.class);
        // Sends the location as three separate strings rather than the object.
        intent.putExtra("country", location.getCountry());
        intent.putExtra("province", location.getProvince());
        intent.putExtra("city", location.getCity());
        startActivity(intent);
    }

    @Override
    public Resources getResources() {
        // Every resource lookup re-applies a density derived from a 960 dp width, independent of
        // the CustomAdapt values below.
        AutoSizeCompat.autoConvertDensity(super.getResources(), 960, true);
        return super.getResources();
    }

    @Override
    public float getSizeInDp() {
        // With isBaseOnWidth false, AutoSize scales this screen to a 540 dp design height.
        return 540;
    }

    @Override
    public boolean isBaseOnWidth() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads only when the grid is empty, so returning from a detail screen keeps loaded items
        // and a resume after a paused retry starts loading again.
        if (objectAdapter.size() == 0) {
            getData();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mRetryHandler.removeCallbacksAndMessages(null);
    }

    private void getData() {
        // The default shares the people branch, so any type not listed here loads smart people.
        switch (mediaType) {
            case PIC_SMART_PEOPLE:
            default:
                tvName.setText(R.string.smart_people);
                getSmartPeople();
                break;
            case PIC_SMART_THING:
                tvName.setText(R.string.smart_thing);
                getSmartTings();
                break;
            case PIC_SMART_LOCATION:
                tvName.setText(R.string.smart_location);
                getLocations();
                break;
            case PIC_SHARE_IN:
                tvName.setText(R.string.pic_share_in);
                // The command string picks which album list the device returns, shared in or
                // shared out.
                getShareAlbum("list_share_in");
                break;
            case PIC_SHARE_OUT:
                tvName.setText(R.string.pic_share_out);
                getShareAlbum("list_share_out");
                break;
        }
    }

    private void getSmartPeople() {
        // Repeats every 2000 ms on the main looper until no token refresh is needed or the screen
        // pauses, with no cap on attempts.
        if (isNeedRefreshToken()) {
            mRetryHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getSmartPeople();
                }
            }, 2000);
            return;
        }
        // Re-read after the wait so the request carries the refreshed token.
        mLoginSession = LoginManage.getInstance().getLoginSession();

        SmartPeopleAPI smartPeopleAPI = new SmartPeopleAPI(mLoginSession);
        smartPeopleAPI.setOnGetSmartPeoplesListener(new SmartPeopleAPI.OnGetSmartPeoplesListener() {
            @Override
            public void onStart(String cmd) {
                showLoading(R.string.loading, false);
            }

            @Override
            public void onSuccess(String cmd, ArrayList<SmartClustering> smartClusterings) {
                if (!EmptyUtils.isEmpty(smartClusterings)) {
                    // Prepends to the adapter without clearing it; getData runs only when the
                    // adapter is empty, so nothing is duplicated.
                    objectAdapter.addAll(0, smartClusterings);
                }

                checkIsEmpty();
            }

            @Override
            public void onFailure(String cmd, int errNo, String errMsg) {
                ToastHelper.showToast(HttpErrorNo.getDeviceMsg(errNo, errMsg));
                checkIsEmpty();
            }
        });
        // Passes mPageNum, which init sets to 180.
        smartPeopleAPI.getSmartPeoples(1, -1, mPageNum);
    }

    private void getSmartTings() {
        if (isNeedRefreshToken()) {
            mRetryHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getSmartTings();
                }
            }, 2000);
            return;
        }
        mLoginSession = LoginManage.getInstance().getLoginSession();
        // Unlike the people and share loaders, this one shows no loading indicator in onStart.
        SmartThingAPI smartThingAPI = new SmartThingAPI(mLoginSession);
        smartThingAPI.setOnGetSmartThingsListener(new SmartThingAPI.OnGetSmartThingsListener() {
            @Override
            public void onStart(String cmd) {
            }

            @Override
            public void onSuccess(String cmd, ArrayList<SmartClustering> smartClusterings) {
                if (!EmptyUtils.isEmpty(smartClusterings)) {
                    objectAdapter.addAll(0, smartClusterings);
                }
                checkIsEmpty();
            }

            @Override
            public void onFailure(String cmd, int errNo, String errMsg) {
                ToastHelper.showToast(HttpErrorNo.getDeviceMsg(errNo, errMsg));
                checkIsEmpty();
            }
        });
        // Asks with a fixed 6, matching the six grid columns.
        smartThingAPI.getSmartThings(true, -1, 6);
    }

    private void getLocations() {
        if (isNeedRefreshToken()) {
            mRetryHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getLocations();
                }
            }, 2000);
            return;
        }
        mLoginSession = LoginManage.getInstance().getLoginSession();
        SmartLocationAPI smartLocationAPI = new SmartLocationAPI(mLoginSession);
        smartLocationAPI.setOnGetLocationsListener(new SmartLocationAPI.OnGetLocationsListener() {
            @Override
            public void onStart(String cmd) {
            }

            @Override
            public void onSuccess(String cmd, ArrayList<SmartLocation> smartLocations) {
                if (!EmptyUtils.isEmpty(smartLocations)) {
                    objectAdapter.addAll(0, smartLocations);
                }
                checkIsEmpty();
            }

            @Override
            public void onFailure(String cmd, int errNo, String errMsg) {
                ToastHelper.showToast(HttpErrorNo.getDeviceMsg(errNo, errMsg));
                checkIsEmpty();
            }
        });
        // Passes the column count, 6.
        smartLocationAPI.setNum(num);
        smartLocationAPI.getLocations(-1, mPageNum);
    }

    /**
     * Loads shared albums for the given command (shared in or shared out).
     */
    private void getShareAlbum(final String cmd) {
        if (isNeedRefreshToken()) {
            mRetryHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The retry passes the captured command again, so the shared-in or shared-out
                    // choice survives the delay.
                    getShareAlbum(cmd);
                }
            }, 2000);
            return;
        }
        mLoginSession = LoginManage.getInstance().getLoginSession();
        OneOSMediaListAPI mediaApi = new OneOSMediaListAPI(mLoginSession);
        mediaApi.setOnGetMediasListener(new OneOSMediaListAPI.OnGetMediasListener() {
            @Override
            public void onStart(String cmd) {
                // Here showLoading gets true, whereas the people loader passes false.
                showLoading(R.string.loading, true);
            }

            @Override
            public void onSuccess(String cmd, ArrayList<Media> medias) {
                if (!EmptyUtils.isEmpty(medias)) {
                    objectAdapter.addAll(0, medias);
                }
                checkIsEmpty();
            }

            @Override
            public void onFailure(String cmd, int errNo, String errMsg) {
                ToastHelper.showToast(HttpErrorNo.getDeviceMsg(errNo, errMsg));
                checkIsEmpty();
            }
        });
        // Always requests the picture media type; only the command differs between the two album
        // lists.
        mediaApi.getMedias(MediaType.PIC, cmd);
    }

    private void checkIsEmpty() {
        // Only dismisses the loading indicator; this screen shows no separate empty view.
        dismissLoading();
    }
}
