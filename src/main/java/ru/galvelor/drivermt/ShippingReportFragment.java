/*
 * Shows the shipping report for one month, named and offset through newInstance, with paid-out and
 * expected totals and an optional filter by driver. On first view creation requestMonthData asks
 * MainActivity for that month; data then arrives through setReportData, or a reason text through
 * showEmptyMessage. setReportData adds an "Все" entry when there are at least two drivers, sets up
 * the spinner and builds the list adapter. Totals are recalculated after each driver filter
 * change. Items and driver names are saved in the instance state so a rebuilt view can restore
 * them without asking again.
 */
package ru.galvelor.drivermt;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import app.adapters.WaybillReportAdapter;
import app.shipping.ShippingReportItem;
import app.shipping.ShippingReportTotals;
import app.shipping.UserRole;
import ru.galvelor.drivermt.UI.EmptyRecyclerView;
import ru.galvelor.drivermt.UI.ExpandIconView;
import ru.galvelor.drivermt.UI.ExpandableLayout.ExpandableLayout;

public class ShippingReportFragment extends Fragment {

	private static final String ARGUMENT_MONTH_NAME = "ARGUMENT_MONTH_NAME";
	private static final String ARGUMENT_MONTH_OFFSET = "ARGUMENT_MONTH_OFFSET";
	private static final String ARGUMENT_USER_ROLE = "ARGUMENT_USER_ROLE";
	private static final String STATE_SHIPPING_REPORT_ITEMS = "FragmentShippingReport.STATE_SHIPPING_REPORT_ITEMS";
	private static final String STATE_DRIVERS_LIST = "FragmentShippingReport.STATE_DRIVERS_LIST";

	private EmptyRecyclerView recyclerView;
	private List<ShippingReportItem> items;
	private List<String> driverNames;
	private View emptyView;
	private TextView emptyTextView;
	private TextView paidOutView;
	private TextView expectedView;
	private UserRole userRole;
	private CardView filterCard;
	private Spinner driverSpinner;
	private ExpandableLayout filterPanel;
	private ExpandIconView expandIcon;

	private String monthName;
	private Integer monthOffset;

	private void setupDriverSpinner(List<String> driverNames) {
		DriverSpinnerAdapter adapter =
				new DriverSpinnerAdapter(getActivity(), R.layout.spiner_item_driver, driverNames);
        driverSpinner.setAdapter(adapter);
        // The first entry, "Все", is preselected; in the listener below, index 0 always means all
        // drivers.
        driverSpinner.setSelection(0, false);
		driverSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				Log.i("TAG", "onItemSelected: " + i + " " + l);
				// при клике по варианту спиннера перезапускаем фильтр списка отчетного периода
				expandIcon.toggle();
				// Picking a driver toggles the panel and its icon, closing a panel the user
				// opened. The list is then filtered by name, an empty string at index 0 for all
				// drivers. Totals are recalculated from the filtered adapter, so they cover only
				// the rows shown.
				filterPanel.toggle();
				WaybillReportAdapter reportAdapter = (WaybillReportAdapter)recyclerView.getAdapter();
				reportAdapter.filter(i == 0 ?
						"" : ShippingReportFragment.this.driverNames.get(i));
				showTotals(reportAdapter.calculateTotals());
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
				Log.i("TAG", "onNothingSelected");
			}
		});
		// The filter card is shown only once the spinner has data.
		filterCard.setVisibility(View.VISIBLE);
	}

	private void updateReport(List<ShippingReportItem> items, UserRole userRole) {
		// An empty month shows the message and sets no adapter, so the totals and the activity's
		// shipping count keep their previous values.
		if (items.isEmpty()) {
			emptyView.setVisibility(View.VISIBLE);
			emptyTextView.setText("Ни одной перевозки за " + monthName + " найдено не было");
			return;
		}

		recyclerView.setHasFixedSize(true);
		boolean truncatedView = userRole == UserRole.USER_TRUNCATED;
		WaybillReportAdapter adapter = new WaybillReportAdapter(items, truncatedView);
		recyclerView.setAdapter(adapter);
		// Totals come from the adapter rather than the raw items, which is what lets the spinner
		// listener recalculate them for a filtered list.
		showTotals(adapter.calculateTotals());
	}

	private void requestMonthData() {
		// обращаемся к активити и запрашиваем у нее данные по перевозкам за нужный месяц
		MainActivity activity = (MainActivity)getActivity();
		if (activity == null) return;

		activity.loadShippingReport(monthOffset);
	}

	public static ShippingReportFragment newInstance(String monthName, int monthOffset, UserRole userRole) {
		Bundle args = new Bundle();
		args.putString(ARGUMENT_MONTH_NAME, monthName);
		args.putInt(ARGUMENT_MONTH_OFFSET, monthOffset);
		args.putSerializable(ARGUMENT_USER_ROLE, userRole);

		ShippingReportFragment fragment = new ShippingReportFragment();
		fragment.setArguments(args);

		return fragment;
	}

	// helpers
	private void showTotals(ShippingReportTotals report) {
		// The %,d pattern groups thousands by the default locale, so 1234567 shows as "1,234,567₽"
		// or with another separator; %d needs getPaidOut and getExpected to return integral
		// values.
		paidOutView.setText(String.format("%,d₽", report.getPaidOut()));
		expectedView.setText(String.format("%,d₽", report.getExpected()));
		// The shipping count goes to MainActivity only while the fragment is attached.
		if (getActivity() != null) {
			((MainActivity)getActivity()).setTotalShipping(report.getShippings());
		}
	}

	// overridden
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		monthName = getArguments().getString(ARGUMENT_MONTH_NAME);
		monthOffset = getArguments().getInt(ARGUMENT_MONTH_OFFSET);
		userRole = (UserRole)getArguments().getSerializable(ARGUMENT_USER_ROLE);
		// Arguments are read once here; the retained instance keeps these fields across
		// configuration changes.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_shipping_report, container, false);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putParcelableArrayList(STATE_SHIPPING_REPORT_ITEMS, (ArrayList<ShippingReportItem>)items);
		// When a spinner was set up, driverNames already starts with "Все", so the restore path
		// must not add it again.
		outState.putStringArrayList(STATE_DRIVERS_LIST, (ArrayList<String>)driverNames);
		super.onSaveInstanceState(outState);
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// инициализируем список
		recyclerView = view.findViewById(R.id.rv_shipping_report);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

		emptyView = view.findViewById(R.id.empty_view);
		recyclerView.setEmptyView(emptyView);
		emptyTextView = view.findViewById(R.id.tv);

		paidOutView = view.findViewById(R.id.tv_total_paid_out);
		expectedView = view.findViewById(R.id.tv_total_expected);

		filterCard = view.findViewById(R.id.cv_filter);
		driverSpinner = view.findViewById(R.id.spr_driver);

		filterPanel = view.findViewById(R.id.el_filter);
		expandIcon = view.findViewById(R.id.expand_iv_filter);

		// обработчик щелчка по экспандер-шапке
		view.findViewById(R.id.ll_filter_title).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				expandIcon.toggle();
				filterPanel.toggle();
			}
		});

		if (savedInstanceState != null) {
			items = savedInstanceState.getParcelableArrayList(STATE_SHIPPING_REPORT_ITEMS);
			// A month that had not arrived when the state was saved is asked for again.
			if (items == null) {
				requestMonthData();
				return;
			}
			driverNames = savedInstanceState.getStringArrayList(STATE_DRIVERS_LIST);
			// A saved list with more than one entry can only be one that setReportData extended
			// with "Все", so the spinner is rebuilt from it as it stands.
			if (driverNames != null && driverNames.size() > 1) {
				setupDriverSpinner(driverNames);
			}

			updateReport(items, userRole);
		} else {
			// при первоначальной загрузке фрагмента запрашиваем данные
			requestMonthData();
		}
	}

	// slots
	public void showEmptyMessage(String errorReason) {
		// Shows the given reason in the empty view, replacing any month message.
		emptyView.setVisibility(View.VISIBLE);
		emptyTextView.setText(errorReason);
	}

	public void setReportData(List<ShippingReportItem> items, List<String> driverNames) {
		this.items = items;
		this.driverNames = driverNames;

		// если водителей меньше двух, фильтр не нужен
		if (driverNames.isEmpty() ||
				driverNames.size() < 2) {
			filterCard.setVisibility(View.GONE);
		} else {
			// в противном случае добавляем пункт для отображения отчета для всех водителей
			driverNames.add(0, "Все");
			// The inserted entry makes spinner positions equal list indexes: drivers [A, B] become
			// [Все, A, B], so position 2 filters by B. The caller's list itself is changed.
			setupDriverSpinner(driverNames);
		}

		updateReport(items, userRole);
	}

	// nested type

	private class DriverSpinnerAdapter extends ArrayAdapter<String> {
		/**
		 * Kept for inflating rows in getView.
		 */
		private Context context;
		private int layoutRes;

		DriverSpinnerAdapter(Context context, int layoutRes, List<String> items) {
			// Passing R.id.spinner_text tells the base class which text view to fill in dropdown
			// rows, which getView does not cover.
			super(context, layoutRes, R.id.spinner_text, items);
			this.layoutRes = layoutRes;
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String item = getItem(position);
			SpinnerViewHolder holder;
			// A recycled row carries its holder as a tag, so the text view is looked up only when
			// a row is first inflated.
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(context);
				convertView = inflater.inflate(layoutRes, parent, false);
				holder = new SpinnerViewHolder();
				holder.label = convertView.findViewById(R.id.spinner_text);
				convertView.setTag(holder);
			} else {
				holder = (SpinnerViewHolder)convertView.getTag();
			}
			holder.label.setText(item);

			return convertView;
		}

		private class SpinnerViewHolder {
			TextView label;
		}
	}

}
