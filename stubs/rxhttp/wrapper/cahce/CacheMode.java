// Stand-in for the RxHttp library's cache mode enum.
package rxhttp.wrapper.cahce;

/**
 * Holds one mode only; RxHttp's enum also has ONLY_NETWORK, ONLY_CACHE and others.
 */
public enum CacheMode {
    /** Ask the network; only when the network fails, answer from the cache. */
    REQUEST_NETWORK_FAILED_READ_CACHE
}
