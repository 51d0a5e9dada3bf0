/*
 * Immutable pair of timed temperatures, one at the start and one at the end, along with their
 * absolute difference.
 */
package weather;

public final class TemperatureRange {

    private final long startTime;

    private final float startTemp;

    private final long endTime;

    private final float endTemp;

    public TemperatureRange(long startTime, float startTemp, long endTime, float endTemp) {
        this.startTime = startTime;
        this.startTemp = startTemp;
        this.endTime = endTime;
        this.endTemp = endTemp;
    }

    public final long getEndTime() {
        return endTime;
    }

    public final float getEndTemp() {
        return endTemp;
    }

    public final long getStartTime() {
        return startTime;
    }

    public final float getStartTemp() {
        return startTemp;
    }

    public final float getTempDelta() {
        // The order does not matter: start 5 with end -3, or the reverse, both give 8.
        return Math.abs(startTemp - endTemp);
    }
}
