/*
 * Inflates the chat input layout into itself and keeps references to its child views: the send
 * button, emoji button, text field and the recording panel with its time text. Recording time
 * lives in the shared timing fields. RecordTimerTask computes the elapsed time from startTime plus
 * timeSwapBuff and posts it as mm:ss to the UI thread, while clearRecording cancels timer, resets
 * the text and vibrates.
 */
package com.solrezo.lgapp.core.customviews

import android.app.Activity
import android.content.Context
import android.os.SystemClock
import android.os.Vibrator
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.solrezo.lgapp.R
import com.vanniktech.emoji.EmojiEditText
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit

/**
 * The components that form the box in chat where the user writes or even records a message form
 */
class ChatInputBox(context: Context, attrs: AttributeSet): RelativeLayout(context, attrs) {

    internal var rootView: RelativeLayout? = null

    var chatContainer: LinearLayout? = null
    var imageContainer: LinearLayout? = null
    var animButtonSend: AnimButton? = null
    var previewImg: ImageView? = null
    var deleteImg: ImageView? = null
    var emojiBtn: ImageView? = null
    var messageText: EmojiEditText? = null

    var recordTimeText : TextView? = null
    var recordPanel: View? = null
    var slideText: View? = null

    internal var activity: Activity

    var timer: Timer? = null
    var startTime: Long = 0
    var timeInMilliseconds = 0L
    var timeSwapBuff: Long = 0
    var updatedTime = 0L
    var startedDraggingX = -1f
    /**
     * dpToPx multiplies by a fixed 1.0 and rounds up, so this is 80 regardless of screen density.
     */
    var distCanMove = dpToPx(80f).toFloat()

    init {
        // The view requires an Activity context; a plain Context fails this cast with
        // ClassCastException.
        activity = context as Activity

        rootView = View.inflate(context, R.layout.chatinputbox, this) as RelativeLayout
        rootView?.let {
            chatContainer = it.findViewById(R.id.chatContainer)
            imageContainer = it.findViewById(R.id.imageContainer)
            animButtonSend = it.findViewById(R.id.animButtomSend)
            previewImg = it.findViewById(R.id.previewImg)
            deleteImg = it.findViewById(R.id.deleteImg)
            emojiBtn = it.findViewById(R.id.emojiBtn)
            messageText = it.findViewById(R.id.messageText)
            recordPanel = it.findViewById(R.id.record_panel)

            slideText = it.findViewById(R.id.slideText)
            recordTimeText = it.findViewById(R.id.recording_time_text)

            val textView = it.findViewById(R.id.slideToCancelTextView) as TextView

            textView.text = "Desliza para cancelar"
        }
    }

    fun clearRecording(){
        if(timer != null){
            timer!!.cancel()
        }
        if(recordTimeText != null){
            // The timer is cancelled even on this early return, but when the text already reads
            // 00:00 there is nothing to reset, so no vibration happens.
            if(recordTimeText!!.text.toString().equals("00:00")){
                return
            }
        }
        recordTimeText!!.text = "00:00"

        vibrate()
    }

    fun vibrate() {
        try {
            val v = activity.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            // Vibrates for 200 milliseconds; any exception from getting or using the service is
            // printed and swallowed.
            v.vibrate(200)
        }catch (ex: Exception){
            ex.printStackTrace()
        }

    }

    inner class RecordTimerTask : TimerTask() {
        override fun run() {
            timeInMilliseconds = SystemClock.uptimeMillis() - startTime
            updatedTime = timeSwapBuff + timeInMilliseconds
            // These are minutes within the hour and seconds within the minute. For example,
            // 3,725,000 ms is 62 minutes, less 60 for one whole hour, which gives 02, and 3725 s
            // less 3720 gives 05, so the text is 02:05 and hours never show.
            val mins = TimeUnit.MILLISECONDS.toMinutes(updatedTime) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(updatedTime))

            val secs = (TimeUnit.MILLISECONDS.toSeconds(updatedTime)
                    - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(updatedTime)))

            val time = String.format("%02d:%02d", mins, secs)
            println("$secs hms $time")

            // run executes on the timer's thread, and views may only be changed on the main
            // thread, so the text update is posted to the activity.
            activity.runOnUiThread(object: Runnable{
                override fun run() {
                    try {
                        if(recordTimeText != null){
                            recordTimeText!!.text = time
                        }
                    } catch (e: Exception) {
                    }
                }
            })
        }
    }

    companion object {
        fun dpToPx(dp: Float): Int {
            val f = 1.0f
            return Math.ceil((f * dp).toDouble()).toInt()
        }
    }
}
