/*
 * Reads user profiles from the local Realm database and turns them into maps, lists and
 * Peoplemodel objects used to show, count or pick users by site and department. Each query method
 * calls RealmInitialiser().getRealmInstance(3), reads the shared realmInstance through null-safe
 * calls, and ends with closeRealmInstance, which closes and clears that shared reference. A null
 * instance therefore just yields empty results. Most methods only consider site permission entries
 * whose isIssuer is false, found in each profile's site_permissions map keyed by site id string.
 * Exceptions inside a query are caught, and whatever was gathered before the failure is returned.
 */
package com.velranex.trackd.Realm.RealmModules

import com.google.gson.Gson
import com.velranex.trackd.DataModels.Peoplemodel
import com.velranex.trackd.Realm.Models.sitePermission
import com.velranex.trackd.Realm.Models.userprofiles
import com.velranex.trackd.Realm.realmInstance
import com.velranex.trackd.Realm.RealmInitialiser
import com.velranex.trackd.Support.GsonUtils

import io.realm.RealmResults

import org.bson.types.ObjectId
import org.json.JSONArray

/**
 * Holds no Realm state of its own; every query works on the shared realmInstance, so calls should
 * not overlap with other code that uses or closes that instance.
 */
class UsersRealm {

    val gson: Gson = GsonUtils.getGson()


    /**
     * Builds a lookup from each profile's ObjectId hex string to its fullname, covering all stored
     * profiles; an empty database or null instance gives an empty map.
     */
    fun getUsersMap(): HashMap<String, String> {

        val usernamemap = hashMapOf<String, String>()

        try {
            RealmInitialiser().getRealmInstance(3)
            val fetchedusers: RealmResults<userprofiles>? = realmInstance
                ?.where(userprofiles::class.java)
                ?.findAll()

            if (fetchedusers != null && fetchedusers.isNotEmpty()) {

                for (users in fetchedusers) {

                    // The string template turns a null fullname into the text "null" rather than
                    // leaving the value out.
                    usernamemap[users._id.toString()] =
                        "${users.fullname}"

                }
            }
        } catch (e: Exception) {
            closeRealmInstance()
        }
        // After the catch has already closed the instance, this second call does nothing because
        // closeRealmInstance clears realmInstance to null.
        closeRealmInstance()

        return usernamemap
    }

    /**
     * Returns null for a null id, the literal text "null", or when no profile has that _id.
     */
    fun getUsersname(userid: String?): String? {
        var username: String? = null

        if (userid == null || userid == "null") {
            return null
        } else {

            // The id must be a valid ObjectId hex string; this parse sits outside the try, so a
            // malformed id throws to the caller.
            val ObjectId = ObjectId(userid)

            try {
                RealmInitialiser().getRealmInstance(3)
                val fetchedusers: userprofiles? = realmInstance?.where(userprofiles::class.java)
                    ?.equalTo("_id", ObjectId)
                    ?.findFirst()

                if (fetchedusers != null) {
                    username = "${fetchedusers.firstname}${fetchedusers.lastname}"

                }
                closeRealmInstance()

            } catch (e: Exception) {

                closeRealmInstance()
            }

            return username
        }

    }

    /**
     * Answers whether any non-issuer user at the site can reach the department, returning 1 as
     * soon as one user qualifies and 0 otherwise, so the result is only ever 0 or 1.
     */
    fun getUsersWithSiteIdDeptIdCOUNT(siteId: String?, deptId: String?): Int {

        if (siteId == null || siteId == "") {
            return 0
        } else {

            // A deptId of exactly "786" returns 0 before any database access.
            if (deptId == "786") {
                return 0
            } else {
                val SiteObjectId = ObjectId(siteId)
                // A blank or "null" deptId becomes a newly generated ObjectId that no department
                // list contains, so only accessAllDept or viewer_accessAllDept can then make a
                // user qualify.
                val DeptObject: ObjectId = if (deptId == null || deptId == "" || deptId == "null") {
                    ObjectId()
                } else {
                    ObjectId(deptId)
                }

                try {
                    RealmInitialiser().getRealmInstance(3)
                    val fetchedusers: RealmResults<userprofiles>? =
                        realmInstance?.where(userprofiles::class.java)
                            ?.equalTo("site_permissions._id", SiteObjectId)
                            ?.findAll()

                    if (fetchedusers != null && fetchedusers.isNotEmpty()) {
                        for (users in fetchedusers) {
                            // Unlike getUsersWithSiteIdDeptId, viewer access to all departments or
                            // to this department also counts here.
                            if (users.site_permissions?.containsKey(siteId) == true) {
                                val siteObj = users.site_permissions?.get(siteId)
                                if (siteObj?.isIssuer == false) {

                                    // Check if the user has access to the department
                                    if (siteObj.accessAllDept == true ||
                                        siteObj.departments?.contains(DeptObject) == true ||
                                        siteObj.viewer_accessAllDept == true ||
                                        siteObj.viewer_departments?.contains(DeptObject) == true
                                    ) {
                                        // Closes before the early return, because this path skips
                                        // the close at the end of the method.
                                        closeRealmInstance()
                                        return 1

                                    }

                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    closeRealmInstance()
                }

                closeRealmInstance()
                return 0


            }

        }

    }


    /**
     * Lists every non-issuer user with an entry for the site as a string map holding userid, name,
     * siteId, permission code, department list and the accessAllDept flag. A blank siteId returns
     * an empty list without opening Realm.
     */
    fun getUsersWithSiteId(siteId: String?): ArrayList<HashMap<String, String>> {
        val userList = arrayListOf<HashMap<String, String>>()

        if (siteId == null || siteId == "" || siteId == "null") {
            return userList
        } else {
            // siteId must parse as an ObjectId; this happens outside the try, so bad input throws
            // to the caller.
            val SiteObjectId = ObjectId(siteId)

            try {
                RealmInitialiser().getRealmInstance(3)
                val fetchedusers: RealmResults<userprofiles>? =
                    realmInstance?.where(userprofiles::class.java)
                        ?.equalTo("site_permissions._id", SiteObjectId)
                        ?.findAll()

                if (fetchedusers != null && fetchedusers.isNotEmpty()) {
                    for (users in fetchedusers) {
                        if (users.site_permissions?.containsKey(siteId) == true) {
                            val siteObj = users.site_permissions?.get(siteId)
                            if (siteObj?.isIssuer == false) {
                                val user_perm_dept = hashMapOf<String, String>()

                                user_perm_dept["userid"] = users._id.toString()
                                user_perm_dept["name"] = "${users.fullname}"
                                user_perm_dept["siteId"] = siteObj._id.toString()
                                // Stores the code from getUserPerm; since isIssuer is false here,
                                // it can only be "4", "3" or "7".
                                user_perm_dept["permissions"] = getUserPerm(siteObj)
                                user_perm_dept["departments"] = getDepartments(siteObj,1)
                                user_perm_dept["access"] =
                                    siteObj.accessAllDept.toString()

                                userList.add(user_perm_dept)

                            }
                        }
                    }
                }
            } catch (e: Exception) {
                closeRealmInstance()
            }

            closeRealmInstance()
        }

        return userList

    }


    /**
     * Like getUsersWithSiteId, but keeps only users with accessAllDept or the department in their
     * own departments list; viewer access is not checked. Each map also carries isuserfielduser.
     */
    fun getUsersWithSiteIdDeptId(
        siteId: String?,
        deptId: String?
    ): ArrayList<HashMap<String, String>> {
        val userList = arrayListOf<HashMap<String, String>>()

        if (siteId == null || siteId == "" || siteId == "null") {
            return userList
        } else {
            val SiteObjectId = ObjectId(siteId)
            // A blank deptId is replaced by a fresh ObjectId, so only users with accessAllDept
            // pass the check below.
            val DeptObject: ObjectId = if (deptId == null || deptId == "" || deptId == "null") {
                ObjectId()
            } else {
                ObjectId(deptId)
            }

            try {
                RealmInitialiser().getRealmInstance(3)
                val fetchedusers: RealmResults<userprofiles>? =
                    realmInstance?.where(userprofiles::class.java)
                        ?.equalTo("site_permissions._id", SiteObjectId)
                        ?.findAll()

                if (fetchedusers != null && fetchedusers.isNotEmpty()) {
                    for (users in fetchedusers) {
                        if (users.site_permissions?.containsKey(siteId) == true) {
                            val siteObj = users.site_permissions?.get(siteId)
                            if (siteObj?.isIssuer == false) {

                                // accessAllDept is tested first; a user with it passes even when
                                // their departments list is null.
                                val accesscondition = when {
                                    // Check if the user has access to the department
                                    siteObj.accessAllDept == true -> true
                                    siteObj.departments?.contains(DeptObject) == true -> true
                                    else -> false
                                }

                                if (accesscondition) {
                                    val user_perm_dept = hashMapOf<String, String>()
                                    user_perm_dept["userid"] = users._id.toString()
                                    user_perm_dept["name"] = "${users.fullname}"
                                    user_perm_dept["siteId"] = siteObj._id.toString()
                                    user_perm_dept["permissions"] = getUserPerm(siteObj)
                                    user_perm_dept["departments"] =
                                        getDepartments(siteObj, 1) //1-siteObj?.departments
                                    user_perm_dept["access"] =
                                        siteObj.accessAllDept.toString()
                                    user_perm_dept["isuserfielduser"] = siteObj.isFieldUser.toString()

                                    userList.add(user_perm_dept)
                                }


                            }
                        }
                    }
                }
            } catch (e: Exception) {
                closeRealmInstance()
            }

            closeRealmInstance()
        }

        return userList

    }

    /**
     * Looks up each id in peopleset and adds at most one Peoplemodel per user, carrying the first
     * site key whose entry is not an issuer. Users with no such site are left out.
     */
    fun getAllusersmodel(peopleset: Set<String>): ArrayList<Peoplemodel> {
        val Userlist: ArrayList<Peoplemodel> = arrayListOf()
        if (peopleset.isEmpty()) {
            return Userlist
        } else {

            try {
                RealmInitialiser().getRealmInstance(3)

                for (singleid in peopleset) {

                    // An id that isn't valid hex becomes a fresh ObjectId, so its lookup finds no
                    // profile and it is skipped rather than aborting the loop.
                    val UserObjectId = try {
                        ObjectId(singleid)
                    } catch (e: Exception) {
                        ObjectId()
                    }

                    val users = realmInstance?.where(userprofiles::class.java)
                        ?.equalTo("_id", UserObjectId)
                        ?.findFirst()

                    // The first non-issuer key found in iteration order wins, and break stops
                    // after it; for example, keys s1 (issuer) and s2 (non-issuer) yield siteids
                    // "s2".
                    if (users?.site_permissions != null) {
                        // Take the first site where the user is not an issuer
                        for (siteid in users.site_permissions!!.keys) {
                            if (users.site_permissions?.get(siteid)?.isIssuer == false) {
                                val peoplemodel = Peoplemodel()
                                peoplemodel.userid = users._id.toString()
                                peoplemodel.name = users.fullname
                                peoplemodel.siteids = siteid
                                Userlist.add(peoplemodel)
                                break
                            }
                        }
                    }
                }

            } catch (e: Exception) {
                closeRealmInstance()
            }

        }
        closeRealmInstance()
        return Userlist

    }

    /**
     * Returns all profiles sorted by fullname except the current user, each with the comma-joined
     * ids of its non-issuer sites; profiles with no non-issuer site are dropped.
     */
    fun getAllusersforUsersfragment(
        currentUser: String
    ): ArrayList<Peoplemodel> {
        val Userlist: ArrayList<Peoplemodel> = arrayListOf()
        // An unparseable currentUser becomes a fresh ObjectId, so no profile is excluded as the
        // current user.
        val currentObjectId = try {
            ObjectId(currentUser)
        } catch (e: Exception) {
            ObjectId()
        }

        try {
            RealmInitialiser().getRealmInstance(3)

            val fetchedusers: RealmResults<userprofiles>? =
                realmInstance?.where(userprofiles::class.java)
                    ?.findAll()
                    ?.sort("fullname")

            if (fetchedusers != null && fetchedusers.isNotEmpty()) {
                for (users in fetchedusers) {

                    val condition = when {
                        users?._id?.equals(currentObjectId) == true -> false
                        else -> true
                    }

                    if (condition) {

                        // The !! throws for a profile without site_permissions; the catch below
                        // then ends the loop and the list built so far is returned.
                        val site_permissionsIds =
                            users.site_permissions!!.filter { entry ->
                                entry.value.isIssuer == false
                            }.keys.toList()

                        if (site_permissionsIds.isNotEmpty()) {
                            val peopleModel = Peoplemodel()
                            peopleModel.userid = users._id?.toString()
                            peopleModel.name = users.fullname
                            // Two non-issuer sites s1 and s2 give siteids "s1,s2".
                            peopleModel.siteids = site_permissionsIds.joinToString(",")

                            Userlist.add(peopleModel)
                        }


                    }
                }
            }
        } catch (e: Exception) {
            closeRealmInstance()
        }


        closeRealmInstance()
        return Userlist

    }


    /**
     * Builds the sorted candidate list for adding participants, skipping the current user and ids
     * already selected. Unlike getAllusersforUsersfragment, users with no non-issuer site are
     * still included.
     */
    fun getusersAddparticipants(
        currentuser: String?,
        alreadyselecteduserids: Set<String>?,
        tickedusermap: HashMap<String, Peoplemodel>?
    ): ArrayList<Peoplemodel> {
        val Userlist: ArrayList<Peoplemodel> = arrayListOf()

        val currentuserObjectId = try {
            ObjectId(currentuser)
        } catch (e: Exception) {
            ObjectId()
        }

        try {
            RealmInitialiser().getRealmInstance(3)

            val fetchedusers: RealmResults<userprofiles>? =
                realmInstance?.where(userprofiles::class.java)
                    ?.findAll()?.sort("fullname")

            if (fetchedusers != null && fetchedusers.isNotEmpty()) {
                for (users in fetchedusers) {

                    if (users == null) {
                        continue
                    }

                    if (users._id != null && users._id == currentuserObjectId) {
                        continue
                    }
                    // This is an exact match against the set, compared using the _id hex string.
                    if (alreadyselecteduserids != null && alreadyselecteduserids.contains(users._id.toString())) {
                        continue
                    }

                    val peopleModel = Peoplemodel()
                    peopleModel.userid = users._id?.toString()
                    peopleModel.name = users.fullname

                    val site_permissionsIds =
                        users.site_permissions!!.filter { entry ->
                            entry.value.isIssuer == false
                        }.keys.toList()

                    if (site_permissionsIds.isNotEmpty()) {
                        peopleModel.siteids = site_permissionsIds.joinToString(",")
                    } else {
                        // An empty siteids string marks a user who has only issuer sites or no
                        // sites at all.
                        peopleModel.siteids = ""
                    }


                    Userlist.add(peopleModel)

                }
            }

        } catch (e: Exception) {
            closeRealmInstance()
        }


        closeRealmInstance()
        return Userlist

    }

    /**
     * For each id in the JSON array, adds one Peoplemodel with the first site key of that profile.
     * Issuer status is not checked, unlike getAllusersmodel.
     */
    fun getAllUserSites(userIds: JSONArray): ArrayList<Peoplemodel> {
        val Userslist: ArrayList<Peoplemodel> = arrayListOf()
        if (userIds.length() == 0) {
            return Userslist
        } else {

            try {
                RealmInitialiser().getRealmInstance(3)
                for (i in 0 until userIds.length()) {
                    val ObjectUserid = try {
                        ObjectId(userIds.getString(i))
                    } catch (e: Exception) {
                        ObjectId()
                    }

                    val users = realmInstance?.where(userprofiles::class.java)
                        ?.equalTo("_id", ObjectUserid)
                        ?.findFirst()

                    if (users?.site_permissions != null) {
                        // The unconditional break means only the first key in the map's iteration
                        // order is used.
                        for (sites in users.site_permissions!!.keys) {
                            val peopleModel = Peoplemodel()
                            peopleModel.userid = users._id.toString()
                            peopleModel.name = users.fullname
                            peopleModel.siteids = sites
                            Userslist.add(peopleModel)
                            break //to break only one site loop
                        }
                    }


                }
            } catch (e: Exception) {
                closeRealmInstance()
            }

        }
        closeRealmInstance()

        return Userslist
    }

    /**
     * Returns a Peoplemodel with the user's first site key, or an empty one when the id is blank,
     * malformed, unknown or the profile has no site_permissions.
     */
    fun getUserSites(userId: String): Peoplemodel {

        val peopleModel = Peoplemodel()
        if (userId == "") {
            return peopleModel
        } else {

            // A malformed id returns the empty model before Realm is opened, so no close is needed
            // on this path.
            val ObjectUserid = try {
                ObjectId(userId)
            } catch (e: Exception) {
                return peopleModel
            }

            try {
                RealmInitialiser().getRealmInstance(3)
                val users = realmInstance?.where(userprofiles::class.java)
                    ?.equalTo("_id", ObjectUserid)
                    ?.findFirst()
                if (users?.site_permissions != null) {
                    for (sites in users.site_permissions!!.keys) {
                        peopleModel.userid = users._id.toString()
                        peopleModel.name = users.fullname
                        peopleModel.siteids = sites
                        // Closes here because the return skips the close at the end of the method.
                        closeRealmInstance()
                        return peopleModel
                    }
                }

            } catch (e: Exception) {
                closeRealmInstance()
            }


        }
        closeRealmInstance()

        return peopleModel
    }

    /**
     * Returns users sorted by fullname who hold a non-issuer entry at one of siteIds that matches
     * deptIds or has accessAllDept. Each result's siteids is the first matching site only.
     */
    fun getFilteredusers(
        siteIds: Set<String>,
        deptIds: Set<String>,
        alreadyselecteduserids: Set<String>,
        currentUser: String
    ): ArrayList<Peoplemodel> {
        val Userlist: ArrayList<Peoplemodel> = arrayListOf()

        RealmInitialiser().getRealmInstance(3)
        try {
            val fetchedusers: RealmResults<userprofiles>? =
                realmInstance?.where(userprofiles::class.java)
                    ?.findAll()?.sort("fullname")

            if (fetchedusers != null && fetchedusers.isNotEmpty()) {
                for (users in fetchedusers) {

                    var siteidstr = false
                    var matchedsite = ""
                    // This is a substring test on the set's text form: a set {a, b} prints as "[a,
                    // b]", so an id appearing anywhere in that text is skipped.
                    if (alreadyselecteduserids.toString().contains(users._id.toString())) {
                        siteidstr = false
                    } else if (users._id.toString() == currentUser) {
                        siteidstr = false
                    } else {
                        for (site in siteIds) {
                            if (users.site_permissions?.containsKey(site) == true) {
                                val sitpermobj = users.site_permissions?.get(site)
                                if (sitpermobj != null) {

                                    // When a site has a non-empty departments list, only
                                    // department matches count for that site; the continue skips
                                    // the accessAllDept test below, which is therefore reached
                                    // only when the list is null or empty.
                                    if (sitpermobj.departments != null && sitpermobj.departments!!.size > 0) {
                                        for (departments in sitpermobj.departments!!) {
                                            // deptIds is also matched as a substring of its
                                            // printed form, for example "[d1, d2]".
                                            if (sitpermobj.isIssuer == false && deptIds.toString()
                                                    .contains(departments.toString())
                                            ) {
                                                siteidstr = true
                                                matchedsite = site
                                                break
                                            }
                                        }
                                        if (siteidstr == true) {
                                            break
                                        } else {
                                            continue
                                        }
                                    }


                                    // With no department list, a non-issuer entry with
                                    // accessAllDept matches the site regardless of deptIds.
                                    if (sitpermobj.isIssuer == false && sitpermobj.accessAllDept == true) {
                                        siteidstr = true
                                        matchedsite = site
                                        break

                                    }

                                }

                            }
                        }
                    }

                    if (siteidstr) {
                        val peopleModel = Peoplemodel()
                        peopleModel.userid = users._id.toString()
                        peopleModel.name = users.fullname
                        peopleModel.siteids = matchedsite
                        Userlist.add(peopleModel)
                    }

                }
            }
        } catch (e: Exception) {
            closeRealmInstance()
        }


        closeRealmInstance()
        return Userlist

    }

    //1-deptids, 2-viewdepts  3-sitadmindepts
    fun getDepartments(sitePerm: sitePermission?, deptType: Int): String {
        val listDepartments = arrayListOf<String>()
        // Defaults to "[]", which is returned for a null sitePerm, an empty or null list, or a
        // deptType other than 1, 2 or 3.
        var departmentstr ="[]"

        if(sitePerm == null){
            return departmentstr
        }else {
            when (deptType) {
                1 -> {
                    if (sitePerm.departments != null &&
                        sitePerm.departments!!.isNotEmpty()) {
                        for (depts in sitePerm.departments!!) {
                            listDepartments.add(depts.toString())
                        }
                        // The list's toString gives bracketed, comma-separated ObjectId hex
                        // strings, for example two departments give "[id1, id2]".
                        departmentstr = listDepartments.toString()
                    }
                }
                2 -> {
                    if (sitePerm.viewer_departments != null &&
                        sitePerm.viewer_departments!!.isNotEmpty()) {
                        for (depts in sitePerm.viewer_departments!!) {
                            listDepartments.add(depts.toString())
                        }
                        departmentstr = listDepartments.toString()
                    }

                }
                3 -> {
                    if (sitePerm.siteAdmin_departments != null &&
                        sitePerm.siteAdmin_departments!!.isNotEmpty()) {
                        for (depts in sitePerm.siteAdmin_departments!!) {
                            listDepartments.add(depts.toString())
                        }
                        departmentstr = listDepartments.toString()
                    }

                }
            }

        }

        return departmentstr
    }

    /**
     * Checks in a fixed order, so the first true flag decides: an entry that is both issuer and
     * field user yields "6", and a null sitePerm or one with no flag set yields "7".
     */
    fun getUserPerm(sitePerm: sitePermission?): String {
        return if (sitePerm?.isIssuer == true) {
            "6"
        } else if (sitePerm?.isFieldUser == true) {
            "4"
        } else if (sitePerm?.isViewer == true) {
            "3"
        } else {
            "7"
        }


    }


    /**
     * Clearing the reference after close makes repeated calls harmless, which matters because
     * several methods close once in their catch and again afterwards.
     */
    fun closeRealmInstance() {
        if (realmInstance != null) {
            realmInstance?.close()
            realmInstance = null
        }
    }

}
