package com.velranex.trackd.Realm

import io.realm.Realm
import io.realm.mongodb.App

/**
 * Null until a Realm opens; RealmInitialiser opens one only while this is null.
 */
var realmInstance: Realm? = null
const val appId = "YOUR_REALM_APP_ID"
lateinit var realmApp: App
