package com.fenrador.service;

import com.fenrador.lang.ServiceException;
import com.fenrador.lang.SessionException;
import com.fenrador.lang.SessionTimeoutException;
import com.fenrador.msg.MessageBean;
import com.fenrador.msg.session.Session;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jxl.read.biff.BiffException;

/**
 * @Description 装备管理
 */
public interface EquipmentService {
    /**
     * 逆变器基本信息和状态
     * @param param
     * @param session
     * @return
     */
    MessageBean getEquipmentInfo(String param, Session session) throws ServiceException, SessionException, SessionTimeoutException;
    /**
     * 逆变器基本信息和状态
     * @param param
     * @param session
     * @return
     */
    MessageBean listEquipmentInfo(String param, Session session) throws ServiceException, SessionException, SessionTimeoutException;
    /**
     * 设备在线状态变更
     * @param param
     * @param session
     * @return
     */
    MessageBean updateStatus(String param, Session session) throws ServiceException, SessionException, SessionTimeoutException;
    /**
     * 逆变器基本信息（查看详情）
     * @param param
     * @param session
     * @return
     */
    MessageBean getEquipmentBasic(String param, Session session) throws ServiceException, SessionException, SessionTimeoutException;
    /**
     * 修改逆变器基本信息
     * @param param
     * @param session
     * @return
     */
    MessageBean updateEquipmentBasic(String param, Session session) throws ServiceException, SessionException, SessionTimeoutException;
    /**
     * 设备图片更新
     * @param
     * @return
     */
    MessageBean updateEquipmentPhoto(HttpServletRequest request, Session session) throws SessionException, SessionTimeoutException, ServiceException;
    /**
     * 逆变器列表导出
     * @param
     * @param
     * @return
     */
    void inverterExport(HttpServletRequest request,HttpServletResponse response, Session session) throws SessionException, SessionTimeoutException, ServiceException,ServletException, IOException;
    /**
     * 逆变器导入模板
     * @param
     * @param
     * @return
     */
    void interverExcelTemplate(HttpServletRequest request,HttpServletResponse response, Session session) throws SessionException, SessionTimeoutException, ServiceException,ServletException, IOException;
    /**
     * 逆变器表格导入读取
     * @param
     * @param
     * @return
     */
    MessageBean readInterverExcel(HttpServletRequest request, Session session) throws ServiceException, SessionException, SessionTimeoutException, BiffException, IOException;
    /**
     * 逆变器表格数据导入
     * @param param
     * @param session
     * @return
     */
    MessageBean insertInterver(String param, Session session) throws ServiceException, SessionException, SessionTimeoutException;
    /**
     * 组件基本信息和状态
     * @param param
     * @param session
     * @return
     */
    MessageBean listEquipmentSub(String param, Session session) throws ServiceException, SessionException, SessionTimeoutException;
    /**
     * 组件在线状态变更
     * @param param
     * @param session
     * @return
     */
    MessageBean updateSubStatus(String param, Session session) throws ServiceException, SessionException, SessionTimeoutException;
    /**
     * 组件基本信息（查看详情，基本信息显示）
     * @param param
     * @param session
     * @return
     */
    MessageBean getSubBasic(String param, Session session) throws ServiceException, SessionException, SessionTimeoutException;
    /**
     * 修改组件基本信息
     * @param param
     * @param session
     * @return
     */
    MessageBean updateSubBasic(String param, Session session) throws ServiceException, SessionException, SessionTimeoutException;
    /**
     * 设备图片更新
     * @param
     * @return
     */
    MessageBean updateSubPhoto(HttpServletRequest request, Session session) throws SessionException, SessionTimeoutException, ServiceException;
    /**
     * 组件列表导出
     * @param
     * @param
     * @return
     */
    void subExport(HttpServletRequest request,HttpServletResponse response, Session session) throws SessionException, SessionTimeoutException, ServiceException,ServletException, IOException;
    /**
     * 组件导入模板
     * @param
     * @param
     * @return
     */
    void subExcelTemplate(HttpServletRequest request,HttpServletResponse response, Session session) throws SessionException, SessionTimeoutException, ServiceException,ServletException, IOException;
    /**
     * 组件表格导入读取
     * @param
     * @param
     * @return
     */
    MessageBean readSubExcel(HttpServletRequest request, Session session) throws ServiceException, SessionException, SessionTimeoutException, BiffException, IOException;
    /**
     * 组件表格数据导入
     * @param param
     * @param session
     * @return
     */
    MessageBean insertSub(String param, Session session) throws ServiceException, SessionException, SessionTimeoutException;
    /**
     * 摄像头列表
     * @param param
     * @param session
     * @return
     */
    MessageBean listCamera(String param, Session session) throws ServiceException, SessionException, SessionTimeoutException;
    /**
     * 摄像头在线状态
     * @param param
     * @param session
     * @return
     */
    MessageBean updateCameraStatus(String param, Session session) throws ServiceException, SessionException, SessionTimeoutException;
    /**
     * 摄像头基本信息
     * @param param
     * @param session
     * @return
     */
    MessageBean updateCambasic(String param, Session session) throws ServiceException, SessionException, SessionTimeoutException;
    /**
     * 摄像头图片更新
     * @param
     * @return
     */
    MessageBean updateCameraPhoto(HttpServletRequest request, Session session) throws SessionException, SessionTimeoutException, ServiceException;
    /**
     * 摄像头列表导出
     * @param
     * @param
     * @return
     */
    void cameraExport(HttpServletRequest request,HttpServletResponse response, Session session) throws SessionException, SessionTimeoutException, ServiceException,ServletException, IOException;
    /**
     * 摄像头导入模板
     * @param
     * @param
     * @return
     */
    void cameraExcelTemplate(HttpServletRequest request,HttpServletResponse response, Session session) throws SessionException, SessionTimeoutException, ServiceException,ServletException, IOException;
    /**
     * 摄像头表格导入读取
     * @param
     * @param
     * @return
     */
    MessageBean readCameraExcel(HttpServletRequest request, Session session) throws ServiceException, SessionException, SessionTimeoutException, BiffException, IOException;
    /**
     * 摄像头表格数据导入
     * @param param
     * @param session
     * @return
     */
    MessageBean insertCamera(String param, Session session) throws ServiceException, SessionException, SessionTimeoutException;



}
