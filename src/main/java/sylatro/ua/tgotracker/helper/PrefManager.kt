package sylatro.ua.tgotracker.helper

import android.content.Context
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import sylatro.ua.tgotracker.network.response.User

/**
 * Stores the signed-in user as Gson JSON under one key in a private SharedPreferences file.
 * Saving, loading and clearing all open that same file and key.
 */
object PrefManager {

    private const val USER_FILE_KEY = "user_file_key_neurosys.tgotracker"
    private const val USER_KEY = "user_key_neurosys.tgotracker"

    private val gson: Gson = GsonBuilder().create()

    /**
     * apply() commits in memory and writes to disk in the background, so this returns before the
     * write ends.
     */
    fun saveUser(context: Context, user: User) =
            context.getSharedPreferences(USER_FILE_KEY, Context.MODE_PRIVATE)
                    .edit()
                    .putString(USER_KEY, gson.toJson(user))
                    .apply()

    fun loadUser(context: Context): User? =
            gson.fromJson(
                    context.getSharedPreferences(USER_FILE_KEY, Context.MODE_PRIVATE)
                            .getString(USER_KEY, ""),
                    User::class.java
            )

    /**
     * Forgets the saved user, so the next start opens the login screen.
     */
    fun clearUser(context: Context) =
            context.getSharedPreferences(USER_FILE_KEY, Context.MODE_PRIVATE)
                    .edit()
                    .remove(USER_KEY)
                    .apply()

}
