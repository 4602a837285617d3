/*
 * Draws a translucent weather badge: a large circle with a circular bite out of its left edge, a
 * smaller circle sitting in that bite with an icon, and up to three centered text lines. onMeasure
 * fixes the height at 0.4 of the width and builds every rectangle from that size. onDraw only
 * reads those rectangles and draws nothing until a measure pass has set them. Setters store a
 * value and schedule a redraw, and a null value leaves that element out.
 */
package com.welrovik.ultraweather.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

import com.welrovik.ultralabtools.utils.Utils;

public class WidgetView extends View {
    private Paint backgroundPaint;
    private RectF mainRect;
    private RectF cutRect;
    private RectF smallRect;
    private RectF textRect;
    private RectF realFeelRect;
    private RectF temperatureRect;
    private RectF fullTemperatureRect;
    private Paint backgroundStrokePaint;
    private Drawable icon;
    /**
     * Spacing from Utils.dpToPx for 4, used as the gap between the bite and the small circle and
     * again between that circle and the icon.
     */
    private float dp;
    private String realFeel;
    private String temperature;
    private String fullTemperature;
    private Paint textPaint;

    public WidgetView(Context context) {
        super(context);
        initialize(context);
    }

    /**
     * Every constructor goes through here, so the paints and spacing exist before the first
     * measure or draw.
     */
    private void initialize(Context context) {
        backgroundStrokePaint = getBackgroundStrokePaint();
        backgroundPaint = getBackgroundPaint();
        textPaint = getTextPaint();

        dp = Utils.dpToPx(4, context);
    }

    public WidgetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public WidgetView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // For example, width 500 gives height 200, so height is below width for any positive width
        // and the else branch below sets mainRect.
        int height = (int) (width * 0.4);
        setMeasuredDimension(width, height);

        // The default onMeasure runs last with an exact height spec of the same ratio, so the size
        // it stores is the one kept.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
                (int) (width * 0.4f), MeasureSpec.EXACTLY));

        mainRect = new RectF();
        if (width < height) {
            mainRect.set(0f, (height - width) * 0.5f, width, (height - width) * 0.5f + width);
        } else {
            // A square of side height, centered horizontally; for 500 by 200 it spans x 150 to 350
            // and y 0 to 200.
            mainRect.set((width - height) * 0.5f, 0f, (width - height) * 0.5f + height, height);
        }

        float cutCX = mainRect.left;
        float cutCY = mainRect.top + mainRect.height() * 0.5f;

        // The bite is centered on mainRect's left edge at mid-height with radius 0.2 of the side;
        // for side 200 it is centered at (150, 100) and spans x 110 to 190.
        cutRect = new RectF(
                cutCX - mainRect.width() * 0.2f,
                cutCY - mainRect.height() * 0.2f,
                cutCX + mainRect.width() * 0.2f,
                cutCY + mainRect.height() * 0.2f
        );

        smallRect = new RectF(
                cutRect.left + dp,
                cutRect.top + dp,
                cutRect.right - dp,
                cutRect.bottom - dp
        );

        textRect = new RectF(
                mainRect.left + cutRect.width() * 0.5f,
                mainRect.top,
                mainRect.right - cutRect.width() * 0.5f,
                mainRect.bottom
        );

        // Text bands use tenths of the height: rows 2 to 3 hold the real-feel line, rows 3 to 7
        // the main temperature and rows 7 to 8 the full temperature. Each band is inset by the
        // bite's radius on both sides.
        float step = mainRect.height() * 0.1f;

        realFeelRect = new RectF(
                mainRect.left + cutRect.width() * 0.5f,
                mainRect.top + step * 2,
                mainRect.right - cutRect.width() * 0.5f,
                mainRect.top + step * 3
        );

        temperatureRect = new RectF(
                mainRect.left + cutRect.width() * 0.5f,
                mainRect.top + step * 3,
                mainRect.right - cutRect.width() * 0.5f,
                mainRect.top + step * 7
        );

        fullTemperatureRect = new RectF(
                mainRect.left + cutRect.width() * 0.5f,
                mainRect.top + step * 7,
                mainRect.right - cutRect.width() * 0.5f,
                mainRect.top + step * 8
        );
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // mainRect is null until onMeasure has run, so any draw before that is skipped.
        if (mainRect != null) {
            Path path = new Path();
            // Angles run clockwise from the positive x axis. The big arc runs from 210 to 150
            // degrees, leaving a 60 degree gap around the left point. The second arc runs
            // backwards around the bite's right side, and arcTo joins each arc to the previous
            // point with a straight line.
            path.arcTo(mainRect, 210, 300);
            path.arcTo(cutRect, 77, -156);
            path.close();

            canvas.drawPath(path, backgroundPaint);

            // The same Path object is cleared and reused for the inner circle.
            path.reset();
            path.addCircle(smallRect.centerX(), smallRect.centerY(), smallRect.width() * 0.5f, Path.Direction.CCW);

            canvas.drawPath(path, backgroundPaint);

            if (icon != null) {
                // The icon is inset by the spacing once more and truncated to whole pixels.
                icon.setBounds(
                        (int) (smallRect.left + dp * 1),
                        (int) (smallRect.top + dp * 1),
                        (int) (smallRect.right - dp * 1),
                        (int) (smallRect.bottom - dp * 1)
                );
                icon.draw(canvas);
            }

            if (realFeel != null) {
                drawText(canvas, realFeelRect, realFeel);
            }

            if (temperature != null) {
                drawText(canvas, temperatureRect, temperature);
            }

            if (fullTemperature != null) {
                drawText(canvas, fullTemperatureRect, fullTemperature);
            }
        }
    }

    private void drawText(Canvas canvas, RectF textBounds, String text) {

        textPaint.setTextAlign(Paint.Align.CENTER);
        // Glyph height follows the band, so the taller temperature band gets larger text.
        textPaint.setTextSize(textBounds.height() * 0.8f);

        // Center the text vertically inside the bounds
        float xPos = textBounds.centerX();
        // Ascent is negative and descent is positive, so subtracting their average from the band's
        // middle centers the glyphs vertically. For example, a band middle of 50 with ascent -15
        // and descent 4 gives a baseline at 55.5.
        float yPos = textBounds.bottom - textBounds.height()*0.5f - ((textPaint.descent() + textPaint.ascent()) / 2) ;

        canvas.drawText(text, xPos, yPos, textPaint);
    }

    @NonNull
    private Paint getBackgroundPaint() {
        Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setStyle(Paint.Style.FILL);
        bgPaint.setStrokeWidth(4);
        bgPaint.setColor(Color.parseColor("#32ffffff"));
        return bgPaint;
    }

    @NonNull
    private Paint getBackgroundStrokePaint() {
        Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setStyle(Paint.Style.STROKE);
        bgPaint.setStrokeWidth(4);
        bgPaint.setColor(Color.WHITE);
        bgPaint.setPathEffect(new DashPathEffect(new float[]{600,600}, 100));
        return bgPaint;
    }

    @NonNull
    private Paint getTextPaint() {
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // STROKE style draws outlined glyphs rather than filled ones.
        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setColor(Color.WHITE);
        return textPaint;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
        // The redraw comes on the next animation frame without a new measure, so the layout stays
        // the same.
        ViewCompat.postInvalidateOnAnimation(this);
    }

    public void setRealFeel(String realFeel) {
        this.realFeel = realFeel;
        ViewCompat.postInvalidateOnAnimation(this);
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
        ViewCompat.postInvalidateOnAnimation(this);
    }

    public void setFullTemperature(String fullTemperature) {
        this.fullTemperature = fullTemperature;
        ViewCompat.postInvalidateOnAnimation(this);
    }
}
