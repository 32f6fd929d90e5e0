/*
 * Shows the list of shipping offers for the warehouse chosen in the saved offers filter, and lets
 * the user change that filter through OffersFilterDialog. On first view creation the filter is
 * read from MainActivity's appSettings. loadOffers then asks the activity for that warehouse's
 * offers, or opens the filter dialog when no warehouse is chosen yet. The loaded list comes in
 * through setOffers, which builds the adapter. The dialog answers through onActivityResult with
 * REQUEST_OFFERS_FILTER, which stores the new filter and then either reloads or refilters the
 * adapter already shown.
 */
package ru.galvelor.drivermt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import app.adapters.OfferAdapter;
import app.shipping.PageRequest;
import app.shipping.ShippingOffer;
import app.shipping.UserRole;
import app.shipping.Warehouse;
import ru.galvelor.drivermt.UI.EmptyRecyclerView;

public class ShippingOffersFragment extends Fragment implements OfferAdapter.OnOfferClickListener{

	private static final String ARGUMENT_USER_ROLE = "ARGUMENT_USER_ROLE";
	private static final String STATE_SHIPPING_OFFERS = "FragmentShippingOffers.STATE_SHIPPING_OFFERS";
	private static final String EXTRA_REQUEST_DATA = "REQUEST_DATA";
	private static final int REQUEST_OFFERS_FILTER = 12345;

	private EmptyRecyclerView recyclerView;
	private List<ShippingOffer> offers;
	private View emptyView;
	private TextView emptyTextView;
	private UserRole userRole;
	
	/**
	 * Filter the shown list was built with; each dialog result is compared with it to decide
	 * between reloading and refiltering in place.
	 */
	private PageRequest request;

	private void initRecyclerView(List<ShippingOffer> offers, UserRole userRole, PageRequest request) {
		Log.i("TAG", "initRecycleView");
		// An empty source list means the warehouse itself has no offers. Otherwise the empty view
		// can only appear when the tonnage filter hides every row, so the text names the filter.
		if (offers.isEmpty()) {
			emptyTextView.setText(
					"Нет предложений перевозки по складу " +
							request.getType().getName());
		}
		else {
			emptyTextView.setText("Нет предложений перевозки с учетом текущего фильтра");
		}

		recyclerView.setHasFixedSize(true);
		// Rows are truncated only for the USER_TRUNCATED role; the isMore flag given to the
		// adapter here is the same value onActivityResult later passes to setWithNds.
		boolean truncatedView = userRole == UserRole.USER_TRUNCATED;
		OfferAdapter adapter = new OfferAdapter(getActivity(), offers, truncatedView, request.isMore(), this);
		recyclerView.setAdapter(adapter);

		// The tonnage filter is applied after setAdapter so it acts on the adapter being shown; an
		// empty list is left unfiltered.
		if (!offers.isEmpty()) {
			adapter.filterByTonnage(request.getOffset(), request.getLimit());
		}
	}

	private void loadOffers(PageRequest request) {
		MainActivity activity = (MainActivity)getActivity();
		// A fragment that is no longer attached requests nothing.
		if (activity == null) return;

		Warehouse warehouse = request.getType();
		// With no warehouse chosen yet, the filter dialog is shown instead of loading, using the
		// warehouses the activity has saved.
		if (warehouse == null) {
			showFilterDialog(request, activity.getSavedWarehouses());
			return;
		}

		activity.loadShippingOffers(warehouse.getId());
	}

	public static ShippingOffersFragment newInstance(UserRole userRole) {
		Bundle args = new Bundle();
		args.putSerializable(ARGUMENT_USER_ROLE, userRole);
		ShippingOffersFragment fragment = new ShippingOffersFragment();
		fragment.setArguments(args);
		return fragment;
	}

	private void showFilterDialog(PageRequest request, ArrayList<Warehouse> warehouses) {
		MainActivity activity = (MainActivity)getActivity();
		if (activity == null) return;

		// Without any warehouses the dialog would have nothing to choose from, so the activity is
		// asked to fetch them and no dialog is shown; applyFilter re-enters this method with a
		// supplied list.
		if (warehouses.isEmpty()) {
			activity.requestWarehouses();
			return;
		}

		// The loading indicator is hidden because no load follows until the dialog returns a
		// result.
		activity.hideLoading();

		OffersFilterDialog filterDialog = OffersFilterDialog.newInstance(request, warehouses);
		// The target fragment and request code route the dialog's result back into
		// onActivityResult of this fragment.
		filterDialog.setTargetFragment(this, REQUEST_OFFERS_FILTER);
		filterDialog.show(getActivity().getSupportFragmentManager(), "OffersFilterDialog");
	}

	// slots
	@Override
	public void onOfferClick(View view, ShippingOffer offer) {
		// Only the accept button and the call icon are handled; accept just shows a toast with the
		// offer number, and other view ids are ignored.
		switch (view.getId()) {
			case R.id.btn_accept:
				Toast.makeText(getActivity(), "Принимаем предложение №" + offer.getId(), Toast.LENGTH_SHORT).show();
				break;
			case R.id.iv_call:
				String tel = offer.getDispatcherTel();
				FragmentActivity activity = getActivity();
				// Dialling is left to MainActivity; with no host, or a host of another class, the
				// tap does nothing.
				if (activity != null && activity instanceof MainActivity) {
					((MainActivity)activity).callPhone(tel);
				}
				break;
		}
	}

	public void reloadOffers() {
		// Reloads from the filter stored in appSettings, not from the request field.
		loadOffers(((MainActivity)getActivity()).appSettings.getOffersFilter());
	}

	public void applyFilter(ArrayList<Warehouse> warehouses) {
		showFilterDialog(request, warehouses);
	}

	public void setOffers(List<ShippingOffer> offers) {
		this.offers = offers;
		initRecyclerView(offers, userRole, request);
	}

	// overridden
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled dialog results leave both the stored filter and the list unchanged.
		if (resultCode != Activity.RESULT_OK) return;

		switch (requestCode) {
			case REQUEST_OFFERS_FILTER:
				PageRequest requestData = data.getParcelableExtra(EXTRA_REQUEST_DATA);
				((MainActivity)getActivity()).appSettings.setOffersFilter(requestData);

				// The previous warehouse is read before request is replaced, because the
				// comparison below needs the old value.
				Warehouse warehouseBefore = request.getType();
				request = requestData;
				// Example: switching from warehouse A to B triggers a load, while keeping A and
				// changing only the offset, limit or isMore updates the existing adapter without
				// reloading; a missing adapter also forces a load, since there is nothing to
				// refilter.
				if (!requestData.getType().equals(warehouseBefore) || recyclerView.getAdapter() == null) {
					loadOffers(requestData);
				} else {
					((OfferAdapter)recyclerView.getAdapter()).setWithNds(requestData.isMore());
					((OfferAdapter)recyclerView.getAdapter()).filterByTonnage(requestData.getOffset(), requestData.getLimit());
				}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The instance is retained across configuration changes, so userRole and request survive
		// with it.
		setRetainInstance(true);
		userRole = (UserRole)getArguments().getSerializable(ARGUMENT_USER_ROLE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
		return inflater.inflate(R.layout.fragment_shipping_offers, container, false);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putParcelableArrayList(STATE_SHIPPING_OFFERS, (ArrayList<ShippingOffer>)offers);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstance) {
		super.onViewCreated(view, savedInstance);

		recyclerView = view.findViewById(R.id.rv_shipping_offers);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

		final SwipeRefreshLayout swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
		swipeRefreshLayout.setColorSchemeResources(R.color.redPrimaryDark);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The swipe indicator is stopped at once, so it does not track the reload.
				swipeRefreshLayout.setRefreshing(false);
				reloadOffers();
			}
		});

		emptyView = view.findViewById(R.id.empty_view);
		recyclerView.setEmptyView(emptyView);
		emptyTextView = view.findViewById(R.id.tv_empty_view_text);

		// The filter is re-read on every view creation so it reflects the last value stored by
		// onActivityResult.
		request = ((MainActivity)getActivity()).appSettings.getOffersFilter();
		// With saved state the list is rebuilt from the bundle without a load; a missing list
		// becomes empty, which initRecyclerView reports as no offers for the warehouse.
		if (savedInstance != null) {
			offers = savedInstance.getParcelableArrayList(STATE_SHIPPING_OFFERS);
			if (offers == null) {
				offers = new ArrayList<ShippingOffer>();
			}
			initRecyclerView(offers, userRole, request);
		} else {
			loadOffers(request);
		}
	}

}
