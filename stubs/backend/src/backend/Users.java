/*
 * Part of the backend replacement (see Backend): how a user appears in lists (the user tile).
 */
package backend;

import java.util.LinkedHashMap;
import java.util.Map;

final class Users {
    private Users() {
    }

    /**
     * The user tile every list of people carries: id, username, fullname, photoUrl (the small
     * photo), normalPhotoUrl, online, verify, sex, lat, lng and distance (km from the viewer).
     */
    static Map<String, Object> tile(Account user, Account viewer) {
        Map<String, Object> tile = new LinkedHashMap<>();
        tile.put("id", user.id);
        tile.put("username", user.username());
        tile.put("fullname", user.text("fullname"));
        tile.put("photoUrl", user.text("lowPhotoUrl"));
        tile.put("normalPhotoUrl", user.text("normalPhotoUrl"));
        tile.put("online", MainMethods.online(user));
        tile.put("verify", user.number("verify"));
        tile.put("sex", user.number("sex"));
        tile.put("lat", lat(user));
        tile.put("lng", lng(user));
        tile.put("distance", viewer == null ? 0.0 : distance(user, viewer));
        return tile;
    }

    static double lat(Account a) {
        return Double.parseDouble(a.text("lat"));
    }

    static double lng(Account a) {
        return Double.parseDouble(a.text("lng"));
    }

    /** Great-circle distance in km, to one decimal. */
    static double distance(Account a, Account b) {
        double la1 = Math.toRadians(lat(a)), la2 = Math.toRadians(lat(b));
        double dLat = la2 - la1, dLng = Math.toRadians(lng(b) - lng(a));
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return Math.round(2 * 6371 * Math.asin(Math.sqrt(h)) * 10) / 10.0;
    }
}
