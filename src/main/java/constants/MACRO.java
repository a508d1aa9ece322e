package constants;

public class MACRO {
    /** Intent extra key of a Serializable object. */
    public static final String NORMAL_OBJ = "normal_obj";
}
