package ru.calratro.loverules

import android.app.Application
import ru.calratro.loverules.network.RetrofitFactory
import ru.calratro.loverules.utils.AmplitudeTracker

class LoveRulesApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        RetrofitFactory.context = this
        // Before any activity starts: AuthActivity tracks its first event in onCreate.
        AmplitudeTracker.init(this)
    }
}
