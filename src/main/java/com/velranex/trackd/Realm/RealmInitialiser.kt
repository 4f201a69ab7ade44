/*
 * Opens, logs in for, and tears down the process-wide synced Realm held in realmInstance, using
 * realmApp from RealmDB. getRealmInstance is the entry point: with a logged-in user it opens a
 * Realm partitioned by the stored clientId, otherwise it hands off to loginUsingApiKey, which logs
 * in and calls back into getRealmInstance. The teardown path through deleteRealmDataWithInstance,
 * getRealmInstanceAndDelete and deleteRealmData wipes local data, closes the Realm, nulls
 * realmInstance and logs the user out. initRealm must already have run so that realmApp and
 * Global's loginPref are ready.
 */
package com.velranex.trackd.Realm

import android.util.Log
import com.google.gson.Gson
import com.velranex.trackd.Realm.Models.customobjectsettings
import com.velranex.trackd.Realm.Models.userprofiles
import com.velranex.trackd.Support.Global
import com.velranex.trackd.Support.GsonUtils
import io.realm.Realm
import io.realm.RealmResults
import io.realm.mongodb.App
import io.realm.mongodb.Credentials
import io.realm.mongodb.User
import io.realm.mongodb.sync.SyncConfiguration
import org.bson.types.ObjectId
import org.json.JSONArray
import org.json.JSONException

open class RealmInitialiser {

    var realmApiKey = "YOUR_REALM_API_KEY"


    /**
     * Only acts while no Realm is open. A logged-in user goes straight to getRealmInstance.
     * Otherwise the API-key login runs asynchronously and, on success, calls getRealmInstance
     * again, which now finds the user logged in. Mode 0 only logs in, and a failed login ends the
     * chain without opening anything.
     */
    fun loginUsingApiKey(createInstance: Int) {
        if (realmInstance == null) try {
            val credentials = Credentials.apiKey(realmApiKey)
            val user = realmApp.currentUser()
            if (user != null && user.isLoggedIn) {
                if (createInstance != 0) {
                    getRealmInstance(createInstance)
                }
            } else {
                realmApp.loginAsync(credentials) { it: App.Result<User?> ->
                    if (it.isSuccess && createInstance != 0) {
                        getRealmInstance(createInstance)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun deleteRealmDataWithInstance() {
        try {
            // Together with the inner check this proceeds only for a logged-in current user: a
            // null user fails the inner check, and a logged-out user fails this one.
            if (realmApp.currentUser() == null || realmApp.currentUser()!!.isLoggedIn) {
                if (realmApp.currentUser() != null) {
                    // With no open Realm, one is opened asynchronously just so its data can be
                    // wiped; the user is logged out once that is done.
                    if (realmInstance == null){
                        getRealmInstanceAndDelete()
                    } else {
                        deleteRealmData()
                        realmApp.currentUser()?.logOut()
                    }
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Requires realmInstance to be non-null. Clearing it after close makes the next
     * getRealmInstance() open a new Realm instead of returning the closed one.
     */
    fun deleteRealmData(){
        realmInstance!!.executeTransaction { realm -> realm.deleteAll() }
        realmInstance!!.close()
        realmInstance = null
    }

    /**
     * Builds the same configuration that getRealmInstance builds inline: the current user, which
     * must be non-null, plus the stored clientId as the ObjectId partition, waiting for the
     * server's initial data on open.
     */
    fun getRealmConfig(): SyncConfiguration {
        val clientId = Global.loginPref.getString("clientId", "no")
        val partitionValue = ObjectId(clientId)
        val config = SyncConfiguration.Builder(
            realmApp.currentUser()!!,
            partitionValue
        ).allowWritesOnUiThread(true).waitForInitialRemoteData().build()
        return config
    }

    // createInstance: 1 = open asynchronously, 2 = open asynchronously and close again, 3 = open synchronously
    fun getRealmInstance(createInstance: Int) {
        // Does nothing when a Realm is already open or the mode is 0. With no logged-in user it
        // defers to loginUsingApiKey, which comes back here after logging in.
        try {
            if (realmApp.currentUser() != null && realmApp.currentUser()!!.isLoggedIn) {
                if (createInstance != 0) {
                    if (realmInstance == null) {
                        val clientId = Global.loginPref.getString("clientId", "no")
                        // A clientId that is not a valid ObjectId string makes this throw, which
                        // the catch below logs, leaving realmInstance null.
                        val partitionValue = ObjectId(clientId)

                        when(createInstance){
                            1, 2 -> {
                                // Until onSuccess runs, realmInstance stays null.
                                Realm.getInstanceAsync(
                                    SyncConfiguration.Builder(
                                        realmApp.currentUser()!!,
                                        partitionValue
                                    ).allowWritesOnUiThread(true).waitForInitialRemoteData().build(),
                                    object : Realm.Callback() {
                                        override fun onSuccess(realm: Realm) {
                                            realmInstance = realm
                                            // Mode 2 closes the Realm and clears realmInstance, so
                                            // later calls open a fresh one.
                                            if (createInstance == 2){
                                                realmInstance?.close()
                                                realmInstance = null
                                            }
                                        }

                                        // On failure realmInstance stays null, so a later call
                                        // tries to open again.
                                        override fun onError(exception: Throwable) {
                                            super.onError(exception)
                                            Log.e("kgdjl","hi")
                                        }
                                    }
                                )
                            }
                            3 -> {
                                val configConfig: SyncConfiguration =
                                    SyncConfiguration.Builder(
                                        realmApp.currentUser()!!,
                                        partitionValue
                                    ).allowWritesOnUiThread(true).waitForInitialRemoteData().build()
                                // Blocks the calling thread until the Realm is open, including the
                                // initial download requested above, so RealmDB's
                                // getRealmInstance() can return realmInstance right after this
                                // call.
                                realmInstance = Realm.getInstance(configConfig)
                                Log.e("hello","hello")
                            }
                        }
                    }
                }
            } else {
                loginUsingApiKey(createInstance)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Opens a Realm only to wipe it, storing it in realmInstance because deleteRealmData works on
     * that field. Success, error and an exception while starting all end in logOut, so the user is
     * logged out however the open goes.
     */
    fun getRealmInstanceAndDelete() {
        try {
            val clientId = Global.loginPref.getString("clientId", "no")
            val partitionValue = ObjectId(clientId)
            Realm.getInstanceAsync(
                SyncConfiguration.Builder(
                    realmApp.currentUser()!!,
                    partitionValue
                ).allowWritesOnUiThread(true).waitForInitialRemoteData().build(),
                object : Realm.Callback() {
                    override fun onSuccess(realm: Realm) {
                        realmInstance = realm
                        deleteRealmData()
                        realmApp.currentUser()?.logOut()
                    }

                    override fun onError(exception: Throwable) {
                        super.onError(exception)
                        Log.e("kgdjl","hi")
                        realmApp.currentUser()?.logOut()
                    }
                }
            )
        } catch (e: Exception) {
            e.printStackTrace()
            realmApp.currentUser()?.logOut()
        }
    }

    suspend fun logOutFromRealm() {
    }

    /**
     * JSONException comes from parsing the Gson output as a JSONArray, which needs that output to
     * be a JSON array.
     */
    @Throws(JSONException::class)
    fun fetchUserEvents() {
        var programSchedule: RealmResults<customobjectsettings>? = null

        if (realmInstance != null){
            programSchedule = realmInstance!!.where(customobjectsettings::class.java).findAll()
        }

        if (realmInstance != null) {
            realmInstance!!
                .where(userprofiles::class.java)
                .findAll()
        }

        if (programSchedule != null){
            val gsos = Gson()
            // copyFromRealm hands Gson detached plain copies of the query results rather than live
            // Realm-managed objects.
            val json = gsos.toJson(realmInstance
                ?.copyFromRealm(programSchedule!!))

            val gsonForTemplates = GsonUtils.getGson()
            gsonForTemplates.toJson(
                realmInstance?.copyFromRealm(
                    programSchedule
                )
            )
            JSONArray(json)

            Log.e("fgd", programSchedule.toString())
        }
    }

    @Throws(JSONException::class)
    fun xyz(arr: JSONArray) {
        // Sets the "_id" key of each object in the array in place. The size check stops the
        // do-while from running on an empty array, which has no index 0.
        var i = 0
        val size = arr.length()
        if (size > 0) {
            do {
                val obj = arr.optJSONObject(i)
                obj.put("_id", "abc")
                i++
            } while (i < size)
        }
    }
}
