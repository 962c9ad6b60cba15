/*
 * A plain Fragment base that holds public state for file-listing screens. This includes the login
 * session, the device feature, paging counters, leanback grid views and adapters, the media type,
 * the sort order, the loaded files and the current path. Subclasses read and update these fields
 * directly. onCreate fills the session and device feature from LoginManage before any subclass
 * code that runs after super.onCreate. If loading fails, both may stay null.
 */
package com.lenovo.tv.ui.base;

import android.os.Bundle;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.VerticalGridView;

import com.lenovo.tv.constant.MediaType;
import com.lenovo.tv.model.LoginManage;
import com.lenovo.tv.model.LoginSession;
import com.lenovo.tv.model.deviceapi.bean.DeviceFeature;
import com.lenovo.tv.model.deviceapi.bean.FileOrderType;
import com.lenovo.tv.model.deviceapi.bean.OneFile;
import com.tv.leanback.MyVerticalGridView;

import java.util.ArrayList;

public class BaseEasyFragment extends Fragment {
    private static final String TAG = BaseFragment.class.getSimpleName();

    public LoginSession mLoginSession;
    public boolean mHasMore;
    public int verno;
    public String model;

    public int mPage, mTotal, mPages;
    public int mPageNum = 200;

    public MyVerticalGridView myVerticalGridView;
    public HorizontalGridView horizontalGridView;
    public VerticalGridView verticalGridView;

    public RelativeLayout emptyView;
    public DeviceFeature deviceFeature;
    public ArrayObjectAdapter objectAdapter;
    public ItemBridgeAdapter itemBridgeAdapter;

    public MediaType mediaType;
    /**
     * New listings sort by CTTIME_DESC unless a subclass changes the order.
     */
    public FileOrderType orderType = FileOrderType.CTTIME_DESC;
    public ArrayList<OneFile> mOneFiles = new ArrayList<>();

    public String rootPath = "/";
    /**
     * Both paths start at the root "/", so a fresh fragment begins at the top level.
     */
    public String curPath = "/";
    public int curPosition;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initLoginSession();
    }

    public void initLoginSession(){
        // If getLoginSession returns null, the NullPointerException from getDeviceFeature is
        // caught here, leaving deviceFeature null; subclasses must check both fields before use.
        try {
            mLoginSession = LoginManage.getInstance().getLoginSession();
            deviceFeature = mLoginSession.getDeviceFeature();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
