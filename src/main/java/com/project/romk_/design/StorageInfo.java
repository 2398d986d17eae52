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
    boolean unitSuffix;
    boolean useSpacesAroundUnit;
    short digits;

    Context context;

    public StorageInfo(Context context, StorageInfoBuilder builder) {
        this.context = context;
        this.format = builder.format;
        this.unitSuffix = builder.unitSuffix;
        this.useSpacesAroundUnit = builder.useSpacesAroundUnit;
        this.digits = builder.digits;
    }

    private String read(File path, boolean total) {
        try {
            StatFs stat = new StatFs(path.getPath());
            long blocks = total ? stat.getBlockCountLong() : stat.getAvailableBlocksLong();
            return new MemoryValue(blocks * stat.getBlockSizeLong())
                    .format(format, unitSuffix, useSpacesAroundUnit, digits);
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

    public static final class StorageInfoBuilder {
        int format = MemoryValue.SizeUnit.BYTES;
        boolean unitSuffix = false;
        boolean useSpacesAroundUnit = false;
        short digits = 0;

        public final StorageInfo build(Context context) {
            return new StorageInfo(context, this);
        }
    }
}
