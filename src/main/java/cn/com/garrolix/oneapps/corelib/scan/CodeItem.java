package cn.com.garrolix.oneapps.corelib.scan;

/**
 * One scanned code and how many times it was counted. Serialized with Gson as
 * {"content": "...", "count": n}.
 */
public class CodeItem {

    /**
     * The highest count one code can reach.
     */
    public static final int MAX_COUNT = 9999;

    private String content;
    private int count;

    public CodeItem(String content, int count) {
        this.content = content;
        this.count = count;
    }

    /**
     * Adds one to the count. Returns false, leaving the count as it is, when it is already at
     * MAX_COUNT.
     */
    public boolean increase() {
        if (count >= MAX_COUNT) {
            return false;
        }
        count++;
        return true;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
