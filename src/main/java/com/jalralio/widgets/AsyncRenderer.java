package com.jalralio.widgets;

import android.os.AsyncTask;

import java.util.Collection;

/**
 * Call registerList and setListener before execute; the queue must not change while the background
 * loop walks it.
 */
public class AsyncRenderer extends AsyncTask< Void, Object, Void >{

	private RendererListener listener;
    public interface RendererListener {

        /* 
        called on the background thread for each item in the collection
        */
        public abstract void onBackgroundUpdate( Object item );

        /* 
        called on the UI thread after each item has been processed,
        passes the current item
        */
        public abstract void onProgressUpdate( Object item );

        /*
		called from within onPostExecute(), on the UI thread,
        once the loop over the collection completes
        */
        public abstract void onCompleteUpdate();

    }
    
	/* the collection to iterate over */
	public Collection<?> queue;	
	
	/* Parameterless constructor */
    public AsyncRenderer(){
		super();
	}
		
	/* sets the consumer of the events */
	public void setListener( RendererListener l ){
		listener = l;		
	}
	
	/* called by the consumer passes the collection to work on */
	public void registerList( Collection<?> c ){
		queue = c;
	}

	@Override
	protected Void doInBackground( Void... unused ) {
		
        // Items reach onBackgroundUpdate in the collection's iteration order, each before its own
        // progress update.
        for( Object t : queue ){
			/* 
            each item is handed to the listener on the background thread,
            then published so the listener can apply the result on the UI thread.
            doesn't run on the UI thread - so as long as no properties
            of UI objects are being accessed - works fine
            */
			
			if( isCancelled() ){ 
                // After a cancel, AsyncTask calls onCancelled instead of onPostExecute, so
                // onCompleteUpdate is not reached.
                break; 
            }
				
			listener.onBackgroundUpdate( t );

            publishProgress( t );        
			
		}
               
		return( null );
	}

	@Override
	protected void onProgressUpdate(Object...obj) {
        /* called on the UI thread for each iteration of background worker */        
        Object t = obj[0];

		// Progress already queued before a cancel is dropped here rather than delivered.
		if( !isCancelled() ){
			listener.onProgressUpdate( t );
		}
	}
	
	@Override
	protected void onPostExecute( Void unused ) { 
		/* called on UI thread when the background task finishes */
		listener.onCompleteUpdate();
    }
}
