package com.lenovo.tv.ui.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.kingja.loadsir.core.LoadService;
import com.kingja.loadsir.core.LoadSir;
import com.lenovo.tv.callback.EmptyCallback;
import com.lenovo.tv.callback.LoadingCallback;
import com.lenovo.tv.constant.OneDeviceApi;
import com.lenovo.tv.model.LoginSession;
import com.lenovo.tv.model.OneFileType;

/**
 * Base of the file list fragments of the legacy screens: inflates getLayoutResId(), then runs
 * init() once the view exists. It holds the current folder and the loading/empty overlay.
 */
public abstract class BaseFragment extends Fragment {
    private View mRootView;
    private LoadService mLoadService;

    public LoginSession mLoginSession;
    public OneFileType mFileType;
    /**
     * Both stay null until initRootPath sets them; null means the top level (no folder).
     */
    public String rootPath;
    public String curPath;

    public abstract int getLayoutResId();

    public abstract void init();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(getLayoutResId(), container, false);
        // The root carries its fragment, so a click on its loading or empty view finds it again
        // (reloadFragment).
        mRootView.setTag(this);
        return mRootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int id) {
        return (T) mRootView.findViewById(id);
    }

    /**
     * The tabs of SpaceDirActivity in order: my files, public, group spaces, USB, offline
     * downloads, the other downloads and external storage.
     */
    public void initRootPath(int position) {
        switch (position) {
            case 1:
                mFileType = OneFileType.PUBLIC;
                rootPath = OneDeviceApi.ROOT_PATH_PUBLIC;
                break;
            case 2:
                mFileType = OneFileType.GROUPSPACE;
                rootPath = OneDeviceApi.ROOT_PATH_GROUP_SPACE;
                break;
            case 3:
                mFileType = OneFileType.USB;
                rootPath = OneDeviceApi.ROOT_PATH_USB;
                break;
            case 4:
                mFileType = OneFileType.OFFLINE_DOWNLOAD;
                rootPath = OneDeviceApi.ROOT_PATH_OFFLINE_DOWNLOAD;
                break;
            case 5:
                mFileType = OneFileType.OWDOWNLOAD;
                rootPath = OneDeviceApi.ROOT_PATH_WANWU;
                break;
            case 6:
                mFileType = OneFileType.STORAGE;
                rootPath = OneDeviceApi.ROOT_PATH_STORAGE;
                break;
            default:
                mFileType = OneFileType.PRIVATE;
                rootPath = OneDeviceApi.ROOT_PATH_PRIVATE;
                break;
        }
        curPath = rootPath;
    }

    /**
     * Target of ReloadListener kind 0: a click on the loading or empty view loads the fragment
     * again.
     */
    public static void reloadFragment(View view) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getTag() instanceof BaseFragment) {
                ((BaseFragment) v.getTag()).init();
                return;
            }
        }
    }

    //loading
    public void setLoadSir(View view) {
        if (this.mLoadService == null)
            this.mLoadService = LoadSir.getDefault().register(view, new ReloadListener(0));
    }

    /**
     * showLoading, showSuccess and showEmpty do nothing until setLoadSir has registered a view.
     */
    public void showLoading() {
        if (this.mLoadService != null) {
            this.mLoadService.showCallback(LoadingCallback.class);
        }
    }

    public void showSuccess() {
        if (this.mLoadService != null) {
            this.mLoadService.showSuccess();
        }
    }

    public void showEmpty() {
        if (this.mLoadService != null) {
            this.mLoadService.showCallback(EmptyCallback.class);
        }
    }
}
