/*
 * Part of the backend replacement (see Backend): messages, conversations and chat rooms.
 */
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ChatMethods {
    private static final Pattern MENTION = Pattern.compile("@(\\w+)");

    private ChatMethods() {
    }

    /** One message of a conversation or a room; ids count up within it, seq across all conversations. */
    public static final class Message {
        public final int id;
        public final long seq;
        public final long senderId;
        public final String text;
        public final String imageUrl;
        public final String audioUrl;
        final long createAt = System.currentTimeMillis();

        public Message(int id, long seq, long senderId, String text, String imageUrl, String audioUrl) {
            this.id = id;
            this.seq = seq;
            this.senderId = senderId;
            this.text = text;
            this.imageUrl = imageUrl;
            this.audioUrl = audioUrl;
        }
    }

    /** A conversation between two accounts, messages oldest first. */
    public static final class Chat {
        public final int id;
        public final long fromUserId;
        public final long toUserId;
        public final List<Message> messages = new ArrayList<>();
        /** The newest message each side has been sent, and the newest each side deleted. */
        final Map<Long, Integer> seen = new HashMap<>();
        final Map<Long, Integer> cleared = new HashMap<>();

        public Chat(int id, long fromUserId, long toUserId) {
            this.id = id;
            this.fromUserId = fromUserId;
            this.toUserId = toUserId;
        }

        long other(long me) {
            return me == fromUserId ? toUserId : fromUserId;
        }

        /** The messages that account still has, newest first. */
        public List<Message> visible(long me) {
            List<Message> list = new ArrayList<>();
            for (Message m : messages) {
                if (m.id > cleared.getOrDefault(me, 0)) {
                    list.add(0, m);
                }
            }
            return list;
        }

        int unread(long me) {
            int count = 0;
            for (Message m : visible(me)) {
                count += m.senderId != me && m.id > seen.getOrDefault(me, 0) ? 1 : 0;
            }
            return count;
        }

        int newest() {
            return messages.isEmpty() ? 0 : messages.get(messages.size() - 1).id;
        }
    }

    /** A public chat room, messages newest first; lastView is the newest message each account has read. */
    public static final class Room {
        public final int id;
        public final String name;
        public final List<Message> messages = new ArrayList<>();
        final Map<Long, Integer> lastView = new HashMap<>();

        public Room(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    static void register(Backend backend) {
        Store store = backend.store;
        backend.addWithSession("chat.get", (me, call) -> {
            Chat chat = find(store, me, call);
            List<Message> visible = chat == null ? Collections.emptyList() : chat.visible(me.id);
            List<Message> page = Backend.page(visible, 0, m -> m.id);
            if (chat != null) {
                chat.seen.put(me.id, chat.newest());
            }
            return messages(store, me, chat, call, page, page.isEmpty() ? 0 : page.get(page.size() - 1).id);
        });
        backend.addWithSession("chat.getPrevious", (me, call) -> {
            Chat chat = find(store, me, call);
            int cursor = call.getInt("msgId");
            List<Message> page = chat == null || cursor == 0 ? Collections.emptyList() : Backend.page(chat.visible(me.id), cursor, m -> m.id);
            return messages(store, me, chat, call, page, page.isEmpty() ? cursor : page.get(page.size() - 1).id);
        });
        backend.addWithSession("chat.update", (me, call) -> {
            Chat chat = find(store, me, call);
            List<Message> newer = new ArrayList<>();
            if (chat != null) {
                for (Message m : chat.visible(me.id)) {
                    if (m.id > chat.seen.getOrDefault(me.id, 0)) {
                        newer.add(m);
                    }
                }
                chat.seen.put(me.id, chat.newest());
            }
            return messages(store, me, chat, call, newer, call.getInt("msgId"));
        });
        backend.addWithSession("chat.send", (me, call) -> {
            Chat chat = find(store, me, call);
            Account to = store.accounts.get(chat == null ? call.getLong("profileId") : chat.other(me.id));
            String text = call.get("messageText").trim().replace("\n", "<br>");
            if (to == null || to.id == me.id || text.isEmpty() && call.get("messageImg").isEmpty() && call.get("messageAudio").isEmpty()) {
                return Backend.error(2);
            }
            if (chat == null) {
                chat = new Chat(store.chats.size() + 1, me.id, to.id);
                store.chats.add(chat);
            }
            long seq = 1;
            for (Chat c : store.chats) {
                seq += c.messages.size();
            }
            Message message = new Message(chat.newest() + 1, seq, me.id, text, call.get("messageImg"), call.get("messageAudio"));
            chat.messages.add(message);
            countUnread(store, to);
            Map<String, Object> answer = Backend.ok();
            answer.put("chatId", chat.id);
            answer.put("msgId", message.id);
            return answer;
        });
        backend.addWithSession("chat.remove", (me, call) -> {
            Chat chat = find(store, me, call);
            if (chat == null) {
                return Backend.error(2);
            }
            chat.cleared.put(me.id, chat.newest());
            chat.seen.put(me.id, chat.newest());
            countUnread(store, me);
            return Backend.ok();
        });
        backend.addWithSession("chat.getDialogs", (me, call) -> {
            List<Chat> mine = new ArrayList<>();
            for (Chat chat : store.chats) {
                if ((chat.fromUserId == me.id || chat.toUserId == me.id) && !chat.visible(me.id).isEmpty()) {
                    mine.add(chat);
                }
            }
            mine.sort((a, b) -> Long.compare(b.visible(me.id).get(0).seq, a.visible(me.id).get(0).seq));
            List<Map<String, Object>> items = new ArrayList<>();
            long itemId = 0;
            for (Chat chat : Backend.page(mine, call.getLong("itemId"), c -> c.visible(me.id).get(0).seq)) {
                Message last = chat.visible(me.id).get(0);
                Account with = store.accounts.get(chat.other(me.id));
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("id", chat.id);
                item.put("withUserId", with.id);
                item.put("withUserUsername", with.username());
                item.put("withUserFullname", with.text("fullname"));
                item.put("withUserPhotoUrl", with.text("lowPhotoUrl"));
                item.put("withUserVerify", with.number("verify"));
                item.put("lastMessage", !last.text.isEmpty() ? last.text.replace("<br>", " ") : last.imageUrl.isEmpty() ? "Voice note" : "Image");
                item.put("lastMessageAgo", timeAgo(last));
                item.put("newMessagesCount", chat.unread(me.id));
                items.add(item);
                itemId = last.seq;
            }
            Map<String, Object> answer = Backend.ok();
            answer.put("itemId", itemId);
            answer.put("messagesCount", me.number("messagesCount"));
            answer.put("items", items);
            return answer;
        });
        Backend.SessionMethod upload = (me, call) -> {
            byte[] file = call.files.get("uploaded_file");
            if (file == null || file.length == 0) {
                return Backend.error(3);
            }
            Map<String, Object> answer = Backend.ok();
            answer.put("fileUrl", store.keep("backend.example", file, call.name.endsWith("Audio") ? ".3gp" : ".jpg"));
            return answer;
        };
        backend.addWithSession("chat.uploadImg", upload);
        backend.addWithSession("chat.uploadAudio", upload);

        backend.addWithSession("chatroom.get", (me, call) -> {
            List<Map<String, Object>> items = new ArrayList<>();
            for (Room room : rooms(store)) {
                int lastView = room.lastView.getOrDefault(me.id, 0);
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("id", room.id);
                item.put("position", room.id - 1);
                item.put("name", room.name);
                item.put("urlIcon", "");
                item.put("newMessageCount", room.messages.isEmpty() ? 0 : Math.max(0, room.messages.get(0).id - lastView));
                item.put("lastMessageView", lastView);
                items.add(item);
            }
            Map<String, Object> answer = Backend.ok();
            answer.put("items", items);
            return answer;
        });
        backend.addWithSession("chatroom_msg.get", (me, call) -> {
            Room room = room(store, call.getInt("chatId"));
            if (room == null) {
                return Backend.error(2);
            }
            int cursor = call.getInt("msgId");
            List<Message> page = Backend.page(room.messages, cursor, m -> m.id);
            if (cursor == 0 && !room.messages.isEmpty()) {
                room.lastView.put(me.id, room.messages.get(0).id);
            }
            List<Map<String, Object>> items = new ArrayList<>();
            for (Message m : page) {
                Account from = store.accounts.get(m.senderId);
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("fromUserId", from.id);
                item.put("fromUserUsername", from.username());
                item.put("fromUserPhotoUrl", from.text("lowPhotoUrl"));
                item.put("fromUserVerify", from.number("verify"));
                item.put("message", m.text);
                item.put("timeAgo", timeAgo(m));
                items.add(item);
            }
            Map<String, Object> answer = Backend.ok();
            answer.put("chatId", room.id);
            answer.put("msgId", page.isEmpty() ? cursor : page.get(page.size() - 1).id);
            answer.put("messagesCount", room.messages.size());
            answer.put("messages", items);
            return answer;
        });
        backend.addWithSession("chatroom_msg.new", (me, call) -> {
            Room room = room(store, call.getInt("chatId"));
            String text = call.get("message").trim();
            if (room == null || text.isEmpty()) {
                return Backend.error(2);
            }
            text = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>");
            StringBuffer html = new StringBuffer();
            Matcher mention = MENTION.matcher(text);
            while (mention.find()) {
                boolean known = store.byUsername(mention.group(1)) != null;
                mention.appendReplacement(html, known ? "<b>$0</b>" : "$0");
            }
            mention.appendTail(html);
            int id = room.messages.isEmpty() ? 1 : room.messages.get(0).id + 1;
            room.messages.add(0, new Message(id, id, me.id, html.toString(), "", ""));
            room.lastView.put(me.id, id);
            return Backend.ok();
        });
        backend.addWithSession("chatroom_msg.setCurrent", (me, call) -> {
            store.currentRooms.put(me.id, call.getInt("chatId"));
            return Backend.ok();
        });
    }

    /** The conversation the call names by chatId, or else the one between the caller and profileId. */
    private static Chat find(Store store, Account me, Backend.Call call) {
        for (Chat chat : store.chats) {
            boolean member = chat.fromUserId == me.id || chat.toUserId == me.id;
            if (member && (chat.id == call.getInt("chatId") || chat.other(me.id) == call.getLong("profileId"))) {
                return chat;
            }
        }
        return null;
    }

    private static Map<String, Object> messages(Store store, Account me, Chat chat, Backend.Call call, List<Message> list, int msgId) {
        countUnread(store, me);
        Map<String, Object> answer = Backend.ok();
        answer.put("msgId", msgId);
        answer.put("chatId", chat == null ? 0 : chat.id);
        answer.put("messagesCount", chat == null ? 0 : chat.visible(me.id).size());
        answer.put("chatFromUserId", chat == null ? me.id : chat.fromUserId);
        answer.put("chatToUserId", chat == null ? call.getLong("profileId") : chat.toUserId);
        answer.put("newMessagesCount", me.number("messagesCount"));
        List<Map<String, Object>> items = new ArrayList<>();
        for (Message m : list) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", m.id);
            item.put("senderId", m.senderId);
            item.put("text", m.text);
            item.put("imageUrl", m.imageUrl);
            item.put("audioUrl", m.audioUrl);
            item.put("timeAgo", timeAgo(m));
            items.add(item);
        }
        answer.put("messages", items);
        return answer;
    }

    /** Keeps the account's messagesCount (what getSettings and sign-in report) at its unread messages. */
    private static void countUnread(Store store, Account account) {
        int count = 0;
        for (Chat chat : store.chats) {
            if (chat.fromUserId == account.id || chat.toUserId == account.id) {
                count += chat.unread(account.id);
            }
        }
        account.set("messagesCount", count);
    }

    private static List<Room> rooms(Store store) {
        if (store.rooms.isEmpty()) {
            store.rooms.add(new Room(1, "General"));
            store.rooms.add(new Room(2, "Gamers"));
        }
        return store.rooms;
    }

    private static Room room(Store store, int id) {
        for (Room room : rooms(store)) {
            if (room.id == id) {
                return room;
            }
        }
        return null;
    }

    private static String timeAgo(Message m) {
        long seconds = (System.currentTimeMillis() - m.createAt) / 1000;
        if (seconds < 60) {
            return "just now";
        }
        return seconds < 3600 ? seconds / 60 + " min ago" : seconds < 86400 ? seconds / 3600 + " h ago" : seconds / 86400 + " d ago";
    }
}
