/*
 * Robolectric tests of the chat screens against the in-process test backend, with two fresh
 * accounts made before each test. Helpers seed a conversation straight into the backend store,
 * open ChatActivity with the extras it reads, and reach the chat fragment or a page of the
 * communication pager. Each test first signs in through the app's own request, then drives the UI.
 * It checks both what the screen lists and what the backend stored, polling with waitFor wherever
 * a network reply or a pager page has to arrive.
 */
package com.solrezo.lgapp

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.ListView
import android.widget.TextView
import backend.Account
import backend.Backend
import backend.ChatMethods
import com.solrezo.lgapp.module.communication.fragment.dialogs.view.DialogsFragment
import com.solrezo.lgapp.module.communication.fragment.rooms.view.ChatRoomsFragment
import com.solrezo.lgapp.module.main.view.MainActivity
import com.solrezo.lgapp.module.profile.activity.profile.view.ProfileActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File
import java.time.Duration
import com.solrezo.lgapp.module.communication.ChatFragment as CommunicationFragment

/** The chat jobs G1-G6, with two accounts: bob writes, alice reads. */
@RunWith(RobolectricTestRunner::class)
class ChatJobsTest {
    /**
     * These fields are set again before each test, so every test starts from a fresh backend and
     * accounts.
     */
    private lateinit var backend: Backend
    private lateinit var alice: Account
    private lateinit var bob: Account

    @Before
    fun accounts() {
        backend = Backend.start()
        alice = backend.store.createAccount("alice", "secret1", "alice@mail.example")
        bob = backend.store.createAccount("bob", "secret2", "bob@mail.example")
    }

    private fun signIn(account: Account) {
        signInAs(account.username(), account.password)
    }

    /** A conversation bob started with alice, holding [count] messages from him that alice has not read. */
    private fun chatFromBob(count: Int): ChatMethods.Chat {
        // The id follows the store's count, so the first seeded chat gets id 1.
        val chat = ChatMethods.Chat(backend.store.chats.size + 1, bob.id, alice.id)
        // Message i gets id i and timestamp i, so m1 is the oldest and the last one is the newest.
        for (i in 1..count) chat.messages.add(ChatMethods.Message(i, i.toLong(), bob.id, "m$i", "", ""))
        backend.store.chats.add(chat)
        // Sets the reader's unread counter to the number of seeded messages, which the
        // communication page then shows.
        alice.set("messagesCount", count)
        return chat
    }

    private fun openChat(chatId: Int, withUser: Account, position: Int = 0): ChatActivity {
        // A chatId of 0 opens a conversation not yet in the store, as the sending tests do;
        // position is handed back in the result when the chat is deleted.
        val intent = Intent(RuntimeEnvironment.getApplication(), ChatActivity::class.java).putExtra("chatId", chatId)
            .putExtra("profileId", withUser.id).putExtra("withProfile", withUser.username())
            .putExtra("withProfilePhoto", "").putExtra("position", position)
        return Robolectric.buildActivity(ChatActivity::class.java, intent).setup().get()
    }

    private fun ChatActivity.chat() = supportFragmentManager.findFragmentById(R.id.container_body) as ChatFragment

    private fun MainActivity.communication() =
        supportFragmentManager.fragments.filterIsInstance<CommunicationFragment>().first()

    /** A page of the communication pager, once the pager has made it. */
    private inline fun <reified T> MainActivity.page(): T {
        // Polls until the pager has added a fragment of type T; T is reified so the check works at
        // runtime.
        waitFor { communication().childFragmentManager.fragments.any { it is T } }
        return communication().childFragmentManager.fragments.filterIsInstance<T>().first()
    }

    @Test
    fun g1CommunicationPageCountsUnreadMessagesAndListsConversations() {
        chatFromBob(2)
        signIn(alice)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val page = main.communication()
        assertEquals("2", page.requireView().requireViewById<TextView>(R.id.tvCounter).text.toString())
        val list = main.page<DialogsFragment>().requireView().requireViewById<ListView>(R.id.listView)
        waitFor { list.adapter.count == 1 }
    }

    @Test
    fun g2DialogsListOpensAChatAndDropsADeletedOne() {
        chatFromBob(1)
        signIn(alice)
        val activity = Robolectric.buildActivity(DialogsActivity::class.java).setup().get()
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.container_body) as DialogsFragment
        val list = fragment.requireView().requireViewById<ListView>(R.id.listView)
        waitFor { list.adapter.count == 1 }
        val row = list.adapter.getView(0, null, list)
        assertEquals("bob", row.requireViewById<TextView>(R.id.fullname).text.toString())
        assertEquals("1", row.requireViewById<TextView>(R.id.counter).text.toString())

        // Tapping a row starts ChatActivity for a result, and feeding back a Delete result for
        // position 0 must remove that row from the list.
        list.performItemClick(row, 0, 0)
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(ChatActivity::class.java.name, started.intent.component!!.className)
        assertEquals(bob.id, started.intent.getLongExtra("profileId", 0))
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK,
            Intent().putExtra("action", "Delete").putExtra("position", 0))
        assertEquals(0, list.adapter.count)
    }

    @Test
    fun g3ChatLoadsMessagesOlderOnesAndNewerOnes() {
        val chat = chatFromBob(25)
        signIn(alice)
        val activity = openChat(chat.id, bob)
        val fragment = activity.chat()
        // With 25 seeded messages, the first page holds the 20 newest, m6 to m25, and the header
        // offering older ones is shown.
        waitFor { fragment.chatList.size == 20 }
        assertEquals("m6", fragment.chatList.first().text)
        assertEquals(View.VISIBLE, fragment.listViewHeader.visibility)
        // Opening the chat resets the reader's unread counter on the server.
        assertEquals(0, alice.number("messagesCount"))

        fragment.listViewHeader.performClick()
        // Loading older messages brings m1 to m5 to the top and hides the header, since nothing
        // older is left.
        waitFor { fragment.chatList.size == 25 }
        assertEquals("m1", fragment.chatList.first().text)
        assertEquals(View.GONE, fragment.listViewHeader.visibility)

        // The new image message goes straight into the store; advancing the main looper five
        // seconds runs the delayed work that fetches it.
        chat.messages.add(ChatMethods.Message(26, 26, bob.id, "", "https://backend.example/files/p.jpg", ""))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        waitFor { fragment.chatList.size == 26 }
        // Index 25 holds the new 26th message; its image view must open the photo viewer and its
        // sender view the sender's profile.
        val row = fragment.chatAdapter!!.getView(25, null, fragment.listView)
        row.requireViewById<View>(R.id.left_img).performClick()
        val photo = shadowOf(activity).nextStartedActivity
        assertEquals(PhotoViewActivity::class.java.name, photo.component!!.className)
        assertEquals("https://backend.example/files/p.jpg", photo.getStringExtra("imgUrl"))
        row.requireViewById<View>(R.id.left_fromUser).performClick()
        val profile = shadowOf(activity).nextStartedActivity
        assertEquals(ProfileActivity::class.java.name, profile.component!!.className)
        assertEquals(bob.id, profile.getLongExtra("profileId", 0))
    }

    @Test
    fun g4SentTextIsShownAndStoredForTheOtherUser() {
        signIn(bob)
        // No conversation exists yet, so sending the first message must create one, which is then
        // found at chats[0].
        val fragment = openChat(0, alice).chat()
        waitFor { fragment.listView.visibility == View.VISIBLE }
        // The emoji checks that text outside the basic multilingual plane survives the round trip
        // to the store.
        fragment.inputBox.messageText!!.setText("Hola 😀")
        fragment.inputBox.animButtonSend!!.performClick()
        waitFor { fragment.chatList.size == 1 }
        assertEquals("Hola 😀", fragment.chatList[0].text)
        assertEquals(bob.id, fragment.chatList[0].senderId)
        assertEquals("Hola 😀", backend.store.chats[0].messages[0].text)
        assertEquals(1, alice.number("messagesCount"))
    }

    @Test
    fun g4PickedImageAndRecordedVoiceNoteAreUploadedAndSent() {
        signIn(bob)
        // Grants the permissions the image picker and the voice recorder check before they start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO)
        val activity = openChat(0, alice)
        val fragment = activity.chat()
        waitFor { fragment.listView.visibility == View.VISIBLE }
        // A three-byte temp file is returned as the picked image; its bytes are later compared
        // with the uploaded copy.
        val picked = File.createTempFile("photo", ".jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        shadowOf(activity).clickMenuItem(R.id.action_chat_image)
        val pick = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        assertEquals(View.VISIBLE, fragment.inputBox.imageContainer!!.visibility)
        fragment.inputBox.animButtonSend!!.performClick()
        waitFor { fragment.chatList.size == 1 }

        val button = fragment.inputBox.animButtonSend!!
        // Pressing the send button starts recording and shows the record panel. The cached voice
        // file is written before release, so the upload finds content.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        assertEquals(View.VISIBLE, fragment.inputBox.recordPanel!!.visibility)
        // what the microphone recorded
        File(activity.cacheDir, "voice_note.3gp").writeBytes(byteArrayOf(4, 5))
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))
        waitFor { fragment.chatList.size == 2 }
        // Destructures the two stored messages in send order; each upload is found in the store's
        // files by the last path segment of its URL.
        val (image, voice) = backend.store.chats[0].messages
        assertEquals(listOf<Byte>(1, 2, 3), backend.store.files[image.imageUrl.substringAfterLast('/')]!!.toList())
        assertEquals(listOf<Byte>(4, 5), backend.store.files[voice.audioUrl.substringAfterLast('/')]!!.toList())
        assertEquals(voice.audioUrl, fragment.chatList[1].audioUrl)
    }

    @Test
    fun g5DeletingAConversationHandsItsRowBack() {
        val chat = chatFromBob(3)
        signIn(alice)
        // Position 4 must come back unchanged in the result intent.
        val activity = openChat(chat.id, bob, position = 4)
        waitFor { activity.chat().chatList.size == 3 }
        shadowOf(activity).clickMenuItem(R.id.action_chat_delete)
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { activity.isFinishing }
        val result = shadowOf(activity).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("Delete", result.getStringExtra("action"))
        assertEquals(4, result.getIntExtra("position", 0))
        // Deleting hides the conversation only for the deleting side; the other account still sees
        // all three messages.
        assertEquals(0, chat.visible(alice.id).size)
        assertEquals(3, chat.visible(bob.id).size)
    }

    @Test
    fun g6ChatRoomShowsMessagesMentionsTheSenderAndIsTheCurrentRoom() {
        val room = ChatMethods.Room(1, "General")
        room.messages.add(ChatMethods.Message(1, 1, bob.id, "hi all", "", ""))
        backend.store.rooms.add(room)
        signIn(alice)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val rooms = main.page<ChatRoomsFragment>()
        val list = rooms.requireView().requireViewById<ListView>(R.id.listView)
        // Also waits until the backend records room 1 as the reader's current room.
        waitFor { list.adapter.count == 2 && backend.store.currentRooms[alice.id] == 1 }

        // Tapping the message in row 1 puts a mention of its sender into the input, padded with
        // spaces.
        list.adapter.getView(1, null, list).requireViewById<View>(R.id.left_message).performClick()
        val box = rooms.requireView().requireViewById<com.solrezo.lgapp.core.customviews.ChatInputBox>(R.id.chatInputBox)
        assertEquals(" @bob ", box.messageText!!.text.toString())
        box.messageText!!.append("hola")
        box.animButtonSend!!.performClick()
        waitFor { list.adapter.count == 3 }
        // The sent text is stored at index 0, with the mention wrapped in bold tags.
        assertEquals("<b>@bob</b> hola", room.messages[0].text)
    }

    @Test
    fun recycledChatRowShowsTheBubbleAndNoEarlierVoiceNote() {
        // Three messages: the first and third carry voice notes and the middle one is text only.
        val chat = ChatMethods.Chat(1, bob.id, alice.id)
        for ((i, voice) in listOf("a.3gp", "", "b.3gp").withIndex()) chat.messages.add(ChatMethods.Message(i + 1, i + 1L, bob.id, "m$i", "", voice))
        backend.store.chats.add(chat)
        signIn(alice)
        val fragment = openChat(chat.id, bob).chat()
        waitFor { fragment.chatList.size == 3 }
        // One row view is reused for each position in turn, as a ListView recycles rows.
        val row = fragment.chatAdapter!!.getView(0, null, fragment.listView)
        fragment.chatAdapter!!.getView(1, row, fragment.listView)
        // After the row is rebound to the text-only message, its bubble must be visible.
        assertEquals(View.VISIBLE, row.requireViewById<View>(R.id.left_bocadillo).visibility)
        // the first voice note's download ends while its row shows the text
        for (i in 1..50) { Thread.sleep(10); shadowOf(Looper.getMainLooper()).idle() }
        fragment.chatAdapter!!.getView(2, row, fragment.listView)
        // Right after the row is rebound to the third message, its play control is still hidden,
        // so the first note's finished download did not reveal it on a row now showing another
        // message.
        assertEquals(View.GONE, row.requireViewById<View>(R.id.left_play).visibility)
    }
}

