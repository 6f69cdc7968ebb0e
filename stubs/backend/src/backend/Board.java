/*
 * Part of the backend replacement (see Backend): the board (tablon) state. Categories (entry 0 is
 * "all"), posts that wait for an admin's approval before anyone sees them, comments, likes on both,
 * comment reports and @mentions.
 */
package backend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Board {
    /** Category id to name; 0 is the "all" pseudo-category the list screen starts with. */
    public final Map<Integer, String> categories = new LinkedHashMap<>();
    /** Every post by id, oldest first, approved or not. */
    public final Map<Long, Post> posts = new LinkedHashMap<>();
    private long nextId;

    Board() {
        clear();
    }

    void clear() {
        posts.clear();
        categories.clear();
        categories.put(0, "Todos");
        categories.put(1, "General");
        categories.put(2, "Videojuegos");
        categories.put(3, "Quedadas");
        nextId = 1;
    }

    long nextId() {
        return nextId++;
    }

    /** A new post as tablon.new makes it: waiting for approval. */
    public synchronized Post add(Account author, int categoryId, String text) {
        Post post = new Post(nextId(), author, categoryId, text);
        posts.put(post.id, post);
        return post;
    }

    /** What an admin does: the post becomes public. */
    public synchronized Post approve(long postId) {
        Post post = posts.get(postId);
        post.approved = true;
        post.publishedAt = Board.now();
        return post;
    }

    /** A comment on a post that names {@code mentions} with @, appended after the others. */
    public synchronized Comment comment(Post post, Account author, String text, Account... mentions) {
        Comment comment = new Comment(nextId(), post, author, text);
        comment.mentions.addAll(Arrays.asList(mentions));
        post.comments.add(comment);
        return comment;
    }

    /** Adds a like of {@code who} to a post's or a comment's likes. */
    public synchronized void like(List<Like> likes, Account who) {
        likes.add(new Like(nextId(), who));
    }

    static int now() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    static String timeAgo(int time) {
        int minutes = (now() - time) / 60;
        return minutes < 1 ? "ahora" : minutes < 60 ? "hace " + minutes + " min" : "hace " + minutes / 60 + " h";
    }

    /** Text shown as HTML by the app: markup typed by users is shown as typed. */
    static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** One like: its own id is the paging cursor of the likers lists. */
    public static final class Like {
        public final long id;
        public final Account who;

        Like(long id, Account who) {
            this.id = id;
            this.who = who;
        }
    }

    public static final class Post {
        public final long id;
        public final Account author;
        public int categoryId;
        public String text;
        public boolean anonym;
        /** 0 nobody, 1 everyone, 2 verified users only. */
        public int allowComments = 1;
        public int itemType;
        public String imgUrl = "", previewImgUrl = "", originImgUrl = "", videoUrl = "";
        public boolean approved;
        public final int createAt = now();
        public int publishedAt;
        public final List<Like> likes = new ArrayList<>();
        public final List<Comment> comments = new ArrayList<>();

        Post(long id, Account author, int categoryId, String text) {
            this.id = id;
            this.author = author;
            this.categoryId = categoryId;
            this.text = text;
        }
    }

    public static final class Comment {
        public final long id;
        public final Post post;
        public final Account author;
        public final String text;
        public final int createAt = now();
        public final List<Like> likes = new ArrayList<>();
        /** The accounts named with @ in the comment. */
        public final List<Account> mentions = new ArrayList<>();
        public final Set<Long> reportedBy = new HashSet<>();

        Comment(long id, Post post, Account author, String text) {
            this.id = id;
            this.post = post;
            this.author = author;
            this.text = text;
        }
    }
}
