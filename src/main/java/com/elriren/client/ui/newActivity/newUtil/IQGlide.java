/*
 * Wraps Glide requests that load an image from a URL string or a Uri into an ImageView, each
 * fixing a scale mode, a placeholder and error drawable, and a cache setup. Two methods turn the
 * loaded bitmap into a circular RoundedBitmapDrawable before showing it. Each method builds and
 * ends one request chain, shares no state, and may be called in any order.
 */
package com.elriren.client.ui.newActivity.newUtil;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.signature.StringSignature;
import com.elriren.client.R;

public class IQGlide {

    /**
     * Center-crops the Uri image; the constant signature string becomes part of Glide's cache key,
     * so these entries stay apart from unsigned loads of the same Uri, and DiskCacheStrategy.ALL
     * keeps both the source and the cropped result on disk.
     */
    public static void setImageRes(Context context, Uri uri, ImageView imageView){
        Glide.with(context)
                .load(uri)
                .centerCrop()
                .placeholder(R.mipmap.ic_default)
                .signature(new StringSignature("elriren"))
                .error(R.mipmap.ic_default)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
    }

    /**
     * Same caching as the Uri version, but fitCenter scales the whole image inside the view
     * instead of cropping it.
     */
    public static void setImageRes(Context context, String image_URL, ImageView view){

        Glide.with(context)
                .load(image_URL)
                .placeholder(R.mipmap.ic_default)
                .error(R.mipmap.ic_default)
                .fitCenter()
                .signature(new StringSignature("elriren"))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(view);
    }

    /**
     * Center-crops with no signature, so it shares cache entries with any other unsigned load of
     * the same URL.
     */
    public static void setImageResBycenterCrop(Context context, String image_URL, ImageView view){

        Glide.with(context)
                .load(image_URL)
                .placeholder(R.mipmap.ic_default)
                .centerCrop()
                .error(R.mipmap.ic_default)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(view);
    }


    /**
     * asBitmap makes the target receive a Bitmap, and centerCrop runs before setResource, so the
     * circle is cut from the already cropped bitmap.
     */
    public static void setCircleIamgeRes(final Context context, final String UriImage, final ImageView imageView){

        Glide.with(context)
                .load(UriImage)
                .asBitmap()
                .centerCrop()
                .placeholder(R.mipmap.ic_avder)
                .error(R.mipmap.ic_default)
                .into(new BitmapImageViewTarget(imageView) {
                    // Overriding setResource replaces the plain bitmap display with a drawable
                    // clipped to a circle.
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        imageView.setImageDrawable(circularBitmapDrawable);
                    }
                });
    }

    /**
     * Same circular display as setCircleIamgeRes, but for a Uri source.
     */
    public static void disPlayimageDrawable(final Context context, Uri uri, final ImageView imageView){

        Glide.with(context)
                .load(uri)
                .asBitmap()
                .centerCrop()
                .placeholder(R.mipmap.ic_avder)
                .error(R.mipmap.ic_default)
                .into(new BitmapImageViewTarget(imageView) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        imageView.setImageDrawable(circularBitmapDrawable);
                    }
                });
    }

    /**
     * Plain center-cropped bitmap load from a Uri with Glide's default disk caching and no
     * signature.
     */
    public static void disPlayImageUrl(Context context, Uri image_URL, ImageView view){

        Glide.with(context)
                .load(image_URL).asBitmap()
                .centerCrop()
                .placeholder(R.mipmap.ic_default)
                .error(R.mipmap.ic_default)
                .into(view);
    }
}
