/*
 * Holds page cache bookkeeping in parallel int arrays; hit, miss, age, score and load-time arrays
 * get thirty slots, the rest start null.
 */
package unnamed;

public final class PageCacheState extends IntCache {

    private static final int CACHE_SIZE = 30;

    int[] pageIds;
    int[] pageSizes;
    int[] pageOffsets;
    int[] pageStates;
    int[] pageData;

    int[] pageHits = new int[CACHE_SIZE];
    int[] pageMisses = new int[CACHE_SIZE];
    int[] pageAges = new int[CACHE_SIZE];
    int[] pageScores = new int[CACHE_SIZE];

    int pageCount;
    int[] pageLoadTimes = new int[CACHE_SIZE];
}
