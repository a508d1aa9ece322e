/*
 * Immutable pair of a label and an int, imgId, both set once in the constructor and read through
 * getters.
 */
package Bean;

/** One entry of the personal-centre grid. */
public class MyFragment_Grid_Entity {
    private final String name;
    private final int imgId;

    public MyFragment_Grid_Entity(String name, int imgId) {
        this.name = name;
        this.imgId = imgId;
    }

    public String getName() { return name; }
    public int getImgId() { return imgId; }
}
