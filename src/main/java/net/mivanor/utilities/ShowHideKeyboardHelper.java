/*
 * Detects the soft keyboard by watching global layout passes on a root view. When the window's
 * root is taller than the watched view by more than 200 dp, the keyboard counts as open.
 * onKeyboardShow and onKeyboardHide fire only on changes of state, and a listener added later is
 * told the current state at once. Listeners that throw during a broadcast are removed after the
 * pass. setListenerToRootView starts the watching, and removeListenerToRootView detaches it.
 */
package net.mivanor.utilities;

import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ShowHideKeyboardHelper {

    private View rootView;
    /**
     * Last detected state; it starts false, so a keyboard already open at attach fires a show
     * right away.
     */
    private boolean isOpened = false;
    private Set<OnSoftKeyboardListener> mKeyboardListeners = new HashSet<>();

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            updateKeyboardState();
        }
    };

    public void setListenerToRootView(View rootView) {
        if (rootView == null) {
            return;
        }
        this.rootView = rootView;
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        // Checking once at attach picks up the current state without waiting for the next layout
        // pass.
        updateKeyboardState();
    }

    private void updateKeyboardState() {

        // E.g. a root of 2000 px and a view of 1200 px give 800 px, which is converted to dp and
        // compared with 200.
        int heightDiff = rootView.getRootView().getHeight() - rootView.getHeight();
        if (Utils.dpFromPx(rootView.getContext(), heightDiff) > 200) { // if more than 200 dp, its probably a keyboard...
            // Show fires only on a closed-to-open change; further layouts while open stay silent.
            if (! isOpened){
                notifyShow();
            }
            isOpened = true;
        } else if (isOpened) {
            notifyHide();
            isOpened = false;
        }
    }

    public void removeListenerToRootView() {
        if (rootView == null) {
            return;
        }
        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        // Listeners and isOpened are kept, so a later attach resumes from the last known state.
        rootView = null;
    }

    private void notifyHide() {
        // The loop runs over a copy, so a listener may add or remove listeners from its callback;
        // failed listeners are removed after the loop.
        List<OnSoftKeyboardListener> failedListeners = new ArrayList<>();
        for (OnSoftKeyboardListener listener : new ArrayList<>(mKeyboardListeners)) {
            try {
                notifyHide(listener);
            } catch (Exception e) {
                e.printStackTrace();
                failedListeners.add(listener);
            }
        }
        for (OnSoftKeyboardListener listener : failedListeners) {
            removeSoftKeyboardListener(listener);
        }
    }

    private void notifyHide(OnSoftKeyboardListener listener) {
        listener.onKeyboardHide();
    }

    /**
     * Uses the same copy-then-remove scheme as notifyHide.
     */
    private void notifyShow() {
        List<OnSoftKeyboardListener> failedListeners = new ArrayList<>();
        for (OnSoftKeyboardListener listener : new ArrayList<>(mKeyboardListeners)) {
            try {
                notifyShow(listener);
            } catch (Exception e) {
                e.printStackTrace();
                failedListeners.add(listener);
            }
        }
        for (OnSoftKeyboardListener listener : failedListeners) {
            removeSoftKeyboardListener(listener);
        }
    }

    private void notifyShow(OnSoftKeyboardListener listener) {
        listener.onKeyboardShow();
    }

    /**
     * The new listener is called at once with the current state. Unlike in the broadcasts, an
     * exception from it reaches the caller, and the listener stays registered.
     */
    public void addSoftKeyboardListener(OnSoftKeyboardListener listener) {
        if (listener != null) {
            // A HashSet keeps one entry for a listener added twice, but each add still calls it
            // again.
            mKeyboardListeners.add(listener);
            if (isOpened) {
                notifyShow(listener);
            } else {
                notifyHide(listener);
            }
        }
    }

    public void removeSoftKeyboardListener(OnSoftKeyboardListener listener) {
        if (listener != null) {
            mKeyboardListeners.remove(listener);
        }
    }

    public boolean isKeyboardShown() {
        return isOpened;
    }

    public interface OnSoftKeyboardListener {
        void onKeyboardHide();
        void onKeyboardShow();
    }

}
