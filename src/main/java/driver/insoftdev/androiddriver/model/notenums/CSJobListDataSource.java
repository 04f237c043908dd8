package driver.insoftdev.androiddriver.model.notenums;

public class CSJobListDataSource {
    public static final int Allocated = 0;    // jobs allocated for current user
    public static final int History = 1;      // job history
    /**
     * There is no code 2. The codes are not contiguous, so they can't serve as array indexes.
     */
    public static final int Bid = 3;          // jobs that can be bidded on
    public static final int Shared = 4;       // jobs shared by current driver
}
