// Stand-in for the Last ad network (not rebuilt): an AdNetwork stand-in, no SDK, no network traffic.
package com.mivorio.dev245803.app289620;

public final class LastAdNetwork extends AdNetwork {
}
