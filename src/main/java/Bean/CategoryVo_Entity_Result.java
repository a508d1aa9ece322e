package Bean;

public class CategoryVo_Entity_Result {
    private int statusCode;
    private String message;
    private Page result;

    public int getStatusCode() { return statusCode; }
    public String getMessage() { return message; }
    public Page getResult() { return result; }

    public static class Page {
        private CategoryVo_Entity[] items;

        public CategoryVo_Entity[] getItems() { return items; }
    }
}
