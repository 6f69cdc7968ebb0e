/*
 * Part of the backend replacement (see Backend): the board (tablon).
 */
package backend;

final class BoardMethods {
    private BoardMethods() {
    }

    static void register(Backend backend) {
        Store store = backend.store;
    }
}
