/*
 * onCreate builds the page fragments and checks whether the GPS provider is on, warning with a
 * dialog that can open the system location settings. onCreateView puts the pages into a new
 * adapter on the child fragment manager and links page swipes to the tab layout. After a short
 * delay it sets the adapter again and selects page 0. The options menu drives two flows: the
 * layout item opens a layout picker whose answer reaches changeLayout, and the search item opens a
 * search dialog aimed at the people page.
 */
package com.solrezo.lgapp.module.search;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.tabs.TabLayout;
import com.solrezo.lgapp.LayoutFragment;
import com.solrezo.lgapp.R;
import com.solrezo.lgapp.common.base.BaseFragment;
import com.solrezo.lgapp.dialog.LayoutDialog;
import com.solrezo.lgapp.module.search.adapter.SearchPagerAdapter;
import com.solrezo.lgapp.module.search.dialog.SearchDialogFragment;
import com.solrezo.lgapp.module.usersonline.search.SearchPeopleFragment;
import com.solrezo.lgapp.module.search.fragment.MapFragment;
import com.solrezo.lgapp.PeopleNearbyFragment;
import com.solrezo.lgapp.module.search.model.SearchPeopleTabsView;
import cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.ArrayList;

/**
 * People search screen with two pages, people nearby then people; a map fragment is created but not paged.
 */
public final class PeopleSearchFragment extends BaseFragment implements LayoutFragment {

    /**
     * Holds both the ViewPager and the TabLayout; onCreateView gives it this fragment and the
     * adapter.
     */
    SearchPeopleTabsView tabsView;

    // Adapter de los Tabs
    SearchPagerAdapter pagerAdapter;
    private FragmentManager childFragmentManager;

    // Arraylist de los Fragment
    ArrayList<BaseFragment> fragments;
    /**
     * The two people pages are kept as fields so changeLayout and the search dialog can reach them
     * without indexing the list.
     */
    PeopleNearbyFragment nearbyFragment;
    SearchPeopleFragment peopleFragment;
    MapFragment mapFragment;

    // The layout picked in LayoutDialog, shown checked when it opens again.
    private int layoutIndex = 0;

    // MenuItem en TopBar
    public MenuItem searchItem;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The pages live in this fragment's own child manager, which the pager adapter then uses,
        // so they go with this page and a page opened again gets its new ones.
        childFragmentManager = getChildFragmentManager();
        // Built again on each onCreate, so a recreated fragment pages a fresh pair of fragments.
        fragments = new ArrayList<>();
        nearbyFragment = new PeopleNearbyFragment();
        peopleFragment = new SearchPeopleFragment();
        mapFragment = new MapFragment();
        // List order sets page and tab order: 0 people nearby, 1 people.
        fragments.add(nearbyFragment);
        fragments.add(peopleFragment);
        // Only the GPS provider is checked, so a device with just network location still gets the
        // warning. The check runs once per onCreate, not on resume.
        LocationManager lm = (LocationManager)getActivity().getSystemService(Context.LOCATION_SERVICE);
        if(!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)){
            // Cancel only dismisses, and confirm opens the system location settings before
            // dismissing. Either way the pages are already built and the screen continues.
            final SweetAlertDialog sd = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE);
            sd.setTitleText("GPS desactivado");
            sd.setContentText("Parece ser que tu GPS está desactivado por lo que los resultados en esta pantalla pueden no ser los correctos. Te recomendamos activarlo.");
            sd.setCancelText("Cancelar");
            sd.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public final void onClick(SweetAlertDialog sweetAlertDialog) { sweetAlertDialog.dismissWithAnimation(); }
            });
            sd.setConfirmText("Aceptar");
            sd.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public final void onClick(SweetAlertDialog sweetAlertDialog) {
                    // Nothing waits for a result, so coming back from settings does not run the
                    // GPS check again.
                    PeopleSearchFragment.this.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    sweetAlertDialog.dismissWithAnimation();
                }
            });
            sd.show();
        }

        // Required for onCreateOptionsMenu and onOptionsItemSelected to be called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Not attached here; the container attaches the returned view.
        View rootView = inflater.inflate(R.layout.search_people_fragment, container, false);

        // A new adapter per view creation, but always over the same fragment list and child
        // manager built in onCreate.
        pagerAdapter = new SearchPagerAdapter(childFragmentManager, fragments);
        tabsView = rootView.findViewById(R.id.searchPeopleTabsView);
        tabsView.setParentFragment(this);
        tabsView.getViewPager().setAdapter(pagerAdapter);
        // Page swipes update the selected tab, keeping the indicator in step with the visible
        // page.
        tabsView.getViewPager().addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabsView.getTabLayout()));
        // Posted to the thread that runs onCreateView, after 75 ms. It then re-sets the adapter,
        // refreshes it and forces both pager and tabs to index 0. The screen therefore opens on
        // people nearby whatever position the pager had.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                tabsView.getViewPager().setAdapter(pagerAdapter);
                tabsView.getViewPager().getAdapter().notifyDataSetChanged();
                tabsView.getViewPager().setCurrentItem(0);
                // Needs the tab layout to have at least one tab by then.
                tabsView.getTabLayout().getTabAt(0).select();
            }
        }, 75);

        return rootView;
    }

    /**
     * Nothing of this fragment is saved, so layoutIndex returns to 0 when the fragment is
     * recreated.
     */
    @Override
    public final void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onPause() { super.onPause(); }

    /**
     * The layout item opens LayoutDialog; its answer comes back through MainActivity to
     * changeLayout.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Any other item goes to the default handling.
        if (item.getItemId() != R.id.action_layout) {
            return super.onOptionsItemSelected(item);
        }
        LayoutDialog dialog = new LayoutDialog();
        Bundle args = new Bundle();
        // Passes the current choice so the dialog can show it.
        args.putInt("index", layoutIndex);
        dialog.setArguments(args);
        // Shown on the activity's platform fragment manager, not on this fragment's child manager.
        dialog.show(getActivity().getFragmentManager(), "alert_dialog_layout");
        return true;
    }

    /**
     * Both people grids take the layout.
     */
    @Override
    public final void changeLayout(int index, int itemBackground, int lines, int columns) {
        // Stored before forwarding so the next dialog opens on this choice. The same four values
        // go unchanged to both grids.
        layoutIndex = index;
        nearbyFragment.changeLayout(index, itemBackground, lines, columns);
        peopleFragment.changeLayout(index, itemBackground, lines, columns);
    }

    @Override
    public final void initViews() {

    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_search_people, menu);
        // The search item gets its own click listener, which runs before the normal options
        // dispatch.
        searchItem = menu.findItem(R.id.options_menu_search);
        searchItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public final boolean onMenuItemClick(MenuItem item) {


                // The dialog is shown on this fragment's child manager, the same one that holds
                // the pages.
                FragmentManager fragmentManager = getChildFragmentManager();
                SearchDialogFragment dialogFragment = SearchDialogFragment.newInstance();

                // The dialog gets the people fragment as its target, with request code 300
                Fragment fragment = peopleFragment;

                // The dialog is new and not yet added, so its manager is null here and this check
                // passes. The check raises only when both managers are known and differ.
                FragmentManager dialogManager = dialogFragment.getFragmentManager();
                FragmentManager targetManager =
                        fragment != null ? fragment.getFragmentManager() : null;
                if (dialogManager != null && targetManager != null && dialogManager != targetManager) {
                    throw new IllegalArgumentException("Fragment " + fragment
                            + " must share the same FragmentManager to be set as a target fragment");
                }
                // Walks the target chain so the dialog can never end up targeting itself through
                // the people fragment.
                for (Fragment check = fragment; check != null; check = check.getTargetFragment()) {
                    if (check == dialogFragment) {
                        throw new IllegalArgumentException("Setting " + fragment
                                + " as the target of " + dialogFragment
                                + " would create a target cycle");
                    }
                }
                // Request code 300 tells the people fragment which result came from this dialog.
                dialogFragment.setTargetFragment(fragment, 300);

                // Showing it on the child manager puts the dialog in the same manager as its
                // target page.
                dialogFragment.show(fragmentManager, "tablon_search_dialog_fragment");
                // Returning false leaves the click unconsumed, so the normal options dispatch
                // still sees it. There it falls to the default handling, because it is not the
                // layout item.
                return false;
            }
        });

        // Runs after this fragment's items are added to the menu.
        super.onCreateOptionsMenu(menu, inflater);
    }
}
