/*
 * Part of the backend replacement (see Backend): the board (tablon). State in Board (Store.board).
 */
package backend;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class BoardMethods {
    private static final String HOST = "app.tablon-host.example";

    private BoardMethods() {
    }

    static void register(Backend backend) {
        Board board = backend.store.board;
        backend.addWithSession("tablon.getCategories", (me, call) -> {
            List<Map<String, Object>> categories = new ArrayList<>();
            board.categories.forEach((id, name) -> {
                Map<String, Object> category = new LinkedHashMap<>();
                category.put("id", id);
                category.put("name", name);
                category.put("urlIcon", "");
                categories.add(category);
            });
            Map<String, Object> answer = Backend.ok();
            answer.put("categories", categories);
            return answer;
        });
        backend.addWithSession("tablon.getByCategory", (me, call) -> {
            int category = call.getInt("idCategory");
            List<Board.Post> newestFirst = new ArrayList<>();
            for (Board.Post post : board.posts.values()) {
                if (post.approved && (category == 0 || post.categoryId == category)) {
                    newestFirst.add(0, post);
                }
            }
            List<Map<String, Object>> tablon = new ArrayList<>();
            for (Board.Post post : Backend.page(newestFirst, call.getLong("itemId"), p -> p.id)) {
                tablon.add(json(board, post, me));
            }
            Map<String, Object> answer = Backend.ok();
            answer.put("tablon", tablon);
            return answer;
        });
        backend.addWithSession("tablon.getById", (me, call) -> {
            Board.Post post = board.posts.get(call.getLong("tablonId"));
            if (post == null || !post.approved && post.author != me) {
                return Backend.error(404);
            }
            Map<String, Object> tablon = json(board, post, me);
            if (call.getInt("withComments") == 1) {
                List<Map<String, Object>> comments = new ArrayList<>();
                for (Board.Comment comment : post.comments) {
                    comments.add(json(comment, me));
                }
                tablon.put("comments", Collections.singletonMap("comments", comments));
            }
            Map<String, Object> answer = Backend.ok();
            answer.put("tablon", tablon);
            return answer;
        });
        backend.addWithSession("tablon.like", (me, call) -> {
            Board.Post post = board.posts.get(call.getLong("itemId"));
            return post == null ? Backend.error(404) : toggle(board, post.likes, me);
        });
        backend.addWithSession("tablon.getLikers", (me, call) -> {
            Board.Post post = board.posts.get(call.getLong("itemId"));
            return post == null ? Backend.error(404) : likers(post.likes, call.getLong("tablonId"));
        });
        backend.addWithSession("tablon.delete", (me, call) -> {
            Board.Post post = board.posts.get(call.getLong("itemId"));
            if (post == null || post.author != me) {
                return Backend.error(404);
            }
            board.posts.remove(post.id);
            return Backend.ok();
        });
        backend.addWithSession("tablon.createComment", (me, call) -> {
            Board.Post post = board.posts.get(call.getLong("itemId"));
            String text = call.get("commentText").trim();
            if (post == null || !post.approved || text.isEmpty()) {
                return Backend.error(404);
            }
            if (post.allowComments == 0 || post.allowComments == 2 && me.number("verify") != 1) {
                return Backend.error(403);
            }
            String[] tags = {};
            try {
                tags = new Gson().fromJson(call.get("usersArray"), String[].class);
            } catch (RuntimeException ignored) {
                // no mentions
            }
            Set<Account> mentions = new LinkedHashSet<>();
            for (String tag : tags == null ? new String[0] : tags) {
                Account mentioned = backend.store.byUsername(tag);
                if (mentioned != null) {
                    mentions.add(mentioned);
                }
            }
            Board.Comment comment = board.comment(post, me, Board.html(text), mentions.toArray(new Account[0]));
            Map<String, Object> answer = Backend.ok();
            answer.put("comment", json(comment, me));
            return answer;
        });
        backend.addWithSession("tablon.commentLike", (me, call) -> {
            Board.Comment comment = comment(board, call.getLong("itemId"));
            return comment == null ? Backend.error(404) : toggle(board, comment.likes, me);
        });
        backend.addWithSession("tablon.getCommentLikers", (me, call) -> {
            Board.Comment comment = comment(board, call.getLong("itemId"));
            return comment == null ? Backend.error(404) : likers(comment.likes, call.getLong("commentId"));
        });
        backend.addWithSession("tablon.commentDelete", (me, call) -> {
            Board.Comment comment = comment(board, call.getLong("itemId"));
            if (comment == null || comment.author != me) {
                return Backend.error(404);
            }
            comment.post.comments.remove(comment);
            return Backend.ok();
        });
        backend.addWithSession("tablon.commentReport", (me, call) -> {
            Board.Comment comment = comment(board, call.getLong("itemId"));
            if (comment == null) {
                return Backend.error(404);
            }
            comment.reportedBy.add(me.id);
            return Backend.ok();
        });
        backend.addWithSession("tablon.uploadImg", (me, call) -> {
            byte[] image = call.files.get("uploaded_file");
            if (image == null) {
                return Backend.error(400);
            }
            String url = backend.store.keep(HOST, image, ".jpg");
            Map<String, Object> answer = Backend.ok();
            answer.put("originPhotoUrl", url);
            answer.put("normalPhotoUrl", url);
            answer.put("previewPhotoUrl", url);
            return answer;
        });
        backend.addWithSession("tablon.uploadVideo", (me, call) -> {
            byte[] image = call.files.get("uploaded_file");
            byte[] video = call.files.get("uploaded_video_file");
            if (image == null || video == null) {
                return Backend.error(400);
            }
            Map<String, Object> answer = Backend.ok();
            answer.put("imgFileUrl", backend.store.keep(HOST, image, ".jpg"));
            answer.put("videoFileUrl", backend.store.keep(HOST, video, ".mp4"));
            return answer;
        });
        backend.addWithSession("tablon.new", (me, call) -> {
            int category = call.getInt("categoryId");
            String text = call.get("comment").trim();
            if (category == 0 || !board.categories.containsKey(category) || text.isEmpty()) {
                return Backend.error(400);
            }
            Board.Post post = board.add(me, category, Board.html(text));
            post.anonym = call.getInt("isAnonym") == 1;
            post.allowComments = Math.max(0, Math.min(2, call.getInt("allowTablonComments")));
            post.itemType = call.getInt("itemType");
            post.imgUrl = call.get("imgUrl");
            post.previewImgUrl = call.get("previewImgUrl");
            post.originImgUrl = call.get("originImgUrl");
            post.videoUrl = call.get("videoUrl");
            return Backend.ok();
        });
    }

    private static Board.Comment comment(Board board, long id) {
        for (Board.Post post : board.posts.values()) {
            for (Board.Comment comment : post.comments) {
                if (comment.id == id) {
                    return comment;
                }
            }
        }
        return null;
    }

    /** Likes or unlikes for this account; answers the new count and state. */
    private static Map<String, Object> toggle(Board board, List<Board.Like> likes, Account me) {
        boolean liked = likes.removeIf(like -> like.who == me);
        if (!liked) {
            board.like(likes, me);
        }
        Map<String, Object> answer = Backend.ok();
        answer.put("likesCount", likes.size());
        answer.put("myLike", !liked);
        return answer;
    }

    /** One page of likers, newest first, below the cursor; likeId is the next cursor. */
    private static Map<String, Object> likers(List<Board.Like> likes, long cursor) {
        List<Board.Like> newestFirst = new ArrayList<>(likes);
        Collections.reverse(newestFirst);
        List<Map<String, Object>> likers = new ArrayList<>();
        long likeId = 0;
        for (Board.Like like : Backend.page(newestFirst, cursor, l -> l.id)) {
            Map<String, Object> user = new LinkedHashMap<>();
            user.put("id", like.who.id);
            user.put("username", like.who.username());
            user.put("lowPhotoUrl", like.who.text("lowPhotoUrl"));
            likers.add(user);
            likeId = like.id;
        }
        Map<String, Object> answer = Backend.ok();
        answer.put("likeId", likeId);
        answer.put("likers", likers);
        return answer;
    }

    private static boolean likedBy(List<Board.Like> likes, Account me) {
        return likes.stream().anyMatch(like -> like.who == me);
    }

    /** The post object the app reads (the video keys only on a video post); an anonymous author is not named. */
    private static Map<String, Object> json(Board board, Board.Post post, Account me) {
        Map<String, Object> tablon = new LinkedHashMap<>();
        tablon.put("id", post.id);
        tablon.put("categoryId", post.categoryId);
        tablon.put("categoryName", board.categories.get(post.categoryId));
        tablon.put("fromUserId", post.author.id);
        tablon.put("isAnonym", post.anonym ? 1 : 0);
        tablon.put("text", post.text);
        tablon.put("createAt", post.createAt);
        tablon.put("publishedAt", post.publishedAt);
        tablon.put("timeAgo", Board.timeAgo(post.createAt));
        tablon.put("rejectedBy", "");
        tablon.put("moderatedBy", 0);
        tablon.put("imgUrl", post.imgUrl);
        tablon.put("previewImgUrl", post.previewImgUrl);
        if (!post.videoUrl.isEmpty()) {
            tablon.put("videoUrl", post.videoUrl);
            tablon.put("previewVideoUrl", post.imgUrl);
        }
        tablon.put("originImgUrl", post.originImgUrl);
        tablon.put("removeAt", 0);
        tablon.put("fromUserVerify", post.anonym ? 0 : post.author.number("verify"));
        tablon.put("fromUserUsername", post.anonym ? "" : post.author.username());
        tablon.put("fromUserPhoto", post.anonym ? "" : post.author.text("lowPhotoUrl"));
        tablon.put("fromUserAllowTablonComments", post.allowComments);
        tablon.put("commentsCount", post.comments.size());
        tablon.put("likesCount", post.likes.size());
        tablon.put("myLike", likedBy(post.likes, me));
        return tablon;
    }

    private static Map<String, Object> json(Board.Comment comment, Account me) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("tablonFromUserId", comment.post.author.id);
        json.put("tablonId", comment.post.id);
        json.put("tablonIsAnonym", comment.post.anonym ? 1 : 0);
        json.put("commentId", comment.id);
        json.put("commentFromUserId", comment.author.id);
        json.put("commentText", comment.text);
        json.put("commentFromUserVerify", comment.author.number("verify"));
        json.put("commentFromUserUsername", comment.author.username());
        json.put("commentFromUserFullname", comment.author.text("fullname"));
        json.put("commentFromUserPhoto", comment.author.text("lowPhotoUrl"));
        json.put("commentCreateAt", comment.createAt);
        json.put("commentTimeAgo", Board.timeAgo(comment.createAt));
        json.put("likesCount", comment.likes.size());
        json.put("myLike", likedBy(comment.likes, me));
        return json;
    }
}
