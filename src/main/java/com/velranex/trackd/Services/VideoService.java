package com.velranex.trackd.Services;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.velranex.trackd.Support.Global;
import com.velranex.trackd.VideoCompressor.SiliCompressornew;

import java.io.File;
import java.util.ArrayList;

/**
 * Compresses every video the database lists as uncompressed, then starts sync whatever the
 * outcome.
 */
public class VideoService extends JobIntentService {

    static final int JOB_ID = 1040;


    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        try {
            compressVideo();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Sync starts even when compressVideo threw.
        Global.StartServiceAccordingly(this);
    }


    public static void enqueueWork(Context context, Intent work) {
        // Work is queued for VideoService under JOB_ID.
        enqueueWork(context, VideoService.class, JOB_ID, work);
    }


    private void compressVideo()
    {

        ArrayList<String> urls=new ArrayList<String>();

        urls= Global.trakdDB.getUnCompressedVideoMedia();

        File uncompressedVdirectory = null;


        uncompressedVdirectory = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES)+"/"+getPackageName()+"/media/ucvideos");

        File compressedVdirectory = null;



        compressedVdirectory = new  File(getExternalFilesDir(Environment.DIRECTORY_PICTURES)+"/"+getPackageName()+"/media/videos");
        if (!compressedVdirectory.exists()) {// directory doesn't exist
            compressedVdirectory.mkdirs();
        }

        String pathString=compressedVdirectory.getPath();

        for(int i=0;i<urls.size();i++) {
            String[] cprsdVideoPath = new String[1];
            // Only the file name is taken from each stored path. The source is read from the
            // ucvideos directory.
            String filename=urls.get(i).substring(urls.get(i).lastIndexOf("/") + 1);
            String videoPath = uncompressedVdirectory.getPath()  + "/" + filename;

            // Each video has its own try, so one failure does not stop the rest. A failed video is
            // never passed to updateVideoCompressed.
            try {
                cprsdVideoPath[0]= SiliCompressornew.with(this).compressVideoNew(videoPath, pathString, filename);
                String compressedVideoName=cprsdVideoPath[0].substring(cprsdVideoPath[0].lastIndexOf("/") + 1);

               Global.trakdDB.updateVideoCompressed(compressedVideoName,cprsdVideoPath[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }



        }



    }




}
