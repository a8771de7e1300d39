// Stand-in backend (see ChatServer): contacts, user search, blacklist and reports.
package chatservice;

final class PeopleRoutes {
    private PeopleRoutes() {
    }

    static void register() {
    }

    static boolean isContact(Accounts.User owner, Accounts.User other) {
        return false;
    }
}
