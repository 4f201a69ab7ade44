/*
 * Compresses every video the database lists as uncompressed, then starts the sync service.
 * compressVideo resolves each listed path to a file of the same name under media/ucvideos in the
 * app's external pictures area. It writes the compressed copy into media/videos and records the
 * new name and path in the database. Sync is started after the loop whether or not any file
 * succeeded.
 */
package com.velranex.trackd.ServicesJobIntent;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import androidx.core.app.JobIntentService;

import com.velranex.trackd.Support.Global;
import com.velranex.trackd.VideoCompressor.SiliCompressornew;

import java.io.File;
import java.util.ArrayList;

public class VideoCompresseionService  extends JobIntentService {
    /**
     * Unique identifier to our job service
     * Note: This should be unique among all
     * the Job Services of the app.
     */
    static final int JOB_ID = 1020;

    @Override
    protected void onHandleWork(Intent intent) {
        compressVideo();
        com.velranex.trackd.Support.Global.StartServiceAccordingly(this);
    }
    /**
     * A convenience/helper method which gets called
     * from activity/fragment to enqueue work
     * to this service.
     * @param context
     * @param work
     */
    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, VideoCompresseionService.class, JOB_ID, work);
    }

    private void compressVideo() {
        ArrayList<String> uncopressedvideopth=new ArrayList<>();
        uncopressedvideopth= Global.trakdDB.getUnCompressedVideoMedia();
        File VidFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/" + this.getPackageName()
                    + "/media/ucvideos");
        File destination= new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/" + this.getPackageName()
                + "/media/videos");
        if (!destination.exists())
        {
            destination.mkdirs();
        }

        for (int i = 0; i < uncopressedvideopth.size(); i++) {
            String tempPath=null,videoname=null;
            // Only the file name is kept: "/any/dir/clip.mp4" becomes "clip.mp4", which is read
            // from .../media/ucvideos/clip.mp4 whatever folder the stored path named.
            tempPath = uncopressedvideopth.get(i).substring(uncopressedvideopth.get(i).lastIndexOf("/") + 1);
            videoname = VidFile.getPath() + "/" + tempPath;
            String filePath;

            try {
                filePath= SiliCompressornew.with(this).compressVideoNew(videoname,destination.getPath(),tempPath);
                Log.i("Videocompress",filePath);

                // The row is matched by the compressed file's name and given its full path; any
                // exception skips this file, is logged, and the loop moves on to the next.
                Global.trakdDB.updateVideoCompressed(filePath.substring(filePath.lastIndexOf("/") + 1),filePath);
            } catch (Exception e) {
                Log.i("Videocompress","Exception");
                e.printStackTrace();
            }
        }

    }
}
