/*
 * Binds received Gift items to rows from gift_list_row and passes remove taps to the Refreshable
 * given at construction. The list is the caller's own object; removing the gift and refreshing are
 * left to responder.removeItem.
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
import com.solrezo.lgapp.app.view.App;
import com.solrezo.lgapp.core.ImageLoader;
import com.solrezo.lgapp.model.Gift;
import com.solrezo.lgapp.util.Refreshable;

import java.util.ArrayList;

/**
 * Rows of received gifts: the gift's picture and its sender. The receiver sees a remove button,
 * which hands the row's position to the screen.
 */
public class GiftAdapter extends BaseAdapter {
    private final Activity activity;
    /**
     * This is the caller's list, not a copy, and it is read on every bind.
     */
    private final ArrayList<Gift> items;
    private final Refreshable responder;

    public GiftAdapter(Activity activity, ArrayList<Gift> items, Refreshable responder) {
        this.activity = activity;
        this.items = items;
        this.responder = responder;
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
        // The id is the row position, not the gift's id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(activity).inflate(R.layout.gift_list_row, parent, false);
        Gift item = items.get(position);
        ImageLoader.with(activity).load(item.imgUrl).placeholder(R.drawable.img_loading).into((ImageView) view.findViewById(R.id.giftImage));
        ((TextView) view.findViewById(R.id.giftFrom)).setText(item.fromUserFullname);
        View remove = view.findViewById(R.id.giftRemove);
        // The remove button shows only when the gift's receiver equals the signed-in account id.
        remove.setVisibility(item.giftTo == App.AppHolder.get().authorizeResponse.accountId ? View.VISIBLE : View.GONE);
        // The listener is set again on each bind, so a recycled row reports its current position,
        // not the one it was first made for.
        remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the position is handed over, so the responder must resolve it against this
                // same list.
                responder.removeItem(position);
            }
        });
        return view;
    }
}
