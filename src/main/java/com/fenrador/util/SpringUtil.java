/*
 * Keeps the Spring ApplicationContext in a static field when the container creates this bean, so
 * code outside the container can fetch beans by name. Calls made before that find context null.
 */
package com.fenrador.util;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * 静态获取Spring容器中的bean
 */
@Component
public class SpringUtil implements ApplicationContextAware {

	private static ApplicationContext context;

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) {
		context = applicationContext;
	}

	public static Object getBeanById(String name) {
		return context.getBean(name);
	}
}
