/*
 * Activity that inflates the settings layout and adds no state, listeners or logic of its own.
 */
package com.velranex.trackd.Login

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.velranex.trackd.R

class SettingsActtivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings_acttivity)
    }
}
