/*
 * Reply whose result is a single PlayLogVo_Entity rather than a page.
 */
package Bean;

public class PlayLogVo_Entity_Result extends Entity_Result<PlayLogVo_Entity> {
}
