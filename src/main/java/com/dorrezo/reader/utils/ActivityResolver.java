/*
 * Lists the package names of activities that can handle an Intent, as PackageManager reports them
 * with MATCH_DEFAULT_ONLY, in query order; a package with two matching activities appears twice.
 */
package com.dorrezo.reader.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ActivityResolver {
    public static List<String> queryActivityPackages(Context context, Intent intent) {
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        List<String> packages = new ArrayList<>();
        // No match returns Collections.emptyList(), which cannot be modified.
        if (resolveInfos.isEmpty()) {
            return Collections.emptyList();
        }
        for (ResolveInfo info : resolveInfos) {
            packages.add(info.activityInfo.packageName);
        }
        return packages;
    }
}
