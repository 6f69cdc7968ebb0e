/*
 * Binds Photo entries to thumbnail cells, and through ItemTouchListener turns single taps on a
 * cell into a position for an ItemClickListener. The adapter only reads a list that the caller
 * owns. The touch listener is added to the RecyclerView separately and never claims the touch
 * stream, so scrolling and the cells' own handling go on as usual.
 */
package com.solrezo.lgapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solrezo.lgapp.R;
import com.solrezo.lgapp.core.ImageLoader;
import com.solrezo.lgapp.model.Photo;

import java.util.ArrayList;

/**
 * A grid of photo thumbnails; a video shows its preview with a play mark. Taps are read by
 * ItemTouchListener.
 */
public class PhotoGridAdapter extends RecyclerView.Adapter<PhotoGridAdapter.PhotoViewHolder> {
    private final Activity activity;
    private final ArrayList<Photo> items;

    public PhotoGridAdapter(Activity activity, ArrayList<Photo> items) {
        this.activity = activity;
        this.items = items;
    }

    @NonNull
    @Override
    public PhotoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PhotoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.photo_grid_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull PhotoViewHolder holder, int position) {
        Photo photo = items.get(position);
        // itemType 1 is the only value that shows the play mark; every other value hides it.
        holder.videoMark.setVisibility(photo.itemType == 1 ? View.VISIBLE : View.GONE);
        // An empty thumbnail URL shows the loading drawable directly instead of starting a load.
        if (photo.thumbnailUrl().isEmpty()) {
            holder.thumbnail.setImageResource(R.drawable.img_loading);
        } else {
            ImageLoader.with(activity).load(photo.thumbnailUrl()).placeholder(R.drawable.img_loading).into(holder.thumbnail);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The holder finds both image views once per cell, so a bind only sets them.
     */
    static class PhotoViewHolder extends RecyclerView.ViewHolder {
        final ImageView thumbnail;
        final ImageView videoMark;

        PhotoViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.photoThumbnail);
            videoMark = view.findViewById(R.id.photoVideoMark);
        }
    }

    /**
     * The click callback receives the cell's adapter position.
     */
    public interface ItemClickListener {
        void onItemClick(int position);
    }

    /** Reports a tap on a cell of the grid with the cell's position. */
    public static class ItemTouchListener implements RecyclerView.OnItemTouchListener {
        private final GestureDetector gestureDetector;
        private final ItemClickListener listener;

        public ItemTouchListener(Context context, RecyclerView recyclerView, ItemClickListener listener) {
            this.listener = listener;
            // The detector reports true only for a single tap-up, so the check below fires once at
            // the end of a tap, not for scrolls, flings or long presses.
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(@NonNull RecyclerView view, @NonNull MotionEvent e) {
            // This is null when the touch falls between cells or past the last cell, and then
            // nothing is reported.
            View child = view.findChildViewUnder(e.getX(), e.getY());
            if (child != null && listener != null && gestureDetector.onTouchEvent(e)) {
                // The position can be RecyclerView.NO_POSITION while the adapter's data is
                // changing.
                listener.onItemClick(view.getChildAdapterPosition(child));
            }
            // Returning false leaves the RecyclerView to scroll and handle the touch itself, which
            // is also why onTouchEvent below is never reached.
            return false;
        }

        @Override
        public void onTouchEvent(@NonNull RecyclerView view, @NonNull MotionEvent motionEvent) {
        }

        /**
         * This listener keeps no state for a request to stop intercepting to affect.
         */
        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }
}
