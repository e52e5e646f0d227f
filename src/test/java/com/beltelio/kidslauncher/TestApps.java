package com.beltelio.kidslauncher;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.robolectric.RuntimeEnvironment;

/** Installs a fake app on Robolectric's package manager, with one activity answering the filters. */
class TestApps {
    static void install(String packageName, String label, IntentFilter... filters) {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(pm).installPackage(info);
        ComponentName activity = new ComponentName(packageName, packageName + ".Main");
        shadowOf(pm).addActivityIfNotPresent(activity);
        for (IntentFilter filter : filters) shadowOf(pm).addIntentFilterForActivity(activity, filter);
    }

    static IntentFilter filter(String action, String category, String scheme) {
        IntentFilter filter = new IntentFilter(action);
        if (category != null) filter.addCategory(category);
        if (scheme != null) filter.addDataScheme(scheme);
        return filter;
    }

    static IntentFilter launcher() {
        return filter(Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER, null);
    }
}
