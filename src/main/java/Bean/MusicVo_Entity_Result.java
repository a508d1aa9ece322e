/*
 * Reply to the music list request, which MusicStoreListActivity parses with Gson.
 */
package Bean;

public class MusicVo_Entity_Result extends Entity_Result<Entity_Page<MusicVo_Entity>> {
}
