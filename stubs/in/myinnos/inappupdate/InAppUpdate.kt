// Stand-in for the InAppUpdate helper library (in.myinnos.inappupdate), which no registry here
// serves. It hands on to the served Play app-update library. Written in Kotlin because "in" is a
// Java keyword, so this package cannot be declared in a Java source.
package `in`.myinnos.inappupdate

import android.app.Activity
import android.content.IntentSender
import android.util.Log
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability

object InAppUpdate {

    private const val REQUEST_CODE_IMMEDIATE_UPDATE = 5301

    /** Starts an immediate update when one is available and allowed. */
    @JvmStatic
    fun setImmediateUpdate(appUpdateManager: AppUpdateManager, activity: Activity) {
        appUpdateManager.appUpdateInfo.addOnSuccessListener { info ->
            if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                && info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)
            ) {
                startImmediateUpdate(appUpdateManager, info, activity)
            }
        }
    }

    /** Resumes an immediate update that was started and left unfinished. */
    @JvmStatic
    fun setImmediateUpdateOnResume(appUpdateManager: AppUpdateManager, activity: Activity) {
        appUpdateManager.appUpdateInfo.addOnSuccessListener { info ->
            if (info.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                startImmediateUpdate(appUpdateManager, info, activity)
            }
        }
    }

    private fun startImmediateUpdate(appUpdateManager: AppUpdateManager, info: AppUpdateInfo, activity: Activity) {
        try {
            appUpdateManager.startUpdateFlowForResult(
                info, AppUpdateType.IMMEDIATE, activity, REQUEST_CODE_IMMEDIATE_UPDATE
            )
        } catch (e: IntentSender.SendIntentException) {
            Log.e("InAppUpdate", "Immediate update flow could not start", e)
        }
    }
}
