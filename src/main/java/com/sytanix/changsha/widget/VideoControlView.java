/*
 * Builds a black FrameLayout that stacks a full-size VideoView, a centred spinner, a title along
 * the top and a seek bar along the bottom, and ties them to playback. start shows the spinner and
 * the player's prepared callback hides it again. A self-reposting task copies duration and
 * position into the seek bar every second, while drags on the bar seek the video.
 * setUpdateSigleTime stores the course context and sets the title. The two screen-size methods
 * only rewrite the height in the layout params the parent gave, so the view must already have
 * them.
 */
package com.sytanix.changsha.widget;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.sytanix.changsha.ChnnelCallBack;
import com.sytanix.changsha.bean.CourseInfo;
import com.sytanix.changsha.bean.NodeBean;
import com.sytanix.changsha.present.PlayVideoPresenter;

/** The player: a VideoView with its title, a loading circle and a seek bar that follows playback. */
public class VideoControlView extends FrameLayout {
    public VideoView videoView;
    public SeekBar videoSeekBar;
    public ProgressBar progressBar;
    public TextView videoControl_title;
    private CourseInfo courseInfo;
    private PlayVideoPresenter presenter;
    private String courseType, title, id;
    private NodeBean node;

    /**
     * Polls every 1000 ms instead of reacting to events. Each run sets the bar's max to the
     * duration and its progress to the position, both in milliseconds, so a bar value can go
     * straight to seekTo. It then reposts itself, so one post keeps it running.
     */
    private final Runnable follow = new Runnable() {
        @Override
        public void run() {
            videoSeekBar.setMax(videoView.getDuration());
            videoSeekBar.setProgress(videoView.getCurrentPosition());
            postDelayed(this, 1000);
        }
    };

    public VideoControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        // Children added later draw on top, so the spinner, title and seek bar added after the
        // video stay visible over it.
        progressBar = new ProgressBar(context);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        videoControl_title = new TextView(context);
        videoControl_title.setTextColor(Color.WHITE);
        addView(videoControl_title, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        videoSeekBar = new SeekBar(context);
        addView(videoSeekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                progressBar.setVisibility(GONE);
            }
        });
        videoSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The follow task's setProgress also fires this callback, with fromUser false.
                // Seeking then would pull playback back to an already stale position on every
                // tick, so only user drags seek.
                if (fromUser) {
                    videoView.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Starts the polling loop once, here; the task reposts itself from then on.
        post(follow);
    }

    public void start(String pathOrUrl) {
        // Shown before the path is set so it covers loading until onPrepared hides it. VideoView
        // accepts start before it is prepared and begins playing once ready.
        progressBar.setVisibility(VISIBLE);
        videoView.setVideoPath(pathOrUrl);
        videoView.start();
    }

    public void seekTo(int ms) {
        videoView.seekTo(ms);
    }

    public void setVideoCompelteListener(final ChnnelCallBack.VideoCompelteInterface listener) {
        // VideoView keeps one completion listener, so each call replaces the one set before.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                listener.VideoCompelteListener();
            }
        });
    }

    public void startNextVideo() {
        // Resumes whatever source is already set; the path is not changed here.
        videoView.start();
    }

    public void setUpdateSigleTime(CourseInfo courseInfo, PlayVideoPresenter presenter, String courseType, String title,
                                   String id, NodeBean node) {
        this.courseInfo = courseInfo;
        this.presenter = presenter;
        this.courseType = courseType;
        this.title = title;
        this.id = id;
        this.node = node;
        // Of the stored values, only the title is used in this class.
        videoControl_title.setText(title);
    }

    public void setFullScreen() {
        getLayoutParams().height = LayoutParams.MATCH_PARENT;
        // requestLayout makes the parent measure again with the new height; the width is left as
        // it was.
        requestLayout();
    }

    public void setNormalScreen(int heightPx) {
        getLayoutParams().height = heightPx;
        requestLayout();
    }
}
