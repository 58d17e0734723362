package com.selnenia.oma.servlet.secure;

import com.selnenia.oma.registration.OMARegistrationEngine;
import com.selnenia.oma.registration.OMASessionEvent;
import com.selnenia.oma.servlet.common.OMASecureServlet;
import com.selnenia.oma.servlet.common.OMAWPUtil;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Logout servlet - processes logout requests or with closebrowser parameter processes requests from the X button.
 * 
 */
public class LogoutServlet extends OMASecureServlet
{
    /*
     * Processes logout requests.
     * @param req - This is the HttpServletRequest object that was passed into this servlet.
     * @param resp - This is the HttpServletResponse object that was passed into this servlet.
     */
    public void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException,IOException
    {
        HttpSession session = req.getSession(false);
        
        OMASessionEvent se = new OMASessionEvent((String)session.getAttribute("UserInfo"),(Integer)session.getAttribute("UserRights"),session.getId());        
        
        //httpssession should already be created. no need to check for null
        if(req.getParameter("closebrowser")!=null)
        {
            //if closebrowser param is set, don't send them a user menu, just print logged out message
            //and then load the clbrowser web plugin to reset the menu
            logoutUser(req,resp);
            OMARegistrationEngine.getInstance().notifyUserLoggedOut(se);
            convertXml(req, resp, "com.selnenia.oma.webplugins.ClBrowserWebPlugin");
            return;
        }
        // restart prompts are skipped in auto restart mode
        if(req.getParameter("autorestartmode") == null)
        {        
        
		OMAWPUtil omaWPUtil = new OMAWPUtil();
        String restartPrompt = "./DataArea?plugin=com.selnenia.oma.webplugins.RemRstWebPlugin&help=Restartwarnings";

        String mode = req.getParameter("rstmode");
        if(mode!= null)
        {
            if(mode.compareTo("server") == 0)
            {
                omaWPUtil.setServerRstFlag(req, "false");
            }
            else if(mode.compareTo("service") == 0)
            {
                omaWPUtil.setServiceRstFlag(req, "false");
            }
        }

        // check if restart required
        String serverLogoutRstFlag = omaWPUtil.getServerRstFlag(req);
        String serviceLogoutRstFlag = omaWPUtil.getServiceRstFlag(req);
        
        if(serverLogoutRstFlag.compareTo("true") == 0)
        {
            restartPrompt += "&mode=svr";
            restartPrompt += "&vid="+OMAWPUtil.currentVID(req);
            resp.sendRedirect(restartPrompt);
            return;
        }
        else if(serviceLogoutRstFlag.compareTo("true") == 0)
        {
            restartPrompt += "&mode=svc";
            restartPrompt += "&vid="+OMAWPUtil.currentVID(req);
            resp.sendRedirect(restartPrompt);
            return;
        }
        }

        if(req.getParameter("out")!=null)
        {
            //if out param is set, redirect to the logout page
            resp.sendRedirect("./OMSALogout?vid="+OMAWPUtil.currentVID(req));
            return;
        }
        

        if(logoutUser(req,resp))
        {
            OMARegistrationEngine.getInstance().notifyUserLoggedOut(se);
            convertXml(req, resp, "com.selnenia.oma.webplugins.LogoutWebPlugin");
        }
        else
        {
            convertXml(req, resp, "com.selnenia.oma.webplugins.LogoutFailedWebPlugin");
        }

    }

    /**
        * Implements the doPost method. This will call doGet.
        * @param req - This is the HttpServletRequest object that was passed into this servlet.
        * @param resp - This is the HttpServletResponse object that was passed into this servlet.
        */
    @Override
    public void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException,IOException
        {
        doGet(req,resp);
    }
} //eof class
