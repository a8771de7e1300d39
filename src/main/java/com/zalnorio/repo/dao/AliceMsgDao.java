/*
 * Room DAO for AliceMsg rows, offering a message stream per session, latest-message lookups and
 * insert, update and delete calls. saveWithMessageId chains the delete and insert calls inside one
 * transaction.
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

import com.zalnorio.service.response.AliceMsg;

import java.util.List;

@Dao
abstract public class AliceMsgDao {

    /**
     * replaces the stored message with the same message under a new message id
     */
    @Transaction
    public void saveWithMessageId(AliceMsg msg, String newMsgId) {
        // The delete runs before the id is reassigned, so it matches the row as stored; because of
        // @Transaction, a failing insert also undoes this delete.
        delete(msg);
        // This mutates the caller's object, so msg keeps the new id after the call returns.
        msg.message.messageId = newMsgId;
        insert(msg);
    }

    /**
     * The Flowable emits the full list again whenever the AliceMsg table changes, oldest
     * msg_createTime first.
     */
    @Query("SELECT * FROM AliceMsg WHERE sessionId = :sessionId ORDER BY msg_createTime")
    abstract public Flowable<List<AliceMsg>> getMessagesBySessionId(long sessionId);

    /**
     * Returns the new row ids in the same order as the arguments.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract public List<Long> insert(AliceMsg... msg);

    @Query("DELETE FROM AliceMsg")
    abstract public void deleteAll();

    @Delete
    abstract public void delete(AliceMsg msg);

    @Query("DELETE FROM AliceMsg WHERE msg_messageId = :id")
    abstract public void deleteByMessageId(String id);

    @Query("SELECT MAX(msg_createTime) FROM AliceMsg WHERE sessionId = :id")
    abstract public long getLatestCreateTime(long id);

    @Query("SELECT * FROM AliceMsg WHERE sessionId = :id ORDER BY msg_createTime DESC LIMIT 1")
    abstract public AliceMsg getLatestMessage(long id);

    /**
     * No WHERE clause, so every row is touched and any Flowable query on AliceMsg re-emits.
     */
    @Query("UPDATE AliceMsg SET updateTime = updateTime + 1 ")
    abstract public void incrementUpdateTime();

    @Update
    abstract public int update(AliceMsg... msg);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract List<Long> insertList(List<AliceMsg> sessions);
}
