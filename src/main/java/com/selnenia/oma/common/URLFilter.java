/*
 * Servlet filter that passes every request on with a request dispatcher forward and never calls
 * the filter chain. Requests under four static prefixes get cache headers and are forwarded
 * unchanged, and the root path maps to /redirect. Deeper paths that contain the session's VID lose
 * their first segment before the forward, and WEB-INF or META-INF paths get a 404. init must run
 * before doFilter, because each forward reads the servlet context from the stored FilterConfig.
 */
package com.selnenia.oma.common;

import java.io.IOException;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * This class is responsible for implementing the Servlet Filter
 */

public class URLFilter implements Filter {
    public FilterConfig filterConfig;

    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        HttpServletRequest httpServletRequest = (HttpServletRequest)request;
        HttpServletResponse httpServletResponse = (HttpServletResponse)response;
        String requestURI = httpServletRequest.getRequestURI();
        OMALogging.getInstance().write(9,"URLFilter: doFilter - URL"+requestURI);
        
        
        // Step1 - Check if we are dealing with static content
        if ((requestURI.startsWith("/oma/")) || 
            (requestURI.startsWith("/help/")) || 
            (requestURI.startsWith("/sm/")) ||
            (requestURI.startsWith("/oem/"))
           ) {
        	
			// Formatting now leaves the formatter's calendar set to the current time. Adding one
			// month then gives an Expires header one month ahead of the request.
			Date now = new Date(System.currentTimeMillis());
        	DateFormat df = DateFormat.getDateInstance();
        	df.format(now);        	
        	
        	Calendar cal = df.getCalendar();

        	//Setting calendar date to 1 month from now
        	cal.add( Calendar.MONTH, 1 );
        	httpServletResponse.setDateHeader("Expires", cal.getTimeInMillis());
        	//Allow caching
        	httpServletResponse.setHeader("Cache-Control", "public");
            
            filterConfig.getServletContext().getRequestDispatcher(requestURI).forward(request, response);
            return;
        }
        
        // Step2 - Check for top level "/" 
        if (requestURI.equalsIgnoreCase("/") || 
                requestURI.length() == 0) {
            // Both an empty URI and / go to /redirect.
            OMALogging.getInstance().write(9,"URLFilter: doFilter - redirect request");
            requestURI = "/redirect";
        } else {
            // parsing the URIs - check if the indexOf is in an incorrect location
		    if (requestURI.lastIndexOf('/') == 0) {
	    	    // this is a default processing of valid URIs
            } else {
			    OMALogging.getInstance().write(9,"URLFilter: doFilter - parsing the Secure URIs");
				// This branch handles URIs with more than one segment. Single-segment URIs such as
				// /login are forwarded unchanged.
				String vid = getVidFromSession (request);
			    OMALogging.getInstance().write(9,"URLFilter: doFilter - VID: " + vid + " URL:" + requestURI);
				
				// The VID may appear anywhere in the URI, but a match always removes the first
				// segment. With VID abc, /abc/servlet/x becomes /servlet/x.
				if (vid.isEmpty() || requestURI.indexOf(vid) == -1) {
					// URI is forwarded unchanged
				} else {
		            requestURI = requestURI.substring(requestURI.indexOf('/', 1), requestURI.length());
				OMALogging.getInstance().write(9,"URLFilter: doFilter - processing parsed Secure URI: " + requestURI);
					// a forward reaches WEB-INF and META-INF, which the container keeps from requests
					if (httpServletRequest.getServletPath().matches("(?i)/[^/]*/(WEB|META)-INF(/.*)?")) {
						httpServletResponse.sendError(HttpServletResponse.SC_NOT_FOUND);
						return;
					}
				}
            }
        }

        // Default processing
        OMALogging.getInstance().write(9,"URLFilter: doFilter - default processing: " + requestURI);
        // Each path that was not returned early ends here, so the response comes from the
        // forwarded target.
        filterConfig.getServletContext().getRequestDispatcher(requestURI).forward(request, response);
        return;
    }

    public void init(FilterConfig config) throws ServletException {
        this.filterConfig = config;
    }

    public void destroy() {
    }
    
    
    
    /*
     * gets VID from session. 
     * 
     */
    private String getVidFromSession(ServletRequest request ) {
        String vid = "";

		try {
            // Passing false means no session is created. A missing session, a missing vidVal, or
            // any exception while reading it gives an empty VID.
            HttpSession s = ((HttpServletRequest)request).getSession(false);
            if (s != null) {
                String myVID = (String) s.getAttribute("vidVal");
                if (myVID == null) {
                    myVID = "";
                }
                vid = myVID.trim();
            }
		} catch(Exception e) {

		}
        return vid;
    }
}
