package kg.connecteasy.nestandroid.db;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

@Entity
public class UpEntity {
    /**
     * The constructor leaves this at 0, which insert turns into a generated value.
     */
    @PrimaryKey(autoGenerate = true)
    public int id;
    public int advert_id;
    public long time;

    public UpEntity(int advert_id, long time) {
        this.advert_id = advert_id;
        this.time = time;
    }
}
