// Stand-in backend (see ChatServer): sessions and messages, one to one and in rooms, delivered through the IM stand-in.
package chatservice;

final class MessageRoutes {
    private MessageRoutes() {
    }

    static void register() {
    }
}
