/*
 * Read-only category record holding an id, a name, an image and a description, with getters only
 * and no setters.
 */
package Bean;

public class CategoryVo_Entity {
    private String categoryId, name, image, description;

    public String getCategoryId() { return categoryId; }
    public String getName() { return name; }
    public String getImage() { return image; }
    public String getDescription() { return description; }
}
