package com.fenrador.bean;

/**
 * 任务参数
 */
public class AllParam {
}
