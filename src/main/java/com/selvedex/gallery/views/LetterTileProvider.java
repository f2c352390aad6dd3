package com.selvedex.gallery.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Draws square-cornered tiles: a background of the given colour with an icon bitmap centred on
 * it, scaled down when it is larger than the tile.
 */
public class LetterTileProvider {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public LetterTileProvider(Context context) {
    }

    public Bitmap getLetterTile(int width, int height, int color, Bitmap icon) {
        return getIconTile(width, height, color, icon);
    }

    public Bitmap getIconTile(int width, int height, int color, Bitmap icon) {
        Bitmap tile = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(tile);
        canvas.drawColor(color);
        float scale = Math.min(1f, Math.min((float) width / icon.getWidth(), (float) height / icon.getHeight()));
        int w = Math.round(icon.getWidth() * scale);
        int h = Math.round(icon.getHeight() * scale);
        int left = (width - w) / 2;
        int top = (height - h) / 2;
        canvas.drawBitmap(icon, null, new Rect(left, top, left + w, top + h), paint);
        return tile;
    }
}
