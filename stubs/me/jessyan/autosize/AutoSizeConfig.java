/*
 * Stand-in for AndroidAutoSize (me.jessyan.autosize, not served by any registry): the global
 * settings (design width from the manifest's design_width_in_dp meta-data,
 * units, fragments on/off) and the automatic adaptation: each Activity when created and started,
 * and (with setCustomFragment) each Fragment of a FragmentActivity when created, to its own
 * CustomAdapt size, or to the global size; CancelAdapt ones are left alone.
 */
package me.jessyan.autosize;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import me.jessyan.autosize.internal.CancelAdapt;
import me.jessyan.autosize.internal.CustomAdapt;
import me.jessyan.autosize.unit.UnitsManager;

public final class AutoSizeConfig {

    private static volatile AutoSizeConfig sInstance;

    private final UnitsManager mUnitsManager = new UnitsManager();
    private boolean mCustomFragment;
    private int mDesignWidthInDp;

    private AutoSizeConfig() {
    }

    public static AutoSizeConfig getInstance() {
        if (sInstance == null) {
            synchronized (AutoSizeConfig.class) {
                if (sInstance == null) {
                    AutoSizeConfig config = new AutoSizeConfig();
                    sInstance = config;
                    // Unlike AndroidAutoSize, which is started once with the Application at app
                    // startup, this stub starts itself on the first getInstance call, using the
                    // Application that ActivityThread reports. When that Application is null, no
                    // design width is read and no Activity is adapted.
                    config.init(ActivityThread.currentApplication());
                }
            }
        }
        return sInstance;
    }

    public UnitsManager getUnitsManager() {
        return mUnitsManager;
    }

    public AutoSizeConfig setCustomFragment(boolean customFragment) {
        mCustomFragment = customFragment;
        return this;
    }

    int getDesignWidthInDp() {
        return mDesignWidthInDp;
    }

    private void init(Application application) {
        if (application == null) {
            return;
        }
        try {
            ApplicationInfo info = application.getPackageManager()
                    .getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                // Only the design width is read here. AndroidAutoSize also reads
                // design_height_in_dp from the manifest.
                mDesignWidthInDp = info.metaData.getInt("design_width_in_dp");
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
                if (mCustomFragment && activity instanceof FragmentActivity) {
                    ((FragmentActivity) activity).getSupportFragmentManager().registerFragmentLifecycleCallbacks(
                            new FragmentManager.FragmentLifecycleCallbacks() {
                                @Override
                                public void onFragmentCreated(@NonNull FragmentManager fm, @NonNull Fragment f, Bundle state) {
                                    if (mCustomFragment) {
                                        adapt(f, f.requireActivity());
                                    }
                                }
                            }, true);
                }
                adapt(activity, activity);
            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {
                adapt(activity, activity);
            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {
            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
            }
        });
    }

    private void adapt(Object target, Activity activity) {
        if (target instanceof CancelAdapt) {
            return;
        }
        if (target instanceof CustomAdapt) {
            CustomAdapt custom = (CustomAdapt) target;
            AutoSize.autoConvertDensity(activity, custom.getSizeInDp(), custom.isBaseOnWidth());
        } else {
            AutoSize.autoConvertDensity(activity, mDesignWidthInDp, true);
        }
    }
}
