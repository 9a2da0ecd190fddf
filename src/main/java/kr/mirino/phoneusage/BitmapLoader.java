/*
 * Wraps one Universal Image Loader instance, configured once on first use, and adds a local-file
 * decoder that downsamples large images. getInstance builds the single BitmapLoader with its first
 * caller's context, and later contexts are ignored. URL loads go through the library:
 * synchronously with getBitmap(String), into a view with displayImage using RGB_565 options, or
 * asynchronously with loadImage using ARGB_8888 options and reporting through ImageLoadListener.
 * getBitmap(File) bypasses the library and uses computeSampleSize to pick a BitmapFactory sample
 * size.
 */
package kr.mirino.phoneusage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import demo.galmoori.datausage.R;

import java.io.File;

public class BitmapLoader {

    private ImageLoader loader;
    private DisplayImageOptions lowQualityOptions;
    private DisplayImageOptions highQualityOptions;
    private ImageLoaderConfiguration config;
    private static BitmapLoader instance;

    public static BitmapLoader getInstance(Context context) {
        if (instance == null) {
            instance = new BitmapLoader(context);
        }
        return instance;
    }

    public interface LoadImageCallback {
        public void onLoadImageComplete(Bitmap bitmap);
    }

    private BitmapLoader(Context context) {

        loader = ImageLoader.getInstance();

        // With a 256 MiB heap limit: 268435456 / 1024 = 262144, and 262144 / 16 = 16384. The same
        // value is given to memoryCacheSize and to the LruMemoryCache.
        int cachesize = (int) (Runtime.getRuntime().maxMemory() / 1024) / 16;
        // Disk cache file names are MD5 hashes of the URLs, and queued tasks run newest first
        // (LIFO) on three threads.
        config = new ImageLoaderConfiguration.Builder(context).threadPriority(Thread.NORM_PRIORITY - 1)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCacheSize(cachesize)
                .memoryCache(new LruMemoryCache(cachesize)).diskCache(
                        new UnlimitedDiskCache(getDefaultCacheFile(context))).diskCacheFileCount(
                        5000).diskCacheSize(100 * 1024 * 1024).diskCacheFileNameGenerator(
                        new Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.LIFO).threadPoolSize(3)

                .build();

        highQualityOptions = new DisplayImageOptions.Builder().showImageOnLoading(
                R.color.Transparent).cacheInMemory(true).cacheOnDisk(
                true).delayBeforeLoading(0).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888).build();

        lowQualityOptions = new DisplayImageOptions.Builder().showImageOnLoading(
                R.color.Transparent).cacheInMemory(true).cacheOnDisk(true)
                .delayBeforeLoading(0).considerExifParams(true).bitmapConfig(
                        Bitmap.Config.RGB_565).build();

        // The library's ImageLoader is itself a singleton, so this configuration applies to every
        // use of it in the process.
        loader.init(config);

    }

    public static final int FULLIMAGE_TARGET_SIZE = 2048;

    public static final int FULLIMAGE_MAX_NUM_PIXELS = 3145728;

    /**
     * Picks a sample size that meets both limits where possible; -1 disables a limit. lowerBound
     * is the smallest divisor that keeps w*h within maxNumOfPixels, and upperBound is the largest
     * that keeps both sides at least minSideLength. Example, 4000x3000 with the file limits:
     * lowerBound = ceil(sqrt(12000000/3145728)) = ceil(1.95) = 2 and upperBound = min(1, 1) = 1,
     * so the pixel limit wins and 2 is returned.
     */
    public static int computeInitialSampleSize(BitmapFactory.Options options,
                                               int minSideLength, int maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;
        int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math
                .sqrt(w * h / maxNumOfPixels));
        int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math
                .floor(w / minSideLength), Math.floor(h / minSideLength));

        if (upperBound < lowerBound) {
            // return the larger one when there is no overlapping zone.
            return lowerBound;
        }

        // When both limits are set and the bounds overlap, upperBound is returned, which is the
        // strongest downsampling that still keeps both sides at least minSideLength.
        if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
            return 1;
        } else if (minSideLength == -1) {
            return lowerBound;
        } else {
            return upperBound;
        }
    }

    public void displayImage(String url, ImageView imageview) {
        loader.displayImage(url, imageview, lowQualityOptions);
    }

    /**
     * Up to 8 the size is rounded up to a power of two, and above 8 to a multiple of 8: 3 becomes
     * 4, 5 becomes 8, and 10 becomes (10+7)/8*8 = 16.
     */
    public static int computeSampleSize(BitmapFactory.Options options,
                                        int minSideLength, int maxNumOfPixels) {
        int initialSize = computeInitialSampleSize(options, minSideLength,
                maxNumOfPixels);

        int roundedSize;
        if (initialSize <= 8) {
            // round up to the next power of two
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }
        return roundedSize;
    }

    /**
     * Returns null when the file is null, missing or cannot be decoded, because exceptions during
     * decoding are swallowed.
     */
    public Bitmap getBitmap(File f) {

        Bitmap b = null;

        if (f != null && f.exists()) {
            try {
                BitmapFactory.Options o = new BitmapFactory.Options();
                // The first pass reads only the dimensions into o, so the sample size is computed
                // before any pixels are allocated.
                o.inJustDecodeBounds = true;

                BitmapFactory.decodeFile(f.getAbsolutePath(), o);

                o.inSampleSize = computeSampleSize(o, FULLIMAGE_TARGET_SIZE,
                        FULLIMAGE_MAX_NUM_PIXELS);
                o.inJustDecodeBounds = false;

                o.inPurgeable = true;
                o.inPreferredConfig = Bitmap.Config.ARGB_8888;
                b = BitmapFactory.decodeFile(f.getAbsolutePath(), o);
            } catch (Exception e) {

            }
        }

        return b;
    }


    /**
     * Uses <external storage>/data/<package>/cache when external storage is mounted, creating it
     * if needed. Otherwise it uses the app's internal cache directory.
     */
    public File getDefaultCacheFile(Context context) {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            File cacheDir = Environment.getExternalStorageDirectory();
            cacheDir = new File(cacheDir, "data/"
                    + context.getPackageName() + "/cache");
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            return cacheDir;
        } else {
            return context.getCacheDir();
        }
    }

    /**
     * Blocks the calling thread until the library returns; BannerImageTask calls it from
     * doInBackground. Any exception yields null.
     */
    public Bitmap getBitmap(String url) {
        Bitmap b = null;
        try {

            b = loader.loadImageSync(url);
        } catch (Exception e) {

        }
        return b;
    }


    /**
     * Loads with highQualityOptions (ARGB_8888) and wraps the callback in an ImageLoadListener,
     * which reports the bitmap or null.
     */
    public void loadImage(String url, boolean isHighQuality,
                          final LoadImageCallback callback) {
        loader.loadImage(url, highQualityOptions,
                new ImageLoadListener(this, callback));
    }


}
