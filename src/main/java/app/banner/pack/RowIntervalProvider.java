package app.banner.pack;

/**
 * Supplies how many rows apart banners go; ContextRowIntervalProvider returns -1 when it has no
 * context.
 */
public interface RowIntervalProvider {

    /**
     * Get interval count.
     */
    int getInterval();
}
