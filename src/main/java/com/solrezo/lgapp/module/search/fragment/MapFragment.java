package com.solrezo.lgapp.module.search.fragment;

import com.solrezo.lgapp.common.base.BaseFragment;

/**
 * The people search's map page. The search screen creates it but pages only people nearby and
 * the people list, so it has no view of its own.
 */
public final class MapFragment extends BaseFragment {

    /**
     * Nothing to set up: this page has no view of its own.
     */
    @Override
    public void initViews() {
    }
}
