package com.braratec.secure.vpn.openconnect;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

/**
 * Looks up resources by name in the host app's package. No method checks for init: before
 * init(Context) the lookups throw NullPointerException, except where a catch turns that into a
 * null return.
 */
public class LibraryResourceAccessor {
    private Context applicationContext;

    // Singleton instance
    private static LibraryResourceAccessor instance;

    // Private constructor
    private LibraryResourceAccessor() {}

    // Lazily created singleton (not synchronized)
    public static LibraryResourceAccessor getInstance() {
        if (instance == null) {
            instance = new LibraryResourceAccessor();
        }
        return instance;
    }

    // Method to initialize with host app's context
    public void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null");
        }
        this.applicationContext = context.getApplicationContext();
    }

    /**
     * Gets a drawable resource from the host application
     * @param resName Resource name in the host app
     * @return Drawable from the host app
     */
    public Drawable getDrawableFromApp(String resName) {
        try {
            Resources hostResources = applicationContext.getResources();
            // getIdentifier returns 0 when no drawable has that name.
            int hostResId = hostResources.getIdentifier(
                    resName,
                    "drawable",
                    applicationContext.getPackageName()
            );

            // Throwing here routes the miss into the catch below, so it is logged as an error and
            // null is returned, unlike the mipmap methods which only warn.
            if (hostResId == 0) {
                throw new Resources.NotFoundException("Resource not found: " + resName);
            }

            return ContextCompat.getDrawable(applicationContext, hostResId);
        } catch (Exception e) {
            Log.e("LibraryResourceAccessor", "Error loading drawable: " + resName, e);
            return null;
        }
    }

    /**
     * Gets drawable resource ID from the host application
     * @param resName Resource name
     * @return Resource ID or 0 if not found
     */
    public int getDrawableResourceId(String resName) {
        // Returns 0 for an unknown name. Passing that 0 to getDrawableById yields null after an
        // error log.
        return applicationContext.getResources().getIdentifier(
                resName,
                "drawable",
                applicationContext.getPackageName()
        );
    }

    /**
     * Safely gets a drawable using its ID
     * @param resId Drawable resource ID
     * @return Drawable or null if not found
     */
    public Drawable getDrawableById(int resId) {
        // An unknown or zero ID makes ContextCompat throw Resources.NotFoundException. It is
        // logged and null is returned.
        try {
            return ContextCompat.getDrawable(applicationContext, resId);
        } catch (Exception e) {
            Log.e("LibraryResourceAccessor", "Error loading drawable ID: " + resId, e);
            return null;
        }
    }

    /**
     * Checks if a resource exists in the host application
     * @param resName Resource name
     * @param resType Resource type (e.g., "drawable")
     * @return true if resource exists, false otherwise
     */
    public boolean resourceExists(String resName, String resType) {
        // resType is any resource type name, such as drawable, mipmap or string.
        return applicationContext.getResources().getIdentifier(
                resName,
                resType,
                applicationContext.getPackageName()
        ) != 0;
    }

    /**
     * Gets a mipmap resource from the host application by name
     * @param resName Name of the mipmap resource (without @mipmap/ prefix)
     * @return Drawable for the mipmap, or null if not found
     */
    public Drawable getMipmapByName(String resName) {
        try {
            // Get resources from the HOST application
            Resources hostResources = applicationContext.getResources();

            // Explicitly look in the HOST app's package
            int hostResId = hostResources.getIdentifier(
                    resName,
                    "mipmap",
                    applicationContext.getPackageName()
            );

            // Handle resource not found
            if (hostResId == 0) {
                // A missing mipmap is only a warning, logged under a different tag than the
                // drawable methods.
                Log.w("DynamicMipmapAccessor", "Mipmap not found: " + resName);
                return null;
            }

            // Use ContextCompat to load the mipmap
            return ContextCompat.getDrawable(applicationContext, hostResId);

        } catch (Exception e) {
            Log.e("DynamicMipmapAccessor", "Error loading mipmap: " + resName, e);
            return null;
        }
    }

    /**
     * Gets a mipmap resource as a Bitmap
     * @param resName Name of the mipmap resource
     * @return Bitmap for the mipmap, or null if not found
     */
    public Bitmap getMipmapAsBitmap(String resName) {
        try {
            Resources hostResources = applicationContext.getResources();
            int hostResId = hostResources.getIdentifier(
                    resName,
                    "mipmap",
                    applicationContext.getPackageName()
            );

            if (hostResId == 0) {
                Log.w("DynamicMipmapAccessor", "Mipmap not found: " + resName);
                return null;
            }

            // decodeResource also returns null when the resource cannot be decoded as a bitmap,
            // for example a mipmap defined in XML.
            return BitmapFactory.decodeResource(
                    applicationContext.getResources(),
                    hostResId
            );

        } catch (Exception e) {
            Log.e("DynamicMipmapAccessor", "Error loading mipmap bitmap: " + resName, e);
            return null;
        }
    }

    /**
     * Checks if a mipmap exists in the host application
     * @param resName Name of the mipmap resource
     * @return true if the mipmap exists, false otherwise
     */
    public boolean mipmapExists(String resName) {
        return applicationContext.getResources()
                .getIdentifier(resName, "mipmap", applicationContext.getPackageName()) != 0;
    }

    /**
     * Gets a mipmap resource specifically for a density
     * @param resName Name of the mipmap resource
     * @param density Target screen density
     * @return Drawable for the mipmap, or null if not found
     */
    public Drawable getMipmapForDensity(String resName, int density) {
        // density is a dpi value such as 480. Passing null for the theme means theme attributes
        // inside the drawable are not resolved.
        try {
            Resources hostResources = applicationContext.getResources();
            int hostResId = hostResources.getIdentifier(
                    resName,
                    "mipmap",
                    applicationContext.getPackageName()
            );

            if (hostResId == 0) {
                Log.w("DynamicMipmapAccessor", "Mipmap not found: " + resName);
                return null;
            }

            // Use ResourcesCompat for density-aware loading
            return ResourcesCompat.getDrawableForDensity(
                    hostResources,
                    hostResId,
                    density,
                    null
            );

        } catch (Exception e) {
            Log.e("DynamicMipmapAccessor", "Error loading mipmap for density: " + resName, e);
            return null;
        }
    }
}
