/*
 * Records microphone audio into a new attachment file while showing a panel with a pulsing button
 * and an elapsed-time label. start shows the panel, creates the file, prepares and starts a
 * MediaRecorder, starts the RecorderView animation and schedules a Timer every second. The timer's
 * background thread posts runnable, which updates the label on the UI thread. stop hides the
 * panel, cancels the timer, releases the recorder, stops the animation and returns the file. Call
 * stop once per start, since each start makes a new file and a new Timer.
 */
package com.brilarix.notes.notebook.models.views;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilarix.notes.notebook.R;
import com.brilarix.notes.notebook.utils.DateHelper;
import com.brilarix.notes.notebook.utils.StorageHelper;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class RecorderIngLayout extends LinearLayout {
    public TextView recorderTime;
    public RecorderView recorderView;
    public MediaRecorder mRecorder;
    public File mOutputFile;
    /**
     * Each successful start creates a new Timer; stop cancels it.
     */
    public Timer mTimer;
    /**
     * Set only after the recorder has started; the label shows the current time minus this value.
     */
    public long startTime;
    public Runnable runnable;
    public RecorderIngLayout(Context context) {
        this(context,null);
    }

    public RecorderIngLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecorderIngLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(LayoutInflater.from(context).inflate(R.layout.recorder_ing_layout,this));
        // Created once and reused for every tick; it runs through post because views may only be
        // changed on the UI thread.
        runnable=new Runnable() {
            @Override
            public void run() {
                recorderTime.setText(DateHelper.formatShortTime(System.currentTimeMillis()-startTime));
            }
        };
    }

    public final void init(View view){
        recorderView=view.findViewById(R.id.recorder_view);
        recorderTime=view.findViewById(R.id.recorder_time);
    }

    /**
     * Shows the layout and wires the click first. If no attachment file can be created or the
     * recorder cannot be prepared, it returns without recording or starting the timer.
     */
    public void start(OnClickListener onClickListener) {
        setVisibility(VISIBLE);
        recorderView.setOnClickListener(onClickListener);
        mOutputFile= StorageHelper.createNewAttachmentFile(getContext(),".amr");
        if (mOutputFile==null){
            return;
        }
        if (mRecorder==null){
            mRecorder=new MediaRecorder();
        }
        // MediaRecorder needs this order: audio source, then output format, then encoder and its
        // settings, then the output file, then prepare.
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mRecorder.setAudioEncodingBitRate(96000);
        mRecorder.setAudioSamplingRate(44100);
        mRecorder.setOutputFile(mOutputFile.getAbsolutePath());
        try {
            // prepare must succeed before start; the recorder view starts pulsing only when
            // recording is about to begin.
            mRecorder.prepare();
            recorderView.start();
            mRecorder.start();
        } catch (IOException e) {
            // A recorder that cannot be prepared records nothing: it is released and, as when no
            // file could be created, no file is given back and the timer does not start.
            mRecorder.release();
            mRecorder = null;
            mOutputFile.delete();
            mOutputFile = null;
            return;
        }
        startTime=System.currentTimeMillis();
        mTimer=new Timer();
        TimerTask timerTask=new TimerTask() {
            @Override
            public void run() {
                post(runnable);
            }
        };
        // A zero delay shows the label immediately; after that it refreshes every 1000ms.
        mTimer.schedule(timerTask,0 ,1000);
    }

    /**
     * Returns the file from the last start, or null if start could not create or prepare one.
     */
    public File stop() {
        setVisibility(GONE);
        if (mTimer!=null){
            mTimer.cancel();
        }
        // The recorder is null when start failed, so no stop is attempted on an unprepared
        // recorder.
        if (mRecorder != null){
            mRecorder.stop();
            mRecorder.reset();
            mRecorder.release();
            mRecorder=null;
        }
        recorderView.stop();
        return mOutputFile;
    }
}
