/*
 * xUtils ORM entity mapped to the table MusicVo_Entity, where each field becomes a column of the
 * same name. musicId, name and url come from the music list reply. MusicStoreListActivity sets
 * path after a download finishes, then passes the object to saveMusicVoEntityToDB.
 */
package Bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/** A downloaded piece of music, stored in test.db. */
@Table(name = "MusicVo_Entity")
public class MusicVo_Entity {
    /**
     * Row key that the database assigns on insert (autoGen); it has no accessor, so the shown code
     * never reads or sets it.
     */
    @Column(name = "id", isId = true, autoGen = true)
    private int id;
    @Column(name = "musicId")
    private String musicId;
    @Column(name = "name")
    private String name;
    @Column(name = "url")
    private String url;
    @Column(name = "path")
    private String path;
    @Column(name = "insertDate")
    private long insertDate;
    @Column(name = "duration")
    private long duration;

    public String getMusicId() { return musicId; }
    public void setMusicId(String musicId) { this.musicId = musicId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
    public long getInsertDate() { return insertDate; }
    public void setInsertDate(long insertDate) { this.insertDate = insertDate; }
    public long getDuration() { return duration; }
    public void setDuration(long duration) { this.duration = duration; }
}
