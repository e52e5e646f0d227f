/*
 * Builds app lists from the package manager and the "LauncherPrefs" settings file, answers
 * language and licence checks, and shows the launcher's modal dialogs. Saved game names, a
 * ";"-separated string of package names, flow through getSavedGameNames into getSavedGameItems,
 * which keeps only the packages that can still be launched. getLaunchableApps lists every launcher
 * app, and indexOfApp finds a package in that list. The dialog helpers all build on
 * showImageTextMessage. The timed helpers post work to a new Handler, so they must be called on a
 * thread that has a Looper, such as the main thread.
 */
package com.beltelio.kidslauncher;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Helpers shared by the launcher's screens. Settings live in the "LauncherPrefs" file.
 */
public class LauncherUtils {

	/**
	 * The order fixes the indexes that getLanguageIndex returns, so "es" is 1 and "de" is 4;
	 * reordering the array changes the index every caller gets.
	 */
	static final String[] LANGUAGES = {"gl", "es", "en", "fr", "de", "it", "pt"};

	/**
	 * The saved games, as AjustesJuegosActivity.joinNames writes them ("a;b;"); null when none.
	 */
	public static ArrayList<String> getSavedGameNames(Context context) {
		// A missing key gives "", which splits into one empty piece that is skipped, so the method
		// returns null; for "a; b;" split drops the trailing empty piece, and the trimmed names
		// are [a, b].
		String saved = context.getApplicationContext().getSharedPreferences("LauncherPrefs", Context.MODE_PRIVATE).getString("juegos", "");
		ArrayList<String> names = new ArrayList<String>();
		for (String name : saved.split(";")) {
			if (!name.trim().equals("")) names.add(name.trim());
		}
		// Empty is returned as null, not as an empty list, so callers must check for null, as
		// getSavedGameItems does.
		return names.isEmpty() ? null : names;
	}

	/**
	 * The saved games that are installed and can be launched; never null.
	 */
	public static ArrayList<AppInfo> getSavedGameItems(Context context) {
		ArrayList<AppInfo> items = new ArrayList<AppInfo>();
		ArrayList<String> names = getSavedGameNames(context);
		if (names == null) return items;
		PackageManager pm = context.getPackageManager();
		for (String name : names) {
			// Saved packages that were uninstalled or have no launcher activity get a null launch
			// intent and are dropped, so the result can be shorter than the saved list while
			// keeping its order.
			Intent launch = pm.getLaunchIntentForPackage(name);
			if (launch == null) continue;
			try {
				ApplicationInfo ai = pm.getApplicationInfo(name, 0);
				AppInfo app = new AppInfo();
				app.setLabel(pm.getApplicationLabel(ai).toString());
				app.setPackageName(name);
				// The activity to open is taken from the launch intent's component, not from the
				// saved name.
				app.setActivityName(launch.getComponent().getClassName());
				app.setIcon(pm.getApplicationIcon(ai));
				items.add(app);
			} catch (PackageManager.NameNotFoundException e) {
				// The package can disappear between the two package-manager calls; such a game is
				// logged and skipped rather than failing the whole list.
				e.printStackTrace();
			}
		}
		return items;
	}

	/**
	 * Every installed app with a launcher activity, sorted by label.
	 */
	public static ArrayList<AppInfo2> getLaunchableApps(boolean includeSystemApps, Context context) {
		PackageManager pm = context.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		ArrayList<AppInfo2> apps = new ArrayList<AppInfo2>();
		ArrayList<String> seen = new ArrayList<String>();
		// queryIntentActivities returns one entry per launcher activity, so a package with two
		// launcher activities would appear twice; the seen list keeps only its first entry.
		for (ResolveInfo info : pm.queryIntentActivities(intent, 0)) {
			String packageName = info.activityInfo.packageName;
			if (seen.contains(packageName)) continue;
			seen.add(packageName);
			try {
				PackageInfo pInfo = pm.getPackageInfo(packageName, 0);
				// When system apps are excluded, any package whose FLAG_SYSTEM bit is set is
				// skipped.
				if (!includeSystemApps && (pInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) continue;
				AppInfo2 app = new AppInfo2();
				app.setLabel(pInfo.applicationInfo.loadLabel(pm).toString());
				app.setPackageName(packageName);
				app.setVersionName(pInfo.versionName);
				app.setVersionCode(pInfo.versionCode);
				app.setIcon(pInfo.applicationInfo.loadIcon(pm));
				app.setSelected(false);
				apps.add(app);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		// Collections.sort orders the list by AppInfo2's own compareTo.
		Collections.sort(apps);
		return apps;
	}

	public static boolean isPackageInstalled(String packageName, Context context) {
		try {
			// True for any package the package manager knows, even one with no launcher activity.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static int indexOfApp(String packageName, ArrayList<AppInfo2> apps) {
		for (int i = 0; i < apps.size(); i++) {
			// Linear search by exact package name; returns the first match, or -1 when the package
			// is absent.
			if (apps.get(i).getPackageName().equals(packageName)) return i;
		}
		return -1;
	}

	/**
	 * Position of the code in gl, es, en, fr, de, it, pt; any other code gives 1 (es).
	 */
	public static int getLanguageIndex(String code) {
		// Lower-casing lets "EN" match "en" and give 2; an unknown code such as "xx" gives -1,
		// which maps to 1; a null code throws.
		int index = Arrays.asList(LANGUAGES).indexOf(code.toLowerCase());
		return index == -1 ? 1 : index;
	}

	public static void setAppLocale(String code, Context context) {
		Locale locale = new Locale(code);
		// Both the activity's and the application's resources are updated, so strings loaded
		// through either context come out in the new language.
		Locale.setDefault(locale);
		for (Resources res : new Resources[]{context.getResources(), context.getApplicationContext().getResources()}) {
			Configuration config = res.getConfiguration();
			config.locale = locale;
			res.updateConfiguration(config, res.getDisplayMetrics());
		}
	}

	public static void returnToMainActivity(Activity activity) {
		Intent i = new Intent(activity, MainActivity.class);
		// CLEAR_TASK with NEW_TASK drops the existing task, so the new MainActivity is its only
		// activity and Back cannot return to earlier screens.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		activity.startActivity(i);
	}

	public static String stripSymbols(String text) {
		// Removes whitespace, hyphens, dots, parentheses and slashes, so "(600) 12-34" becomes
		// "6001234"; a leading "+" is kept.
		return text.replaceAll("[\\s\\-.()/]", "");
	}

	public static boolean isPhoneNumber(String text) {
		// The whole string must be one or more ASCII digits, so "" and "+34600" are both rejected.
		return text.matches("[0-9]+");
	}

	public static String getGoogleAccountNames(Context context) {
		ArrayList<String> names = new ArrayList<String>();
		for (Account account : AccountManager.get(context).getAccountsByType("com.google")) {
			names.add(account.name);
		}
		// The names are joined in the same ";"-separated form that isAccountLicensed splits on.
		return AjustesJuegosActivity.joinNames(names);
	}

	/**
	 * True only when the stored licence account is one of the given account names.
	 */
	public static boolean isAccountLicensed(Context context, String names) {
		String account = context.getSharedPreferences("LauncherPrefs", Context.MODE_PRIVATE).getString("accountlicencia", "").trim();
		List<String> accounts = Arrays.asList(names.split(";"));
		// An empty stored account never counts, even when splitting something like "a;;b" produces
		// an empty element that would otherwise match it.
		return !account.equals("") && accounts.contains(account);
	}

	public static Dialog createMessageDialog(Context context, String text) {
		// An indeterminate progress dialog is shown at once; the caller must dismiss it.
		return ProgressDialog.show(context, null, text, true);
	}

	public static Dialog showImageMessage(Context context, String message, int image) {
		return showImageTextMessage(context, message, image, "");
	}

	public static Dialog showImageTextMessage(Context context, String message, int image, String detail) {
		Dialog d = new Dialog(context, R.style.DialogTheme2);
		// requestFeature has to run before setContentView, or Android throws.
		d.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		d.setContentView(R.layout.dialog_mensaje);
		// The transparent window background means only the layout's own drawing is visible.
		d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		((ImageView) d.findViewById(R.id.imagen)).setImageResource(image);
		((TextView) d.findViewById(R.id.mensaje)).setText(message);
		((TextView) d.findViewById(R.id.detalle)).setText(detail);
		// The dialog is already showing when it is returned, so the caller can only dismiss it
		// early.
		d.show();
		return d;
	}

	public static Dialog showImageTextMessageWithDuration(Context context, String message, int image, String detail, int ms) {
		final Dialog d = showImageTextMessage(context, message, image, detail);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// The check skips a dialog that the user or the caller has already closed.
				if (d.isShowing()) d.dismiss();
			}
		}, ms);
		return d;
	}

	public static Dialog showTimedMessageWithDuration(Context context, String message, int image, int ms) {
		return showImageTextMessageWithDuration(context, message, image, "", ms);
	}

	public static void goHomeAfterDelay(final Context context, int ms) {
		// No handle to the posted call is returned, so it cannot be cancelled and runs even if the
		// calling screen has closed.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				SettingsActivity.returnToHome(context);
			}
		}, ms);
	}
}
