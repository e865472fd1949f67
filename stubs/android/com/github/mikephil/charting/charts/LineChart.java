// Stand-in for MPAndroidChart (com.github.mikephil.charting, 2.x API), which no registry reached here serves.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.ValueFormatter;

import java.util.List;
import java.util.Locale;

/**
 * A plain line chart: it holds the LineData it is given and draws each data set as a line through
 * its entries (x = the entry's x index among the x labels, y scaled to the left axis range), with
 * axis labels, grid lines, a legend and the description. Without data it says so, followed by the
 * no-data description. It answers no touches.
 */
public class LineChart extends View {
	private static final String NO_DATA_TEXT = "No chart data available.";

	private final XAxis xAxis = new XAxis();
	private final YAxis axisLeft = new YAxis();
	private final YAxis axisRight = new YAxis();
	private final Legend legend = new Legend();
	private LineData data;
	private String description = "";
	private Typeface descriptionTypeface;
	private String noDataTextDescription;
	private boolean drawGridBackground = true;
	private float phaseX = 1f;
	private ValueAnimator animator;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();
	private final RectF content = new RectF();
	private final float density;

	public LineChart(Context context) {
		this(context, null);
	}

	public LineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = getResources().getDisplayMetrics().density;
	}

	public void setData(LineData data) {
		this.data = data;
		invalidate();
	}

	public LineData getData() {
		return data;
	}

	public XAxis getXAxis() {
		return xAxis;
	}

	public YAxis getAxisLeft() {
		return axisLeft;
	}

	public YAxis getAxisRight() {
		return axisRight;
	}

	public Legend getLegend() {
		return legend;
	}

	/** Text drawn at the bottom right; "" for none. */
	public void setDescription(String description) {
		this.description = description;
		invalidate();
	}

	public void setDescriptionTypeface(Typeface typeface) {
		descriptionTypeface = typeface;
		invalidate();
	}

	/** Text shown under "No chart data available." while the chart has no data. */
	public void setNoDataTextDescription(String text) {
		noDataTextDescription = text;
		invalidate();
	}

	/** Whether the plot area gets a light grey fill. */
	public void setDrawGridBackground(boolean enabled) {
		drawGridBackground = enabled;
		invalidate();
	}

	/** This chart answers no touches (no highlighting, dragging or zooming), so there is nothing to switch. */
	public void setTouchEnabled(boolean enabled) {
	}

	/** Reveals the lines from left to right over durationMillis. */
	public void animateX(int durationMillis) {
		if (animator != null) {
			animator.cancel();
		}
		animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(durationMillis);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				phaseX = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.start();
	}

	private boolean hasEntries() {
		if (data == null) {
			return false;
		}
		for (LineDataSet set : data.getDataSets()) {
			if (set.getEntryCount() > 0) {
				return true;
			}
		}
		return false;
	}

	private static String format(ValueFormatter formatter, float value) {
		if (formatter != null) {
			return formatter.getFormattedValue(value);
		}
		return value == Math.rint(value) ? String.valueOf((long) value) : String.format(Locale.US, "%.1f", value);
	}

	private void setTextStyle(Typeface typeface, int color, Paint.Align align) {
		paint.setStyle(Paint.Style.FILL);
		paint.setTypeface(typeface);
		paint.setColor(color);
		paint.setTextAlign(align);
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, getResources().getDisplayMetrics()));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float pad = 8 * density;
		setTextStyle(null, Color.DKGRAY, Paint.Align.CENTER);
		float line = paint.getFontSpacing();
		if (!hasEntries()) {
			float y = getHeight() / 2f;
			canvas.drawText(NO_DATA_TEXT, getWidth() / 2f, y, paint);
			if (noDataTextDescription != null && noDataTextDescription.length() > 0) {
				canvas.drawText(noDataTextDescription, getWidth() / 2f, y + line, paint);
			}
			return;
		}

		float dataMin = Float.MAX_VALUE, dataMax = -Float.MAX_VALUE;
		for (LineDataSet set : data.getDataSets()) {
			for (Entry e : set.getYVals()) {
				dataMin = Math.min(dataMin, e.getVal());
				dataMax = Math.max(dataMax, e.getVal());
			}
		}
		float leftMin = axisLeft.getAxisMinimum(dataMin), leftMax = axisLeft.getAxisMaximum(dataMax);
		float rightMin = axisRight.getAxisMinimum(dataMin), rightMax = axisRight.getAxisMaximum(dataMax);
		if (leftMax <= leftMin) {
			leftMax = leftMin + 1;
		}
		if (rightMax <= rightMin) {
			rightMax = rightMin + 1;
		}

		// plot area: room for the y labels at the sides, the x labels, and one line for legend and description
		setTextStyle(axisLeft.getTypeface(), axisLeft.getTextColor(), Paint.Align.RIGHT);
		float left = pad + (axisLeft.isEnabled() ? labelWidth(axisLeft, leftMin, leftMax) + pad / 2 : 0);
		setTextStyle(axisRight.getTypeface(), axisRight.getTextColor(), Paint.Align.LEFT);
		float right = getWidth() - pad - (axisRight.isEnabled() ? labelWidth(axisRight, rightMin, rightMax) + pad / 2 : 0);
		float top = pad + line / 2;
		float bottom = getHeight() - pad - line / 2;
		if (xAxis.isEnabled()) {
			if (xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) {
				bottom -= line + pad / 2;
			} else {
				top += line + pad / 2;
			}
		}
		boolean legendShown = legend.isEnabled() && hasLabels();
		if (legendShown || description.length() > 0) {
			bottom -= line + pad / 2;
		}
		content.set(left, top, right, bottom);

		if (drawGridBackground) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.rgb(240, 240, 240));
			canvas.drawRect(content, paint);
		}
		drawYAxis(canvas, axisLeft, true, leftMin, leftMax);
		drawYAxis(canvas, axisRight, false, rightMin, rightMax);
		drawXAxis(canvas, pad);
		drawLines(canvas, leftMin, leftMax);

		float baseline = getHeight() - pad;
		if (legendShown) {
			drawLegend(canvas, pad, baseline);
		}
		if (description.length() > 0) {
			setTextStyle(descriptionTypeface, Color.BLACK, Paint.Align.RIGHT);
			canvas.drawText(description, getWidth() - pad, baseline, paint);
		}
	}

	private boolean hasLabels() {
		for (LineDataSet set : data.getDataSets()) {
			if (set.getLabel() != null) {
				return true;
			}
		}
		return false;
	}

	private float labelWidth(YAxis axis, float min, float max) {
		float width = 0;
		int n = axis.getLabelCount();
		for (int k = 0; k < n; k++) {
			width = Math.max(width, paint.measureText(format(axis.getValueFormatter(), labelValue(k, n, min, max))));
		}
		return width;
	}

	/**
	 * Labels sit at n even steps from min to max, both ends included: n = 6 over 0 to 80 gives 0,
	 * 16, 32, 48, 64, 80. MPAndroidChart instead rounds the step to a readable interval, so its
	 * labels can fall elsewhere.
	 */
	private static float labelValue(int k, int n, float min, float max) {
		return n < 2 ? min : min + (max - min) * k / (n - 1);
	}

	private float yPos(float value, float min, float max) {
		return content.bottom - (value - min) / (max - min) * content.height();
	}

	private float xPos(int xIndex) {
		int count = data.getXVals().size();
		return count < 2 ? content.centerX() : content.left + content.width() * xIndex / (count - 1);
	}

	private void drawYAxis(Canvas canvas, YAxis axis, boolean leftSide, float min, float max) {
		if (!axis.isEnabled()) {
			return;
		}
		float pad = 4 * density;
		int n = axis.getLabelCount();
		for (int k = 0; k < n; k++) {
			float value = labelValue(k, n, min, max);
			float y = yPos(value, min, max);
			if (axis.isDrawGridLinesEnabled()) {
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(1);
				paint.setColor(axis.getGridColor());
				canvas.drawLine(content.left, y, content.right, y, paint);
			}
			setTextStyle(axis.getTypeface(), axis.getTextColor(), leftSide ? Paint.Align.RIGHT : Paint.Align.LEFT);
			canvas.drawText(format(axis.getValueFormatter(), value), leftSide ? content.left - pad : content.right + pad,
					y + paint.getTextSize() / 3, paint);
		}
		if (axis.isDrawAxisLineEnabled()) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(density);
			paint.setColor(axis.getAxisLineColor());
			float x = leftSide ? content.left : content.right;
			canvas.drawLine(x, content.top, x, content.bottom, paint);
		}
	}

	private void drawXAxis(Canvas canvas, float pad) {
		if (!xAxis.isEnabled()) {
			return;
		}
		boolean atBottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
		List<String> labels = data.getXVals();
		for (int i = 0; i < labels.size(); i++) {
			float x = xPos(i);
			if (xAxis.isDrawGridLinesEnabled()) {
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(1);
				paint.setColor(xAxis.getGridColor());
				canvas.drawLine(x, content.top, x, content.bottom, paint);
			}
			setTextStyle(xAxis.getTypeface(), xAxis.getTextColor(), Paint.Align.CENTER);
			float y = atBottom ? content.bottom + pad / 2 + paint.getTextSize() : content.top - pad / 2;
			canvas.drawText(labels.get(i), x, y, paint);
		}
		if (xAxis.isDrawAxisLineEnabled()) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(density);
			paint.setColor(xAxis.getAxisLineColor());
			float y = atBottom ? content.bottom : content.top;
			canvas.drawLine(content.left, y, content.right, y, paint);
		}
	}

	private void drawLines(Canvas canvas, float min, float max) {
		for (LineDataSet set : data.getDataSets()) {
			List<Entry> entries = set.getYVals();
			int shown = (int) Math.ceil(entries.size() * phaseX);
			path.reset();
			for (int i = 0; i < shown; i++) {
				Entry e = entries.get(i);
				if (i == 0) {
					path.moveTo(xPos(e.getXIndex()), yPos(e.getVal(), min, max));
				} else {
					path.lineTo(xPos(e.getXIndex()), yPos(e.getVal(), min, max));
				}
			}
			canvas.save();
			canvas.clipRect(content);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(set.getLineWidth() * density);
			paint.setColor(set.getColor());
			canvas.drawPath(path, paint);
			canvas.restore();

			float radius = set.getCircleSize() * density;
			for (int i = 0; i < shown; i++) {
				Entry e = entries.get(i);
				float x = xPos(e.getXIndex()), y = yPos(e.getVal(), min, max);
				if (y < content.top || y > content.bottom) {
					continue;
				}
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(set.getCircleColor());
				canvas.drawCircle(x, y, radius, paint);
				paint.setColor(set.getCircleColorHole());
				canvas.drawCircle(x, y, radius / 2, paint);
				if (set.isDrawValuesEnabled()) {
					setTextStyle(null, set.getColor(), Paint.Align.CENTER);
					canvas.drawText(format(null, e.getVal()), x, y - radius - 2 * density, paint);
				}
			}
		}
	}

	private void drawLegend(Canvas canvas, float pad, float baseline) {
		setTextStyle(legend.getTypeface(), legend.getTextColor(), Paint.Align.LEFT);
		float size = paint.getTextSize() * 0.8f;
		float x = pad;
		for (LineDataSet set : data.getDataSets()) {
			if (set.getLabel() == null) {
				continue;
			}
			paint.setColor(set.getColor());
			canvas.drawRect(x, baseline - size, x + size, baseline, paint);
			x += size + pad / 2;
			paint.setColor(legend.getTextColor());
			canvas.drawText(set.getLabel(), x, baseline, paint);
			x += paint.measureText(set.getLabel()) + pad;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		if (animator != null) {
			animator.end();
		}
		super.onDetachedFromWindow();
	}
}
