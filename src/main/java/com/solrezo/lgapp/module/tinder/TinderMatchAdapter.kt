/*
 * Shows a list of matches in a RecyclerView, drawing a match row for each non-null entry in items
 * and a progress footer for each null entry. The constructor copies the given list and, when the
 * view uses a LinearLayoutManager, watches downward scrolls and sets isLoading once the last
 * visible row reaches the end. Binding fills a row from its TinderMatchItem, loads the photo
 * through ImageLoader with ProfileImageListener as the failure fallback, and routes every tap to
 * actionListener. Deleting a row removes it locally and sets hasMore false, which makes footers
 * show text instead of a spinner; clearItems sets hasMore back to true.
 */
package com.solrezo.lgapp.module.tinder

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.solrezo.lgapp.R
import com.solrezo.lgapp.core.ImageLoader
import com.solrezo.lgapp.core.tabs.AppLogger
import com.solrezo.lgapp.module.tinder.model.TinderMatchItem
import com.meg7.widget.SvgImageView
import org.joda.time.DateTime

class TinderMatchAdapter(mContext: Context, data: List<TinderMatchItem>, recyclerView: RecyclerView) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private lateinit var inflater: LayoutInflater
    /**
     * Set true by the scroll listener when the end is reached; only the scroll listener assigns
     * it, so a caller must set it back to false before the check can fire again.
     */
    var isLoading: Boolean = false
    /**
     * Decides how footers look: true keeps the spinner, false hides it and shows footerText.
     * Starts true, is cleared by any delete, and is restored by clearItems.
     */
    private var hasMore: Boolean = false

    var loadMoreListener: LoadMoreListener? = null
    private val context: Context

    /**
     * Number of rows before the end that count as reaching it; with 20 items the check passes only
     * once position 19, the last row, is visible.
     */
    private val visibleThreshold = 1
    private var totalItemCount: Int = 0
    private var lastVisibleItem: Int = 0
    var actionListener: MatchItemListener<TinderMatchItem>? = null
    /**
     * Backing list for every row, where a null entry stands for the loading footer. It is a copy,
     * so later changes to the constructor's list do not reach the adapter.
     */
    internal val items: ArrayList<TinderMatchItem?>

    init {
        this.context = mContext
        items = ArrayList(data)
        hasMore = true
        // Scroll tracking is set up only for a LinearLayoutManager, because it needs
        // findLastVisibleItemPosition.
        if (recyclerView.getLayoutManager() is LinearLayoutManager) {
            val layoutManager = recyclerView.getLayoutManager() as androidx.recyclerview.widget.LinearLayoutManager?
            recyclerView.addOnScrollListener(object : androidx.recyclerview.widget.RecyclerView.OnScrollListener() {
                override fun onScrolled(view: androidx.recyclerview.widget.RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(view, dx, dy)
                    // Only downward scrolls (positive dy) are checked, so scrolling back up never
                    // sets isLoading.
                    if (dy > 0) {
                        totalItemCount = layoutManager!!.itemCount
                        lastVisibleItem = layoutManager.findLastVisibleItemPosition()
                        if (!isLoading && totalItemCount <= lastVisibleItem + visibleThreshold) {
                            // The log line needs both a listener and hasMore, but isLoading is set
                            // true either way.
                            if (loadMoreListener != null && hasMore) {
                                AppLogger.log("LOADING MORE")
                            }
                            isLoading = true
                        }
                    }
                }
            })
        }
        val systemService = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)
        inflater = systemService as LayoutInflater
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var v: View

        AppLogger.log("VIEWTYPE: " + viewType.toString())

        // viewType comes from getItemViewType: match rows for non-null entries, the progress
        // footer for null ones.
        if (viewType == viewTypeItem) {
            v = inflater.inflate(R.layout.item_tinder_match, parent, false)
            return MatchViewHolder(v, context)
        } else {
            v = inflater.inflate(R.layout.item_progress_bar, parent, false)
            return FooterViewHolder(v, context)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        AppLogger.log("holder instanceof DataViewHolder -> " + (holder is MatchViewHolder))

        if (holder is MatchViewHolder) {
            // Only match holders reach this branch, and getItemViewType gave them non-null
            // entries, so the item can be unwrapped.
            val item = items[position]

            val requestManager = ImageLoader.with(context)
            val requestBuilder = requestManager.load(item!!.matchWithUserPhoto)
                .listener(ProfileImageListener(holder))
            requestBuilder.into(holder.profileImage)

            /*PARSE DATA*/
            holder.fullName.setText(item.matchWithUserName)
            holder.distance.setVisibility(View.GONE)

            // matchCreateAt is treated as seconds and scaled to milliseconds; the DateTime uses
            // the device's default time zone.
            val dateTime = DateTime(item.matchCreateAt * 1000L)
            var dateString: String = ""
            // Builds day-month-year with a leading zero on single digits: day 7 and month 9 give
            // 07-09- followed by the full year.
            dateString += if (dateTime.getDayOfMonth() < 10) "0" + dateTime.getDayOfMonth() else dateTime.getDayOfMonth().toString()
            dateString += "-"
            dateString += if (dateTime.getMonthOfYear() < 10) "0" + dateTime.getMonthOfYear() else dateTime.getMonthOfYear().toString()
            dateString += "-"
            dateString += dateTime.getYear()
            holder.time.setText(dateString)

            if (item.matchIsFriend == 1) {
                //already friend... hide add icon
                holder.addIcon.setVisibility(View.GONE)
            } else {
                //show add icon
                holder.addIcon.setVisibility(View.VISIBLE)
            }

            holder.verifiedIcon.setVisibility(if (item.matchWithUserVerified == 1) View.VISIBLE else View.GONE)

            // The tag holds the position at bind time and is only logged by the row click.
            holder.rootView.setTag(position)
            holder.rootView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    AppLogger.log("POSITION IN ADAPTER: " + view.getTag().toString())
                    actionListener?.onItemClick(item)
                }
            })

            holder.addIcon.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    actionListener?.onAdd(item)
                }
            })

            // Tapping the photo does the same as tapping the row.
            holder.profileImage.setOnClickListener { actionListener?.onItemClick(item) }

            holder.deleteIcon.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // The row's current position, not the one from binding: earlier removals
                    // shift it, and a row already removed has none.
                    val at = holder.adapterPosition
                    if (at == RecyclerView.NO_POSITION) return
                    // The listener is told first, and gets the adapter, before the row leaves the
                    // list.
                    actionListener?.onDelete(item, this@TinderMatchAdapter)
                    // After any delete, footers bound later show footerText instead of the
                    // spinner.
                    hasMore = false
                    items.removeAt(at)
                    notifyItemRemoved(at)
                }
            })

            holder.chatIcon.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    actionListener?.onChat(item)
                }
            })
        } else {
            (holder as FooterViewHolder).progressBar.setIndeterminate(true)
            holder.footerText.setVisibility(View.GONE)
            if (!hasMore) {
                holder.progressBar.setVisibility(View.GONE)
                holder.footerText.setVisibility(View.VISIBLE)
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // A null entry is what marks the loading footer.
        return if (items[position] != null) viewTypeItem else viewTypeLoading
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Empties the list and expects more pages again; an exception from the refresh is printed, not
     * thrown.
     */
    fun clearItems() {
        try {
            hasMore = true
            items.clear()
            notifyDataSetChanged()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

    }

    // Appends a page of matches at the end of the list.
    fun addItems(newItems: ArrayList<TinderMatchItem>) {
        // start is read before adding, so the inserted range begins at the old end: with 10 rows
        // and 5 new ones, positions 10 to 14 are announced.
        val start = items.size
        items.addAll(newItems)
        notifyItemRangeInserted(start, newItems.size)
    }

    override fun getItemId(position: Int): Long {
        // The id is just the position, so it changes whenever earlier rows are removed.
        return position.toLong()
    }

    /**
     * Looks up each child view of a match row once, when the holder is created.
     */
    inner class MatchViewHolder(root: View, context: Context) : RecyclerView.ViewHolder(root) {
        internal var rootView: View = root
        internal var fullName: TextView
        internal var distance: TextView
        internal var time: TextView
        internal var profileImage: SvgImageView
        internal var verifiedIcon: ImageView
        internal var chatIcon: ImageView
        internal var addIcon: ImageView
        internal var deleteIcon: ImageView

        init {
            fullName = rootView.findViewById(R.id.item_tinder_match_tv_full_name)
            distance = rootView.findViewById(R.id.item_tinder_match_tv_distance)
            time = rootView.findViewById(R.id.item_tinder_match_tv_time)
            profileImage = rootView.findViewById(R.id.item_tinder_match_iv_profile)
            verifiedIcon = rootView.findViewById(R.id.item_tinder_match_iv_verified)
            chatIcon = rootView.findViewById(R.id.item_tinder_match_iv_chat)
            addIcon = rootView.findViewById(R.id.item_tinder_match_iv_add)
            deleteIcon = rootView.findViewById(R.id.item_tinder_match_iv_delete)
        }
    }

    inner class FooterViewHolder(itemView: View, context: Context) : RecyclerView.ViewHolder(itemView) {
        internal var progressBar: ProgressBar
        internal var footerText: TextView

        init {
            progressBar = itemView.findViewById(R.id.footer_progress_bar)
            // Tints the footer spinner by multiplying colorPrimary over its indeterminate
            // drawable.
            progressBar.getIndeterminateDrawable().setColorFilter(context.getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY)
            footerText = itemView.findViewById(R.id.footer_text)
        }
    }

    // Appends a null entry, which is shown as the loading footer row.
    internal inner class LoadingRunnable(private val adapter: TinderMatchAdapter) : Runnable {
        override fun run() {
            adapter.items.add(null)
            // Only the new last position is announced, so existing rows keep their views.
            adapter.notifyItemInserted(adapter.items.size - 1)
        }
    }

    interface LoadMoreListener

    /**
     * Callbacks for row actions; onDelete also receives the adapter and runs before the row is
     * removed.
     */
    interface MatchItemListener<T> {
        fun onItemClick(item: T)
        fun onDelete(item: T, adapter: TinderMatchAdapter)
        fun onChat(item: T)
        fun onAdd(item: T)
    }

    class ProfileImageListener(private val holder: RecyclerView.ViewHolder) : RequestListener<Drawable> {
        /**
         * The holder must be a MatchViewHolder. The default photo is set on failure, and returning
         * false leaves Glide's own failure handling in place.
         */
        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
            (holder as MatchViewHolder).profileImage.setImageResource(R.drawable.profile_default_photo)
            return false
        }

        override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
            // Returning false lets Glide put the loaded drawable into the target as usual.
            return false
        }
    }

    companion object {
        /**
         * View type codes returned by getItemViewType and checked in onCreateViewHolder.
         */
        private val viewTypeItem = 0
        private var viewTypeLoading = 1
    }
}
