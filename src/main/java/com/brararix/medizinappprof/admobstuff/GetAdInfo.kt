/*
 * Reads the device's advertising id from Google Play services on an IO coroutine, stores it in
 * Prefs and logs whether limit ad tracking is on. Prefs is the only state shared between that
 * coroutine and callers of getAdId, which read back whatever value Prefs holds. Errors from Play
 * services, or a null id, are caught and printed, and then nothing new is stored.
 */
package com.brararix.medizinappprof.admobstuff

import android.content.Context
import android.util.Log
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.brararix.medizinappprof.utils.Prefs
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class GetAdInfo(context: Context){
    var mContext = context;
    private var prefs : Prefs = Prefs(mContext)


    fun getAdId(): String? {
        // These locals are captured and changed only inside the coroutine; the method's own result
        // comes from Prefs.
        var idInfo: AdvertisingIdClient.Info? = null
        var adId = ""
        // The id is fetched in the background; the value returned below is the one stored earlier
        CoroutineScope(Dispatchers.IO).launch {
            // A new CoroutineScope is made on each call and is not kept, so nothing here can
            // cancel or await the fetch.
            try {
                idInfo = AdvertisingIdClient.getAdvertisingIdInfo(mContext)
                // If Play services returns no id, the !! throws a NullPointerException that is
                // caught below, so setAdIdValue is skipped and the earlier stored id remains.
                adId = idInfo!!.id!!
                Log.e("MAlert","Your getiad id is "+ adId);
                prefs.setAdIdValue(adId)
                if(idInfo!!.isLimitAdTrackingEnabled){
                    Log.e("MAlert","Limit Ad Tracking is enabled")
                }else Log.e("MAlert","Limit Ad Tracking is not enabled")
            } catch (e: IOException) {
                e.printStackTrace()
            } catch (e: GooglePlayServicesNotAvailableException) {
                e.printStackTrace()
            } catch (e: GooglePlayServicesRepairableException) {
                e.printStackTrace()
            } catch (e: NullPointerException) {
                e.printStackTrace()
            }
            // Runs on the main thread after the fetch, whether it succeeded or not; with a null
            // idInfo the !! below throws and the generic catch prints it.
            withContext(Dispatchers.Main) {
                Log.e("MAlert","Your obtained adxxx id is "+ adId);
                try{
                    if(idInfo!=null){
                        Log.e("MAlert","Your ad id idinfo is "+ adId);
                    }else{Log.e("MAlert","Idinfo is null ")}
                    if(idInfo!!.isLimitAdTrackingEnabled){
                        Log.e("MAlert","Limit Ad Tracking is enabled")
                    }else Log.e("MAlert","Limit Ad Tracking is not enabled")
                }catch (e: Exception){
                    e.printStackTrace()
                }

            }
        }
        Log.e("MAlert","Returning ad id is now " + prefs.getAdIdValue())
        return prefs.getAdIdValue()
    }

}
