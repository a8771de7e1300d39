// Stand-in backend (see ChatServer): the chat rooms, their positions, visitors and heartbeats.
package chatservice;

final class RoomRoutes {
    private RoomRoutes() {
    }

    static void register() {
    }
}
