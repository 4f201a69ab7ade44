package com.velranex.trackd.DataModels

/**
 * @category DataModel
 * this data model is used to display custom fields
 */
data class customlocationquestions(var QuestionName: String,var QuestionAnswer: String) { }
