package com.bumptech.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import cn.com.garrolix.oneapps.common.imageloader.GlideConfigModule;
import cn.com.garrolix.oneapps.common.imageloader.GlideRequests;

import com.bumptech.glide.manager.RequestManagerRetriever;

import java.util.Collections;
import java.util.Set;

/**
 * Registers the app's {@link GlideConfigModule} with Glide, which loads this class by name when it
 * starts, and makes {@code Glide.with(...)} hand out {@link GlideRequests}. Glide's annotation
 * processor writes this class for a {@code @GlideModule}; here it is written by hand because the
 * processor would also write GlideRequest and GlideRequests again, which the app keeps as sources.
 */
@SuppressWarnings("unused")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    private final GlideConfigModule appGlideModule = new GlideConfigModule();

    GeneratedAppGlideModuleImpl(Context context) {
    }

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @NonNull
    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        return Collections.emptySet();
    }

    @NonNull
    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        return GlideRequests::new;
    }
}
