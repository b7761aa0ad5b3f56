package com.torvotec.voice.helper.util;

import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

/**
 * Wraps one MediaRecorder session that writes AMR-NB audio in a 3GP container to a file chosen by
 * the caller.
 */
public class AudioRecorder {
    private MediaRecorder recorder;
    public File outputFile;
    public boolean recording = false;

    public boolean start(File outputFile) {
        this.outputFile = outputFile;
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(this.outputFile.getAbsolutePath());
            // The setter order matters: output format before encoder, and all setters before
            // prepare. start is only valid after prepare.
            recorder.prepare();
            recorder.start();
            recording = true;
            return true;
        } catch (IOException e) {
            // On failure the recorder is released and set to null, so stop() skips it. outputFile
            // is kept so delete() can still remove the file.
            recorder.reset();
            recorder.release();
            recorder = null;
            recording = false;
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns the last output file even when nothing was recording. The recorder is released only
     * while recording is true.
     */
    public File stop() {
        if (recorder != null) {
            if (recording) {
                try {
                    // stop can throw, for example when called too soon after start. The finally
                    // block still releases the recorder.
                    recorder.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    recorder.release();
                }
            }

            recorder = null;
            recording = false;
        }
        return outputFile;
    }

    public void delete() {
        if (outputFile != null) {
            FileUtils.deleteFile(outputFile.getAbsolutePath());
            outputFile = null;
        }
    }


}
