// Plain stand-in for the ad SDK's manager (a service, not rebuilt).
package com.bytedance.sdk.openadsdk;

/**
 * This stub has no methods; the SDK's manager creates the ad loaders.
 */
public class TTAdManager {
}
