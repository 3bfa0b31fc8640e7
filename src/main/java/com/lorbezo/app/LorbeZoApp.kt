/*
 * Keeps the running Application object in a static property, set during process startup.
 */
package com.lorbezo.app

import android.app.Application

class LorbeZoApp : Application() {

    companion object {
        lateinit var instance: LorbeZoApp
            private set
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
    }
}
