// Stand-in for android.support.v4.app.FragmentActivity of the pre-AndroidX support library. The real class
// is served (com.android.support:support-fragment) but drags the whole pre-AndroidX support library in,
// whose resources clash with AndroidX. Glide 3.7.0 names this type in Glide.with overloads and tests
// `instanceof FragmentActivity` at run time; the app's activities are never one, so Glide takes its
// android.app.Activity path.
package android.support.v4.app;

import android.app.Activity;

/**
 * Type-only stand-in: present so Glide 3.7.0's signatures resolve and its instanceof test runs.
 */
public class FragmentActivity extends Activity {
}
