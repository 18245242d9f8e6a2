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

object GetInfo {
    fun getAdId(context: Context):String?{
        var adId =""
        val prefs = Prefs(context)
        // The advertising ID lookup blocks, so it runs on an IO coroutine; this method returns
        // without waiting for it, with the id stored by an earlier lookup.
        val mCoroutine = CoroutineScope(Dispatchers.IO)
        mCoroutine.launch {
            var idInfo: AdvertisingIdClient.Info? = null
            try {
                idInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
                // A null id throws here and falls to the generic catch, so nothing is stored.
                adId = idInfo.id!!
                Log.e("MAlert", "Your getiad id is $adId")
                // The stored value is what InterstitAdvertising compares when it builds ad
                // requests.
                prefs.setAdIdValue(adId)
                val isLat = idInfo.isLimitAdTrackingEnabled
                if (isLat){
                    Log.e("MAlert","Limit Ad Tracking is enabled")
                }else{
                    Log.e("MAlert","Limit Ad Tracking is not enabled")
                }
            } catch (e: IOException) {
                e.printStackTrace()
            } catch (e: GooglePlayServicesNotAvailableException) {
                e.printStackTrace()
            } catch (e: GooglePlayServicesRepairableException) {
                e.printStackTrace()
            } catch (e: Exception){
                e.printStackTrace()
            }
        }
Log.e("MAlert", "Returning ad id is $adId")
       return prefs.getAdIdValue()
    }
}
