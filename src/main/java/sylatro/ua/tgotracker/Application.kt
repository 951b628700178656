/*
 * Sets up Firebase and a Realm database named after the app at schema version 5. It then builds
 * the API service from the build's server URL and keeps it in the app's GlobalData, where the
 * activities read it.
 */
package sylatro.ua.tgotracker

import com.google.firebase.FirebaseApp

import io.realm.FieldAttribute
import io.realm.Realm
import io.realm.RealmConfiguration

import java.util.Date

import sylatro.ua.apiservice.initializer.ApiServiceInitializer
import sylatro.ua.tgotracker.helper.GlobalData
import sylatro.ua.tgotracker.network.Api

class Application : android.app.Application() {

    override fun onCreate() {
        super.onCreate()
        FirebaseApp.initializeApp(this)

        Realm.init(this)
        val realmConfiguration = RealmConfiguration.Builder()
                .name(getString(R.string.app_name))
                .schemaVersion(5)
                .migration { realm, oldVersion, newVersion ->
                    realm.schema.create("LogModel")
                            ?.addField("log", String::class.java)
                            ?.addField("id", Int::class.java, FieldAttribute.PRIMARY_KEY)
                            ?.addField("date", Date::class.java)
                            ?.setRequired("date", true)
                }
                .build()
        // Opening an instance here makes any pending migration run at startup rather than on first
        // use.
        Realm.getInstance(realmConfiguration)
        Realm.setDefaultConfiguration(realmConfiguration)
        // init throws InitException if SERVER_URL is empty or invalid, and that stops the
        // application from starting.
        GlobalData.apiService = ApiServiceInitializer.init(BuildConfig.SERVER_URL).create(Api::class.java)
    }
}
