package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

/**
 * Stands in for MPAndroidChart (the chart library), which no registry here serves; this is not
 * its code. It has only what the app calls.
 *
 * A line chart view. Each data set is drawn as a line in its colour and width with a circle at
 * each entry, scaled so that the data's smallest and largest values fill the plot. The y values
 * are labelled on the left, the x labels run along the bottom and a legend of the data set labels
 * sits below them. With no data it shows the no-data text. Touch, scaling, markers, axis settings
 * and animation are kept only: the chart does not react to touch and draws at once.
 */
public class LineChart extends View {

	private static final String NO_DATA_TEXT = "No chart data available.";
	/** Number of y labels, spread evenly from the minimum to the maximum. */
	private static final int Y_LABEL_COUNT = 5;

	private LineData data;
	private XAxis xAxis = new XAxis();
	private YAxis axisLeft = new YAxis();
	private YAxis axisRight = new YAxis();

	private String noDataTextDescription;
	private String description;
	private boolean drawGridBackground = true;
	private boolean touchEnabled = true;
	private boolean dragEnabled = true;
	private boolean scaleEnabled = true;
	private boolean pinchZoom = false;
	private MarkerView markerView;
	private int animationMillis;
	private Easing.EasingOption animationEasing;

	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint gridPaint = new Paint();
	private Paint axisPaint = new Paint();
	private Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Path path = new Path();

	public LineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		textPaint.setColor(Color.DKGRAY);
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10f,
				getResources().getDisplayMetrics()));
		gridPaint.setColor(Color.rgb(224, 224, 224));
		gridPaint.setStrokeWidth(1f);
		axisPaint.setColor(Color.GRAY);
		axisPaint.setStrokeWidth(density);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeJoin(Paint.Join.ROUND);
		linePaint.setStrokeCap(Paint.Cap.ROUND);
		circlePaint.setStyle(Paint.Style.FILL);
	}

	/**
	 * Sets the data to draw and redraws. Null shows the no-data text.
	 */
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

	/** A second line drawn under the no-data text. */
	public void setNoDataTextDescription(String text) {
		noDataTextDescription = text;
		invalidate();
	}

	/** Kept only. */
	public void setDescription(String desc) {
		description = desc;
	}

	/** Kept only. */
	public void setDrawGridBackground(boolean enabled) {
		drawGridBackground = enabled;
	}

	/** Kept only. */
	public void setTouchEnabled(boolean enabled) {
		touchEnabled = enabled;
	}

	/** Kept only. */
	public void setDragEnabled(boolean enabled) {
		dragEnabled = enabled;
	}

	/** Kept only. */
	public void setScaleEnabled(boolean enabled) {
		scaleEnabled = enabled;
	}

	/** Kept only. */
	public void setPinchZoom(boolean enabled) {
		pinchZoom = enabled;
	}

	/** Kept only: nothing is ever highlighted, so the marker is not shown. */
	public void setMarkerView(MarkerView v) {
		markerView = v;
	}

	/** Kept only: the chart is drawn at once. */
	public void animateX(int durationMillis, Easing.EasingOption easing) {
		animationMillis = durationMillis;
		animationEasing = easing;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float density = getResources().getDisplayMetrics().density;
		int width = getWidth();
		int height = getHeight();

		if (data == null) {
			drawNoDataText(canvas, width / 2f, height / 2f);
			return;
		}

		List<String> xVals = data.getXVals();
		List<LineDataSet> sets = data.getDataSets();

		// The x range covers every label and every entry; the y range the entries' values.
		int xCount = xVals.size();
		boolean hasEntries = false;
		float yMin = Float.MAX_VALUE;
		float yMax = -Float.MAX_VALUE;
		float maxRadius = 0f;
		for (LineDataSet set : sets) {
			for (Entry e : set.getYVals()) {
				hasEntries = true;
				xCount = Math.max(xCount, e.getXIndex() + 1);
				yMin = Math.min(yMin, e.getVal());
				yMax = Math.max(yMax, e.getVal());
			}
			maxRadius = Math.max(maxRadius, set.getCircleSize() * density);
			maxRadius = Math.max(maxRadius, set.getLineWidth() * density / 2f);
		}
		if (hasEntries && yMin == yMax) {
			float pad = yMin == 0f ? 1f : Math.abs(yMin) * 0.1f;
			yMin -= pad;
			yMax += pad;
		}

		Paint.FontMetrics fm = textPaint.getFontMetrics();
		float textHeight = fm.descent - fm.ascent;
		float gap = 4f * density;

		// Bottom up: legend, then x labels, then the plot.
		float legendTop = height - gap - textHeight;
		float xLabelTop = legendTop - gap - textHeight;
		float plotBottom = xLabelTop - gap;
		float plotTop = gap;

		String[] yLabels = new String[Y_LABEL_COUNT];
		float yLabelWidth = 0f;
		if (hasEntries) {
			float yStep = (yMax - yMin) / (Y_LABEL_COUNT - 1);
			boolean whole = true;
			for (int i = 0; i < Y_LABEL_COUNT; i++) {
				float v = yMin + yStep * i;
				whole &= Math.abs(v - Math.round(v)) < 0.001f;
			}
			// enough decimals that neighbouring labels differ
			int decimals = whole ? 0 : yStep >= 10f ? 0 : yStep >= 1f ? 1 : yStep >= 0.1f ? 2 : 3;
			for (int i = 0; i < Y_LABEL_COUNT; i++) {
				yLabels[i] = String.format("%." + decimals + "f", yMin + yStep * i);
				yLabelWidth = Math.max(yLabelWidth, textPaint.measureText(yLabels[i]));
			}
		}
		float plotLeft = gap + yLabelWidth + gap;
		float plotRight = width - gap;

		// Entries sit inside the plot by the largest circle, so no circle is cut off.
		float dataLeft = plotLeft + maxRadius;
		float dataRight = plotRight - maxRadius;
		float dataTop = plotTop + maxRadius;
		float dataBottom = plotBottom - maxRadius;

		// y labels and grid lines
		textPaint.setTextAlign(Paint.Align.RIGHT);
		if (hasEntries) {
			for (int i = 0; i < Y_LABEL_COUNT; i++) {
				float y = dataBottom - (dataBottom - dataTop) * i / (Y_LABEL_COUNT - 1);
				canvas.drawLine(plotLeft, y, plotRight, y, gridPaint);
				canvas.drawText(yLabels[i], plotLeft - gap, y - (fm.ascent + fm.descent) / 2f,
						textPaint);
			}
		}
		canvas.drawLine(plotLeft, plotBottom, plotRight, plotBottom, axisPaint);

		// x labels, skipping some where they would overlap
		textPaint.setTextAlign(Paint.Align.CENTER);
		float maxXLabelWidth = 0f;
		for (String label : xVals) {
			if (label != null) {
				maxXLabelWidth = Math.max(maxXLabelWidth, textPaint.measureText(label));
			}
		}
		float spacing = xCount > 1 ? (dataRight - dataLeft) / (xCount - 1) : 0f;
		int step = 1;
		if (spacing > 0f) {
			step = Math.max(1, (int) Math.ceil((maxXLabelWidth + gap) / spacing));
		}
		float xLabelBaseline = xLabelTop - fm.ascent;
		for (int i = 0; i < xVals.size(); i += step) {
			String label = xVals.get(i);
			if (label == null) {
				continue;
			}
			float half = textPaint.measureText(label) / 2f;
			float x = xPosition(i, xCount, dataLeft, dataRight);
			x = Math.max(half, Math.min(width - half, x));
			canvas.drawText(label, x, xLabelBaseline, textPaint);
		}

		// the data sets: line first, then the circles over it
		if (hasEntries) {
			for (LineDataSet set : sets) {
				List<Entry> entries = set.getYVals();
				if (entries.isEmpty()) {
					continue;
				}
				path.reset();
				for (int i = 0; i < entries.size(); i++) {
					Entry e = entries.get(i);
					float x = xPosition(e.getXIndex(), xCount, dataLeft, dataRight);
					float y = yPosition(e.getVal(), yMin, yMax, dataTop, dataBottom);
					if (i == 0) {
						path.moveTo(x, y);
					} else {
						path.lineTo(x, y);
					}
				}
				linePaint.setColor(set.getColor());
				linePaint.setStrokeWidth(set.getLineWidth() * density);
				canvas.drawPath(path, linePaint);

				circlePaint.setColor(set.getCircleColor());
				float radius = set.getCircleSize() * density;
				for (Entry e : entries) {
					canvas.drawCircle(xPosition(e.getXIndex(), xCount, dataLeft, dataRight),
							yPosition(e.getVal(), yMin, yMax, dataTop, dataBottom), radius,
							circlePaint);
				}
			}
		} else {
			drawNoDataText(canvas, (plotLeft + plotRight) / 2f, (plotTop + plotBottom) / 2f);
		}

		// legend: a square in each data set's colour and its label
		textPaint.setTextAlign(Paint.Align.LEFT);
		float x = plotLeft;
		float legendBaseline = legendTop - fm.ascent;
		float box = textHeight * 0.7f;
		for (LineDataSet set : sets) {
			String label = set.getLabel();
			if (label == null || label.length() == 0) {
				continue;
			}
			circlePaint.setColor(set.getColor());
			float boxTop = legendTop + (textHeight - box) / 2f;
			canvas.drawRect(x, boxTop, x + box, boxTop + box, circlePaint);
			x += box + gap;
			canvas.drawText(label, x, legendBaseline, textPaint);
			x += textPaint.measureText(label) + 3f * gap;
		}
	}

	private void drawNoDataText(Canvas canvas, float centerX, float centerY) {
		textPaint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(NO_DATA_TEXT, centerX, centerY, textPaint);
		if (noDataTextDescription != null && noDataTextDescription.length() > 0) {
			Paint.FontMetrics fm = textPaint.getFontMetrics();
			canvas.drawText(noDataTextDescription, centerX,
					centerY + fm.descent - fm.ascent, textPaint);
		}
	}

	private static float xPosition(int index, int count, float left, float right) {
		if (count <= 1) {
			return (left + right) / 2f;
		}
		return left + (right - left) * index / (count - 1);
	}

	private static float yPosition(float val, float min, float max, float top, float bottom) {
		return bottom - (bottom - top) * (val - min) / (max - min);
	}
}
