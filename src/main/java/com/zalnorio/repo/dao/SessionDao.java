/*
 * Reads and writes AliceSession rows in SQLite through hand-written statements. It maps thirteen
 * entity fields to columns, and many column names differ from the field names. Each write method
 * wraps its adapter or statement in a transaction that is marked successful only after the work
 * returns, so a thrown exception makes endTransaction roll it back. One-shot reads acquire a
 * pooled query, bind arguments, copy cursor rows into new entities and release both cursor and
 * query in finally. The Flowable reads keep one bound query and re-run it whenever the
 * AliceSession table changes.
 */
package com.zalnorio.repo.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.RxRoom;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import io.reactivex.Flowable;

import com.zalnorio.repo.entity.AliceSession;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Overrides the parent DAO's methods with explicit SQL and cursor mapping. Any change to the
 * entity's columns must be repeated in every adapter's query and bind, and in every read method's
 * column lookups below.
 */
public class SessionDao extends AliceSessionDao {
    /**
     * Database behind every adapter and query here; all transactions in this class are begun and
     * ended on it.
     */
    private final RoomDatabase __db;

    /**
     * Used by insert: a conflicting existing row is replaced with all thirteen new values.
     */
    private final EntityInsertionAdapter insertOrReplaceAdapter;

    /**
     * Used by insertList: a conflicting existing row is kept and the new value is dropped.
     */
    private final EntityInsertionAdapter insertOrIgnoreAdapter;

    /**
     * Deletes by id alone; every other field of the passed session is ignored.
     */
    private final EntityDeletionOrUpdateAdapter deleteAdapter;

    /**
     * Rewrites every column of the row whose id equals the session's targetId.
     */
    private final EntityDeletionOrUpdateAdapter updateAdapter;

    /**
     * Compiled once and shared; acquire and release hand it to one caller at a time.
     */
    private final SharedSQLiteStatement deleteAllStatement;

    public SessionDao(RoomDatabase database) {
        __db = database;
        this.insertOrReplaceAdapter = new EntityInsertionAdapter<AliceSession>(database) {
            @Override
            public String createQuery() {
                // Placeholder order must match bind below. Position 2 is id (from targetId), 3 is
                // sessionName (name), 4 is desc (lastMessage), 9 is cursor (serverId), 11 is
                // sessionGroup (viewType), 12 is tempSession (getFlags()) and 13 is lastMsgType
                // (sortIndex); the other columns share their field's name.
                return "INSERT OR REPLACE INTO `AliceSession`(`sessionType`,`id`,`sessionName`,`desc`,`avatar`,`unreadCount`,`lastTime`,`lastReadTime`,`cursor`,`sex`,`sessionGroup`,`tempSession`,`lastMsgType`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, AliceSession value) {
                // Positions follow the column list in createQuery. Reordering one side without the
                // other writes values into the wrong columns without any error.
                stmt.bindLong(1, value.sessionType);
                stmt.bindLong(2, value.targetId);
                // The three text columns bind NULL for a null field instead of calling bindString.
                if (value.name == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.name);
                }
                if (value.lastMessage == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.lastMessage);
                }
                if (value.avatar == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.avatar);
                }
                stmt.bindLong(6, value.unreadCount);
                stmt.bindLong(7, value.lastTime);
                stmt.bindLong(8, value.lastReadTime);
                stmt.bindLong(9, value.serverId);
                stmt.bindLong(10, value.sex);
                stmt.bindLong(11, value.viewType);
                // The flags value goes through its accessor into tempSession, and the read paths
                // restore it with setFlags.
                stmt.bindLong(12, value.getFlags());
                stmt.bindLong(13, value.sortIndex);
            }

        };
        this.insertOrIgnoreAdapter = new EntityInsertionAdapter<AliceSession>(database) {
            @Override
            public String createQuery() {
                // Same column list and bind order as the replace adapter; only the conflict clause
                // differs, so both must be edited together.
                return "INSERT OR IGNORE INTO `AliceSession`(`sessionType`,`id`,`sessionName`,`desc`,`avatar`,`unreadCount`,`lastTime`,`lastReadTime`,`cursor`,`sex`,`sessionGroup`,`tempSession`,`lastMsgType`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, AliceSession value) {
                stmt.bindLong(1, value.sessionType);
                stmt.bindLong(2, value.targetId);
                if (value.name == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.name);
                }
                if (value.lastMessage == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.lastMessage);
                }
                if (value.avatar == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.avatar);
                }
                stmt.bindLong(6, value.unreadCount);
                stmt.bindLong(7, value.lastTime);
                stmt.bindLong(8, value.lastReadTime);
                stmt.bindLong(9, value.serverId);
                stmt.bindLong(10, value.sex);
                stmt.bindLong(11, value.viewType);
                stmt.bindLong(12, value.getFlags());
                stmt.bindLong(13, value.sortIndex);
            }

        };
        this.deleteAdapter = new EntityDeletionOrUpdateAdapter<AliceSession>(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM `AliceSession` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, AliceSession value) {
                stmt.bindLong(1, value.targetId);
            }

        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<AliceSession>(database) {
            @Override
            public String createQuery() {
                // Position 14 is the WHERE key. Both 2 and 14 are bound from targetId, so this
                // update never moves a row to a new id. OR ABORT makes a constraint violation
                // throw, and the caller's transaction then rolls back.
                return "UPDATE OR ABORT `AliceSession` SET `sessionType` = ?,`id` = ?,`sessionName` = ?,`desc` = ?,`avatar` = ?,`unreadCount` = ?,`lastTime` = ?,`lastReadTime` = ?,`cursor` = ?,`sex` = ?,`sessionGroup` = ?,`tempSession` = ?,`lastMsgType` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, AliceSession value) {
                stmt.bindLong(1, value.sessionType);
                stmt.bindLong(2, value.targetId);
                if (value.name == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.name);
                }
                if (value.lastMessage == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.lastMessage);
                }
                if (value.avatar == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.avatar);
                }
                stmt.bindLong(6, value.unreadCount);
                stmt.bindLong(7, value.lastTime);
                stmt.bindLong(8, value.lastReadTime);
                stmt.bindLong(9, value.serverId);
                stmt.bindLong(10, value.sex);
                stmt.bindLong(11, value.viewType);
                stmt.bindLong(12, value.getFlags());
                stmt.bindLong(13, value.sortIndex);
                stmt.bindLong(14, value.targetId);
            }

        };
        this.deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM AliceSession";
            }

        };
    }

    @Override
    public List<Long> insert(AliceSession... sessions) {
        // Returns one row id per session, in argument order. The transaction makes the batch
        // all-or-nothing: if any insert throws, the rows written before it are rolled back too.
        this.__db.beginTransaction();
        try {
            List<Long> _result = this.insertOrReplaceAdapter.insertAndReturnIdsList(sessions);
            this.__db.setTransactionSuccessful();
            return _result;
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public List<Long> insertList(List<AliceSession> sessions) {
        this.__db.beginTransaction();
        try {
            // Conflicts are ignored here rather than replaced, so existing rows keep their stored
            // values. A skipped session gets -1 in the returned list. Example: with id 5 already
            // stored, inserting ids 5 and 7 leaves the old row 5 untouched and returns [-1, the
            // new row's id].
            List<Long> _result = this.insertOrIgnoreAdapter.insertAndReturnIdsList(sessions);
            this.__db.setTransactionSuccessful();
            return _result;
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public int delete(AliceSession... sessions) {
        this.__db.beginTransaction();
        try {
            // The total is the sum of rows removed. A session with no matching id adds 0, so the
            // result can be smaller than the number of arguments.
            int _total = 0 + this.deleteAdapter.handleMultiple(sessions);
            this.__db.setTransactionSuccessful();
            return _total;
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public int update(AliceSession session) {
        this.__db.beginTransaction();
        try {
            // The result is the number of rows changed, or 0 when no row has the session's id. A
            // missing row is not inserted.
            int _total = 0 + this.updateAdapter.handle(session);
            this.__db.setTransactionSuccessful();
            return _total;
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public synchronized AliceSession getOrInsert(AliceSession s) {
        this.__db.beginTransaction();
        try {
            AliceSession value = super.getOrInsert(s);
            this.__db.setTransactionSuccessful();
            return value;
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        // The statement is acquired before the transaction and released after endTransaction,
        // inside finally, so it goes back to the shared holder even when the delete throws.
        SupportSQLiteStatement stmt = this.deleteAllStatement.acquire();
        this.__db.beginTransaction();
        try {
            stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.deleteAllStatement.release(stmt);
        }
    }

    @Override
    Flowable<List<AliceSession>> getSessionsByGroupAndType(final int group, final int type) {
        // Returns only rows whose tempSession value is 0, newest lastTime first.
        String _sql = "SELECT * FROM AliceSession WHERE sessionGroup = ? AND sessionType = ? AND tempSession = 0 ORDER BY lastTime DESC";
        // Bound once here and reused for every emission, so group and type stay fixed for the life
        // of the returned Flowable.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        _statement.bindLong(1, group);
        _statement.bindLong(2, type);
        // RxRoom runs the Callable again each time the AliceSession table is reported changed, so
        // subscribers get a fresh list after any write to that table through this database.
        return RxRoom.createFlowable(this.__db, new String[]{"AliceSession"}, new Callable<List<AliceSession>>() {
            @Override
            public List<AliceSession> call() throws Exception {
                return loadSessions();
            }

            public List<AliceSession> loadSessions() throws Exception {
                List<AliceSession> _result;
                AliceSession _item;
                // Each run opens its own cursor and closes it in finally, while the bound query
                // stays open across runs.
                Cursor _cursor = SessionDao.this.__db.query(_statement);
                try {
                    // Columns are found by name, not position. getColumnIndexOrThrow throws
                    // IllegalArgumentException if a column is absent, which fails that emission.
                    int _cursorIndexOfSessionType = _cursor.getColumnIndexOrThrow("sessionType");
                    int _cursorIndexOfTargetId = _cursor.getColumnIndexOrThrow("id");
                    int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("sessionName");
                    int _cursorIndexOfLastMessage = _cursor.getColumnIndexOrThrow("desc");
                    int _cursorIndexOfAvatar = _cursor.getColumnIndexOrThrow("avatar");
                    int _cursorIndexOfUnreadCount = _cursor.getColumnIndexOrThrow("unreadCount");
                    int _cursorIndexOfLastTime = _cursor.getColumnIndexOrThrow("lastTime");
                    int _cursorIndexOfLastReadTime = _cursor.getColumnIndexOrThrow("lastReadTime");
                    int _cursorIndexOfServerId = _cursor.getColumnIndexOrThrow("cursor");
                    int _cursorIndexOfSex = _cursor.getColumnIndexOrThrow("sex");
                    int _cursorIndexOfViewType = _cursor.getColumnIndexOrThrow("sessionGroup");
                    int _cursorIndexOfFlags = _cursor.getColumnIndexOrThrow("tempSession");
                    int _cursorIndexOfSortIndex = _cursor.getColumnIndexOrThrow("lastMsgType");
                    // Sized to the row count. No matching rows yields an empty list, not null.
                    List<AliceSession> _result2 = new ArrayList<>(_cursor.getCount());
                    // The cursor starts before the first row, so moveToNext visits each row once,
                    // in the ORDER BY order.
                    while (_cursor.moveToNext()) {
                        _item = new AliceSession();
                        _item.sessionType = _cursor.getLong(_cursorIndexOfSessionType);
                        _item.targetId = _cursor.getLong(_cursorIndexOfTargetId);
                        _item.name = _cursor.getString(_cursorIndexOfName);
                        _item.lastMessage = _cursor.getString(_cursorIndexOfLastMessage);
                        _item.avatar = _cursor.getString(_cursorIndexOfAvatar);
                        _item.unreadCount = _cursor.getLong(_cursorIndexOfUnreadCount);
                        _item.lastTime = _cursor.getLong(_cursorIndexOfLastTime);
                        _item.lastReadTime = _cursor.getLong(_cursorIndexOfLastReadTime);
                        _item.serverId = _cursor.getLong(_cursorIndexOfServerId);
                        _item.sex = _cursor.getInt(_cursorIndexOfSex);
                        _item.viewType = _cursor.getInt(_cursorIndexOfViewType);
                        _item.setFlags(_cursor.getInt(_cursorIndexOfFlags));
                        _item.sortIndex = _cursor.getInt(_cursorIndexOfSortIndex);
                        _result2.add(_item);
                    }
                    _result = _result2;
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            // The pooled query is released only when this Callable is finalized by the garbage
            // collector, not when a subscriber cancels.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public AliceSession getSessionByGroupAndId(int group, long id) {
        // LIMIT 1 keeps at most one row. With no match, moveToFirst returns false and the method
        // returns null.
        String _sql = "SELECT * FROM AliceSession WHERE sessionGroup = ? AND id = ? LIMIT 1";
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        _statement.bindLong(1, group);
        _statement.bindLong(2, id);
        Cursor _cursor = this.__db.query(_statement);
        try {
            int _cursorIndexOfSessionType = _cursor.getColumnIndexOrThrow("sessionType");
            int _cursorIndexOfTargetId = _cursor.getColumnIndexOrThrow("id");
            int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("sessionName");
            int _cursorIndexOfLastMessage = _cursor.getColumnIndexOrThrow("desc");
            int _cursorIndexOfAvatar = _cursor.getColumnIndexOrThrow("avatar");
            int _cursorIndexOfUnreadCount = _cursor.getColumnIndexOrThrow("unreadCount");
            int _cursorIndexOfLastTime = _cursor.getColumnIndexOrThrow("lastTime");
            int _cursorIndexOfLastReadTime = _cursor.getColumnIndexOrThrow("lastReadTime");
            int _cursorIndexOfServerId = _cursor.getColumnIndexOrThrow("cursor");
            int _cursorIndexOfSex = _cursor.getColumnIndexOrThrow("sex");
            int _cursorIndexOfViewType = _cursor.getColumnIndexOrThrow("sessionGroup");
            int _cursorIndexOfFlags = _cursor.getColumnIndexOrThrow("tempSession");
            int _cursorIndexOfSortIndex = _cursor.getColumnIndexOrThrow("lastMsgType");
            AliceSession _result = null;
            if (_cursor.moveToFirst()) {
                AliceSession aliceSession = new AliceSession();
                aliceSession.sessionType = _cursor.getLong(_cursorIndexOfSessionType);
                aliceSession.targetId = _cursor.getLong(_cursorIndexOfTargetId);
                aliceSession.name = _cursor.getString(_cursorIndexOfName);
                aliceSession.lastMessage = _cursor.getString(_cursorIndexOfLastMessage);
                aliceSession.avatar = _cursor.getString(_cursorIndexOfAvatar);
                aliceSession.unreadCount = _cursor.getLong(_cursorIndexOfUnreadCount);
                aliceSession.lastTime = _cursor.getLong(_cursorIndexOfLastTime);
                aliceSession.lastReadTime = _cursor.getLong(_cursorIndexOfLastReadTime);
                aliceSession.serverId = _cursor.getLong(_cursorIndexOfServerId);
                aliceSession.sex = _cursor.getInt(_cursorIndexOfSex);
                aliceSession.viewType = _cursor.getInt(_cursorIndexOfViewType);
                aliceSession.setFlags(_cursor.getInt(_cursorIndexOfFlags));
                aliceSession.sortIndex = _cursor.getInt(_cursorIndexOfSortIndex);
                _result = aliceSession;
            }
            return _result;
        } finally {
            // The cursor is closed before the query is released, so the statement goes back to the
            // pool only after nothing reads from it.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public AliceSession getSessionById(long sessionId) {
        // Matches on id alone, across all groups, unlike getSessionByGroupAndId; it returns null
        // when no row exists.
        String _sql = "SELECT * FROM AliceSession WHERE id = ? LIMIT 1";
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        _statement.bindLong(1, sessionId);
        Cursor _cursor = this.__db.query(_statement);
        try {
            int _cursorIndexOfSessionType = _cursor.getColumnIndexOrThrow("sessionType");
            int _cursorIndexOfTargetId = _cursor.getColumnIndexOrThrow("id");
            int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("sessionName");
            int _cursorIndexOfLastMessage = _cursor.getColumnIndexOrThrow("desc");
            int _cursorIndexOfAvatar = _cursor.getColumnIndexOrThrow("avatar");
            int _cursorIndexOfUnreadCount = _cursor.getColumnIndexOrThrow("unreadCount");
            int _cursorIndexOfLastTime = _cursor.getColumnIndexOrThrow("lastTime");
            int _cursorIndexOfLastReadTime = _cursor.getColumnIndexOrThrow("lastReadTime");
            int _cursorIndexOfServerId = _cursor.getColumnIndexOrThrow("cursor");
            int _cursorIndexOfSex = _cursor.getColumnIndexOrThrow("sex");
            int _cursorIndexOfViewType = _cursor.getColumnIndexOrThrow("sessionGroup");
            int _cursorIndexOfFlags = _cursor.getColumnIndexOrThrow("tempSession");
            int _cursorIndexOfSortIndex = _cursor.getColumnIndexOrThrow("lastMsgType");
            AliceSession _result = null;
            if (_cursor.moveToFirst()) {
                AliceSession aliceSession = new AliceSession();
                aliceSession.sessionType = _cursor.getLong(_cursorIndexOfSessionType);
                aliceSession.targetId = _cursor.getLong(_cursorIndexOfTargetId);
                aliceSession.name = _cursor.getString(_cursorIndexOfName);
                aliceSession.lastMessage = _cursor.getString(_cursorIndexOfLastMessage);
                aliceSession.avatar = _cursor.getString(_cursorIndexOfAvatar);
                aliceSession.unreadCount = _cursor.getLong(_cursorIndexOfUnreadCount);
                aliceSession.lastTime = _cursor.getLong(_cursorIndexOfLastTime);
                aliceSession.lastReadTime = _cursor.getLong(_cursorIndexOfLastReadTime);
                aliceSession.serverId = _cursor.getLong(_cursorIndexOfServerId);
                aliceSession.sex = _cursor.getInt(_cursorIndexOfSex);
                aliceSession.viewType = _cursor.getInt(_cursorIndexOfViewType);
                aliceSession.setFlags(_cursor.getInt(_cursorIndexOfFlags));
                aliceSession.sortIndex = _cursor.getInt(_cursorIndexOfSortIndex);
                _result = aliceSession;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    long getMinLastTime(int group, int type) {
        // MIN without GROUP BY always yields one row, holding NULL when nothing matches, so
        // moveToFirst succeeds and the 0 default applies only if the cursor has no row at all.
        String _sql = "SELECT MIN(lastTime) FROM AliceSession WHERE sessionGroup = ? AND sessionType = ?";
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        _statement.bindLong(1, group);
        _statement.bindLong(2, type);
        Cursor _cursor = this.__db.query(_statement);
        long minLastTime = 0;
        try {
            if (_cursor.moveToFirst()) {
                minLastTime = _cursor.getLong(0);
            }
            return minLastTime;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    AliceSession getLatestSessionByGroupAndType(int group, int type) {
        // Unlike getSessionsByGroupAndType, this does not filter on tempSession, so a temporary
        // session can be returned. Rows tied on lastTime come back in whatever order SQLite picks.
        String _sql = "SELECT * FROM AliceSession WHERE sessionGroup = ? AND sessionType = ? ORDER BY lastTime DESC LIMIT 1";
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        _statement.bindLong(1, group);
        _statement.bindLong(2, type);
        Cursor _cursor = this.__db.query(_statement);
        try {
            int _cursorIndexOfSessionType = _cursor.getColumnIndexOrThrow("sessionType");
            int _cursorIndexOfTargetId = _cursor.getColumnIndexOrThrow("id");
            int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("sessionName");
            int _cursorIndexOfLastMessage = _cursor.getColumnIndexOrThrow("desc");
            int _cursorIndexOfAvatar = _cursor.getColumnIndexOrThrow("avatar");
            int _cursorIndexOfUnreadCount = _cursor.getColumnIndexOrThrow("unreadCount");
            int _cursorIndexOfLastTime = _cursor.getColumnIndexOrThrow("lastTime");
            int _cursorIndexOfLastReadTime = _cursor.getColumnIndexOrThrow("lastReadTime");
            int _cursorIndexOfServerId = _cursor.getColumnIndexOrThrow("cursor");
            int _cursorIndexOfSex = _cursor.getColumnIndexOrThrow("sex");
            int _cursorIndexOfViewType = _cursor.getColumnIndexOrThrow("sessionGroup");
            int _cursorIndexOfFlags = _cursor.getColumnIndexOrThrow("tempSession");
            int _cursorIndexOfSortIndex = _cursor.getColumnIndexOrThrow("lastMsgType");
            AliceSession _result = null;
            if (_cursor.moveToFirst()) {
                AliceSession aliceSession = new AliceSession();
                aliceSession.sessionType = _cursor.getLong(_cursorIndexOfSessionType);
                aliceSession.targetId = _cursor.getLong(_cursorIndexOfTargetId);
                aliceSession.name = _cursor.getString(_cursorIndexOfName);
                aliceSession.lastMessage = _cursor.getString(_cursorIndexOfLastMessage);
                aliceSession.avatar = _cursor.getString(_cursorIndexOfAvatar);
                aliceSession.unreadCount = _cursor.getLong(_cursorIndexOfUnreadCount);
                aliceSession.lastTime = _cursor.getLong(_cursorIndexOfLastTime);
                aliceSession.lastReadTime = _cursor.getLong(_cursorIndexOfLastReadTime);
                aliceSession.serverId = _cursor.getLong(_cursorIndexOfServerId);
                aliceSession.sex = _cursor.getInt(_cursorIndexOfSex);
                aliceSession.viewType = _cursor.getInt(_cursorIndexOfViewType);
                aliceSession.setFlags(_cursor.getInt(_cursorIndexOfFlags));
                aliceSession.sortIndex = _cursor.getInt(_cursorIndexOfSortIndex);
                _result = aliceSession;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    int getUnreadCountByGroupAndType(int group, int type) {
        // Adds unreadCount over every matching row, temporary sessions included. Example: counts
        // of 2, 0 and 5 give 7. The sum is read back as an int.
        String _sql = "SELECT SUM(unreadCount) FROM AliceSession WHERE sessionGroup = ? AND sessionType = ?";
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        _statement.bindLong(1, group);
        _statement.bindLong(2, type);
        Cursor _cursor = this.__db.query(_statement);
        int unreadCount = 0;
        try {
            if (_cursor.moveToFirst()) {
                unreadCount = _cursor.getInt(0);
            }
            return unreadCount;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public Flowable<Integer> observeUnreadCountGroup20() {
        // Group 20 is written into the SQL, so the query has zero arguments to bind.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT SUM(unreadCount) FROM AliceSession WHERE sessionGroup = 20", 0);
        return RxRoom.createFlowable(this.__db, new String[]{"AliceSession"}, new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                return loadUnreadCount();
            }

            public Integer loadUnreadCount() throws Exception {
                Integer _result = null;
                Cursor _cursor = SessionDao.this.__db.query(_statement);
                try {
                    if (_cursor.moveToFirst()) {
                        // With no rows in the group, SUM is NULL. The isNull check then leaves the
                        // result null instead of reading a number.
                        if (!_cursor.isNull(0)) {
                            _result = Integer.valueOf(_cursor.getInt(0));
                        }
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public Flowable<Integer> observeUnreadCountGroup10() {
        // Same as observeUnreadCountGroup20 but for group 10. Each call acquires its own query and
        // builds its own Flowable.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT SUM(unreadCount) FROM AliceSession WHERE sessionGroup = 10", 0);
        return RxRoom.createFlowable(this.__db, new String[]{"AliceSession"}, new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                return loadUnreadCount();
            }

            public Integer loadUnreadCount() throws Exception {
                Integer _result = null;
                Cursor _cursor = SessionDao.this.__db.query(_statement);
                try {
                    if (_cursor.moveToFirst()) {
                        if (!_cursor.isNull(0)) {
                            _result = Integer.valueOf(_cursor.getInt(0));
                        }
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }
}
