/*
 * Question record with values and attImage typed Any, so readers must check their runtime type
 * before use.
 */
package com.velranex.trackd.Workflow.model

import java.util.ArrayList

/**
 * comments is the only var; reassigning it changes equals and hashCode.
 */
data class QuestionX(
    val _id: String,
    val groupId: String,
    val label: String,
    val type: String,
    val values: Any,
    val attImage: Any,
    val attComment: String,
    var comments: ArrayList<AdditionalComment>,
    val customObjectId: String? = null,
    val customObjectValueId: String? = null,
    val customObjectFieldId: String? = null,
    val sourceQuestionId: String? = null,
    val addedForCustomObject: Boolean? = false,
    val isPrimary: Boolean? = false,
    val isHidden: Boolean? = false
)
