// Stand-in for the Senary ad network (not rebuilt): an AdNetwork stand-in, no SDK, no network traffic.
package com.mivorio.dev245803.app289620;

public final class SenaryAdNetwork extends AdNetwork {
}
