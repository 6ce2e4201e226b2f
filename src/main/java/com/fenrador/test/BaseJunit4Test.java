/*
 * Before any test context starts, the static block points jdbc.url at a local MariaDB test
 * database and runs the schema script against it.
 */
package com.fenrador.test;

import java.sql.Connection;
import java.sql.DriverManager;

import org.junit.runner.RunWith;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.datasource.init.ScriptUtils;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.ContextHierarchy;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;

/**
 * 测试基类: 使用 fenrador_test 库 (-Dtest.db 可改; 每次运行先载入 schema.sql), 加载根上下文与 MVC 上下文
 */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration
@ContextHierarchy({ @ContextConfiguration("classpath:spring/applicationContext.xml"),
		@ContextConfiguration("classpath:spring/spring-mvc.xml") })
public class BaseJunit4Test {

	static {
		// createDatabaseIfNotExist lets the first connection create the database, and the session
		// time zone is fixed at +08:00.
		String url = "jdbc:mariadb://127.0.0.1:3306/" + System.getProperty("test.db", "fenrador_test")
				+ "?createDatabaseIfNotExist=true&sessionVariables=time_zone='+08:00'";
		System.setProperty("jdbc.url", url);
		try (Connection c = DriverManager.getConnection(url, "root", "")) {
			ScriptUtils.executeSqlScript(c, new ClassPathResource("sql/schema.sql"));
		} catch (Exception e) {
			// A failure here aborts class initialization, so no test in the class runs.
			throw new IllegalStateException("测试库初始化失败", e);
		}
	}
}
