/*
 * Part of the backend replacement (see Backend): sign-up. The availability checks, the country and
 * city lists, the photo upload (which needs no session: it comes before the account exists), the
 * account creation and the page the last sign-up step shows.
 */
package backend;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class SignupMethods {
    /** Countries as {id, name}; id 0 is the "no country" entry the app expects first. */
    static final Object[][] COUNTRIES = {
            {0, "Selecciona un país"}, {1, "España"}, {2, "México"}, {3, "Argentina"}, {4, "Colombia"}};
    /** Cities as {id, countryId, name}. */
    static final Object[][] CITIES = {
            {1, 1, "Madrid"}, {2, 1, "Barcelona"}, {3, 1, "Valencia"}, {4, 1, "Sevilla"},
            {5, 2, "Ciudad de México"}, {6, 2, "Guadalajara"}, {7, 2, "Monterrey"},
            {8, 3, "Buenos Aires"}, {9, 3, "Córdoba"}, {10, 3, "Rosario"},
            {11, 4, "Bogotá"}, {12, 4, "Medellín"}, {13, 4, "Cali"}};
    static final String FINISH_PAGE = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>"
            + "<h3>¡Ya casi está!</h3><p>Pulsa el botón para crear tu cuenta. Al crearla aceptas nuestras condiciones"
            + " de uso, la política de privacidad y el uso de cookies.</p></body></html>";
    static final String TERMS_PAGE = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>"
            + "<h3>Condiciones de uso</h3><p>Para usar la app debes ser mayor de edad, tratar con respeto a los demás"
            + " usuarios y no publicar contenido ilegal u ofensivo. Podemos suspender las cuentas que no las cumplan.</p>"
            + "</body></html>";

    private SignupMethods() {
    }

    static void register(Backend backend) {
        Store store = backend.store;
        backend.pages.put("/modules/signup/html/signup_finish.html", FINISH_PAGE.getBytes(StandardCharsets.UTF_8));
        backend.pages.put("/api/v2019/method/app.terms.inc.php", TERMS_PAGE.getBytes(StandardCharsets.UTF_8));
        // "error" true means the name or the address is already taken.
        backend.add("app.checkUsername", call -> store.byUsername(call.get("username").trim()) == null
                ? Backend.ok() : Backend.error(300));
        backend.add("app.checkEmail", call -> byEmail(store, call.get("email").trim()) == null
                ? Backend.ok() : Backend.error(301));
        backend.add("app.getCountry", call -> {
            Map<String, Object> answer = Backend.ok();
            answer.put("country", pairs(COUNTRIES, 0, 1, null));
            return answer;
        });
        backend.add("app.getProvinces", call -> {
            List<Map<String, Object>> cities = pairs(CITIES, 0, 2, call.getInt("countryId"));
            if (cities.isEmpty()) {
                return Backend.error(2);
            }
            Map<String, Object> answer = Backend.ok();
            answer.put("city", cities);
            return answer;
        });
        backend.add("account.uploadPhoto", call -> {
            byte[] photo = call.files.get("uploaded_file");
            if (photo == null || photo.length == 0) {
                return Backend.error(2);
            }
            String url = store.keep("app.sample.example", photo, ".jpg");
            Account me = store.session(call);
            if (me != null) {
                me.set("lowPhotoUrl", url).set("normalPhotoUrl", url).set("bigPhotoUrl", url);
            }
            Map<String, Object> answer = Backend.ok();
            answer.put("lowPhotoUrl", url);
            return answer;
        });
        backend.add("account.signUp", call -> {
            String username = call.get("username").trim();
            String email = call.get("email").trim();
            if (store.byUsername(username) != null) {
                return AccountMethods.loginFailed(300);
            }
            if (byEmail(store, email) != null) {
                return AccountMethods.loginFailed(301);
            }
            Account account = store.createAccount(username, call.get("password"), email);
            // "photo" is the uploaded photo's URL, or the device path when the upload failed.
            String photo = call.get("photo").startsWith("https://") ? call.get("photo") : "";
            account.set("lowPhotoUrl", photo).set("normalPhotoUrl", photo).set("bigPhotoUrl", photo)
                    .set("sex", call.getInt("sex")).set("year", call.getInt("year")).set("day", call.getInt("day"))
                    // The app sends the month as 1-12, as accounts keep it.
                    .set("month", call.getInt("month"))
                    .set("sexOrientation", call.getInt("sexOrientation")).set("lookFor", call.getInt("lookFor"))
                    .set("country_id", call.getInt("countryId")).set("country", call.get("countryName"))
                    .set("city_id", call.getInt("cityId")).set("city", call.get("cityName"))
                    .set("language", call.get("language")).set("fb_id", call.get("facebookId"))
                    .set("fcmToken", call.get("gcm_regId"));
            account.accessToken = Store.newToken();
            return AccountMethods.login(account);
        });
    }

    static Account byEmail(Store store, String email) {
        for (Account account : store.accounts.values()) {
            if (account.text("email").equalsIgnoreCase(email)) {
                return account;
            }
        }
        return null;
    }

    /** {id, name} objects from the rows of a table, only those whose column 1 is {@code parent} if given. */
    private static List<Map<String, Object>> pairs(Object[][] table, int id, int name, Integer parent) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Object[] row : table) {
            if (parent == null || row[1].equals(parent)) {
                Map<String, Object> pair = new LinkedHashMap<>();
                pair.put("id", row[id]);
                pair.put("name", row[name]);
                list.add(pair);
            }
        }
        return list;
    }
}
