/*
 * Loads images, video first frames, round avatars and contact photos into ImageViews, each guarded
 * by canLoad so that a null context or a finishing or destroyed activity loads nothing. The
 * contact path looks up a bitmap through ContactIconMananger and sets it from the callback.
 */
package com.jalmezo.callscreen.callflash.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.jalmezo.callscreen.callflash.R;
import com.jalmezo.callscreen.callflash.module.contacticon.ContactIconMananger;
import com.jalmezo.callscreen.callflash.module.contacticon.IconCallBack;

/** Image loading through Glide. */
public class GlideUtil {
    private static final String CONTACTS_PREFIX = "contacts:";

    /** Glide refuses a destroyed activity, so nothing is loaded for one. */
    private static boolean canLoad(Context context) {
        if (context == null) return false;
        // Non-activity contexts, such as the application, are always accepted.
        if (context instanceof Activity) {
            Activity a = (Activity) context;
            return !a.isFinishing() && !a.isDestroyed();
        }
        return true;
    }

    public static void glideOriginalImageLoading(Context context, String url, ImageView imageView) {
        if (canLoad(context)) Glide.with(context).load(url).into(imageView);
    }

    public static void glideOriginalImageLoading(Context context, int resId, ImageView imageView) {
        if (canLoad(context)) Glide.with(context).load(resId).into(imageView);
    }

    /** Shows the first frame of the video at path (file path or uri). */
    public static void glideVideoLoading(Context context, String path, ImageView imageView) {
        if (canLoad(context)) {
            // frameOf(0) asks for the frame at 0 microseconds, the first one, and asBitmap makes
            // the result a still image.
            Glide.with(context).asBitmap().load(path).apply(RequestOptions.frameOf(0)).into(imageView);
        }
    }

    public static void glideVideoLoading(Context context, int resId, ImageView imageView) {
        // A resource id is loaded as is, with no frame option.
        if (canLoad(context)) Glide.with(context).load(resId).into(imageView);
    }

    /** Round avatar, with the person icon while loading or when there is none. */
    public static void glideImageLoading(Context context, String url, ImageView imageView) {
        if (!canLoad(context)) return;
        // placeholder shows during the load, error after a failed load, and fallback when url is
        // null; all three use the same person icon.
        Glide.with(context).load(url).apply(RequestOptions.circleCropTransform()
                .placeholder(R.drawable.ic_person_gray_24dp)
                .error(R.drawable.ic_person_gray_24dp)
                .fallback(R.drawable.ic_person_gray_24dp)).into(imageView);
    }

    /** Contact photo of "contacts:"+number, else the person icon. */
    public static void loadContactsIcon(final Activity activity, String contacts, final ImageView imageView) {
        if (!canLoad(activity) || imageView == null) return;
        // For example "contacts:5551234" becomes "5551234"; a string without the prefix is used
        // whole, and null stays null.
        String number = contacts == null ? null
                : contacts.startsWith(CONTACTS_PREFIX) ? contacts.substring(CONTACTS_PREFIX.length()) : contacts;
        ContactIconMananger.loadContactIcon(number, new IconCallBack() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                // The lookup may answer after the activity has closed, so it is checked again
                // before touching the view.
                if (!canLoad(activity)) return;
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                } else {
                    imageView.setImageResource(R.drawable.ic_person_gray_24dp);
                }
            }
        });
    }
}
