package com.selnenia.oma.servlet.unsecure;

import com.selnenia.oma.common.OMALogging;
import com.selnenia.oma.common.OMANtlmAuthenticate;
import com.selnenia.oma.servlet.common.OMAHttpServlet;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * This servlet handles HTTP GET and POST login requests, including the NTLM
 * single sign-on handshake.
 */

public class LoginServlet extends OMAHttpServlet {

    /**
     * public void doPost(HttpServletRequest, HttpServletResponse) Logs out the
     * current user, logs the requesting user in and redirects.
     * 
     * @param request
     * @param response
     * @throws ServletException
     * @throws IOException
     */

    @Override
    public void doPost(HttpServletRequest request, HttpServletResponse response)throws ServletException, IOException {

        OMALogging.getInstance().write(9, "LoginServlet.doPost, request=" + request);
        OMALogging.getInstance().write(9, "LoginServlet.doPost, method=" + request.getMethod());
        OMALogging.getInstance().write(9, "LoginServlet.doPost, session=" + request.getSession(false));
        OMALogging.getInstance().write(9, "LoginServlet.doPost, user=" + request.getParameter("user"));
        OMALogging.getInstance().write(9, "LoginServlet.doPost, domain=" + request.getParameter("domain"));
        OMALogging.getInstance().write(9, "LoginServlet.doPost, authorization=" + (request.getHeader("Authorization") == null ? "null" : "[hidden]"));
        OMALogging.getInstance().write(9, "LoginServlet.doPost, WWW-Authenticate=" + request.getHeader("WWW-Authenticate"));
        OMALogging.getInstance().write(9, "LoginServlet.doPost, application=" + request.getHeader("application"));
        OMALogging.getInstance().write(9, "LoginServlet.doPost, authType=" + request.getParameter("authType"));


        if (OMANtlmAuthenticate.isAuthorizationHeaderSSO(request) && request.getMethod().equals("POST")) {

            /*
             * For SSO POST requests the NTLM handshake is done first so that
             * the posted parameters can be read.
             */
            OMALogging.getInstance().write(9, "LoginServlet.doPost, performing SSO handshake in order to access posted params.");
            Object sessionobject = processNtlmHandShakeOnly(request, response);
            OMALogging.getInstance().write(9, "In LoginServlet.doPost, after processNtlmHandShakeOnly, object=" + sessionobject);
            if (!(sessionobject instanceof HttpSession)) {
                return;
            }
        }
        logoutUser(request, response);
        redirectLocation(loginUser(request, response), response);

    }

    /**
     * public void doGet(HttpServletRequest, HttpServletResponse) call
     * doPost(HttpServletRequest, HttpServletResponse)to handle HTTP GET
     * requests.
     * 
     * @param request
     * @param response
     * @throws ServletException
     * @throws IOException
     */
    public void doGet(HttpServletRequest request, HttpServletResponse response)throws ServletException, IOException {
        doPost(request, response);
    }
}
