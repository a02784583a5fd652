/*
 * HTTP request handler for an embedded server. handle reads the request body as text, posts it to
 * parentHandler as WebServerService.EVENT_MESSAGE_RECEIVED with the raw text as obj, then answers
 * every request with a fixed JSON object holding statusCode "000000". The body is forwarded even
 * when it is null, which happens for requests without a body or when reading fails.
 */
package com.melvitix.tutela;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;
import org.json.JSONObject;

public class EventCommandHandler implements HttpRequestHandler
{
    private Context context = null;
    private Handler parentHandler = null;
    
    private String[] jsonName = { "event_seq", "accidentLevel", "front_jpg", "rear_jpg",
				"evt_video", "latitude", "longitude", "evt_time" };
    private String[] jsonData = new String[jsonName.length];
	                                         	        
	public EventCommandHandler(Context context, Handler iHandler)
	{
		this.context = context;
		parentHandler = iHandler;
	}

	@Override
	public void handle(HttpRequest request, HttpResponse response, HttpContext httpContext) 
								throws HttpException, IOException 
	{
		String readBuffer = getRequestData( request );
		// The body is posted before the response is written, so the receiver works on its own
		// thread while the server replies.
		Message inmsg = Message.obtain( parentHandler,  WebServerService.EVENT_MESSAGE_RECEIVED, 0, 0, readBuffer );
		parentHandler.sendMessage( inmsg );

		JSONObject object = new JSONObject();
        // A failure in put is ignored, and the response is still sent.
        try{
            object.put("statusCode","000000");         
        }catch(Exception e){}

        String outmsg = object.toString();   
        response.setHeader("Content-Type", "application/json");
        // Sets the JSON text as the body, encoded with the "UTF8" charset name.
        response.setEntity( new StringEntity( outmsg, "UTF8" ) );        
	}
	
    public String getRequestData(HttpRequest request) 
    {
       String  responseText = null;
       // A request without a body, such as a GET, carries no event.
       if (!(request instanceof HttpEntityEnclosingRequest)) {
           return null;
       }
       HttpEntity entity = ((HttpEntityEnclosingRequest) request).getEntity();
       InputStream instream;

       try {
            instream = entity.getContent();
            // InputStreamReader without a charset decodes with the platform default.
            BufferedReader br = new BufferedReader(new InputStreamReader(instream));                                                    
            StringBuilder  sb = new StringBuilder();
            String line = null;
            
            // readLine drops line terminators, so a body of "{" newline "\"a\":1" newline "}"
            // becomes "{\"a\":1}".
            while ((line = br.readLine()) != null)
                sb.append(line);
            
            br.close();
            responseText = sb.toString();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Stays null when reading fails, since each exception is only printed.
        return responseText;
    }

	public Context getContext() {
		return context;
	}
}
