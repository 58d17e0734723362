package security.invocation;

import com.selnenia.oma.common.OMALogging;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import unnamed.CertificateTrustManager;

/**
 * This contains the raw functionality to get data from various HTTP or
 * HTTPS locations.
 */
public class URLInvoker {
	private URLCredentials credentials = null;
	private String url;
	/**
	 * -1 until getResponse reads a status line; errors are reported by the code in
	 * URLInvokerException.
	 */
	private int responseCode = -1;
	private OMSACertificateValidator certificateValidator = null;
	private String postData = null;
	
	/**
	 * Default constructor
	 */
	public URLInvoker() {
	}
	
	public URLInvoker(URLCredentials inputCredentials) {
		credentials = inputCredentials;
	}
	
	public URLInvoker(String inputUrl) {
		url = inputUrl;
	}
	
	public URLInvoker(URLCredentials inputCredentials, String inputUrl) {
		credentials = inputCredentials;
		url = inputUrl;
	}
	
	public String getResponse() throws URLInvokerException {
		String returnMessage = "";
		URLConnection connection = connect();
		InputStream inputStream = null;
		
		try {
			// connect returns only HTTP or HTTPS connections; other schemes already fail there
			// with code -1.
			responseCode = ((HttpURLConnection) connection).getResponseCode();
				
			// Codes of 400 and above are thrown with the code; lower codes return the body.
			if (responseCode > 399) {
				// There was an error; throw an exception carrying the code
				throw new URLInvokerException(responseCode);
			}
			
			inputStream = connection.getInputStream();

			int numberOfBytesRead = 0;
			byte[] block = new byte[1024];
			
			// The loop ends when read returns -1; a zero-length read adds nothing.
			while (numberOfBytesRead != -1) {
				numberOfBytesRead = inputStream.read(block);
				
				if (numberOfBytesRead > 0) {
					returnMessage += new String(block, 0, numberOfBytesRead);
				}
			}
		} catch (UnknownHostException uhe) {
			// Unknown host maps to 0, a missing resource to 404 and other I/O failures to -1.
			throw new URLInvokerException(0);
		} catch (FileNotFoundException fnfe) {
			throw new URLInvokerException(HttpURLConnection.HTTP_NOT_FOUND);
		} catch (IOException ioe) {
			throw new URLInvokerException(-1);
		} finally {
			// A failure to close is only logged, so it never replaces the result or the exception
			// already thrown.
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (Exception e) {
				OMALogging.getInstance().write(1, "Exception :" + e.getMessage());
			}
		}
		
		return returnMessage;
	}
	
	/**
	 * Get the response code
	 */
	public int getResponseCode() {
		return responseCode;
	}
	
	/**
	 * Order matters: headers and setDoOutput must precede getOutputStream, because writing the
	 * body opens the connection and headers cannot change after that.
	 */
	public URLConnection connect() throws URLInvokerException {
	    URLConnection connection = null;
	    
		try {
			registerSslProvider();
			
			URL sslurl = new URL(url);
			// the proxy of the credentials serves this connection only
			Proxy proxy = credentials.isProxyEnabled() ? getProxy() : null;
			
			if (sslurl.getProtocol().equalsIgnoreCase("https")) {	
				// Trust in the server chain is decided by CertificateTrustManager with the
				// validator, which is null unless one was set.
				TrustManager tm[] = {new CertificateTrustManager(certificateValidator)};
				SSLContext context = SSLContext.getInstance("TLS");
				context.init(null, tm, new SecureRandom());
				
				SSLSocketFactory factory = context.getSocketFactory();
				
				// The socket factory and verifier are set on this connection only, not as defaults
				// for others.
				connection = proxy == null ? sslurl.openConnection() : sslurl.openConnection(proxy);
				
				((HttpsURLConnection) connection).setSSLSocketFactory(factory);
				
				OMSAHostnameVerifier hv = new OMSAHostnameVerifier();
				((HttpsURLConnection) connection).setHostnameVerifier(hv);
			} else {
				// Schemes other than http, such as ftp, fail this cast and end as code -1 below.
				connection = (HttpURLConnection) (proxy == null ? sslurl.openConnection() : sslurl.openConnection(proxy));
			}
			
			// HTTPS answers the proxy challenge through an Authenticator; plain HTTP sends a
			// Proxy-Authorization header.
			if (credentials.isProxyEnabled()) {
				setProxyAuthHeader(connection);
			}
			
			if (credentials.isBasicAuthEnabled()) {
			  setBasicAuthHeader(connection);
			}
				
			connection.setUseCaches(false);
			
			if (postData != null) {
				// the form goes in the body of a POST, not in the URL
				connection.setDoOutput(true);
				OutputStream outputStream = connection.getOutputStream();
				// The form is already URL-encoded, so its UTF-8 bytes are plain ASCII.
				outputStream.write(postData.getBytes("UTF-8"));
				outputStream.close();
			}
		} catch (UnknownHostException uhe) {
			throw new URLInvokerException(0);
		} catch (FileNotFoundException fnfe) {
			throw new URLInvokerException(HttpURLConnection.HTTP_NOT_FOUND);
		} catch (MalformedURLException mue) {
			throw new URLInvokerException(HttpURLConnection.HTTP_BAD_REQUEST);
		} catch (IOException ioe) {
			throw new URLInvokerException(-1);
		} catch (NoSuchAlgorithmException nsae) {
			throw new URLInvokerException(-1);
		} catch (KeyManagementException kme) {
			throw new URLInvokerException(-1);
		} catch (Exception e) {
			throw new URLInvokerException(-1);
		}
		
		return connection;
	}
	
	/**
	 * Set the requested certificate validator.
	 * 
	 * @param validator
	 */
	public void setCertificateValidator(OMSACertificateValidator validator) {
		certificateValidator = validator;
	}
	
	/**
	 * Send this url-encoded form in the body of a POST.
	 * 
	 * @param data The form, name=value pairs joined by &
	 */
	public void setPostData(String data) {
		postData = data;
	}
	
	/**
	 * Set the authentication header for the proxy server. Over HTTPS the
	 * proxy sees only the CONNECT of the tunnel, so the credentials answer
	 * the proxy's challenge to it, and never the server's (in a scheme that
	 * the Java runtime allows for tunnels: Basic only if
	 * jdk.http.auth.tunneling.disabledSchemes leaves it out).
	 * 
	 * @param connection The connection to set header
	 */
	private void setProxyAuthHeader(URLConnection connection) throws IOException {
		if (connection instanceof HttpsURLConnection) {
			((HttpsURLConnection) connection).setAuthenticator(new Authenticator() {
				protected PasswordAuthentication getPasswordAuthentication() {
					// Server challenges get null here, so the proxy credentials are never offered
					// to the server.
					return getRequestorType() != RequestorType.PROXY ? null
							: new PasswordAuthentication(credentials.getProxyUserName(), credentials.getProxyPassword().toCharArray());
				}
			});
			return;
		}
		Base64.Encoder encoder = Base64.getEncoder();

		String input = credentials.getProxyUserName() + ":" + credentials.getProxyPassword();
		// For user "u" and password "p" this gives "Basic dTpw"; getBytes uses the platform
		// default charset.
		String authHeader = "Basic " + encoder.encodeToString(input.getBytes());

		connection.setRequestProperty("Proxy-Authorization", authHeader);
	}

	/**
	 * Set the authentication header for the actual server..
	 * 
	 * @param connection The connection to set header
	 */
	private void setBasicAuthHeader(URLConnection connection) throws IOException {
		Base64.Encoder encoder = Base64.getEncoder();

		String input = credentials.getUserName() + ":" + credentials.getPassword();
		String authHeader = "Basic " + encoder.encodeToString(input.getBytes());

		connection.setRequestProperty("Authorization", authHeader);
	}

	/**
	 * The proxy of the credentials, for the connection.
	 */
	private Proxy getProxy() throws IOException {
		// An HTTP-type proxy; for HTTPS it carries only the CONNECT. The port must lie in 0 to
		// 65535, or InetSocketAddress throws IllegalArgumentException.
		return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(credentials.getProxyHost(), credentials.getProxyPort()));
	}

	/**
	 * Register the SSL provider with Java's service provider security Set the
	 * protocol handler.
	 * 
	 * @exception Exception If the SSL provider cannot be set.
	 */
	private void registerSslProvider() throws Exception {
		// JSSE is part of the JDK: no provider to register
	}
	
	public static void unitTest(String[] args) {
		if (args.length < 3) {
			System.out.println("URLInvoker.unitTest: Usage com.selnenia.oma.common.invocation.URLInvoker url user-name password");
			
			return;
		}
		
		URLCredentials credentials = new URLCredentials(args[1], args[2]);
		
		// With the proxy disabled, the host and port below go unused.
		credentials.setProxyEnabled(false);
		credentials.setProxyHost("proxy.internal.example");
		credentials.setProxyPort(80);
		
		URLInvoker invoker = new URLInvoker(credentials, args[0]);
		
		try {
			System.out.println("URLInvoker.main: " + invoker.getResponse());
			System.out.println("URLInvoker.main: " + invoker.getResponseCode());
		} catch (URLInvokerException urle) {
			System.out.println("URLInvoker.main: HTTP error " + urle.getErrorCode());
		}
	}
}
