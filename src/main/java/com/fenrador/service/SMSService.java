/*
 * Declares one SMS operation that takes a message body and a Session and returns a MessageBean.
 */
package com.fenrador.service;

import com.fenrador.lang.ServiceException;
import com.fenrador.lang.SessionException;
import com.fenrador.lang.SessionTimeoutException;
import com.fenrador.lang.SmsException;
import com.fenrador.msg.MessageBean;
import com.fenrador.msg.session.Session;

import java.io.IOException;

public interface SMSService {
	
	/**
	 * Besides session and service failures, it declares SmsException and IOException, so callers
	 * must handle both.
	 */
	MessageBean sendValid(String msgBody, Session session)
			throws ServiceException, SmsException, IOException, SessionException, SessionTimeoutException;
}
