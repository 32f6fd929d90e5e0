/*
 * Shows a TonnageReport in a dialog as swipeable tabs, one TonnageChartFragment for each direction
 * the report has set, with a close button that dismisses it. The report travels in the arguments
 * from newInstance and is read in onViewCreated. There the pages are built before the tabs are
 * bound to the pager.
 */
package ru.galvelor.drivermt;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import app.shipping.TonnageReport;

public class TonnageReportDialog extends DialogFragment {

	private static final String ARGUMENT_DATA = "ARGUMENT_DATA";
	/**
	 * These values index the arrays inside TonnageChartFragment, so they must stay 0 and 1.
	 */
	private static final int SHIPPING_IN = 0;
	private static final int SHIPPING_OUT = 1;

	public static TonnageReportDialog newInstance(TonnageReport report) {
		TonnageReportDialog dialog = new TonnageReportDialog();
		Bundle args = new Bundle();
		args.putSerializable(ARGUMENT_DATA, report);
		dialog.setArguments(args);
		return dialog;
	}

	// overridden

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
		return inflater.inflate(R.layout.dialog_tonnage_report, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstance) {
		super.onViewCreated(view, savedInstance);

		// инициализируем вьюшки
		TonnageReport report = (TonnageReport)getArguments().getSerializable(ARGUMENT_DATA);
		ViewPager viewPager = view.findViewById(R.id.view_pager);
		setupPages(viewPager, report);
		TabLayout tabLayout = view.findViewById(R.id.tabs);
		tabLayout.setupWithViewPager(viewPager);

		view.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
	}

	// helpers

	private void setupPages(ViewPager viewPager, TonnageReport report) {
		// The child fragment manager ties the chart pages to this dialog. The shipping-out page is
		// added first, then shipping-in; with neither set, the pager has no pages.
		ReportPagerAdapter adapter = new ReportPagerAdapter(getChildFragmentManager());
		if (report.isShippingOutSet()) {
			adapter.addPage(TonnageChartFragment.newInstance(report.getShippingOut(), SHIPPING_OUT), "ПОГРУЗКА");
		}
		if (report.isShippingInSet()) {
			adapter.addPage(TonnageChartFragment.newInstance(report.getShippingIn(), SHIPPING_IN), "ВЫГРУЗКА");
		}
		viewPager.setAdapter(adapter);
	}


	// nested types

	private class ReportPagerAdapter extends FragmentPagerAdapter {
		/**
		 * Fragments and titles are parallel lists kept in step by addPage, so index i gives both a
		 * page and its tab title.
		 */
		private final List<Fragment> fragments = new ArrayList<>();
		private final List<String> titles = new ArrayList<>();

		ReportPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int i) {
			return fragments.get(i);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public CharSequence getPageTitle(int i) {
			return titles.get(i);
		}

		void addPage(Fragment fragment, String title) {
			fragments.add(fragment);
			titles.add(title);
		}
	}

}
