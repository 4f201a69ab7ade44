package com.velranex.trackd.VideoCompressor;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Video "compression" for the upload queue: compressVideoNew writes the video found at the
 * source path to dir/name and returns that output path, which the callers store as the
 * compressed file. No video is transcoded: the output is a byte-for-byte copy of the source. The
 * callers read media/ucvideos, write media/videos and mark the row compressed.
 */
public class SiliCompressornew {

    private SiliCompressornew() {
    }

    /**
     * The context is not used: the copy needs nothing from it.
     */
    public static SiliCompressornew with(Context context) {
        return new SiliCompressornew();
    }

    /**
     * Throws when the source is missing or the copy fails, so the caller leaves that video's row
     * uncompressed and tries it again on the next run.
     */
    public String compressVideoNew(String videoFilePath, String destinationDir, String fileName) throws IOException {
        File source = new File(videoFilePath);
        File dir = new File(destinationDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File output = new File(dir, fileName);

        InputStream in = new FileInputStream(source);
        OutputStream out;
        try {
            out = new FileOutputStream(output);
        } catch (IOException e) {
            in.close();
            throw e;
        }
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.flush();
        } finally {
            in.close();
            out.close();
        }
        return output.getPath();
    }
}
