/*
 * The decor view is measured to exactly 480×800 and drawn first; then each dialog still showing is
 * measured to 440 wide and at most 800 tall, placed over a half-transparent black wash and drawn
 * on top, and the bitmap is saved as a PNG. NATIVE graphics mode is what lets View.draw produce
 * real pixels here. print and draw both recurse through the view tree.
 */
package com.beltelio.kidslauncher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Opens the launcher as Android opens its HOME screen, prints the texts on screen and writes
 * target/home.png. Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        Activity activity = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        // Letting three seconds pass runs delayed posts, such as first-run dialogs, before the
        // capture.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(3));
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getLocalClassName());
        print(root);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        draw(root, canvas);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // getShownDialogs also keeps dialogs that have since been dismissed.
            if (!dialog.isShowing()) continue;
            View dialogView = dialog.getWindow().getDecorView();
            System.out.println("== dialog");
            print(dialogView);
            canvas.save();
            dialogView.measure(View.MeasureSpec.makeMeasureSpec(440, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
            // 20 px on each side centres the 440 width in 480; a dialog 300 tall starts at (800 -
            // 300) / 2 = 250.
            canvas.translate(20, (800 - dialogView.getMeasuredHeight()) / 2f);
            // drawColor fills the whole clip, not just the dialog area, so it dims everything
            // drawn so far.
            canvas.drawColor(0x80000000);
            draw(dialogView, canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== wrote target/home.png");
    }

    static void draw(View view, Canvas canvas) {
        // Layout at the measured size so that draw uses the sizes chosen above.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        // Clearing animations makes views draw in their resting state.
        cancelAnimations(view);
        view.draw(canvas);
    }

    static void cancelAnimations(View view) {
        view.clearAnimation();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) cancelAnimations(((ViewGroup) view).getChildAt(i));
        }
    }

    static void print(View view) {
        // INVISIBLE and GONE subtrees are skipped entirely, along with their children.
        if (view.getVisibility() != View.VISIBLE) return;
        // Buttons are TextViews, so their labels print too; empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) System.out.println(((TextView) view).getText());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
