// Stand-in for RxHttp's CacheMode (not served): the one mode the app sets.
package rxhttp.wrapper.cahce;

/**
 * RxHttp's enum has more modes.
 */
public enum CacheMode {
    /** Ask the network; when the connection fails, answer from the cache. */
    REQUEST_NETWORK_FAILED_READ_CACHE
}
