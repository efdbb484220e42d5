/*
 * Room database holding AssetTracker entities, handed out as one lazily created instance whose
 * assetTrackerDAO gives access to the table.
 */
package com.norvario.core.features.asset_tracker;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.norvario.core.models.AssetTracker;

/**
 * The asset tracker's on-device database, one per process.
 */
@Database(entities = {AssetTracker.class}, version = 1, exportSchema = false)
public abstract class AssetTrackerAppDatabase extends RoomDatabase {
    private static volatile AssetTrackerAppDatabase instance;

    public abstract AssetTrackerDAO assetTrackerDAO();

    // This uses double-checked locking. The volatile field lets the unsynchronized first check see
    // a fully built instance, and the second check inside the lock stops two threads that both saw
    // null from building two databases. The application context keeps the instance from holding on
    // to an activity.
    public static AssetTrackerAppDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (AssetTrackerAppDatabase.class) {
                if (instance == null)
                    instance = Room.databaseBuilder(context.getApplicationContext(),
                            AssetTrackerAppDatabase.class, "asset_tracker").build();
            }
        }
        return instance;
    }
}
