/*
 * Declares four queries over income, household and news data; each takes a message body string and
 * a Session, returns a MessageBean, and declares service and session exceptions in the same order.
 */
package com.fenrador.service;

import com.fenrador.lang.ServiceException;
import com.fenrador.lang.SessionException;
import com.fenrador.lang.SessionTimeoutException;
import com.fenrador.msg.MessageBean;
import com.fenrador.msg.session.Session;

public interface PovertyService {
	
	MessageBean getIncreaseIncome(String msgBody, Session session)
			throws ServiceException, SessionException, SessionTimeoutException;

	MessageBean getPoorHouseholdsInfo(String msgBody, Session session)
			throws ServiceException, SessionException, SessionTimeoutException;

	MessageBean getNewsList(String msgBody, Session session)
			throws ServiceException, SessionException, SessionTimeoutException;

	MessageBean getNewsDetail(String msgBody, Session session)
			throws ServiceException, SessionException, SessionTimeoutException;

}
