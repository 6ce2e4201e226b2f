/*
 * Registers one push handler bean at two endpoints: a plain WebSocket path, and a SockJS path for
 * browsers that lack WebSocket support. Both accept any origin. Each handshake passes through a
 * fresh WebSocketInterceptor, which copies the sn parameter into the session attributes that the
 * handler later reads.
 */
package com.fenrador.config;

import com.fenrador.handle.WebSocketPushHandler;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurerAdapter;
import org.springframework.web.socket.WebSocketHandler;
import org.springframework.web.socket.config.annotation.EnableWebSocket;
import org.springframework.web.socket.config.annotation.WebSocketConfigurer;
import org.springframework.web.socket.config.annotation.WebSocketHandlerRegistry;

@Configuration
@EnableWebSocket
public class WebSocketConfig extends WebMvcConfigurerAdapter implements WebSocketConfigurer {
    @Override
    public void registerWebSocketHandlers(WebSocketHandlerRegistry webSocketHandlerRegistry) {
        //websocket的访问地址
        webSocketHandlerRegistry.addHandler(WebSocketPushHandler(),"/webSocketServer.do")
                .setAllowedOrigins("*")
                .addInterceptors(new WebSocketInterceptor());//加入拦截器
        //支持browser降级访问地址（当websocket不可用的时候，可以实现通讯功能）
        webSocketHandlerRegistry.addHandler(WebSocketPushHandler(), "/sockjs/webSocketServer.do")
                .setAllowedOrigins("*")
                .addInterceptors(new WebSocketInterceptor()).withSockJS();//加入拦截器
    }
    @Bean
    public WebSocketHandler WebSocketPushHandler() {
        return new WebSocketPushHandler();
    }
}
