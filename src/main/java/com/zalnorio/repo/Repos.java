/*
 * Declares the Room database over four entity tables and hands out one process-wide instance with
 * its four DAOs. Room.databaseBuilder finds the concrete subclass at runtime, and clearAll empties
 * the tables through those DAOs.
 */
package com.zalnorio.repo;

import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.Database;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;

import com.zalnorio.App;
import com.zalnorio.repo.dao.AliceMsgDao;
import com.zalnorio.repo.dao.AliceSessionDao;
import com.zalnorio.repo.dao.LocationHistoryDao;
import com.zalnorio.repo.dao.UserDao;
import com.zalnorio.repo.entity.AddressEntity;
import com.zalnorio.repo.entity.AliceSession;
import com.zalnorio.service.response.AliceMsg;
import com.zalnorio.service.response.UserInfo;

@Database(entities = {UserInfo.class, AliceSession.class, AliceMsg.class, AddressEntity.class}, version = 1)
public abstract class Repos extends RoomDatabase {

    private static Repos instance;
    private static final Object lock = new Object();

    public abstract UserDao userDao();

    public abstract AliceSessionDao sessionDao();

    public abstract AliceMsgDao msgDao();

    public abstract LocationHistoryDao historyDao();

    // The lock makes only the first caller build the database; later callers get the same object.
    // No migrations are added, so with fallbackToDestructiveMigration a version change drops and
    // recreates the tables and stored rows are lost.
    public static Repos getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = Room.databaseBuilder(App.getAppContext(), Repos.class, "alice.db").fallbackToDestructiveMigration().build();
            }
            return instance;
        }
    }

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        return null;
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        return null;
    }

    // Each delete runs on its own, not in one transaction. With foreign keys on, deleting sessions
    // also cascades to their messages.
    public void clearAll() {
        userDao().deleteAll();
        sessionDao().deleteAll();
        msgDao().deleteAll();
        historyDao().deleteAll();
    }

}
