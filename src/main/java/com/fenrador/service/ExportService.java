/*
 * Declares the contract for report exports driven by servlet request and response objects; each
 * method returns void, so any exported output has to go through the response.
 */
package com.fenrador.service;

import com.fenrador.lang.ServiceException;
import com.fenrador.lang.SessionException;
import com.fenrador.lang.SessionTimeoutException;
import com.fenrador.msg.session.Session;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface ExportService {
	void runReportExport(HttpServletRequest request, HttpServletResponse response, Session session)
			throws ServiceException, ServletException, IOException, SessionException, SessionTimeoutException;

	void runReportsExport(HttpServletRequest request, HttpServletResponse response, Session session)
			throws ServiceException, ServletException, IOException, SessionException, SessionTimeoutException;

	/**
	 * Unlike the other two methods, this one takes no Session and declares no session exceptions,
	 * so a caller needs no session to invoke it.
	 */
	void eletriRunReportExport(HttpServletRequest request, HttpServletResponse reponse)
			throws ServiceException, ServletException, IOException;
}
