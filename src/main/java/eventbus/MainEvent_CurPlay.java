/*
 * Immutable event carrying the current music entry, its play state string and the latest play-log
 * result. None of the three is checked for null, and the tests post one with a null log result.
 */
package eventbus;

import Bean.MusicVo_Entity;
import Bean.PlayLogVo_Entity_Result;

/** Current music, its play state (MusicService.STATE_*) and the last play-log reply. */
public class MainEvent_CurPlay extends Event {
    private final MusicVo_Entity musicVo_entity;
    private final String playState;
    private final PlayLogVo_Entity_Result playLogVo_entity_result;

    public MainEvent_CurPlay(MusicVo_Entity musicVo_entity, String playState, PlayLogVo_Entity_Result playLogVo_entity_result) {
        this.musicVo_entity = musicVo_entity;
        this.playState = playState;
        this.playLogVo_entity_result = playLogVo_entity_result;
    }

    public MusicVo_Entity getMusicVo_entity() { return musicVo_entity; }
    public String getPlayState() { return playState; }
    public PlayLogVo_Entity_Result getPlayLogVo_entity_result() { return playLogVo_entity_result; }
}
