/*
 * Draws its children through an offscreen layer with a 0–255 alpha, so the whole group fades as
 * one. setOpacity converts a 0–1 value into that alpha.
 */
package com.jalralio.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.RelativeLayout;

public class FadingLayout extends RelativeLayout {

    private int alpha;

    public FadingLayout( Context context ){
        super( context );
        alpha = 255;
        // A ViewGroup skips onDraw by default; this turns it on so the layer gets drawn.
        setWillNotDraw( false );
    }

    public int getLayerAlpha(){
        return alpha;
    }

    public void setAlpha( int a ){
        // Values are clamped, so 300 becomes 255 and -5 becomes 0.
        alpha = Math.min( Math.max( a, 0 ), 255 );
        invalidate();
    }

    public float getOpacity(){
        return alpha / 255f;
    }

    public void setOpacity( float o ){
        // The cast truncates, so 0.5 gives 127.
        setAlpha( (int) ( o * 255f ) );
    }

    @Override
    public void onDraw( Canvas canvas ){
        canvas.saveLayerAlpha( 0, 0, canvas.getWidth(), canvas.getHeight(), alpha, Canvas.HAS_ALPHA_LAYER_SAVE_FLAG );
        super.onDraw( canvas );
    }

}
