/*
 * Parses a fixed JSON report-view response with Gson into ReportViewResponserv and returns it
 * through LiveData, making no network call. getData has the same return type as
 * ReportCommentsRepository.getSubmittedReportDetails and, like it, delivers its result through
 * postValue, so observers receive it asynchronously rather than on return. Each call parses the
 * literal again and returns a new LiveData; nothing is cached between calls.
 */
package com.velranex.trackd.reportComment.Repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import com.google.gson.Gson
import com.velranex.trackd.reports.ReportViewResponserv

/**
 * Declared as a Kotlin object, so there is one instance; it holds no fields, and getData shares no
 * state between calls.
 */
object DummyRepository {

    /**
     * Returns a new LiveData whose value is set asynchronously; a caller that reads value right
     * after this returns can still see null until the main thread runs the posted update, so
     * results should be taken from an observer.
     */
    fun getData(): LiveData<ReportViewResponserv> {
        // The literal has a status string, a report array with one element, a uid and a numeric
        // settingsUpdatedOn. That element has three customValues typed gpsLocation, radio and
        // select whose questionReview.reviews hold three, zero and zero entries, two report-level
        // reviews with nested user objects, one checkedBy entry whose user is a bare id string,
        // and null locationId and messageId. Times carry a UTC offset everywhere except checkedBy,
        // which uses UTC with milliseconds and a Z suffix, so code that parses times must accept
        // both forms.
        val dummyJson="{\n" +
                "  \"status\": \"1\",\n" +
                "  \"report\": [\n" +
                "    {\n" +
                "      \"_id\": \"63e36d47eb137a2ec65dcabc\",\n" +
                "      \"flagStatus\": \"1\",\n" +
                "      \"userId\": {\n" +
                "        \"firstname\": \"user98\",\n" +
                "        \"_id\": \"63b405937b38d2679b6c3c2d\",\n" +
                "        \"lastname\": \"\"\n" +
                "      },\n" +
                "      \"departmentId\": {\n" +
                "        \"_id\": \"5bf3e4a45087fb15036c6ecd\",\n" +
                "        \"name\": \"Admin\"\n" +
                "      },\n" +
                "      \"locationId\": null,\n" +
                "      \"time\": \"2023-02-08T01:37:11-08:00\",\n" +
                "      \"reportTypeId\": \"619e19997478215694cb62c1\",\n" +
                "      \"slotId\": \"62b2ba265d94040ccd3fc85f\",\n" +
                "      \"customValues\": [\n" +
                "        {\n" +
                "          \"_id\": \"619e19997478215694cb62c2\",\n" +
                "          \"label\": \"gps Location\",\n" +
                "          \"type\": \"gpsLocation\",\n" +
                "          \"groupId\": \"\",\n" +
                "          \"refImage\": \"https://images.example/track/refpic/5bf3e4a45087fb15036c6ecb/8c9190f1c652a86e7791d2261ad2d23f.png\",\n" +
                "          \"description\": \"Video description!!!!!!!!!!!!\",\n" +
                "          \"value\": \"\",\n" +
                "          \"questionReview\": {\n" +
                "            \"_id\": \"63e36da4eb137a2ec65dcbc2\",\n" +
                "            \"reviews\": [\n" +
                "              {\n" +
                "                \"_id\": \"63e36da4eb137a2ec65dcbc3\",\n" +
                "                \"comment\": \"hello\",\n" +
                "                \"userId\": \"63b405937b38d2679b6c3c2d\",\n" +
                "                \"time\": \"2023-02-08T01:38:44-08:00\"\n" +
                "              },\n" +
                "              {\n" +
                "                \"_id\": \"63e36da5eb137a2ec65dcbdc\",\n" +
                "                \"comment\": \"hello\",\n" +
                "                \"userId\": \"63b405937b38d2679b6c3c2d\",\n" +
                "                \"time\": \"2023-02-08T01:38:46-08:00\"\n" +
                "              },\n" +
                "              {\n" +
                "                \"_id\": \"63e36e1feb137a2ec65dccb5\",\n" +
                "                \"comment\": \"quesrev1\",\n" +
                "                \"userId\": \"5bf3e4a55087fb15036c6ece\",\n" +
                "                \"time\": \"2023-02-08T01:40:46-08:00\"\n" +
                "              }\n" +
                "            ]\n" +
                "          }\n" +
                "        },\n" +
                "        {\n" +
                "          \"_id\": \"63b62ed3a4453213e5274992\",\n" +
                "          \"label\": \"Single select\",\n" +
                "          \"type\": \"radio\",\n" +
                "          \"groupId\": \"\",\n" +
                "          \"refImage\": \"\",\n" +
                "          \"description\": \"\",\n" +
                "          \"value\": \"Yes\",\n" +
                "          \"flagValues\": [\n" +
                "            \"Yes\"\n" +
                "          ],\n" +
                "          \"questionReview\": {\n" +
                "            \"_id\": \"63e36e68eb137a2ec65dcd23\",\n" +
                "            \"reviews\": [\n" +
                "\n" +
                "            ]\n" +
                "          }\n" +
                "        },\n" +
                "        {\n" +
                "          \"_id\": \"63be7ba5f365a2221a630d72\",\n" +
                "          \"label\": \"dp\",\n" +
                "          \"type\": \"select\",\n" +
                "          \"groupId\": \"63be7ba5f365a2221a630d7b\",\n" +
                "          \"groupName\": \"asdfasdf\",\n" +
                "          \"groupDescription\": \"\",\n" +
                "          \"refImage\": \"\",\n" +
                "          \"description\": \"\",\n" +
                "          \"value\": \"\",\n" +
                "          \"questionReview\": {\n" +
                "            \"_id\": \"63e36e68eb137a2ec65dcd24\",\n" +
                "            \"reviews\": [\n" +
                "\n" +
                "            ]\n" +
                "          }\n" +
                "        }\n" +
                "      ],\n" +
                "      \"reviews\": [\n" +
                "        {\n" +
                "          \"_id\": \"63e36e68eb137a2ec65dcd27\",\n" +
                "          \"comment\": \"Reviewed by Alex K\",\n" +
                "          \"user\": {\n" +
                "            \"firstname\": \"Alex\",\n" +
                "            \"_id\": \"5bf3e4a55087fb15036c6ece\",\n" +
                "            \"lastname\": \"K\"\n" +
                "          },\n" +
                "          \"includeFieldUser\": false,\n" +
                "          \"time\": \"2023-02-08T01:42:00-08:00\",\n" +
                "          \"byMe\": false\n" +
                "        },\n" +
                "        {\n" +
                "          \"_id\": \"63e36e68eb137a2ec65dcd29\",\n" +
                "          \"comment\": \"ewtgrayy\",\n" +
                "          \"user\": {\n" +
                "            \"firstname\": \"Alex\",\n" +
                "            \"_id\": \"5bf3e4a55087fb15036c6ece\",\n" +
                "            \"lastname\": \"K\"\n" +
                "          },\n" +
                "          \"includeFieldUser\": false,\n" +
                "          \"time\": \"2023-02-08T01:42:00-08:00\",\n" +
                "          \"byMe\": false\n" +
                "        }\n" +
                "      ],\n" +
                "      \"geoCode\": \" - \",\n" +
                "      \"reportRefId\": \"T2883835\",\n" +
                "      \"calcTimeTaken\": 4083,\n" +
                "      \"isTower\": false,\n" +
                "      \"checkedBy\": [\n" +
                "        {\n" +
                "          \"_id\": \"63e36e68eb137a2ec65dcd25\",\n" +
                "          \"comment\": \"ewtgrayy\",\n" +
                "          \"user\": \"5bf3e4a55087fb15036c6ece\",\n" +
                "          \"time\": \"2023-02-08T09:41:59.797Z\"\n" +
                "        }\n" +
                "      ],\n" +
                "      \"reportLoc\": {\n" +
                "        \"type\": \"Point\",\n" +
                "        \"coordinates\": [\n" +
                "          0,\n" +
                "          0\n" +
                "        ]\n" +
                "      },\n" +
                "      \"flagsCount\": 1,\n" +
                "      \"toBeReviewed\": false,\n" +
                "      \"isMonthlyAnyTime\": false,\n" +
                "      \"isWeeklyAnyTime\": false,\n" +
                "      \"enableQuestionReview\": true,\n" +
                "      \"allowReviewScoring\": false,\n" +
                "      \"messageId\": null,\n" +
                "      \"reportName\": \"ios gps loc check\",\n" +
                "      \"reviewed\": false,\n" +
                "      \"reportedByMe\": true\n" +
                "    }\n" +
                "  ],\n" +
                "  \"uid\": \"guid-0a2d1f519566ced506e7ece509a125a7\",\n" +
                "  \"settingsUpdatedOn\": 1675848493832\n" +
                "}"

        // Gson matches JSON keys to property names, so keys with no counterpart in
        // ReportViewResponserv or its nested types are dropped, and properties the JSON lacks are
        // not filled from it. A new Gson instance is built on every call, and the whole literal is
        // parsed before any LiveData exists.
        val report= Gson().fromJson(dummyJson, ReportViewResponserv::class.java)

        // MediatorLiveData is used here with no added sources, so it acts only as a holder for the
        // single parsed value.
        val data = MediatorLiveData<ReportViewResponserv>()
        // postValue queues the update for the main thread, so this works from any calling thread;
        // observers that attach later still receive this last posted value.
        data.postValue(report)

        // Returned before the posted value is applied, matching the asynchronous delivery of the
        // network-backed repository.
        return data
    }
}
