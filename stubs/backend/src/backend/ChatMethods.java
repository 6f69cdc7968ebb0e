/*
 * Part of the backend replacement (see Backend): messages, conversations and chat rooms.
 */
package backend;

final class ChatMethods {
    private ChatMethods() {
    }

    static void register(Backend backend) {
        Store store = backend.store;
    }
}
