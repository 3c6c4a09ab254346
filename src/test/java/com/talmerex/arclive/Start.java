/*
 * Starts a local server on the ports given by the server.port and server.tcpPort system
 * properties, or 8090 and 2233 when they are unset. It then finds the launcher activity through
 * the package manager, builds it through resume and runs the main looper's pending work. The decor
 * view is printed as an indented tree and drawn into a bitmap of its own size. A dialog still
 * showing is printed and drawn centred on top, and then the PNG is written and the server stopped.
 */
package com.talmerex.arclive;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import videocloud.stub.VideoCloudServer;

/**
 * The program's start, run by the README's start command and left out of the test run: the video
 * cloud stand-in on this machine, then, under Robolectric, MyApplication from the manifest and the
 * launcher activity. Prints the screen's view tree and writes it to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

  @Test
  public void start() throws Exception {
    VideoCloudServer server = VideoCloudServer.start(
        Integer.getInteger("server.port", 8090), Integer.getInteger("server.tcpPort", 2233));
    Application app = RuntimeEnvironment.getApplication();
    Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    Class<? extends Activity> screen =
        Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
    Activity activity = Robolectric.buildActivity(screen, launcher).setup().get();
    // Runs work posted during startup before the screen is read.
    shadowOf(Looper.getMainLooper()).idle();

    View root = activity.getWindow().getDecorView();
    Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    System.out.println("== " + screen.getName());
    print(root, "");
    root.draw(canvas);
    Dialog dialog = ShadowDialog.getLatestDialog();
    if (dialog != null && dialog.isShowing()) {
      View top = dialog.getWindow().getDecorView();
      System.out.println("== dialog on top");
      print(top, "");
      // Centres the dialog: a 1080x1920 screen and a 900x600 dialog give an offset of (90, 660).
      canvas.translate((root.getWidth() - top.getWidth()) / 2f, (root.getHeight() - top.getHeight()) / 2f);
      top.draw(canvas);
    }
    try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("== screen written to target/screen.png");
    server.stop();
  }

  private static void print(View view, String indent) {
    // Views without an id print no #name; the others print their resource entry name.
    String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
    String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
    String shown = view.getVisibility() == View.VISIBLE ? "" : " (hidden)";
    System.out.println(indent + view.getClass().getSimpleName() + id + text + shown);
    // A hidden group prints its own line marked (hidden) but none of its children, so an invisible
    // layout shows as one line however many views it holds.
    if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        print(((ViewGroup) view).getChildAt(i), indent + "  ");
      }
    }
  }
}
