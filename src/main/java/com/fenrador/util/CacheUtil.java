package com.fenrador.util;

import org.springframework.stereotype.Component;

/**
 * 缓存工具
 */
@Component
public class CacheUtil {
}
