/*
 * Room DAO declaring the LocationHistory operations on AddressEntity rows; LocationHistoryDaoImpl
 * gives the bodies, and getAll lists the highest id first.
 */
package com.zalnorio.repo.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import com.zalnorio.repo.entity.AddressEntity;

import java.util.List;

import static android.arch.persistence.room.OnConflictStrategy.REPLACE;

@Dao
abstract public class LocationHistoryDao {
    @Query("DELETE FROM LocationHistory")
    public abstract void deleteAll();

    @Query("SELECT *FROM LocationHistory ORDER BY id desc")
    public abstract List<AddressEntity> getAll();

    /**
     * REPLACE makes an entity whose id already exists overwrite that row.
     */
    @Insert(onConflict = REPLACE)
    public abstract void insert(AddressEntity...addressEntities);

    @Update
    public abstract void update(AddressEntity...addressEntity);

    @Delete
    public abstract void delete(AddressEntity...addressEntities);
}
