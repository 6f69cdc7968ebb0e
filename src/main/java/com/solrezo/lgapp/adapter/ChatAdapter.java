/*
 * Binds a list of chat messages to rows that each hold two mirrored halves: the right half for
 * messages sent by the signed-in account and the left half for everyone else. `getView` reuses
 * recycled rows through `ChatViewHolder` and writes the current position into the tag of every
 * view. Click handlers and the background audio task read that tag to find the message a row now
 * shows. For each message, the image, text and audio parts are shown or hidden. An audio message
 * starts a `MediaLoader` task, which copies a network audio file to a temporary file off the UI
 * thread, then attaches an AudioWife player to that side's play, pause, seek and time views.
 */
package com.solrezo.lgapp.adapter;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.solrezo.lgapp.PhotoViewActivity;
import com.solrezo.lgapp.module.profile.activity.profile.view.ProfileActivity;
import com.solrezo.lgapp.R;
import com.solrezo.lgapp.app.view.App;
import com.solrezo.lgapp.constants.BooleanFlags;
import com.solrezo.lgapp.model.ChatMessage;
import com.solrezo.lgapp.view.ResizableImageView;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.vanniktech.emoji.EmojiTextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

public final class ChatAdapter extends BaseAdapter implements BooleanFlags
{
    private Activity activity;
    private LayoutInflater inflater;
    private List<ChatMessage> items;
    /**
     * Taken when the adapter is built; `getView` fetches it again if it is still null.
     */
    ImageLoader imageLoader = App.AppHolder.get().getImageLoader();
    /**
     * Side values handed to `MediaLoader` to pick which half's audio controls get the player; any
     * value other than `LEFT_SIDE` selects the right half.
     */
    public static int LEFT_SIDE = 0;
    public static int RIGHT_SIDE = 1;
    public ChatAdapter(Activity activity, List<ChatMessage> feedItems)
    {
        this.activity = activity;
        this.items = feedItems;
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int location) {
        return items.get(location);
    }

    @Override
    public final long getItemId(int position) {
        // The id is the position itself, so it identifies a slot in the list rather than a
        // particular message.
        return position;
    }

    @Override
    public final View getView(final int position, View convertView, ViewGroup parent)
    {

        // The inflater is created lazily on the first bind from the activity's system service.
        if (inflater == null)
            inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        ChatViewHolder holder;
        if (convertView == null) {
            // Inflated without a parent, so any layout params on the item's root in XML are not
            // applied.
            convertView = inflater.inflate(R.layout.communication_chat_item_view, null);

            holder = new ChatViewHolder();
            holder.leftItem = (LinearLayout)convertView.findViewById(R.id.leftItem);
            holder.leftAvatar = (CircularImageView)convertView.findViewById(R.id.left_fromUser);
            holder.leftMessage = (EmojiTextView)convertView.findViewById(R.id.left_message);
            holder.leftTimeAgo = (TextView)convertView.findViewById(R.id.left_timeAgo);
            holder.leftImage = (ResizableImageView)convertView.findViewById(R.id.left_img);
            holder.leftSoundLoading = (ProgressBar)convertView.findViewById(R.id.left_soundLoading);
            holder.leftPlay = (ImageView)convertView.findViewById(R.id.left_play);
            holder.leftPause = (ImageView)convertView.findViewById(R.id.left_pause);
            holder.leftSeekBar = (SeekBar)convertView.findViewById(R.id.left_media_seekbar);
            holder.leftRunTime = (TextView)convertView.findViewById(R.id.left_run_time);
            holder.leftTotalTime = (TextView)convertView.findViewById(R.id.left_total_time);
            holder.leftBubble = convertView.findViewById(R.id.left_bocadillo);
            holder.leftAudioContainer = (LinearLayout)convertView.findViewById(R.id.left_audioContainer);


            holder.rightItem = (LinearLayout)convertView.findViewById(R.id.rightItem);
            holder.rightMessage = (EmojiTextView)convertView.findViewById(R.id.right_message);
            holder.rightTimeAgo = (TextView)convertView.findViewById(R.id.right_timeAgo);
            holder.rightImage = (ResizableImageView)convertView.findViewById(R.id.right_img);
            holder.rightSoundLoading = (ProgressBar)convertView.findViewById(R.id.right_soundLoading);
            holder.rightPlay = (ImageView)convertView.findViewById(R.id.right_play);
            holder.rightPause = (ImageView)convertView.findViewById(R.id.right_pause);
            holder.rightSeekBar = (SeekBar)convertView.findViewById(R.id.right_media_seekbar);
            holder.rightRunTime = (TextView)convertView.findViewById(R.id.right_run_time);
            holder.rightTotalTime = (TextView)convertView.findViewById(R.id.right_total_time);
            holder.rightBubble = convertView.findViewById(R.id.right_bocadillo);
            holder.rightAudioContainer = (LinearLayout)convertView.findViewById(R.id.right_audioContainer);

            // Storing the holder lets recycled rows skip the `findViewById` lookups on later
            // binds.
            convertView.setTag(holder);

            // This listener is attached only once, when the row is inflated. It reads the position
            // from the avatar's tag at click time, and `getView` rewrites that tag on every bind,
            // so it opens the profile of the sender the row currently shows.
            holder.leftAvatar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    final int position = (Integer) v.getTag();
                    ChatMessage message = items.get(position);
                    Intent intent = new Intent(activity, ProfileActivity.class);
                    intent.putExtra("profileId", message.senderId);

                    activity.startActivity(intent);
                }
            });
        }
        else {
            holder = (ChatViewHolder)convertView.getTag();
        }

        if (imageLoader == null)
            imageLoader = App.AppHolder.get().getImageLoader();

        // Rows are recycled between positions, so every tag is rewritten on each bind.
        // `onPostExecute` compares the left item's tag against the message index, which is why the
        // left tag is set even for right-side messages.
        holder.leftItem.setTag(position);
        holder.leftAvatar.setTag(position);
        holder.leftMessage.setTag(position);
        holder.leftTimeAgo.setTag(position);
        holder.leftImage.setTag(position);
        holder.leftSoundLoading.setTag(position);
        holder.leftPlay.setTag(position);
        holder.leftPause.setTag(position);
        holder.leftSeekBar.setTag(position);
        holder.leftRunTime.setTag(position);
        holder.leftTotalTime.setTag(position);
        holder.leftBubble.setTag(position);
        holder.leftAudioContainer.setTag(position);

        holder.rightItem.setTag(position);
        holder.rightMessage.setTag(position);
        holder.rightTimeAgo.setTag(position);
        holder.rightImage.setTag(position);
        holder.rightSoundLoading.setTag(position);
        holder.rightPlay.setTag(position);
        holder.rightPause.setTag(position);
        holder.rightSeekBar.setTag(position);
        holder.rightRunTime.setTag(position);
        holder.rightTotalTime.setTag(position);
        holder.rightBubble.setTag(position);
        holder.rightAudioContainer.setTag(position);

        final ChatMessage message = items.get(position);

        // Own messages go on the right; for example, signed-in account 42 and sender 42 give the
        // right half, and sender 7 gives the left.
        if (App.AppHolder.get().authorizeResponse.accountId == message.senderId) {
            holder.leftItem.setVisibility(View.GONE);
            holder.rightItem.setVisibility(View.VISIBLE);

            // Add image, if any
            if (message.imageUrl.length() != 0) {
                imageLoader.get(message.imageUrl, ImageLoader.getImageListener(holder.rightImage,
                        R.drawable.img_loading, R.drawable.img_loading));
                holder.rightImage.setVisibility(View.VISIBLE);
                // The listener is set only when an image exists; a recycled row without an image
                // keeps the old listener, but the image view is hidden.
                holder.rightImage.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, PhotoViewActivity.class);
                        intent.putExtra("imgUrl", message.imageUrl);

                        activity.startActivity(intent);
                    }
                });
                holder.rightAudioContainer.setVisibility(View.GONE);
            } else {
                holder.rightImage.setVisibility(View.GONE);
            }

            // Add text, if any
            if (message.text.length() > 0) {
                holder.rightMessage.setVisibility(View.VISIBLE);
                holder.rightAudioContainer.setVisibility(View.GONE);
            } else {
                holder.rightMessage.setVisibility(View.GONE);
            }

            // Add sound, if any
            if (message.audioUrl.length() > 0) {
                holder.rightAudioContainer.setVisibility(View.VISIBLE);
                holder.rightMessage.setVisibility(View.GONE);
                holder.rightBubble.setVisibility(View.GONE);
                // A new task starts on every bind of an audio message, so scrolling a row off
                // screen and back downloads the file again.
                MediaLoader mediaTask = new MediaLoader(holder, RIGHT_SIDE, message);
                mediaTask.execute();
            } else {
                holder.rightAudioContainer.setVisibility(View.GONE);
                holder.rightBubble.setVisibility(View.VISIBLE);
            }

            // Text is set even when the text view is hidden; each `<br>` becomes a line break, so
            // `a<br>b` shows on two lines.
            holder.rightMessage.setText(message.text.replaceAll("<br>", "\n"));
            // Add timeAgo
            holder.rightTimeAgo.setText(message.timeAgo);
            holder.rightMessage.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {

                    ClipboardManager clipboard = (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("msg", message.text.replaceAll("<br>", "\n"));
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(activity, activity.getString(R.string.msg_copied_to_clipboard), Toast.LENGTH_SHORT).show();

                    // Returning false leaves the long click unconsumed, so other long-click
                    // handling on the view can still run after the copy.
                    return false;
                }
            });

        } else {
            holder.rightItem.setVisibility(View.GONE);
            holder.leftItem.setVisibility(View.VISIBLE);

            // Add image, if any
            if (message.imageUrl.length() != 0) {
                imageLoader.get(message.imageUrl, ImageLoader.getImageListener(holder.leftImage,
                        R.drawable.img_loading, R.drawable.img_loading));
                holder.leftImage.setVisibility(View.VISIBLE);
                holder.leftImage.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, PhotoViewActivity.class);
                        intent.putExtra("imgUrl", message.imageUrl);

                        activity.startActivity(intent);
                    }
                });
                holder.leftAudioContainer.setVisibility(View.GONE);
            } else {
                holder.leftImage.setVisibility(View.GONE);
            }

            // Add text, if any
            if (message.text.length() > 0) {
                holder.leftMessage.setVisibility(View.VISIBLE);
                holder.leftAudioContainer.setVisibility(View.GONE);
            } else {
                holder.leftMessage.setVisibility(View.GONE);
            }

            // Add sound, if any
            if (message.audioUrl.length() > 0) {
                holder.leftAudioContainer.setVisibility(View.VISIBLE);
                holder.leftMessage.setVisibility(View.GONE);
                holder.leftBubble.setVisibility(View.GONE);
                MediaLoader mediaTask = new MediaLoader(holder, LEFT_SIDE, message);
                mediaTask.execute();
            } else {
                holder.leftAudioContainer.setVisibility(View.GONE);
                holder.leftBubble.setVisibility(View.VISIBLE);
            }

            holder.leftMessage.setText(message.text.replaceAll("<br>", "\n"));
            // Add timeAgo
            holder.leftTimeAgo.setText(message.timeAgo);
            // Mirror of the right-side handler: it copies the shown text with `<br>` turned into
            // line breaks.
            holder.leftMessage.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {

                    ClipboardManager clipboard = (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("msg", message.text.replaceAll("<br>", "\n"));
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(activity, activity.getString(R.string.msg_copied_to_clipboard), Toast.LENGTH_SHORT).show();

                    return false;
                }
            });
        }

        return convertView;
    }

    /**
     * Loads one message's audio off the UI thread, then wires a player on the UI thread; `holder`
     * is the row that was bound when the task started, which may show another message by the time
     * it finishes.
     */
    public final class MediaLoader extends AsyncTask {
        ChatViewHolder holder;
        int side;
        ChatMessage message = null;
        /**
         * Set by the background step; it stays null if the download throws.
         */
        Uri mediaUri = null;

        public MediaLoader(ChatViewHolder holder, int side, ChatMessage chatMessage) {
            this.holder = holder;
            this.side = side;
            message = chatMessage;
        }

        protected void onPreExecute() {
        }

        @Override
        protected Object doInBackground(Object[] objects) {

            // The returned string is not used; the real output is the `mediaUri` field, read later
            // in `onPostExecute`.
            return resolveMediaUri();
        }

        private String resolveMediaUri() {
            try {
                // Any failure is only logged, so `onPostExecute` still runs and passes a null URI
                // to the player.
                mediaUri = Uri.parse(downloadToTempFile(message.audioUrl));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "Executed";
        }

        /**
         * A non-network address, such as a local file path, is returned unchanged. A network URL
         * is streamed into a new temporary file, whose absolute path is returned.
         */
        private static String downloadToTempFile(String mediaUri) throws IOException {
            String tempMediaUri = mediaUri;
            if (! URLUtil.isNetworkUrl(tempMediaUri)) {
                return tempMediaUri;
            } else {
                URL url = new URL(mediaUri);
                URLConnection cn = url.openConnection();
                cn.connect();
                InputStream stream = cn.getInputStream();
                // A null stream is turned into an exception, which `resolveMediaUri` catches and
                // logs.
                if (stream == null)
                    throw new RuntimeException("stream is null");
                try {
                    // Creates a uniquely named file in the default temp directory; nothing here
                    // deletes it afterwards.
                    File temp = File.createTempFile("mediaplayertmp", "dat");
                    String tempPath =temp.getAbsolutePath();
                    FileOutputStream out = new FileOutputStream(temp);
                    try {
                        byte buf[] = new byte[128];
                        do {
                            // `read` returns -1 at end of stream, and the `<= 0` test ends the
                            // copy then; the 128-byte buffer means many small writes for a large
                            // file.
                            int numread = stream.read(buf);
                            if (numread <= 0)
                                break;
                            out.write(buf, 0, numread);
                        } while (true);
                    } finally {
                        // The output is closed even when a read or write throws, before the
                        // exception moves on to the caller.
                        out.close();
                    }
                    return tempPath;
                } finally {
                    // A failure while closing the input is ignored, because the copy has ended
                    // one way or the other at this point.
                    try {
                        stream.close();
                    } catch (IOException ex) {
                    }
                }
            }
        }

        protected void onProgressUpdate(Object[] objects) {}

        protected void onPostExecute(Object result)
        {
            // A row recycled for another message meanwhile is left to that message's own task.
            if (items.indexOf(message) != (Integer) holder.leftItem.getTag())
                return;
            // A fresh player is made per task, so each bind of an audio message gets its own
            // player on that row's controls.
            nl.changer.audiowife.AudioWife player = new nl.changer.audiowife.AudioWife();

            // Attach the player to the controls of the message's side
            if (side == LEFT_SIDE) {
                // If player setup throws, it is only logged, and the play button is still shown
                // and the spinner hidden below.
                try {
                    player.init(activity, mediaUri).setPlayView(holder.leftPlay).setPauseView(holder.leftPause).setSeekBar(holder.leftSeekBar).setRuntimeView(holder.leftRunTime).setTotalTimeView(holder.leftTotalTime);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Once loading ends, the play control replaces the loading spinner for that half.
                holder.leftPlay.setVisibility(View.VISIBLE);
                holder.leftSoundLoading.setVisibility(View.GONE);

            } else {
                try {
                    player.init(activity, mediaUri).setPlayView(holder.rightPlay).setPauseView(holder.rightPause).setSeekBar(holder.rightSeekBar).setRuntimeView(holder.rightRunTime).setTotalTimeView(holder.rightTotalTime);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                holder.rightPlay.setVisibility(View.VISIBLE);
                holder.rightSoundLoading.setVisibility(View.GONE);
            }

            // These three listeners are registered with empty bodies, so completion, play and
            // pause go no further than the player's own handling.
            player.addOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {

                }
            });

            player.addOnPlayClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            player.addOnPauseClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
    }

    /**
     * Holds the views of both halves, found once per inflated row; `getView` shows one half and
     * hides the other on each bind.
     */
    static final class ChatViewHolder
    {
        public LinearLayout leftItem;
        public CircularImageView leftAvatar;
        public View leftBubble;
        public EmojiTextView leftMessage;
        public TextView leftTimeAgo;
        public ResizableImageView leftImage;
        public ProgressBar leftSoundLoading;
        public ImageView leftPlay;
        public ImageView leftPause;
        public SeekBar leftSeekBar;
        public TextView leftRunTime;
        public TextView leftTotalTime;
        public LinearLayout leftAudioContainer;

        public LinearLayout rightItem;
        public EmojiTextView rightMessage;
        public TextView rightTimeAgo;
        public ResizableImageView rightImage;
        public ProgressBar rightSoundLoading;
        public ImageView rightPlay;
        public ImageView rightPause;
        public SeekBar rightSeekBar;
        public TextView rightRunTime;
        public TextView rightTotalTime;
        public View rightBubble;
        public LinearLayout rightAudioContainer;
    }
}
