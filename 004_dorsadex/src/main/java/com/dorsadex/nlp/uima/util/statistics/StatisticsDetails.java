/*
 * Running count, sum, minimum and maximum of long timings, built either one sample at a time or
 * from already aggregated figures.
 */
package com.dorsadex.nlp.uima.util.statistics;

public class StatisticsDetails {

    private long count;
    private long sum;
    /**
     * These starting values let the first sample set both bounds; an empty instance reports min
     * Long.MAX_VALUE and max Long.MIN_VALUE.
     */
    private long min = Long.MAX_VALUE;
    private long max = Long.MIN_VALUE;

    /**
     * For example, accepting 5 then 9 gives count 2, sum 14, min 5, max 9 and an average of 7.0.
     */
    public void accept(long time) {
        count++;
        sum += time;
        min = Math.min(min, time);
        max = Math.max(max, time);
    }

    public void combine(StatisticsDetails statisticsDetails) {
        count += statisticsDetails.count;
        sum += statisticsDetails.sum;
        min = Math.min(min, statisticsDetails.min);
        max = Math.max(max, statisticsDetails.max);
    }

    /**
     * Sets fields directly without checks, and build returns the same instance each time, so
     * setters called after build still change it.
     */
    public static class Builder {

        private StatisticsDetails statisticsDetails;

        public Builder() {
            statisticsDetails = new StatisticsDetails();
        }

        public Builder count(long count) {
            statisticsDetails.count = count;
            return this;
        }

        public Builder sum(long sum) {
            statisticsDetails.sum = sum;
            return this;
        }

        public Builder min(long min) {
            statisticsDetails.min = min;
            return this;
        }

        public Builder max(long max) {
            statisticsDetails.max = max;
            return this;
        }

        public StatisticsDetails build() {
            return statisticsDetails;
        }

    }

    public long getCount() {
        return count;
    }

    public long getSum() {
        return sum;
    }

    public long getMin() {
        return min;
    }

    public long getMax() {
        return max;
    }

    public double getAverage() {
        // A zero count yields 0 instead of dividing by zero.
        if (getCount() > 0) {
            return (double) getSum() / getCount();
        }
        return 0;
    }

}
