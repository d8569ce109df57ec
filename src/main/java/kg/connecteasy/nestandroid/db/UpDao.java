/*
 * Declares the operations on UpEntity rows: list all, insert, delete or update by primary key, and
 * look up a row by advert_id.
 */
package kg.connecteasy.nestandroid.db;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import java.util.List;

@Dao
public interface UpDao {
    @Query("SELECT * FROM upentity")
    List<UpEntity> getAll();

    @Insert
    void insert(UpEntity user);

    @Delete
    void delete(UpEntity user);

    @Update
    void update(UpEntity user);

    /**
     * Matches advert_id, not the primary key; the implementation returns the first match, or null
     * if there is none.
     */
    @Query("SELECT * FROM upentity WHERE advert_id = :id")
    UpEntity getById(int id);
}
