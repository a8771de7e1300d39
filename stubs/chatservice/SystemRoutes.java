// Stand-in backend (see ChatServer): device reports, update info, position reports and map areas.
package chatservice;

final class SystemRoutes {
    private SystemRoutes() {
    }

    static void register() {
    }
}
