package com.norvario.core.features.asset_tracker;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.norvario.core.models.AssetTracker;

import java.util.List;

/**
 * Access to the user's asset rows. Every call blocks, so callers run it off the UI thread.
 */
@Dao
public interface AssetTrackerDAO {
    @Query("SELECT * FROM AssetTracker ORDER BY id")
    List<AssetTracker> getAll();

    @Insert
    void insert(AssetTracker asset);

    @Update
    void update(AssetTracker asset);

    @Delete
    void delete(AssetTracker asset);
}
