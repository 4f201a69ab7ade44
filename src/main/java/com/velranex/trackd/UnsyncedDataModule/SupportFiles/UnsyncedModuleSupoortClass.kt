/*
 * Collects the paths of unsynced media from three database lists and filters them by the text
 * after "TrakdPics/" in each path. The filter calls getAllUnsyncedMedia itself, so every call
 * reads all three lists again.
 */
package com.velranex.trackd.UnsyncedDataModule.SupportFiles

import com.velranex.trackd.Support.Global
import java.util.regex.Pattern

class UnsyncedModuleSupoortClass {

    fun getAllUnsyncedMedia():ArrayList<String> {
        var allMediaList = ArrayList<String>()
        allMediaList.addAll(Global.trakdDB.getMedia())
        allMediaList.addAll(Global.trakdDB.getlargeMedia())
        allMediaList.addAll(Global.trakdDB.getCompressedVideoMedia())
        return allMediaList
    }


    fun getAllMediaListForCustomVal(customVal:String):ArrayList<String>{
        var arrayList = ArrayList<String>()

        var allUnsyncedMedia = getAllUnsyncedMedia()
        // Captures the file name that follows "TrakdPics/" in a media path
        val getReportId : Pattern = Pattern.compile("(?<=TrakdPics\\/).*(?=)")

        if(allUnsyncedMedia.size > 0){
            for (i in 0..allUnsyncedMedia.size -1){
                val m = getReportId.matcher(allUnsyncedMedia[i])
                while (m.find()){
                    var extractedReportId = m.group()
                    // A path is kept when customVal contains the extracted name. An empty name
                    // after "TrakdPics/" also passes, since every string contains the empty
                    // string.
                    if(customVal.contains(extractedReportId)){
                        arrayList.add(allUnsyncedMedia[i])
                    }
                }
            }
        }

        return arrayList
    }




}
