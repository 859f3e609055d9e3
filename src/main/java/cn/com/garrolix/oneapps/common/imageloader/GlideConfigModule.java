/*
 * Sets Glide's app-wide caching: applyOptions installs a disk cache that prefers external storage,
 * and it sizes the memory cache and bitmap pool from MemorySizeCalculator's figures for this
 * device. Manifest parsing is switched off, so Glide loads no modules declared in the manifest.
 */
package cn.com.garrolix.oneapps.common.imageloader;

import android.content.Context;
import android.util.Log;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.ExternalPreferredCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.module.LibraryGlideModule;

import java.util.List;

public class GlideConfigModule extends AppGlideModule {

    private static List<LibraryGlideModule> mLibraryGlideModules;

    public static void setLibraryGlideModules(List<LibraryGlideModule> libraryGlideModules) {
        GlideConfigModule.mLibraryGlideModules = libraryGlideModules;
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        Log.i("GlideConfigModule", "-------applyOptions----->" + builder);
        builder.setDiskCache(new ExternalPreferredCacheDiskCacheFactory(context));
        // Calculate the size of the memory caches Glide will use.
        MemorySizeCalculator calculator = new MemorySizeCalculator.Builder(context).build();
        // Both sizes are in bytes and depend on the device's screen size and memory class.
        int memoryCacheSize = calculator.getMemoryCacheSize();
        int bitmapPoolSize = calculator.getBitmapPoolSize();

        builder.setMemoryCache(new LruResourceCache(memoryCacheSize));
        builder.setBitmapPool(new LruBitmapPool(bitmapPoolSize));
    }

    @Override
    public boolean isManifestParsingEnabled() {
        // Returning false stops Glide from scanning AndroidManifest.xml for module entries.
        return false;
    }

}
