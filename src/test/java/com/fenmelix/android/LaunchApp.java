/*
 * Builds and shows the launcher activity, then saves a picture of its window and prints every
 * visible text. The decor view is drawn into an ARGB_8888 bitmap as big as the laid-out window and
 * written as a PNG. printTexts then walks the same view tree from the root down.
 */
package com.fenmelix.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as a launcher would: the activity the manifest names MAIN/LAUNCHER, under
 * Robolectric, against the stub server when one runs. Writes target/launch.png and prints the texts
 * on screen. Not part of the test suite; run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

  @Test
  public void launch() throws Exception {
    TestSupport.freshDatabase();
    // The package manager gives the intent for the activity marked MAIN/LAUNCHER, so the test
    // names no activity itself.
    Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
        .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    // The class comes from the intent's component name. asSubclass throws ClassCastException if
    // that class is not an Activity.
    Activity activity = Robolectric.buildActivity(
        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
        .setup().get();
    View root = activity.getWindow().getDecorView();
    // The bitmap takes the window's size after setup has laid it out.
    Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bitmap));
    File png = new File("target/launch.png");
    try (FileOutputStream out = new FileOutputStream(png)) {
      // PNG is lossless, so the quality value 100 has no effect. The try block closes the file
      // even when compress fails.
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("Started " + intent.getComponent().getClassName() + ", screenshot " + png);
    printTexts(root);
  }

  private static void printTexts(View view) {
    // An INVISIBLE or GONE view is skipped together with all its children.
    if (view.getVisibility() != View.VISIBLE) {
      return;
    }
    // Empty text views are skipped, so only lines with text get printed.
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      System.out.println("  " + ((TextView) view).getText());
    }
    // Children are visited in child order, depth first, so the printed texts follow the order of
    // the layout tree.
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        printTexts(((ViewGroup) view).getChildAt(i));
      }
    }
  }
}
