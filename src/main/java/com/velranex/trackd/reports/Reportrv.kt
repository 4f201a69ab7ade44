/*
 * Holds one report as a mutable data class, with nested types for user, department, location,
 * schedule, custom values, reviews, checkers and report location, and with scores, periods and
 * times kept as nullable strings rather than numbers.
 */
package com.velranex.trackd.reports

/**
 * Equality, hashCode and copy cover every property, and all are var, so changing one after storing
 * the object in a hash-based collection changes its hash; most fields default to null, but the
 * score and period strings default to empty, maxQuesReviewScore to "0", flagsCount to 0 and both
 * review switches to false.
 */
data class Reportrv(
	var _id: String? = null,
	var flagStatus: String? = null,
	var userId: UserIdrv? = null,
	var departmentId: DepartmentIdrv? = null,
	var locationId: locationIdRv? = null,
	var time: String? = null,
	var reportTypeId: String? = null,
	var scheduleId: ScheduleIdrv? = null,
	var slotId: String? = null,
	var customValues: List<CustomValuerv>? = null,
	var reviews: List<Reviewrv>? = null,
	var geoCode: String? = null,
	var reportRefId: String? = null,
	var isTower: Boolean? = null,
	var checkedBy: List<CheckedByrv>? = null,
	var reportLoc: ReportLocrv? = null,
	var flagsCount: Int? = 0,
	var toBeReviewed: Boolean? = null,
	var isMonthlyAnyTime: Boolean? = null,
	var isWeeklyAnyTime: Boolean? = null,
	var enableQuestionReview: Boolean? = false,
	var allowReviewScoring: Boolean? = false,
	var reportName: String? = null,
	var reviewed : Boolean? = null,
	var reportedByMe : Boolean? = null,
	var normalObtainedScore: String? = "",
	var normalTotalScore: String? = "",
	var normalPercentScore: String? = "",
	var reviewPercentScore: String? = "",
	var reviewObtainedScore: String? = "",
	var reviewTotalScore: String? = "",
	var submitPeriod: String? = "",
	var calcTimeTaken: String? = "",
	var reviewWithin: String? = "",
	var maxQuesReviewScore: String? = "0"
)
