// Stand-in for EasyPermissions 1.0.0 (pub.devrel:easypermissions): a dialog that asks the user to
// grant permissions in the system settings. Its positive button opens the app's settings screen
// (for a result with the request code); the negative button runs the given listener.
package pub.devrel.easypermissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Keeps the builder's settings and turns them into an AlertDialog on show(); a title is set only
 * when given, and unset button labels fall back to the platform's OK and Cancel.
 */
public class AppSettingsDialog {

    private final Activity activity;
    private final String rationale;
    private final String title;
    private final String positiveButton;
    private final String negativeButton;
    private final DialogInterface.OnClickListener negativeListener;
    private final int requestCode;

    private AppSettingsDialog(Builder builder) {
        activity = builder.activity;
        rationale = builder.rationale;
        title = builder.title;
        positiveButton = builder.positiveButton;
        negativeButton = builder.negativeButton;
        negativeListener = builder.negativeListener;
        requestCode = builder.requestCode;
    }

    /** Shows the dialog over the activity. */
    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setCancelable(false)
                .setMessage(rationale)
                .setPositiveButton(positiveButton != null ? positiveButton : activity.getString(android.R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                        Uri.fromParts("package", activity.getPackageName(), null));
                                if (requestCode >= 0) {
                                    activity.startActivityForResult(intent, requestCode);
                                } else {
                                    activity.startActivity(intent);
                                }
                            }
                        })
                .setNegativeButton(negativeButton != null ? negativeButton : activity.getString(android.R.string.cancel),
                        negativeListener);
        if (title != null) {
            builder.setTitle(title);
        }
        builder.show();
    }

    public static class Builder {
        private final Activity activity;
        private final String rationale;
        private String title;
        private String positiveButton;
        private String negativeButton;
        private DialogInterface.OnClickListener negativeListener;
        /**
         * Defaults to -1, so the settings screen opens with no result unless a code is set; the
         * library defaults to its own request code and always asks for a result.
         */
        private int requestCode = -1;

        public Builder(Activity activity, String rationale) {
            this.activity = activity;
            this.rationale = rationale;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setPositiveButton(String text) {
            this.positiveButton = text;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeButton = text;
            this.negativeListener = listener;
            return this;
        }

        /** The code that the settings screen's result comes back with to onActivityResult. */
        public Builder setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public AppSettingsDialog build() {
            return new AppSettingsDialog(this);
        }
    }
}
