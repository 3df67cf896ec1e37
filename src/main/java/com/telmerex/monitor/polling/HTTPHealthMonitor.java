/*
 * Checks an HTTP or HTTPS server with a GET request. A response is healthy when its status is 2xx,
 * it has a body, and the body contains a match for the optional SuccessPattern. configure compiles
 * that pattern after the base configuration, and checkResponse uses it on every check.
 */
package com.telmerex.monitor.polling;

import com.telmerex.configuration.Configuration;
import com.telmerex.configuration.ConfigurationException;
import com.telmerex.monitor.Status;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Performs health checks for HTTP (and optionally HTTPS) servers
 *
 */
public class HTTPHealthMonitor extends AbstractHTTPHealthMonitor
{
	private static Logger log = LoggerFactory.getLogger( HTTPHealthMonitor.class );		
		
	public static final String CONFIG_RESPONSE = "Response";		
	public static final String CONFIG_SUCCESS =  "SuccessPattern";
	
	/**
	 * Null means the body is not tested; it is set only when a non-empty SuccessPattern compiles.
	 */
	private Pattern pattern = null;	
	
	
	/**
	 * SuccessPattern is optional. Without it, or without a Response element, the regex stays empty
	 * and the pattern stays null, so any 2xx response counts as healthy.
	 */
	public void configure( Configuration config ) throws ConfigurationException
	{
		super.configure(config);
		
		String regex = "";
		if ( config.hasChild( CONFIG_RESPONSE ) )
		{
			Configuration response = config.getChild( CONFIG_RESPONSE );
			regex = response.getAttribute( CONFIG_SUCCESS, "" );
		}
		
		// Verify regex
		if( regex.length() != 0 )
		{
			try 
			{
				// A syntax error fails configuration with the pattern text in the message.
				pattern = Pattern.compile( regex );
			}
			catch( PatternSyntaxException e )
			{
				String message = "Invalid SuccessPattern: " + regex;
				throw new ConfigurationException( message );		
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.telmerex.monitor.polling.AbstractHTTPHealthMonitor#createHttpMethod(java.lang.String)
	 */
	protected HttpMethod createHttpMethod( String url )
	{
		// Every check of this monitor is a GET request.
		return new GetMethod( url );
	}

	/* (non-Javadoc)
	 * @see com.telmerex.monitor.polling.AbstractHTTPHealthMonitor#checkResponse(org.apache.commons.httpclient.HttpMethod)
	 */
	protected HealthCheckResult checkResponse( HttpMethod method )	throws IOException
	{
		HealthCheckResult result;
		// The body is read before the status is checked, so it is read for failing statuses too.
		String response = method.getResponseBodyAsString();		
    
        // Treat all non-2xx statuses as failures
        int statusCode = method.getStatusCode();
        // For example, 302 or 404 becomes ERROR with the status line in the message, while 200 or
        // 204 goes on to the body checks.
        if( statusCode < 200 || statusCode >= 300 )
        {
        	String message = "Health check failed: " + method.getStatusLine();
			result = new HealthCheckResult( Status.ERROR, message );
		}
        else
        {                			
			// A 2xx response with a null body, for example a 204, still counts as a failure.
			if ( response == null )
			{
				String message = "Health check failed: no response";
				result = new HealthCheckResult( Status.ERROR, message );
			}
			else if( !isValidResponse( response ) )
			{				
				String message = "Health check failed: response did not match pattern";			
				result = new HealthCheckResult( Status.ERROR, message );					

				if ( log.isDebugEnabled() )
				{
					// log the response, truncated to 1024 characters
					int imax = response.length();
					// Only when debug logging is on, a body longer than 1024 characters is cut to
					// its first 1024 characters followed by "..." before it is logged.
					if ( imax > 1024 ) 
					{
						response = response.substring( 0, 1024 ) + "..." ;
					}
					log.debug( "HTTP response:\n" + response );
				}
			}
			else
			{	// otherwise, it's healthy
				String message = "OK";
				result = new HealthCheckResult( Status.OK, message );
			}
        }
        return result;
	}

	private boolean isValidResponse( String response )
	{
		// With no pattern configured, every non-null body passes.
		if ( pattern == null ) return true;
		
		Matcher matcher = pattern.matcher( response );
		// find() accepts a match anywhere in the body, so the pattern "OK" passes the body
		// "status: OK".
		return matcher.find();		
	}
				
}
