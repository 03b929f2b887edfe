/*
 * Servlet filter that rejects a request with HTTP 400 when the free space on the install drive, as
 * last measured by AgentStatusMonitor, is below an error threshold. Below a higher warning
 * threshold it logs a warning but lets the request through. The check runs only when the
 * MonitorAgentStatus context parameter is true, and otherwise the request goes straight to the
 * chain. The registry is read on each request only to name the drive in the messages.
 */
package com.ca.arcflash.webservice.servlet;

import com.ca.arcflash.common.CommonRegistryKey;
import com.ca.arcflash.common.MessageIDEnum;
import com.ca.arcflash.common.WindowsRegistry;
import com.ca.arcflash.webservice.jni.NativeFacadeImpl;
import com.ca.arcflash.webservice.util.WebServiceMessages;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Filter implementation class VolumeSpace
 */
public class VolumeSpace implements Filter {

    /**
     * Read again from the context on every request, so this starting value is never used.
     */
    private Boolean isEnableCheck = true;
    /**
     * Compared against the monitor's megabyte figure; init replaces both defaults.
     */
    private long warningValue = 2048;
    private long errorValue = 1024;
    
    private static final Logger logger = Logger.getLogger(VolumeSpace.class);
    
    /**
     * @param request ServletRequest
     * @param response ServletResponse
     * @param chain FilterChain
     * @see Filter#doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
     */
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException
    {
		String REGISTRY_INSTALLPATH = CommonRegistryKey.getD2DRegistryRoot()
				+ "\\InstallPath";
        // parseBoolean returns false for a missing parameter, so the check stays off unless it is
        // set to true.
        isEnableCheck = Boolean.parseBoolean(request.getServletContext().getInitParameter("MonitorAgentStatus"));
        if(isEnableCheck)
        {
            NativeFacadeImpl nativeFacade = new NativeFacadeImpl();
			WindowsRegistry registry = new WindowsRegistry();
	        HttpServletResponse resp = (HttpServletResponse) response;
	        int handle = 0;
	        // Until the monitor's first pass this is 0.0, which is below any positive error
	        // threshold.
	        double space = AgentStatusMonitor.getInstance().getFreeSpace();
	        String installPath = "";
	        String installVol = "";
	        
			try
			{
				handle = registry.openKey(REGISTRY_INSTALLPATH);
				installPath = registry.getValue(handle, "Path");
				registry.closeKey(handle);
				if (installPath == null || installPath.isEmpty())
				{
				 //no value found, keep the volume empty
				} else {
					// Drive letter and colon, so "D:\Agent" gives "D:"; it stays empty when the
					// path is missing or can't be read.
					installVol = installPath.substring(0, 2);
				}				
			} catch (Exception e)
			{
				logger.info("Error while retrieving the installpath of udp");
			}
	        
	        // Rounds to two decimals for the messages, so 1023.456 becomes 1023.46; whole-megabyte
	        // values from the monitor come out unchanged.
	        double roundSpace = Math.round(space * 100.0)/100.0;
            // Tested before the warning so that a value below both thresholds gives only the
            // error: with 1024 and 2048, 900 is rejected and 1500 is only warned.
            if (space < errorValue)
            {
            	String msgs = String.format(WebServiceMessages.getResource("Webservice_error_checkVolumeSpace"),roundSpace,installVol, errorValue);
                nativeFacade.addLogActivity("Webservice_error_checkVolumeSpace",
                        new String[] {roundSpace + "", installVol, errorValue + ""},
                        2L,
                        1075445765L,
                        MessageIDEnum.MsgID_webservice_check_volume_freespace,
                        msgs, "", "", "", "");
                
                logger.error(msgs);
                // Returning without chain.doFilter ends the request here.
                resp.sendError(HttpServletResponse.SC_BAD_REQUEST, msgs);
            	return;
            }
            if (space < warningValue)
            {
                String msgs = String.format(WebServiceMessages.getResource("Webservice_warning_checkVolumeSpace"),roundSpace,installVol, warningValue);
                nativeFacade.addLogActivity("Webservice_warning_checkVolumeSpace",
				new String[] {roundSpace + "", installVol, warningValue + ""},
				1L,
				1075445765L,
				MessageIDEnum.MsgID_webservice_warning_check_volume_freespace,
				msgs, "", "", "", "");
                
                logger.warn(msgs);
            }
            
            
            chain.doFilter(request, response);
        }
        else
        {
            chain.doFilter(request, response);
        }
	}

    /**
     * @see Filter#destroy()
     */
    public void destroy()
    {

    }

    /**
     * @param fConfig <code>FilterConfig</code> Filter configurations
     * @throws <code>ServletException</code>
     * @see Filter#init(FilterConfig fConfig)
     */
    public void init(FilterConfig fConfig) throws ServletException
    {
        // parseLong throws NumberFormatException if either parameter is missing or not a number.
        warningValue = Long.parseLong(fConfig.getInitParameter("WarningAgentInstallPathThreshold"));
        errorValue = Long.parseLong(fConfig.getInitParameter("ErrorAgentInstallPathThreshold"));
    }

}
