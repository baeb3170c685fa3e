/*
 * Decodes the ad GIF once at construction, then each draw shows the frame for the time since the
 * first draw and asks for the next draw.
 */
package com.alrarex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.alrarex.mobile.R;

/** Plays the ad GIF, R.drawable.ad; draws nothing where the GIF cannot be decoded. */
public class MyGifView extends View {
	private Movie movie;
	private long start;

	public MyGifView(Context context, AttributeSet attrs) {
		super(context, attrs);
		movie = Movie.decodeStream(getResources().openRawResource(R.drawable.ad));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (movie == null) {
			return;
		}
		long now = SystemClock.uptimeMillis();
		if (start == 0) {
			start = now;
		}
		// A zero duration falls back to 1000 ms so the modulo cannot divide by zero; for example,
		// 2500 ms elapsed on a 1000 ms GIF gives frame time 500.
		int duration = movie.duration() > 0 ? movie.duration() : 1000;
		movie.setTime((int) ((now - start) % duration));
		movie.draw(canvas, 0, 0);
		invalidate();
	}
}
