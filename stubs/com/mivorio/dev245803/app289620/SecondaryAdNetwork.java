// Stand-in for the Secondary ad network (not rebuilt): an AdNetwork stand-in, no SDK, no network traffic.
package com.mivorio.dev245803.app289620;

public final class SecondaryAdNetwork extends AdNetwork {
}
