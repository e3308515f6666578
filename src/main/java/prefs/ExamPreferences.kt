package prefs

import android.content.Context

/**
 * The app's own SharedPreferences. An activity builds this in a field initialiser, before it has
 * a base context, so the file is opened on first use.
 */
class ExamPreferences(private val context: Context) {

    private val preferences by lazy { context.getSharedPreferences("exam", Context.MODE_PRIVATE) }

    fun putLong(key: String, value: Long) = preferences.edit().putLong(key, value).apply()

    fun getLong(key: String): Long = preferences.getLong(key, 0L)
}
