/*
 * Describes one REST call, builds a RestConnection.Request from it, runs it and maps the outcome
 * to a TransactionResult, keeping the last Response for the getters. Request-building failures map
 * to 400 and socket timeouts to a timeout result. 2xx replies map to OK with the body text, and
 * other codes to an HTTP error carrying the code.
 */
package com.quavivex.comm.client;

import com.quavivex.comm.HttpLocalizableException;
import com.quavivex.comm.TransactionResult;

import java.net.SocketTimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.driver.BDevice;

public class RestTransaction {
	public RestTransaction() {
	}
	
	public RestTransaction(
		String relativeUri,
		String method,
		String query,
		String acceptType,
		String contentType,
		Object content,   // can be either byte[] or String
		String errorKey
	) {
		this.relativeUri = relativeUri;
		this.method = method;
		this.query = query;
		this.acceptType = acceptType;
		this.contentType = contentType;
		this.content = content;
		this.errorKey = errorKey;
	}
	
	/**
	 * The setters let one instance be reused; each execute replaces the stored response.
	 */
	public void setContent(Object content) { 
		this.content = content;
	}
	public void setRelativeUri(String relativeUri) { 
		this.relativeUri = relativeUri;
	}
	public void setQuery(String query) { 
		this.query = query;
	}
	public void setContentType(String contentType) { 
		this.contentType = contentType;
	}
	
	public TransactionResult execute(BDevice device, RestConnection connection) {
		return execute(device, connection, false);
	}
	
	public TransactionResult executeBypassIfNotFound(BDevice device, RestConnection connection) {
		return execute(device, connection, true);
	}
	
	/**
	 * Both getters read the last response, so execute must have run first. They cast its content,
	 * so getResponseBytes needs a binary body and getResponseString a text one; after a 204 both
	 * return null.
	 */
	public byte[] getResponseBytes() {
		return (byte[])response.getContent(); 
	}

	public RestConnection.Response getResponse() { 
		return response; 
	}
	
	public String getResponseString() {
		return (String)response.getContent(); 
	}
	
	@SuppressWarnings("unused")
	private TransactionResult execute(BDevice device, RestConnection connection, boolean bypassIfNotFound) {
		// Prepare the request parameters
		RestConnection.Request request;
		try {
			request = new RestConnection.Request (
					relativeUri,
					method,
					query,
					acceptType,
					contentType,
					content
			);
		} catch (HttpLocalizableException httpException) {
			if (log.isLoggable(Level.FINER)) {
				log.finer(method + " request format error");
			}
			// Only a UTF-8 conversion failure in Request reaches here, and it is reported as 400.
			return TransactionResult.makeHttpError(400);
		}

		// Execute the transaction
		try {
			// executeTransaction turns other failures into a 503 Response, so only timeouts need
			// catching here.
			response = 
					connection.executeTransaction(
							request
					);
		} catch (SocketTimeoutException tex) {
			if (log.isLoggable(Level.FINER)) {
				log.finer(method + " transaction timeout");
			}
			return TransactionResult.makeTimeoutError();
		}


		if (log.isLoggable(Level.FINE) && connection.isDebug()) {
			log.finer(method + " response status code:" + response.getHttpCode());
		}

		// Outside bypass mode, every non-2xx code, 404 included, becomes an HTTP error with that
		// code; the message is only logged.
		if (!bypassIfNotFound) {
			if (response.getHttpCode() >= 200 && response.getHttpCode() < 300) {
				return TransactionResult.makeOk(getResponseString());
			} else { 
				// Return the HTTP error
				String httpMessage = response.getHttpMessage()!=null?response.getHttpMessage():"";
				if (log.isLoggable(Level.FINER)) {
					log.finer( httpMessage );
				}
				return TransactionResult.makeHttpError( response.getHttpCode());
			}
		}
		else {
			// In bypass mode 404 is answered before the success check, giving the same
			// makeHttpError(404) as any other failing code.
			if (response.getHttpCode() == 404) {
				return TransactionResult.makeHttpError(404);
			}
			else {
				if (response.getHttpCode() >= 200 && response.getHttpCode() < 300) {
					return TransactionResult.makeOk(getResponseString());
				} else { 
					// Return the HTTP error
					String httpMessage = response.getHttpMessage()!=null?response.getHttpMessage():"";
					if (log.isLoggable(Level.FINER)) {
						log.finer( httpMessage );
					}
					return TransactionResult.makeHttpError( response.getHttpCode());
				}
			}
		}
	}
	
	
	private String relativeUri;
	private String method;
	private String query;
	private String acceptType;
	private String contentType;
	private Object content; // can be either byte[] or String
	private RestConnection.Response response;
	private String errorKey;
	public static final Logger log = Logger.getLogger("dcCommissioning");
}
