/*
 * Declares Room data access for the users table: inserts that overwrite on key conflict, deletes,
 * nick searches, and Flowable lists sorted by nick. Room supplies the abstract methods' bodies.
 * searchByNick is the only concrete method, and it wraps a plain key into a LIKE pattern.
 */
package com.zalnorio.repo.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import io.reactivex.Flowable;

import com.zalnorio.service.response.UserInfo;

import java.util.List;

@Dao
public abstract class UserDao {

    @Delete
    public abstract void delete(UserInfo... users);

    /**
     * REPLACE: a user whose primary key already exists is
     * overwritten.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insert(UserInfo... userInfoList);

    /**
     * Returns one row id per user, in list order.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract List<Long> insertAll(List<UserInfo> userInfoList);

    @Query("SELECT * FROM users WHERE nick LIKE :keyWord")
    public abstract List<UserInfo> queryByNickPattern(String keyWord);

    @Query("DELETE FROM users")
    public abstract void deleteAll();

    @Query("SELECT * FROM users ORDER BY nick")
    public abstract Flowable<List<UserInfo>> getAllUsers();

    /**
     * Keeps users whose relation is at least relationType, so a larger argument keeps fewer rows.
     */
    @Query("SELECT * FROM users WHERE relation >= :relationType  ORDER BY nick")
    public abstract Flowable<List<UserInfo>> getUsersByRelation(int relationType);

    // Matches nicks that contain the key anywhere.
    public List<UserInfo> searchByNick(String key) {
        // Example: key "an" becomes "%an%". Any % or _ inside key keeps its LIKE wildcard meaning.
        return queryByNickPattern("%" + key + "%");
    }
}
