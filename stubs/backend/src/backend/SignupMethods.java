/*
 * Part of the backend replacement (see Backend): sign-up.
 */
package backend;

final class SignupMethods {
    private SignupMethods() {
    }

    static void register(Backend backend) {
        Store store = backend.store;
    }
}
