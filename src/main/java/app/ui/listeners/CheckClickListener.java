/*
 * Click handler for the main screen's check button that decides whether the user may go on to
 * TokenActivity. It reads MainActivity state: latestVersion, where 0 means no version is known
 * yet, the restrictedPackages list, and cheatDelayUntil, a time in milliseconds. Missing data is
 * requested from the activity. The listed packages are then probed through the package manager.
 * The click ends by opening TokenActivity, showing a countdown toast, or reporting an update, an
 * installed restricted app or a failed fetch.
 */
package app.ui.listeners;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import app.databinding.MainActivityBinding;

import kotlin.jvm.internal.Intrinsics;

import com.elsavo.examora.R;
import com.elsavo.examora.ui.main.MainActivity;
import com.elsavo.examora.ui.token.TokenActivity;

import java.util.Arrays;

public final class CheckClickListener implements View.OnClickListener {
    public final MainActivityBinding binding;
    public final MainActivity activity;

    @Override
    public final void onClick(final View view) {
        Intrinsics.checkNotNullParameter(this.activity, "this$0");
        Intrinsics.checkNotNullParameter(this.binding, "$this_apply");
        // With no known version, a version check starts. If the package list is also empty, a
        // reload is posted 500 ms later through MainDelayedRunnable with mode 1.
        if (this.activity.latestVersion == 0) {
            this.activity.checkVersion();
            if (this.activity.restrictedPackages.isEmpty()) {
                new Handler(this.activity.getMainLooper()).postDelayed(new MainDelayedRunnable(this.activity, 1), 500L);
            }
        }
        else if (this.activity.restrictedPackages.isEmpty()) {
            this.activity.loadRestrictedPackages();
        }
        // True as soon as one package of the restricted list is installed
        boolean installed = false;
        // getPackageInfo throws NameNotFoundException for an absent package, so only a normal
        // return counts as installed. An empty list leaves installed false.
        for (final String packageName : this.activity.restrictedPackages) {
            try {
                this.activity.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
                installed = true;
                break;
            }
            catch (PackageManager.NameNotFoundException ex) {
            }
        }
        // Moving on requires all of the following: the delay has expired, the known version is at
        // most 22, the list is non-empty and none of its packages is installed.
        if (System.currentTimeMillis() > this.activity.cheatDelayUntil && 22 >= this.activity.latestVersion && this.activity.latestVersion != 0) {
            if (!this.activity.restrictedPackages.isEmpty()) {
                if (!installed) {
                    this.binding.checkButton.setEnabled(false);
                    this.activity.startActivity(new Intent(this.activity, TokenActivity.class));
                    this.activity.finish();
                    return;
                }
            }
        }
        if (System.currentTimeMillis() < this.activity.cheatDelayUntil) {
            // The remaining time is rounded up to whole seconds by adding 1 after integer
            // division, then split into minutes and seconds. For example, 125,400 ms left gives
            // 126 s, shown as 2 and 6.
            final long showTime = (this.activity.cheatDelayUntil - System.currentTimeMillis()) / 1000 + 1L;
            final long min = showTime / 60;
            final long sec = showTime - 60L * min;
            final String string = this.activity.getString(R.string.cheat_delay_message);
            Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.cheat_delay_message)");
            final MainActivity activity = this.activity;
            final String format = String.format(string, Arrays.copyOf(new Object[] { min, sec }, 2));
            Intrinsics.checkNotNullExpressionValue(format, "format(format, *args)");
            Toast.makeText(activity, format, Toast.LENGTH_SHORT).show();
        }
        else {
            // Both reports can fire in one click when the version is above 22 and a restricted
            // package is installed.
            if (this.activity.latestVersion != 0) {
                if (!this.activity.restrictedPackages.isEmpty()) {
                    if (this.activity.latestVersion > 22) {
                        this.activity.onUpdateRequired();
                    }
                    if (installed) {
                        this.activity.onRestrictedAppInstalled();
                    }
                }
            }
            // Each missing piece of data is requested again and reported with its own toast. A
            // non-empty list ends the handler at the next check, before the package toast.
            if (this.activity.latestVersion == 0) {
                this.activity.checkVersion();
                Toast.makeText(this.activity, this.activity.getString(R.string.check_version_fail_message), Toast.LENGTH_SHORT).show();
            }
            if (!this.activity.restrictedPackages.isEmpty()) {
                return;
            }
            this.activity.loadRestrictedPackages();
            Toast.makeText(this.activity, this.activity.getString(R.string.check_restricted_fail_message), Toast.LENGTH_SHORT).show();
        }
    }

    public CheckClickListener(MainActivityBinding binding, MainActivity activity) {
        this.activity = activity;
        this.binding = binding;
    }
}
