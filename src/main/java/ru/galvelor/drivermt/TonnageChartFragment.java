/*
 * Draws one TonnageReportItem as a two-slice pie chart, with the rounded write-off tonnage in its
 * hole under a tinted direction icon. newInstance stores the item and a shipping type in the
 * arguments. onViewCreated reads them, styles the chart, sets the centre text and data, then
 * starts the animation and lays out the legend. The shipping type, 0 or 1, indexes parallel arrays
 * of icons, colours and labels in both builder methods; any other value fails with an index error.
 * Slice taps are only logged.
 */
package ru.galvelor.drivermt;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.DefaultValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.MPPointF;

import java.util.ArrayList;

import app.driver.MediaUtils;
import app.shipping.TonnageReport.TonnageReportItem;

public class TonnageChartFragment extends Fragment implements OnChartValueSelectedListener {

	private static final String ARGUMENT_REPORT_ITEM = "ARGUMENT_REPORT_ITEM";
	private static final String ARGUMENT_SHIPPING_TYPE = "ARGUMENT_SHIPPING_TYPE";

	private PieChart chart;

	/**
	 * Builds the hole text as a space, a newline and the tonnage, and ImageSpan replaces that
	 * single space with the icon. Bold and 1.5x size cover the whole string: for a 6-character
	 * tonnage the spans run from 0 to 8, the length of " \n" plus 6.
	 */
	private SpannableString buildCenterText(double tonnage, int shippingType) {
		Drawable icon = ContextCompat.getDrawable(getActivity(), 
				new int[] {R.drawable.ic_upload_grey600_36dp, R.drawable.ic_download_grey600_36dp}[shippingType]);
		// SRC_IN keeps the icon's shape and paints it in the direction colour, the same colour
		// used for the first slice.
		icon.setColorFilter(
				new PorterDuffColorFilter(
						ContextCompat.getColor(getActivity(), new int[]{R.color.shipping_in, R.color.shipping_out}[shippingType]),
						PorterDuff.Mode.SRC_IN));
		// The drawable has no size inside the span until its bounds are set.
		icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
		String centerText = "" + MediaUtils.roundDouble(tonnage, 3);
		SpannableString spanString = new SpannableString(" \n" + centerText);
		spanString.setSpan(new StyleSpan(Typeface.BOLD), 0, centerText.length()+2, 0);
		spanString.setSpan(new RelativeSizeSpan(1.5f), 0, centerText.length() + 2, 0);
        spanString.setSpan(new ImageSpan(icon, ImageSpan.ALIGN_BOTTOM), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spanString;
	}

	public static TonnageChartFragment newInstance(TonnageReportItem chartData, int shippingType) {
		TonnageChartFragment fragment = new TonnageChartFragment();
		Bundle args = new Bundle();
		args.putSerializable(ARGUMENT_REPORT_ITEM, chartData);
		args.putInt(ARGUMENT_SHIPPING_TYPE, shippingType);

		fragment.setArguments(args);
		return fragment;
	}

	private void setupChartData(TonnageReportItem data, int shippingType) {
		// Labels are indexed by shippingType: 0 gives "Выгружено", 1 gives "Погружено".
		String[] shipmentKind = new String[]{"Выгружено", "Погружено"};

		ArrayList<PieEntry> entries = new ArrayList<>();

		// The first slice always takes getShippingOutTon and the second getLeftToShip whatever the
		// type; only the first slice's label and colour follow the type.
		entries.add(new PieEntry((float)data.getShippingOutTon(), shipmentKind[shippingType]));
		entries.add(new PieEntry((float)data.getLeftToShip(), "Осталось"));

		PieDataSet dataSet = new PieDataSet(entries, "");
		dataSet.setDrawIcons(false);
		dataSet.setSliceSpace(3f);
		dataSet.setIconsOffset(new MPPointF(0f, 40f));
		dataSet.setSelectionShift(5f);

		// Colours go to slices in list order, so the first matches the done slice and redPrimary
		// marks the remainder.
		ArrayList<Integer> colors = new ArrayList<Integer>();
		colors.add(ContextCompat.getColor(getActivity(), new int[]{R.color.shipping_in, R.color.shipping_out}[shippingType]));
		colors.add(ContextCompat.getColor(getActivity(), R.color.redPrimary));

		dataSet.setColors(colors);
		PieData pieData = new PieData(dataSet);
		// Slice values are printed with three decimals.
		pieData.setValueFormatter(new DefaultValueFormatter(3));
		pieData.setValueTextSize(14f);
		pieData.setValueTextColor(Color.WHITE);
		chart.setData(pieData);
		// Clears any highlighted slice left from earlier data before redrawing.
		chart.highlightValues(null);
		chart.invalidate();
	}

	// overridden

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
		return inflater.inflate(R.layout.fragment_tonnage_report, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		TonnageReportItem chartData = (TonnageReportItem)getArguments().getSerializable(ARGUMENT_REPORT_ITEM);
		int shippingType = getArguments().getInt(ARGUMENT_SHIPPING_TYPE);

		chart = view.findViewById(R.id.piechart);
		chart.getDescription().setEnabled(false);
		chart.setExtraOffsets(2f, 5f, 2f, 0f);

		chart.setDragDecelerationFrictionCoef(0.95f);
		// The centre shows getWriteOffTon, a value separate from either slice.
		chart.setCenterText(buildCenterText(chartData.getWriteOffTon(), shippingType));
		chart.setDrawHoleEnabled(true);
		chart.setHoleColor(Color.WHITE);
		chart.setHoleRadius(40);
		chart.setTransparentCircleRadius(43);
		chart.setDrawCenterText(true);
		chart.setRotationAngle(0);
		chart.setRotationEnabled(true);
		chart.setHighlightPerTapEnabled(true);

		chart.setOnChartValueSelectedListener(this);
		setupChartData(chartData, shippingType);
		// The animation is started after setData so the new slices grow in over one second.
		chart.animateY(1000, Easing.EasingOption.EaseInOutQuad);

        Legend l = chart.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        l.setOrientation(Legend.LegendOrientation.VERTICAL);
        l.setDrawInside(false);
        l.setTextSize(13f);
        l.setXEntrySpace(7f);
        l.setYEntrySpace(0f);
        l.setYOffset(0f);

        chart.setEntryLabelColor(Color.WHITE);
        chart.setEntryLabelTextSize(13f);
	}

	@Override
	public void onNothingSelected() {
        Log.i("PieChart", "nothing selected");
    }

	@Override
	public void onValueSelected(Entry e, Highlight h) {
		// A null entry is ignored before logging.
		if (e == null)
			return;
		Log.i("VAL SELECTED",
				"Value: " + e.getY() + ", index: " + h.getX()
					+ ", DataSet index: " + h.getDataSetIndex());
	}

}
