/*
 * Reply whose result is one member record, a VipVo_Entity.
 */
package Bean;

public class VipVo_Entity_Result extends Entity_Result<VipVo_Entity> {
}
