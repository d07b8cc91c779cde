/*
 * Plays a GIF resource along one of two paths chosen by API level. From API 28 the drawable
 * animates itself and ImageView draws it. Below API 28, Movie decodes the GIF and onDraw draws one
 * frame per pass, scaled to fit and centred, then invalidates to draw the next. The movie field is
 * non-null only on the older path and is what tells onDraw to draw frames itself.
 */
package jn.app.mp3allinonepro.GifFile;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ImageDecoder;
import android.graphics.Movie;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * ImageView that plays an animated GIF resource: AnimatedImageDrawable on API 28+, Movie below.
 * When the GIF can't be decoded it shows the resource as a still image.
 */
@SuppressWarnings("deprecation")
public class GifImageView extends ImageView {

    /**
     * Decoded GIF for the pre-28 path; null whenever the image is shown as a drawable.
     */
    private Movie movie;
    /**
     * Uptime in milliseconds at the first drawn frame; 0 means the clock restarts on the next
     * draw.
     */
    private long movieStart;

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Shows the GIF resource resId and starts its animation. */
    public void setGifImageResource(int resId) {
        // Cleared first so a previous GIF stops being drawn if this one takes the drawable route
        // or fails.
        movie = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                Drawable drawable = ImageDecoder.decodeDrawable(
                        ImageDecoder.createSource(getResources(), resId));
                setImageDrawable(drawable);
                // A still image decodes to a plain drawable that needs no start.
                if (drawable instanceof AnimatedImageDrawable) {
                    ((AnimatedImageDrawable) drawable).start();
                }
                return;
            } catch (IOException | RuntimeException e) {
                // Falls through to setImageResource below.
                e.printStackTrace();
            }
        } else {
            InputStream in = getResources().openRawResource(resId);
            movie = Movie.decodeStream(in);
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // A null movie falls through to showing the resource as a still image.
            if (movie != null) {
                // Movie can't be drawn on a hardware canvas.
                setLayerType(LAYER_TYPE_SOFTWARE, null);
                setImageDrawable(null);
                // Resets the clock so playback begins at the first frame.
                movieStart = 0;
                invalidate();
                return;
            }
        }
        setImageResource(resId);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A movie with no size can't be scaled, so ImageView draws instead.
        if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
            super.onDraw(canvas);
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (movieStart == 0) {
            movieStart = now;
        }
        // A GIF that reports no duration loops on a one-second clock. With duration 2000 and 4500
        // ms elapsed, the frame time is 500.
        int duration = movie.duration() > 0 ? movie.duration() : 1000;
        movie.setTime((int) ((now - movieStart) % duration));
        // The fit scale keeps the aspect ratio. A 100x50 GIF in a 300x300 view gets min(3, 6) = 3,
        // is drawn at 300x150 and is shifted down 75 to centre it.
        float scale = Math.min((float) getWidth() / movie.width(),
                (float) getHeight() / movie.height());
        canvas.save();
        canvas.translate((getWidth() - movie.width() * scale) / 2,
                (getHeight() - movie.height() * scale) / 2);
        canvas.scale(scale, scale);
        movie.draw(canvas, 0, 0);
        canvas.restore();
        // Schedules the next frame, so the animation runs for as long as the view keeps drawing.
        invalidate();
    }
}
