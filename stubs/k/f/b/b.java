// Stand-in for the RxHttp library's cache mode enum (called as k.f.b.b).
package k.f.b;

public enum b {
    /** Ask the network; only when the network fails, answer from the cache. */
    REQUEST_NETWORK_FAILED_READ_CACHE
}
