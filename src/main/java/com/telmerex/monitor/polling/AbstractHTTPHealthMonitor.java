/*
 * Runs one HTTP health check against a configured URL and turns the outcome into a
 * HealthCheckResult. configure reads the request URL, the optional headers and the optional
 * authentication settings into fields, after the base class has set up the service, poll interval
 * and timeout. checkHealth then builds a new HttpClient with the timeout and gets the request from
 * the subclass through createHttpMethod. It adds the headers and credentials, executes the request
 * and passes the response to the subclass's checkResponse. Transport exceptions become ERROR or
 * NOT_RESPONDING results, so configure must have run before checkHealth reads these fields.
 */
package com.telmerex.monitor.polling;

import com.telmerex.configuration.Configuration;
import com.telmerex.configuration.ConfigurationException;
import com.telmerex.monitor.Status;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.NTCredentials;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthPolicy;
import org.apache.commons.httpclient.auth.AuthScope;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Subclasses decide the request type and how a response is judged; this class owns configuration,
 * authentication, execution and exception mapping.
 */
public abstract class AbstractHTTPHealthMonitor extends DefaultHealthMonitor
{
	private static Logger log = LoggerFactory.getLogger( AbstractHTTPHealthMonitor.class );	
	
	public static final String CONFIG_REQUEST = "Request";
	public static final String CONFIG_URL = "URL" ;
	public static final String CONFIG_AUTHENTICATION = "Authentication";
	
	public static final String CONFIG_SCHEME = "Scheme";
	public static final String CONFIG_HEADERS = "Header";
	public static final String CONFIG_USERNAME = "Username";
	public static final String CONFIG_PASSWORD = "Password";
	public static final String CONFIG_HOST = "Host";
	public static final String CONFIG_DOMAIN = "Domain";

	protected String url;
	protected String scheme;
	protected String username;
	protected String password;
	protected String host;
	protected String domain;	
	/**
	 * Keyed by header name, so two Header elements with the same Name leave only the last Value;
	 * every entry is added to each request.
	 */
	protected Map<String,String> headers = new HashMap<String, String>();
	
	public void configure( Configuration config ) throws ConfigurationException
	{
		// Runs first so the service and timeout exist before checkHealth can use them.
		super.configure( config );
		
		// Get URL from Request tag
		Configuration request = config.getChild( CONFIG_REQUEST );
		url = request.getAttribute( CONFIG_URL );
		
		// Verify URL
		try
		{
			// The URL object is built only to validate the string and is then discarded; a
			// malformed URL fails configuration with the URL in the message.
			new URL( url );
		}
		catch( MalformedURLException e )
		{
			String message =  "Invalid URL: " + url;
			throw new ConfigurationException( message );
		}
		
		// Optional headers
		List<Configuration> headers = config.getChildrenByName( CONFIG_HEADERS );
		for ( Configuration header : headers )
		{
			this.headers.put( header.getAttribute( "Name" ), header.getAttribute( "Value" ) );
		}
				
		// Authentication is optional; when present, the attributes other than Scheme default to
		// empty strings.
		if ( config.hasChild( CONFIG_AUTHENTICATION ) )
		{					
			Configuration authConfig = config.getChild( CONFIG_AUTHENTICATION );
			scheme =  authConfig.getAttribute( CONFIG_SCHEME );
			username =  authConfig.getAttribute( CONFIG_USERNAME, "" );		
			password =  authConfig.getAttribute( CONFIG_PASSWORD, "" );	
			host =  authConfig.getAttribute( CONFIG_HOST, "" );	
			domain =  authConfig.getAttribute( CONFIG_DOMAIN, "" );				
		}
		else // no credentials given
		{
			// "None" matches neither Basic nor NTLM in setCredentials, so requests go out with
			// authentication turned off.
			scheme = "None";
			username =  "";		
			password =  "";	
			host =  "";	
			domain =  "";
		}			
	}
	
	
	/* (non-Javadoc)
	 * @see com.telmerex.monitor.polling.HealthMonitor#checkHealth()
	 */
	public HealthCheckResult checkHealth()
	{		
		log.debug( "Checking HTTP Health" );		
		
		String id =  "Service " + this.getService().getName() + " - ";
		
		HealthCheckResult result = null;
		// A new client per check means credentials and parameters set on it never carry over
		// between checks.
		HttpClient client = new HttpClient();
		
		// Set the timeout for waiting for data
		Integer timeout = new Integer((int)getTimeoutValue());
	    // The timeout is in milliseconds and is narrowed to int because the parameter is read as
	    // an Integer.
	    client.getParams().setParameter("http.socket.timeout", timeout);

		HttpMethod method = createHttpMethod( url );
		for ( Map.Entry<String, String> header : headers.entrySet() )
		{
			method.addRequestHeader( header.getKey(), header.getValue() );
		}

		// Set method to use for authentication
		this.setCredentials( client, method );
					
		// HttpException, UnsupportedEncodingException and ConnectException are all subclasses of
		// IOException, so they must be caught before the general IOException handler or that
		// handler would take them.
		try
		{				
			client.executeMethod( method );
			
			// checkResponse may also throw IOException, for example while reading the body, and
			// this is mapped by the same handlers.
			result = this.checkResponse( method );
		}
		catch ( HttpException e )
		{
			String message = "HTTPException: " + e.getMessage();
			result = new HealthCheckResult( Status.ERROR, message );			
		}						
		catch ( UnsupportedEncodingException e )
		{
			String message = "UnsupportedEncodingException: " + e.getMessage();
			result = new HealthCheckResult( Status.ERROR, message );			
		}			
		catch ( ConnectException e )
		{
			String message = "Unable to connect to remote address";
			result = new HealthCheckResult( Status.NOT_RESPONDING, message );			
		}		
		catch ( IOException e )
		{		
			// A socket read timeout is recognised only by its message text; a message such as
			// "Read timed out" gives NOT_RESPONDING, while any other or null message gives ERROR.
			if ( e.getMessage() != null && e.getMessage().indexOf("timed out") >= 0 )
			{
				String message = "Health check timed out";
				result = new HealthCheckResult( Status.NOT_RESPONDING, message );	
			}
			else
			{
				String message = "IOException: " + e.getMessage();
				result = new HealthCheckResult( Status.ERROR, message );
			}
		}
		finally // release any connection resources used by the method
		{
			// Runs on every path, including when checkResponse throws, so the connection is always
			// released.
			method.releaseConnection();
		}			
		
		// Each catch assigns a result, so this branch is reached only if checkResponse returned
		// null.
		if ( result == null )
		{
			throw new IllegalStateException( "No health check result available" );
		}
		else
		{
			log.info( "TMA-PO-10001 " + id + result.getMessage() );
		}

		return result;
	}
	
	
	// ----------------------------------------------------------------
	
	protected void setCredentials( HttpClient client, HttpMethod method ) 
	{				
		// Flag to indicate whether we need to set doAuthentication (for Basic or NTLM only)
		boolean result = true;
		
		// equalsIgnoreCase on a null scheme returns false, so a missing Scheme falls through to
		// the branch that turns authentication off.
		if ( "Basic".equalsIgnoreCase( this. scheme ) )
		{
			log.debug( "TMA-PO-00000 Service " + this.getService().getName() + " -  Setting credentials for " + this.scheme + " Authentication" );
			
			// Define the authentication preferences
			List authPrefs = new ArrayList( 2 );
			authPrefs.add( AuthPolicy.BASIC ); 
			authPrefs.add( AuthPolicy.NTLM );
	        // Basic is tried first and NTLM second when the server offers both.
	        client.getParams().setParameter( AuthPolicy.AUTH_SCHEME_PRIORITY, authPrefs );			
			
			// Set credentials
			client.getState().setCredentials( 
					new AuthScope( AuthScope.ANY_HOST, AuthScope.ANY_PORT, 
							AuthScope.ANY_REALM, AuthPolicy.BASIC ), 
					new UsernamePasswordCredentials( username, password) );
		}
		else if ( "NTLM".equalsIgnoreCase( this. scheme ) )
		{
			log.debug( "TMA-PO-00000 Service " + this.getService().getName() + " -  Setting credentials for " + this.scheme + " Authentication" );
			
			// Define the authentication preferences
			List authPrefs = new ArrayList( 2 );
			authPrefs.add( AuthPolicy.NTLM );
			authPrefs.add( AuthPolicy.BASIC ); 
	        // This is the reverse of the Basic order: NTLM is preferred and Basic is the fallback.
	        client.getParams().setParameter( AuthPolicy.AUTH_SCHEME_PRIORITY, authPrefs );			
			
			// Set the credentials
			client.getState().setCredentials( 
					new AuthScope( AuthScope.ANY_HOST, AuthScope.ANY_PORT, 
							AuthScope.ANY_REALM, AuthPolicy.NTLM ), 
					new NTCredentials( username, password, host, domain) );
		}
		else
		{
			// Do NOT set doAuthentication flag
			result = false;
		}
		
		// Only Basic and NTLM turn authentication on; any other scheme, for example "None", leaves
		// it off.
		method.setDoAuthentication( result );		
	}	
	

	/**
	 * Creates an HttpMethod for the given URL 
	 *
	 * @param url
	 * @return	
	 */
	protected abstract HttpMethod createHttpMethod(String url);
			
	
	/**
	 * Checks whether the HTTP health check response is ok 
	 *
	 * @param method
	 * @return
	 * @throws IOException
	 */
	protected abstract HealthCheckResult checkResponse(HttpMethod method) throws IOException;	
	

}
