/*
 * Application subclass whose onCreate only defers to the base class.
 */
package com.cybefen.rxhj

import android.app.Application

class App : Application() {

    override fun onCreate() {
        super.onCreate()
    }

}
