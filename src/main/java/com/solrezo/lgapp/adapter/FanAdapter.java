/*
 * Binds a list of FanItem to rows inflated from fan_list_row, reusing a recycled row when the list
 * passes one. The list is the caller's own object held by reference, so the caller changes it and
 * then calls notifyDataSetChanged.
 */
package com.solrezo.lgapp.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrezo.lgapp.R;
import com.solrezo.lgapp.core.ImageLoader;
import com.solrezo.lgapp.model.FanItem;

import java.util.ArrayList;

/**
 * Rows of people (fans, likers): photo, name, @username, and the online and verified marks.
 */
public class FanAdapter extends BaseAdapter {
    private final Activity activity;
    private final ArrayList<FanItem> items;

    public FanAdapter(Activity activity, ArrayList<FanItem> items) {
        this.activity = activity;
        // The list is kept as given, not copied.
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position rather than the person's id, so ids change when rows shift.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is filled again in full below (photo, both names, both marks), so nothing
        // from its previous person remains.
        View view = convertView != null ? convertView
                : LayoutInflater.from(activity).inflate(R.layout.fan_list_row, parent, false);
        FanItem item = items.get(position);
        ImageView photo = view.findViewById(R.id.fanPhoto);
        // A null or empty URL shows the default photo at once; otherwise the default photo stays
        // as a placeholder while the real one loads.
        if (item.photoUrl == null || item.photoUrl.isEmpty()) {
            photo.setImageResource(R.drawable.profile_default_photo);
        } else {
            ImageLoader.with(activity).load(item.photoUrl).placeholder(R.drawable.profile_default_photo).into(photo);
        }
        ((TextView) view.findViewById(R.id.fanFullname)).setText(item.fullName);
        ((TextView) view.findViewById(R.id.fanUsername)).setText("@" + item.userName);
        // GONE collapses the mark's space instead of leaving a gap.
        view.findViewById(R.id.fanOnlineIcon).setVisibility(item.isOnline ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.fanVerifiedIcon).setVisibility(item.isVerified ? View.VISIBLE : View.GONE);
        return view;
    }
}
