/*
 * Holds the settings payload as one immutable data class: app version limits, client branding,
 * departments, sites, locations, schedules, holiday sets, users and permissions, each in its own
 * nested model type. Gson's @SerializedName maps the three hyphenated JSON keys onto camel-case
 * properties.
 */
package com.velranex.trackd.Login.model

import com.google.gson.annotations.SerializedName

import kotlinx.serialization.Serializable

/**
 * No property has a default, so every field must be supplied to build an instance; as a data class
 * it gets value equality and copy().
 */
@Serializable
data class SettingsResponse(
    val appVersion: String,
    val clientLogo: String,
    val clientName: String,
    val departments: List<Department>,
    val escalationGrazeTime: Int,
    val holidaySets: List<HolidaySet>,
    @SerializedName("issue-settings")
    val issuesettings: List<IssueSetting>,
    @SerializedName("location-fields")
    val locationfields: LocationFields,
    val locations: List<Location>,
    val messages: Messages,
    val minVersion: String,
    val permissions: Permissions,
    @SerializedName("report-types")
    val reporttypes: List<ReportType>,
    val schedules: List<Schedule>,
    val shiftSett: ShiftSett,
    val siteGroups: List<SiteGroup>,
    val sites: List<Site>,
    val status: String,
    val uid: String,
    val userProfile: UserProfile,
    val users: List<User>,
    val wordOptions: WordOptions
)
