/*
 * Opens a chooser for a support email to a validated address, prefilling the subject and a body
 * formatted from a string resource with device and app details.
 */
package com.gardenor.util.email;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Patterns;

import com.gardenor.util.R;
import com.gardenor.util.apps.AppsUtil;

import java.util.Locale;

public final class EmailUtils {

    public static void sendEmail(Context context, String email, String subject) {
        // An empty or malformed address, or an empty subject, makes the call return without
        // starting anything.
        if (TextUtils.isEmpty(email) || !Patterns.EMAIL_ADDRESS.matcher(email).matches() || TextUtils.isEmpty(subject)) {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setType("message/rfc822");
        intent.setData(Uri.parse("mailto:" + email));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);

        //noinspection ConstantConditions
        PackageInfo packageInfo = AppsUtil.getPackageInfo(context);
        // The values fill the resource's placeholders in this order: model, SDK level, version
        // shown as name then code in parentheses (e.g. "1.2 (12)"), then the default locale's
        // language and country.
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(
                R.string.support_mail_body,
                // Android
                Build.MODEL,
                Build.VERSION.SDK_INT,
                packageInfo.versionName + " (" + packageInfo.versionCode + ")",
                Locale.getDefault().getDisplayLanguage(),
                Locale.getDefault().getDisplayCountry()
        ));
        Intent chooser = Intent.createChooser(intent, context.getString(R.string.contact_us));
        // Starting an activity from a context that is not an activity requires a new task.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
