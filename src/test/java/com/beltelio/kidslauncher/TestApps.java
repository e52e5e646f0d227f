/*
 * Fakes installed apps: install registers a package with a label and one activity named
 * packageName + ".Main" that carries the given filters, so queries by action, category or scheme
 * find it. removeLauncher takes that activity away, filter and launcher build the filters, and
 * shownMessage reads a dialog's text.
 */
package com.beltelio.kidslauncher;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Installs fake apps on Robolectric's package manager, and reads the app's message dialogs. */
class TestApps {
    static void install(String packageName, String label, IntentFilter... filters) {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // A plain label needs no resources, and the app lists show it as it is.
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(pm).installPackage(info);
        ComponentName activity = new ComponentName(packageName, packageName + ".Main");
        shadowOf(pm).addActivityIfNotPresent(activity);
        // All filters go on the same activity, so one app can answer both the launcher and sms:.
        for (IntentFilter filter : filters) shadowOf(pm).addIntentFilterForActivity(activity, filter);
    }

    /** Leaves the package with no launcher activity, as one uninstalled after it was saved. */
    static void removeLauncher(String packageName) {
        // The package stays installed and only the activity goes.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removeActivity(new ComponentName(packageName, packageName + ".Main"));
    }

    static IntentFilter filter(String action, String category, String scheme) {
        IntentFilter filter = new IntentFilter(action);
        if (category != null) filter.addCategory(category);
        if (scheme != null) filter.addDataScheme(scheme);
        return filter;
    }

    /** The text of the latest LauncherUtils message dialog. */
    static String shownMessage() {
        // Throws NullPointerException when no dialog has been shown.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.mensaje)).getText().toString();
    }

    static IntentFilter launcher() {
        return filter(Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER, null);
    }
}
