/*
 * Shows a health dashboard with the user's score and rank, a calorie trend line, and line charts
 * for weight, blood pressure, blood sugar and cholesterol. onCreateView styles every chart once.
 * The data comes from three background requests that run one after another: score and rank, then
 * weekly calories, then health readings. Each stage starts the next from its onPostExecute, but
 * only once a response has parsed. The progress bar raised by the first stage stays up until the
 * health stage finishes or some stage fails. A failure opens a dialog tagged with that stage, and
 * onButtonYesClick restarts the chain from the tagged stage.
 */
package com.example.fablif_app_12oct.Fragments;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.CustomViews.FullDrawerLayout;
import com.example.fablif_app_12oct.Common.Preference;
import com.example.fablif_app_12oct.NetworkUtill.ConnectionDetector;
import com.example.fablif_app_12oct.Parser.UserFunctions;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ValueFormatter;
import com.vlink.fablif.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the chart selection and gesture listener interfaces, but every callback body below is
 * empty. The charts also have touch disabled, so nothing here reacts to taps on the charts.
 */
public class DashboardHealthGraphFragment extends BaseFragment implements OnChartGestureListener, OnChartValueSelectedListener {
	/**
	 * Assigned in initViews. Each chart is styled in onCreateView and receives LineData only from
	 * the calorie or health task, and only when at least one valid reading arrives.
	 */
	private LineChart mCalChart, mWeightChart, mBPChart, mSugarChart, mCholestrolChart;
	/**
	 * Set by the one-argument constructor. onResume looks it up from the activity when it is still
	 * null.
	 */
	FullDrawerLayout mDrawerLayout;
	/**
	 * llProgress is shown by every task's onPreExecute. llNetworkAlert and llHealthGraph are
	 * always toggled as a pair, so one is visible and the other is gone.
	 */
	private LinearLayout llProgress, llNetworkAlert, llHealthGraph;
	/**
	 * Loaded from the assets in initViews. onCreateView then applies it to every chart axis, so
	 * initViews must run before the axes are configured.
	 */
	Typeface face;
	private TextView tvYourRank, tvYourRankValue, tvYourScore, tvYourScoreValue, tvCalTradeline, tvCalValue, tvWeightMangement, tvBloodPressure, tvSugarLavel, tvCholstrol, tvNetworkAlert;
	private Button btnNetworkAlert;
	/**
	 * The Preference supplies the stored "user_id" sent by all three tasks. The ConnectionDetector
	 * gates every start and retry of the chain.
	 */
	Preference mPreference;
	ConnectionDetector mConnectionDetector;
	/**
	 * Each field holds the most recently started instance of its stage. Every retry replaces it
	 * with a fresh task, because an AsyncTask can be executed only once. onDestroyView reads these
	 * fields to cancel work still in flight.
	 */
	GetScoreRankTask mGetScoreRankTask;
	GetWeeklyCaloryTask mGetWeeklyCaloryTask;
	GetHealthGraphTask mGetHealthGraphTask;



	/**
	 * The system recreates fragments through this no-argument constructor, which leaves
	 * mDrawerLayout unset; onResume then takes it from the host activity.
	 */
	public DashboardHealthGraphFragment() {
		super();
	}

	/**
	 * Lint's ValidFragment check is suppressed here. A fragment recreated by the system comes back
	 * through the no-argument constructor instead, which loses this injected drawer.
	 */
	@SuppressLint("ValidFragment")
	public DashboardHealthGraphFragment(FullDrawerLayout mDrawerLayout) {
		this.mDrawerLayout = mDrawerLayout;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View rootView = inflater.inflate(R.layout.fragment_dash_weekly, container, false);
		// Must come first: the chart, layout and text fields and the typeface are all null until
		// initViews assigns them.
		initViews(rootView);
		// Calory Chart
		mCalChart.setDescription("");
		mCalChart.setDrawGridBackground(false);
		mCalChart.setTouchEnabled(false);
		mCalChart.setBackgroundColor(getResources().getColor(R.color.white));
		mCalChart.setBackgroundColor(getResources().getColor(R.color.white));
		// This text stays visible until GetWeeklyCaloryTask finds a non-zero calorie value and
		// calls setData.
		mCalChart.setNoDataTextDescription("Please enter food and activity data to see calorie trendline.");
		XAxis xAxis = mCalChart.getXAxis();
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setDrawGridLines(true);
		xAxis.setTypeface(face);
		xAxis.setTextColor(getResources().getColor(R.color.graph_text));
		xAxis.setDrawAxisLine(true);
		xAxis.setGridColor(getResources().getColor(R.color.graph_grid));
		xAxis.setAxisLineColor(getResources().getColor(R.color.graph_grid));

		YAxis leftAxis = mCalChart.getAxisLeft();
		leftAxis.setTypeface(face);
		leftAxis.setTextColor(getResources().getColor(R.color.graph_text));
		// Fourteen labels span -3500 to 3500. Passing false lets the library space them instead of
		// forcing exactly that count.
		leftAxis.setLabelCount(14, false);
		leftAxis.setAxisMaxValue(3500f);
		leftAxis.setAxisMinValue(-3500f);
		leftAxis.setDrawGridLines(true);
		// Labels are floored to whole numbers. For example, 1250.7 shows as "1250" and -12.3 shows
		// as "-13", because flooring rounds a negative value away from zero.
		leftAxis.setValueFormatter(new ValueFormatter() {
			@Override
			public String getFormattedValue(float value) {
				return String.valueOf((int) Math.floor(value));
			}
		});
		leftAxis.setGridColor(getResources().getColor(R.color.graph_grid));
		leftAxis.setAxisLineColor(getResources().getColor(R.color.graph_grid));

		// Without this, the axis would be pinned to start at zero and the -3500 minimum set above
		// would not apply, hiding negative values.
		leftAxis.setStartAtZero(false);

		// The calorie chart has one series with a null label, so the right axis and the legend are
		// turned off.
		mCalChart.getAxisRight().setEnabled(false);
		mCalChart.getLegend().setEnabled(false);
		// Weight managemnet
		mWeightChart.setDescription("");
		mWeightChart.setDrawGridBackground(false);
		mWeightChart.setTouchEnabled(false);
		mWeightChart.setBackgroundColor(getResources().getColor(R.color.white));
		mWeightChart.setBackgroundColor(getResources().getColor(R.color.white));
		mWeightChart.setNoDataTextDescription("Please set goals to view chart.");
		XAxis xWeightAxis = mWeightChart.getXAxis();
		xWeightAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xWeightAxis.setDrawGridLines(true);
		xWeightAxis.setTypeface(face);
		xWeightAxis.setTextColor(getResources().getColor(R.color.graph_text));
		xWeightAxis.setDrawAxisLine(true);
		xWeightAxis.setGridColor(getResources().getColor(R.color.graph_grid));
		xWeightAxis.setAxisLineColor(getResources().getColor(R.color.graph_grid));

		YAxis leftWeightAxis = mWeightChart.getAxisLeft();
		leftWeightAxis.setTypeface(face);
		leftWeightAxis.setTextColor(getResources().getColor(R.color.graph_text));
		leftWeightAxis.setLabelCount(4, false);
		leftWeightAxis.setAxisMaxValue(200f);
		leftWeightAxis.setAxisMinValue(0f);
		leftWeightAxis.setValueFormatter(new ValueFormatter() {
			@Override
			public String getFormattedValue(float value) {
				return String.valueOf((int) Math.floor(value));
			}
		});
		leftWeightAxis.setDrawGridLines(true);
		leftWeightAxis.setGridColor(getResources().getColor(R.color.graph_grid));
		leftWeightAxis.setAxisLineColor(getResources().getColor(R.color.graph_grid));

		mWeightChart.getAxisRight().setEnabled(false);
		mWeightChart.getLegend().setEnabled(false);
		// BP
		mBPChart.setDescription("");
		mBPChart.setDrawGridBackground(false);
		mBPChart.setTouchEnabled(false);
		mBPChart.setBackgroundColor(getResources().getColor(R.color.white));
		mBPChart.setBackgroundColor(getResources().getColor(R.color.white));
		mBPChart.setNoDataTextDescription("Please set goals to view chart.");
		XAxis xBPAxis = mBPChart.getXAxis();
		xBPAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xBPAxis.setDrawGridLines(true);
		xBPAxis.setTypeface(face);
		xBPAxis.setTextColor(getResources().getColor(R.color.graph_text));
		xBPAxis.setDrawAxisLine(true);
		xBPAxis.setGridColor(getResources().getColor(R.color.graph_grid));
		xBPAxis.setAxisLineColor(getResources().getColor(R.color.graph_grid));

		YAxis leftBPAxis = mBPChart.getAxisLeft();
		leftBPAxis.setTypeface(face);
		leftBPAxis.setTextColor(getResources().getColor(R.color.graph_text));
		leftBPAxis.setLabelCount(6, false);
		leftBPAxis.setAxisMaxValue(300f);
		leftBPAxis.setAxisMinValue(0f);
		leftBPAxis.setValueFormatter(new ValueFormatter() {
			@Override
			public String getFormattedValue(float value) {
				return String.valueOf((int) Math.floor(value));
			}
		});
		leftBPAxis.setDrawGridLines(true);
		leftBPAxis.setGridColor(getResources().getColor(R.color.graph_grid));
		leftBPAxis.setAxisLineColor(getResources().getColor(R.color.graph_grid));

		mBPChart.getAxisRight().setEnabled(false);
		mBPChart.getLegend().setEnabled(true);
		// Sugar Level
		mSugarChart.setDescription("");
		mSugarChart.setDrawGridBackground(false);
		mSugarChart.setTouchEnabled(false);
		mSugarChart.setBackgroundColor(getResources().getColor(R.color.white));
		mSugarChart.setBackgroundColor(getResources().getColor(R.color.white));
		mSugarChart.setNoDataTextDescription("Please set goals to view chart.");
		XAxis xSugarAxis = mSugarChart.getXAxis();
		xSugarAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xSugarAxis.setDrawGridLines(true);
		xSugarAxis.setTypeface(face);
		xSugarAxis.setTextColor(getResources().getColor(R.color.graph_text));
		xSugarAxis.setDrawAxisLine(true);
		xSugarAxis.setGridColor(getResources().getColor(R.color.graph_grid));
		xSugarAxis.setAxisLineColor(getResources().getColor(R.color.graph_grid));

		YAxis leftSugarAxis = mSugarChart.getAxisLeft();
		leftSugarAxis.setTypeface(face);
		leftSugarAxis.setTextColor(getResources().getColor(R.color.graph_text));
		leftSugarAxis.setLabelCount(6, false);
		leftSugarAxis.setAxisMaxValue(400f);
		leftSugarAxis.setAxisMinValue(0f);
		leftSugarAxis.setValueFormatter(new ValueFormatter() {
			@Override
			public String getFormattedValue(float value) {
				return String.valueOf((int) Math.floor(value));
			}
		});
		leftSugarAxis.setDrawGridLines(true);
		leftSugarAxis.setGridColor(getResources().getColor(R.color.graph_grid));
		leftSugarAxis.setAxisLineColor(getResources().getColor(R.color.graph_grid));

		mSugarChart.getAxisRight().setEnabled(false);
		mSugarChart.getLegend().setEnabled(true);
		// Cholestrol
		mCholestrolChart.setDescription("");
		mCholestrolChart.setDrawGridBackground(false);
		mCholestrolChart.setTouchEnabled(false);
		mCholestrolChart.setBackgroundColor(getResources().getColor(R.color.white));
		mCholestrolChart.setBackgroundColor(getResources().getColor(R.color.white));
		mCholestrolChart.setNoDataTextDescription("Please set goals to view chart.");
		XAxis xCholestrolAxis = mCholestrolChart.getXAxis();
		xCholestrolAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xCholestrolAxis.setDrawGridLines(true);
		xCholestrolAxis.setTypeface(face);
		xCholestrolAxis.setTextColor(getResources().getColor(R.color.graph_text));
		xCholestrolAxis.setDrawAxisLine(true);
		xCholestrolAxis.setGridColor(getResources().getColor(R.color.graph_grid));
		xCholestrolAxis.setAxisLineColor(getResources().getColor(R.color.graph_grid));

		YAxis leftCholestrolAxis = mCholestrolChart.getAxisLeft();
		leftCholestrolAxis.setTypeface(face);
		leftCholestrolAxis.setTextColor(getResources().getColor(R.color.graph_text));
		leftCholestrolAxis.setLabelCount(6, false);
		leftCholestrolAxis.setAxisMaxValue(600f);
		leftCholestrolAxis.setAxisMinValue(0f);
		leftCholestrolAxis.setValueFormatter(new ValueFormatter() {
			@Override
			public String getFormattedValue(float value) {
				return String.valueOf((int) Math.floor(value));
			}
		});
		leftCholestrolAxis.setDrawGridLines(true);
		leftCholestrolAxis.setGridColor(getResources().getColor(R.color.graph_grid));
		leftCholestrolAxis.setAxisLineColor(getResources().getColor(R.color.graph_grid));

		mCholestrolChart.getAxisRight().setEnabled(false);
		mCholestrolChart.getLegend().setEnabled(true);

		// Starts the request chain with the score and rank stage only when a connection exists.
		// Otherwise the alert panel replaces the graphs.
		if (mConnectionDetector.isConnectingToInternet()) {
			llNetworkAlert.setVisibility(View.GONE);
			llHealthGraph.setVisibility(View.VISIBLE);
			mGetScoreRankTask = new GetScoreRankTask();
			mGetScoreRankTask.execute("");
		} else {
			llNetworkAlert.setVisibility(View.VISIBLE);
			llHealthGraph.setVisibility(View.GONE);
		}
		// The retry button repeats the same connectivity check. When it passes, the chain restarts
		// from the score stage with a new task instance.
		btnNetworkAlert.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mConnectionDetector.isConnectingToInternet()) {
					llNetworkAlert.setVisibility(View.GONE);
					llHealthGraph.setVisibility(View.VISIBLE);
					mGetScoreRankTask = new GetScoreRankTask();
					mGetScoreRankTask.execute("");
				} else {
					llNetworkAlert.setVisibility(View.VISIBLE);
					llHealthGraph.setVisibility(View.GONE);
				}
			}
		});
		// Tapping anywhere on the alert panel retries the same way as the button.
		llNetworkAlert.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mConnectionDetector.isConnectingToInternet()) {
					llNetworkAlert.setVisibility(View.GONE);
					llHealthGraph.setVisibility(View.VISIBLE);
					mGetScoreRankTask = new GetScoreRankTask();
					mGetScoreRankTask.execute("");
				} else {
					llNetworkAlert.setVisibility(View.VISIBLE);
					llHealthGraph.setVisibility(View.GONE);
				}
			}
		});
		return rootView;
	}

	/**
	 * Creates the helpers and the typeface, binds every view this fragment uses, and applies the
	 * typeface to all labels. onCreateView depends on everything assigned here.
	 */
	private void initViews(View rootView) {
		mPreference = new Preference(getActivity());
		mConnectionDetector = new ConnectionDetector(getActivity());
		face = Typeface.createFromAsset(getActivity().getAssets(), "fonts/avenir_book.ttf");
		// The charts are cast to LineChart, so these ids must refer to LineChart views in the
		// fragment_dash_weekly layout.
		mCalChart = (LineChart) rootView.findViewById(R.id.cal_chart);
		mWeightChart = (LineChart) rootView.findViewById(R.id.chartWeight);
		mBPChart = (LineChart) rootView.findViewById(R.id.chartBP);
		mSugarChart = (LineChart) rootView.findViewById(R.id.chartSugarLevel);
		mCholestrolChart = (LineChart) rootView.findViewById(R.id.chartCholestrol);
		mCalChart.setDescriptionTypeface(face);
		llProgress = (LinearLayout) rootView.findViewById(R.id.llProgress);
		llNetworkAlert = (LinearLayout) rootView.findViewById(R.id.llNetworkAlert);
		llHealthGraph = (LinearLayout) rootView.findViewById(R.id.llHealthGraph);
		tvYourRank = (TextView) rootView.findViewById(R.id.tvYourRank);
		tvYourRankValue = (TextView) rootView.findViewById(R.id.tvYourRankValue);
		tvYourScore = (TextView) rootView.findViewById(R.id.tvYourScore);
		tvYourScoreValue = (TextView) rootView.findViewById(R.id.tvYourScoreVal);
		tvCalTradeline = (TextView) rootView.findViewById(R.id.tvCalTrendline);
		tvCalValue = (TextView) rootView.findViewById(R.id.tvCalValue);
		tvWeightMangement = (TextView) rootView.findViewById(R.id.tvWeightManagement);
		tvBloodPressure = (TextView) rootView.findViewById(R.id.tvBloodPressure);
		tvSugarLavel = (TextView) rootView.findViewById(R.id.tvSugarLevel);
		tvCholstrol = (TextView) rootView.findViewById(R.id.tvCholestrol);
		tvNetworkAlert = (TextView) rootView.findViewById(R.id.tvNetworkAlert);
		btnNetworkAlert = (Button) rootView.findViewById(R.id.btnNetworkAlert);
		// setting typeface
		tvYourScore.setTypeface(face);
		tvYourScoreValue.setTypeface(face);
		tvYourRank.setTypeface(face);
		tvYourRankValue.setTypeface(face);
		tvCalTradeline.setTypeface(face);
		tvCalValue.setTypeface(face);
		tvWeightMangement.setTypeface(face);
		tvBloodPressure.setTypeface(face);
		tvSugarLavel.setTypeface(face);
		tvCholstrol.setTypeface(face);
		tvNetworkAlert.setTypeface(face);
		btnNetworkAlert.setTypeface(face);
	}

	@Override
	public void onResume() {
		super.onResume();
		// A fragment recreated through the no-argument constructor has no injected drawer, so it
		// is found by id in the host activity.
		if (mDrawerLayout == null) {
			mDrawerLayout = (FullDrawerLayout) getActivity().findViewById(R.id.drawer_layout);
		}
		// Posting with zero delay defers the close until after the current message, once resume
		// has finished.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mDrawerLayout.closeDrawer(Gravity.LEFT);
			}
		}, 0);
	}

	/**
	 * Wraps the given calorie entries in a single styled series and pairs it with the eight x
	 * labels from getMonths. The cnt argument does not affect the result.
	 */
	private LineData generateCaloryDataLine(int cnt, ArrayList<Entry> entries) {

		ArrayList<Entry> e1 = new ArrayList<Entry>();
		for (int i = 0; i < 7; i++) {
			if (i == 1) {
				e1.add(new Entry((int) (Math.random() * 2000) + 40, i));
			} else {
				if (i == 2) {
					e1.add(new Entry((int) (Math.random() * 4000) + 40, i));
				}
			}
		}
		// The null label matches the calorie chart's disabled legend.
		LineDataSet d1 = new LineDataSet(entries, null);
		d1.setLineWidth(2.5f);
		d1.setCircleSize(4.5f);
		d1.setHighLightColor(getResources().getColor(R.color.graph_draw));
		d1.setColor(getResources().getColor(R.color.graph_draw));
		d1.setCircleColor(getResources().getColor(R.color.graph_draw));
		d1.setCircleColorHole(getResources().getColor(R.color.graph_draw));
		// Highlighting is off and per-point values are not drawn, so only the line and its circles
		// appear.
		d1.setHighlightEnabled(false);
		d1.setDrawValues(false);

		ArrayList<LineDataSet> sets = new ArrayList<LineDataSet>();
		sets.add(d1);

		LineData cd = new LineData(getMonths(), sets);
		return cd;
	}

	/**
	 * Index 0 is a blank label because both tasks place their first entry at x index 1, leaving
	 * the left edge empty. Labels "1" to "7" cover indices 1 to 7.
	 */
	private ArrayList<String> getMonths() {
		ArrayList<String> m = new ArrayList<String>();
		m.add(" ");
		m.add("1");
		m.add("2");
		m.add("3");
		m.add("4");
		m.add("5");
		m.add("6");
		m.add("7");
		return m;
	}

	/**
	 * Seven labels, a blank at index 0 and "1" to "6" at indices 1 to 6. The weight, blood
	 * pressure, sugar and cholesterol charts all use it.
	 */
	private ArrayList<String> getBPXAsixData() {
		ArrayList<String> m = new ArrayList<String>();
		m.add(" ");
		m.add("1");
		m.add("2");
		m.add("3");
		m.add("4");
		m.add("5");
		m.add("6");
		return m;
	}

	/**
	 * Builds the weight chart data the same way as the calorie chart, but uses the seven labels
	 * from getBPXAsixData.
	 */
	private LineData generateWeightMangGraph(int cnt, ArrayList<Entry> entries) {

		ArrayList<Entry> e1 = new ArrayList<Entry>();
		for (int i = 0; i < 7; i++) {
			if (i == 1) {
				e1.add(new Entry((int) (Math.random() * 2000) + 40, i));
			} else {
				if (i == 2) {
					e1.add(new Entry((int) (Math.random() * 4000) + 40, i));
				}
			}
		}
		LineDataSet d1 = new LineDataSet(entries, null);
		d1.setLineWidth(2.5f);
		d1.setCircleSize(4.5f);
		d1.setHighLightColor(getResources().getColor(R.color.graph_draw));
		d1.setColor(getResources().getColor(R.color.graph_draw));
		d1.setCircleColor(getResources().getColor(R.color.graph_draw));
		d1.setCircleColorHole(getResources().getColor(R.color.graph_draw));
		d1.setHighlightEnabled(false);
		d1.setDrawValues(false);

		ArrayList<LineDataSet> sets = new ArrayList<LineDataSet>();
		sets.add(d1);

		LineData cd = new LineData(getBPXAsixData(), sets);
		return cd;
	}

	/**
	 * Builds two series over the seven labels: the high readings in graph_draw and the low
	 * readings in the platform's dark red. The series order also sets their legend order.
	 */
	private LineData generateBPGraph(int cnt, ArrayList<Entry> arrayHighBP, ArrayList<Entry> arrayLowBP) {

		ArrayList<Entry> e1 = new ArrayList<Entry>();

		// Prints each high-pressure entry's attached data object to standard output, or a fixed
		// line when the list is empty. The output does not change the chart.
		if (arrayHighBP != null && arrayHighBP.size() > 0) {
			for (int i = 0; i < arrayHighBP.size(); i++) {
				System.out.println("xxxxx high bp : " + arrayHighBP.get(i).getData());
			}
		} else {
			System.out.println("xxxxx no data ");
		}

		LineDataSet d1 = new LineDataSet(arrayHighBP, "HIGH BP");
		d1.setLineWidth(2.5f);
		d1.setCircleSize(4.5f);
		d1.setHighLightColor(getResources().getColor(R.color.graph_draw));
		d1.setColor(getResources().getColor(R.color.graph_draw));
		d1.setCircleColor(getResources().getColor(R.color.graph_draw));
		d1.setCircleColorHole(getResources().getColor(R.color.graph_draw));
		d1.setHighlightEnabled(false);
		d1.setDrawValues(false);

		LineDataSet d2 = new LineDataSet(arrayLowBP, "LOW BP");
		d2.setLineWidth(2.5f);
		d2.setCircleSize(4.5f);
		d2.setHighLightColor(getResources().getColor(android.R.color.holo_red_dark));
		d2.setColor(getResources().getColor(android.R.color.holo_red_dark));
		d2.setCircleColor(getResources().getColor(android.R.color.holo_red_dark));
		d2.setCircleColorHole(getResources().getColor(android.R.color.holo_red_dark));
		d2.setHighlightEnabled(false);
		d2.setDrawValues(false);

		ArrayList<LineDataSet> sets = new ArrayList<LineDataSet>();
		sets.add(d1);
		sets.add(d2);

		LineData cd = new LineData(getBPXAsixData(), sets);
		return cd;
	}

	/**
	 * Builds two series, fasting in graph_draw and "PP" in dark red, over the seven labels from
	 * getBPXAsixData.
	 */
	private LineData generateSugarLevelGraph(int cnt, ArrayList<Entry> arraySugarFasting, ArrayList<Entry> arraySugarPP) {

		ArrayList<Entry> e1 = new ArrayList<Entry>();
		for (int i = 0; i < 7; i++) {
			if (i == 1) {
				e1.add(new Entry((int) (Math.random() * 2000) + 40, i));
			} else {
				if (i == 2) {
					e1.add(new Entry((int) (Math.random() * 4000) + 40, i));
				}
			}
		}
		LineDataSet d1 = new LineDataSet(arraySugarFasting, "FASTING");
		d1.setLineWidth(2.5f);
		d1.setCircleSize(4.5f);
		d1.setHighLightColor(getResources().getColor(R.color.graph_draw));
		d1.setColor(getResources().getColor(R.color.graph_draw));
		d1.setCircleColor(getResources().getColor(R.color.graph_draw));
		d1.setCircleColorHole(getResources().getColor(R.color.graph_draw));
		d1.setHighlightEnabled(false);
		d1.setDrawValues(false);

		LineDataSet d2 = new LineDataSet(arraySugarPP, "PP");
		d2.setLineWidth(2.5f);
		d2.setCircleSize(4.5f);
		d2.setHighLightColor(getResources().getColor(android.R.color.holo_red_dark));
		d2.setColor(getResources().getColor(android.R.color.holo_red_dark));
		d2.setCircleColor(getResources().getColor(android.R.color.holo_red_dark));
		d2.setCircleColorHole(getResources().getColor(android.R.color.holo_red_dark));
		d2.setHighlightEnabled(false);
		d2.setDrawValues(false);

		ArrayList<LineDataSet> sets = new ArrayList<LineDataSet>();
		sets.add(d1);
		sets.add(d2);

		LineData cd = new LineData(getBPXAsixData(), sets);
		return cd;
	}

	/**
	 * Builds three series, "LDL", "HDL" and "TRIGLYCERIDES", each in its own color, over the seven
	 * labels from getBPXAsixData.
	 */
	private LineData generateCholestrolGraph(int cnt, ArrayList<Entry> arrayLDL, ArrayList<Entry> arrayHDL, ArrayList<Entry> arrayTry) {

		ArrayList<Entry> e1 = new ArrayList<Entry>();
		for (int i = 0; i < 7; i++) {
			if (i == 1) {
				e1.add(new Entry((int) (Math.random() * 2000) + 40, i));
			} else {
				if (i == 2) {
					e1.add(new Entry((int) (Math.random() * 4000) + 40, i));
				}
			}
		}
		LineDataSet d1 = new LineDataSet(arrayLDL, "LDL");
		d1.setLineWidth(2.5f);
		d1.setCircleSize(4.5f);
		d1.setHighLightColor(getResources().getColor(R.color.graph_draw));
		d1.setColor(getResources().getColor(R.color.graph_draw));
		d1.setCircleColor(getResources().getColor(R.color.graph_draw));
		d1.setCircleColorHole(getResources().getColor(R.color.graph_draw));
		d1.setHighlightEnabled(false);
		d1.setDrawValues(false);

		LineDataSet d2 = new LineDataSet(arrayHDL, "HDL");
		d2.setLineWidth(2.5f);
		d2.setCircleSize(4.5f);
		d2.setHighLightColor(getResources().getColor(android.R.color.holo_red_dark));
		d2.setColor(getResources().getColor(android.R.color.holo_red_dark));
		d2.setCircleColor(getResources().getColor(android.R.color.holo_red_dark));
		d2.setCircleColorHole(getResources().getColor(android.R.color.holo_red_dark));
		d2.setHighlightEnabled(false);
		d2.setDrawValues(false);

		LineDataSet d3 = new LineDataSet(arrayTry, "TRIGLYCERIDES");
		d3.setLineWidth(2.5f);
		d3.setCircleSize(4.5f);
		d3.setHighLightColor(getResources().getColor(R.color.btn_fablif_reg));
		d3.setColor(getResources().getColor(R.color.btn_fablif_reg));
		d3.setCircleColor(getResources().getColor(R.color.btn_fablif_reg));
		d3.setCircleColorHole(getResources().getColor(R.color.btn_fablif_reg));
		d3.setHighlightEnabled(false);
		d3.setDrawValues(false);

		ArrayList<LineDataSet> sets = new ArrayList<LineDataSet>();
		sets.add(d1);
		sets.add(d2);
		sets.add(d3);
		LineData cd = new LineData(getBPXAsixData(), sets);
		return cd;
	}

	/**
	 * These callbacks exist only to satisfy the chart listener interfaces and do nothing.
	 */
	@Override
	public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
	}

	@Override
	public void onNothingSelected() {

	}

	@Override
	public void onChartLongPressed(MotionEvent me) {
	}

	@Override
	public void onChartDoubleTapped(MotionEvent me) {
	}

	@Override
	public void onChartSingleTapped(MotionEvent me) {
	}

	@Override
	public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {
	}

	@Override
	public void onChartScale(MotionEvent me, float scaleX, float scaleY) {
	}

	@Override
	public void onChartTranslate(MotionEvent me, float dX, float dY) {
	}

	/**
	 * Splits a two-number reading on the hyphen. For example, "80-120" becomes {80, 120}. A value
	 * such as "80-" leaves one part after split drops the trailing empty string, so arr[1] throws
	 * ArrayIndexOutOfBoundsException. Non-numeric parts throw NumberFormatException. Both
	 * exceptions reach the caller's catch block.
	 */
	public int[] removeHypenToString(String str) {
		String[] arr = String.valueOf(str).split("\\-");
		int[] intArr = {Integer.parseInt(arr[0]), Integer.parseInt(arr[1])};
		return intArr;
	}

	/**
	 * Three-part version of the split above. For example, "100-50-150" becomes {100, 50, 150}. A
	 * value with only two parts throws on arr[2].
	 */
	public int[] removeChoHypenToString(String str) {
		String[] arr = String.valueOf(str).split("\\-");
		int[] intArr = {Integer.parseInt(arr[0]), Integer.parseInt(arr[1]), Integer.parseInt(arr[2])};
		return intArr;
	}


	@Override
	public void onButtonYesClick(String from) {
		super.onButtonYesClick(from);
		// Retrying the score stage reruns the whole chain, because each stage starts the next one.
		if (from.toString().equalsIgnoreCase("get_score_fail")) {
			if (mConnectionDetector.isConnectingToInternet()) {
				llNetworkAlert.setVisibility(View.GONE);
				llHealthGraph.setVisibility(View.VISIBLE);
				mGetScoreRankTask = new GetScoreRankTask();
				mGetScoreRankTask.execute("");
			} else {
				llNetworkAlert.setVisibility(View.VISIBLE);
				llHealthGraph.setVisibility(View.GONE);
			}
		} else if (from.toString().equalsIgnoreCase("get_calory_fail")) {
			if (mConnectionDetector.isConnectingToInternet()) {
				llNetworkAlert.setVisibility(View.GONE);
				llHealthGraph.setVisibility(View.VISIBLE);
				mGetWeeklyCaloryTask = new GetWeeklyCaloryTask();
				mGetWeeklyCaloryTask.execute("");
			} else {
				llNetworkAlert.setVisibility(View.VISIBLE);
				llHealthGraph.setVisibility(View.GONE);
			}
		} else if (from.toString().equalsIgnoreCase("get_health_fail")) {
			if (mConnectionDetector.isConnectingToInternet()) {
				llNetworkAlert.setVisibility(View.GONE);
				llHealthGraph.setVisibility(View.VISIBLE);
				mGetHealthGraphTask = new GetHealthGraphTask();
				mGetHealthGraphTask.execute("");
			} else {
				llNetworkAlert.setVisibility(View.VISIBLE);
				llHealthGraph.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (mGetScoreRankTask != null) {
			mGetScoreRankTask.cancel(true);
		}
		if (mGetWeeklyCaloryTask != null) {
			mGetWeeklyCaloryTask.cancel(true);
		}
		if (mGetHealthGraphTask != null) {
			mGetHealthGraphTask.cancel(true);
		}
	}

	/**
	 * Final stage. It fetches the weight, blood pressure, sugar and cholesterol readings and fills
	 * the four health charts. It is the only stage that hides the progress bar on success.
	 */
	public class GetHealthGraphTask extends AsyncTask<String, String, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			llProgress.setVisibility(View.VISIBLE);
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			UserFunctions mFunc = new UserFunctions();
			JSONObject mJson = null;
			try {
				mJson = mFunc.getHealthGraphTask(mPreference.getStringFromPreference("user_id", ""));
			} catch (Exception e) {
			}
			return mJson;
		}

		@Override
		protected void onPostExecute(JSONObject jsonObject) {
			super.onPostExecute(jsonObject);
			try {
				// One flag is shared by all four sections. It is set when a section accepts at
				// least one reading and cleared after that section, so one section's data never
				// causes the next chart to be drawn.
				int count_show = 0;
				if (jsonObject != null) {
					System.out.println("xxxxxxxxx today cal " + jsonObject);
					JSONObject jsonResult = jsonObject.getJSONObject("result");
					// inner_status arrives as a string. A non-numeric value throws
					// NumberFormatException and lands in the catch block below.
					int status_code = Integer.parseInt(jsonResult.getString("inner_status"));
					if (status_code == 1) {
						JSONObject jsonInnerObj = jsonResult.getJSONObject("inner_result");
						ArrayList<Entry> arrayWeight = new ArrayList<>();
						ArrayList<Entry> arrayLowBP = new ArrayList<Entry>();
						ArrayList<Entry> arrayHighBP = new ArrayList<Entry>();
						ArrayList<Entry> arraySugarFasting = new ArrayList<Entry>();
						ArrayList<Entry> arraySugarPP = new ArrayList<Entry>();
						ArrayList<Entry> arrayLDLCholestrol = new ArrayList<Entry>();
						ArrayList<Entry> arrayHDLCholestrol = new ArrayList<Entry>();
						ArrayList<Entry> arrayTryCholestrol = new ArrayList<Entry>();
						// getJSONArray throws when the key is missing, so a response without
						// "weight" skips every chart and shows the retry dialog.
						JSONArray josnWeightArr = jsonInnerObj.getJSONArray("weight");
						if (josnWeightArr != null && josnWeightArr.length() > 0) {
							int count = 0;
							for (int i = 0; i < josnWeightArr.length(); i++) {
								JSONObject jsonWeightObj = josnWeightArr.getJSONObject(i);
								// Skips null, empty and "0.0" weights. The x index comes from
								// count, which grows only for accepted readings. For example,
								// "72.5", "0.0", "71" give entries (72.5, x 1) and (71, x 2), with
								// no gap.
								if (!jsonWeightObj.isNull("weight_index")) {
									if (!jsonWeightObj.getString("weight_index").toString().equalsIgnoreCase("") && !jsonWeightObj.getString("weight_index").toString().equalsIgnoreCase("0.0")) {
										count_show = 1;
										arrayWeight.add(new Entry(Float.parseFloat(jsonWeightObj.getString("weight_index")), count + 1));
										count++;
									}
								}
							}
						}
						// When no weight was accepted, the chart keeps its no-data text or any
						// earlier data.
						if (count_show > 0) {
							mWeightChart.animateX(500);
							mWeightChart.setData(generateWeightMangGraph(1, arrayWeight));
							count_show = 0;
						} else {
							count_show = 0;
						}
						JSONArray jsonBPArray = jsonInnerObj.getJSONArray("bp");
						if (jsonBPArray != null && jsonBPArray.length() > 0) {
							int count = 0;
							for (int i = 0; i < jsonBPArray.length(); i++) {
								JSONObject jsonBPObj = jsonBPArray.getJSONObject(i);
								if (!jsonBPObj.isNull("bp_index")) {
									// Only readings with a hyphen are split. Values without one
									// are skipped, just like empty ones.
									if (!jsonBPObj.getString("bp_index").toString().equalsIgnoreCase("") && jsonBPObj.getString("bp_index").contains("-")) {
										count_show = 1;
										int intArr[] = removeHypenToString(jsonBPObj.getString("bp_index"));
										// The first number is plotted on the low series and the
										// second on the high series. For example, "80-120" adds 80
										// to LOW BP and 120 to HIGH BP, both at the same x index.
										arrayLowBP.add(new Entry(intArr[0], count + 1));
										arrayHighBP.add(new Entry(intArr[1], count + 1));
										count++;
									}
								}
							}
						}
						if (count_show > 0) {
							mBPChart.animateX(500);
							System.out.println("xxxxx hight size : " + arrayHighBP.size() + " low array size : " + arrayLowBP.size());
							mBPChart.setData(generateBPGraph(1, arrayHighBP, arrayLowBP));
							count_show = 0;
						} else {
							count_show = 0;
						}

						JSONArray jsonSugarArray = jsonInnerObj.getJSONArray("sugar");
						if (jsonSugarArray != null && jsonSugarArray.length() > 0) {
							int count = 0;
							for (int i = 0; i < jsonSugarArray.length(); i++) {
								JSONObject jsonSugarObj = jsonSugarArray.getJSONObject(i);
								if (!jsonSugarObj.isNull("sugar_index")) {
									if (!jsonSugarObj.getString("sugar_index").toString().equalsIgnoreCase("") && jsonSugarObj.getString("sugar_index").contains("-")) {
										count_show = 1;
										// The first number goes to the fasting series and the
										// second to the "PP" series, both at the same x index.
										int intArr[] = removeHypenToString(jsonSugarObj.getString("sugar_index"));
										arraySugarFasting.add(new Entry(intArr[0], count + 1));
										arraySugarPP.add(new Entry(intArr[1], count + 1));
										count++;
									}
								}
							}
						}
						if (count_show > 0) {
							mSugarChart.animateX(500);
							System.out.println("xxxxx hight size : " + arraySugarFasting.size() + " low array size : " + arraySugarPP.size());
							mSugarChart.setData(generateSugarLevelGraph(1, arraySugarFasting, arraySugarPP));
							count_show = 0;
						} else {
							count_show = 0;
						}

						JSONArray jsonCholestrolArray = jsonInnerObj.getJSONArray("cholesterol");
						if (jsonCholestrolArray != null && jsonCholestrolArray.length() > 0) {
							int count = 0;
							for (int i = 0; i < jsonCholestrolArray.length(); i++) {
								JSONObject jsonCholestroObj = jsonCholestrolArray.getJSONObject(i);
								// Note the item key "cholestrol_index", spelled differently from
								// the array key "cholesterol".
								if (!jsonCholestroObj.isNull("cholestrol_index")) {
									if (!jsonCholestroObj.getString("cholestrol_index").toString().equalsIgnoreCase("") && jsonCholestroObj.getString("cholestrol_index").contains("-")) {
										count_show = 1;
										// Part 0 goes to LDL, part 1 to HDL and part 2 to
										// triglycerides. A reading with only one hyphen throws
										// here, which aborts the loop and shows the retry dialog.
										int intArr[] = removeChoHypenToString(jsonCholestroObj.getString("cholestrol_index"));
										arrayLDLCholestrol.add(new Entry(intArr[0], count + 1));
										arrayHDLCholestrol.add(new Entry(intArr[1], count + 1));
										arrayTryCholestrol.add(new Entry(intArr[2], count + 1));
										count++;
									}
								}
							}
						}
						if (count_show > 0) {
							mCholestrolChart.animateX(500);
							System.out.println("xxxxx hight size : " + arrayLDLCholestrol.size() + " low array size : " + arrayHDLCholestrol.size() + " try array size : " + arrayTryCholestrol.size());
							mCholestrolChart.setData(generateCholestrolGraph(1, arrayLDLCholestrol, arrayHDLCholestrol, arrayTryCholestrol));
						}
					} else if (status_code == 0) {
						String inner_result = jsonResult.getString("inner_result");
					} else if (status_code == -1) {
						String inner_result = jsonResult.getString("inner_result");
					}
					// Runs for every status code, so statuses 0 and -1 end the chain quietly with
					// the charts left unchanged.
					llProgress.setVisibility(View.GONE);
				} else {
					// A null response means the request failed. The dialog's tag routes a retry
					// back to this stage.
					llProgress.setVisibility(View.GONE);
					showCustomDialog(getActivity(), "", "Server not responding due to slow internet connection \nTry Again", "OK", null, "get_health_fail", false);
				}
			} catch (Exception e) {
				e.printStackTrace();
				llProgress.setVisibility(View.GONE);
				showCustomDialog(getActivity(), "", "Server not responding due to slow internet connection \nTry Again", "OK", null, "get_health_fail", false);
			}
		}
	}

	/**
	 * Middle stage. It plots the weekly calorie readings, then starts the health stage, leaving
	 * the progress bar visible.
	 */
	public class GetWeeklyCaloryTask extends AsyncTask<String, String, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			llProgress.setVisibility(View.VISIBLE);
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			UserFunctions mFunc = new UserFunctions();
			JSONObject mJson = null;
			try {
				// Exceptions are swallowed and the task returns null, which leads to the
				// "get_calory_fail" dialog.
				mJson = mFunc.weekCaloryTask(mPreference.getStringFromPreference("user_id", ""));
			} catch (Exception e) {
			}
			return mJson;
		}

		@Override
		protected void onPostExecute(JSONObject jsonObject) {
			super.onPostExecute(jsonObject);
			try {
				int count_show = 0;
				if (jsonObject != null) {
					System.out.println("xxxxxxxxx today cal " + jsonObject);
					JSONObject jsonResult = jsonObject.getJSONObject("result");
					int status_code = Integer.parseInt(jsonResult.getString("inner_status"));
					// The entries are collected here and passed to generateCaloryDataLine only if
					// at least one reading is accepted.
					ArrayList<Entry> e1 = new ArrayList<>();
					if (status_code == 1) {
						JSONObject jsonInnerObj = jsonResult.getJSONObject("inner_result");
						JSONArray jsonCalArray = jsonInnerObj.getJSONArray("calory");
						if (jsonCalArray != null && jsonCalArray.length() > 0) {
							int count = 0;
							for (int i = 0; i < jsonCalArray.length(); i++) {
								JSONObject jsonCalObj = jsonCalArray.getJSONObject(i);
								if (!jsonCalObj.isNull("calory_index")) {
									// Empty, "0" and "0.0" are all skipped, so a zero day adds no
									// point. For example, "1500", "0", "1800" give (1500, x 1) and
									// (1800, x 2).
									if (!jsonCalObj.getString("calory_index").toString().equalsIgnoreCase("") && !jsonCalObj.getString("calory_index").toString().equalsIgnoreCase("0") && !jsonCalObj.getString("calory_index").toString().equalsIgnoreCase("0.0")) {
										count_show = 1;
										// Read as a float, so decimal text such as "1200.5" is
										// plotted as well.
										e1.add(new Entry(Float.parseFloat(jsonCalObj.getString("calory_index")), count + 1));
										count++;
									}
								}
							}
						}
						if (count_show > 0) {
							mCalChart.animateX(500);
							// generateCaloryDataLine pairs these entries with the eight labels
							// from getMonths.
							mCalChart.setData(generateCaloryDataLine(1, e1));
						}
					} else if (status_code == 0) {
						String inner_result = jsonResult.getString("inner_result");
					} else if (status_code == -1) {
						String inner_result = jsonResult.getString("inner_result");
					}
					// The health stage starts for any parsed status, not only for 1, and its
					// onPreExecute keeps the progress bar up.
					mGetHealthGraphTask = new GetHealthGraphTask();
					mGetHealthGraphTask.execute("");
				} else {
					// The progress bar is hidden here because the chain stops at this stage.
					llProgress.setVisibility(View.GONE);
					showCustomDialog(getActivity(), "", "Server not responding due to slow internet connection \nTry Again", "OK", null, "get_calory_fail", false);
				}
			} catch (Exception e) {
				e.printStackTrace();
				llProgress.setVisibility(View.GONE);
				showCustomDialog(getActivity(), "", "Server not responding due to slow internet connection \nTry Again", "OK", null, "get_calory_fail", false);
			}
		}
	}

	/**
	 * First stage. It shows the score and rank, then starts the calorie stage.
	 */
	public class GetScoreRankTask extends AsyncTask<String, String, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			llProgress.setVisibility(View.VISIBLE);
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			UserFunctions mFunc = new UserFunctions();
			JSONObject mJson = null;
			try {
				// Unlike the other two stages, this one prints the stack trace before returning
				// null.
				mJson = mFunc.getScoreRankTask(mPreference.getStringFromPreference("user_id", ""));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return mJson;
		}

		@Override
		protected void onPostExecute(JSONObject jsonObject) {
			super.onPostExecute(jsonObject);
			try {
				if (jsonObject != null) {
					JSONObject jsonResult = jsonObject.getJSONObject("result");
					int status_code = Integer.parseInt(jsonResult.getString("inner_status"));
					if (status_code == 1) {
						JSONObject jsonInnerResult = jsonResult.getJSONObject("inner_result");
						// Status 1 expects "score" and "rank" inside inner_result. Either key
						// missing throws and shows the "get_score_fail" dialog.
						tvYourScoreValue.setText(jsonInnerResult.getString("score"));
						tvYourRankValue.setText(jsonInnerResult.getString("rank"));
					} else if (status_code == 0) {
						String inner_result = jsonResult.getString("inner_result");
						// Statuses 0 and -1 both show "0" for score and rank. Any other status
						// leaves the current text as it is.
						tvYourScoreValue.setText("0");
						tvYourRankValue.setText("0");
					} else if (status_code == -1) {
						String inner_result = jsonResult.getString("inner_result");
						tvYourScoreValue.setText("0");
						tvYourRankValue.setText("0");
					}
					// The calorie stage starts after any parsed status, so a zero score does not
					// stop the charts from loading.
					mGetWeeklyCaloryTask = new GetWeeklyCaloryTask();
					mGetWeeklyCaloryTask.execute("");
				} else {
					llProgress.setVisibility(View.GONE);
					showCustomDialog(getActivity(), "", "Server not responding due to slow internet connection \nTry Again", "OK", null, "get_score_fail", false);
				}
			} catch (Exception e) {
				// Any parsing failure hides the progress bar and offers a retry that reruns the
				// whole chain.
				llProgress.setVisibility(View.GONE);
				showCustomDialog(getActivity(), "", "Server not responding due to slow internet connection \nTry Again", "OK", null, "get_score_fail", false);
			}
		}
	}
}
