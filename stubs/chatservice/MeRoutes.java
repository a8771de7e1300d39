// Stand-in backend (see ChatServer): profile updates, invitation codes and feedback.
package chatservice;

final class MeRoutes {
    private MeRoutes() {
    }

    static void register() {
    }
}
