package com.fenrador.service;

import com.fenrador.lang.EnergyMonitorException;
import com.fenrador.lang.ServiceException;
import com.fenrador.lang.SessionException;
import com.fenrador.lang.SessionTimeoutException;
import com.fenrador.msg.session.User;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface EnergyMonitorService {

    /**
     * 估计耗电费用KPI和公用KPI
     * @param user
     * @param timeStart
     * @param timeEnd
     * @return
     */
    List<Map<String, Object>> getElecKPI(User user, long timeStart, long timeEnd) throws SessionException, SessionTimeoutException, ServiceException;

    /**
     * 到链接用电量
     * @param user
     * @return
     */
    HashMap<String, Object> getUseElec(User user) throws SessionTimeoutException, SessionException, EnergyMonitorException;

    /**
     * 根据父节点id，获取其所有子节点的用电量统计值
     * @param parentId
     * @param type
     * @return
     */
    HashMap<String, Double> getUseElecByElecId(Integer parentId, Integer type) throws EnergyMonitorException;

    /**
     * 用电负荷KPI
     * @param user
     * @param timeStart
     * @param timeEnd
     * @return
     * @throws SessionException
     * @throws SessionTimeoutException
     * @throws ServiceException
     */
    Map<String, Object> getElecLoadKpi(User user, long timeStart, long timeEnd) throws SessionException, SessionTimeoutException, ServiceException;

    /**
     * 用电用能KPI
     * @param user
     * @param paramData
     * @return
     * @throws SessionTimeoutException
     * @throws SessionException
     * @throws EnergyMonitorException
     */
    HashMap<String, Object> getElecUseKpi(User user, Map<String, Object> paramData) throws SessionTimeoutException, SessionException, EnergyMonitorException;

    //获取电能质量的kpi指标
    Map<String,Object> getElecQualityKPI(User user)throws SessionException,SessionTimeoutException;

    Map<String,Object> getEnterpriseInfo(User user)throws SessionException,SessionTimeoutException;
}
