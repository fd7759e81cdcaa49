/*
 * Static helpers with no shared state: they convert between dp and px using the display density,
 * show and hide the soft keyboard, and launch view, email and browser intents. They also format
 * times and dates in the default locale and time zone, resolve MIME types, and prepare media and
 * cache folders on storage. Others dump a Bundle as text and match display strings against word
 * lists in AppConstants. Methods that check for a null Context return early or return a fallback
 * value instead of throwing. getExternalCacheDir builds on getMediaFolder, so both make the same
 * choice between external and internal storage.
 */
package net.mivanor.utilities;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import net.mivanor.AppConstants;
import net.mivanor.R;

public class Utils {

    public static float dpFromPx(final Context context, final float px) {
        // Divides by the density, so 100 px at density 2.0 gives 50 dp; pxFromDp is the inverse.
        return px/context.getResources().getDisplayMetrics().density;
    }

    public static float pxFromDp(final Context context, final float dp) {
        // Multiplies by the same density, so 50 dp at density 2.0 gives 100 px.
        return dp*context.getResources().getDisplayMetrics().density;
    }

    public static void hideKeyboard(Context context, View view){
        // A null context or view makes the call do nothing instead of throwing.
        if(context == null || view == null){
            return;
        }
        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard(Context context, View view){
        if(context == null || view == null){
            return;
        }
        InputMethodManager imm = (InputMethodManager)
                context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Because this toggles, calling it while the keyboard is already up can hide it;
        // SHOW_FORCED asks that it stay up until it is hidden explicitly.
        imm.toggleSoftInputFromWindow(
                view.getApplicationWindowToken(),
                InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * Use context to open given url.
     */
    public static void openLink(Context context, String url){
        if(url == null || context == null){
            return;
        }

        // Uri.parse does not validate the string, so a url that no app can handle reaches the
        // catch below and is only logged.
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            context.startActivity(i);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Use context to open given url.
     */
    public static void openLink(Context context, @StringRes int websiteResId){
        if(context == null){
            return;
        }

        // Resolves the string resource and delegates, so the same no-handler behaviour applies.
        openLink(context, context.getString(websiteResId));
    }

    /**
     * Use context to send email.
     */
    public static void sendEmail(Context context, @StringRes int toEmailResId, @StringRes int subjectResId){
        if(context == null){
            return;
        }

        // The recipient goes both into the mailto Uri and into EXTRA_EMAIL; ACTION_SENDTO with a
        // mailto scheme limits the handlers to email apps.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", context.getString(toEmailResId), null));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] {context.getString(toEmailResId)});
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(subjectResId));
        try {
            context.startActivity(Intent.createChooser(intent, "Send Email"));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            // Unlike openLink, a missing handler here is also reported to the user through
            // NotificationHelper.alert.
            NotificationHelper.alert(context, R.string.failed_title, R.string.failed_to_email);
        }
    }

    /**
     * Get url of facebook page.
     */
    public static String getFacebookPageURL(Context context, @StringRes int pageNameResId) {
        if(context == null){
            return null;
        }

        String pageName = context.getString(pageNameResId);
        final int FACEBOOK_APP_MIN_VERSION_CODE = 3002850;
        // The template resource takes the page name as its format argument; the resulting web url
        // serves both as the browser fallback and inside the newer app link.
        String facebookUrl = context.getString(R.string.facebook_page_template, pageName);
        PackageManager packageManager = context.getPackageManager();
        try {
            // Throws NameNotFoundException when the package is not installed, which leads to the
            // plain web url.
            int versionCode = packageManager.getPackageInfo("com.facebook.katana", 0).versionCode;
            if (versionCode >= FACEBOOK_APP_MIN_VERSION_CODE) {
                // Newer Facebook app: open the page url inside the app
                return "fb://facewebmodal/f?href="
                        + facebookUrl;
            } else {
                // Older Facebook app: open the page by its name
                return "fb://page/" + pageName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Facebook is not installed. Open the browser
            return facebookUrl;
        }
    }

    public static String getFormattedTime(long milliseconds){
        // The calendar uses the default time zone, so the result is local time in the locale's
        // short time style.
        Calendar c = GregorianCalendar.getInstance();
        c.setTimeInMillis(milliseconds);
        return SimpleDateFormat.getTimeInstance(SimpleDateFormat.SHORT).format(c.getTime());
    }

    public static String getFormattedTime(int hour, int minutes){
        Calendar c = GregorianCalendar.getInstance();
        // Only hour and minute are replaced; the date and seconds keep their current values, which
        // the short style does not show.
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minutes);
        return SimpleDateFormat.getTimeInstance(SimpleDateFormat.SHORT).format(c.getTime());
    }

    public static String getFormattedDateTime(long milliseconds){
        Calendar c = GregorianCalendar.getInstance();
        c.setTimeInMillis(milliseconds);
        return SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.MEDIUM, SimpleDateFormat.SHORT)
                .format(c.getTime());
    }

    public static String getFormattedDateTimeOrdinal(long milliseconds){
        Calendar c = GregorianCalendar.getInstance();
        c.setTimeInMillis(milliseconds);
        // The month abbreviation comes from the raw milliseconds and the day from the calendar, so
        // the result reads month, space, ordinal day, comma, then the short time.
        String monthString = new SimpleDateFormat("MMM", Locale.getDefault()).format(milliseconds);

        return monthString + " " + OrdinalFormat.getOrdinalDay
                (c.get(Calendar.DAY_OF_MONTH)) + ", " + getFormattedTime(milliseconds);

    }

    /**
     * Get mimetype of file
     */
    public static String getMimeType(Context context, Uri uri) {
        if(context == null || uri == null){
            return null;
        }
        String mimeType;
        // For content Uris the ContentResolver reports the type, and it may return null when the
        // provider gives none.
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            ContentResolver cr = context.getContentResolver();
            mimeType = cr.getType(uri);
        } else {
            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri
                    .toString());
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.toLowerCase());
        }
        return mimeType;
    }

    /**
     * Get media folder to save file.
     * Uses external storage if available else uses app's internal folder
     */
    @NonNull
    public static String getMediaFolder(Context context){
        if(context == null){
            // Without a context a fixed path string is returned and nothing is created on disk.
            return "/storage/media";
        }

        String state;

        state = Environment.getExternalStorageState();

        // Only the mounted state uses the public Pictures directory; any other state falls back to
        // the app's internal files directory.
        if( Environment.MEDIA_MOUNTED.equals(state)){
            File photoFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            // mkdir creates only one level, so Pictures must exist before the subfolder below can
            // be made.
            if(!photoFile.exists()){
                photoFile.mkdir();
            }

            // The subfolder name comes from a string resource, giving
            // Pictures/<image_folder_name>.
            photoFile = new File(photoFile, context.getString(R.string.image_folder_name));
            if(!photoFile.exists()){
                photoFile.mkdir();
            }

            return photoFile.getAbsolutePath();
        }else{
            return context.getFilesDir().toString();
        }
    }

    public static String getMediaFileName(Context context){
        String name = "media_";
        // The name has no extension; at 1234 ms it would be media_1234.
        name +=System.currentTimeMillis();
        return  name;
    }

    @NonNull
    public static String getExternalCacheDir(Context context){
        String cacheFolder = getMediaFolder(context);
        // Ensures exactly one separator before the word cache, so a path ending in /files becomes
        // /files/cache.
        if(!cacheFolder.endsWith("/")){
            cacheFolder +="/";
        }

        cacheFolder += "cache";

        File file = new File(cacheFolder);
        // A plain file that takes the cache name is deleted so that a directory can be made in its
        // place.
        if(file.exists() && file.isFile()){
            file.delete();
        }

        if(!file.exists()){
            file.mkdir();
        }

        // An empty .nomedia file keeps the media scanner out of this folder; if creating it fails,
        // the error is only printed and the path is still returned.
        File noMedia = new File(cacheFolder, ".nomedia");
        if(!noMedia.exists()){
            try {
                noMedia.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return cacheFolder;
    }

    public static String getBundleAsString(Bundle bundle){
        if(bundle != null){
            // Writes one "key value" line per entry, with null values shown as the text null; an
            // empty bundle yields an empty string and a null bundle yields null.
            String text = "";

            for(String key : bundle.keySet()){
                Object value =bundle.get(key);
                String current = String.format(Locale.getDefault(), "%s %s", key,  (value != null ? value.toString() : "null"));
                text+=current;
                text+="\n";
            }

            return text;
        }
        return null;
    }

    public static boolean isPrimaryRole(String display){
        if(TextUtils.isEmpty(display)){
            return false;
        }

        for(String role : AppConstants.General.PRIMARY_ROLES){
            // Only the display string is lowercased, so an entry in PRIMARY_ROLES must already be
            // lowercase to ever match exactly.
            if(display.toLowerCase().equals(role)){
                return true;
            }
        }

        return false;
    }

    public static boolean isRelatedContact(String display){
        if(TextUtils.isEmpty(display)){
            return false;
        }
        for(String key :AppConstants.General.RELATED_CONTACTS_WORDS){
            // This is a substring test, so any key found anywhere in the lowercased display
            // counts, even inside a longer word.
            if(display.toLowerCase().contains(key)){
                return true;
            }
        }

        return false;
    }
}
