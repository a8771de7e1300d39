/*
 * Room DAO for chat sessions keyed by sessionGroup and sessionType. The public wrappers fix the
 * group to SessionKind.DEFAULT_TYPE and pass through to package-private queries. getOrInsert looks
 * a session up by group and id, and inserts it only when absent. It does this in one transaction
 * and is synchronized on the DAO instance. Unread totals come from SUM queries, either read once
 * or observed as Flowables.
 */
package com.zalnorio.repo.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Transaction;
import android.arch.persistence.room.Update;

import io.reactivex.Flowable;

import com.zalnorio.repo.entity.AliceSession;

import java.util.List;

@Dao
abstract public class AliceSessionDao {
    /**
     * get session from database, or insert if missing
     */
    @Transaction
    public synchronized AliceSession getOrInsert(AliceSession thisSession) {
        // The lookup uses thisSession.viewType as the group, so a session stored under another
        // group with the same id is not found here, and the insert below runs.
        AliceSession aliceSession = getSessionByGroupAndId(thisSession.viewType, thisSession.targetId);
        if (aliceSession != null) {
            return aliceSession;
        }

        insert(thisSession);
        // The argument itself is returned; the row id produced by insert is not written back into
        // it.
        return thisSession;
    }

    /**
     * Only non-temporary sessions (tempSession = 0) are included, newest lastTime first.
     */
    public Flowable<List<AliceSession>> getSessionsByType(int sessionType) {
        return getSessionsByGroupAndType(AliceSession.SessionKind.DEFAULT_TYPE, sessionType);
    }

    public long getMinLastTimeByType(int sessionType) {
        // Unlike getSessionsByType, this minimum also counts temporary sessions.
        return getMinLastTime(AliceSession.SessionKind.DEFAULT_TYPE, sessionType);
    }

    @Query("SELECT * FROM AliceSession WHERE sessionGroup = :groupType AND sessionType = :sessionType AND tempSession = 0 ORDER BY lastTime DESC")
    abstract Flowable<List<AliceSession>> getSessionsByGroupAndType(int groupType, int sessionType);

    @Query("SELECT * FROM AliceSession WHERE sessionGroup = :groupType AND id = :sessionId LIMIT 1")
    abstract public AliceSession getSessionByGroupAndId(int groupType, long sessionId);

    @Query("SELECT * FROM AliceSession WHERE id = :sessionId LIMIT 1")
    abstract public AliceSession getSessionById(long sessionId);

    @Query("SELECT MIN(lastTime) FROM AliceSession WHERE sessionGroup = :sessionGroupType AND sessionType = :sessionType")
    abstract long getMinLastTime(int sessionGroupType, int sessionType);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract public List<Long> insert(AliceSession... session);

    @Query("DELETE FROM AliceSession")
    abstract public void deleteAll();

    @Delete
    abstract public int delete(AliceSession... aliceSession);

    @Update
    abstract public int update(AliceSession thisSession);

    /**
     * IGNORE, unlike insert's REPLACE: a row whose key already exists is skipped and gets -1 in
     * the returned list.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    public abstract List<Long> insertList(List<AliceSession> sessions);

    @Query("SELECT * FROM AliceSession WHERE sessionGroup = :groupType AND sessionType = :sessionType ORDER BY lastTime DESC LIMIT 1")
    abstract AliceSession getLatestSessionByGroupAndType(int groupType, int sessionType);

    public int getUnreadCountGroup20() {
        // Also filters on sessionType 0, while the observe queries below sum every session type in
        // their group.
        return getUnreadCountByGroupAndType(AliceSession.SessionKind.DEFAULT_TYPE, 0);
    }

    @Query("SELECT SUM(unreadCount) FROM AliceSession WHERE sessionGroup = :sessionGroup AND sessionType = :sessionType")
    abstract int getUnreadCountByGroupAndType(int sessionGroup, int sessionType);

    /**
     * SUM gives NULL in SQL when no row matches.
     */
    @Query("SELECT SUM(unreadCount) FROM AliceSession WHERE sessionGroup = 20")
    abstract public Flowable<Integer> observeUnreadCountGroup20();

    @Query("SELECT SUM(unreadCount) FROM AliceSession WHERE sessionGroup = 10")
    abstract public Flowable<Integer> observeUnreadCountGroup10();

    public AliceSession getLatestSession() {
        return getLatestSessionByGroupAndType(AliceSession.SessionKind.DEFAULT_TYPE, 0);
    }
}
