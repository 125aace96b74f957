/*
 * Scores a list of parsed entries by package name using a list of component weights, then sorts
 * the entries in place by their natural order.
 */
package com.mivorio.dev245803.app289620;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class PackageRankSorter implements EntriesListener {
    private PackageRankSorter(final PackageSource source) {
        scores = new HashMap<String, PackageScore>();
        this.source = source;
    }

    PackageRankSorter(final PackageSource source, final byte capability) {
        this(source);
    }

    @Override
    public void onEntriesParsed(final List entries, final List weights) {
        final Map<String, PackageScore> scoreMap = scores;
        // Clearing drops entries left from the previous call, so only the current list is scored.
        scoreMap.clear();

        final int numEntries = entries.size();
        for (int i = 0; i < numEntries; i++) {
            final PackageScore entry = (PackageScore) entries.get(i);
            entry.score = 0.0F;
            final String packageName = entry.resolveInfo.activityInfo.packageName;
            // Entries that share a package name collapse to the last one put. The earlier ones
            // keep a score of 0.
            scoreMap.put(packageName, entry);
        }

        final int numWeights = weights.size();
        // Later weights count more; each matched package lowers the multiplier for the next one
        float multiplier = 1.0F;
        for (int i = numWeights - 1; i >= 0; i--) {
            final ComponentTimeWeight weight = (ComponentTimeWeight) weights.get(i);
            final String packageName = weight.component.getPackageName();

            final PackageScore score = scoreMap.get(packageName);
            if (null != score) {
                // Example: the last weight is 2.0 and the one before it is 4.0, and both match.
                // They add 2.0*1.0 and 4.0*0.95=3.8. A weight that matches nothing does not shrink
                // the multiplier.
                score.score += weight.weight * multiplier;
                multiplier *= 0.95F;
            }
        }

        // The order comes from PackageScore's compareTo, so every entry must be a PackageScore.
        Collections.sort(entries);
    }

    final PackageSource source;
    private final Map<String, PackageScore> scores;
}
