package com.brararix.medizinappprof

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import org.robolectric.RuntimeEnvironment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/**
 * The app's start under Robolectric, its host here; not a test, and the test command leaves it
 * out. Robolectric makes the manifest's application; the launcher activity comes from the
 * package manager as Android would find it. Prints what the screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        val context = RuntimeEnvironment.getApplication()
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(launch.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(type, launch).setup().get()
        println("== " + activity.javaClass.simpleName + ": " + (activity as AppCompatActivity).supportActionBar?.title)
        val list = activity.findViewById<ListView>(R.id.list)
        println("reminders: " + list.count)
        for (i in 0 until list.count) {
            println("  " + texts(list.adapter.getView(i, null, list)).joinToString("  "))
        }
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let {
            println("dialog: " + texts(it.window!!.decorView).joinToString(" | "))
        }
    }

    private fun texts(view: View): List<CharSequence> = when (view) {
        is TextView -> if (view.isShown && view.text.isNotEmpty()) listOf(view.text) else listOf()
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> listOf()
    }
}
