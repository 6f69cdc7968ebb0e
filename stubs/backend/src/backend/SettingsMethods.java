/*
 * Part of the backend replacement (see Backend): settings, password, notifications, deactivation, support.
 */
package backend;

final class SettingsMethods {
    private SettingsMethods() {
    }

    static void register(Backend backend) {
        Store store = backend.store;
    }
}
