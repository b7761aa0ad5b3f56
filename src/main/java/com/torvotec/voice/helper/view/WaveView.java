package com.torvotec.voice.helper.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The record screen's sound wave: a row of bars that move while recording runs and rest flat
 * otherwise. The animation follows the screen (paused with it) and stops for good on release.
 */
public class WaveView extends View {
    /**
     * Each bar fills the middle half of its slot.
     */
    private static final int BARS = 24;
    /**
     * 80 ms per frame is about 12.5 frames per second.
     */
    private static final long FRAME_MS = 80;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean running;
    private boolean paused;
    private long frame;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            frame++;
            invalidate();
            // Reposts only while running and not paused. A tick already queued still draws one
            // more frame.
            if (running && !paused) {
                postDelayed(this, FRAME_MS);
            }
        }
    };

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.rgb(0x2D, 0x8C, 0xF0));
    }

    public void startAnim() {
        running = true;
        schedule();
    }

    /**
     * Redraws once so the bars fall back to the flat resting height.
     */
    public void stopAnim() {
        running = false;
        removeCallbacks(tick);
        invalidate();
    }

    /**
     * running stays set, so onResume continues the animation.
     */
    public void onPause() {
        paused = true;
        removeCallbacks(tick);
    }

    public void onResume() {
        paused = false;
        schedule();
    }

    public void release() {
        stopAnim();
    }

    private void schedule() {
        // Clearing first keeps repeated startAnim or onResume calls from queuing a second loop,
        // which would double the speed.
        removeCallbacks(tick);
        if (running && !paused) {
            post(tick);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float slot = getWidth() / (float) BARS;
        float middle = getHeight() / 2f;
        for (int i = 0; i < BARS; i++) {
            // Each bar is 3 frames ahead of its left neighbour, so the wave travels. The level
            // stays in 0.2–1.0 of half the height. At frame 0, bar 0 has sin 0, so its level is
            // 0.2.
            double level = running ? 0.2 + 0.8 * Math.abs(Math.sin((frame + i * 3) * 0.35)) : 0.05;
            float half = (float) (middle * level);
            // For example, a width of 480 gives a slot of 20, so bar 0 spans x 5 to 15.
            canvas.drawRect(i * slot + slot * 0.25f, middle - half, i * slot + slot * 0.75f, middle + half, paint);
        }
    }
}
