/*
 * Immutable question record; Kotlin derives equals, hashCode, toString and copy from every
 * constructor property.
 */
package com.velranex.trackd.Workflow.model

import java.util.ArrayList

/**
 * The last eight properties default to null or false, so callers may omit them; the conditions
 * list itself stays mutable.
 */
data class Question(
    val _id: String,
    val groupId: String,
    val label: String,
    val required: Boolean,
    val type: String,
    val values: List<Value>,
    val attImageReq: Boolean,
    val conditionId: String,
    val conditions: ArrayList<Condition>,
    val refImage: String,
    val description: String,
    val textType: String?,
    val fromGallery :Boolean?=false,
    val customObjectId: String? = null,
    val customObjectValueId: String? = null,
    val customObjectFieldId: String? = null,
    val sourceQuestionId: String? = null,
    val addedForCustomObject: Boolean? = false,
    val isPrimary: Boolean? = false,
    val isHidden: Boolean? = false
)
