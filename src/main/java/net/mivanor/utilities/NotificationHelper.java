/*
 * Static helpers for dialogs, toasts and API error display. Every ask overload funnels into the
 * seven-argument string version. That version builds an AlertDialog with only the buttons whose
 * string resource id is nonzero, and reports the clicked button's id to the listener. The
 * resource-id variants resolve text first and drop the call if either id is 0. alert shows a
 * single OK dialog, and showResponseError parses an error body before choosing which text to show.
 */
package net.mivanor.utilities;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;

import java.io.IOException;

import net.mivanor.R;
import net.mivanor.model.api.ApiResponse;
import net.mivanor.model.api.Message;

import okhttp3.ResponseBody;

public class NotificationHelper {

    /**
     * Receives the string resource id of the clicked button, or 0 when the dialog is dismissed.
     */
    public interface OnButtonClick {
        void onButtonClick(@StringRes int buttonRes);
    }

    public static void ask(final Context context,
                           @StringRes int titleRes,
                           @StringRes int messageRes,
                           @StringRes final int negativeButton,
                           @StringRes final int positiveButton,
                           final OnButtonClick listener) {

        // 0 for the neutral button leaves that button off the dialog.
        ask(context, titleRes, messageRes, negativeButton, positiveButton, /*neutralButton*/0, listener);
    }

    public static void ask(final Context context,
                           String title,
                           String message,
                           @StringRes final int negativeButton,
                           @StringRes final int positiveButton,
                           final OnButtonClick listener) {

        ask(context, title, message, negativeButton, positiveButton, /*neutralButton*/0, listener);
    }

    public static void ask(final Context context,
                           @StringRes int titleRes,
                           @StringRes int messageRes,
                           @StringRes final int negativeButton,
                           @StringRes final int positiveButton,
                           @StringRes final int neutralButton,
                           final OnButtonClick listener) {
        // A resource id of 0 counts as no text, so no dialog appears; a null context also aborts
        // silently, and the listener is never called.
        if (context == null || titleRes == 0 || messageRes == 0) {
            return;
        }
        ask(context, context.getString(titleRes), context.getString(messageRes), negativeButton, positiveButton, neutralButton, listener);
    }

    public static void ask(final Context context,
                           String title,
                           String message,
                           @StringRes final int negativeButton,
                           @StringRes final int positiveButton,
                           @StringRes final int neutralButton,
                           final OnButtonClick listener) {
        // Nothing is shown when title or message is null, and the listener is never called.
        if (context == null || title == null || message == null) {
            return;
        }

        AlertDialog.Builder alertBox = new AlertDialog.Builder(context);
        alertBox.setTitle(title);
        alertBox.setMessage(message);

        // Each button is added only for a nonzero id, and its callback returns that same id, so
        // callers can compare it with the resource they passed, e.g. android.R.string.ok.
        if (negativeButton != 0) {
            alertBox.setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        listener.onButtonClick(negativeButton);
                    }
                }
            });
        }
        if (positiveButton != 0) {
            alertBox.setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        listener.onButtonClick(positiveButton);
                    }
                }
            });
        }
        if (neutralButton != 0) {
            alertBox.setNeutralButton(neutralButton, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        listener.onButtonClick(neutralButton);
                    }
                }
            });
        }
        // A button click also dismisses the dialog, so the listener gets two calls: first the
        // button id, then 0. A back press or outside tap yields only the 0.
        alertBox.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) {
                    listener.onButtonClick(0);
                }
            }
        });

        alertBox.show();
    }

    public static void ask(final Context context,
                           @StringRes int titleRes,
                           @StringRes int messageRes,
                           @StringRes final int positiveButton,
                           final OnButtonClick listener) {

        // Only a positive button is shown.
        ask(context, titleRes, messageRes, /*negativeButton*/0, positiveButton, /*neutralButton*/0, listener);
    }

    public static void ask(final Context context,
                           String title,
                           String message,
                           @StringRes final int positiveButton,
                           final OnButtonClick listener) {

        ask(context, title, message, /*negativeButton*/0, positiveButton, /*neutralButton*/0, listener);
    }

    public static void alert(final Context context,
                             @StringRes int title,
                             @StringRes int message) {
        // No listener is passed, so the caller is not told when the dialog closes.
        ask(context, title, message, android.R.string.ok, null);
    }

    public static void alert(final Context context,
                             String title,
                             String message) {
        ask(context, title, message, /*negativeButton*/0, android.R.string.ok, null);
    }

    /**
     * A null context makes both toast overloads do nothing.
     */
    public static void toast(final Context context, @StringRes int message) {
        if (context != null) {
            toast(context, context.getString(message));
        }
    }

    public static void toast(final Context context, String message) {
        if (context != null) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns true whenever a body is present, even when parsing fails and the default texts are
     * shown. false means nothing was displayed.
     */
    public static boolean showResponseError(final Context context,
                                            ResponseBody body,
                                            @StringRes int title,
                                            @StringRes int message) {
        if (body != null) {
            try {
                // string() consumes the OkHttp body, so the body cannot be read again after this
                // call.
                ApiResponse response = ApiResponse.parse(body.string());
                if (response != null) {
                    showResponseMessage(context, response.getMessage(), title, message);
                } else {
                    alert(context, title, message);
                }
            } catch (IOException e) {
                e.printStackTrace();
                // A read failure falls back to the caller's default title and message.
                alert(context, title, message);
            }
            return true;
        }
        return false;
    }

    /**
     * Picks the text in three cases: a missing message or text shows the two default resources; a
     * failed message shows its own title and text; a successful one shows the caller's title with
     * the server's text.
     */
    public static void showResponseMessage(final Context context, final Message message,
                                           @StringRes int title, @StringRes int defText) {
        if (message == null || message.getMessage() == null) {
            alert(context, title, defText);
        } else if (! message.isSuccess()) {
            alert(context, message.getTitle(), message.getMessage());
        } else {
            alert(context, context.getString(title), message.getMessage());
        }
    }

    public static void notYetImplemented(Context context) {
        toast(context, R.string.not_yet_implemented);
    }
}
