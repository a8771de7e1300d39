/*
 * Persists and reads user records of type UserInfo in the `users` table through a Room database.
 * Writes run inside explicit transactions: inserts go through an adapter that binds every field
 * into an INSERT OR REPLACE, and deletes match rows by `userId` alone. A shared statement empties
 * the table. Each read maps every cursor row back into a UserInfo by column name. The two Flowable
 * queries are re-run by RxRoom whenever the `users` table changes, while the nick-pattern query
 * runs once on the calling thread. The single RoomDatabase passed to the constructor is shared by
 * every adapter, statement and query.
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

import com.zalnorio.service.response.UserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Implements the UserDao contract against fixed SQL strings. Every column name in those strings
 * must match the `users` table exactly, because the readers look columns up by name and fail on a
 * mismatch.
 */
public class UserInfoDao extends UserDao {
    /**
     * Every adapter, shared statement and query below runs against this one database, and it also
     * owns the transactions that the write methods open and close.
     */
    private final RoomDatabase database;
    /**
     * Compiled once and reused by deleteAll, which must acquire and release it around each use.
     */
    private final SharedSQLiteStatement clearStatement;
    /**
     * Turns one or more UserInfo objects into executions of the INSERT OR REPLACE statement. It is
     * used by both insert and insertAll.
     */
    private final EntityInsertionAdapter insertAdapter;
    /**
     * Deletes by `userId` only; the other fields of the passed objects play no part.
     */
    private final EntityDeletionOrUpdateAdapter deleteAdapter;

    /**
     * Only builds the adapters and the shared statement. No SQL runs here, so constructing the DAO
     * does not touch the table.
     */
    public UserInfoDao(RoomDatabase database) {
        this.database = database;
        // Each UserInfo is written as one row. OR REPLACE means a row that conflicts on a unique
        // key is removed and the new one takes its place, so re-inserting a known user overwrites
        // it instead of failing.
        this.insertAdapter = new EntityInsertionAdapter<UserInfo>(database) {
            @Override
            public String createQuery() {
                // The order of the 18 columns here defines the 1-based placeholder positions that
                // bind() fills. Adding or reordering a column means updating both this list and
                // every index in bind().
                return "INSERT OR REPLACE INTO `users`(`userId`,`aliceId`,`mobile`,`loginType`,`nick`,`avatar`,`sex`,`desc`,`age`,`constellation`,`relation`,`birthday`,`serialnumber`,`appVersion`,`createTime`,`updateTime`,`mPinyin`,`mPinyinIndex`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, UserInfo value) {
                // Primitive getters are bound directly and never as NULL, so those columns always
                // receive a number from this path.
                statement.bindLong(1, value.getUserId());
                // Each String field is checked first, and SQL NULL is bound when the field is
                // null. This gives nullable text columns a real NULL rather than an empty string.
                if (value.getAliceId() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getAliceId());
                }
                if (value.getMobile() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getMobile());
                }
                if (value.getLoginType() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.getLoginType());
                }
                if (value.getNick() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.getNick());
                }
                if (value.getAvatar() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, value.getAvatar());
                }
                // Position 7 is `sex`, which is bound as a long even though the readers below get
                // it back with getInt.
                statement.bindLong(7, value.getSex());
                if (value.getDesc() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, value.getDesc());
                }
                statement.bindLong(9, value.getAge());
                if (value.getConstellation() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, value.getConstellation());
                }
                statement.bindLong(11, value.getRelation());
                statement.bindLong(12, value.getBirthday());
                if (value.getSerialnumber() == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindString(13, value.getSerialnumber());
                }
                if (value.getAppVersion() == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindString(14, value.getAppVersion());
                }
                statement.bindLong(15, value.getCreateTime());
                statement.bindLong(16, value.getUpdateTime());
                // The getPinyin value fills the `mPinyin` column. The readers put it back with
                // setPinyin, so the field name and the column name differ on purpose.
                if (value.getPinyin() == null) {
                    statement.bindNull(17);
                } else {
                    statement.bindString(17, value.getPinyin());
                }
                // The last placeholder, 18, must stay in step with the 18 question marks in
                // createQuery.
                statement.bindLong(18, value.getPinyinIndex());
            }
        };
        // Each entity passed to delete becomes one execution of this statement, keyed on its
        // `userId`.
        this.deleteAdapter = new EntityDeletionOrUpdateAdapter<UserInfo>(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM `users` WHERE `userId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, UserInfo value) {
                // Only the id is read from the entity. For example, an object with userId 42 and
                // every other field blank still deletes the stored row 42.
                statement.bindLong(1, value.getUserId());
            }
        };
        // The SQL is compiled once and handed out through acquire/release, so repeated deleteAll
        // calls do not recompile it.
        this.clearStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // There is no WHERE clause, so every row in `users` is removed.
                return "DELETE FROM users";
            }
        };
    }

    /**
     * Writes all given users in a single transaction, so either all of them are stored or none
     * are. With an empty array the adapter binds nothing, and an empty transaction commits.
     */
    @Override
    public void insert(final UserInfo... users) {
        this.database.beginTransaction();
        // setTransactionSuccessful() is reached only if the adapter call returns without throwing, while endTransaction() in finally
        // runs on every path. This ordering must be kept for all write methods here.
        try {
            // A failure partway, for example on the third of five users, throws before
            // setTransactionSuccessful. endTransaction then rolls back the first two as well.
            this.insertAdapter.insert(users);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Behaves like insert, but returns the row id of each inserted row in the same order as the
     * input list. An empty list gives an empty result.
     */
    @Override
    public List<Long> insertAll(final List<UserInfo> users) {
        this.database.beginTransaction();
        try {
            // The result is read inside the try, before setTransactionSuccessful() and endTransaction() run, and is returned only when
            // no exception occurred.
            List<Long> _result = this.insertAdapter.insertAndReturnIdsList(users);
            // Marks the transaction as successful only after all ids have been collected. Any
            // exception inside the adapter therefore leaves the transaction to roll back.
            this.database.setTransactionSuccessful();
            return _result;
        } finally {
            this.database.endTransaction();
        }

    }

    /**
     * Removes the given users inside one transaction. A user whose id is not in the table simply
     * matches no row, and no error is raised.
     */
    @Override
    public void delete(final UserInfo... users) {
        this.database.beginTransaction();
        try {
            // The adapter counts the rows it deletes, but that total is discarded here.
            this.deleteAdapter.handleMultiple(users);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Clears the whole table inside a transaction, using the shared statement built in the
     * constructor.
     */
    @Override
    public void deleteAll() {
        // The statement is acquired before the transaction begins. The finally block below hands
        // it back whether or not the delete succeeds.
        final SupportSQLiteStatement _stmt = this.clearStatement.acquire();
        this.database.beginTransaction();
        try {
            // Runs the DELETE and returns the number of affected rows, which is not used.
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            // Must stay after endTransaction() and in finally, so that the shared statement is returned on
            // every path.
            this.clearStatement.release(_stmt);
        }
    }

    /**
     * Returns a stream that emits every user sorted by `nick`. It emits again each time RxRoom
     * sees the `users` table invalidated by a write, for example after insert or deleteAll.
     */
    @Override
    public Flowable<List<UserInfo>> getAllUsers() {
        // The query object is taken from Room's pool with zero bind arguments. It stays alive for
        // the whole lifetime of the Flowable, because each re-emission reuses it.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM users ORDER BY nick", 0);
        // The table-name array tells RxRoom which table changes should re-run call(). A query that
        // also read from another table would have to list that table here too.
        return RxRoom.createFlowable(this.database, new String[]{"users"}, new Callable<List<UserInfo>>() {
            public List<UserInfo> call() throws Exception {
                // Runs again on every emission, so each subscriber receives a freshly built list
                // rather than a shared one.
                final Cursor _cursor = UserInfoDao.this.database.query(_statement);
                try {
                    // Column positions are resolved by name once per query. getColumnIndexOrThrow
                    // throws if a column is missing, so a renamed column fails loudly here instead
                    // of reading the wrong field.
                    final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
                    final int _cursorIndexOfAliceId = _cursor.getColumnIndexOrThrow("aliceId");
                    final int _cursorIndexOfMobile = _cursor.getColumnIndexOrThrow("mobile");
                    final int _cursorIndexOfLoginType = _cursor.getColumnIndexOrThrow("loginType");
                    final int _cursorIndexOfNick = _cursor.getColumnIndexOrThrow("nick");
                    final int _cursorIndexOfAvatar = _cursor.getColumnIndexOrThrow("avatar");
                    final int _cursorIndexOfSex = _cursor.getColumnIndexOrThrow("sex");
                    final int _cursorIndexOfDesc = _cursor.getColumnIndexOrThrow("desc");
                    final int _cursorIndexOfAge = _cursor.getColumnIndexOrThrow("age");
                    final int _cursorIndexOfConstellation = _cursor.getColumnIndexOrThrow("constellation");
                    final int _cursorIndexOfRelation = _cursor.getColumnIndexOrThrow("relation");
                    final int _cursorIndexOfBirthday = _cursor.getColumnIndexOrThrow("birthday");
                    final int _cursorIndexOfSerialnumber = _cursor.getColumnIndexOrThrow("serialnumber");
                    final int _cursorIndexOfAppVersion = _cursor.getColumnIndexOrThrow("appVersion");
                    final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
                    final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("updateTime");
                    final int _cursorIndexOfMPinyin = _cursor.getColumnIndexOrThrow("mPinyin");
                    final int _cursorIndexOfMPinyinIndex = _cursor.getColumnIndexOrThrow("mPinyinIndex");
                    // The list is pre-sized from the cursor's row count. If the table is empty,
                    // the list is returned empty rather than null.
                    final List<UserInfo> _result = new ArrayList<UserInfo>(_cursor.getCount());
                    // Each row becomes a new UserInfo with all 18 columns copied. Text columns
                    // holding SQL NULL come back as null from getString.
                    while (_cursor.moveToNext()) {
                        final UserInfo _item;
                        _item = new UserInfo();
                        final long _tmpUserId;
                        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
                        _item.setUserId(_tmpUserId);
                        final String _tmpAliceId;
                        _tmpAliceId = _cursor.getString(_cursorIndexOfAliceId);
                        _item.setAliceId(_tmpAliceId);
                        final String _tmpMobile;
                        _tmpMobile = _cursor.getString(_cursorIndexOfMobile);
                        _item.setMobile(_tmpMobile);
                        final String _tmpLoginType;
                        _tmpLoginType = _cursor.getString(_cursorIndexOfLoginType);
                        _item.setLoginType(_tmpLoginType);
                        final String _tmpNick;
                        _tmpNick = _cursor.getString(_cursorIndexOfNick);
                        _item.setNick(_tmpNick);
                        final String _tmpAvatar;
                        _tmpAvatar = _cursor.getString(_cursorIndexOfAvatar);
                        _item.setAvatar(_tmpAvatar);
                        final int _tmpSex;
                        _tmpSex = _cursor.getInt(_cursorIndexOfSex);
                        _item.setSex(_tmpSex);
                        final String _tmpDesc;
                        _tmpDesc = _cursor.getString(_cursorIndexOfDesc);
                        _item.setDesc(_tmpDesc);
                        final int _tmpAge;
                        _tmpAge = _cursor.getInt(_cursorIndexOfAge);
                        _item.setAge(_tmpAge);
                        final String _tmpConstellation;
                        _tmpConstellation = _cursor.getString(_cursorIndexOfConstellation);
                        _item.setConstellation(_tmpConstellation);
                        final int _tmpRelation;
                        _tmpRelation = _cursor.getInt(_cursorIndexOfRelation);
                        _item.setRelation(_tmpRelation);
                        final long _tmpBirthday;
                        _tmpBirthday = _cursor.getLong(_cursorIndexOfBirthday);
                        _item.setBirthday(_tmpBirthday);
                        final String _tmpSerialnumber;
                        _tmpSerialnumber = _cursor.getString(_cursorIndexOfSerialnumber);
                        _item.setSerialnumber(_tmpSerialnumber);
                        final String _tmpAppVersion;
                        _tmpAppVersion = _cursor.getString(_cursorIndexOfAppVersion);
                        _item.setAppVersion(_tmpAppVersion);
                        final long _tmpCreateTime;
                        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
                        _item.setCreateTime(_tmpCreateTime);
                        final long _tmpUpdateTime;
                        _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
                        _item.setUpdateTime(_tmpUpdateTime);
                        final String _tmpMPinyin;
                        _tmpMPinyin = _cursor.getString(_cursorIndexOfMPinyin);
                        // Reads `mPinyin` into the pinyin field, the reverse of position 17 in the
                        // insert adapter.
                        _item.setPinyin(_tmpMPinyin);
                        final int _tmpMPinyinIndex;
                        _tmpMPinyinIndex = _cursor.getInt(_cursorIndexOfMPinyinIndex);
                        _item.setPinyinIndex(_tmpMPinyinIndex);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // The cursor is closed on both normal return and exception, while the query
                    // object stays in use for later emissions.
                    _cursor.close();
                }
            }

            // The pooled query is released only when this callable is garbage-collected, meaning
            // once no Flowable can run it any longer.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    /**
     * Streams the users whose `relation` is at least the given value, sorted by `nick`, and
     * re-emits after any change to `users`. For example, relation 2 returns rows with relation 2,
     * 3 and higher, and leaves out rows with 0 or 1.
     */
    @Override
    public Flowable<List<UserInfo>> getUsersByRelation(int relation) {
        // The second argument, 1, is the number of placeholders in the SQL. It must equal the
        // count of question marks.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM users WHERE relation >= ?  ORDER BY nick",
                1);
        int _argIndex = 1;
        // The value is bound once, when the Flowable is created. Later emissions reuse the same
        // threshold, so a different relation needs a new call.
        _statement.bindLong(_argIndex, relation);
        return RxRoom.createFlowable(this.database, new String[]{"users"}, new Callable<List<UserInfo>>() {
            public List<UserInfo> call() throws Exception {
                // The bound statement is run again on each table change, so the filter result
                // follows inserts and deletes.
                final Cursor _cursor = UserInfoDao.this.database.query(_statement);
                try {
                    final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
                    final int _cursorIndexOfAliceId = _cursor.getColumnIndexOrThrow("aliceId");
                    final int _cursorIndexOfMobile = _cursor.getColumnIndexOrThrow("mobile");
                    final int _cursorIndexOfLoginType = _cursor.getColumnIndexOrThrow("loginType");
                    final int _cursorIndexOfNick = _cursor.getColumnIndexOrThrow("nick");
                    final int _cursorIndexOfAvatar = _cursor.getColumnIndexOrThrow("avatar");
                    final int _cursorIndexOfSex = _cursor.getColumnIndexOrThrow("sex");
                    final int _cursorIndexOfDesc = _cursor.getColumnIndexOrThrow("desc");
                    final int _cursorIndexOfAge = _cursor.getColumnIndexOrThrow("age");
                    final int _cursorIndexOfConstellation = _cursor.getColumnIndexOrThrow("constellation");
                    final int _cursorIndexOfRelation = _cursor.getColumnIndexOrThrow("relation");
                    final int _cursorIndexOfBirthday = _cursor.getColumnIndexOrThrow("birthday");
                    final int _cursorIndexOfSerialnumber = _cursor.getColumnIndexOrThrow("serialnumber");
                    final int _cursorIndexOfAppVersion = _cursor.getColumnIndexOrThrow("appVersion");
                    final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
                    final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("updateTime");
                    final int _cursorIndexOfMPinyin = _cursor.getColumnIndexOrThrow("mPinyin");
                    final int _cursorIndexOfMPinyinIndex = _cursor.getColumnIndexOrThrow("mPinyinIndex");
                    // The row mapping is the same as in getAllUsers. A change to the column set
                    // has to be made in all three readers.
                    final List<UserInfo> _result = new ArrayList<UserInfo>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final UserInfo _item;
                        _item = new UserInfo();
                        final long _tmpUserId;
                        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
                        _item.setUserId(_tmpUserId);
                        final String _tmpAliceId;
                        _tmpAliceId = _cursor.getString(_cursorIndexOfAliceId);
                        _item.setAliceId(_tmpAliceId);
                        final String _tmpMobile;
                        _tmpMobile = _cursor.getString(_cursorIndexOfMobile);
                        _item.setMobile(_tmpMobile);
                        final String _tmpLoginType;
                        _tmpLoginType = _cursor.getString(_cursorIndexOfLoginType);
                        _item.setLoginType(_tmpLoginType);
                        final String _tmpNick;
                        _tmpNick = _cursor.getString(_cursorIndexOfNick);
                        _item.setNick(_tmpNick);
                        final String _tmpAvatar;
                        _tmpAvatar = _cursor.getString(_cursorIndexOfAvatar);
                        _item.setAvatar(_tmpAvatar);
                        final int _tmpSex;
                        _tmpSex = _cursor.getInt(_cursorIndexOfSex);
                        _item.setSex(_tmpSex);
                        final String _tmpDesc;
                        _tmpDesc = _cursor.getString(_cursorIndexOfDesc);
                        _item.setDesc(_tmpDesc);
                        final int _tmpAge;
                        _tmpAge = _cursor.getInt(_cursorIndexOfAge);
                        _item.setAge(_tmpAge);
                        final String _tmpConstellation;
                        _tmpConstellation = _cursor.getString(_cursorIndexOfConstellation);
                        _item.setConstellation(_tmpConstellation);
                        final int _tmpRelation;
                        // The same `relation` that the WHERE clause compared is copied back, so
                        // every returned item has a relation at or above the bound value.
                        _tmpRelation = _cursor.getInt(_cursorIndexOfRelation);
                        _item.setRelation(_tmpRelation);
                        final long _tmpBirthday;
                        _tmpBirthday = _cursor.getLong(_cursorIndexOfBirthday);
                        _item.setBirthday(_tmpBirthday);
                        final String _tmpSerialnumber;
                        _tmpSerialnumber = _cursor.getString(_cursorIndexOfSerialnumber);
                        _item.setSerialnumber(_tmpSerialnumber);
                        final String _tmpAppVersion;
                        _tmpAppVersion = _cursor.getString(_cursorIndexOfAppVersion);
                        _item.setAppVersion(_tmpAppVersion);
                        final long _tmpCreateTime;
                        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
                        _item.setCreateTime(_tmpCreateTime);
                        final long _tmpUpdateTime;
                        _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
                        _item.setUpdateTime(_tmpUpdateTime);
                        final String _tmpMPinyin;
                        _tmpMPinyin = _cursor.getString(_cursorIndexOfMPinyin);
                        _item.setPinyin(_tmpMPinyin);
                        final int _tmpMPinyinIndex;
                        _tmpMPinyinIndex = _cursor.getInt(_cursorIndexOfMPinyinIndex);
                        _item.setPinyinIndex(_tmpMPinyinIndex);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            // Returns the pooled query once the callable can no longer be reached, in the same way
            // as in getAllUsers.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    /**
     * Runs a single blocking LIKE query on the calling thread and returns a plain list, with no
     * change tracking. For example, pattern "%an%" matches nicks such as "Dan" and "Anna", because
     * SQLite's LIKE ignores ASCII case by default.
     */
    @Override
    public List<UserInfo> queryByNickPattern(String pattern) {
        // The pattern is passed as is. The caller must add any % or _ wildcards, otherwise LIKE
        // matches only the whole nick.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM users WHERE nick LIKE ?", 1);
        int _argIndex = 1;
        // A null pattern binds SQL NULL. `nick LIKE NULL` is never true, so the result is an empty
        // list.
        if (pattern == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, pattern);
        }
        // Executes right away on the current thread, unlike the Flowable queries, which defer
        // their work to subscription time.
        final Cursor _cursor = this.database.query(_statement);
        try {
            final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
            final int _cursorIndexOfAliceId = _cursor.getColumnIndexOrThrow("aliceId");
            final int _cursorIndexOfMobile = _cursor.getColumnIndexOrThrow("mobile");
            final int _cursorIndexOfLoginType = _cursor.getColumnIndexOrThrow("loginType");
            final int _cursorIndexOfNick = _cursor.getColumnIndexOrThrow("nick");
            final int _cursorIndexOfAvatar = _cursor.getColumnIndexOrThrow("avatar");
            final int _cursorIndexOfSex = _cursor.getColumnIndexOrThrow("sex");
            final int _cursorIndexOfDesc = _cursor.getColumnIndexOrThrow("desc");
            final int _cursorIndexOfAge = _cursor.getColumnIndexOrThrow("age");
            final int _cursorIndexOfConstellation = _cursor.getColumnIndexOrThrow("constellation");
            final int _cursorIndexOfRelation = _cursor.getColumnIndexOrThrow("relation");
            final int _cursorIndexOfBirthday = _cursor.getColumnIndexOrThrow("birthday");
            final int _cursorIndexOfSerialnumber = _cursor.getColumnIndexOrThrow("serialnumber");
            final int _cursorIndexOfAppVersion = _cursor.getColumnIndexOrThrow("appVersion");
            final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
            final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("updateTime");
            final int _cursorIndexOfMPinyin = _cursor.getColumnIndexOrThrow("mPinyin");
            final int _cursorIndexOfMPinyinIndex = _cursor.getColumnIndexOrThrow("mPinyinIndex");
            // Rows are kept in whatever order SQLite returns them, since this query has no ORDER
            // BY, unlike the two stream queries.
            final List<UserInfo> _result = new ArrayList<UserInfo>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final UserInfo _item;
                _item = new UserInfo();
                final long _tmpUserId;
                _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
                _item.setUserId(_tmpUserId);
                final String _tmpAliceId;
                _tmpAliceId = _cursor.getString(_cursorIndexOfAliceId);
                _item.setAliceId(_tmpAliceId);
                final String _tmpMobile;
                _tmpMobile = _cursor.getString(_cursorIndexOfMobile);
                _item.setMobile(_tmpMobile);
                final String _tmpLoginType;
                _tmpLoginType = _cursor.getString(_cursorIndexOfLoginType);
                _item.setLoginType(_tmpLoginType);
                final String _tmpNick;
                _tmpNick = _cursor.getString(_cursorIndexOfNick);
                _item.setNick(_tmpNick);
                final String _tmpAvatar;
                _tmpAvatar = _cursor.getString(_cursorIndexOfAvatar);
                _item.setAvatar(_tmpAvatar);
                final int _tmpSex;
                _tmpSex = _cursor.getInt(_cursorIndexOfSex);
                _item.setSex(_tmpSex);
                final String _tmpDesc;
                _tmpDesc = _cursor.getString(_cursorIndexOfDesc);
                _item.setDesc(_tmpDesc);
                final int _tmpAge;
                _tmpAge = _cursor.getInt(_cursorIndexOfAge);
                _item.setAge(_tmpAge);
                final String _tmpConstellation;
                _tmpConstellation = _cursor.getString(_cursorIndexOfConstellation);
                _item.setConstellation(_tmpConstellation);
                final int _tmpRelation;
                _tmpRelation = _cursor.getInt(_cursorIndexOfRelation);
                _item.setRelation(_tmpRelation);
                final long _tmpBirthday;
                _tmpBirthday = _cursor.getLong(_cursorIndexOfBirthday);
                _item.setBirthday(_tmpBirthday);
                final String _tmpSerialnumber;
                _tmpSerialnumber = _cursor.getString(_cursorIndexOfSerialnumber);
                _item.setSerialnumber(_tmpSerialnumber);
                final String _tmpAppVersion;
                _tmpAppVersion = _cursor.getString(_cursorIndexOfAppVersion);
                _item.setAppVersion(_tmpAppVersion);
                final long _tmpCreateTime;
                _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
                _item.setCreateTime(_tmpCreateTime);
                final long _tmpUpdateTime;
                _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
                _item.setUpdateTime(_tmpUpdateTime);
                final String _tmpMPinyin;
                _tmpMPinyin = _cursor.getString(_cursorIndexOfMPinyin);
                _item.setPinyin(_tmpMPinyin);
                final int _tmpMPinyinIndex;
                _tmpMPinyinIndex = _cursor.getInt(_cursorIndexOfMPinyinIndex);
                _item.setPinyinIndex(_tmpMPinyinIndex);
                _result.add(_item);
            }
            return _result;
        } finally {
            // Both the cursor and the pooled query are released here. This query is used only
            // once, so the statement can go back to the pool immediately instead of waiting for
            // finalize.
            _cursor.close();
            _statement.release();
        }
    }
}
