/*
 * Loads images into views through Glide, using one resource as both placeholder and error image,
 * and after each load request can mark an EaseImageView as circular or round-cornered through two
 * private shape helpers. Every load uses the application context from CSApplication rather than a
 * caller's context. The overloads that take no resource fall back to default_image or
 * default_avatar. Two helpers outside the loading path put a drawable on one side of a TextView
 * and render a Drawable into a new Bitmap.
 */
package com.eldero.sunred.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.eldero.cs.view.EaseImageView;
import com.eldero.sunred.R;
import com.eldero.sunred.app.CSApplication;

public class GlideUtils {
    /**
     * description: 用图片封装Drawable
     */
    public static void setDrawableEvery(int drawable, TextView view, int derection) {
        // A resource id of 0 clears all four compound drawable slots, including any set earlier on
        // other sides.
        if (drawable == 0) {
            view.setCompoundDrawables(null, null, null, null);
        } else {
            Drawable drawable1 = CSApplication.getContext().getResources().getDrawable(drawable);
            // 这一步必须要做,否则不会显示.
            drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
            // Only LEFT, RIGHT and BOTTOM get their own slot, while TOP and any other value, such
            // as 0, land in the top slot; each call also sets the other three sides to null.
            switch (derection) {// 可以只有一个,也可以有多个位置.
                case Gravity.LEFT:
                    view.setCompoundDrawables(drawable1, null, null, null);
                    break;
                case Gravity.RIGHT:
                    view.setCompoundDrawables(null, null, drawable1, null);
                    break;
                case Gravity.BOTTOM:
                    view.setCompoundDrawables(null, null, null, drawable1);
                    break;
                default:
                    view.setCompoundDrawables(null, drawable1, null, null);
                    break;
            }
        }
    }

    public static void setGlide(Object url, ImageView view) {
        setGlide(url, R.mipmap.default_image, view);
    }

    /**
     * DiskCacheStrategy.ALL stores both the source data and the decoded result on disk, so a later
     * load of the same url can skip the network.
     */
    public static void setGlide(Object url, Integer resouce, ImageView view) {
        RequestOptions options = new RequestOptions()
                .placeholder(resouce)
                .error(resouce)
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        Glide.with(CSApplication.getContext()).load(url).apply(options).into(view);
    }

    public static void setAvatar(Object url, ImageView view) {
        setAvatar(url, R.mipmap.default_avatar, view);
    }

    public static void setAvatar(Object url, Integer resouce, ImageView view) {
        RequestOptions options = new RequestOptions()
                .placeholder(resouce)
                .error(resouce)
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        Glide.with(CSApplication.getContext()).load(url).apply(options).into(view);
        // The shape is set after the load has been started, and for a plain ImageView this call
        // changes nothing.
        setCircleImage(view);
    }

    public static void setPrivate(Object url, Integer resouce, ImageView view) {
        // The signature is the current time in milliseconds, so each call builds a new cache key
        // and cannot match an image Glide cached on an earlier call, which means the image is
        // loaded again every time.
        RequestOptions options = new RequestOptions()
                .placeholder(resouce)
                .error(resouce)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .signature(new ObjectKey(System.currentTimeMillis()));
        Glide.with(CSApplication.getContext()).load(url).apply(options).into(view);
        setCircleImage(view);
    }

    public static void setRadius(Object url, ImageView view) {
        setRadius(url, R.mipmap.default_image, view);
    }

    public static void setRadius(Object url, Integer resouce, ImageView view) {
        RequestOptions options = new RequestOptions()
                .placeholder(resouce)
                .error(resouce)
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        Glide.with(CSApplication.getContext()).load(url).apply(options).into(view);
        setRadiusImage(view);
    }

    /**
     * This works like the three-argument setRadius, except that AUTOMATIC lets Glide choose what
     * it stores on disk.
     */
    public static void setRadiusNONE(Object url, Integer resouce, ImageView view) {
        RequestOptions options = new RequestOptions()
                .placeholder(resouce)
                .error(resouce)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
        Glide.with(CSApplication.getContext()).load(url).apply(options).into(view);
        setRadiusImage(view);
    }

    private static void setRadiusImage(ImageView view) {
        if (view instanceof EaseImageView) {
            EaseImageView imageView = (EaseImageView) view;
            // 2: 圆角
            imageView.setShapeType(2);
            imageView.setRadius(10);
        }
    }

    private static void setCircleImage(ImageView view) {
        if (view instanceof EaseImageView) {
            EaseImageView imageView = (EaseImageView) view;
            // 1: 圆形
            imageView.setShapeType(1);
        }
    }

    /* 把一个 Drawable 对象转为 一个 Bitamp */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        // Drawables with no fixed size, such as a plain color, report -1 here, so the method
        // returns null for them.
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        if (width > 0 && height > 0) {
            // Opaque drawables get RGB_565 at two bytes per pixel, and others get ARGB_8888 at
            // four bytes to keep transparency; for example, a 100 by 50 opaque icon takes 10,000
            // bytes instead of 20,000.
            Bitmap bitmap = Bitmap.createBitmap(width, height,
                    drawable.getOpacity() != PixelFormat.OPAQUE ?
                            Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            // This overwrites the drawable's own bounds, so a caller that draws the same drawable
            // elsewhere will see the new size.
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
            return bitmap;
        }
        return null;
    }
}
