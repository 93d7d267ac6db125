/*
 * Starts FotoMaster as its host does: the launcher activity of the manifest, through Robolectric's
 * activity controller. With -Dphoto=FILE the file is handed over as the result of the OpenDocument
 * picker that pickPhotoBtn opens. What the window shows is written to -Dscreen (target/screen.png).
 * Run: mvn test -Dtest=Start [-Dphoto=FILE]. The tests reuse pick() and untilIdle().
 */
package cloud.tellevel.photomaster;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launch, 0).get(0);
        Class<? extends Activity> activityClass =
                Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        try (ActivityController<? extends Activity> controller =
                     Robolectric.buildActivity(activityClass, launch).setup()) {
            Activity activity = controller.get();
            String photo = System.getProperty("photo");
            if (photo != null) {
                pick(activity, Uri.fromFile(new File(photo)));
                untilIdle(() -> activity.findViewById(R.id.loadProgress).getVisibility() != View.VISIBLE);
            }
            View window = activity.getWindow().getDecorView();
            Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(screen));
            File out = new File(System.getProperty("screen", "target/screen.png"));
            try (OutputStream stream = new FileOutputStream(out)) {
                screen.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            System.out.println("Screen written to " + out.getAbsolutePath());
        }
    }

    /** Taps pickPhotoBtn and answers the OpenDocument picker it starts with uri (null: cancel). */
    static void pick(Activity activity, Uri uri) {
        activity.findViewById(R.id.pickPhotoBtn).performClick();
        ShadowActivity shadow = shadowOf(activity);
        Intent picker = shadow.getNextStartedActivityForResult().intent;
        shadow.receiveResult(picker, uri == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                new Intent().setData(uri));
    }

    /** Runs the main looper until done holds, for up to 20 s of background work. */
    static void untilIdle(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 2000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            Thread.sleep(10);
        }
        throw new AssertionError("Timed out");
    }
}
