/*
 * Sends one HTTP or HTTPS request to a device's REST interface and turns the reply into a Response
 * holding a status code, a message and text or binary content. ConnectionParameters supplies the
 * address, derived from the device's BACnet MAC bytes, along with credentials, port, URI base,
 * timeout and retry settings. Request carries the method, path, query, headers and body bytes.
 * executeTransaction opens a fresh connection per attempt and sends Basic authentication plus any
 * stored cookie; until a first call completes its attempt loop, it retries on 401 with growing
 * pauses. Cookies from successful replies are kept in one static map keyed by IP address and
 * shared by every RestConnection.
 */
package com.quavivex.comm.client;

import com.quavivex.comm.HttpLocalizableException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.bacnet.BBacnetDevice;
import javax.baja.bacnet.datatypes.BBacnetOctetString;
import javax.baja.naming.BIpHost;
import javax.baja.net.HttpConnection;
import javax.baja.net.HttpsConnection;
import javax.baja.nre.util.Base64;
import javax.baja.nre.util.ByteBuffer;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

public class RestConnection {
	
	/**
	 * Holds fixed device connection settings; construction fails for an empty user name or a
	 * negative port.
	 */
	public static class ConnectionParameters {
		public ConnectionParameters(                   
				BBacnetDevice bacnetDevice, 
				String userName, 
				String password, 
				int ipPort, 
				String uriBase, 
				boolean isSecure,
				int connectTimeout,
				int socketTimeout,
				int authenticationRetryDelay,
				int nbAuthenticationRetries
		) throws Exception {
			                    
			BBacnetOctetString os=bacnetDevice.getAddress().getMacAddress();
			byte[] bytes=os.getBytes();
			ipAddress=Integer.toString(bytes[0] & 0xff)+"."+Integer.toString(bytes[1] & 0xff)+"."+Integer.toString(bytes[2] & 0xff)+"."+Integer.toString(bytes[3] & 0xff); 
			this.userName = userName;
			this.password = password;
			this.ipPort = ipPort;
			this.uriBase = uriBase;
			this.isSecure = isSecure;
			this.connectTimeout=connectTimeout;
			this.socketTimeout=socketTimeout;
			this.authenticationRetryDelay=authenticationRetryDelay;
			this.nbAuthenticationRetries=nbAuthenticationRetries;
			
			// The check runs after the fields are set, but a throw means no object is returned; a
			// null userName throws NullPointerException here instead.
			if (      
							userName.equals("") || 
							ipPort<0
			) {
				throw new Exception();
			}
		}
		
		public String getIpAddress() { return ipAddress; }
		public String getUserName() { return userName; }
		public String getPassword() { return password; }
		public int getIpPort() { return ipPort; }
		public String getUriBase() { return uriBase; }
		public boolean isSecure() { return isSecure; }
		public int getConnectTimeout() { return connectTimeout; }
		public int getSocketTimeout() { return socketTimeout; }
		public int getAuthenticationRetryDelay() { return authenticationRetryDelay; }
		public int getNbAuthenticationRetries() { return nbAuthenticationRetries; }
		
		private String ipAddress;
		private String userName;
		private String password;
		private int ipPort;
		private String uriBase;
		private boolean isSecure;
		private int connectTimeout;
		private int socketTimeout;
		private int authenticationRetryDelay;
		private int nbAuthenticationRetries;
	}
	
	public static class Request {
		public Request(
			String relativeUri,
			String method,
			String query,
			String acceptType,
			String contentType,
			Object content  // byte[] or String, will be converted to byte[]
		) throws HttpLocalizableException {
			this.relativeUri = relativeUri;
			this.method = method;
			// The query is stored ready to append: null or empty gives "", and anything else gains
			// a leading '?', e.g. "a=1" becomes "?a=1".
			if (query == null) {
				this.query = "";
			}
			else {
				this.query = query.equals("") ? "" : "?" + query; // prepend '?'
			}
			this.acceptType = acceptType;
			this.contentType = contentType;
			// Strings are encoded as UTF-8. A byte[] is kept as given and null stays null, while
			// any other type fails the cast with ClassCastException.
			if (content instanceof String) {
				try {
					this.content = ((String)content).getBytes("UTF-8");
				} catch (IOException e) {
					throw new HttpLocalizableException("restTransaction.badRequest");
				}
			}
			else {
				this.content = (byte[])content;
			}
		}
		
		public String getRelativeUri() { return relativeUri; }
		public String getMethod() { return method; }
		public String getQuery() { return query; }
		public byte[] getContent() { return content; }
		public String getAcceptType() { return acceptType; }
		public String getContentType() { return contentType; }
		
		private String relativeUri;
		private String method;
		private String query;
		private String acceptType;
		private String contentType;
		private byte[] content;
	}
	
	public static class Response {
		public Response(int httpCode) {
			this(httpCode, "");
		}

		public Response(int httpCode, String message) {
			this.httpCode = httpCode;
			this.httpMessage = message;
		}

		/**
		 * Content responses report 200 and an empty message.
		 */
		public Response(Object content, String contentType) {  // content will be either String or byte[]
			this(200);
			this.content = content;
			this.contentType = contentType;
		}

		public int getHttpCode() { return httpCode; }
		public String getHttpMessage() { return httpMessage; }
		public Object /*String or byte[]*/ getContent() { return content; }
		public String getContentType() { return contentType; }
		
		private int httpCode;
		private String httpMessage;
		private Object content;
		private String contentType;
	}
	
	public RestConnection( ConnectionParameters connectionParameters, boolean debug) {
		this.connectionParameters = connectionParameters;
		this.debug = debug;
	}
	
	public boolean isDebug() { return debug; }
	
	public Response executeTransaction (Request request) throws SocketTimeoutException {
		Response response = null;
		HttpConnection connection = null;

		try {
			// once the initial authentication is done, a single try; before that, retry nbAuthenticationRetries more times on 401
			int nbConnectTries = initialAuthenticationDone ? 1 : 1+connectionParameters.getNbAuthenticationRetries();
			// initialAuthenticationDone is set only after this loop ends without an exception. It
			// therefore changes for later calls even if the last attempt was still rejected, while
			// a call that throws earlier keeps the retries for the next call.
			for (int iTryConnect=0 ; iTryConnect<nbConnectTries ; iTryConnect++) {
				// Credentials are rebuilt on each attempt and turned into bytes with the platform
				// default charset before Base64.
				String authString = connectionParameters.getUserName() + ":" + connectionParameters.getPassword();
        String authStringEnc = Base64.encode(authString.getBytes());


				if( connectionParameters.isSecure()) {
					SSLContext ctx = SSLContext.getInstance( "TLS" );
					// the default trust managers check the device's certificate against the trust store
					ctx.init(null, null, null);
					SSLSocketFactory factory = ctx.getSocketFactory();

					// A new connection object is created on every attempt. The path is the URI
					// base, relative URI and prepared query joined, e.g. "/api" + "/objects" +
					// "?a=1" gives "/api/objects?a=1".
					connection = new HttpsConnection(new BIpHost(connectionParameters.getIpAddress()), connectionParameters.getIpPort(), connectionParameters.getUriBase() + request.getRelativeUri() + request.getQuery(), factory);
				}
				else {
					connection = new HttpConnection(new BIpHost(connectionParameters.getIpAddress()), connectionParameters.getIpPort(), connectionParameters.getUriBase() + request.getRelativeUri() + request.getQuery());
				}
				
				// set connection parameters
				connection.setTimeout(connectionParameters.getSocketTimeout());
				connection.setRequestHeader("Authorization", "Basic " + authStringEnc);
				
				// Cookies come from the static map keyed by device IP, so a cookie stored by one
				// RestConnection is sent by every other one talking to the same address.
				String cookie = getCookie(connectionParameters.getIpAddress());
				if (cookie != null) {
					connection.setRequestHeader("Cookie", cookie);
				}
				
				connection.setRequestMethod(request.getMethod());

				String uri = connectionParameters.getUriBase() + request.getRelativeUri() + request.getQuery();
				if (debug) {
					log.fine("Dispatch:" + request.getMethod() + ", " + connectionParameters.getIpAddress() + ", " + connectionParameters.getIpPort() + ", " + uri);
				}

				// Only POST, GET and DELETE are sent; any other method gets a local 405 response
				// without a request being sent.
				if (request.getMethod().equals("POST")) {
					// POST needs non-null content: a null body throws here and ends in the 503
					// result from the generic catch.
					long contentLength = request.getContent().length;
					if (debug) {
						log.fine("Post method, content lenght=" + contentLength);
					}

					// An empty body is sent as a bare request with no Accept header or content
					// type.
					if (contentLength == 0) {
						connection.newRequest(uri, 0, null);
					}
					else {
						if (debug) {
							log.fine("Post request body:" + new String(request.getContent(), "UTF-8"));
						}
						connection.setRequestHeader("Accept", request.getAcceptType());

						// The body is wrapped as a single form part named FILE, framed by a
						// time-based boundary of the form 111<millis>111, with the closing
						// delimiter after a CRLF.
						if (request.getContentType().startsWith("multipart/form-data")) {
							String boundary = "111" + System.currentTimeMillis() + "111";
							String contentType = "multipart/form-data; boundary=" + boundary;
							
							ByteBuffer bbuf = new ByteBuffer();
							bbuf.write(("--" + boundary + "\r\n").getBytes("UTF-8"));
							bbuf.write("Content-Disposition: form-data; name=\"FILE\"; filename=\"coco.zip\"\r\n".getBytes("UTF-8"));
							bbuf.write("Content-Type: \"application/octet-stream\"\r\n\r\n".getBytes("UTF-8"));
							bbuf.write(request.getContent());
							bbuf.write("\r\n--".getBytes("UTF-8"));
							bbuf.write((boundary + "--\r\n").getBytes("UTF-8"));

							connection.post(uri, contentType, bbuf.toByteArray());
						}
						else {
							connection.post(uri, request.getContentType(), request.getContent());
						}
					}
				}
				else if (request.getMethod().equals("GET")) {
					if (debug) {
						log.fine("GET request");
					}

					connection.setRequestHeader("Accept", request.getAcceptType());
					connection.newRequest(uri, 0, null);
				}
				else if (request.getMethod().equals("DELETE")) {
					if (debug) {
						log.fine("Delete method");
					}

					connection.newRequest(uri, 0, null);
				}
				else {
					if (debug) {
						log.fine("Unkwwon method");
					}
					response = new Response(405);
				}
				
				// retry only while the initial authentication is rejected
				if (response != null || initialAuthenticationDone || connection.getStatusCode() != 401) {
					break;
				}

				// pause before retrying, a bit longer on each attempt
				Thread.sleep(connectionParameters.getAuthenticationRetryDelay() + (iTryConnect*1000));
			}
			
			// no more authentication retries on next requests
			initialAuthenticationDone = true;
			
			// response == null when a request has been sent
			if (response == null) {
				int statusCode = connection.getStatusCode();
				// A 100 Continue status means the body is still pending, so the POST or PUT is
				// completed and its final status is used.
				if (statusCode == 100) { /* Need more content */
					if (request.getMethod().equals("POST")) {
						statusCode = connection.postComplete();
					}
					else if (request.getMethod().equals("PUT")) {
						statusCode = connection.putComplete();
					}
				}
				if (debug) {
					log.fine("Response status code:" + statusCode);
				}

				// Headers are walked only when FINE logging is on, and printed only when debug is
				// also set.
				if (log.isLoggable(Level.FINE)) {
					if (debug) {
						log.fine("Response headers");
					}
					Enumeration headersEnum = connection.getResponseHeaderNames();
					while (headersEnum.hasMoreElements()) {
						String name = (String)headersEnum.nextElement();
						if (debug) {
							log.fine(name + ": " + connection.getResponseHeader(name));
						}
					}
				}

				// Any non-2xx status becomes an error Response whose message joins the status text
				// and body, e.g. "Not Found" with body "no object" gives "Not Found\r\nno object".
				if (statusCode < 200 || statusCode > 299) { 
					String statusMessage = connection.getStatusMessage();
					String errorMessageBody = readResult(connection.getInputStream());
					if (debug) {
						log.fine("Status message:" + statusMessage);
					}
					response = new Response(statusCode, statusMessage + (errorMessageBody.length() == 0 ? "" : "\r\n" + errorMessageBody));
				}
				else {
					// Cookies are stored only from 2xx replies, replacing any earlier cookie for
					// the same IP.
					String responseCookie = connection.getResponseHeader("set-cookie");
					if (responseCookie != null) {
						setCookie(connectionParameters.getIpAddress(), responseCookie);
					}

					// 204 carries no body, so its Response has null content.
					if (statusCode == 204) {
						response = new Response(204);
					}
					else {					
						InputStream is = connection.getInputStream();

						String responseContentType = connection.getResponseHeader("content-type");
						if (responseContentType != null) {
							responseContentType = responseContentType.toLowerCase();
							if (debug) {
								log.fine("Content type:" + responseContentType);
							}
						}

						// A missing content type, or an octet-stream or zip type, is read as raw
						// bytes; every other type is read as text. getContent() therefore holds a
						// byte[] or a String to match.
						if (responseContentType == null || responseContentType.startsWith("application/octet-stream") || responseContentType.startsWith("application/zip")) {
							if (debug) {
								log.fine("Get binary response");
							}
							byte[] resultBytes = readBinaryResult(connection.getInputStream());
							if (debug) {
								log.fine("Bytes read:" + resultBytes.length);
							}
							response = new Response(resultBytes, responseContentType);
						}
						else {
							if (debug) {
								log.fine("Get text response");
							}
							String result = readResult(is);
							if (debug) {
								log.fine("*** Response begin ***");
								// Debug output of text bodies is capped at 500 characters.
								if (result.length() <= 500) {
									log.fine(result);
								}
								else {
									log.fine(result.substring(0, 500) + "\n(truncated)....");
								}
								log.fine("*** Response end ***");
							}
							response = new Response(result, responseContentType);
						}
					}
				}
			}

			if (log.isLoggable(Level.FINE) && debug) {
				if (connection instanceof HttpsConnection) {
					log.fine("Closing https connection");
				}
				else {
					log.fine("Closing http connection");
				}
			}
		} catch( SocketTimeoutException e) {
			if (log.isLoggable(Level.FINE)) {
				log.fine("Transaction timeout exception");
				e.printStackTrace();
			}

			throw e;
		}
		catch (Exception e) {
			if (log.isLoggable(Level.FINE)) {
				log.fine("Transaction exception");
				e.printStackTrace();
			}

			response = new Response(503, "Unable to connect to device");
		}

		// Closing runs after both a normal reply and the 503 path, and close errors are ignored so
		// they never replace the response.
		try {
			if (connection != null) {
				connection.close();
			}
		} catch (Exception e1) {
			/* Nothing to do */
		}

		return response;
	}


	public static class AlwaysTrustManager implements X509TrustManager {
		public void checkClientTrusted(X509Certificate[] arg0, String arg1) throws CertificateException {
		}
		public void checkServerTrusted(X509Certificate[] arg0, String arg1) throws CertificateException {
		}
		public X509Certificate[] getAcceptedIssuers() {
			return null;
		}
	}
	
	// Reads an input stream into a string.
	private String readResult(InputStream is) throws IOException {
		// Decoding uses the platform default charset. The stream is read in 1024-char chunks until
		// read returns -1, and an empty stream gives "".
		InputStreamReader isr = new InputStreamReader(is);

		char[] charArray = new char[1024];
		
		StringBuffer sb = new StringBuffer();
		
		int numCharsRead;
		while ((numCharsRead = isr.read(charArray)) >= 0) {
			sb.append(charArray, 0, numCharsRead);
		}
		
		return sb.toString();
	}
	

	// Reads an input stream into a byte array.
	private byte[] readBinaryResult(InputStream is) throws IOException {
		// Copies 1024-byte chunks until read returns -1; an empty stream gives an empty array.
		byte[] byteArray = new byte[1024];
		
		ByteBuffer bbuf = new ByteBuffer();
		
		int numBytesRead;
		while ((numBytesRead = is.read(byteArray)) >= 0) {
			bbuf.write(byteArray, 0, numBytesRead);
		}
		
		return bbuf.toByteArray();
	}
	
	/**
	 * A null cookie leaves any stored one in place.
	 */
	private void setCookie(String ipAddress, String cookie) {
		if (cookie != null) {
			cookieMap.put(ipAddress, cookie);
		}
	}		

	private String getCookie(String ipAddress) {
		return (String)cookieMap.get(ipAddress);
	}
	
	private ConnectionParameters connectionParameters;
	private boolean debug; /* If true, dump the requests and responses to log */
	private boolean initialAuthenticationDone = false;
	/**
	 * The map is static, so cookies are shared by all instances for the life of the class, keyed
	 * by device IP string.
	 */
	private static HashMap cookieMap = new HashMap();
	public static final Logger log = Logger.getLogger("dcCommissioning");
}
