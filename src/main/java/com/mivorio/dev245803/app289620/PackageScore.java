package com.mivorio.dev245803.app289620;

import android.content.pm.ResolveInfo;

/**
 * A share target and its usage score; sorts with the highest score first.
 */
final class PackageScore implements Comparable<PackageScore> {
    final ResolveInfo resolveInfo;
    float score;

    PackageScore(ResolveInfo resolveInfo) {
        this.resolveInfo = resolveInfo;
    }

    @Override
    public int compareTo(PackageScore another) {
        return Float.compare(another.score, score);
    }
}
