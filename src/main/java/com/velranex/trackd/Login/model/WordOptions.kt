/*
 * Holds one string for each term, such as site, task or department in singular and plural, plus
 * _csrf and uid strings, read as one JSON object with Gson or kotlinx.serialization.
 */
package com.velranex.trackd.Login.model

import com.google.gson.annotations.SerializedName
import kotlinx.serialization.Serializable

/**
 * Gson reads sitegroup and sitegroups from keys that contain a space, while kotlinx.serialization
 * ignores that Gson annotation and, since no field has a default, fails on any absent key.
 */
@Serializable
data class WordOptions(
    val _csrf: String,
    val approval: String,
    val checklist: String,
    val checklists: String,
    val communicate: String,
    val department: String,
    val departments: String,
    val document: String,
    val documents: String,
    val draft: String,
    val drafts: String,
    val flag: String,
    val flags: String,
    val holiday: String,
    val holidays: String,
    val issue: String,
    val issues: String,
    val location: String,
    val locations: String,
    val message: String,
    val messages: String,
    val question: String,
    val questions: String,
    val requester: String,
    val schedule: String,
    val schedules: String,
    val site: String,
    @SerializedName("site group")
    val sitegroup: String,
    @SerializedName("site groups")
    val sitegroups: String,
    val sites: String,
    val sop: String,
    val task: String,
    val tasks: String,
    val uid: String
)
