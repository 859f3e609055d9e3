package cn.com.garrolix.oneapps.common.imageloader;

import com.bumptech.glide.request.RequestOptions;

/**
 * The request options {@link GlideRequests} keeps: the app's typed {@link RequestOptions}, which
 * goes with {@link GlideRequest} and {@link GlideRequests} (written by hand, as they are, since
 * Glide's annotation processor would write all three again).
 */
public final class GlideOptions extends RequestOptions implements Cloneable {
}
