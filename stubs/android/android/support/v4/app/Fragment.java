// Stand-in for android.support.v4.app.Fragment of the pre-AndroidX support library. The real class is
// served (com.android.support:support-fragment) but drags the whole pre-AndroidX support library in,
// whose resources clash with AndroidX. Glide 3.7.0's public API names this type (Glide.with overloads),
// so javac needs it to resolve Glide.with(...); the app never passes one.
package android.support.v4.app;

/**
 * Type-only stand-in: present so Glide 3.7.0's signatures resolve.
 */
public class Fragment {
}
