package com.mivorio.dev245803.app289620;

/**
 * The model whose share targets a PackageRankSorter ranks; the sorter only keeps it.
 */
final class PackageSource {
}
