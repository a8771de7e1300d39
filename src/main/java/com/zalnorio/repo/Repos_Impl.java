/*
 * Provides the concrete Room database behind Repos: it builds the SQLite open helper for the file
 * and hands out one cached object per DAO. createOpenHelper wraps a RoomOpenHelper delegate that
 * creates and drops the four tables, checks the file against an expected schema, and sets up each
 * opened connection. Room calls createAllTables for a new file, validateMigration once a migration
 * has run, and onOpen on every open. The DAO getters build each implementation with this database
 * on first use and keep it in a volatile field. The CREATE statements, the expected TableInfo, the
 * identity string and the tracker's table list describe the same four-table schema and must change
 * together.
 */
package com.zalnorio.repo;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import com.zalnorio.repo.dao.AliceMsgDao;
import com.zalnorio.repo.dao.AliceSessionDao;
import com.zalnorio.repo.dao.LocationHistoryDao;
import com.zalnorio.repo.dao.LocationHistoryDaoImpl;
import com.zalnorio.repo.dao.MessageDaoImpl;
import com.zalnorio.repo.dao.SessionDao;
import com.zalnorio.repo.dao.UserDao;
import com.zalnorio.repo.dao.UserInfoDao;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

public class Repos_Impl extends Repos {
  /**
   * Each DAO field starts null and is assigned once by its getter under the lock; volatile makes
   * the unlocked first read see a fully built object, never a half-published one.
   */
  private volatile UserDao _userDao;

  private volatile AliceSessionDao _aliceSessionDao;

  private volatile AliceMsgDao _aliceMsgDao;

  private volatile LocationHistoryDao _locationHistoryDao;

  /**
   * Room calls this once while initialising the database with the builder's configuration; the
   * returned helper opens the file only when a connection is first requested, and that is when the
   * delegate's callbacks below run.
   */
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration _configuration) {
    // The 1 is the schema version the file is opened at. If the stored version differs, Room looks
    // for a migration; Repos registers none, so its destructive fallback drops and recreates the
    // tables instead and stored rows are lost.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(_configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Every column, type and NOT NULL flag here must match the expected TableInfo built in
        // validateMigration(), or opening fails with IllegalStateException.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `users` (`userId` INTEGER NOT NULL, `aliceId` TEXT, `mobile` TEXT, `loginType` TEXT, `nick` TEXT, `avatar` TEXT, `sex` INTEGER NOT NULL, `desc` TEXT, `age` INTEGER NOT NULL, `constellation` TEXT, `relation` INTEGER NOT NULL, `birthday` INTEGER NOT NULL, `serialnumber` TEXT, `appVersion` TEXT, `createTime` INTEGER NOT NULL, `updateTime` INTEGER NOT NULL, `mPinyin` TEXT, `mPinyinIndex` INTEGER NOT NULL, PRIMARY KEY(`userId`))");
        // Unlike the table statements this has no IF NOT EXISTS, so it relies on running only
        // against a file without the index: a fresh create, or after dropAllTables, whose DROP
        // TABLE removes the table's indexes too.
        _db.execSQL("CREATE  INDEX `index_users_nick` ON `users` (`nick`)");
        // id is the primary key that AliceMsg.sessionId references; every column except the three
        // text ones is NOT NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `AliceSession` (`sessionType` INTEGER NOT NULL, `id` INTEGER NOT NULL, `sessionName` TEXT, `desc` TEXT, `avatar` TEXT, `unreadCount` INTEGER NOT NULL, `lastTime` INTEGER NOT NULL, `lastReadTime` INTEGER NOT NULL, `cursor` INTEGER NOT NULL, `sex` INTEGER NOT NULL, `sessionGroup` INTEGER NOT NULL, `tempSession` INTEGER NOT NULL, `lastMsgType` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Messages carry a copy of the users columns, all nullable here, plus their own fields
        // under the msg_ prefix, keyed by the text msg_messageId. Deleting a session deletes its
        // messages, and inserting a message whose sessionId matches no session fails, but only on
        // connections where onOpen has enabled foreign keys.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `AliceMsg` (`sessionId` INTEGER NOT NULL, `state` INTEGER NOT NULL, `chatroomId` TEXT, `updateCount` INTEGER NOT NULL, `userId` INTEGER, `aliceId` TEXT, `mobile` TEXT, `loginType` TEXT, `nick` TEXT, `avatar` TEXT, `sex` INTEGER, `desc` TEXT, `age` INTEGER, `constellation` TEXT, `relation` INTEGER, `birthday` INTEGER, `serialnumber` TEXT, `appVersion` TEXT, `createTime` INTEGER, `updateTime` INTEGER, `mPinyin` TEXT, `mPinyinIndex` INTEGER, `msg_messageId` TEXT NOT NULL, `msg_messageType` INTEGER NOT NULL, `msg_content` TEXT, `msg_createTime` INTEGER NOT NULL, `msg_isBlocked` INTEGER NOT NULL, `msg_serverId` TEXT, `msg_msgTip` TEXT, `msg_imageUrl` TEXT, `msg_voiceUrl` TEXT, `msg_videoUrl` TEXT, `msg_duration` INTEGER, `msg_videoWidth` INTEGER, `msg_imageWidth` INTEGER, `msg_imageHeight` INTEGER, `msg_videoHeight` INTEGER, `msg_distance` TEXT, PRIMARY KEY(`msg_messageId`), FOREIGN KEY(`sessionId`) REFERENCES `AliceSession`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // Indexes the child column of the foreign key, so cascades from AliceSession and lookups
        // by session need not scan the whole message table.
        _db.execSQL("CREATE  INDEX `index_AliceMsg_sessionId` ON `AliceMsg` (`sessionId`)");
        // AUTOINCREMENT makes SQLite hand out ids above any ever used, even after rows are
        // deleted, tracking them in sqlite_sequence.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `LocationHistory` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `historyPrimary` TEXT, `address` TEXT, `city` TEXT, `distric` TEXT, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL)");
        // room_master_table is not an entity table and dropAllTables never drops it; it holds the
        // identity string that Room checks each time the file is opened.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on a fixed row id keeps a single row, overwritten whenever the tables
        // are recreated. The string must equal the one passed to RoomOpenHelper after the
        // delegate, or opening throws.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"ebeb02c6e8de84dedf84b3cd3d57dc61\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the four entity tables are dropped; the next createAllTables rebuilds them and
        // rewrites the identity row.
        _db.execSQL("DROP TABLE IF EXISTS `users`");
        _db.execSQL("DROP TABLE IF EXISTS `AliceSession`");
        _db.execSQL("DROP TABLE IF EXISTS `AliceMsg`");
        _db.execSQL("DROP TABLE IF EXISTS `LocationHistory`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Runs the builder's callbacks only when the file is first created; the null check covers
        // a build with no callbacks added.
        if (Repos_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = Repos_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            Repos_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set before anything else so the tracker setup and the callbacks below see
        // this connection.
        Repos_Impl.this.mDatabase = _db;
        // SQLite keeps foreign key enforcement off by default and per connection, so it is
        // switched on at every open; without it the CASCADE on AliceMsg does nothing.
        _db.execSQL("PRAGMA foreign_keys = ON");
        // Sets up change tracking on this connection for the tables listed in
        // createInvalidationTracker, before any onOpen callback runs.
        Repos_Impl.this.internalInitInvalidationTracker(_db);
        if (Repos_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = Repos_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            Repos_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Runs after a migration; a failure here stops the open rather than letting DAOs work
      // against a schema that differs from the one created above.
      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // TableInfo.Column takes name, affinity, NOT NULL flag and primary key position, so userId
        // is INTEGER, NOT NULL, position 1, and aliceId is TEXT, nullable, 0. Each map's capacity
        // equals its table's column count, 18 here.
        final HashMap<String, TableInfo.Column> _columnsUsers = new HashMap<String, TableInfo.Column>(18);
        _columnsUsers.put("userId", new TableInfo.Column("userId", "INTEGER", true, 1));
        _columnsUsers.put("aliceId", new TableInfo.Column("aliceId", "TEXT", false, 0));
        _columnsUsers.put("mobile", new TableInfo.Column("mobile", "TEXT", false, 0));
        _columnsUsers.put("loginType", new TableInfo.Column("loginType", "TEXT", false, 0));
        _columnsUsers.put("nick", new TableInfo.Column("nick", "TEXT", false, 0));
        _columnsUsers.put("avatar", new TableInfo.Column("avatar", "TEXT", false, 0));
        _columnsUsers.put("sex", new TableInfo.Column("sex", "INTEGER", true, 0));
        _columnsUsers.put("desc", new TableInfo.Column("desc", "TEXT", false, 0));
        _columnsUsers.put("age", new TableInfo.Column("age", "INTEGER", true, 0));
        _columnsUsers.put("constellation", new TableInfo.Column("constellation", "TEXT", false, 0));
        _columnsUsers.put("relation", new TableInfo.Column("relation", "INTEGER", true, 0));
        _columnsUsers.put("birthday", new TableInfo.Column("birthday", "INTEGER", true, 0));
        _columnsUsers.put("serialnumber", new TableInfo.Column("serialnumber", "TEXT", false, 0));
        _columnsUsers.put("appVersion", new TableInfo.Column("appVersion", "TEXT", false, 0));
        _columnsUsers.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0));
        _columnsUsers.put("updateTime", new TableInfo.Column("updateTime", "INTEGER", true, 0));
        _columnsUsers.put("mPinyin", new TableInfo.Column("mPinyin", "TEXT", false, 0));
        _columnsUsers.put("mPinyinIndex", new TableInfo.Column("mPinyinIndex", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUsers = new HashSet<TableInfo.ForeignKey>(0);
        // users expects no foreign keys and one non-unique index on nick, matching the CREATE
        // INDEX above.
        final HashSet<TableInfo.Index> _indicesUsers = new HashSet<TableInfo.Index>(1);
        _indicesUsers.add(new TableInfo.Index("index_users_nick", false, Arrays.asList("nick")));
        final TableInfo _infoUsers = new TableInfo("users", _columnsUsers, _foreignKeysUsers, _indicesUsers);
        final TableInfo _existingUsers = TableInfo.read(_db, "users");
        // The description read from the file is compared with the expected one; a mismatch throws
        // at once, so later tables go unchecked, and the message shows both sides.
        if (! _infoUsers.equals(_existingUsers)) {
          throw new IllegalStateException("Migration didn't properly handle users(com.zalnorio.service.response.UserInfo).\n"
                  + " Expected:\n" + _infoUsers + "\n"
                  + " Found:\n" + _existingUsers);
        }
        // AliceSession expects 13 columns, no foreign keys and no indexes; id is its only key
        // column.
        final HashMap<String, TableInfo.Column> _columnsAliceSession = new HashMap<String, TableInfo.Column>(13);
        _columnsAliceSession.put("sessionType", new TableInfo.Column("sessionType", "INTEGER", true, 0));
        _columnsAliceSession.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsAliceSession.put("sessionName", new TableInfo.Column("sessionName", "TEXT", false, 0));
        _columnsAliceSession.put("desc", new TableInfo.Column("desc", "TEXT", false, 0));
        _columnsAliceSession.put("avatar", new TableInfo.Column("avatar", "TEXT", false, 0));
        _columnsAliceSession.put("unreadCount", new TableInfo.Column("unreadCount", "INTEGER", true, 0));
        _columnsAliceSession.put("lastTime", new TableInfo.Column("lastTime", "INTEGER", true, 0));
        _columnsAliceSession.put("lastReadTime", new TableInfo.Column("lastReadTime", "INTEGER", true, 0));
        _columnsAliceSession.put("cursor", new TableInfo.Column("cursor", "INTEGER", true, 0));
        _columnsAliceSession.put("sex", new TableInfo.Column("sex", "INTEGER", true, 0));
        _columnsAliceSession.put("sessionGroup", new TableInfo.Column("sessionGroup", "INTEGER", true, 0));
        _columnsAliceSession.put("tempSession", new TableInfo.Column("tempSession", "INTEGER", true, 0));
        _columnsAliceSession.put("lastMsgType", new TableInfo.Column("lastMsgType", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAliceSession = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAliceSession = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAliceSession = new TableInfo("AliceSession", _columnsAliceSession, _foreignKeysAliceSession, _indicesAliceSession);
        final TableInfo _existingAliceSession = TableInfo.read(_db, "AliceSession");
        if (! _infoAliceSession.equals(_existingAliceSession)) {
          throw new IllegalStateException("Migration didn't properly handle AliceSession(com.zalnorio.repo.entity.AliceSession).\n"
                  + " Expected:\n" + _infoAliceSession + "\n"
                  + " Found:\n" + _existingAliceSession);
        }
        // Here the copied user columns are expected nullable, unlike their NOT NULL counterparts
        // in users, while msg_messageId is the key at position 1.
        final HashMap<String, TableInfo.Column> _columnsAliceMsg = new HashMap<String, TableInfo.Column>(38);
        _columnsAliceMsg.put("sessionId", new TableInfo.Column("sessionId", "INTEGER", true, 0));
        _columnsAliceMsg.put("state", new TableInfo.Column("state", "INTEGER", true, 0));
        _columnsAliceMsg.put("chatroomId", new TableInfo.Column("chatroomId", "TEXT", false, 0));
        _columnsAliceMsg.put("updateCount", new TableInfo.Column("updateCount", "INTEGER", true, 0));
        _columnsAliceMsg.put("userId", new TableInfo.Column("userId", "INTEGER", false, 0));
        _columnsAliceMsg.put("aliceId", new TableInfo.Column("aliceId", "TEXT", false, 0));
        _columnsAliceMsg.put("mobile", new TableInfo.Column("mobile", "TEXT", false, 0));
        _columnsAliceMsg.put("loginType", new TableInfo.Column("loginType", "TEXT", false, 0));
        _columnsAliceMsg.put("nick", new TableInfo.Column("nick", "TEXT", false, 0));
        _columnsAliceMsg.put("avatar", new TableInfo.Column("avatar", "TEXT", false, 0));
        _columnsAliceMsg.put("sex", new TableInfo.Column("sex", "INTEGER", false, 0));
        _columnsAliceMsg.put("desc", new TableInfo.Column("desc", "TEXT", false, 0));
        _columnsAliceMsg.put("age", new TableInfo.Column("age", "INTEGER", false, 0));
        _columnsAliceMsg.put("constellation", new TableInfo.Column("constellation", "TEXT", false, 0));
        _columnsAliceMsg.put("relation", new TableInfo.Column("relation", "INTEGER", false, 0));
        _columnsAliceMsg.put("birthday", new TableInfo.Column("birthday", "INTEGER", false, 0));
        _columnsAliceMsg.put("serialnumber", new TableInfo.Column("serialnumber", "TEXT", false, 0));
        _columnsAliceMsg.put("appVersion", new TableInfo.Column("appVersion", "TEXT", false, 0));
        _columnsAliceMsg.put("createTime", new TableInfo.Column("createTime", "INTEGER", false, 0));
        _columnsAliceMsg.put("updateTime", new TableInfo.Column("updateTime", "INTEGER", false, 0));
        _columnsAliceMsg.put("mPinyin", new TableInfo.Column("mPinyin", "TEXT", false, 0));
        _columnsAliceMsg.put("mPinyinIndex", new TableInfo.Column("mPinyinIndex", "INTEGER", false, 0));
        _columnsAliceMsg.put("msg_messageId", new TableInfo.Column("msg_messageId", "TEXT", true, 1));
        _columnsAliceMsg.put("msg_messageType", new TableInfo.Column("msg_messageType", "INTEGER", true, 0));
        _columnsAliceMsg.put("msg_content", new TableInfo.Column("msg_content", "TEXT", false, 0));
        _columnsAliceMsg.put("msg_createTime", new TableInfo.Column("msg_createTime", "INTEGER", true, 0));
        _columnsAliceMsg.put("msg_isBlocked", new TableInfo.Column("msg_isBlocked", "INTEGER", true, 0));
        _columnsAliceMsg.put("msg_serverId", new TableInfo.Column("msg_serverId", "TEXT", false, 0));
        _columnsAliceMsg.put("msg_msgTip", new TableInfo.Column("msg_msgTip", "TEXT", false, 0));
        _columnsAliceMsg.put("msg_imageUrl", new TableInfo.Column("msg_imageUrl", "TEXT", false, 0));
        _columnsAliceMsg.put("msg_voiceUrl", new TableInfo.Column("msg_voiceUrl", "TEXT", false, 0));
        _columnsAliceMsg.put("msg_videoUrl", new TableInfo.Column("msg_videoUrl", "TEXT", false, 0));
        _columnsAliceMsg.put("msg_duration", new TableInfo.Column("msg_duration", "INTEGER", false, 0));
        _columnsAliceMsg.put("msg_videoWidth", new TableInfo.Column("msg_videoWidth", "INTEGER", false, 0));
        _columnsAliceMsg.put("msg_imageWidth", new TableInfo.Column("msg_imageWidth", "INTEGER", false, 0));
        _columnsAliceMsg.put("msg_imageHeight", new TableInfo.Column("msg_imageHeight", "INTEGER", false, 0));
        _columnsAliceMsg.put("msg_videoHeight", new TableInfo.Column("msg_videoHeight", "INTEGER", false, 0));
        _columnsAliceMsg.put("msg_distance", new TableInfo.Column("msg_distance", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAliceMsg = new HashSet<TableInfo.ForeignKey>(1);
        // Arguments are the parent table, the ON DELETE action, the ON UPDATE action, then the
        // child and parent columns, mirroring the FOREIGN KEY clause in createAllTables.
        _foreignKeysAliceMsg.add(new TableInfo.ForeignKey("AliceSession", "CASCADE", "NO ACTION",Arrays.asList("sessionId"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesAliceMsg = new HashSet<TableInfo.Index>(1);
        // Mirrors index_AliceMsg_sessionId: non-unique, on sessionId alone.
        _indicesAliceMsg.add(new TableInfo.Index("index_AliceMsg_sessionId", false, Arrays.asList("sessionId")));
        final TableInfo _infoAliceMsg = new TableInfo("AliceMsg", _columnsAliceMsg, _foreignKeysAliceMsg, _indicesAliceMsg);
        final TableInfo _existingAliceMsg = TableInfo.read(_db, "AliceMsg");
        if (! _infoAliceMsg.equals(_existingAliceMsg)) {
          throw new IllegalStateException("Migration didn't properly handle AliceMsg(com.zalnorio.service.response.AliceMsg).\n"
                  + " Expected:\n" + _infoAliceMsg + "\n"
                  + " Found:\n" + _existingAliceMsg);
        }
        // LocationHistory expects 7 columns, with id as the key and latitude and longitude as REAL
        // and NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsLocationHistory = new HashMap<String, TableInfo.Column>(7);
        _columnsLocationHistory.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsLocationHistory.put("historyPrimary", new TableInfo.Column("historyPrimary", "TEXT", false, 0));
        _columnsLocationHistory.put("address", new TableInfo.Column("address", "TEXT", false, 0));
        _columnsLocationHistory.put("city", new TableInfo.Column("city", "TEXT", false, 0));
        _columnsLocationHistory.put("distric", new TableInfo.Column("distric", "TEXT", false, 0));
        _columnsLocationHistory.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0));
        _columnsLocationHistory.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLocationHistory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLocationHistory = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLocationHistory = new TableInfo("LocationHistory", _columnsLocationHistory, _foreignKeysLocationHistory, _indicesLocationHistory);
        final TableInfo _existingLocationHistory = TableInfo.read(_db, "LocationHistory");
        if (! _infoLocationHistory.equals(_existingLocationHistory)) {
          throw new IllegalStateException("Migration didn't properly handle LocationHistory(com.zalnorio.repo.entity.LocationHistory).\n"
                  + " Expected:\n" + _infoLocationHistory + "\n"
                  + " Found:\n" + _existingLocationHistory);
        }
      }
    }, "ebeb02c6e8de84dedf84b3cd3d57dc61");
    // Builds the helper from the configuration's factory with the database file name and the
    // callback above, so every open goes through the delegate.
    final SupportSQLiteOpenHelper.Configuration _sqlBuilder = SupportSQLiteOpenHelper.Configuration.builder(_configuration.context).name(_configuration.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = _configuration.sqliteOpenHelperFactory.create(_sqlBuilder);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Lists the tables whose changes observers can be told about; a table created above but
    // missing here could not be observed.
    return new InvalidationTracker(this, "users","AliceSession","AliceMsg","LocationHistory");
  }

  /**
   * The first, unlocked read returns an existing DAO without locking; the second check, under the
   * lock on this database, lets only one of several concurrent first callers build the
   * UserInfoDao.
   */
  @Override
  public UserDao userDao() {
    if (_userDao != null) {
      return _userDao;
    } else {
      synchronized(this) {
        if(_userDao == null) {
          _userDao = new UserInfoDao(this);
        }
        return _userDao;
      }
    }
  }

  /**
   * Same once-only creation as userDao, building a single SessionDao.
   */
  @Override
  public AliceSessionDao sessionDao() {
    if (_aliceSessionDao != null) {
      return _aliceSessionDao;
    } else {
      synchronized(this) {
        if(_aliceSessionDao == null) {
          _aliceSessionDao = new SessionDao(this);
        }
        return _aliceSessionDao;
      }
    }
  }

  /**
   * Same pattern, building a single MessageDaoImpl.
   */
  @Override
  public AliceMsgDao msgDao() {
    if (_aliceMsgDao != null) {
      return _aliceMsgDao;
    } else {
      synchronized(this) {
        if(_aliceMsgDao == null) {
          _aliceMsgDao = new MessageDaoImpl(this);
        }
        return _aliceMsgDao;
      }
    }
  }

  /**
   * Same pattern, building a single LocationHistoryDaoImpl.
   */
  @Override
  public LocationHistoryDao historyDao() {
    if (_locationHistoryDao != null) {
      return _locationHistoryDao;
    } else {
      synchronized(this) {
        if(_locationHistoryDao == null) {
          _locationHistoryDao = new LocationHistoryDaoImpl(this);
        }
        return _locationHistoryDao;
      }
    }
  }

}
