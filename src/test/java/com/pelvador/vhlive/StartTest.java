/*
 * Boots the manifest's Application under Robolectric with native graphics, resolves the launch
 * intent the package manager reports for the package, and builds that activity through setup so it
 * is created, started and resumed. After draining the main looper, it checks that exactly one
 * support fragment is attached and that it is a visible LoginChooseFragment. It then draws the
 * window's decor view into an ARGB bitmap and writes it out as a PNG.
 */
package com.pelvador.vhlive;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;


import com.pelvador.vhlive.base.MyApplication;
import com.pelvador.vhlive.module.login.view.fragment.LoginChooseFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The start: the manifest's launcher, with the manifest's Application, opens on the login choice.
 * The README's start command runs this class; it leaves target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void launcherOpensOnTheLoginChoice() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(context instanceof MyApplication);
        // Camera and record-audio permissions are granted before the launcher is built, so any
        // permission check made during its startup sees them as already held.
        Shadows.shadowOf((android.app.Application) context)
                .grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class name is taken from the resolved launch intent, so the test follows whatever
        // the manifest declares as launcher; asSubclass throws ClassCastException if that class is
        // not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Runs queued main-looper work, such as posted fragment transactions, so the fragment list
        // read below is the committed one.
        ShadowLooper.idleMainLooper();

        List<Fragment> fragments = ((AppCompatActivity) activity).getSupportFragmentManager().getFragments();
        assertEquals(1, fragments.size());
        assertTrue(fragments.get(0) instanceof LoginChooseFragment);
        assertTrue(fragments.get(0).isVisible());

        View root = activity.getWindow().getDecorView();
        // The decor view's size comes from the layout done during setup; a zero width or height
        // would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the target directory must already
        // exist or FileOutputStream throws; the quality argument has no effect for lossless PNG.
        try (FileOutputStream out = new FileOutputStream(new File("target", "start.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Showing: " + activity.getClass().getName() + " / "
                + fragments.get(0).getClass().getSimpleName());
    }
}
