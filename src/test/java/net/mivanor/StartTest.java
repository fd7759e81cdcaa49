/*
 * Drives the splash screen and its cleanup job under Robolectric. The test seeds a stale cache
 * file and a fake media provider, starts the splash, and runs the HelperService job by hand. It
 * then checks that only the cache entry was removed. Finally it advances the main looper's clock
 * across the splash delay, first with no stored credentials and then after a sign-in.
 */
package net.mivanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;

import androidx.core.app.JobIntentService;

import java.io.File;
import java.lang.reflect.Method;
import java.time.Duration;

import net.mivanor.activities.home.HomeActivity;
import net.mivanor.activities.login.LoginActivity;
import net.mivanor.activities.splash.SplashActivity;
import net.mivanor.services.HelperService;
import net.mivanor.utilities.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Job 1: the splash waits 1.5 s, then opens login without a token and home with one; it also has the
 * cache folder cleared.
 */
public class StartTest extends AppTest {

    @Test
    public void splashOpensLoginWithoutTokenAndHomeWithOne() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File cached = new File(Utils.getExternalCacheDir(app), "old.jpg");
        assertTrue(cached.createNewFile());

        // The device's media provider, which the job asks to drop the folder's entries.
        Robolectric.buildContentProvider(MediaProvider.class).create("media");
        // The cached file's path is bound as the parameter, and the music row lies outside the
        // cache folder, so it must survive the job.
        MediaProvider.entries.execSQL("INSERT INTO files (_data) VALUES (?), ('/sdcard/Music/song.mp3')",
                new Object[]{cached.getPath()});

        Robolectric.buildActivity(SplashActivity.class).setup();
        // The device runs the job that the splash enqueued.
        boolean enqueued = false;
        // A pending job counts when its service is HelperService; the |= keeps enqueued true once
        // one is found.
        for (JobInfo pending : app.getSystemService(JobScheduler.class).getAllPendingJobs()) {
            enqueued |= pending.getService().getClassName().equals(HelperService.class.getName());
        }
        assertTrue(enqueued);
        // onHandleWork is protected in JobIntentService, so reflection with setAccessible calls it
        // directly on a created service with an empty intent.
        Method work = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        work.setAccessible(true);
        work.invoke(Robolectric.buildService(HelperService.class).create().get(), new Intent());
        assertFalse(cached.exists());
        // group_concat joins every remaining path; had the cached row survived, the result would
        // start with its path followed by a comma.
        assertEquals("/sdcard/Music/song.mp3", DatabaseUtils.stringForQuery(MediaProvider.entries,
                "SELECT group_concat(_data) FROM files", null));

        // After 1400 ms the 1.5 s delay has not passed and nothing has started; another 200 ms
        // brings the total to 1600 ms, past the delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertNull(nextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(LoginActivity.class.getName(), nextStartedActivity().getComponent().getClassName());

        // signIn stores a token, so the second splash chooses home over login.
        signIn("ann@example.com");
        Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertEquals(HomeActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
    }

    /** The part of the device's media provider that the cache clearing uses: its entries' paths. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Static, so the test can seed and read the same in-memory database that the provider's
         * onCreate made.
         */
        static SQLiteDatabase entries;
        @Override public boolean onCreate() {
            entries = SQLiteDatabase.create(null);
            entries.execSQL("CREATE TABLE files (_data TEXT)");
            return true;
        }
        /**
         * The uri is ignored; the job's selection and args go straight to the table, so only the
         * rows they match are removed.
         */
        @Override public int delete(Uri uri, String selection, String[] args) {
            return entries.delete("files", selection, args);
        }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }
}
