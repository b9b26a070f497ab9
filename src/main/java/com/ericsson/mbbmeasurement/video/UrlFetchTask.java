/*
 * Fetches a video's stream description on a background thread and hands either the parsed result
 * or an error message to a VideoCallback on the main thread. doInBackground chooses plain
 * extraction or extraction with a caption track's details depending on whether cached info was
 * supplied, and turns exceptions into flags; onPostExecute reads those flags to choose the
 * message. The Context is held weakly, so once it is collected the task neither fetches nor calls
 * back.
 */
package com.ericsson.mbbmeasurement.video;

import android.content.Context;
import android.os.AsyncTask;

import androidx.annotation.NonNull;

import com.ericsson.mbbmeasurement.R;
import com.ericsson.mbbmeasurement.exceptions.BaseException;
import com.ericsson.mbbmeasurement.exceptions.MeasurementException;
import com.ericsson.mbbmeasurement.manifest.CaptionTrack;

import java.lang.ref.WeakReference;

public class UrlFetchTask extends AsyncTask<Void, Void, CaptionTrack> {

    private String videoId;
    private CaptionTrack cachedInfo;
    private WeakReference<Context> contextRef;
    private VideoCallback resultCallback;
    private boolean unsupportedVideoId =false;
    private boolean connectionError = false;

    public UrlFetchTask(Context context, @NonNull VideoCallback resultCallback, CaptionTrack cachedInfo, String videoId){
        this.contextRef = new WeakReference<>(context);
        this.resultCallback = resultCallback;
        this.cachedInfo = cachedInfo;
        this.videoId = videoId;
    }
    /**
     * Leaves cachedInfo null, so doInBackground takes the plain extraction path.
     */
    public UrlFetchTask(Context context, @NonNull VideoCallback resultCallback, String videoId){
        this.contextRef = new WeakReference<>(context);
        this.resultCallback = resultCallback;
        this.videoId = videoId;
    }


    @Override
    protected CaptionTrack doInBackground(Void... contexts) {
        // Returns null with no flag set when cancelled or when the context is gone.
        if (!isCancelled() && contextRef.get()!=null){
            try {
                if (cachedInfo == null) {
                    return YoutubeMpdExtractor.extractMpd(contextRef.get(), videoId);
                } else {
                    return YoutubeMpdExtractor.extractMpdWithSignatures(contextRef.get(), videoId, cachedInfo.getLanguage(),
                            cachedInfo.getLabel(), cachedInfo.getKind(), cachedInfo.getTrackUrl());

                }
            } catch (MeasurementException e) {
                // Flags are checked in onPostExecute in order: an unsupported id wins over a
                // connection error.
                unsupportedVideoId = true;
            }catch(BaseException e){
                    connectionError = true;
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(CaptionTrack captionBinder) {
        Context context = contextRef.get();
        if(resultCallback != null && context != null) {
            if(unsupportedVideoId){
                resultCallback.setValue(context.getString(R.string.unsupported_video_id));
            }else if (connectionError){
                resultCallback.setValue(context.getString(R.string.connection_issues));
            }else {
                // A missing result, or one without a video, is reported with the same message as a
                // failed connection.
                if (captionBinder != null && captionBinder.getVideo() != null) {
                    resultCallback.onVideoSelected(captionBinder);
                } else {
                    resultCallback.setValue(context.getString(R.string.connection_issues));
                }
            }
        }

    }
}
