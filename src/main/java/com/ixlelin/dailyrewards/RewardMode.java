package com.ixlelin.dailyrewards;

import java.util.Locale;

/** How a claim picks which reward(s) to grant. */
public enum RewardMode {
    /** Pick exactly one reward per claim, by weight (rarer = lower weight). */
    WEIGHTED_RANDOM,
    /** Pick exactly one reward per claim, uniformly at random. */
    RANDOM,
    /** Grant every configured reward in a single claim. */
    ALL;

    /** Parses a config string leniently; defaults to WEIGHTED_RANDOM when unknown. */
    public static RewardMode fromString(String raw) {
        if (raw == null) {
            return WEIGHTED_RANDOM;
        }
        switch (raw.trim().toLowerCase(Locale.ROOT)) {
            case "random":
                return RANDOM;
            case "all":
                return ALL;
            case "weighted-random":
            case "weighted":
            case "weighted_random":
            default:
                return WEIGHTED_RANDOM;
        }
    }
}
