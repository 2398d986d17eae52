/*
 * Reads internal and external storage sizes through StatFs and formats them with options copied
 * from a builder when the object is made. Each of the four public figures calls read with either
 * the data directory or the external storage directory, and a flag for total or available space.
 * read multiplies the block count by the block size and hands the byte count to
 * MemoryValue.format; if any step throws, it returns null instead. hasExternal does not use
 * StatFs: it checks only the mounted state and whether the storage is removable.
 */
package com.project.romk_.design;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * Reads the internal (data) and external storage figures through StatFs and renders them with the
 * formatting options held by this instance; a figure that can't be read is null.
 */
public final class StorageInfo {
    int format;
    boolean showDecimals;
    boolean showUnit;
    short precision;

    Context context;

    public StorageInfo(Context context, StorageInfoBuilder builder) {
        this.context = context;
        this.format = builder.format;
        this.showDecimals = builder.showDecimals;
        this.showUnit = builder.showUnit;
        this.precision = builder.precision;
    }

    private String read(File path, boolean total) {
        try {
            StatFs stat = new StatFs(path.getPath());
            // Total counts every block on the volume, and available counts the blocks free to
            // apps. With the stats Host registers, the data directory gives 64 GB and 20 GB.
            long blocks = total ? stat.getBlockCountLong() : stat.getAvailableBlocksLong();
            // Both factors are long, so the byte count does not overflow for volumes of many
            // gigabytes.
            return new MemoryValue(blocks * stat.getBlockSizeLong())
                    .format(format, showDecimals, showUnit, precision);
        } catch (Exception e) {
            return null;
        }
    }

    public final String internalTotal() {
        return read(Environment.getDataDirectory(), true);
    }

    public final String internalAvailable() {
        return read(Environment.getDataDirectory(), false);
    }

    public final String externalTotal() {
        return read(Environment.getExternalStorageDirectory(), true);
    }

    public final String externalAvailable() {
        return read(Environment.getExternalStorageDirectory(), false);
    }

    /**
     * True for mounted, removable external storage only.
     */
    public final boolean hasExternal() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && Environment.isExternalStorageRemovable();
    }

    /**
     * The defaults give a plain byte count with no decimals and no unit. The fields are
     * package-private, so callers set them directly before calling build.
     */
    public static final class StorageInfoBuilder {
        int format = MemoryValue.SizeUnit.BYTES;
        boolean showDecimals = false;
        boolean showUnit = false;
        short precision = 0;

        public final StorageInfo build(Context context) {
            return new StorageInfo(context, this);
        }
    }
}
