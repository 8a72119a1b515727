/*
 * Sends one multipart POST holding a file part named "file" plus string fields, and returns the
 * response body as text. setValue and setValues fill a map that stays across uploads, and upload
 * reads the whole map on each call. Any exception is logged, and upload then returns null.
 */
package com.jalralio.utils;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

public class Uploader {

    /**
     * Entries stay until overwritten; putting a key again replaces its earlier value.
     */
    private HashMap<String,String> postValues = new HashMap<String,String>();

    public void setValues( HashMap<String,String> values ){
        postValues.putAll( values );
    }

    public void setValue( String key, String value ){
        postValues.put( key, value );
    }

    /**
     * The result is every response line joined with no line breaks, or null if any step throws.
     */
    public String upload( String destination, String fileName, byte[] fileBytes ){

        HttpClient httpClient = new DefaultHttpClient();
        try{

            HttpPost postRequest = new HttpPost( destination );
            ByteArrayBody bin = new ByteArrayBody( fileBytes, fileName );
            MultipartEntity reqEntity = new MultipartEntity( HttpMultipartMode.BROWSER_COMPATIBLE );
            reqEntity.addPart( "file", bin );
            postRequest.setEntity( reqEntity );

            // The fields are added after setEntity, but they still reach the request because it
            // holds this same entity object.
            for( Map.Entry<String, String> entry : postValues.entrySet() ){
                // the key is the post name, the value is the post value
                reqEntity.addPart( entry.getKey(), new StringBody( entry.getValue() ) );
            }

            HttpResponse response = httpClient.execute( postRequest );
            InputStream in = response.getEntity().getContent();
            BufferedReader reader = new BufferedReader( new InputStreamReader( in, "UTF-8" ) );
            StringBuilder sb = new StringBuilder();
            String line = null;
            while( ( line = reader.readLine() ) != null ) {
                sb.append(line);
            }
            reader.close();
            Log.d( "UPLOADER", sb.toString() );
            return sb.toString();
        }
        catch( Exception e ){
            Log.e( e.getClass().getName(), String.valueOf( e.getMessage() ) );
        }
        finally{
            // The finally block runs even after the return in the try, so the connection manager
            // is shut down on both success and failure.
            httpClient.getConnectionManager().shutdown();
        }
        return null;
    }

}
