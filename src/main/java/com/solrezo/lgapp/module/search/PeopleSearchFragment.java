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
import androidx.fragment.app.i;
import androidx.fragment.app.j;

import com.google.android.material.tabs.TabLayout;
import com.solrezo.lgapp.R;
import com.solrezo.lgapp.common.base.BaseFragment;
import com.solrezo.lgapp.module.search.adapter.SearchPagerAdapter;
import com.solrezo.lgapp.module.search.dialog.SearchDialogFragment;
import com.solrezo.lgapp.module.search.fragment.ChatsFragment;
import com.solrezo.lgapp.module.search.fragment.MapFragment;
import com.solrezo.lgapp.module.search.fragment.PeopleFragment;
import com.solrezo.lgapp.module.search.model.SearchPeopleTabsView;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.d;

import java.util.ArrayList;

/**
 * People search screen with two pages, people then chats; a map fragment is created but not paged.
 */
public final class PeopleSearchFragment extends BaseFragment {

    SearchPeopleTabsView tabsView;

    // Adapter de los Tabs
    SearchPagerAdapter pagerAdapter;
    private i childFragmentManager;

    // Arraylist de los Fragment
    ArrayList<BaseFragment> fragments;
    PeopleFragment peopleFragment;
    ChatsFragment chatsFragment;
    MapFragment mapFragment;

    // MenuItem en TopBar
    public MenuItem searchItem;

    @Override
    public final void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        // Child manager taken from the host activity's fragment manager, which the pager adapter
        // then uses.
        childFragmentManager = o().g();
        fragments = new ArrayList<>();
        peopleFragment = new PeopleFragment();
        chatsFragment = new ChatsFragment();
        mapFragment = new MapFragment();
        // List order sets page and tab order: 0 people, 1 chats.
        fragments.add(peopleFragment);
        fragments.add(chatsFragment);
        LocationManager lm = (LocationManager)o().getSystemService(Context.LOCATION_SERVICE);
        // Only warns when GPS is off; results still load without location.
        if(!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)){
            final d sd = new d(o(), 3);
            sd.a("GPS desactivado");
            sd.b("Parece ser que tu GPS está desactivado por lo que los resultados en esta pantalla pueden no ser los correctos. Te recomendamos activarlo.");
            sd.c("Cancelar");
            sd.a = new d.a_2() {
                @Override
                public final void a(d sweetAlertDialog) { sweetAlertDialog.a(false); }
            };
            sd.d("Aceptar");
            sd.b_3 = new d.a_2() {
                @Override
                public final void a(d sweetAlertDialog) {
                    // Accept opens system location settings, then closes the dialog; cancel only
                    // closes it.
                    PeopleSearchFragment.this.a(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    sweetAlertDialog.a(false);
                }
            };
            sd.show();
        }

        // Enables this fragment's options menu so the search item appears.
        b(true);
    }

    @Override
    public final View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.search_people_fragment, container, false);

        pagerAdapter = new SearchPagerAdapter(childFragmentManager, fragments);
        tabsView = rootView.findViewById(R.id.searchPeopleTabsView);
        tabsView.setParentFragment(this);
        tabsView.getViewPager().setAdapter(pagerAdapter);
        tabsView.getViewPager().a(new TabLayout.g(tabsView.getTabLayout()));
        // After 75 ms the adapter is set again, refreshed and page 0 and tab 0 selected, so the
        // pager and tabs start in step once layout has settled.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                tabsView.getViewPager().setAdapter(pagerAdapter);
                tabsView.getViewPager().getAdapter().c();
                tabsView.getViewPager().setCurrentItem(0);
                tabsView.getTabLayout().a(0).c();
            }
        }, 75);

        return rootView;
    }

    @Override
    public final void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);
    }

    @Override
    public final void z() {
        super.z();
    }

    @Override
    public final void A() { super.A(); }

    @Override
    public final void initViews() {

    }

    @Override
    public final void a(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_search_people, menu);
        searchItem = menu.findItem(R.id.options_menu_search);
        searchItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public final boolean onMenuItemClick(MenuItem item) {


                // The dialog is shown on this fragment's own manager.
                j fragmentManager = c_;
                SearchDialogFragment dialogFragment = SearchDialogFragment.newInstance();

                // The dialog gets the chats fragment as its target, with request code 300
                Fragment fragment = chatsFragment;

                j fm = dialogFragment.c_;
                j fm2 =
                        fragment != null ? fragment.c_ : null;
                // A target must share the dialog's fragment manager; otherwise this throws.
                if (fm != null && fm2 != null && fm != fm2) {
                    throw new IllegalArgumentException("Fragment " + fragment
                            + " must share the same FragmentManager to be set as a target fragment");
                }
                // Walks the target chain so the dialog can never end up targeting itself through
                // the chats fragment.
                for (Fragment check = fragment; check != null; check = check.l()) {
                    if (check == dialogFragment) {
                        throw new IllegalArgumentException("Setting " + fragment
                                + " as the target of " + dialogFragment
                                + " would create a target cycle");
                    }
                }
                if (fragment == null) {
                    dialogFragment.r_2 = null;
                    dialogFragment.q_2 = null;
                } else {
                    // When both are attached the target is stored by its identifier; otherwise the
                    // fragment object is kept directly.
                    if (dialogFragment.c_ != null && fragment.c_ != null) {
                        dialogFragment.r_2 = fragment.o_2;
                    } else {
                        dialogFragment.q_2 = fragment;
                    }
                }
                // Request code 300 tells the chats fragment which result came from this dialog.
                dialogFragment.s_2 = 300;

                dialogFragment.a(fragmentManager, "tablon_search_dialog_fragment");
                // Returning false leaves the click open to other default handling.
                return false;
            }
        });

        super.a(menu, inflater);
    }
}
