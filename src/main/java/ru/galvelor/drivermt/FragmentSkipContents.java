/*
 * Shows the positions of one skip, loaded either from the server on a background task or from
 * locally saved data, grouped by client and direction in a RecyclerView. The skip comes in through
 * the arguments set by newInstance, and the positions field is set only by showPositions.
 * computeTotals, saveRequisites and onSaveInstanceState all read that field, so they see data only
 * after a load has finished. The requisites dialog returns its result through onActivityResult,
 * which either saves requisites locally and reopens the skip, or deletes the skip. A tonnage
 * report dialog is built from the same positions.
 */
package ru.galvelor.drivermt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import app.adapters.PositionAdapter;
import app.driver.ApiClient;
import app.driver.VibrationHelper;
import app.shipping.SkipPosition;
import app.shipping.TonnageReport;
import app.storage.SkipDatabaseHelper;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;

import ru.galvelor.drivermt.UI.EmptyRecyclerView;
import ru.galvelor.drivermt.UI.ExpandIconView;
import ru.galvelor.drivermt.UI.ExpandableLayout.ExpandableLayout;
import ru.galvelor.drivermt.api.dto.SkipPositionDTO;
import ru.galvelor.drivermt.api.response.ErrorResponseData;
import ru.galvelor.drivermt.api.response.JsonResponse;
import ru.galvelor.drivermt.api.response.ShippingRequisites;
import ru.galvelor.drivermt.api.response.Skip;

public class FragmentSkipContents extends Fragment {
	private static final String ARGUMENT_SKIP = "ARGUMENT_SKIP";
	private final static String STATE_SKIP_CONTENT = "FragmentSkipContents.STATE_SKIP_CONTENT";
	private final static String STATE_SKIP = "FragmentSkipContents.STATE_SKIP";
	
	/**
	 * Read from the arguments in onCreate and replaced by the saved copy when state is restored.
	 */
	private Skip skip;
	private EmptyRecyclerView positionsList;
	private View emptyView;
	private TextView infoText;
	/**
	 * Null until showPositions runs; an empty list means the load finished with nothing to show.
	 */
	private List<SkipPosition> positions;

	/**
	 * Sums tonnage separately for arrivals (in) and other positions (out), skipping service
	 * positions and those whose goods name contains "Сетка". For example, a pending arrival with
	 * write-off "10.5" and shipped "4" adds 10.5 to inWriteOff, 6.5 to inLeftToShip and 4 to
	 * inShipped.
	 */
	private TonnageReport computeTotals() {
		double outWriteOff = 0;
		double inWriteOff = 0;
		double inShipped = 0;
		double outShipped = 0;
		double outLeftToShip = 0;
		double inLeftToShip = 0;
		boolean isShippingOutSet = false;
		boolean isShippingInSet = false;

		for (SkipPosition position : positions) {
			if (position.isService() || position.getGoodsName().contains("Сетка")) {
			    continue;
            }

			// The direction flag is set before parsing, so a direction whose values all fail to
			// parse still gets a report item with zero sums.
			if (position.isArrival()) {
				isShippingInSet = true;
				try {
					// Write-off is added before the rejected check, so rejected positions count
					// toward write-off but not toward shipped or left to ship.
					inWriteOff += Double.valueOf(position.getWriteOffTones());
					if (position.isRejected()) continue;
					if (position.isShipped()) {
						inShipped += Double.valueOf(position.getShippedTones());
						continue;
					}

					if (position.isPending()) {
						double difference = Double.valueOf(position.getWriteOffTones()) - Double.valueOf(position.getShippedTones());
						// The 0.0001 threshold drops rounding residue and over-shipment, where
						// shipped exceeds write-off, so left-to-ship never decreases.
						if (difference > 0.0001) {
							inLeftToShip += difference;
						}
						inShipped += Double.valueOf(position.getShippedTones());
					} else {
						inLeftToShip += Double.valueOf(position.getWriteOffTones());
					}
				} catch (NumberFormatException e) {
					// Do nothing
				}
			} else {
				isShippingOutSet = true;
				try {
					outWriteOff += Double.valueOf(position.getWriteOffTones());

					if (position.isRejected()) {
						continue;
					}

					if (position.isShipped()) {
						outShipped += Double.valueOf(position.getShippedTones());
						continue;
					}

                    if (position.isPending()) {
                        double difference = Double.valueOf(position.getWriteOffTones()) - Double.valueOf(position.getShippedTones());
                        if (difference > 0.0001) {
                            outLeftToShip += difference;
                        }
                        outShipped += Double.valueOf(position.getShippedTones());
                    } else {
                        outLeftToShip += Double.valueOf(position.getWriteOffTones());
                    }
				} catch (NumberFormatException e) {
					// Do nothing
				}
			}
		}
		TonnageReport tonnageReport = new TonnageReport();
		// A direction with no counted positions stays unset, which showTonnageReport uses to
		// decide whether there is anything to show.
		if (isShippingInSet) {
			tonnageReport.setShippingIn(tonnageReport.new TonnageReportItem(inWriteOff, inShipped, inLeftToShip));
		}
		if (isShippingOutSet) {
			tonnageReport.setShippingOut(tonnageReport.new TonnageReportItem(outWriteOff, outShipped, outLeftToShip));
		}

		Log.i("TAG", tonnageReport + "");
		return tonnageReport;
	}

	/**
	 * Shared end point of every load path, including a failed network load, which passes an empty
	 * list.
	 */
	private void showPositions(List<SkipPosition> positions) {
		this.positions = positions;
		// Returns before an adapter is set, so the list keeps showing the empty view with the
		// not-found text.
		if (positions.isEmpty()) {
			emptyView.setVisibility(View.VISIBLE);
			infoText.setText("Содержимое пропуска не найдено");
			return;
		}

        // The security rules dialog appears whenever the current rules version string differs from
        // the accepted one, each time non-empty positions are shown.
        if (!((MainActivity) getActivity()).appSettings.getSecurityRulesVersion().equals(((MainActivity) getActivity()).appSettings.getAcceptedSecurityRulesVersion())) {
            showSecurityRulesDialog();
        }
        infoText.setText("Все позиции пропуска \n были отгружены");

		RecyclerView.ItemAnimator animator = positionsList.getItemAnimator();
		// Turning off change animations makes item updates redraw in place without a cross-fade.
		if (animator instanceof SimpleItemAnimator) {
			((SimpleItemAnimator) animator)
					.setSupportsChangeAnimations(false);
		}
		positionsList.setHasFixedSize(true);

        // groupPositions needs a non-empty list; the empty case has already returned above.
        List<TitledAutoList> groupedPositions = groupPositions(positions);
		PositionAdapter adapter = new PositionAdapter(getActivity(), groupedPositions);
		positionsList.setAdapter(adapter);
	}

    /**
     * onCreate reads the skip from these arguments, so the fragment must be created through this
     * method.
     */
    public static FragmentSkipContents newInstance(Skip skip) {
        Bundle args = new Bundle();
        args.putSerializable(ARGUMENT_SKIP, skip);
        FragmentSkipContents fragment = new FragmentSkipContents();
        fragment.setArguments(args);
        return fragment;
    }

    private void saveRequisites(List<ShippingRequisites> requisites) {
		// Saves the skip together with the positions currently shown, so it should run only after
		// showPositions has set them.
		boolean result = new SkipDatabaseHelper(getActivity()).replaceSkip(skip, positions, requisites);
		String message = result ? "Данные успешно сохранены" : "Ошибка, данные не сохранены...";
		Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
	}

    private void showSecurityRulesDialog() {
        final DialogFragment securityRulesDialog = SecurityRulesDialog.newInstance();
        securityRulesDialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppTheme_NoTitleDialog);
        // Not cancelable, so the user cannot dismiss it with the back button or an outside tap.
        securityRulesDialog.setCancelable(false);
        securityRulesDialog.show(getActivity().getSupportFragmentManager(), "SecurityRulesDialog");
    }

    /**
     * Stable partition: consignees starting with the prefix come first and both parts keep their
     * original order. For example, with prefix "A" the list [B1, A1, C1, A2] becomes [A1, A2, B1,
     * C1].
     */
    private ArrayList<ShippingRequisites> prioritizeRequisites(String prefix, ArrayList<ShippingRequisites> requisites) {
		ArrayList<ShippingRequisites> priorityRequisites = new ArrayList<>();
		ArrayList<ShippingRequisites> secondaryRequisites = new ArrayList<>();
        for (ShippingRequisites shippingRequisites : requisites) {
			if (shippingRequisites.getConsignee().startsWith(prefix)) {
                priorityRequisites.add(shippingRequisites);
			} else {
                secondaryRequisites.add(shippingRequisites);
			}
		}
        priorityRequisites.addAll(secondaryRequisites);

		return priorityRequisites;
	}

    // Groups consecutive positions by group name and direction (+/- suffix), merging repeated groups;
    // the suffix is stripped from the titles at the end.
    private List<TitledAutoList> groupPositions(List<SkipPosition> positions) {
        // For example, clients A arrival, A arrival, B departure, A arrival give keys A+, A+, B-,
        // A+. The first two form a run flushed when B- arrives, B- is flushed when A+ returns, and
        // the final A+ run is merged into the first group. The result is [A with 3 positions, B
        // with 1].
        List<TitledAutoList> groups = new ArrayList<>();
        String groupTitle = "-1";
        String compareTitle = "-1";
        List<SkipPosition> sameTitlePositions = new ArrayList<>();
        // Prevents flushing the empty initial run, whose key "-1" matches no real key.
        boolean firstLoop = true;
        Set<String> seenTitles = new LinkedHashSet<>();
        for (SkipPosition current : positions) {
            groupTitle = current.getClient() + (current.isArrival() ? "+" : "-");

            if (compareTitle.equals(groupTitle)) {
                sameTitlePositions.add(current);
            } else {
                if (!firstLoop) {
                    if (seenTitles.add(compareTitle)) {
                        // A group's direction is taken from its first position; every position in
                        // a run shares the same key, so they share one direction.
                        boolean isIncoming = sameTitlePositions.get(0).isArrival();
                        groups.add(new TitledAutoList(compareTitle, sameTitlePositions, isIncoming));
                    } else {
                        // The counter always equals the index of the current group, so the get(i)
                        // call returns the group being matched.
                        int i = 0;
                        for (TitledAutoList group : groups) {
                            if (group.getTitle().equals(compareTitle)) {
                                groups.get(i).addPositions(sameTitlePositions);
                                break;
                            }
                            i++;
                        }
                    }
                }
                sameTitlePositions = new ArrayList<>();
                sameTitlePositions.add(current);
                compareTitle = groupTitle;
            }
            firstLoop = false;
        }
        // Flushes the last run, which the loop never reaches because a flush happens only when the
        // key changes.
        if (seenTitles.add(groupTitle)) {
            boolean isIncoming = sameTitlePositions.get(0).isArrival();
            groups.add(new TitledAutoList(groupTitle, sameTitlePositions, isIncoming));
        } else {
            int i = 0;
            for (TitledAutoList group : groups) {
                if (group.getTitle().equals(groupTitle)) {
                    groups.get(i).addPositions(sameTitlePositions);
                    break;
                }
                i++;
            }
        }
        for (TitledAutoList group : groups) {
            // Removes the one-character +/- suffix, so two groups for the same client in different
            // directions end up with identical titles.
            group.setTitle(group.getTitle().substring(0, group.getTitle().length() - 1));
        }
        return groups;
    }

    public Skip getSkip() {
        return skip;
    }

    public void loadSkipContents(boolean isOnlineMode) {
        // A skip without a status is treated as locally saved, matching isSaved in
        // showShippingRequisitesDialog, and is always read from local storage even when online.
        if (isOnlineMode && skip.getStatus() != null) {
            // The thread pool executor lets this task run alongside other AsyncTasks instead of
            // queueing behind them.
            new LoadSkipPositionsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            List<SkipPosition> skipPositions = ((MainActivity) getActivity())
                    .getSavedSkipPositions(skip.getId());
            showPositions(skipPositions);
        }
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled dialog, or any result other than OK, leaves the skip untouched.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		switch (requestCode) {
			case 111:
				// The dialog returns the chosen requisites as a Serializable extra under
				// "REQUEST_DATA".
				List<ShippingRequisites> requisites = (List<ShippingRequisites>) data
                        .getSerializableExtra("REQUEST_DATA");
				saveRequisites(requisites);
				((MainActivity) getActivity()).openSkipById(skip.getId());
				break;
			case 222:
				((MainActivity) getActivity()).deleteSkip(skip);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		skip = (Skip) getArguments().getSerializable(ARGUMENT_SKIP);
		// The retained instance keeps skip and positions across configuration changes, while
		// onViewCreated still restores them from the Bundle when one is present.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.fragment_skip_contents, container, false);
		positionsList = rootView.findViewById(R.id.rv_car_content);
		positionsList.setLayoutManager(new LinearLayoutManager(getActivity()));
		emptyView = rootView.findViewById(R.id.empty_view);
		positionsList.setEmptyView(emptyView);
		infoText = rootView.findViewById(R.id.tv);

		CardView noteCard = rootView.findViewById(R.id.cv_dispatcher_note);
        String note = skip.getDispatcherNote();
		if (note != null && !note.isEmpty()) {
			noteCard.setVisibility(View.VISIBLE);

            final ExpandableLayout expandableNote = rootView.findViewById(R.id.el_note);
            final ExpandIconView expandIcon = rootView.findViewById(R.id.expand_iv_note);

            // The note starts expanded without animation; tapping the title row switches the icon
            // and the layout together so their states stay in step.
            expandIcon.setState(ExpandIconView.STATE_EXPANDED, false);
			expandableNote.setExpanded(true, false);

			rootView.findViewById(R.id.ll_note_title).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					expandIcon.switchState();
					expandableNote.toggle();
				}
			});

            TextView tvNote = rootView.findViewById(R.id.tv_dispatcher_note);
			tvNote.setText(note);
		} else {
			noteCard.setVisibility(View.GONE);
		}

		return rootView;
	}

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The cast needs positions to be an ArrayList of Parcelable items; a null value is stored
        // as is, and onViewCreated then loads again.
        outState.putParcelableArrayList(STATE_SKIP_CONTENT, (ArrayList<? extends Parcelable>) positions);
        // Skip must be Parcelable here and Serializable for the arguments, since it is written
        // both ways.
        outState.putParcelable(STATE_SKIP, skip);
        super.onSaveInstanceState(outState);
    }

    @Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		Log.i("TAG", "onViewCreated" + savedInstanceState);
		super.onViewCreated(view, savedInstanceState);

		// Restored positions take precedence over a new load, so rotation does not repeat the
		// network request. Positions still loading when the state was saved are loaded again.
		if (savedInstanceState != null && savedInstanceState.getParcelableArrayList(STATE_SKIP_CONTENT) != null) {
            positions = savedInstanceState.getParcelableArrayList(STATE_SKIP_CONTENT);
            skip = savedInstanceState.getParcelable(STATE_SKIP);
			showPositions(positions);
		} else {
            boolean isOnlineMode = ((ApplicationMT) getActivity().getApplication()).isOnline();
			loadSkipContents(isOnlineMode);
		}
	}

	/**
	 * Called with requisites obtained elsewhere; an empty list only triggers a toast and a
	 * vibration.
	 */
	public void showShippingRequisitesDialog(ArrayList<ShippingRequisites> requisites) {
		if (requisites.isEmpty()) {
			Toast.makeText(getActivity(), "Нет отгрузочных реквизитов", Toast.LENGTH_SHORT).show();
			Context context = getActivity();
			if (context != null) {
				Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
				if (vibrator != null) {
					VibrationHelper.vibratePattern(vibrator);
				}
			}
			return;
		}

		// Without an adapter, meaning positions were empty or never shown, the requisites keep
		// their given order.
		if (positionsList.getAdapter() != null) {
			String prefix = ((PositionAdapter) positionsList.getAdapter()).getConsigneePrefix();
			if (!prefix.isEmpty()) {
				requisites = prioritizeRequisites(prefix, requisites);
			}
		}

        // The skip id, waybill name and waybill id go to the dialog together with the reordered
        // requisites.
        boolean isSaved = skip.getStatus() == null;
        ShippingRequisitesDialog shippingRequisitesDialog = ShippingRequisitesDialog.newInstance(requisites, isSaved, Long.valueOf(skip.getId()), skip.getWaybillName(), skip.getWaybillId());
		shippingRequisitesDialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppTheme_NoTitleDialog);
		// The request code is chosen by whether the skip is saved. 222 means a saved skip and leads to
		// MainActivity.deleteSkip. 111 means a skip with a status, whose returned requisites are saved
		// locally.
		shippingRequisitesDialog.setTargetFragment(this, isSaved ? 222 : 111);
		shippingRequisitesDialog.show(getActivity().getSupportFragmentManager(), "ShippingRequisitesDialog");
	}

	public void showTonnageReport() {
		// Requires positions to be loaded, since computeTotals iterates them directly.
		TonnageReport tonnageReport = computeTotals();

		if (!tonnageReport.isShippingOutSet() && !tonnageReport.isShippingInSet()) {
			Toast.makeText(getActivity(), "Нет данных об отгрузке", Toast.LENGTH_SHORT).show();
		} else {
			final DialogFragment tonnageReportDialog = TonnageReportDialog.newInstance(tonnageReport);
			tonnageReportDialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppTheme_NoTitleDialog);
			tonnageReportDialog.show(getActivity().getSupportFragmentManager(), "TonnageReportDialog");
		}
	}

	/**
	 * Fetches positions on a background thread and hands them to showPositions on the main thread;
	 * the positions list here shadows the fragment's field until then.
	 */
	private class LoadSkipPositionsTask extends AsyncTask<Void, Void, Void> {
		private JsonResponse<ErrorResponseData> errorResponse;
		private List<SkipPosition> positions = new ArrayList<>();
		private boolean isLoaded = false;

		private JsonResponse<ErrorResponseData> parseErrorResponse(Response response) throws IOException {
			ResponseBody errorBody = response.errorBody();
			Gson mapper = new Gson();
			Type type = new TypeToken<JsonResponse<ErrorResponseData>>() {} .getType();
			// The error body is read once as a string and mapped with Gson into the same wrapper
			// type the server uses for errors.
			return mapper.fromJson(errorBody.string(), type);
		}

		@Override
		protected Void doInBackground(Void... params) {
            Integer skipId;
			try {
				skipId = Integer.valueOf(skip.getId());
				Call<JsonResponse<ArrayList<SkipPositionDTO>>> call = ApplicationMT.getApi()
                        .getSkipPositions(skipId, skip.getWarehouseId());

				// A synchronous call, allowed here because doInBackground runs off the main
				// thread.
				Response<JsonResponse<ArrayList<SkipPositionDTO>>> response = call.execute();

				if (response.isSuccessful()) {
					isLoaded = true;
					ArrayList<SkipPositionDTO> skipPositionDTOs = response.body().getData();
					for (SkipPositionDTO skipPositionDTO : skipPositionDTOs) {
						positions.add(SkipPositionDTO.toModel(skipPositionDTO));
					}
				} else {
					// A non-2xx response leaves isLoaded false, so onPostExecute maps this parsed
					// status and code to a message.
					errorResponse = parseErrorResponse(response);
				}
			} catch (final Exception e) {
                ApiClient.switchServerOnLimit();
				errorResponse = new JsonResponse<ErrorResponseData>(JsonResponse.Status.ERROR);
				ErrorResponseData errorResponseData = new ErrorResponseData();
				errorResponseData.setStatus(-500);
				errorResponseData.setCode(-500);
				errorResponseData.setMessage(e.getMessage());
				errorResponse.setData(errorResponseData);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void param) {
			super.onPostExecute(param);
            // The fragment may be detached by the time the request finishes; without an activity
            // there is nothing to update.
            if (getActivity() == null) {
                return;
            }
			((MainActivity) getActivity()).hideLoading();
			if (!isLoaded) {
				ErrorResponseData internalErrorResponse = errorResponse == null ? null : errorResponse.getData();
				String formattedMessage;
				String messageTitle = "Ошибка при получении содержания пропуска";
				if (internalErrorResponse == null) {
					formattedMessage = "Пустая ошибка";
				} else {
					// The status selects the message and some statuses refine it by code. For
					// example, status 404 with code -3 reports that the skip belongs to another
					// car.
					switch (internalErrorResponse.getStatus()) {
						case 404:
							switch (internalErrorResponse.getCode()) {
								case -1:
									formattedMessage = "Пропуск еще не заведен или удален.";
									break;
								case -3:
									formattedMessage = "Пропуск не вашего авто. " +
											"Скорее всего его переназначили на другое авто. " +
											"Вернитесь назад и обновите список пропусков - " +
											"данный пропуск должен пропасть.";
									break;
								default:
									formattedMessage = "Пропуск не найден." + internalErrorResponse.getFormattedMessage();
									break;
							}
							break;
						case 403:
							formattedMessage = "Просмотр запрещен." + internalErrorResponse.getFormattedMessage();
							break;
						case 500:
							formattedMessage = "Внутренняя ошибка сервера.\nПопробуйте позже."
									+ internalErrorResponse.getFormattedMessage();
							break;
						// Code 31 means expired authorization and gets its own title. In every 401
						// case the logout dialog is shown and the method returns before
						// showPositions, so the list is left as it was.
						case 401:
							String errorTitle = "Проблема с авторизацией";
							String errorText;
							if (internalErrorResponse.getCode() == 31) {
								errorTitle = "Срок действия авторизации истек";
								errorText = "Необходимо заново авторизаваться.";
							} else {
								errorText = "Попробуйте заново авторизоваться." + internalErrorResponse.getFormattedMessage();
							}
							((MainActivity) getActivity()).showLogoutDialog(errorTitle, errorText);
							return;
						case -500:
							formattedMessage = "Проверьте интернет соединение, если оно доступно, значит сервер недоступен.\n\n" +
									"Описание ошибки:\n" + internalErrorResponse.getMessage();
							messageTitle = "Ошибка при обращении к серверу";
							break;
						default:
							formattedMessage = "Неопознанная ошибка." + internalErrorResponse.getFormattedMessage();
							break;
					}
				}
				((MainActivity) getActivity()).showTitledMessage(messageTitle, formattedMessage);
			}
            // Also runs after a reported error, so the list shows the empty view with whatever
            // positions were collected, normally none.
            showPositions(positions);
		}
	}
}
