/*
 * Shows a shipment's requisites on one scrolling screen: consignee and tax ids, extra terms,
 * signing persons, address parts, GPS point, directions and a phone table, with optional blocks
 * hidden when their data is empty. The data arrives serialized in the arguments built by
 * newInstance and is read in onCreate, before onCreateView fills the views. Seven blocks can
 * collapse and expand, and their open flags live in expandedStates. Listeners update those flags,
 * and onSaveInstanceState stores them so a recreated view reopens the same blocks. Taps on the GPS
 * text, the find-location icon and the phone rows leave the app through intents to map apps, a
 * browser or the dialer.
 */
package ru.galvelor.drivermt;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.github.aakira.expandablelayout.ExpandableLayoutListenerAdapter;
import com.github.aakira.expandablelayout.ExpandableLinearLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.galvelor.drivermt.UI.ExpandIconView;
import ru.galvelor.drivermt.api.dto.Contact;
import ru.galvelor.drivermt.api.dto.SigningAuthorityPerson;
import ru.galvelor.drivermt.api.response.ShippingRequisites;

/**
 * Implements OnClickListener only for the phone rows of the contact table. Every other click
 * handler in the view is an anonymous class.
 */
public class ShippingRequisitesFragment extends Fragment implements View.OnClickListener {
    /**
     * Bundle key for the serialized ShippingRequisites. newInstance writes it and onCreate reads
     * it.
     */
    public static final String ARGUMENT_DATA = "ShippingRequisitesFragment.ARGUMENT_DATA";
    /**
     * Bundle key under which onSaveInstanceState stores expandedStates and from which onCreateView
     * reads them back.
     */
    public static final String STATES_OF_EXPANDABLE = "ShippingRequisitesFragment.STATES_OF_EXPANDABLE";
    /**
     * Set once in onCreate, then read by onCreateView, the click handlers and the phone-row
     * listener, all of which dereference it directly.
     */
    private ShippingRequisites requisites;
    // highlights, consignee, address, gpsCoordinates, howCome, telephones, saPersons
    private ArrayList<Boolean> expandedStates = new ArrayList<>(Arrays.asList(true, true, true, false, false,
            false, true));

    /**
     * Builds a geo query with 0,0 as the center and the name as the search text. setPackage limits
     * resolution to the Google Maps package, so isAppAvailable on this intent tells whether that
     * app is installed.
     */
    private Intent createGoogleMapsIntent(String locationName) {
        Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + locationName);
        Intent googleMaps = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        googleMaps.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        googleMaps.setPackage("com.google.android.apps.maps");
        return googleMaps;
    }

    /**
     * Builds a view intent on the yandexmaps scheme with the name as the search text. No package
     * is set, so any app that registers the scheme can resolve it.
     */
    private Intent createYandexMapsIntent(String locationName) {
        Uri yandexUri = Uri.parse("yandexmaps://maps.yandex.ru/?l=map&text=" + locationName);
        Intent yandexMaps = new Intent(Intent.ACTION_VIEW, yandexUri);
        yandexMaps.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return yandexMaps;
    }

    /**
     * Asks the package manager, with no flags, for activities that can handle the intent. A
     * non-empty list means startActivity has a target for it.
     */
    private boolean isAppAvailable(PackageManager pm, Intent intent) {
        List<ResolveInfo> activities = pm.queryIntentActivities(intent, 0);
        return activities.size() > 0;
    }

    /**
     * The way this fragment is meant to be created: onCreate reads the data only from the
     * arguments, so a fragment made with the bare constructor has none. Arguments are kept across
     * recreation, so the data comes back without being saved in onSaveInstanceState.
     */
    public static ShippingRequisitesFragment newInstance(ShippingRequisites data) {
        ShippingRequisitesFragment fragment = new ShippingRequisitesFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARGUMENT_DATA, data);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Tries targets in a fixed order: the map-scheme app, then the Google Maps app, then a web
     * maps URL. The first target that resolves is started and the method returns. The web URL is
     * started without a check.
     */
    private void openMapApp(String locationName) {
        PackageManager pm = getActivity().getPackageManager();
        Intent yandexIntent = createYandexMapsIntent(locationName);
        if (isAppAvailable(pm, yandexIntent)) {
            startActivity(yandexIntent);
            return;
        }

        Intent googleIntent = createGoogleMapsIntent(locationName);

        if (isAppAvailable(pm, googleIntent)) {
            startActivity(googleIntent);
            return;
        }

        Uri urlMaps = Uri.parse("https://www.google.ru/maps?q=" + locationName);
        googleIntent = new Intent(Intent.ACTION_VIEW, urlMaps);
        googleIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(googleIntent);
    }

    @Override
    public void onClick(View v) {
        // Each phone row carries its index in the contacts list as its tag, set as an Integer in
        // onCreateView. So the third row has tag 2 and selects contacts.get(2). toString and
        // parseInt turn the boxed tag back into that index.
        Contact contact = requisites.getContacts().get(Integer.parseInt(v.getTag().toString()));
        String tel = contact.getTelephone();
        // ACTION_DIAL opens the dialer with the number filled in and leaves the call to the user,
        // so no call permission is involved.
        Intent makeACall = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", tel, null));
        startActivity(makeACall);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any view exists; onCreateView and every click handler depend on this field
        // being set here.
        requisites = (ShippingRequisites) getArguments().getSerializable(ARGUMENT_DATA);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.item_shipping_requisites, container, false);

        // After recreation the saved flags replace the defaults, so blocks reopen as the user left
        // them. On a first show the field keeps its initial list.
        if (savedInstanceState != null) {
            Log.i("TAG", "onCreateView: " + requisites.getRnName() + " != null");
            expandedStates = (ArrayList<Boolean>) savedInstanceState.getSerializable(STATES_OF_EXPANDABLE);
        } else {
            Log.i("TAG", "onCreateView: " + requisites.getRnName());
        }

        final ScrollView scrollView = view.findViewById(R.id.sv);

        final TextView tvConsignee = view.findViewById(R.id.tv_consignee);
        final TextView tvInn = view.findViewById(R.id.tv_inn);
        final TextView tvKpp = view.findViewById(R.id.tv_kpp);
        final TextView tvRNName = view.findViewById(R.id.tv_bills);

        //Дополнительно
        final TextView tvTillTime = view.findViewById(R.id.tv_till_time);
        final TextView tvClientsDocuments = view.findViewById(R.id.tv_clients_documents);
        final TextView tvUploadingType = view.findViewById(R.id.tv_uploading_type);


        // These seven fields are set straight from the data, with no empty check and no row hidden
        // for them.
        tvConsignee.setText(requisites.getConsignee());
        tvInn.setText(requisites.getInn());
        tvKpp.setText(requisites.getKpp());
        tvRNName.setText(requisites.getRnName());
        tvTillTime.setText(requisites.getTillTime());
        tvClientsDocuments.setText(requisites.getClientsDocuments());
        tvUploadingType.setText(requisites.getUploadingType());

        // Лица, имеющие право подписи документов
        List<SigningAuthorityPerson> signingAuthorityPersons = requisites.getSigningAuthorityPersons();
        // An empty list hides the whole block, so no listener or row is set up for it and flag 6
        // keeps its value.
        if (!signingAuthorityPersons.isEmpty()) {

            //Заригистрировать скрытый список
            final ExpandableLinearLayout expandableLayout = view.findViewById(R.id.el_sa_persons);
            final ExpandIconView expandIcon = view.findViewById(R.id.expand_iv_sa_persons);

            // Keeps the icon and flag 6 in step with the layout on every open and close, so
            // onSaveInstanceState stores what the user sees. The other expandable blocks below
            // repeat this pattern with their own index.
            expandableLayout.setListener(new ExpandableLayoutListenerAdapter() {
                @Override
                public void onOpened() {
                    expandIcon.switchState();
                    expandedStates.set(6, true);
                }

                @Override
                public void onClosed() {
                    expandIcon.switchState();
                    expandedStates.set(6, false);
                }
            });

            // Tapping the title bar only toggles the layout; the listener above then reacts to the
            // resulting opened or closed event.
            view.findViewById(R.id.ll_sa_persons_title).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    expandableLayout.toggle();
                }
            });

            // The layout takes the stored flag, and the icon is switched when it is true. From then
            // on every onOpened and onClosed switches it again, so the icon keeps following the
            // layout.
            expandableLayout.setExpanded(expandedStates.get(6));
            if (expandedStates.get(6)) {
                expandIcon.switchState(false);
            }


            //Добавление строк в таблицу
            TableLayout tableLayout = view.findViewById(R.id.tl_sa_persons);
            TextView tvFio;
            TextView tvAuthorityType;

            // One row is inflated per person. The table is passed as parent for layout params but
            // with attachToRoot false, so the addView below attaches it. Rows keep the list order.
            for (SigningAuthorityPerson person : signingAuthorityPersons) {
                View templateItem = LayoutInflater.from(tableLayout.getContext())
                        .inflate(R.layout.list_item_sa_person, tableLayout, false);

                tvFio = templateItem.findViewById(R.id.tv_fio);
                tvAuthorityType = templateItem.findViewById(R.id.tv_authority_type);

                tvFio.setText(person.getFio());
                tvAuthorityType.setText(person.getAuthorityType());

                tableLayout.addView(templateItem);
            }

        } else {
            //Скрыть блок, если нет данных
            view.findViewById(R.id.ll_sa_persons).setVisibility(View.GONE);

        }

        // Each address part follows one rule: null or blank after trim hides its row, otherwise
        // the text is shown untrimmed. For example, a value of three spaces hides ll_region, while
        // " North " is shown with its spaces.
        String strTmp = requisites.getRegion();
        if (strTmp == null || strTmp.trim().isEmpty()) {
            view.findViewById(R.id.ll_region).setVisibility(View.GONE);
        } else {
            ((TextView) view.findViewById(R.id.tv_region)).setText(strTmp);
        }

        strTmp = requisites.getDistrict();
        if (strTmp == null || strTmp.trim().isEmpty()) {
            view.findViewById(R.id.ll_district).setVisibility(View.GONE);
        } else {
            ((TextView) view.findViewById(R.id.tv_district)).setText(strTmp);
        }

        strTmp = requisites.getCity();
        if (strTmp == null || strTmp.trim().isEmpty()) {
            view.findViewById(R.id.ll_city).setVisibility(View.GONE);
        } else {
            ((TextView) view.findViewById(R.id.tv_city)).setText(strTmp);
        }

        strTmp = requisites.getLocality();
        if (strTmp == null || strTmp.trim().isEmpty()) {
            view.findViewById(R.id.ll_locality).setVisibility(View.GONE);
        } else {
            ((TextView) view.findViewById(R.id.tv_locality)).setText(strTmp);
        }

        strTmp = requisites.getStreet();
        if (strTmp == null || strTmp.trim().isEmpty()) {
            view.findViewById(R.id.ll_street).setVisibility(View.GONE);
        } else {
            ((TextView) view.findViewById(R.id.tv_street)).setText(strTmp);
        }

        // The building number is the last part and follows the same rule as the parts above it.
        strTmp = requisites.getBuild();
        if (strTmp == null || strTmp.trim().isEmpty()) {
            view.findViewById(R.id.ll_build).setVisibility(View.GONE);
        } else {
            ((TextView) view.findViewById(R.id.tv_build)).setText(strTmp);
        }

        // Важно !!!
        if (requisites.isPostpay() || requisites.isGP()) {
            // The card shows when either flag is set, and each line follows its own flag. For
            // example, postpay true and GP false shows the card with only tv_postpay visible.
            // Visibility is set both ways here, so the layout's own defaults do not matter.
            view.findViewById(R.id.cv_highlights).setVisibility(View.VISIBLE);

            if (requisites.isPostpay()) view.findViewById(R.id.tv_postpay).setVisibility(View.VISIBLE);
            else view.findViewById(R.id.tv_postpay).setVisibility(View.GONE);

            if (requisites.isGP()) view.findViewById(R.id.tv_gp).setVisibility(View.VISIBLE);
            else view.findViewById(R.id.tv_gp).setVisibility(View.GONE);

            // Same expand pattern as the signing block, on flag 0.
            final ExpandableLinearLayout highlightsLayout = view.findViewById(R.id.el_highlights);
            final ExpandIconView highlightsIcon = view.findViewById(R.id.expand_iv_highlights);

            highlightsLayout.setListener(new ExpandableLayoutListenerAdapter() {
                @Override
                public void onOpened() {
                    highlightsIcon.switchState();
                    expandedStates.set(0, true);
                }

                @Override
                public void onClosed() {
                    highlightsIcon.switchState();
                    expandedStates.set(0, false);
                }
            });

            view.findViewById(R.id.ll_highlights_title).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    highlightsLayout.toggle();
                }
            });

            // Flag 0 defaults to true, so on a first show the highlights card starts open.
            highlightsLayout.setExpanded(expandedStates.get(0));
            if (expandedStates.get(0)) {
                highlightsIcon.switchState(false);
            }


        } else {
            view.findViewById(R.id.cv_highlights).setVisibility(View.GONE);
        }

        // Грузополучатель CardView
        final ExpandableLinearLayout consigneeLayout = view.findViewById(R.id.el_consignee);
        final ExpandIconView consigneeIcon = view.findViewById(R.id.expand_iv_consignee);

        // The consignee card is never hidden, so its listener is always set. Flag 1 defaults to
        // true, so it starts open.
        consigneeLayout.setListener(new ExpandableLayoutListenerAdapter() {
            @Override
            public void onOpened() {
                consigneeIcon.switchState();
                expandedStates.set(1, true);
            }

            @Override
            public void onClosed() {
                consigneeIcon.switchState();
                expandedStates.set(1, false);
            }
        });

        view.findViewById(R.id.ll_consignee_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                consigneeLayout.toggle();
            }
        });

        consigneeLayout.setExpanded(expandedStates.get(1));
        if (expandedStates.get(1)) {
            consigneeIcon.switchState(false);
        }

        // Адрес CardView
        final ExpandableLinearLayout addressLayout = view.findViewById(R.id.el_address);
        final ExpandIconView addressIcon = view.findViewById(R.id.expand_iv_address);

        // The address card is also never hidden. Flag 2 defaults to true.
        addressLayout.setListener(new ExpandableLayoutListenerAdapter() {
            @Override
            public void onOpened() {
                addressIcon.switchState();
                expandedStates.set(2, true);
            }

            @Override
            public void onClosed() {
                addressIcon.switchState();
                expandedStates.set(2, false);
            }
        });

        view.findViewById(R.id.ll_address_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addressLayout.toggle();
            }
        });

        addressLayout.setExpanded(expandedStates.get(2));
        if (expandedStates.get(2)) {
            addressIcon.switchState(false);
        }

        // Адрес ПО ГПС
        final String gps_coordinates = requisites.getGpsCoordinates();
        // Blank coordinates hide the GPS block. Otherwise the trimmed text is shown, but the taps
        // below pass the untrimmed string to openMapApp.
        if (gps_coordinates == null || gps_coordinates.trim().isEmpty()) {
            view.findViewById(R.id.ll_gps_coordinates).setVisibility(View.GONE);
        } else {
            ((TextView) view.findViewById(R.id.tv_gps_coordinates)).setText(gps_coordinates.trim());

            // ExpandableLayout CardView
            final ExpandableLinearLayout gpsLayout = view.findViewById(R.id.el_gps_coordinates);
            final ExpandIconView gpsIcon = view.findViewById(R.id.expand_iv_gps_coordinates);

            gpsLayout.setListener(new ExpandableLayoutListenerAdapter() {
                @Override
                public void onOpened() {
                    gpsIcon.switchState();
                    expandedStates.set(3, true);
                }

                @Override
                public void onClosed() {
                    gpsIcon.switchState();
                    expandedStates.set(3, false);
                }
            });

            view.findViewById(R.id.ll_gps_coordinates_title).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gpsLayout.toggle();
                }
            });

            // Flag 3 defaults to false, so the GPS block starts closed on a first show.
            gpsLayout.setExpanded(expandedStates.get(3));
            if (expandedStates.get(3)) {
                gpsIcon.switchState(false);
            }

            // Открыть координаты в приложении карт
            view.findViewById(R.id.tv_gps_coordinates).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openMapApp(gps_coordinates);
                }
            });
            // The text and its icon both open the same map search, with the coordinates as the
            // query.
            view.findViewById(R.id.iv_gps_coordinates).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openMapApp(gps_coordinates);
                }
            });

        }

        // Как проехать ???
        final String how_come = requisites.getHowCome();
        // Directions follow the GPS pattern with flag 4, which defaults to false.
        if (how_come == null || how_come.trim().isEmpty()) {
            view.findViewById(R.id.ll_how_come).setVisibility(View.GONE);
        } else {
            ((TextView) view.findViewById(R.id.tv_how_come)).setText(how_come.trim());

            // ExpandableLayout CardView
            final ExpandableLinearLayout howComeLayout = view.findViewById(R.id.el_how_come);
            final ExpandIconView howComeIcon = view.findViewById(R.id.expand_iv_how_come);

            howComeLayout.setListener(new ExpandableLayoutListenerAdapter() {
                @Override
                public void onOpened() {
                    howComeIcon.switchState();
                    expandedStates.set(4, true);
                }

                @Override
                public void onClosed() {
                    howComeIcon.switchState();
                    expandedStates.set(4, false);
                }
            });

            view.findViewById(R.id.ll_how_come_title).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    howComeLayout.toggle();
                }
            });

            howComeLayout.setExpanded(expandedStates.get(4));
            if (expandedStates.get(4)) {
                howComeIcon.switchState(false);
            }
        }

        // Таблица телефонов CardView
        List<Contact> contacts = requisites.getContacts();
        // An empty contact list hides the phone block. Otherwise flag 5, the listener and the
        // table are set up as for the signing block.
        if (!contacts.isEmpty()) {
            //Заригистрировать скрытый список
            final ExpandableLinearLayout expandableLayout = view.findViewById(R.id.el_telephones);
            final ExpandIconView expandIcon = view.findViewById(R.id.expand_iv_telephones);

            expandableLayout.setListener(new ExpandableLayoutListenerAdapter() {
                @Override
                public void onOpened() {
                    expandIcon.switchState();
                    expandedStates.set(5, true);
                    // The scroll waits 300 ms so it runs after the expand animation has grown the
                    // content, and fullScroll then reaches the new bottom of the opened table.
                    scrollView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.fullScroll(View.FOCUS_DOWN);// auto scrollview down
                        }
                    }, 300);  // delay to animation
                }

                @Override
                public void onClosed() {
                    expandIcon.switchState();
                    expandedStates.set(5, false);
                }
            });

            view.findViewById(R.id.ll_telephones_title).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    expandableLayout.toggle();
                }
            });

            expandableLayout.setExpanded(expandedStates.get(5));
            if (expandedStates.get(5)) {
                expandIcon.switchState(false);
            }

            //Добавление строк в таблицу
            TableLayout tableLayout = view.findViewById(R.id.tl_telephones);
            TextView tvName;
            TextView tvTelephone;
            // numItem counts rows from 0 and becomes each row's tag, so the tag equals the
            // contact's index. onClick depends on this match, which holds because rows are added
            // in list order and none are skipped.
            int numItem = 0;
            for (Contact contact : contacts) {
                View templateItem = LayoutInflater.from(tableLayout.getContext())
                        .inflate(R.layout.list_item_contact, tableLayout, false);

                tvName = templateItem.findViewById(R.id.tv_name);
                tvTelephone = templateItem.findViewById(R.id.tv_telephone);

                // The fragment itself handles the tap, and it reads this row's tag to find the
                // contact.
                templateItem.setOnClickListener(this);
                templateItem.setTag(numItem++);

                tvName.setText(contact.getName());
                tvTelephone.setText(contact.getTelephone());

                tableLayout.addView(templateItem);
            }
        } else {
            view.findViewById(R.id.ll_telephones).setVisibility(View.GONE);
        }

        // The find-location icon is wired even when address rows are hidden, because the address
        // is built only at tap time.
        view.findViewById(R.id.iv_find_location)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The address is built from the requisites when tapped, with a single
                        // space as separator, and is placed in the URI encoded.
                        String address = Uri.encode(requisites.getFormattedAddress(" "));
                        // Unlike openMapApp, only the map scheme is tried here. If nothing handles
                        // it, a web search URL with the same encoded text is used instead.
                        Uri mapIntentUri = Uri.parse("yandexmaps://maps.yandex.ru/?text=" + address);
                        Intent intent = new Intent(Intent.ACTION_VIEW, mapIntentUri);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        // Same test as isAppAvailable, written inline.
                        boolean isIntentSafe = getActivity().getPackageManager()
                                .queryIntentActivities(intent, 0)
                                .size() > 0;

                        if(!isIntentSafe) {
                            mapIntentUri = Uri.parse("https://yandex.ru/search/?text=" + address);
                            intent = new Intent(Intent.ACTION_VIEW, mapIntentUri);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }

                        // Started without a further check, so the fallback counts on something
                        // handling the https URL.
                        startActivity(intent);
                    }
                });

        return view;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // ArrayList is Serializable, so all seven flags go into the bundle as one value and
        // onCreateView casts them back. Flags of hidden blocks are saved unchanged.
        outState.putSerializable(STATES_OF_EXPANDABLE, expandedStates);
    }
}
