package com.zalnorio.repo.dao;

import android.arch.persistence.a.i;
import android.arch.persistence.room.ab;
import android.arch.persistence.room.ac;
import android.arch.persistence.room.j;
import android.arch.persistence.room.k;
import android.arch.persistence.room.w;
import android.arch.persistence.room.z;
import android.database.Cursor;

import b.a.k_2;

import com.zalnorio.service.response.AliceMsg;
import com.zalnorio.service.response.Msg;
import com.zalnorio.service.response.UserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Data access for the AliceMsg table. Each AliceMsg is stored flat in one row: its own fields,
 * then the owner UserInfo fields under their own column names, then the message Msg and its Extra
 * under names prefixed msg_. The column order in the SQL strings, the binder positions and the
 * readers' name lookups must all agree.
 */
@SuppressWarnings("unchecked")
public class MessageDaoImpl extends AliceMsgDao {
    private final w database;

    private final k insertAdapter;

    private final j deleteAdapter;

    private final j updateAdapter;

    private final ac clearStatement;

    private final ac updateTimeStatement;

    private final ac deleteByIdStatement;

    /**
     * All seven statements are created here against the same database and kept for the life of
     * this object.
     */
    public MessageDaoImpl(w database) {
        this.database = database;
        this.insertAdapter = new k<AliceMsg>(database) {
            @Override
            public String a() {
                // INSERT OR REPLACE: a row that collides with an existing one on a unique or
                // primary key of AliceMsg replaces it. The 38 columns are bound by position in
                // this order: 1 to 4 from AliceMsg itself, 5 to 22 from owner, 23 to 29 from
                // message, and 30 to 38 from message.ext.
                return "INSERT OR REPLACE INTO `AliceMsg`(`sessionId`,`state`,`chatroomId`,`updateCount`,`userId`,`aliceId`,`mobile`,`loginType`,`nick`,`avatar`,`sex`,`desc`,`age`,`constellation`,`relation`,`birthday`,`serialnumber`,`appVersion`,`createTime`,`updateTime`,`mPinyin`,`mPinyinIndex`,`msg_messageId`,`msg_messageType`,`msg_content`,`msg_createTime`,`msg_isBlocked`,`msg_serverId`,`msg_msgTip`,`msg_imageUrl`,`msg_voiceUrl`,`msg_videoUrl`,`msg_duration`,`msg_videoWidth`,`msg_imageWidth`,`msg_imageHeight`,`msg_videoHeight`,`msg_distance`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void a(i stmt, AliceMsg value) {
                stmt.a(1, value.sessionId);
                stmt.a(2, value.state);
                if (value.chatroomId == null) {
                    stmt.a(3);
                } else {
                    stmt.a(3, value.chatroomId);
                }
                stmt.a(4, value.updateCount);
                // owner fills positions 5 to 22.
                UserInfo userInfo = value.owner;
                if (userInfo != null) {
                    stmt.a(5, userInfo.getUserId());
                    if (userInfo.getAliceId() == null) {
                        stmt.a(6);
                    } else {
                        stmt.a(6, userInfo.getAliceId());
                    }
                    if (userInfo.getMobile() == null) {
                        stmt.a(7);
                    } else {
                        stmt.a(7, userInfo.getMobile());
                    }
                    if (userInfo.getLoginType() == null) {
                        stmt.a(8);
                    } else {
                        stmt.a(8, userInfo.getLoginType());
                    }
                    if (userInfo.getNick() == null) {
                        stmt.a(9);
                    } else {
                        stmt.a(9, userInfo.getNick());
                    }
                    if (userInfo.getAvatar() == null) {
                        stmt.a(10);
                    } else {
                        stmt.a(10, userInfo.getAvatar());
                    }
                    stmt.a(11, userInfo.getSex());
                    if (userInfo.getDesc() == null) {
                        stmt.a(12);
                    } else {
                        stmt.a(12, userInfo.getDesc());
                    }
                    stmt.a(13, userInfo.getAge());
                    if (userInfo.getConstellation() == null) {
                        stmt.a(14);
                    } else {
                        stmt.a(14, userInfo.getConstellation());
                    }
                    stmt.a(15, userInfo.getRelation());
                    stmt.a(16, userInfo.getBirthday());
                    if (userInfo.getSerialnumber() == null) {
                        stmt.a(17);
                    } else {
                        stmt.a(17, userInfo.getSerialnumber());
                    }
                    if (userInfo.getAppVersion() == null) {
                        stmt.a(18);
                    } else {
                        stmt.a(18, userInfo.getAppVersion());
                    }
                    stmt.a(19, userInfo.getCreateTime());
                    stmt.a(20, userInfo.getUpdateTime());
                    if (userInfo.getPinyin() == null) {
                        stmt.a(21);
                    } else {
                        stmt.a(21, userInfo.getPinyin());
                    }
                    stmt.a(22, userInfo.getPinyinIndex());
                } else {
                    stmt.a(5);
                    stmt.a(6);
                    stmt.a(7);
                    stmt.a(8);
                    stmt.a(9);
                    stmt.a(10);
                    stmt.a(11);
                    stmt.a(12);
                    stmt.a(13);
                    stmt.a(14);
                    stmt.a(15);
                    stmt.a(16);
                    stmt.a(17);
                    stmt.a(18);
                    stmt.a(19);
                    stmt.a(20);
                    stmt.a(21);
                    stmt.a(22);
                }
                // message fills positions 23 to 38, with ext at 30 to 38 inside that range.
                Msg msg = value.message;
                if (msg != null) {
                    if (msg.messageId == null) {
                        stmt.a(23);
                    } else {
                        stmt.a(23, msg.messageId);
                    }
                    stmt.a(24, msg.messageType);
                    if (msg.content == null) {
                        stmt.a(25);
                    } else {
                        stmt.a(25, msg.content);
                    }
                    stmt.a(26, msg.createTime);
                    // Stored as 1 or 0. The readers turn any non-zero value back into true.
                    stmt.a(27, msg.isBlocked ? 1 : 0);
                    if (msg.serverId == null) {
                        stmt.a(28);
                    } else {
                        stmt.a(28, msg.serverId);
                    }
                    if (msg.msgTip == null) {
                        stmt.a(29);
                    } else {
                        stmt.a(29, msg.msgTip);
                    }
                    Msg.Extra ext = msg.ext;
                    if (ext != null) {
                        if (ext.imageUrl == null) {
                            stmt.a(30);
                        } else {
                            stmt.a(30, ext.imageUrl);
                        }
                        if (ext.voiceUrl == null) {
                            stmt.a(31);
                        } else {
                            stmt.a(31, ext.voiceUrl);
                        }
                        if (ext.videoUrl == null) {
                            stmt.a(32);
                        } else {
                            stmt.a(32, ext.videoUrl);
                        }
                        stmt.a(33, ext.duration);
                        stmt.a(34, ext.videoWidth);
                        stmt.a(35, ext.imageWidth);
                        stmt.a(36, ext.imageHeight);
                        stmt.a(37, ext.videoHeight);
                        if (ext.distance == null) {
                            stmt.a(38);
                        } else {
                            stmt.a(38, ext.distance);
                        }
                    } else {
                        stmt.a(30);
                        stmt.a(31);
                        stmt.a(32);
                        stmt.a(33);
                        stmt.a(34);
                        stmt.a(35);
                        stmt.a(36);
                        stmt.a(37);
                        stmt.a(38);
                    }
                } else {
                    stmt.a(23);
                    stmt.a(24);
                    stmt.a(25);
                    stmt.a(26);
                    stmt.a(27);
                    stmt.a(28);
                    stmt.a(29);
                    stmt.a(30);
                    stmt.a(31);
                    stmt.a(32);
                    stmt.a(33);
                    stmt.a(34);
                    stmt.a(35);
                    stmt.a(36);
                    stmt.a(37);
                    stmt.a(38);
                }
            }
        };
        this.deleteAdapter = new j<AliceMsg>(database) {
            @Override
            public String a() {
                // Rows are matched on msg_messageId alone, and every row carrying that id is
                // removed. deleteByIdStatement below uses the same SQL for a bare id string.
                return "DELETE FROM `AliceMsg` WHERE `msg_messageId` = ?";
            }

            @Override
            public void a(i stmt, AliceMsg value) {
                // A null message takes the same one-argument path as a null messageId.
                Msg msg = value.message;
                if (msg != null) {
                    if (msg.messageId == null) {
                        stmt.a(1);
                    } else {
                        stmt.a(1, msg.messageId);
                    }
                } else {
                    stmt.a(1);
                }
            }
        };
        this.updateAdapter = new j<AliceMsg>(database) {
            @Override
            public String a() {
                // UPDATE OR ABORT with 39 placeholders: 38 SET values in the same order as the
                // insert column list, then the msg_messageId key. A new column has to be added
                // here, in the insert list, in both binders and in both readers, with the
                // positions kept aligned.
                return "UPDATE OR ABORT `AliceMsg` SET `sessionId` = ?,`state` = ?,`chatroomId` = ?,`updateCount` = ?,`userId` = ?,`aliceId` = ?,`mobile` = ?,`loginType` = ?,`nick` = ?,`avatar` = ?,`sex` = ?,`desc` = ?,`age` = ?,`constellation` = ?,`relation` = ?,`birthday` = ?,`serialnumber` = ?,`appVersion` = ?,`createTime` = ?,`updateTime` = ?,`mPinyin` = ?,`mPinyinIndex` = ?,`msg_messageId` = ?,`msg_messageType` = ?,`msg_content` = ?,`msg_createTime` = ?,`msg_isBlocked` = ?,`msg_serverId` = ?,`msg_msgTip` = ?,`msg_imageUrl` = ?,`msg_voiceUrl` = ?,`msg_videoUrl` = ?,`msg_duration` = ?,`msg_videoWidth` = ?,`msg_imageWidth` = ?,`msg_imageHeight` = ?,`msg_videoHeight` = ?,`msg_distance` = ? WHERE `msg_messageId` = ?";
            }

            @Override
            public void a(i stmt, AliceMsg value) {
                stmt.a(1, value.sessionId);
                stmt.a(2, value.state);
                if (value.chatroomId == null) {
                    stmt.a(3);
                } else {
                    stmt.a(3, value.chatroomId);
                }
                stmt.a(4, value.updateCount);
                UserInfo userInfo = value.owner;
                if (userInfo != null) {
                    stmt.a(5, userInfo.getUserId());
                    if (userInfo.getAliceId() == null) {
                        stmt.a(6);
                    } else {
                        stmt.a(6, userInfo.getAliceId());
                    }
                    if (userInfo.getMobile() == null) {
                        stmt.a(7);
                    } else {
                        stmt.a(7, userInfo.getMobile());
                    }
                    if (userInfo.getLoginType() == null) {
                        stmt.a(8);
                    } else {
                        stmt.a(8, userInfo.getLoginType());
                    }
                    if (userInfo.getNick() == null) {
                        stmt.a(9);
                    } else {
                        stmt.a(9, userInfo.getNick());
                    }
                    if (userInfo.getAvatar() == null) {
                        stmt.a(10);
                    } else {
                        stmt.a(10, userInfo.getAvatar());
                    }
                    stmt.a(11, userInfo.getSex());
                    if (userInfo.getDesc() == null) {
                        stmt.a(12);
                    } else {
                        stmt.a(12, userInfo.getDesc());
                    }
                    stmt.a(13, userInfo.getAge());
                    if (userInfo.getConstellation() == null) {
                        stmt.a(14);
                    } else {
                        stmt.a(14, userInfo.getConstellation());
                    }
                    stmt.a(15, userInfo.getRelation());
                    stmt.a(16, userInfo.getBirthday());
                    if (userInfo.getSerialnumber() == null) {
                        stmt.a(17);
                    } else {
                        stmt.a(17, userInfo.getSerialnumber());
                    }
                    if (userInfo.getAppVersion() == null) {
                        stmt.a(18);
                    } else {
                        stmt.a(18, userInfo.getAppVersion());
                    }
                    stmt.a(19, userInfo.getCreateTime());
                    stmt.a(20, userInfo.getUpdateTime());
                    if (userInfo.getPinyin() == null) {
                        stmt.a(21);
                    } else {
                        stmt.a(21, userInfo.getPinyin());
                    }
                    stmt.a(22, userInfo.getPinyinIndex());
                } else {
                    stmt.a(5);
                    stmt.a(6);
                    stmt.a(7);
                    stmt.a(8);
                    stmt.a(9);
                    stmt.a(10);
                    stmt.a(11);
                    stmt.a(12);
                    stmt.a(13);
                    stmt.a(14);
                    stmt.a(15);
                    stmt.a(16);
                    stmt.a(17);
                    stmt.a(18);
                    stmt.a(19);
                    stmt.a(20);
                    stmt.a(21);
                    stmt.a(22);
                }
                Msg msg = value.message;
                if (msg != null) {
                    if (msg.messageId == null) {
                        stmt.a(23);
                    } else {
                        stmt.a(23, msg.messageId);
                    }
                    stmt.a(24, msg.messageType);
                    if (msg.content == null) {
                        stmt.a(25);
                    } else {
                        stmt.a(25, msg.content);
                    }
                    stmt.a(26, msg.createTime);
                    stmt.a(27, msg.isBlocked ? 1 : 0);
                    if (msg.serverId == null) {
                        stmt.a(28);
                    } else {
                        stmt.a(28, msg.serverId);
                    }
                    if (msg.msgTip == null) {
                        stmt.a(29);
                    } else {
                        stmt.a(29, msg.msgTip);
                    }
                    Msg.Extra ext = msg.ext;
                    if (ext != null) {
                        if (ext.imageUrl == null) {
                            stmt.a(30);
                        } else {
                            stmt.a(30, ext.imageUrl);
                        }
                        if (ext.voiceUrl == null) {
                            stmt.a(31);
                        } else {
                            stmt.a(31, ext.voiceUrl);
                        }
                        if (ext.videoUrl == null) {
                            stmt.a(32);
                        } else {
                            stmt.a(32, ext.videoUrl);
                        }
                        stmt.a(33, ext.duration);
                        stmt.a(34, ext.videoWidth);
                        stmt.a(35, ext.imageWidth);
                        stmt.a(36, ext.imageHeight);
                        stmt.a(37, ext.videoHeight);
                        if (ext.distance == null) {
                            stmt.a(38);
                        } else {
                            stmt.a(38, ext.distance);
                        }
                    } else {
                        stmt.a(30);
                        stmt.a(31);
                        stmt.a(32);
                        stmt.a(33);
                        stmt.a(34);
                        stmt.a(35);
                        stmt.a(36);
                        stmt.a(37);
                        stmt.a(38);
                    }
                } else {
                    stmt.a(23);
                    stmt.a(24);
                    stmt.a(25);
                    stmt.a(26);
                    stmt.a(27);
                    stmt.a(28);
                    stmt.a(29);
                    stmt.a(30);
                    stmt.a(31);
                    stmt.a(32);
                    stmt.a(33);
                    stmt.a(34);
                    stmt.a(35);
                    stmt.a(36);
                    stmt.a(37);
                    stmt.a(38);
                }
                // Position 39 is the WHERE key and takes the same messageId as position 23. This
                // statement therefore never changes a row's msg_messageId. It writes only to rows
                // already carrying that id, and writes nothing when no row does.
                Msg msg2 = value.message;
                if (msg2 != null) {
                    if (msg2.messageId == null) {
                        stmt.a(39);
                    } else {
                        stmt.a(39, msg2.messageId);
                    }
                } else {
                    stmt.a(39);
                }
            }
        };
        this.clearStatement = new ac(database) {
            @Override
            public String a() {
                // Removes every row in AliceMsg, with no filter.
                String _query = "DELETE FROM AliceMsg";
                return _query;
            }
        };
        this.updateTimeStatement = new ac(database) {
            @Override
            public String a() {
                // There is no WHERE clause, so every row in AliceMsg has its updateTime raised by
                // one, whatever its session. In SQL, NULL + 1 is NULL, so rows whose owner columns
                // are all NULL keep them NULL and still read back with a null owner.
                String _query = "UPDATE AliceMsg SET updateTime = updateTime + 1 ";
                return _query;
            }
        };
        this.deleteByIdStatement = new ac(database) {
            @Override
            public String a() {
                String _query = "DELETE FROM AliceMsg WHERE msg_messageId = ?";
                return _query;
            }
        };
    }

    @Override
    public List<Long> insert(AliceMsg... msgs) {
        // database.i() is reached only when the adapter call returns without throwing.
        // database.h() in finally runs on every path, so after a failure it runs without i()
        // having been called.
        database.g();
        try {
            List<Long> _result = insertAdapter.d(msgs);
            database.i();
            return _result;
        } finally {
            database.h();
        }
    }

    @Override
    public List<Long> insertList(List<AliceMsg> msgs) {
        // Same bracket as insert, taking a List instead of varargs.
        database.g();
        try {
            List<Long> _result = insertAdapter.c(msgs);
            database.i();
            return _result;
        } finally {
            database.h();
        }
    }

    @Override
    public void delete(AliceMsg msg) {
        // Same bracket as insert. The adapter matches on the message's msg_messageId.
        database.g();
        try {
            deleteAdapter.a(msg);
            database.i();
        } finally {
            database.h();
        }
    }

    @Override
    public int update(AliceMsg... channels) {
        database.g();
        try {
            // Starts at zero and takes the adapter's count for the whole array.
            int _result = 0;
            _result += updateAdapter.a(channels);
            database.i();
            return _result;
        } finally {
            database.h();
        }
    }

    @Override
    public void saveWithMessageId(AliceMsg msg, String id) {
        database.g();
        try {
            // The superclass steps run between the same g(), i() and h() calls as the other
            // writes. i() follows them only if none of them throws.
            super.saveWithMessageId(msg, id);
            database.i();
        } finally {
            database.h();
        }
    }

    @Override
    public void deleteAll() {
        // The statement is taken before g() and passed back through clearStatement.a in finally,
        // after h(). That happens on every path, including a failed run.
        i stmt = clearStatement.c();
        database.g();
        try {
            stmt.c();
            database.i();
        } finally {
            database.h();
            clearStatement.a(stmt);
        }
    }

    @Override
    public void incrementUpdateTime() {
        // Same take, run and pass-back order as deleteAll.
        i stmt = updateTimeStatement.c();
        database.g();
        try {
            stmt.c();
            database.i();
        } finally {
            database.h();
            updateTimeStatement.a(stmt);
        }
    }

    @Override
    public void deleteByMessageId(String messageId) {
        // Same order as deleteAll. The id is bound inside the try, so a failure while binding
        // still reaches the pass-back in finally.
        i stmt = deleteByIdStatement.c();
        database.g();
        try {
            // A null messageId takes the one-argument path. Otherwise the id is bound at position
            // 1.
            if (messageId == null) {
                stmt.a(1);
            } else {
                stmt.a(1, messageId);
            }
            stmt.c();
            database.i();
        } finally {
            database.h();
            deleteByIdStatement.a(stmt);
        }
    }

    @Override
    public k_2<List<AliceMsg>> getMessagesBySessionId(long sessionId) {
        // Ascending msg_createTime, so the list runs oldest first by message time. Rows with equal
        // times come back in no fixed order. The 1 is the number of placeholders in the query.
        final z _statement = z.a("SELECT * FROM AliceMsg WHERE sessionId = ? ORDER BY msg_createTime", 1);
        _statement.a(1, sessionId);
        // The table array names the one table the query reads. Keep it in step with the FROM
        // clause if the query changes.
        return ab.a(database, new String[]{"AliceMsg"}, new Callable<List<AliceMsg>>() {
            @Override
            public List<AliceMsg> call() throws Exception {
                // The statement is bound once, outside call(), so every run of call() reads with
                // the same sessionId.
                Cursor _cursor = database.a(_statement);
                try {
                    // Column positions are looked up by name once per run, before the loop.
                    // getColumnIndexOrThrow throws IllegalArgumentException when a column is
                    // missing, so renaming a field without the matching schema change fails here.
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
                    // Sized to the row count so the list is not regrown while it fills.
                    List<AliceMsg> _result = new ArrayList<AliceMsg>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final UserInfo _result1;
                        final long sessioId_result = _cursor.getLong(_cursorIndexOfSessionId);
                        // The owner is rebuilt as null only when all eighteen owner columns,
                        // userId through mPinyinIndex, are NULL. If any one of them holds a value,
                        // a UserInfo is built from all eighteen. This pairs with the insert and
                        // update binders, which send positions 5 to 22 down the one-argument path
                        // when owner is null.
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
                        // Extra is left null only when all nine columns from msg_imageUrl to
                        // msg_distance are NULL. This matches the binders, which send positions 30
                        // to 38 down the one-argument path when ext is null.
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
                        // Msg is always built here, unlike owner and Extra. A row stored with a
                        // null message therefore reads back with a non-null Msg whose fields come
                        // from the msg_ columns.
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
                        // state, chatroomId and updateCount are not constructor arguments, so they
                        // are set after the object is built.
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

            // _statement is reused by every run of call(), so its c() is left to finalize instead
            // of following the cursor close.
            @Override
            protected void finalize() {
                _statement.c();
            }
        });
    }

    @Override
    public long getLatestCreateTime(long sessionId) {
        // MAX over a session with no rows still yields a single row holding NULL, so moveToFirst
        // succeeds in that case too.
        final z _statement = z.a("SELECT MAX(msg_createTime) FROM AliceMsg WHERE sessionId = ?", 1);
        _statement.a(1, sessionId);
        Cursor _cursor = database.a(_statement);
        try {
            // 0 is returned only if the cursor has no first row.
            long _result = 0;
            if(_cursor.moveToFirst()) {
                _result = _cursor.getLong(0);
            }
            return _result;
        } finally {
            _cursor.close();
            // The cursor is closed first, then c() is called on the statement. Both sit in
            // finally, so they run even when reading throws.
            _statement.c();
        }
    }

    @Override
    public AliceMsg getLatestMessage(long sessionId) {
        // Only the first row under this ORDER BY is read.
        final z _statement = z.a("SELECT * FROM AliceMsg WHERE sessionId = ? ORDER BY msg_createTime LIMIT 1", 1);
        _statement.a(1, sessionId);
        Cursor _cursor = database.a(_statement);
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
            // Stays null when the session has no rows.
            AliceMsg _result = null;
            if(_cursor.moveToFirst()) {
                final UserInfo _result1;
                final long sessionId_result = _cursor.getLong(_cursorIndexOfSessionId);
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
            _cursor.close();
            _statement.c();
        }
    }
}
