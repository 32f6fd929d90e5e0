/*
 * Shows a list of Skip items in an EmptyRecyclerView with an empty view and pull-to-refresh. Item
 * clicks open the skip's contents through MainActivity, and refresh asks MainActivity to reload.
 * showSkips builds the adapter on the first call, when the RecyclerView has none, sharing the same
 * list with it. Later calls replace the contents in place with per-item notifications, and addSkip
 * relies on that shared list. The list is saved into the instance state and passed back through
 * showSkips in onViewCreated after recreation.
 */
package ru.galvelor.drivermt;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import app.adapters.SkipAdapter;
import app.shipping.UserRole;
import ru.galvelor.drivermt.UI.EmptyRecyclerView;
import ru.galvelor.drivermt.api.response.Skip;

public class SkipListFragment extends Fragment implements SkipAdapter.OnSkipClickListener {
    private EmptyRecyclerView recyclerView;
    private SkipAdapter adapter;
    private List<Skip> skips;
    /**
     * This comes from the arguments and is passed to showSkips on restore. Only USER_TRUNCATED
     * changes anything, by making the adapter hide sums.
     */
    private UserRole userRole;
    private View emptyView;


    public static SkipListFragment newInstance(UserRole userRole) {
        SkipListFragment fragment = new SkipListFragment();
        Bundle b = new Bundle();
        b.putSerializable("ARGUMENT_USER_ROLE", userRole);
        fragment.setArguments(b);
        return fragment;
    }


    @Override
    public void onSkipClick(View view, int position, boolean isLongClick) {
        // The cast assumes the host activity is a MainActivity.
        Skip skip = adapter.getSkip(position);
        if (getActivity() != null)
            ((MainActivity) getActivity()).openSkipContents(skip);
    }


    /**
     * This appends to the list shared with the adapter, notifies the new last position and scrolls
     * to it. It needs showSkips to have run first.
     */
    public void addSkip(Skip skip) {
        this.skips.add(skip);
        recyclerView.getAdapter().notifyItemInserted(this.skips.size() - 1);
        recyclerView.smoothScrollToPosition(skips.size() - 1);
    }


    /**
     * Removal is delegated to the adapter, which works on the same list instance.
     */
    public void removeSkip(Skip skip) {
        adapter.removeSkip(skip);
    }


    public void showSkips(List<Skip> list, UserRole userRole) {
        // A retained fragment gets a new RecyclerView after recreation with no adapter, so it
        // takes the else branch and builds a new adapter.
        if (recyclerView.getAdapter() != null) {
            Log.i("TAG", "initAdapter " + list.size());

            int size = this.skips.size();
            // Items are removed from the end so each notified index is still valid. With 3 items,
            // positions 2, 1, then 0 are removed.
            for (int i = size - 1; i >= 0; i--) {
                this.skips.remove(i);
                recyclerView.getAdapter().notifyItemRemoved(i);
            }

            // On this path the userRole argument is ignored, and the hideSum chosen when the
            // adapter was built stays in effect.
            for (int i = 0; i < list.size(); i++) {
                this.skips.add(list.get(i));
                recyclerView.getAdapter().notifyItemInserted(i);
            }

        } else {

            // The list is stored without copying, and the adapter receives the same instance, so
            // later edits through either are seen by both.
            this.skips = list;

            boolean hideSum = false;
            if (userRole == UserRole.USER_TRUNCATED)
                hideSum = true;

            adapter = new SkipAdapter(list, this, hideSum);
            recyclerView.setEmptyView(emptyView);
            recyclerView.setAdapter(adapter);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRetainInstance(true);

        userRole = (UserRole) getArguments().getSerializable("ARGUMENT_USER_ROLE");
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_skip_list, container, false);

        recyclerView = view.findViewById(R.id.rv_cars);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        emptyView = view.findViewById(R.id.empty_view);

        final SwipeRefreshLayout swipeLayout = view.findViewById(R.id.swipe_refresh_layout);
        swipeLayout.setColorSchemeResources(R.color.redPrimaryDark);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The refresh spinner is stopped at once, and the reload itself is left to the
                // activity.
                swipeLayout.setRefreshing(false);
                if (getActivity() == null) return;
                ((MainActivity) getActivity()).reloadSkips();
            }
        });

        return view;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The cast requires skips to be an ArrayList. A null skips is stored as null, and restore
        // then falls back to an empty list.
        outState.putParcelableArrayList("FragmentSkipListMode.STATE_SKIPS", (ArrayList<Skip>) skips);
        super.onSaveInstanceState(outState);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This only runs after recreation. On first creation, the list appears only when a caller
        // invokes showSkips.
        if (savedInstanceState != null) {
            skips = savedInstanceState.getParcelableArrayList("FragmentSkipListMode.STATE_SKIPS");
            if (skips == null) skips = new ArrayList<>();
            showSkips(skips, userRole);
        }
    }

}
