/*
 * Process-wide singleton that counts onCreate calls minus onDestroy calls and remembers whether
 * onResume or onPause ran last. MyFcmListenerService and NotificationHandleReceiver read both
 * values to decide how to react to a push.
 */
package net.mivanor.utilities;

public class ActivityHelper {
    private static ActivityHelper sInstance = new ActivityHelper();

    public static ActivityHelper getInstance() {
        return sInstance;
    }

    public int activeActivities = 0;
    public boolean lastStateActive = false;

    /**
     * Resets only the count; lastStateActive keeps its value.
     */
    public void clear() {
        activeActivities = 0;
    }

    public void onCreate() {
        activeActivities++;
    }
    public void onDestroy() {
        activeActivities--;
    }

    public int getActiveActivities() {
        return activeActivities;
    }

    public void onResume() {
        lastStateActive = true;
    }
    public void onPause() {
        lastStateActive = false;
    }

    public boolean isLastStateActive() {
        return lastStateActive;
    }

}
