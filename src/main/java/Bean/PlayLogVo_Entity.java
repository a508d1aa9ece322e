package Bean;

/** Minutes played today and minutes left of the daily allowance. */
public class PlayLogVo_Entity {
    private int play_minuteEx, surplus_minuteEx;

    public int getPlay_minuteEx() { return play_minuteEx; }
    public int getSurplus_minuteEx() { return surplus_minuteEx; }
}
