/*
 * Room-style implementation of LocationHistoryDao built on one RoomDatabase. The constructor
 * builds the statement adapters once, and every call reuses them. Each write wraps its adapter
 * call in a transaction that commits only if setTransactionSuccessful is reached. getAll maps each
 * cursor row into an AddressEntity. In every SQL string, column order must match the bind indexes,
 * and the column named distric maps to the field district.
 */
package com.zalnorio.repo.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.zalnorio.repo.entity.AddressEntity;

import java.util.ArrayList;
import java.util.List;

public class LocationHistoryDaoImpl extends LocationHistoryDao {
   private final  RoomDatabase database;
    private final EntityInsertionAdapter insertionAdapter;
    private final EntityDeletionOrUpdateAdapter deletionAdapter;
    private final EntityDeletionOrUpdateAdapter updateAdapter;
    private final SharedSQLiteStatement deleteAllStatement;
    public LocationHistoryDaoImpl (RoomDatabase database) {
        this.database = database;
        insertionAdapter = new EntityInsertionAdapter<AddressEntity>(database) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns an addressId of 0 into NULL, which SQLite fills with a new
                // rowid when id is the integer primary key; addressId 5 instead replaces row 5.
                return "INSERT OR REPLACE INTO `LocationHistory`(`id`,`historyPrimary`,`address`,`city`,`distric`,`latitude`,`longitude`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, AddressEntity value) {
                // Placeholder 1 is id and 2 to 7 follow the column list; null strings go through
                // bindNull because bindString rejects null.
                stmt.bindLong(1, value.addressId);
                if (value.historyPrimary == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.historyPrimary);
                }
                if (value.address == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.address);
                }
                if (value.city == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.city);
                }
                if (value.district == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.district);
                }
                // Latitude and longitude are primitives, so they are always bound and never NULL.
                stmt.bindDouble(6, value.latitude);
                stmt.bindDouble(7, value.longitude);
            }
        };
        deletionAdapter = new EntityDeletionOrUpdateAdapter<AddressEntity>(database) {
            @Override
            public String createQuery() {
                // Rows are matched only by id, so the other fields of the passed entity are
                // ignored.
                return "DELETE FROM `LocationHistory` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, AddressEntity value) {
                stmt.bindLong(1, value.addressId);
            }
        };
        updateAdapter = new EntityDeletionOrUpdateAdapter<AddressEntity>(database) {
            @Override
            public String createQuery() {
                // OR ABORT: a constraint failure throws, update() then skips
                // setTransactionSuccessful, and endTransaction rolls back.
                return "UPDATE OR ABORT `LocationHistory` SET `id` = ?,`historyPrimary` = ?,`address` = ?,`city` = ?,`distric` = ?,`latitude` = ?,`longitude` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, AddressEntity value) {
                stmt.bindLong(1, value.addressId);
                if (value.historyPrimary == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.historyPrimary);
                }
                if (value.address == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.address);
                }
                if (value.city == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.city);
                }
                if (value.district == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.district);
                }
                stmt.bindDouble(6, value.latitude);
                stmt.bindDouble(7, value.longitude);
                // Placeholder 8 is the WHERE id; binding addressId in both places keeps the id
                // unchanged and targets the existing row.
                stmt.bindLong(8, value.addressId);
            }
        };
        // acquire hands out this compiled statement and release returns it for reuse.
        deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM LocationHistory";
            }
        };

    }

    @Override
    public void insert(AddressEntity... addressEntities) {
        // A multi-entity insert is all-or-nothing: if any row throws, setTransactionSuccessful is
        // skipped and endTransaction rolls back every row.
        database.beginTransaction();
        try {
            insertionAdapter.insert(addressEntities);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void delete(AddressEntity... addressEntities) {
        database.beginTransaction();
        try {
            // handleMultiple runs the delete once per entity; an id with no row deletes nothing
            // and raises no error.
            deletionAdapter.handleMultiple(addressEntities);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void update(AddressEntity... addressEntity) {
        database.beginTransaction();
        try {
            updateAdapter.handleMultiple(addressEntity);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        // The statement is acquired before the transaction and released in finally after
        // endTransaction, so it goes back to the pool even if the delete throws.
        final SupportSQLiteStatement stmt = deleteAllStatement.acquire();
        database.beginTransaction();
        try {
            stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            deleteAllStatement.release(stmt);
        }
    }

    @Override
    public List<AddressEntity> getAll() {
        final String sql = "SELECT *FROM LocationHistory ORDER BY id desc";
        // Same SQL as the @Query on LocationHistoryDao.getAll; it has no placeholders, hence 0
        // arguments.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql,   0);
        final Cursor cursor = database.query(query);
        try {
            // getColumnIndexOrThrow throws IllegalArgumentException if a column is missing, before
            // any row is read.
            final int idColumnIndex = cursor.getColumnIndexOrThrow("id");
            final int historyPrimaryColumnIndex = cursor.getColumnIndexOrThrow("historyPrimary");
            final int addressColumnIndex = cursor.getColumnIndexOrThrow("address");
            final int cityColumnIndex = cursor.getColumnIndexOrThrow("city");
            final int districtColumnIndex = cursor.getColumnIndexOrThrow("distric");
            final int latitudeColumnIndex = cursor.getColumnIndexOrThrow("latitude");
            final int longtitudeColumnIndex = cursor.getColumnIndexOrThrow("longitude");

            // The list is presized from getCount; an empty table yields an empty list, not null.
            final List<AddressEntity> result = new ArrayList<AddressEntity>(cursor.getCount());
            while (cursor.moveToNext()) {
                final AddressEntity item;
                final String historyPrimaryTmp;
                // A NULL column comes back as null here, matching the nulls bound on insert and
                // update.
                historyPrimaryTmp = cursor.getString(historyPrimaryColumnIndex);
                final String addressTmp;
                addressTmp = cursor.getString(addressColumnIndex);
                final String cityTmp;
                cityTmp = cursor.getString(cityColumnIndex);
                final String districtTmp;
                districtTmp = cursor.getString(districtColumnIndex);
                final double latitudeTmp;
                latitudeTmp = cursor.getDouble(latitudeColumnIndex);
                final double longitudeTmp;
                longitudeTmp = cursor.getDouble(longtitudeColumnIndex);
                // The constructor takes no id, so addressId is set afterwards from the id column,
                // read with getInt.
                item = new AddressEntity(historyPrimaryTmp,addressTmp,cityTmp,districtTmp,latitudeTmp,longitudeTmp);
                item.addressId = cursor.getInt(idColumnIndex);
                result.add(item);
            }
            return result;
        } finally {
            // Both steps sit in finally, so the cursor is closed and the query returned to its
            // pool even if mapping a row throws.
            cursor.close();
            query.release();
        }
    }
}
