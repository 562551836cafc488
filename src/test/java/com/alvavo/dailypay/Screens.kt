package com.alvavo.dailypay

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.alvavo.dailypay.utils.NoFastClickUtils
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.robolectric.shadows.ShadowToast
import java.net.HttpURLConnection
import java.net.URL
import org.robolectric.RuntimeEnvironment
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.nio.ByteBuffer
import java.time.Duration

/** Test helpers: start the app as the launcher does, follow the screens it opens, read what they show. */
object Screens {
    val app: Application get() = RuntimeEnvironment.getApplication()

    /**
     * For classes in native graphics: Robolectric's native runtime looks up java.nio's buffer classes once, on first
     * use, and aborts the JVM when that lookup fails on a worker thread (seen with Glide's decodes); a first use on
     * the test's own thread settles them.
     */
    fun nativeGraphics() = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4))

    /** Runs the main looper for the given time, as the device's clock would pass. */
    fun pass(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** The launcher's intent for this package, resolved from the manifest. */
    fun launch(): Activity {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** Starts the activity the app asked for last (through startActivity), as the system would. */
    fun next(): Activity? {
        val intent = shadowOf(app).nextStartedActivity ?: return null
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** The class of the activity started last, without starting it. */
    fun started(): Intent? = shadowOf(app).nextStartedActivity

    /** Texts of the shown text views under a view, in layout order. */
    fun texts(v: View): List<String> = when {
        !v.isShown -> emptyList()
        v is TextView -> listOf(v.text.toString()).filter { it.isNotBlank() }
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    fun texts(a: Activity) = texts(a.window.decorView)

    /** The text of the last toast shown. */
    fun toast(): String = ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.toast_text).text.toString()

    /** Lets the main looper run until [done] holds, while answers arrive from the network. */
    fun until(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /** A later start (consent given, guide seen) from the launcher to the login screen. */
    fun toLogin(): Activity {
        app.getSharedPreferences("isFirstUse", 0).edit().putBoolean("isFirstUse", false).putBoolean("agree", true).commit()
        app.getSharedPreferences("isfirst", 0).edit().putBoolean("FIRST", false).commit()
        launch()
        pass(2500)
        return next()!!
    }

    /** A tap as a person makes it, more than a second after the last one (the app's fast-tap guard counts real time). */
    fun tap(v: View) {
        NoFastClickUtils::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.set(NoFastClickUtils, 0L)
        v.performClick()
    }

    /** Types an account on the login screen and presses login. */
    fun logIn(login: Activity, user: String, password: String) {
        login.findViewById<EditText>(R.id.etUser).setText(user)
        login.findViewById<EditText>(R.id.etPassword).setText(password)
        login.findViewById<CheckBox>(R.id.cbProtocol).isChecked = true
        tap(login.findViewById<View>(R.id.tv_login))
    }

    /** Waits for the next screen the app opens, and opens it. */
    fun nextOpened(): Activity {
        until { shadowOf(app).peekNextStartedActivity() != null }
        return next()!!
    }

    /** From the launcher through sign-in with the seeded boss account to the screen it opens. */
    fun signIn(user: String = "13800138000", password: String = "123456"): Activity {
        resetStandin()
        logIn(toLogin(), user, password)
        return nextOpened()
    }

    /** The stand-in server's whole state (stubs/server), and its reset to the seed. */
    fun standin(): JsonObject = JsonParser.parseString(admin("GET", "state")).asJsonObject

    fun resetStandin() = admin("POST", "reset")

    private fun admin(method: String, what: String): String {
        val c = URL("https://api.paygate.example/__standin/$what").openConnection() as HttpURLConnection
        c.requestMethod = method
        return c.inputStream.bufferedReader().readText()
    }
}

/** The text a screen's (or a row's) view shows. */
fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()
