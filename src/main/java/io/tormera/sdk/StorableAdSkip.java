/*
 * An immutable pair of ad skip settings whose equality, hash and text form all use both countdown
 * and delay.
 */
package io.tormera.sdk;

/**
 * Skip settings of an ad
 */
public final class StorableAdSkip {
    /**
     * Countdown before the ad can be skipped.
     */
    public final int countdown;

    /**
     * Delay of the skip option.
     */
    public final int delay;

    public StorableAdSkip(int countdown, int delay) {
        this.countdown = countdown;
        this.delay = delay;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // instanceof also rejects null, and because the class is final, equality stays symmetric.
        if (!(o instanceof StorableAdSkip)) return false;

        StorableAdSkip that = (StorableAdSkip) o;

        if (countdown != that.countdown) return false;
        return delay == that.delay;
    }

    @Override
    public int hashCode() {
        int result = Integer.hashCode(countdown);
        // Integer.hashCode returns the value itself, so countdown 3 and delay 5 hash to 31 * 3 + 5
        // = 98.
        result = 31 * result + Integer.hashCode(delay);
        return result;
    }

    @Override
    public String toString() {
        // For example, countdown 3 and delay 5 give StorableAdSkip(countdown=3, delay=5).
        return "StorableAdSkip(" +
            "countdown=" + countdown +
            ", delay=" + delay +
            ')';
    }
}
