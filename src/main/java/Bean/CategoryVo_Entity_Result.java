/*
 * Reply type whose result is a page of category records.
 */
package Bean;

public class CategoryVo_Entity_Result extends Entity_Result<Entity_Page<CategoryVo_Entity>> {
}
