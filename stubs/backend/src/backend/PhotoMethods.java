/*
 * Part of the backend replacement (see Backend): photos, videos, feeds, comments and likes.
 * State: Store.photos (with the swipe screen's mark, "tinder"), photoComments, photoLikes,
 * photoReports; uploaded files in Store.files, served back at https://app.example/files/<name>.
 */
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class PhotoMethods {
    private static final String HOST = "app.example";

    private PhotoMethods() {
    }

    static void register(Backend backend) {
        Store store = backend.store;
        // the news stream and the photo feed: everyone's posts, newest first
        backend.addWithSession("photos.stream", (me, call) -> items(store, store.photos, me, call.getLong("itemId"), "itemId", "items"));
        backend.addWithSession("photos.feed", (me, call) -> items(store, store.photos, me, call.getLong("itemId"), "itemId", "items"));
        // one user's album
        backend.addWithSession("photos.get", (me, call) -> {
            List<Map<String, Object>> album = new ArrayList<>();
            for (Map<String, Object> photo : store.photos) {
                if (id(photo, "fromUserId") == call.getLong("profileId")) {
                    album.add(photo);
                }
            }
            return items(store, album, me, call.getLong("photoId"), "photoId", "photos");
        });
        // one post with its comments (oldest first), for the photo page
        backend.addWithSession("photos.getById", (me, call) -> {
            Map<String, Object> photo = find(store.photos, call.getLong("itemId"));
            if (photo == null) {
                return Backend.error(2);
            }
            List<Map<String, Object>> comments = new ArrayList<>();
            for (Map<String, Object> comment : store.photoComments) {
                if (id(comment, "itemId") == id(photo, "id")) {
                    comments.add(0, comment(store, comment));
                }
            }
            Map<String, Object> answer = Backend.ok();
            answer.put("item", item(store, photo, me));
            answer.put("comments", comments);
            return answer;
        });
        backend.addWithSession("photos.uploadImg", (me, call) -> {
            if (!call.files.containsKey("uploaded_file")) {
                return Backend.error(3);
            }
            String url = store.keep(HOST, call.files.get("uploaded_file"), ".jpg");
            Map<String, Object> answer = Backend.ok();
            answer.put("originPhotoUrl", url);
            answer.put("normalPhotoUrl", url);
            answer.put("previewPhotoUrl", url);
            return answer;
        });
        backend.addWithSession("video.upload", (me, call) -> {
            if (!call.files.containsKey("uploaded_file") || !call.files.containsKey("uploaded_video_file")) {
                return Backend.error(3);
            }
            Map<String, Object> answer = Backend.ok();
            answer.put("imgFileUrl", store.keep(HOST, call.files.get("uploaded_file"), ".jpg"));
            answer.put("videoFileUrl", store.keep(HOST, call.files.get("uploaded_video_file"), ".mp4"));
            return answer;
        });
        backend.addWithSession("photos.new", (me, call) -> {
            String imgUrl = call.get("imgUrl");
            if (imgUrl.isEmpty()) {
                return Backend.error(3);
            }
            boolean video = call.getInt("itemType") == 1;
            Map<String, Object> photo = add(store, me, video ? 1 : 0, imgUrl, call.get("comment"));
            photo.put("accessMode", call.getInt("accessMode"));
            photo.put("originImgUrl", call.get("originImgUrl").isEmpty() ? imgUrl : call.get("originImgUrl"));
            photo.put("previewImgUrl", call.get("previewImgUrl").isEmpty() ? imgUrl : call.get("previewImgUrl"));
            photo.put("videoUrl", video ? call.get("videoUrl") : "");
            photo.put("area", call.get("postArea"));
            photo.put("country", call.get("postCountry"));
            photo.put("city", call.get("postCity"));
            photo.put("lat", call.get("postLat").isEmpty() ? 0.0 : Double.parseDouble(call.get("postLat")));
            photo.put("lng", call.get("postLng").isEmpty() ? 0.0 : Double.parseDouble(call.get("postLng")));
            if (!video && call.getInt("isTinder") == 1) {
                mark(store, me, photo);
            }
            Map<String, Object> answer = Backend.ok();
            answer.put("itemId", photo.get("id"));
            return answer;
        });
        backend.addWithSession("photos.remove", (me, call) -> {
            Map<String, Object> photo = find(store.photos, call.getLong("itemId"));
            if (photo == null || id(photo, "fromUserId") != me.id) {
                return Backend.error(2);
            }
            store.photos.remove(photo);
            store.photoComments.removeIf(comment -> id(comment, "itemId") == id(photo, "id"));
            store.photoLikes.removeIf(like -> id(like, "itemId") == id(photo, "id"));
            me.set("photosCount", me.number("photosCount") - 1);
            return Backend.ok();
        });
        backend.addWithSession("photos.report", (me, call) -> {
            Map<String, Object> photo = find(store.photos, call.getLong("itemId"));
            if (photo == null) {
                return Backend.error(2);
            }
            Map<String, Object> report = new LinkedHashMap<>();
            report.put("itemId", photo.get("id"));
            report.put("fromUserId", me.id);
            report.put("reason", call.getInt("reason"));
            store.photoReports.add(report);
            return Backend.ok();
        });
        // the gallery's "mark for the swipe screen": one marked photo per user
        backend.addWithSession("photos.setTinder", (me, call) -> {
            Map<String, Object> photo = find(store.photos, call.getLong("itemId"));
            if (photo == null || id(photo, "fromUserId") != me.id || id(photo, "itemType") == 1) {
                return Backend.error(2);
            }
            mark(store, me, photo);
            return Backend.ok();
        });
        backend.addWithSession("comments.new", (me, call) -> {
            Map<String, Object> photo = find(store.photos, call.getLong("itemId"));
            String text = call.get("comment").trim();
            if (photo == null || text.isEmpty()) {
                return Backend.error(2);
            }
            Account owner = store.accounts.get(id(photo, "fromUserId"));
            if (owner != null && owner.id != me.id && owner.number("allowPhotosComments") == 0) {
                return Backend.error(4);
            }
            Map<String, Object> comment = new LinkedHashMap<>();
            comment.put("id", store.newId());
            comment.put("itemId", photo.get("id"));
            comment.put("fromUserId", me.id);
            comment.put("replyToUserId", call.getLong("replyToUserId"));
            comment.put("text", text);
            comment.put("createAt", System.currentTimeMillis() / 1000);
            store.photoComments.add(0, comment);
            Map<String, Object> answer = Backend.ok();
            answer.put("comment", comment(store, comment));
            return answer;
        });
        // a comment goes away by its author or by the photo's owner
        backend.addWithSession("comments.remove", (me, call) -> {
            Map<String, Object> comment = find(store.photoComments, call.getLong("itemId"));
            Map<String, Object> photo = comment == null ? null : find(store.photos, id(comment, "itemId"));
            if (comment == null || (id(comment, "fromUserId") != me.id && (photo == null || id(photo, "fromUserId") != me.id))) {
                return Backend.error(2);
            }
            store.photoComments.remove(comment);
            return Backend.ok();
        });
        // like or unlike a photo
        backend.addWithSession("images.like", (me, call) -> {
            Map<String, Object> photo = find(store.photos, call.getLong("itemId"));
            if (photo == null) {
                return Backend.error(2);
            }
            if (!store.photoLikes.removeIf(like -> id(like, "itemId") == id(photo, "id") && id(like, "fromUserId") == me.id)) {
                Map<String, Object> like = new LinkedHashMap<>();
                like.put("id", store.newId());
                like.put("itemId", photo.get("id"));
                like.put("fromUserId", me.id);
                store.photoLikes.add(0, like);
            }
            Map<String, Object> answer = Backend.ok();
            answer.put("likesCount", count(store.photoLikes, "itemId", id(photo, "id"), -1));
            answer.put("myLike", count(store.photoLikes, "itemId", id(photo, "id"), me.id) > 0);
            return answer;
        });
        backend.addWithSession("images.likes", (me, call) -> {
            List<Map<String, Object>> likes = new ArrayList<>();
            for (Map<String, Object> like : store.photoLikes) {
                if (id(like, "itemId") == call.getLong("itemId")) {
                    likes.add(like);
                }
            }
            List<Map<String, Object>> likers = new ArrayList<>();
            long cursor = 0;
            for (Map<String, Object> like : Backend.page(likes, call.getLong("likeId"), l -> id(l, "id"))) {
                likers.add(Users.tile(store.accounts.get(id(like, "fromUserId")), me));
                cursor = id(like, "id");
            }
            Map<String, Object> answer = Backend.ok();
            answer.put("likeId", cursor);
            answer.put("likers", likers);
            return answer;
        });
    }

    /**
     * Posts a photo (itemType 0) or a video (1, imgUrl being its preview) for owner, as photos.new
     * does; the tests use it to seed posts. Returns the stored post.
     */
    public static Map<String, Object> add(Store store, Account owner, int itemType, String imgUrl, String comment) {
        Map<String, Object> photo = new LinkedHashMap<>();
        photo.put("id", store.newId());
        photo.put("fromUserId", owner.id);
        photo.put("tinder", 0);
        photo.put("accessMode", 0);
        photo.put("itemType", itemType);
        photo.put("comment", comment);
        photo.put("imgUrl", imgUrl);
        photo.put("originImgUrl", imgUrl);
        photo.put("previewImgUrl", imgUrl);
        photo.put("videoUrl", "");
        photo.put("previewVideoImgUrl", itemType == 1 ? imgUrl : "");
        photo.put("area", "");
        photo.put("country", "");
        photo.put("city", "");
        photo.put("lat", 0.0);
        photo.put("lng", 0.0);
        photo.put("createAt", System.currentTimeMillis() / 1000);
        store.photos.add(0, photo);
        owner.set("photosCount", owner.number("photosCount") + 1);
        return photo;
    }

    private static Map<String, Object> items(Store store, List<Map<String, Object>> newestFirst, Account me, long cursor, String cursorKey, String key) {
        List<Map<String, Object>> items = new ArrayList<>();
        long next = 0;
        for (Map<String, Object> photo : Backend.page(newestFirst, cursor, p -> id(p, "id"))) {
            items.add(item(store, photo, me));
            next = id(photo, "id");
        }
        Map<String, Object> answer = Backend.ok();
        answer.put(cursorKey, next);
        answer.put(key, items);
        return answer;
    }

    /** A post as the app reads it (the stream item): the stored fields, its author and counters. */
    private static Map<String, Object> item(Store store, Map<String, Object> photo, Account me) {
        Map<String, Object> item = new LinkedHashMap<>(photo);
        Account author = store.accounts.get(id(photo, "fromUserId"));
        item.put("fromUserUsername", author.username());
        item.put("fromUserFullname", author.text("fullname"));
        item.put("fromUserPhoto", author.text("lowPhotoUrl"));
        item.put("fromUserVerify", author.number("verify"));
        item.put("fromUserAllowPhotosComments", author.number("allowPhotosComments"));
        item.put("likesCount", count(store.photoLikes, "itemId", id(photo, "id"), -1));
        item.put("commentsCount", count(store.photoComments, "itemId", id(photo, "id"), -1));
        item.put("myLike", count(store.photoLikes, "itemId", id(photo, "id"), me.id) > 0 ? "1" : "0");
        item.put("date", "");
        item.put("timeAgo", "");
        return item;
    }

    private static Map<String, Object> comment(Store store, Map<String, Object> comment) {
        Map<String, Object> json = new LinkedHashMap<>(comment);
        Account author = store.accounts.get(id(comment, "fromUserId"));
        json.put("fromUserUsername", author.username());
        json.put("fromUserFullname", author.text("fullname"));
        json.put("fromUserPhoto", author.text("lowPhotoUrl"));
        json.put("timeAgo", "");
        return json;
    }

    private static void mark(Store store, Account me, Map<String, Object> marked) {
        for (Map<String, Object> photo : store.photos) {
            if (id(photo, "fromUserId") == me.id) {
                photo.put("tinder", photo == marked ? 1 : 0);
            }
        }
    }

    /** How many of the rows have the value under key and, unless user is -1, come from user. */
    private static int count(List<Map<String, Object>> rows, String key, long value, long user) {
        int n = 0;
        for (Map<String, Object> row : rows) {
            if (id(row, key) == value && (user == -1 || id(row, "fromUserId") == user)) {
                n++;
            }
        }
        return n;
    }

    private static Map<String, Object> find(List<Map<String, Object>> rows, long id) {
        for (Map<String, Object> row : rows) {
            if (id(row, "id") == id) {
                return row;
            }
        }
        return null;
    }

    private static long id(Map<String, Object> row, String key) {
        return ((Number) row.get(key)).longValue();
    }
}
