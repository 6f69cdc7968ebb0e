/*
 * Binds GiftItem entries to grid cells for a RecyclerView. onCreateViewHolder inflates
 * gift_grid_item and keeps its two views in a GiftViewHolder, and onBindViewHolder fills them for
 * a position. The list belongs to the caller; this adapter only reads it.
 */
package com.solrezo.lgapp.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solrezo.lgapp.R;
import com.solrezo.lgapp.core.ImageLoader;
import com.solrezo.lgapp.model.GiftItem;

import java.util.ArrayList;

/**
 * The gift catalogue as a grid: each cell shows the gift's picture and its cost in credits.
 */
public class GiftGridAdapter extends RecyclerView.Adapter<GiftGridAdapter.GiftViewHolder> {
    private final Activity activity;
    private final ArrayList<GiftItem> items;

    public GiftGridAdapter(Activity activity, ArrayList<GiftItem> items) {
        this.activity = activity;
        this.items = items;
    }

    @NonNull
    @Override
    public GiftViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflation uses the parent's context, while image loading uses the activity.
        return new GiftViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.gift_grid_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull GiftViewHolder holder, int position) {
        GiftItem item = items.get(position);
        ImageLoader.with(activity).load(item.imgUrl).placeholder(R.drawable.img_loading).into(holder.image);
        // The credits label is followed by the cost in brackets; for example, a cost of 30 gives
        // the label plus " (30)".
        holder.cost.setText(activity.getString(R.string.label_credits) + " (" + item.cost + ")");
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The holder looks up both views once, so a bind does not search the cell again.
     */
    static class GiftViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView cost;

        GiftViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.giftImage);
            cost = view.findViewById(R.id.giftCost);
        }
    }
}
