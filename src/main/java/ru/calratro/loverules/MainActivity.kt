/*
 * Hosts the signed-in screens. onCreate ties the bottom bar to the navigation host's controller
 * and registers the sign-out listener with GlobalEventInteractor. Fragments call
 * setNavViewVisibility and askNotificationPermission on this activity. After any 401, the listener
 * clears the stored token, opens AuthActivity and finishes this activity, so Back cannot return to
 * a screen that has lost its session.
 */
package ru.calratro.loverules

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.setupWithNavController
import com.google.android.material.bottomnavigation.BottomNavigationView
import ru.calratro.loverules.data.SharedPrefManager

/**
 * Hosts the navigation graph under the bottom navigation bar.
 */
class MainActivity : AppCompatActivity() {

    /**
     * Lazy, so findViewById only runs on first use, which in onCreate comes after setContentView
     * has inflated the bar.
     */
    private val navView: BottomNavigationView by lazy { findViewById(R.id.nav_view) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val navHostFragment =
            supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        navView.setupWithNavController(navHostFragment.navController)

        // A 401 from the backend signs the user out. It is reported on a network thread.
        GlobalEventInteractor.setUnauthorizedErrorListener {
            // The token is cleared before AuthActivity starts, because AuthActivity forwards
            // straight to MainActivity while a token is still stored, as MainActivityTest checks.
            runOnUiThread {
                SharedPrefManager(this).setToken(null)
                startActivity(Intent(this, AuthActivity::class.java))
                finish()
            }
        }
    }

    fun setNavViewVisibility(isVisible: Boolean) {
        navView.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    fun askNotificationPermission() {
        // POST_NOTIFICATIONS is only a runtime permission from TIRAMISU on, so older versions skip
        // the request, and a permission already granted is never asked for again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
            != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.POST_NOTIFICATIONS), 0)
        }
    }
}
