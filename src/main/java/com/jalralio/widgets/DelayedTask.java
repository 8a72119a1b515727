package com.jalralio.widgets;

import android.os.Handler;
import android.os.Message;

// runs the given Runnable once, after the given delay in milliseconds
public class DelayedTask {

    private Runnable runnable = null;

    public DelayedTask( Runnable r, int delay ){
        runnable = r;
        handler.sendEmptyMessageDelayed( 0, delay );
    }

    /**
     * Field initializers run before the constructor body, so the handler exists when the message
     * is sent.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage( Message message ){
            if( runnable != null ){
                runnable.run();
                runnable = null;
            }
        }
    };

}
