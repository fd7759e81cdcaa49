// The start command's run of the app: Robolectric as the device, the in-memory backend of stubs/host as the server.
package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.firebase.provider.FirebaseInitProvider;
import com.squareup.picasso.PicassoProvider;

import net.mivanor.utilities.AuthStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import backend.Backend;

/**
 * Not a unit test (no *Test suffix, so surefire skips it): run by {@link Launch} to start the app against the
 * in-memory backend, follow the splash to the next screen, print what shows and save a PNG of its window.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void run() throws Exception {
        Backend backend = Backend.shared();
        Robolectric.buildContentProvider(PicassoProvider.class).create();
        Robolectric.buildContentProvider(FirebaseInitProvider.class).create();
        Context ctx = RuntimeEnvironment.getApplication();
        if (Boolean.getBoolean("start.loggedIn")) {
            Backend.Login login = backend.createUser("demo@example.com", "secret1", "Demo", "Parent", "mother");
            AuthStore auth = AuthStore.getInstance(ctx);
            auth.setToken(login.token);
            auth.setUserId(login.userId);
            auth.setEmail(login.email);
        }

        Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        if (launch == null) throw new IllegalStateException("no launcher activity in AndroidManifest.xml");
        Activity activity = start(launch);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600)); // past the 1.5 s splash
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next != null) activity = start(next);

        // Let the network calls come back: stop once the backend has been quiet for 0.5 s (at most 5 s).
        long begin = System.currentTimeMillis();
        int seen = -1, quiet = 0;
        while (System.currentTimeMillis() - begin < 5000 && quiet < 10) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            int count = backend.requestCount();
            quiet = count == seen ? quiet + 1 : 0;
            seen = count;
        }

        System.out.println("Showing " + activity.getClass().getName());
        if (activity instanceof FragmentActivity) {
            printFragments(((FragmentActivity) activity).getSupportFragmentManager().getFragments(), "  ");
        }
        View decor = activity.getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bmp));
        File out = new File(System.getProperty("screenshot", "target/screenshot.png")).getAbsoluteFile();
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("Screenshot " + decor.getWidth() + "x" + decor.getHeight() + ": " + out);
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void printFragments(List<Fragment> fragments, String indent) {
        for (Fragment f : fragments) {
            System.out.println(indent + f.getClass().getSimpleName() + (f.isVisible() ? "" : " (not visible)"));
            if (f.isAdded()) printFragments(f.getChildFragmentManager().getFragments(), indent + "  ");
        }
    }
}
