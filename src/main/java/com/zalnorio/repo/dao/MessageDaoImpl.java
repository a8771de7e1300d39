/*
 * Stores chat entries of type AliceMsg in one SQLite table through Room. Each entry's owner
 * UserInfo, its Msg and that Msg's Extra are flattened into prefixed columns of a single row.
 * Writes go through adapters and shared statements built once in the constructor. Each write
 * method wraps its statement in a database transaction that commits only if the statement returns
 * normally. Reads rebuild the nested objects column by column: getMessagesBySessionId returns a
 * Flowable that re-runs its query when the AliceMsg table changes, while getLatestCreateTime and
 * getLatestMessage query once and return directly. Insert and update must bind parameters in
 * exactly the order their SQL lists columns, and the readers look columns up by name.
 */
package com.zalnorio.repo.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.RxRoom;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import io.reactivex.Flowable;

import com.zalnorio.service.response.AliceMsg;
import com.zalnorio.service.response.Msg;
import com.zalnorio.service.response.UserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Implements the abstract AliceMsgDao over the given RoomDatabase. The suppression covers calls
 * through the raw-typed adapter fields below, whose element type is fixed only inside the
 * anonymous subclasses built in the constructor.
 */
@SuppressWarnings("unchecked")
public class MessageDaoImpl extends AliceMsgDao {
    /**
     * Target of every query, and the object whose beginTransaction and endTransaction calls
     * bracket each write method in this class.
     */
    private final RoomDatabase database;

    /**
     * Writes a whole AliceMsg as one row with INSERT OR REPLACE. Both insert and insertList use
     * this same adapter, so both get the same 38-column layout.
     */
    private final EntityInsertionAdapter insertAdapter;

    /**
     * Removes the row whose msg_messageId equals the entry's message id. Only delete uses it;
     * deleteByMessageId runs the same SQL through its own statement.
     */
    private final EntityDeletionOrUpdateAdapter deleteAdapter;

    /**
     * Rewrites all 38 columns of the row selected by msg_messageId. Only update uses it, and it
     * binds one more slot than the insert adapter for the WHERE key.
     */
    private final EntityDeletionOrUpdateAdapter updateAdapter;

    /**
     * Deletes all rows of the table. It has no parameters, so the statement acquired from it needs
     * no binding before each run.
     */
    private final SharedSQLiteStatement clearStatement;

    /**
     * Adds one to updateTime in all rows at once. There is no WHERE clause, so no session or
     * message filter applies.
     */
    private final SharedSQLiteStatement updateTimeStatement;

    /**
     * Deletes by a plain message id string, so a caller needs no AliceMsg object. Its one slot is
     * rebound on each call.
     */
    private final SharedSQLiteStatement deleteByIdStatement;

    /**
     * Only creates the adapters and statements. Room asks each one for its SQL through createQuery
     * when it first needs a compiled statement. A column-name error in these strings therefore
     * surfaces on the first call that uses that statement, not while this constructor runs.
     */
    public MessageDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertAdapter = new EntityInsertionAdapter<AliceMsg>(database) {
            @Override
            public String createQuery() {
                // The 38 placeholders match the column list one to one. Slots 1–4 hold the entry's
                // own fields, 5–22 the owner, 23–29 the message, and 30–38 the message extra
                // (4+18+7+9=38). OR REPLACE means a row that collides with an existing one on a
                // uniqueness constraint replaces it instead of failing the insert.
                return "INSERT OR REPLACE INTO `AliceMsg`(`sessionId`,`state`,`chatroomId`,`updateCount`,`userId`,`aliceId`,`mobile`,`loginType`,`nick`,`avatar`,`sex`,`desc`,`age`,`constellation`,`relation`,`birthday`,`serialnumber`,`appVersion`,`createTime`,`updateTime`,`mPinyin`,`mPinyinIndex`,`msg_messageId`,`msg_messageType`,`msg_content`,`msg_createTime`,`msg_isBlocked`,`msg_serverId`,`msg_msgTip`,`msg_imageUrl`,`msg_voiceUrl`,`msg_videoUrl`,`msg_duration`,`msg_videoWidth`,`msg_imageWidth`,`msg_imageHeight`,`msg_videoHeight`,`msg_distance`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            // Fills slots in the order of the column list. Each of the 38 slots is bound on every
            // branch, with bindNull standing in for a null string, a null owner, a null message or
            // a null extra. As a result, no value from an entry bound earlier can remain on the
            // reused statement.
            @Override
            public void bind(SupportSQLiteStatement stmt, AliceMsg value) {
                stmt.bindLong(1, value.sessionId);
                stmt.bindLong(2, value.state);
                // Strings are routed to bindNull when null because Android's bindString rejects a
                // null argument with an exception.
                if (value.chatroomId == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.chatroomId);
                }
                stmt.bindLong(4, value.updateCount);
                // When there is an owner, slots 5–22 take its fields. The numeric ones (userId,
                // sex, age, relation, birthday, both times and the pinyin index) go through
                // bindLong, so they are never stored as NULL. The readers rely on that to tell a
                // present owner from an absent one.
                UserInfo userInfo = value.owner;
                if (userInfo != null) {
                    stmt.bindLong(5, userInfo.getUserId());
                    if (userInfo.getAliceId() == null) {
                        stmt.bindNull(6);
                    } else {
                        stmt.bindString(6, userInfo.getAliceId());
                    }
                    if (userInfo.getMobile() == null) {
                        stmt.bindNull(7);
                    } else {
                        stmt.bindString(7, userInfo.getMobile());
                    }
                    if (userInfo.getLoginType() == null) {
                        stmt.bindNull(8);
                    } else {
                        stmt.bindString(8, userInfo.getLoginType());
                    }
                    if (userInfo.getNick() == null) {
                        stmt.bindNull(9);
                    } else {
                        stmt.bindString(9, userInfo.getNick());
                    }
                    if (userInfo.getAvatar() == null) {
                        stmt.bindNull(10);
                    } else {
                        stmt.bindString(10, userInfo.getAvatar());
                    }
                    // Numeric owner fields sit between the string ones, so the slot numbers are
                    // not grouped by type. Adding a column means shifting every later index here
                    // and in the update adapter.
                    stmt.bindLong(11, userInfo.getSex());
                    if (userInfo.getDesc() == null) {
                        stmt.bindNull(12);
                    } else {
                        stmt.bindString(12, userInfo.getDesc());
                    }
                    stmt.bindLong(13, userInfo.getAge());
                    if (userInfo.getConstellation() == null) {
                        stmt.bindNull(14);
                    } else {
                        stmt.bindString(14, userInfo.getConstellation());
                    }
                    stmt.bindLong(15, userInfo.getRelation());
                    stmt.bindLong(16, userInfo.getBirthday());
                    if (userInfo.getSerialnumber() == null) {
                        stmt.bindNull(17);
                    } else {
                        stmt.bindString(17, userInfo.getSerialnumber());
                    }
                    if (userInfo.getAppVersion() == null) {
                        stmt.bindNull(18);
                    } else {
                        stmt.bindString(18, userInfo.getAppVersion());
                    }
                    stmt.bindLong(19, userInfo.getCreateTime());
                    stmt.bindLong(20, userInfo.getUpdateTime());
                    if (userInfo.getPinyin() == null) {
                        stmt.bindNull(21);
                    } else {
                        stmt.bindString(21, userInfo.getPinyin());
                    }
                    // Slot 22 closes the owner block; the message block begins at slot 23 with the
                    // message id.
                    stmt.bindLong(22, userInfo.getPinyinIndex());
                } else {
                    // With no owner, all 18 owner slots from 5 to 22 are NULL. This is exactly the
                    // pattern the readers test for before they return a null owner.
                    stmt.bindNull(5);
                    stmt.bindNull(6);
                    stmt.bindNull(7);
                    stmt.bindNull(8);
                    stmt.bindNull(9);
                    stmt.bindNull(10);
                    stmt.bindNull(11);
                    stmt.bindNull(12);
                    stmt.bindNull(13);
                    stmt.bindNull(14);
                    stmt.bindNull(15);
                    stmt.bindNull(16);
                    stmt.bindNull(17);
                    stmt.bindNull(18);
                    stmt.bindNull(19);
                    stmt.bindNull(20);
                    stmt.bindNull(21);
                    stmt.bindNull(22);
                }
                // Slots 23–29 hold the message's own fields. Its extra follows in 30–38 and is
                // reached only through a non-null message.
                Msg msg = value.message;
                if (msg != null) {
                    if (msg.messageId == null) {
                        stmt.bindNull(23);
                    } else {
                        stmt.bindString(23, msg.messageId);
                    }
                    // messageType and createTime are bound as longs whenever a message exists, so
                    // a stored message never has those two columns NULL.
                    stmt.bindLong(24, msg.messageType);
                    if (msg.content == null) {
                        stmt.bindNull(25);
                    } else {
                        stmt.bindString(25, msg.content);
                    }
                    stmt.bindLong(26, msg.createTime);
                    // The boolean is stored as 1 or 0. The readers turn it back with != 0, so any
                    // nonzero value found in the column reads as true.
                    stmt.bindLong(27, msg.isBlocked ? 1 : 0);
                    if (msg.serverId == null) {
                        stmt.bindNull(28);
                    } else {
                        stmt.bindString(28, msg.serverId);
                    }
                    if (msg.msgTip == null) {
                        stmt.bindNull(29);
                    } else {
                        stmt.bindString(29, msg.msgTip);
                    }
                    Msg.Extra ext = msg.ext;
                    if (ext != null) {
                        if (ext.imageUrl == null) {
                            stmt.bindNull(30);
                        } else {
                            stmt.bindString(30, ext.imageUrl);
                        }
                        if (ext.voiceUrl == null) {
                            stmt.bindNull(31);
                        } else {
                            stmt.bindString(31, ext.voiceUrl);
                        }
                        if (ext.videoUrl == null) {
                            stmt.bindNull(32);
                        } else {
                            stmt.bindString(32, ext.videoUrl);
                        }
                        // Slots 33–37 go through bindLong whenever the extra exists. A stored
                        // extra therefore never has all nine of its columns NULL, and it reads
                        // back as a non-null Extra.
                        stmt.bindLong(33, ext.duration);
                        stmt.bindLong(34, ext.videoWidth);
                        stmt.bindLong(35, ext.imageWidth);
                        stmt.bindLong(36, ext.imageHeight);
                        stmt.bindLong(37, ext.videoHeight);
                        if (ext.distance == null) {
                            stmt.bindNull(38);
                        } else {
                            stmt.bindString(38, ext.distance);
                        }
                    } else {
                        // A message without an extra leaves slots 30–38 NULL. On reading, all nine
                        // NULLs make the rebuilt message's ext null.
                        stmt.bindNull(30);
                        stmt.bindNull(31);
                        stmt.bindNull(32);
                        stmt.bindNull(33);
                        stmt.bindNull(34);
                        stmt.bindNull(35);
                        stmt.bindNull(36);
                        stmt.bindNull(37);
                        stmt.bindNull(38);
                    }
                } else {
                    // With no message, all 16 message slots from 23 to 38 are NULL, including the
                    // extra's nine. The slots must still be bound so a reused statement carries no
                    // earlier values.
                    stmt.bindNull(23);
                    stmt.bindNull(24);
                    stmt.bindNull(25);
                    stmt.bindNull(26);
                    stmt.bindNull(27);
                    stmt.bindNull(28);
                    stmt.bindNull(29);
                    stmt.bindNull(30);
                    stmt.bindNull(31);
                    stmt.bindNull(32);
                    stmt.bindNull(33);
                    stmt.bindNull(34);
                    stmt.bindNull(35);
                    stmt.bindNull(36);
                    stmt.bindNull(37);
                    stmt.bindNull(38);
                }
            }
        };
        this.deleteAdapter = new EntityDeletionOrUpdateAdapter<AliceMsg>(database) {
            @Override
            public String createQuery() {
                // Matches by message id only. If the entry has no message or a null id, slot 1 is
                // NULL. Since `msg_messageId = NULL` is never true in SQL, nothing is deleted in
                // that case.
                return "DELETE FROM `AliceMsg` WHERE `msg_messageId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, AliceMsg value) {
                Msg msg = value.message;
                if (msg != null) {
                    if (msg.messageId == null) {
                        stmt.bindNull(1);
                    } else {
                        stmt.bindString(1, msg.messageId);
                    }
                } else {
                    stmt.bindNull(1);
                }
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<AliceMsg>(database) {
            @Override
            public String createQuery() {
                // There are 38 SET slots in the insert adapter's column order, plus a 39th slot
                // for the WHERE key. OR ABORT makes a constraint violation abort the statement
                // with an error. That error leaves update's transaction without
                // setTransactionSuccessful, so the call's changes are rolled back.
                return "UPDATE OR ABORT `AliceMsg` SET `sessionId` = ?,`state` = ?,`chatroomId` = ?,`updateCount` = ?,`userId` = ?,`aliceId` = ?,`mobile` = ?,`loginType` = ?,`nick` = ?,`avatar` = ?,`sex` = ?,`desc` = ?,`age` = ?,`constellation` = ?,`relation` = ?,`birthday` = ?,`serialnumber` = ?,`appVersion` = ?,`createTime` = ?,`updateTime` = ?,`mPinyin` = ?,`mPinyinIndex` = ?,`msg_messageId` = ?,`msg_messageType` = ?,`msg_content` = ?,`msg_createTime` = ?,`msg_isBlocked` = ?,`msg_serverId` = ?,`msg_msgTip` = ?,`msg_imageUrl` = ?,`msg_voiceUrl` = ?,`msg_videoUrl` = ?,`msg_duration` = ?,`msg_videoWidth` = ?,`msg_imageWidth` = ?,`msg_imageHeight` = ?,`msg_videoHeight` = ?,`msg_distance` = ? WHERE `msg_messageId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, AliceMsg value) {
                // Slots 1–38 are bound exactly as the insert adapter binds them. A column added to
                // the table has to be added to both binders at the same position, or the values
                // shift into the wrong columns.
                stmt.bindLong(1, value.sessionId);
                stmt.bindLong(2, value.state);
                if (value.chatroomId == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.chatroomId);
                }
                stmt.bindLong(4, value.updateCount);
                UserInfo userInfo = value.owner;
                if (userInfo != null) {
                    stmt.bindLong(5, userInfo.getUserId());
                    if (userInfo.getAliceId() == null) {
                        stmt.bindNull(6);
                    } else {
                        stmt.bindString(6, userInfo.getAliceId());
                    }
                    if (userInfo.getMobile() == null) {
                        stmt.bindNull(7);
                    } else {
                        stmt.bindString(7, userInfo.getMobile());
                    }
                    if (userInfo.getLoginType() == null) {
                        stmt.bindNull(8);
                    } else {
                        stmt.bindString(8, userInfo.getLoginType());
                    }
                    if (userInfo.getNick() == null) {
                        stmt.bindNull(9);
                    } else {
                        stmt.bindString(9, userInfo.getNick());
                    }
                    if (userInfo.getAvatar() == null) {
                        stmt.bindNull(10);
                    } else {
                        stmt.bindString(10, userInfo.getAvatar());
                    }
                    stmt.bindLong(11, userInfo.getSex());
                    if (userInfo.getDesc() == null) {
                        stmt.bindNull(12);
                    } else {
                        stmt.bindString(12, userInfo.getDesc());
                    }
                    stmt.bindLong(13, userInfo.getAge());
                    if (userInfo.getConstellation() == null) {
                        stmt.bindNull(14);
                    } else {
                        stmt.bindString(14, userInfo.getConstellation());
                    }
                    stmt.bindLong(15, userInfo.getRelation());
                    stmt.bindLong(16, userInfo.getBirthday());
                    if (userInfo.getSerialnumber() == null) {
                        stmt.bindNull(17);
                    } else {
                        stmt.bindString(17, userInfo.getSerialnumber());
                    }
                    if (userInfo.getAppVersion() == null) {
                        stmt.bindNull(18);
                    } else {
                        stmt.bindString(18, userInfo.getAppVersion());
                    }
                    stmt.bindLong(19, userInfo.getCreateTime());
                    stmt.bindLong(20, userInfo.getUpdateTime());
                    if (userInfo.getPinyin() == null) {
                        stmt.bindNull(21);
                    } else {
                        stmt.bindString(21, userInfo.getPinyin());
                    }
                    stmt.bindLong(22, userInfo.getPinyinIndex());
                } else {
                    stmt.bindNull(5);
                    stmt.bindNull(6);
                    stmt.bindNull(7);
                    stmt.bindNull(8);
                    stmt.bindNull(9);
                    stmt.bindNull(10);
                    stmt.bindNull(11);
                    stmt.bindNull(12);
                    stmt.bindNull(13);
                    stmt.bindNull(14);
                    stmt.bindNull(15);
                    stmt.bindNull(16);
                    stmt.bindNull(17);
                    stmt.bindNull(18);
                    stmt.bindNull(19);
                    stmt.bindNull(20);
                    stmt.bindNull(21);
                    stmt.bindNull(22);
                }
                Msg msg = value.message;
                if (msg != null) {
                    if (msg.messageId == null) {
                        stmt.bindNull(23);
                    } else {
                        stmt.bindString(23, msg.messageId);
                    }
                    stmt.bindLong(24, msg.messageType);
                    if (msg.content == null) {
                        stmt.bindNull(25);
                    } else {
                        stmt.bindString(25, msg.content);
                    }
                    stmt.bindLong(26, msg.createTime);
                    stmt.bindLong(27, msg.isBlocked ? 1 : 0);
                    if (msg.serverId == null) {
                        stmt.bindNull(28);
                    } else {
                        stmt.bindString(28, msg.serverId);
                    }
                    if (msg.msgTip == null) {
                        stmt.bindNull(29);
                    } else {
                        stmt.bindString(29, msg.msgTip);
                    }
                    Msg.Extra ext = msg.ext;
                    if (ext != null) {
                        if (ext.imageUrl == null) {
                            stmt.bindNull(30);
                        } else {
                            stmt.bindString(30, ext.imageUrl);
                        }
                        if (ext.voiceUrl == null) {
                            stmt.bindNull(31);
                        } else {
                            stmt.bindString(31, ext.voiceUrl);
                        }
                        if (ext.videoUrl == null) {
                            stmt.bindNull(32);
                        } else {
                            stmt.bindString(32, ext.videoUrl);
                        }
                        stmt.bindLong(33, ext.duration);
                        stmt.bindLong(34, ext.videoWidth);
                        stmt.bindLong(35, ext.imageWidth);
                        stmt.bindLong(36, ext.imageHeight);
                        stmt.bindLong(37, ext.videoHeight);
                        if (ext.distance == null) {
                            stmt.bindNull(38);
                        } else {
                            stmt.bindString(38, ext.distance);
                        }
                    } else {
                        stmt.bindNull(30);
                        stmt.bindNull(31);
                        stmt.bindNull(32);
                        stmt.bindNull(33);
                        stmt.bindNull(34);
                        stmt.bindNull(35);
                        stmt.bindNull(36);
                        stmt.bindNull(37);
                        stmt.bindNull(38);
                    }
                } else {
                    stmt.bindNull(23);
                    stmt.bindNull(24);
                    stmt.bindNull(25);
                    stmt.bindNull(26);
                    stmt.bindNull(27);
                    stmt.bindNull(28);
                    stmt.bindNull(29);
                    stmt.bindNull(30);
                    stmt.bindNull(31);
                    stmt.bindNull(32);
                    stmt.bindNull(33);
                    stmt.bindNull(34);
                    stmt.bindNull(35);
                    stmt.bindNull(36);
                    stmt.bindNull(37);
                    stmt.bindNull(38);
                }
                // Slot 39 is the WHERE key, read again from the same message, so slots 23 and 39
                // carry the same id. For example, an entry whose message id is "m1" rewrites the
                // row with msg_messageId "m1" and leaves that key unchanged. A null message or id
                // binds NULL here, matches no row, and counts 0.
                Msg msg2 = value.message;
                if (msg2 != null) {
                    if (msg2.messageId == null) {
                        stmt.bindNull(39);
                    } else {
                        stmt.bindString(39, msg2.messageId);
                    }
                } else {
                    stmt.bindNull(39);
                }
            }
        };
        // No WHERE clause: the statement removes all rows, whatever their session or message.
        this.clearStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                String _query = "DELETE FROM AliceMsg";
                return _query;
            }
        };
        this.updateTimeStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // updateTime is the owner's column, written from slot 20 on insert, so a row
                // holding 5 becomes 6. A row stored without an owner holds NULL there, and NULL +
                // 1 stays NULL in SQL, so such rows are unchanged.
                String _query = "UPDATE AliceMsg SET updateTime = updateTime + 1 ";
                return _query;
            }
        };
        this.deleteByIdStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Same SQL as the delete adapter, but bound from a plain string in
                // deleteByMessageId instead of from an entry.
                String _query = "DELETE FROM AliceMsg WHERE msg_messageId = ?";
                return _query;
            }
        };
    }

    /**
     * Writes all given entries in one transaction and returns one row id per entry, in argument
     * order. A throw on any entry rolls back the entries already written in this call.
     */
    @Override
    public List<Long> insert(AliceMsg... msgs) {
        // database.setTransactionSuccessful() is reached only when the adapter call returns without throwing.
        // database.endTransaction() in finally runs on every path, so after a failure it runs without setTransactionSuccessful()
        // having been called.
        database.beginTransaction();
        try {
            // insertAndReturnIdsList runs the shared INSERT OR REPLACE once per entry, rebinding
            // all 38 slots each time. An empty array yields an empty list, and the transaction
            // still commits.
            List<Long> _result = insertAdapter.insertAndReturnIdsList(msgs);
            database.setTransactionSuccessful();
            return _result;
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Same as insert but takes a List. The ids come back in the list's iteration order, under the
     * same all-or-nothing transaction.
     */
    @Override
    public List<Long> insertList(List<AliceMsg> msgs) {
        database.beginTransaction();
        try {
            List<Long> _result = insertAdapter.insertAndReturnIdsList(msgs);
            database.setTransactionSuccessful();
            return _result;
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Removes the rows matching the entry's message id. An entry with a null message or null id
     * deletes nothing. The row count that handle returns is not passed on to the caller.
     */
    @Override
    public void delete(AliceMsg msg) {
        database.beginTransaction();
        try {
            deleteAdapter.handle(msg);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Returns the total number of rows changed across all given entries. For two entries that each
     * match one stored row the result is 2, and an entry whose id matches nothing adds 0.
     */
    @Override
    public int update(AliceMsg... channels) {
        database.beginTransaction();
        try {
            // Starting from 0 makes the result 0 for an empty array. handleMultiple adds the count
            // for each entry it runs.
            int _result = 0;
            _result += updateAdapter.handleMultiple(channels);
            database.setTransactionSuccessful();
            return _result;
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void saveWithMessageId(AliceMsg msg, String id) {
        database.beginTransaction();
        try {
            // The superclass steps run between the same beginTransaction(), setTransactionSuccessful() and endTransaction() calls as the other
            // writes. setTransactionSuccessful() follows them only if none of them throws.
            super.saveWithMessageId(msg, id);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        // The statement is taken before beginTransaction() and passed back through clearStatement.release in finally,
        // after endTransaction(). That happens on every path, including a failed run.
        SupportSQLiteStatement stmt = clearStatement.acquire();
        database.beginTransaction();
        try {
            stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            clearStatement.release(stmt);
        }
    }

    /**
     * Follows the same acquire, begin, execute, end, release order as deleteAll. The row count
     * from executeUpdateDelete is discarded, so callers cannot tell how many rows changed.
     */
    @Override
    public void incrementUpdateTime() {
        SupportSQLiteStatement stmt = updateTimeStatement.acquire();
        database.beginTransaction();
        try {
            // Every row is touched, so Flowables from getMessagesBySessionId on any session re-run
            // their query after this commits.
            stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            updateTimeStatement.release(stmt);
        }
    }

    @Override
    public void deleteByMessageId(String messageId) {
        // acquire hands back the statement left from an earlier call when it is free. Slot 1 may
        // therefore still hold the previous id until the bind below replaces it.
        SupportSQLiteStatement stmt = deleteByIdStatement.acquire();
        database.beginTransaction();
        try {
            // Both branches bind slot 1, so the earlier id is overwritten on each call. A null id
            // binds NULL, which matches no row and deletes nothing.
            if (messageId == null) {
                stmt.bindNull(1);
            } else {
                stmt.bindString(1, messageId);
            }
            stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            deleteByIdStatement.release(stmt);
        }
    }

    /**
     * Streams all entries of one session, ascending by message create time. A session with no rows
     * emits an empty list. A new list is emitted whenever the table changes, including changes to
     * other sessions' rows.
     */
    @Override
    public Flowable<List<AliceMsg>> getMessagesBySessionId(long sessionId) {
        // The query is acquired and bound once, outside the callable, so each re-run uses the same
        // session id. Rows with equal msg_createTime come back in an order SQLite leaves
        // unspecified.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM AliceMsg WHERE sessionId = ? ORDER BY msg_createTime", 1);
        _statement.bindLong(1, sessionId);
        // RxRoom re-runs call() when Room's invalidation tracker reports a change to the AliceMsg
        // table. Writes such as insert, update, delete and deleteAll therefore lead to a fresh
        // emission once their transaction ends.
        return RxRoom.createFlowable(database, new String[]{"AliceMsg"}, new Callable<List<AliceMsg>>() {
            @Override
            public List<AliceMsg> call() throws Exception {
                // database.query runs anew on each re-run, and the cursor is closed in finally
                // even if mapping a row throws.
                Cursor _cursor = database.query(_statement);
                try {
                    // Indexes are looked up by name once per run. getColumnIndexOrThrow throws
                    // IllegalArgumentException if the result lacks a column, so a renamed column
                    // fails here before any row is read.
                    int _cursorIndexOfSessionId = _cursor.getColumnIndexOrThrow("sessionId");
                    int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
                    int _cursorIndexOfChatroomId = _cursor.getColumnIndexOrThrow("chatroomId");
                    int _cursorIndexOfUpdateCount = _cursor.getColumnIndexOrThrow("updateCount");
                    int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
                    int _cursorIndexOfAliceId = _cursor.getColumnIndexOrThrow("aliceId");
                    int _cursorIndexOfMobile = _cursor.getColumnIndexOrThrow("mobile");
                    int _cursorIndexOfLoginType = _cursor.getColumnIndexOrThrow("loginType");
                    int _cursorIndexOfNick = _cursor.getColumnIndexOrThrow("nick");
                    int _cursorIndexOfAvatar = _cursor.getColumnIndexOrThrow("avatar");
                    int _cursorIndexOfSex = _cursor.getColumnIndexOrThrow("sex");
                    int _cursorIndexOfDesc = _cursor.getColumnIndexOrThrow("desc");
                    int _cursorIndexOfAge = _cursor.getColumnIndexOrThrow("age");
                    int _cursorIndexOfConstellation = _cursor.getColumnIndexOrThrow("constellation");
                    int _cursorIndexOfRelation = _cursor.getColumnIndexOrThrow("relation");
                    int _cursorIndexOfBirthday = _cursor.getColumnIndexOrThrow("birthday");
                    int _cursorIndexOfSerialnumber = _cursor.getColumnIndexOrThrow("serialnumber");
                    int _cursorIndexOfAppVersion = _cursor.getColumnIndexOrThrow("appVersion");
                    int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
                    int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("updateTime");
                    // The owner's pinyin fields are stored in columns named mPinyin and
                    // mPinyinIndex, matching the insert column list rather than the getter names.
                    int _cursorIndexOfPinyin = _cursor.getColumnIndexOrThrow("mPinyin");
                    int _cursorIndexOfPinyinIndex = _cursor.getColumnIndexOrThrow("mPinyinIndex");
                    int _cursorIndexOfMessageId = _cursor.getColumnIndexOrThrow("msg_messageId");
                    int _cursorIndexOfMessageType = _cursor.getColumnIndexOrThrow("msg_messageType");
                    int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("msg_content");
                    // This index is for msg_createTime, the message's time used for ordering. The
                    // owner's createTime column has its own index above.
                    int _cursorIndexOfCreateTime1 = _cursor.getColumnIndexOrThrow("msg_createTime");
                    int _cursorIndexOfIsBlocked = _cursor.getColumnIndexOrThrow("msg_isBlocked");
                    int _cursorIndexOfServerId = _cursor.getColumnIndexOrThrow("msg_serverId");
                    int _cursorIndexOfMsgTip = _cursor.getColumnIndexOrThrow("msg_msgTip");
                    int _cursorIndexOfImageUrl = _cursor.getColumnIndexOrThrow("msg_imageUrl");
                    int _cursorIndexOfVoiceUrl = _cursor.getColumnIndexOrThrow("msg_voiceUrl");
                    int _cursorIndexOfVideoUrl = _cursor.getColumnIndexOrThrow("msg_videoUrl");
                    int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("msg_duration");
                    int _cursorIndexOfVideoWidth = _cursor.getColumnIndexOrThrow("msg_videoWidth");
                    int _cursorIndexOfImageWidth = _cursor.getColumnIndexOrThrow("msg_imageWidth");
                    int _cursorIndexOfImageHeight = _cursor.getColumnIndexOrThrow("msg_imageHeight");
                    int _cursorIndexOfVideoHeight = _cursor.getColumnIndexOrThrow("msg_videoHeight");
                    int _cursorIndexOfDistance = _cursor.getColumnIndexOrThrow("msg_distance");
                    // getCount sizes the list to the number of result rows before the loop adds
                    // them.
                    List<AliceMsg> _result = new ArrayList<AliceMsg>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final UserInfo _result1;
                        // The session id is read first because AliceMsg takes it in its
                        // constructor together with the owner and the message.
                        final long sessioId_result = _cursor.getLong(_cursorIndexOfSessionId);
                        // The owner counts as absent only when all 18 owner columns are NULL. A
                        // row written through insertAdapter with an owner has userId and the other
                        // long slots set, so it reads back with a UserInfo. A row written with a
                        // null owner reads back with null.
                        if (_cursor.isNull(_cursorIndexOfUserId) && _cursor.isNull(_cursorIndexOfAliceId) && _cursor.isNull(_cursorIndexOfMobile) && _cursor.isNull(_cursorIndexOfLoginType) && _cursor.isNull(_cursorIndexOfNick) && _cursor.isNull(_cursorIndexOfAvatar) && _cursor.isNull(_cursorIndexOfSex) && _cursor.isNull(_cursorIndexOfDesc) && _cursor.isNull(_cursorIndexOfAge) && _cursor.isNull(_cursorIndexOfConstellation) && _cursor.isNull(_cursorIndexOfRelation) && _cursor.isNull(_cursorIndexOfBirthday) && _cursor.isNull(_cursorIndexOfSerialnumber) && _cursor.isNull(_cursorIndexOfAppVersion) && _cursor.isNull(_cursorIndexOfCreateTime) && _cursor.isNull(_cursorIndexOfUpdateTime) && _cursor.isNull(_cursorIndexOfPinyin) && _cursor.isNull(_cursorIndexOfPinyinIndex)) {
                            _result1 = null;
                        } else {
                            _result1 = new UserInfo();
                            _result1.setUserId(_cursor.getLong(_cursorIndexOfUserId));
                            _result1.setAliceId(_cursor.getString(_cursorIndexOfAliceId));
                            _result1.setMobile(_cursor.getString(_cursorIndexOfMobile));
                            _result1.setLoginType(_cursor.getString(_cursorIndexOfLoginType));
                            _result1.setNick(_cursor.getString(_cursorIndexOfNick));
                            _result1.setAvatar(_cursor.getString(_cursorIndexOfAvatar));
                            _result1.setSex(_cursor.getInt(_cursorIndexOfSex));
                            _result1.setDesc(_cursor.getString(_cursorIndexOfDesc));
                            _result1.setAge(_cursor.getInt(_cursorIndexOfAge));
                            _result1.setConstellation(_cursor.getString(_cursorIndexOfConstellation));
                            _result1.setRelation(_cursor.getInt(_cursorIndexOfRelation));
                            _result1.setBirthday(_cursor.getLong(_cursorIndexOfBirthday));
                            _result1.setSerialnumber(_cursor.getString(_cursorIndexOfSerialnumber));
                            _result1.setAppVersion(_cursor.getString(_cursorIndexOfAppVersion));
                            _result1.setCreateTime(_cursor.getLong(_cursorIndexOfCreateTime));
                            _result1.setUpdateTime(_cursor.getLong(_cursorIndexOfUpdateTime));
                            _result1.setPinyin(_cursor.getString(_cursorIndexOfPinyin));
                            _result1.setPinyinIndex(_cursor.getInt(_cursorIndexOfPinyinIndex));
                        }
                        final Msg.Extra _result2;
                        // The same rule applies to the extra over its nine columns. A message
                        // stored without an extra has all nine NULL and gets ext null. A stored
                        // extra has its five long columns set, so it is rebuilt.
                        if (_cursor.isNull(_cursorIndexOfImageUrl) && _cursor.isNull(_cursorIndexOfVoiceUrl) && _cursor.isNull(_cursorIndexOfVideoUrl) && _cursor.isNull(_cursorIndexOfDuration) && _cursor.isNull(_cursorIndexOfVideoWidth) && _cursor.isNull(_cursorIndexOfImageWidth) && _cursor.isNull(_cursorIndexOfImageHeight) && _cursor.isNull(_cursorIndexOfVideoHeight) && _cursor.isNull(_cursorIndexOfDistance)) {
                            _result2 = null;
                        } else {
                            _result2 = new Msg.Extra();
                            _result2.imageUrl = _cursor.getString(_cursorIndexOfImageUrl);
                            _result2.voiceUrl = _cursor.getString(_cursorIndexOfVoiceUrl);
                            _result2.videoUrl = _cursor.getString(_cursorIndexOfVideoUrl);
                            _result2.duration = _cursor.getInt(_cursorIndexOfDuration);
                            _result2.videoWidth = _cursor.getInt(_cursorIndexOfVideoWidth);
                            _result2.imageWidth = _cursor.getInt(_cursorIndexOfImageWidth);
                            _result2.imageHeight = _cursor.getInt(_cursorIndexOfImageHeight);
                            _result2.videoHeight = _cursor.getInt(_cursorIndexOfVideoHeight);
                            _result2.distance = _cursor.getString(_cursorIndexOfDistance);
                        }
                        // A Msg is built for each row, including a row written with a null message
                        // whose message columns are all NULL. Readers therefore get a non-null
                        // message object in that case too.
                        final Msg _result3 = new Msg();
                        _result3.messageId = _cursor.getString(_cursorIndexOfMessageId);
                        _result3.messageType = _cursor.getInt(_cursorIndexOfMessageType);
                        _result3.content = _cursor.getString(_cursorIndexOfContent);
                        _result3.createTime = _cursor.getLong(_cursorIndexOfCreateTime1);
                        _result3.isBlocked = _cursor.getInt(_cursorIndexOfIsBlocked) != 0;
                        _result3.serverId = _cursor.getString(_cursorIndexOfServerId);
                        _result3.msgTip = _cursor.getString(_cursorIndexOfMsgTip);
                        _result3.ext = _result2;

                        final AliceMsg _item;
                        // state, chatroomId and updateCount are assigned after construction
                        // because the constructor takes only the session id, owner and message.
                        _item = new AliceMsg(sessioId_result, _result1, _result3);
                        _item.state = _cursor.getInt(_cursorIndexOfState);
                        _item.chatroomId = _cursor.getString(_cursorIndexOfChatroomId);
                        _item.updateCount = _cursor.getInt(_cursorIndexOfUpdateCount);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            // _statement is reused by every run of call(), so its release() is left to finalize instead
            // of following the cursor close.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public long getLatestCreateTime(long sessionId) {
        // MAX without GROUP BY yields exactly one row in SQLite even when the session has no
        // entries, and that row holds NULL.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT MAX(msg_createTime) FROM AliceMsg WHERE sessionId = ?", 1);
        _statement.bindLong(1, sessionId);
        Cursor _cursor = database.query(_statement);
        try {
            // The 0 default is returned only when the cursor has no first row. Otherwise the value
            // is whatever getLong reads from column 0.
            long _result = 0;
            if(_cursor.moveToFirst()) {
                _result = _cursor.getLong(0);
            }
            return _result;
        } finally {
            _cursor.close();
            // The cursor is closed first, then release() is called on the statement. Both sit in
            // finally, so they run even when reading throws.
            _statement.release();
        }
    }

    /**
     * Returns the entry with the largest msg_createTime for the session, or null when the session
     * has no rows. With tied times, SQLite picks any one of them.
     */
    @Override
    public AliceMsg getLatestMessage(long sessionId) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM AliceMsg WHERE sessionId = ? ORDER BY msg_createTime DESC LIMIT 1", 1);
        _statement.bindLong(1, sessionId);
        Cursor _cursor = database.query(_statement);
        try {
            int _cursorIndexOfSessionId = _cursor.getColumnIndexOrThrow("sessionId");
            int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
            int _cursorIndexOfChatroomId = _cursor.getColumnIndexOrThrow("chatroomId");
            int _cursorIndexOfUpdateCount = _cursor.getColumnIndexOrThrow("updateCount");
            int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
            int _cursorIndexOfAliceId = _cursor.getColumnIndexOrThrow("aliceId");
            int _cursorIndexOfMobile = _cursor.getColumnIndexOrThrow("mobile");
            int _cursorIndexOfLoginType = _cursor.getColumnIndexOrThrow("loginType");
            int _cursorIndexOfNick = _cursor.getColumnIndexOrThrow("nick");
            int _cursorIndexOfAvatar = _cursor.getColumnIndexOrThrow("avatar");
            int _cursorIndexOfSex = _cursor.getColumnIndexOrThrow("sex");
            int _cursorIndexOfDesc = _cursor.getColumnIndexOrThrow("desc");
            int _cursorIndexOfAge = _cursor.getColumnIndexOrThrow("age");
            int _cursorIndexOfConstellation = _cursor.getColumnIndexOrThrow("constellation");
            int _cursorIndexOfRelation = _cursor.getColumnIndexOrThrow("relation");
            int _cursorIndexOfBirthday = _cursor.getColumnIndexOrThrow("birthday");
            int _cursorIndexOfSerialnumber = _cursor.getColumnIndexOrThrow("serialnumber");
            int _cursorIndexOfAppVersion = _cursor.getColumnIndexOrThrow("appVersion");
            int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
            int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("updateTime");
            int _cursorIndexOfPinyin = _cursor.getColumnIndexOrThrow("mPinyin");
            int _cursorIndexOfPinyinIndex = _cursor.getColumnIndexOrThrow("mPinyinIndex");
            int _cursorIndexOfMessageId = _cursor.getColumnIndexOrThrow("msg_messageId");
            int _cursorIndexOfMessageType = _cursor.getColumnIndexOrThrow("msg_messageType");
            int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("msg_content");
            int _cursorIndexOfCreateTime1 = _cursor.getColumnIndexOrThrow("msg_createTime");
            int _cursorIndexOfIsBlocked = _cursor.getColumnIndexOrThrow("msg_isBlocked");
            int _cursorIndexOfServerId = _cursor.getColumnIndexOrThrow("msg_serverId");
            int _cursorIndexOfMsgTip = _cursor.getColumnIndexOrThrow("msg_msgTip");
            int _cursorIndexOfImageUrl = _cursor.getColumnIndexOrThrow("msg_imageUrl");
            int _cursorIndexOfVoiceUrl = _cursor.getColumnIndexOrThrow("msg_voiceUrl");
            int _cursorIndexOfVideoUrl = _cursor.getColumnIndexOrThrow("msg_videoUrl");
            int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("msg_duration");
            int _cursorIndexOfVideoWidth = _cursor.getColumnIndexOrThrow("msg_videoWidth");
            int _cursorIndexOfImageWidth = _cursor.getColumnIndexOrThrow("msg_imageWidth");
            int _cursorIndexOfImageHeight = _cursor.getColumnIndexOrThrow("msg_imageHeight");
            int _cursorIndexOfVideoHeight = _cursor.getColumnIndexOrThrow("msg_videoHeight");
            int _cursorIndexOfDistance = _cursor.getColumnIndexOrThrow("msg_distance");
            // Stays null when moveToFirst finds no row, which is how an empty session reaches the
            // caller.
            AliceMsg _result = null;
            if(_cursor.moveToFirst()) {
                final UserInfo _result1;
                final long sessionId_result = _cursor.getLong(_cursorIndexOfSessionId);
                // Same owner test as in getMessagesBySessionId: all 18 owner columns must be NULL
                // for the owner to be null.
                if (_cursor.isNull(_cursorIndexOfUserId) && _cursor.isNull(_cursorIndexOfAliceId) && _cursor.isNull(_cursorIndexOfMobile) && _cursor.isNull(_cursorIndexOfLoginType) && _cursor.isNull(_cursorIndexOfNick) && _cursor.isNull(_cursorIndexOfAvatar) && _cursor.isNull(_cursorIndexOfSex) && _cursor.isNull(_cursorIndexOfDesc) && _cursor.isNull(_cursorIndexOfAge) && _cursor.isNull(_cursorIndexOfConstellation) && _cursor.isNull(_cursorIndexOfRelation) && _cursor.isNull(_cursorIndexOfBirthday) && _cursor.isNull(_cursorIndexOfSerialnumber) && _cursor.isNull(_cursorIndexOfAppVersion) && _cursor.isNull(_cursorIndexOfCreateTime) && _cursor.isNull(_cursorIndexOfUpdateTime) && _cursor.isNull(_cursorIndexOfPinyin) && _cursor.isNull(_cursorIndexOfPinyinIndex)) {
                    _result1 = null;
                } else {
                    _result1 = new UserInfo();
                    _result1.setUserId(_cursor.getLong(_cursorIndexOfUserId));
                    _result1.setAliceId(_cursor.getString(_cursorIndexOfAliceId));
                    _result1.setMobile(_cursor.getString(_cursorIndexOfMobile));
                    _result1.setLoginType(_cursor.getString(_cursorIndexOfLoginType));
                    _result1.setNick(_cursor.getString(_cursorIndexOfNick));
                    _result1.setAvatar(_cursor.getString(_cursorIndexOfAvatar));
                    _result1.setSex(_cursor.getInt(_cursorIndexOfSex));
                    _result1.setDesc(_cursor.getString(_cursorIndexOfDesc));
                    _result1.setAge(_cursor.getInt(_cursorIndexOfAge));
                    _result1.setConstellation(_cursor.getString(_cursorIndexOfConstellation));
                    _result1.setRelation(_cursor.getInt(_cursorIndexOfRelation));
                    _result1.setBirthday(_cursor.getLong(_cursorIndexOfBirthday));
                    _result1.setSerialnumber(_cursor.getString(_cursorIndexOfSerialnumber));
                    _result1.setAppVersion(_cursor.getString(_cursorIndexOfAppVersion));
                    _result1.setCreateTime(_cursor.getLong(_cursorIndexOfCreateTime));
                    _result1.setUpdateTime(_cursor.getLong(_cursorIndexOfUpdateTime));
                    _result1.setPinyin(_cursor.getString(_cursorIndexOfPinyin));
                    _result1.setPinyinIndex(_cursor.getInt(_cursorIndexOfPinyinIndex));
                }
                final Msg.Extra _result2;
                // Same nine-column test for the extra as in the streaming reader.
                if (_cursor.isNull(_cursorIndexOfImageUrl) && _cursor.isNull(_cursorIndexOfVoiceUrl) && _cursor.isNull(_cursorIndexOfVideoUrl) && _cursor.isNull(_cursorIndexOfDuration) && _cursor.isNull(_cursorIndexOfVideoWidth) && _cursor.isNull(_cursorIndexOfImageWidth) && _cursor.isNull(_cursorIndexOfImageHeight) && _cursor.isNull(_cursorIndexOfVideoHeight) && _cursor.isNull(_cursorIndexOfDistance)) {
                    _result2 = null;
                } else {
                    _result2 = new Msg.Extra();
                    _result2.imageUrl = _cursor.getString(_cursorIndexOfImageUrl);
                    _result2.voiceUrl = _cursor.getString(_cursorIndexOfVoiceUrl);
                    _result2.videoUrl = _cursor.getString(_cursorIndexOfVideoUrl);
                    _result2.duration = _cursor.getInt(_cursorIndexOfDuration);
                    _result2.videoWidth = _cursor.getInt(_cursorIndexOfVideoWidth);
                    _result2.imageWidth = _cursor.getInt(_cursorIndexOfImageWidth);
                    _result2.imageHeight = _cursor.getInt(_cursorIndexOfImageHeight);
                    _result2.videoHeight = _cursor.getInt(_cursorIndexOfVideoHeight);
                    _result2.distance = _cursor.getString(_cursorIndexOfDistance);
                }
                // As in the streaming reader, a Msg is built even when all message columns are
                // NULL, so a non-null result always carries a non-null message.
                final Msg _result3 = new Msg();
                _result3.messageId = _cursor.getString(_cursorIndexOfMessageId);
                _result3.messageType = _cursor.getInt(_cursorIndexOfMessageType);
                _result3.content = _cursor.getString(_cursorIndexOfContent);
                _result3.createTime = _cursor.getLong(_cursorIndexOfCreateTime1);
                _result3.isBlocked = _cursor.getInt(_cursorIndexOfIsBlocked) != 0;
                _result3.serverId = _cursor.getString(_cursorIndexOfServerId);
                _result3.msgTip = _cursor.getString(_cursorIndexOfMsgTip);
                _result3.ext = _result2;

                _result = new AliceMsg(sessionId_result, _result1, _result3);

                _result.state = _cursor.getInt(_cursorIndexOfState);
                _result.chatroomId = _cursor.getString(_cursorIndexOfChatroomId);
                _result.updateCount = _cursor.getInt(_cursorIndexOfUpdateCount);
            }
            return _result;
        } finally {
            // This statement serves one query only, so it is released right after the cursor
            // closes. The Flowable's statement, by contrast, is kept for re-runs.
            _cursor.close();
            _statement.release();
        }
    }
}
