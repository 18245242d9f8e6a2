/*
 * Shows the about screen and fills its version field by formatting the installed package's
 * versionName into the version_label string resource. getPackageInfo looks up this app's own
 * package.
 */
package com.brararix.medizinappprof

import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

class AboutActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        findViewById<TextView>(R.id.about_version).text = getString(
            R.string.version_label,
            packageManager.getPackageInfo(packageName, 0).versionName
        )
    }
}
