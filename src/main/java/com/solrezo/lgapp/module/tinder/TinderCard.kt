/*
 * Fills one swipeable card from a profile and a photo and reports swipes and clicks to a listener.
 * The placeholder view library inflates the layout, injects the annotated views, calls onResolved
 * when the card is bound, and calls the swipe handlers when the user swipes. onResolved loads two
 * images with Glide through ImageLoader and writes the name, age, distance, city and verified
 * badge. Swipe and click events pass the stored profile to CardListener.
 */
package com.solrezo.lgapp.module.tinder

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import butterknife.OnClick
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.solrezo.lgapp.module.profile.activity.profile.view.ProfileActivity
import com.solrezo.lgapp.R
import com.solrezo.lgapp.core.ImageLoader
import com.mikhaellopez.circularimageview.CircularImageView
import com.mindorks.placeholderview.SwipePlaceHolderView
import com.mindorks.placeholderview.annotations.Layout
import com.mindorks.placeholderview.annotations.Resolve
import com.mindorks.placeholderview.annotations.swipe.SwipeIn
import com.mindorks.placeholderview.annotations.swipe.SwipeOut
import org.joda.time.LocalDate
import org.joda.time.Years

@Layout(R.layout.swipable_card_view)
class TinderCard {
    /**
     * Set only by the full constructor; onResolved reads it for the large card image.
     */
    private lateinit var mTinderPhoto: TinderPhoto

    @com.mindorks.placeholderview.annotations.View(R.id.swipable_card_view_iv_profile)
    lateinit var profileImageView: ImageView

    @com.mindorks.placeholderview.annotations.View(R.id.swipable_card_view_tv_age)
    lateinit var nameAgeTxt: TextView

    @com.mindorks.placeholderview.annotations.View(R.id.swipable_card_view_tv_location)
    lateinit var locationNameTxt: TextView

    @com.mindorks.placeholderview.annotations.View(R.id.swipable_card_view_tv_distance)
    lateinit var distance: TextView

    @com.mindorks.placeholderview.annotations.View(R.id.swipable_card_view_iv_verified)
    lateinit var verified: ImageView

    @com.mindorks.placeholderview.annotations.View(R.id.imageViewProfilePhoto)
    lateinit var imageViewProfilePhoto: CircularImageView

    /**
     * Starts true and only the two-argument constructor sets it to false.
     */
    private var isMovable = true
    protected var mSwipeView: SwipePlaceHolderView? = null
    protected var mListener: CardListener? = null
    private var mContext: Context? = null
    private var mProfile: TinderProfile? = null

    @OnClick
    fun onClick() {
        // Forwards the stored profile, which is null when the card came from the two-argument
        // constructor.
        mListener?.onCardClick(mProfile)
    }

    constructor(
        context: Context,
        profile: TinderProfile,
        tinderPhoto: TinderPhoto,
        swipeView: SwipePlaceHolderView,
        listener: CardListener
    ) {
        mContext = context
        mProfile = profile
        mSwipeView = swipeView
        mListener = listener
        mTinderPhoto = tinderPhoto
    }

    /**
     * Stores no profile, photo or listener, so listener calls get skipped and mProfile stays null.
     */
    constructor(context: Context, swipeView: SwipePlaceHolderView) {
        mContext = context
        mSwipeView = swipeView
        isMovable = false
    }

    fun isMovable(): Boolean {
        return isMovable
    }

    @Resolve
    fun onResolved() {
        // SE CRIA UM OBJETO PARA O GLIDE
        ImageLoader.with(mContext!!)
            .load(mTinderPhoto.imageUrl)
            .listener(object: RequestListener<Drawable> {
                // Shows the default photo on failure; returning false leaves Glide to finish its
                // own failure handling on the target.
                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                    profileImageView.setImageResource(R.drawable.profile_default_photo)
                    return false
                }

                override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                    return false
                }
            })
            .into(profileImageView)


        // A null or empty URL skips the load, so the circular view keeps whatever image the layout
        // gives it.
        if (mProfile!!.imageUrl != null && mProfile!!.imageUrl!!.isNotEmpty()) {
            ImageLoader.with(mContext!!)
                .load(mProfile!!.imageUrl)
                .listener(object: RequestListener<Drawable> {
                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                        imageViewProfilePhoto.setImageResource(R.drawable.profile_default_photo)
                        return false
                    }

                    override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                        return false
                    }
                })
                .into(imageViewProfilePhoto)
        }
        imageViewProfilePhoto.setOnClickListener { view: View? ->
            val intent = Intent(mContext, ProfileActivity::class.java)
            // The id is sent as a Long under the key "profileId".
            intent.putExtra("profileId", mProfile!!.id.toLong())
            mContext!!.startActivity(intent)
        }
        var month = mProfile!!.month!!.toInt()
        // Joda's LocalDate accepts months 1 to 12 only, so a stored month of 0 becomes January;
        // for example year 1990, month 0, day 15 becomes 1990-01-15.
        if (month == 0) month = 1
        // Counts only whole years up to today, so a birthday one day away still gives the lower
        // age.
        val age = Years.yearsBetween(
            LocalDate(
                mProfile!!.year!!.toInt(),
                month,
                mProfile!!.day!!.toInt()
            ), LocalDate()
        )
        // Shows text such as "name, 29".
        nameAgeTxt.text = mProfile!!.name + ", " + age.years
        distance.text = mProfile!!.formatDistance()
        locationNameTxt.text = mProfile!!.city
        // Only vip equal to 1 shows the badge; GONE also frees the badge's space in the layout.
        verified.visibility = if (mProfile!!.vip == 1) View.VISIBLE else View.GONE
    }

    @SwipeOut
    fun onSwipedOut() {
        mListener?.onCardSwipedOut( mProfile )
        // Runs after the listener has been told, passing this card to the swipe view.
        mSwipeView!!.b(this)
    }

    @SwipeIn
    fun onSwipeIn() {
        mListener?.onCardSwipedIn(mProfile)
    }

    /**
     * Every callback receives the card's profile, which may be null.
     */
    interface CardListener {
        fun onCardSwipedIn(profile: TinderProfile?)
        fun onCardSwipedOut(profile: TinderProfile?)
        fun onCardClick(profile: TinderProfile?)
    }
}
