/*
 * Draws a forecast chart of up to six days: a polyline for the highs and one for the lows, with a
 * dot and a degree label at each day, plus day and date labels below. setLayoutSize supplies the
 * width and height that place the six columns and the base line, and setTrendData supplies the two
 * lists. onDraw reads these fields and the unit preference on every pass. Vertical positions come
 * from the raw list values, while the labels may show those values converted to Fahrenheit.
 */
package com.calvizo.launcher.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.calvizo.launcher.R;
import com.calvizo.launcher.util.GlobalPrefs;
import com.calvizo.launcher.widget.weather.WeatherResources;

import java.util.ArrayList;

public final class WeatherTrendView extends View {
    private Paint tempTextPaint;
    private Paint dotPaint;
    private Paint dayTextPaint;
    private Paint dateTextPaint;
    private Paint highLinePaint;
    private Paint lowLinePaint;
    private Context context;
    private final int iconWidth;
    /**
     * Vertical pixels per degree, read from a dimension resource and used as rowHeight in onDraw.
     */
    private int lineSpacing;
    private int textSize;
    /**
     * Column centres sit at the odd twelfths of the width; a data list longer than six entries
     * indexes past this array.
     */
    private int[] xPositions = new int[6];// 每天的列位置
    private int viewHeight;
    private float dotRadius = 8;
    private ArrayList<Integer> highTemps;
    private ArrayList<Integer> lowTemps;
    private ArrayList<String> dayLabels;
    private ArrayList<String> dateLabels;

    public WeatherTrendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        iconWidth = (int) context.getResources().getDimension(R.dimen.picWidth);
        lineSpacing = (int) context.getResources().getDimension(R.dimen.trendview_heiht_space);
        textSize = (int) context.getResources().getDimension(R.dimen.trendview_text_size);
        highTemps = new ArrayList<Integer>();
        lowTemps = new ArrayList<Integer>();
        dayLabels = new ArrayList<String>();
        dateLabels = new ArrayList<String>();
        initPaints();

    }

    public WeatherTrendView(Context context) {
        this(context, null);
        this.context = context;
    }

    private void initPaints() {
        dotPaint = new Paint();
        dotPaint.setAntiAlias(true);
        dotPaint.setColor(0xffffffff);

        highLinePaint = new Paint();
        highLinePaint.setColor(0xffffffff);
        highLinePaint.setAntiAlias(true);
        highLinePaint.setStrokeWidth(4.0F);
        highLinePaint.setStyle(Paint.Style.FILL);

        lowLinePaint = new Paint();
        lowLinePaint.setColor(0xffffffff);
        lowLinePaint.setAntiAlias(true);
        lowLinePaint.setStrokeWidth(4.0F);
        lowLinePaint.setStyle(Paint.Style.FILL);

        tempTextPaint = new Paint();
        tempTextPaint.setAntiAlias(true);
        tempTextPaint.setColor(0xffffffff);
        tempTextPaint.setTextSize(textSize);
        tempTextPaint.setTextAlign(Paint.Align.CENTER);

        dayTextPaint = new Paint();
        dayTextPaint.setAntiAlias(true);
        dayTextPaint.setColor(0xffffffff);
        dayTextPaint.setTextSize(30);
        dayTextPaint.setTextAlign(Paint.Align.CENTER);

        dateTextPaint = new Paint();
        dateTextPaint.setAntiAlias(true);
        dateTextPaint.setColor(0xffffffff);
        dateTextPaint.setTextSize(20);
        dateTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Example: w = 1200 gives columns at 100, 300, 500, 700, 900 and 1100. Until this is called,
     * every column sits at x = 0 and viewHeight is 0.
     */
    public void setLayoutSize(int w, int h) {
        xPositions[0] = w / 12;
        xPositions[1] = w * 3 / 12;
        xPositions[2] = w * 5 / 12;
        xPositions[3] = w * 7 / 12;
        xPositions[4] = w * 9 / 12;
        xPositions[5] = w * 11 / 12;
        viewHeight = h;

    }

    /**
     * Keeps the caller's lists rather than copies; they are read on the next draw.
     */
    public void setTrendData(ArrayList<Integer> max, ArrayList<Integer> min) {
        highTemps = max;
        lowTemps = min;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float highTextY, highPointY, lowPointY, lowTextY;// 垂直坐标
        int rowHeight;
        Paint.FontMetrics fm = tempTextPaint.getFontMetrics();
        float temTextHeight = fm.bottom - fm.top;// 文字高度
        // Integer division, so viewHeight 300 gives 100.
        highPointY = viewHeight / 3;// 视图1/3处为折线基准
        highTextY = (int) (highPointY - (temTextHeight / 2f));// 最高温度文字基准线
        lowPointY = (int) (highPointY - temTextHeight - iconWidth);// 1/3处上方
        lowTextY = (int) (highPointY + temTextHeight);// 底部为基准线
        rowHeight = lineSpacing;// 每度温度的垂直间距

        int temp;
        String temperatureUnit = (String) GlobalPrefs.getGlobalPref(context, "tem_unit", "c");
        int startY = (int) highTextY;
        int endY = (int) lowTextY;
        float lineGap = 0;
        for (int i = 0; i < highTemps.size(); i++) {
            // Screen y grows downward, so higher temperatures draw higher: with rowHeight 3, a
            // high of 20 gives lineGap -60 and a dot 60 px above highPointY.
            lineGap = -highTemps.get(i) * rowHeight;
            // A high equal to 100 draws no segment, label or dot for that day.
            if (highTemps.get(i).intValue() != 100) {
                if (i != highTemps.size() - 1) {
                    float nextY = -highTemps.get(i + 1) * rowHeight;
                    canvas.drawLine(xPositions[i], highPointY + lineGap, xPositions[i + 1], highPointY + nextY, highLinePaint);
                }
                
                temp = highTemps.get(i);
                if (temperatureUnit != null) {
                    // Only "f" converts the value; "c", any other string or a null preference
                    // leave it as stored.
                    switch (temperatureUnit) {
                    case "f":
                        temp = WeatherResources.toFahrenheit(temp);
                        break;
                    case "c":
                        break;
                    default:
                        break;
                    }
                }
                
                canvas.drawText(temp + "°", xPositions[i], highTextY + lineGap, tempTextPaint);
                canvas.drawCircle(xPositions[i], highPointY + lineGap, dotRadius, dotPaint);
            }
            // startY ends as the smallest value of lowPointY plus a day's offset over all the
            // highs, or highTextY if that is smaller.
            startY = startY > lowPointY + lineGap ? (int) (lowPointY + lineGap) : startY;
        }
        
        for (int i = 0; i < lowTemps.size(); i++) {
            lineGap = -lowTemps.get(i) * rowHeight;
            // The low dots use highPointY as their base too, so both lines share one temperature
            // scale and only the label rows differ.
            if (i != lowTemps.size() - 1) {
                float NextY = -lowTemps.get(i + 1) * rowHeight;
                canvas.drawLine(xPositions[i], highPointY + lineGap, xPositions[i + 1], highPointY + NextY, lowLinePaint);
            }
            
            temp = lowTemps.get(i);
            if (temperatureUnit != null) {
                switch (temperatureUnit) {
                case "f":
                    temp = WeatherResources.toFahrenheit(temp);
                    break;
                case "c":
                    break;
                default:
                    break;
                }
            }
            canvas.drawText(temp + "°", xPositions[i], lowTextY + lineGap, tempTextPaint);
            canvas.drawCircle(xPositions[i], highPointY + lineGap, dotRadius, dotPaint);
            // endY grows to the lowest bottom among the low labels, which is the label baseline
            // plus one text height.
            endY =
                    endY < lowTextY + lineGap + temTextHeight ? (int) (lowTextY + lineGap + temTextHeight) : endY;

        }
        // After the loops, lineGap holds the last low's offset, so endY moves down by that many
        // pixels when the last low is above zero.
        startY = (int) (startY + lineGap);
        endY = (int) (endY - lineGap);

        // Day and date labels go in the columns at endY and one temperature-text height below it;
        // dateLabels needs at least as many entries as dayLabels.
        for (int i = 0; i < dayLabels.size(); i++) {
            canvas.drawText(dayLabels.get(i), xPositions[i], endY, dateTextPaint);
            canvas.drawText(dateLabels.get(i), xPositions[i], endY + temTextHeight, dateTextPaint);
        }

    }
}
