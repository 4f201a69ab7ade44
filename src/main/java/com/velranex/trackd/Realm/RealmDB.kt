package com.velranex.trackd.Realm

import android.content.Context
import com.velranex.trackd.Support.Global
import io.realm.Realm
import io.realm.mongodb.App
import io.realm.mongodb.AppConfiguration

/**
 * Null until a Realm opens; RealmInitialiser opens one only while this is null.
 */
var realmInstance: Realm? = null
const val appId = "YOUR_REALM_APP_ID"
lateinit var realmApp: App

/**
 * Called once from the Application's onCreate, before anything touches realmApp. Global is built
 * first because getLink() reads its settings; the app talks to the same backend base URL.
 */
fun initRealm(context: Context) {
    Global(context)
    Realm.init(context)
    realmApp = App(AppConfiguration.Builder(appId).baseUrl(Global.getLink()).build())
}

/**
 * The shared Realm for queries: opened synchronously (RealmInitialiser mode 3) when none is open
 * yet. Null when it could not be opened. The JVM name differs from realmInstance's getter, which
 * Java callers reach as RealmDBKt.getRealmInstance().
 */
@JvmName("openRealmInstance")
fun getRealmInstance(): Realm? {
    if (realmInstance == null) {
        RealmInitialiser().getRealmInstance(3)
    }
    return realmInstance
}
