/*
 * Wraps two platform calls that changed with API level: setting a view's background, and reading
 * the total bytes of the file system holding a directory. Each picks the newer method when the
 * running SDK has it.
 */
package com.gardenor.util.device;

import android.annotation.TargetApi;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.StatFs;
import android.view.View;

import java.io.File;

public final class DeviceUtils {

    public static void setBackground(final View v, final Drawable background) {
        // View.setBackground exists from API 16; older releases only have setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackgroundCompat(v, background);
        } else {
            //noinspection deprecation
            v.setBackgroundDrawable(background);
        }
    }

    @TargetApi(value = 16)
    private static void setBackgroundCompat(final View v, final Drawable background) {
        v.setBackground(background);
    }

    @SuppressWarnings({"ConstantConditions", "deprecation"})
    public static long getStorageCapacity(final File rootDirectory) {
        final long total;
        // A null directory reports zero capacity instead of building a StatFs.
        if (rootDirectory == null) {
            total = 0;
        } else {
            final StatFs stat = new StatFs(rootDirectory.getAbsolutePath());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                total = getStatFsCapacity(stat);
            } else {
                // The int counts are widened to long before multiplying, so 4,000,000 blocks of
                // 4096 bytes give 16,384,000,000 rather than an int overflow.
                final long blockCount = stat.getBlockCount();
                final long blockSize = stat.getBlockSize();
                total = blockCount * blockSize;
            }
        }
        return total;
    }

    @TargetApi(18)
    private static long getStatFsCapacity(final StatFs stat) {
        return stat.getBlockCountLong() * stat.getBlockSizeLong();
    }
}
