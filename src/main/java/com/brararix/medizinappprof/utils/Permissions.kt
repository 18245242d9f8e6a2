/*
 * Static permission helpers, exposed to Java through JvmField and JvmStatic. They provide
 * permission arrays to request, a check that every given permission is granted, and a prompt for
 * exact-alarm access.
 */
package com.brararix.medizinappprof.utils

import android.Manifest
import android.app.Activity
import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings

import androidx.core.content.ContextCompat

object Permissions {

    @JvmField
    val PERMISSIONS = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    @JvmField
    val PERMISSIONSNOTIFICATION = arrayOf(Manifest.permission.POST_NOTIFICATIONS)

    /**
     * True from Android 11 (R) on, where the storage permissions are not requested.
     */
    @JvmStatic
    fun writePermissionoverR(context: Context): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
    }

    @JvmStatic
    fun hasPermissions(context: Context, vararg permissions: String): Boolean {
        // all is true for an empty list, so calling with no permissions returns true.
        return permissions.all {
            ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
        }
    }

    /**
     * From Android 12 (S) on, opens the exact-alarm settings screen when exact alarms are not
     * allowed.
     */
    @JvmStatic
    fun checkExactAlarm(context: Context, activity: Activity) {
        // Before Android 12, exact alarms need no grant and canScheduleExactAlarms does not exist,
        // so nothing happens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            if (!alarmManager.canScheduleExactAlarms()) {
                // The settings page is only opened; the result is not awaited, so callers must
                // check again when the user returns.
                activity.startActivity(
                    Intent(
                        Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM,
                        Uri.parse("package:" + context.packageName)
                    )
                )
            }
        }
    }
}
