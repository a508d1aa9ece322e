/*
 * Paged variant, whose result holds an array of PlayLogVo_Entity items.
 */
package Bean;

public class PlayLogVo_Entity_ResultP extends Entity_Result<Entity_Page<PlayLogVo_Entity>> {
}
