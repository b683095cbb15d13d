/*
 * Mutable tally of initialize, load, show and claim-reward attempts, with value equality, hashing
 * and text output over all four counters. The no-argument constructor delegates to the masked
 * constructor, while the four-argument constructor assigns its values directly.
 */
package io.tormera.sdk;

public final class UsageStats implements Disposable {
    /**
     * Counters are public and mutable; equals and hashCode read their current values, so changing
     * a counter changes both results.
     */
    public int initializeAttempt;
    public int loadAttempt;
    public int showAttempt;
    public int claimRewardAttempt;

    public UsageStats() {
        // Mask 15 is binary 1111, which sets all four reset bits, so every counter starts at zero.
        this(0, 0, 0, 0, 15);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof UsageStats)) return false;
        UsageStats usageStats = (UsageStats) obj;
        // Equal only when all four counters match; because the class is final, the instanceof
        // check admits no subclass instances.
        return this.initializeAttempt == usageStats.initializeAttempt && this.loadAttempt == usageStats.loadAttempt
                && this.showAttempt == usageStats.showAttempt && this.claimRewardAttempt == usageStats.claimRewardAttempt;
    }

    @Override
    public int hashCode() {
        // Folds the counters in field order with multiplier 31; Integer.hashCode returns the value
        // itself, so counters 1, 0, 0, 0 give 1 * 31 * 31 * 31 = 29791.
        return (((((Integer.hashCode(this.initializeAttempt) * 31) + Integer.hashCode(this.loadAttempt)) * 31)
                + Integer.hashCode(this.showAttempt)) * 31) + Integer.hashCode(this.claimRewardAttempt);
    }

    @Override
    public String toString() {
        // Produces text such as UsageStat(initializeAttempt=1, loadAttempt=0, showAttempt=2,
        // claimRewardAttempt=0).
        return StringBuilderKt.startBuilder("UsageStat(initializeAttempt=").append(this.initializeAttempt).append(", loadAttempt=").append(this.loadAttempt)
                .append(", showAttempt=").append(this.showAttempt).append(", claimRewardAttempt=").append(this.claimRewardAttempt).append(')').toString();
    }

    public UsageStats(int initializeAttempt, int loadAttempt, int showAttempt, int claimRewardAttempt) {
        this.initializeAttempt = initializeAttempt;
        this.loadAttempt = loadAttempt;
        this.showAttempt = showAttempt;
        this.claimRewardAttempt = claimRewardAttempt;
    }

    // Each set bit of the mask resets the matching argument to zero.
    public UsageStats(int initializeAttempt, int loadAttempt, int showAttempt, int claimRewardAttempt, int mask) {
        // Bit 1 clears initializeAttempt, 2 clears loadAttempt, 4 clears showAttempt and 8 clears
        // claimRewardAttempt; for example, mask 6 keeps the first and last arguments but zeroes
        // load and show.
        if ((mask & 1) != 0) {
            initializeAttempt = 0;
        }
        loadAttempt = (mask & 2) != 0 ? 0 : loadAttempt;
        showAttempt = (mask & 4) != 0 ? 0 : showAttempt;
        claimRewardAttempt = (mask & 8) != 0 ? 0 : claimRewardAttempt;
        this.initializeAttempt = initializeAttempt;
        this.loadAttempt = loadAttempt;
        this.showAttempt = showAttempt;
        this.claimRewardAttempt = claimRewardAttempt;
    }
}
