/*
 * Manages an organisation's branding and display settings: names, numbers, logos, photos and
 * description on SysOrg rows, capacity settings on SysScreen rows, and the login page's logo,
 * photos and system name on SysConfig rows keyed by domain name. Query-string methods parse their
 * input with Util.parseURL, while upload methods read HttpServletRequest parameters and store
 * files through DownloadUtils.uploadPhoto in the directory given by ConfigParam. Most upload
 * methods work in two phases inside one transaction: first an optional removal of the image named
 * by imgUrl, which clears the column before deleting the file, then an optional upload whose paths
 * are written back. Reads fill blank images by walking the fatherId chain through the find*
 * helpers until fatherId is 0.
 */
package com.fenrador.serviceImpl;

import com.fenrador.bean.PlantInfo;
import com.fenrador.bean.SysConfig;
import com.fenrador.bean.SysOrg;
import com.fenrador.bean.SysScreen;
import com.fenrador.dao.PlantInfoMapper;
import com.fenrador.dao.SysConfigMapper;
import com.fenrador.dao.SysOrgMapper;
import com.fenrador.dao.SysScreenMapper;
import com.fenrador.lang.ConfigParam;
import com.fenrador.lang.ServiceException;
import com.fenrador.lang.SessionException;
import com.fenrador.lang.SessionTimeoutException;
import com.fenrador.msg.MessageBean;
import com.fenrador.msg.session.Session;
import com.fenrador.msg.session.User;
import com.fenrador.service.SystemService;
import com.fenrador.util.DownloadUtils;
import com.fenrador.util.ServiceUtil;
import com.fenrador.util.StringUtil;
import com.fenrador.util.Util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring singleton whose fields are only injected collaborators and a logger, so each method works
 * from its arguments, the session and the mappers alone.
 */
@Service
public class SystemServiceImpl implements SystemService {
	
	private Logger logger = Logger.getLogger(UserServiceImpl.class);
	
	@Autowired
	private SysOrgMapper orgMapper;

	@Autowired
	private PlantInfoMapper plantInfoMapper;

	@Autowired
	private SysScreenMapper screenMapper;
	
	@Autowired
	private ConfigParam  configParam;
	
	@Autowired
	private  PlantInfoServiceImpl  plantInfoServiceImpl;
	
	@Autowired
	private PlantInfoMapper  plantMapper;
	
	@Autowired
	private SysConfigMapper configMapper;
	
	/**
	 * Returns the org's eight control, business, service and role name/number fields plus,
	 * depending on the screen's stored mode, a manual or summed plant capacity with its unit.
	 */
	@Override
	public MessageBean getSystemInfo(String query, Session session)
			throws SessionException, SessionTimeoutException, ServiceException {
		MessageBean msg=new MessageBean();
		Map<String,Object> map=Util.parseURL(query);
	    String tokenId=String.valueOf(map.get("tokenId"));
	    session.getAttribute(tokenId);
	    // String.valueOf turns an absent parameter into the text "null", not a Java null, which is
	    // why this class compares ids against that string.
	    String orgId=String.valueOf(map.get("orgId"));
	    List<SysOrg>  orgList= orgMapper.getAllOrg();
	    // The list starts with orgId itself, then ServiceUtil.getTree receives it together with
	    // every org row; whatever list it returns is the id set that getPlantByOrgIds gets under
	    // the key reList.
	    List<String>  reList = new ArrayList<>(10);
	    reList.add(orgId);
	    reList = ServiceUtil.getTree(orgList, orgId,reList);
        Map<String, Object>  paramMap = new HashMap<>(1);
        paramMap.put("reList", reList);
	    SysOrg  org=orgMapper.getLogoAndName(orgId);
	    // With no org row the method still sets code 100, but with a message and no body, and it
	    // never reads the screen.
	    if(org==null){
			msg.setCode("100");
			msg.setMsg("该组织没有数据");
			return msg;
	    }
	    Map<String, Object>  resultMap = new HashMap<>();
	    SysScreen screen = screenMapper.getScreenByOrgId(orgId);
        String totalCapacity = null;
	    // A missing screen, or a blank or literal "null" mode, leaves capacity, unit and mode out
	    // of the result; "0" reports the manually stored capacity, "1" sums plant capacities, and
	    // any other mode string adds nothing either.
	    if(screen != null && screen.getPlantAutomaticCalculation() != null &&  !screen.getPlantAutomaticCalculation().equals("null") && !screen.getPlantAutomaticCalculation().equals("")) {
	    	if(screen.getPlantAutomaticCalculation().equals("0")) {
	    		totalCapacity = screen.getPlantArtificialCapacity() + "";
	    		totalCapacity = Util.roundDouble(totalCapacity);
	    		resultMap.put("plantArtificialCapacity", totalCapacity);
	    		resultMap.put("unit", screen.getCapacityUnit());
		    	resultMap.put("plantAutomaticCalculation",  screen.getPlantAutomaticCalculation());
	    	} else if (screen.getPlantAutomaticCalculation().equals("1")) {
	    		// Each plant's capacity is brought to kW: MW is multiplied by 1000, GW by 1E6, and
	    		// any other unit is added unchanged. Each plant row must carry a unit, since
	    		// equalsIgnoreCase is called on it directly. Example: plants of 2 MW and 500 kW
	    		// give the entries 2000 and 500.
	    		List<PlantInfo>  list= plantMapper.getPlantByOrgIds(paramMap);
                List<Double>  capacityList = new ArrayList<>();
				if(Util.isNotBlank(list)){
					for (PlantInfo plantInfo : list) {
						if(plantInfo.getUnit().equalsIgnoreCase("MW")){
								capacityList.add(Double.valueOf(Util.multFloat(plantInfo.getCapacity().doubleValue(),1000.0F,0)));
						}else if (plantInfo.getUnit().equalsIgnoreCase("GW")) {
								capacityList.add(Double.valueOf(Util.multFloat(plantInfo.getCapacity().doubleValue(),1E06F,0)));
						}else{
							capacityList.add(plantInfo.getCapacity());
						}
					}
				}
				// The running total starts at zero, so an org with no plants reports 0. Example:
				// 2000 + 500 = 2500, which is rounded and then passed to ServiceUtil.changeUnit
				// with the ladder kW, MW, GW and a step of 1000; its value and unit become the
				// reported capacity.
				Double  totalCapacityD = 0.00;
				for (Double num : capacityList) {
					totalCapacityD = Util.addFloat(totalCapacityD.doubleValue(), num.doubleValue(), 0);
				}
                totalCapacityD = Util.roundDouble(totalCapacityD.doubleValue());
				Map<String, Object>  changeMap = ServiceUtil.changeUnit(new String[]{"kW","MW","GW"}, totalCapacityD, 1000);
				resultMap.put("plantArtificialCapacity", changeMap.get("value"));
				resultMap.put("unit", changeMap.get("unit"));
		    	resultMap.put("plantAutomaticCalculation",  screen.getPlantAutomaticCalculation());
	    	}
	    } 
	    // The org's name and number fields are added in every mode, including when no capacity was
	    // computed.
	    resultMap.put("controlName", org.getControlName());
	    resultMap.put("controlNum", org.getControlNum());
	    resultMap.put("businessName", org.getBusinessName());
	    resultMap.put("businessNum", org.getBusinessNum());
	    resultMap.put("serviceName", org.getServiceName());
	    resultMap.put("serviceNum", org.getServiceNum());
	    resultMap.put("roleName", org.getRoleName());
	    resultMap.put("roleNum", org.getRoleNum());
	    msg.setCode("100");
	    msg.setBody(resultMap);
	    msg.setMsg("组织数据查询成功");
		return msg;
	}

	/**
	 * Overwrites the eight name/number fields on the org row, then writes the screen's mode,
	 * manual capacity and unit through updateAutoCal keyed by the same orgId.
	 */
	@Override
	public MessageBean updateSystemInfo(String query, Session session)
			throws SessionException, SessionTimeoutException, ServiceException {
		MessageBean msg=new MessageBean();
		Map<String,Object> map= Util.parseURL(query);
		User user = session.getAttribute(map.get("tokenId")+"");
		String orgId = String.valueOf(map.get("orgId"));
		// With no orgId the caller's own org is used, so the session must then return a user for
		// tokenId.
		if(orgId==null||orgId.equals("null")||orgId.equals("")){
			orgId = ((SysOrg)user.getUserOrg()).getId()+"";
		 }
		// A non-numeric orgId throws NumberFormatException here, before either mapper is called.
		int id=Integer.parseInt(orgId);
		SysOrg org=new SysOrg();
		// Concatenating with "" stores an absent parameter as the text "null" rather than leaving
		// the column untouched.
		org.setControlName(map.get("controlName")+"");
		org.setControlNum(map.get("controlNum")+"");
		org.setBusinessName(map.get("businessName")+"");
		org.setBusinessNum(map.get("businessNum")+"");
		org.setServiceName(map.get("serviceName")+"");
		org.setServiceNum(map.get("serviceNum")+"");
		org.setRoleName(map.get("roleName")+"");
		org.setRoleNum(map.get("roleNum")+"");
		org.setId(id);
		orgMapper.updateSystemInfo(org);
        Map<String, Object>  paramMap = new HashMap<>(2);
        paramMap.put("plantAutomaticCalculation", String.valueOf(map.get("plantAutomaticCalculation")));
        // The manual capacity is parsed as a Float only when present, otherwise null is sent. A
        // non-numeric value throws NumberFormatException after updateSystemInfo has already run.
        paramMap.put("plantArtificialCapacity", Util.isNotBlank(map.get("plantArtificialCapacity")) ? Float.parseFloat(String.valueOf(map.get("plantArtificialCapacity"))) : null);
        paramMap.put("unit", String.valueOf(map.get("unit")));
        paramMap.put("orgId", orgId);
        screenMapper.updateAutoCal(paramMap);
		msg.setCode("100");
		msg.setMsg("修改成功");
		return msg;
	}
	/**
	 * Returns the org's names, description and images, taking each of the four images from the
	 * nearest ancestor that has one when the org's own value is blank.
	 */
	@Override
	public MessageBean getSystemBasic(String query, Session session)
			throws SessionException, SessionTimeoutException, ServiceException {
		MessageBean msg=new MessageBean();
		Map<String,Object> map=Util.parseURL(query);
		User user=session.getAttribute(map.get("tokenId")+"");
		String orgId=String.valueOf(map.get("orgId"));
		if(orgId==null||orgId.equals("null")||orgId.equals("")){
			orgId=((SysOrg)user.getUserOrg()).getId()+"";
		}
		SysOrg org=orgMapper.getOrgById(orgId);
		String systemLogo = org.getSystemLogo();
		String systemName = org.getSystemName();
		String screenLogo = org.getScreenLogo();
		String screenName = org.getScreenName();
		String orgDesc = org.getOrgDesc();
		String orgPhoto = org.getOrgPhoto();
		String propagandaPhotos = org.getPropagandaPhoto();
		// The flags record which of the four images were inherited. They are returned under the
		// *Father keys so a client can tell an inherited image from the org's own.
		boolean flag1= false;
		boolean flag3 = false;
		boolean flag6= false;
		boolean flag7 = false;
		
		if(!Util.isNotBlank(systemLogo)){
			// The search begins at the father, because the org's own value has just been found
			// blank.
			systemLogo=findSystemLogo(org.getFatherId());
			flag1= true;
		}
		
		if(!Util.isNotBlank(screenLogo)){
			screenLogo=findScreenLogo(org.getFatherId());
			flag3= true;
		}
		
		if(!Util.isNotBlank(orgPhoto)){
			orgPhoto=findOrgPhoto(org.getFatherId());
			flag6= true;
		}
		
		if(!Util.isNotBlank(propagandaPhotos)){
			propagandaPhotos=findPropagandaPhoto(org.getFatherId());
			flag7= true;
		}
		
		Map<String,Object>  resultMap=new HashMap<>();
		resultMap.put("systemLogoFather", flag1);
		resultMap.put("screenLogoFather", flag3);
		resultMap.put("orgPhotoFather", flag6);
		resultMap.put("propagandaPhotoFather", flag7);
		
		// systemName, screenName and orgDesc are returned exactly as stored, without any lookup in
		// ancestors.
		resultMap.put("systemLogo", systemLogo);
		resultMap.put("systemName", systemName);
		resultMap.put("screenLogo", screenLogo);
		resultMap.put("screenName", screenName);
		resultMap.put("orgDesc", orgDesc);
		resultMap.put("orgPhoto", orgPhoto);
		List<String> tempPhotos = new ArrayList<>();
		if(Util.isNotBlank(propagandaPhotos)){
			// Example: "a.png;b.png;" splits into [a.png, b.png], because String.split drops
			// trailing empty strings. A blank value leaves an empty list.
			String[] propagandaPhoto = propagandaPhotos.split(";");
			tempPhotos = Arrays.asList(propagandaPhoto);
		}
		resultMap.put("propagandaPhoto", tempPhotos);
		msg.setCode("100");
		msg.setBody(resultMap);
		return msg;
	}
	
	/**
	 * 查找系统logo
	 * @param fatherId
	 */
	public String findSystemLogo(int fatherId){
		String result = "";
		if(fatherId!=0){
			SysOrg org = orgMapper.getOrgById(fatherId+"");
			String systemLogo = org.getSystemLogo();
			if(!Util.isNotBlank(systemLogo)){
				return findSystemLogo(org.getFatherId());
			}else{
				return systemLogo;
			}
		}
		return result;
	}
	/**
	 * 查找系统名称
	 * @param fatherId
	 */
	public String findSystemName(int fatherId){
		String result = "";
		if(fatherId!=0){
			SysOrg org = orgMapper.getOrgById(fatherId+"");
			String systemName = org.getSystemName();
			if(!Util.isNotBlank(systemName)){
				return findSystemName(org.getFatherId());
			}else{
				return systemName;
			}
		}
		return result;
	}
	/**
	 * 查找屏幕logo
	 * @param fatherId
	 */
	public String findScreenLogo(int fatherId){
		String result = "";
		if(fatherId!=0){
			SysOrg org = orgMapper.getOrgById(fatherId+"");
			String screenLogo = org.getScreenLogo();
			if(!Util.isNotBlank(screenLogo)){
				return findScreenLogo(org.getFatherId());
			}else{
				return screenLogo;
			}
		}
		return result;
	}
	/**
	 * 查找屏幕名称
	 * @param fatherId
	 */
	public String findScreenName(int fatherId){
		String result = "";
		if(fatherId!=0){
			SysOrg org = orgMapper.getOrgById(fatherId+"");
			String screenName = org.getScreenName();
			if(!Util.isNotBlank(screenName)){
				return findScreenName(org.getFatherId());
			}else{
				return screenName;
			}
		}
		return result;
	}
	/**
	 * 查找组织描述
	 * @param fatherId
	 */
	public String findOrgDesc(int fatherId){
		String result = "";
		if(fatherId!=0){
			SysOrg org = orgMapper.getOrgById(fatherId+"");
			String orgDesc = org.getOrgDesc();
			if(!Util.isNotBlank(orgDesc)){
				return findOrgDesc(org.getFatherId());
			}else{
				return orgDesc;
			}
		}
		return result;
	}
	/**
	 * 查找组织图片
	 * @param fatherId
	 */
	public String findOrgPhoto(int fatherId){
		String result = "";
		if(fatherId!=0){
			SysOrg org = orgMapper.getOrgById(fatherId+"");
			String orgPhoto = org.getOrgPhoto();
			if(!Util.isNotBlank(orgPhoto)){
				return findOrgPhoto(org.getFatherId());
			}else{
				return orgPhoto;
			}
		}
		return result;
	}
	/**
	 * 查找宣传图片
	 * @param fatherId
	 */
	public String findPropagandaPhoto(int fatherId){
		String result = "";
		if(fatherId!=0){
			SysOrg org = orgMapper.getOrgById(fatherId+"");
			String propagandaPhoto = org.getPropagandaPhoto();
			if(!Util.isNotBlank(propagandaPhoto)){
				return findPropagandaPhoto(org.getFatherId());
			}else{
				return propagandaPhoto;
			}
		}
		return result;
	}
	
	/**
	 * 递归查找出父亲不为空的logo
	 * @param orgId
	 */
	public SysScreen getLogo(String orgId){
		// Each visited orgId must have an org row, because getFatherId is read whenever the screen
		// is missing or incomplete.
		SysOrg org = orgMapper.getOrgFatherId(orgId);
		SysScreen screen = screenMapper.getScreenByOrgId(orgId);
		if(screen == null) {
			if(org.getFatherId() != 0) {
				return getLogo(org.getFatherId()+"");
			} else {
				return null;
			}
		}
		if(screen.getScreenLogo() == null || screen.getSystemLogo() == null || screen.getSystemName() == null){
			if(org.getFatherId() != 0){
				return getLogo(org.getFatherId()+"");
			} else {
				return null;
			}
		}
		return screen;
	}
	
	/**
	 * Saves systemName, screenName and orgDesc on the org in a single update; an absent parameter
	 * is written as the text "null".
	 */
	@Override
	@Transactional(propagation= Propagation.REQUIRED)
	public MessageBean updateSystemBasic(String query, Session session)
			throws SessionException, SessionTimeoutException, ServiceException {
		MessageBean msg=new MessageBean();
		Map<String,Object> map=Util.parseURL(query);
		User user=session.getAttribute(String.valueOf(map.get("tokenId")));
		String orgId=String.valueOf(map.get("orgId"));
		if(orgId==null||orgId.equals("null")||orgId.equals("")){
			orgId=((SysOrg)user.getUserOrg()).getId()+"";
		}
		
		String systemName=String.valueOf(map.get("systemName"));//系统名称
		String screenName=String.valueOf(map.get("screenName"));//屏幕名称
		String orgDesc=String.valueOf(map.get("orgDesc"));
		
		Map<String, Object> paramMap=new HashMap<>();
		paramMap.put("systemName",systemName);
		paramMap.put("screenName", screenName);
		paramMap.put("orgId", orgId);
		paramMap.put("orgDesc", orgDesc);
		int updateCount=orgMapper.updateSystemName(paramMap);
		// Zero updated rows yields code 101 without an exception, so nothing is rolled back.
		if(updateCount==0){
			msg.setCode("101");
			msg.setMsg("系统名称设置失败！");
			return msg;
		}
		msg.setCode("100");
		// The success text goes into the body, not into msg.
		msg.setBody("设置成功！");
		return msg;
	}

	/**
	 * Removes the org's system logo when imgUrl names it, then stores a newly uploaded logo if the
	 * request carries one; the two steps share one transaction.
	 */
	@Override
	@Transactional(propagation=Propagation.REQUIRED,rollbackFor = ServiceException.class)
	public MessageBean updateSystemLogo(HttpServletRequest request, Session session)
			throws SessionException, SessionTimeoutException, ServiceException {
		MessageBean msg = new MessageBean();
		User user=session.getAttribute(request.getParameter("tokenId"));
		String logUserName = StringUtil.appendStrNoBlank(user.getId(),"_",user.getUserName());
		String orgId = request.getParameter("orgId");
		if(orgId==null||orgId.equals("null")||orgId.equals("")){
			orgId = ((SysOrg)user.getUserOrg()).getId()+"";
		}
		//先判断旧的是否存在，如果存在先删除原来logo信息，删除数据库logo数据，删除成功会在删除部分路径
		String imgUrl=request.getParameter("imgUrl");
		// Deletion phase: it runs only when imgUrl holds something other than blank or the text
		// "null".
		if(null != imgUrl && !"null".equals(imgUrl) && !"".equals(imgUrl)){
			SysOrg oldOrg=orgMapper.getOrgById(orgId);
			// The column is cleared only when imgUrl equals the stored systemLogo exactly. A
			// missing org or a different URL gives 0 and returns code 101 before any file is
			// touched or any upload is tried.
			int result=oldOrg!=null && imgUrl.equals(oldOrg.getSystemLogo()) ? orgMapper.updateSystemLogoNull(orgId) : 0;
			if(result==0){
				logger.error(StringUtil.appendStr(" logo置空失败! 操作者:",logUserName));
				msg.setCode("101");
				msg.setMsg("图片置空失败");
				return msg;
			}
			String pathRoot=configParam.getSystemPhotoUrl();
			// Only the last path segment is kept and joined to the configured directory. Example:
			// ".../photo/abc.png" becomes pathRoot + "/abc.png". A URL without '/' gives
			// lastIndexOf -1, and substring then throws.
			imgUrl=pathRoot+imgUrl.substring(imgUrl.lastIndexOf("/"));
			File destFile = new File(imgUrl);
			// Deleting the file is outside the database transaction, and the return value of
			// delete is ignored.
			if(destFile.exists()){
				logger.info(StringUtil.appendStr(" logo文件删除成功! 操作者:",logUserName));
				destFile.delete();
			}else{
				logger.error(StringUtil.appendStr(" logo文件删除失败! 操作者:",logUserName));
			}
		}
		//上传新图片
		String pathDir=configParam.getSystemPhotoUrl();
		String iconRequestUrl=configParam.getSystemPhotoRequestUrl();
		List<String>  path=DownloadUtils.uploadPhoto(request, pathDir,iconRequestUrl);
		if(!Util.isNotBlank(path)){
			// imgUrl now holds the rewritten disk path, so it is non-blank whenever a deletion
			// happened and the deletion message is chosen.
			if(Util.isNotBlank(imgUrl)){
				msg.setCode("100");
				msg.setMsg("图片删除成功");
			}else{
				msg.setCode("100");
			}
		}else{
			StringBuffer  buffer=new StringBuffer();
			SysOrg sysOrg = orgMapper.getOrgById(orgId);
			// The row is read again, so a logo cleared earlier in this same request reads as
			// blank; replacing a logo therefore works in one call, while adding a second logo
			// without removing the first returns code 101.
			if(Util.isNotBlank(sysOrg.getSystemLogo())){
				msg.setCode("101");
				msg.setMsg("只能上传一张图片，请核实后上传");
				return msg;
			}
			// Paths are joined with no separator, so the column holds a single path only when one
			// file was uploaded.
			for(int i=0;i<path.size();i++){
				buffer.append(path.get(i));
			}
			Map<String,Object>  parameterMap=new HashMap<>();
			parameterMap.put("orgId", orgId);
			parameterMap.put("systemLogo", buffer.toString());
			int updateCount=orgMapper.updateSystemLogo(parameterMap);
			if(updateCount==0){
				logger.error(StringUtil.appendStr(" logo上传失败! 操作者:",logUserName));
				// rollbackFor on ServiceException also undoes the clearing from the deletion
				// phase, but a file already deleted from disk stays deleted.
				throw new ServiceException("上传失败");
			}
			logger.info(StringUtil.appendStr(" logo上传成功! 操作者:",logUserName));
			msg.setCode("100");
			msg.setMsg("上传成功");
		}
		return msg;
	}
	/**
	 * Same two-phase flow as updateSystemLogo, applied to the screenLogo column and the same photo
	 * directory.
	 */
	@Override
	@Transactional(propagation=Propagation.REQUIRED,rollbackFor = ServiceException.class)
	public MessageBean updateScreenLogo(HttpServletRequest request, Session session)
			throws SessionException, SessionTimeoutException, ServiceException {
		MessageBean msg = new MessageBean();
		User user=session.getAttribute(request.getParameter("tokenId"));
		String logUserName = StringUtil.appendStrNoBlank(user.getId(),"_",user.getUserName());
		String orgId = request.getParameter("orgId");
		if(orgId==null||orgId.equals("null")||orgId.equals("")){
			orgId = ((SysOrg)user.getUserOrg()).getId()+"";
		}
		//先判断旧的是否存在，如果存在先删除原来logo信息，删除数据库logo数据，删除成功会在删除部分路径
		String imgUrl=request.getParameter("imgUrl");
		if(null != imgUrl && !"null".equals(imgUrl) && !"".equals(imgUrl)){
			SysOrg oldOrg=orgMapper.getOrgById(orgId);
			int result=oldOrg!=null && imgUrl.equals(oldOrg.getScreenLogo()) ? orgMapper.updateScreenLogoNull(orgId) : 0;
			if(result==0){
				logger.error(StringUtil.appendStr(" logo置空失败! 操作者:",logUserName));
				msg.setCode("101");
				msg.setMsg("图片置空失败");
				return msg;
			}
			String pathRoot=configParam.getSystemPhotoUrl();
			imgUrl=pathRoot+imgUrl.substring(imgUrl.lastIndexOf("/"));
			File destFile = new File(imgUrl);
			if(destFile.exists()){
				logger.info(StringUtil.appendStr(" logo文件删除成功! 操作者:",logUserName));
				destFile.delete();
			}else{
				logger.error(StringUtil.appendStr(" logo文件删除失败! 操作者:",logUserName));
			}
		}
		//上传新图片
		String pathDir=configParam.getSystemPhotoUrl();
		String iconRequestUrl=configParam.getSystemPhotoRequestUrl();
		List<String>  path=DownloadUtils.uploadPhoto(request, pathDir,iconRequestUrl);
		if(!Util.isNotBlank(path)){
			if(Util.isNotBlank(imgUrl)){
				msg.setCode("100");
				msg.setMsg("图片删除成功");
			}else{
				msg.setCode("100");
			}
		}else{
			StringBuffer  buffer=new StringBuffer();
			SysOrg sysOrg = orgMapper.getOrgById(orgId);
			if(Util.isNotBlank(sysOrg.getScreenLogo())){
				msg.setCode("101");
				msg.setMsg("只能上传一张图片，请核实后上传");
				return msg;
			}
			for(int i=0;i<path.size();i++){
				buffer.append(path.get(i));
			}
			Map<String,Object>  parameterMap=new HashMap<>();
			parameterMap.put("orgId", orgId);
			parameterMap.put("screenLogo", buffer.toString());
			int updateCount=orgMapper.updateScreenLogo(parameterMap);
			if(updateCount==0){
				logger.error(StringUtil.appendStr(" logo上传失败! 操作者:",logUserName));
				throw new ServiceException("上传失败");
			}
			logger.info(StringUtil.appendStr(" logo上传成功! 操作者:",logUserName));
			msg.setCode("100");
			msg.setMsg("上传成功");
		}
		return msg;
	}
	
	/**
	 * Edits the login-page photo list of the SysConfig row for domainName: it removes the listed
	 * photos, appends new uploads up to three in total, and finally saves the systemName
	 * parameter.
	 */
	@Override
	@Transactional(propagation = Propagation.REQUIRED, rollbackFor = ServiceException.class)
	public MessageBean updateLoginPhoto(HttpServletRequest request, Session session)
			throws SessionException, SessionTimeoutException, ServiceException {
		MessageBean msg=new MessageBean();
		String imgUrls=request.getParameter("imgUrl");
		User user=session.getAttribute(request.getParameter("tokenId"));
		String logUserName = StringUtil.appendStrNoBlank(user.getId(),"_",user.getUserName());
		String domainName=request.getParameter("domainName");
		//删除图片
		if(null!=imgUrls && !"".equals(imgUrls) && !"null".equals(imgUrls)){
			SysConfig config=configMapper.getInfoByDomainName(domainName);
			// StringUtils.split skips empty tokens, so a trailing ';' adds no empty entry.
			String[] imgArr= StringUtils.split(StringUtil.checkBlank(config.getLoginPhoto()), ";");
			String[] imgUrl=imgUrls.split(";");
			if(imgArr.length==0){
				msg.setCode("101");
				msg.setMsg("图片已不存在");
				return msg;
			}
			boolean  notFound=true;
			// Every stored entry equal to any requested URL is set to null, so duplicates are all
			// removed; notFound stays true only if no requested URL matched.
			for(int i=0;i<imgUrl.length;i++){
				for(int j=0;j<imgArr.length;j++){
					if(imgArr[j]!=null && imgArr[j].equals(imgUrl[i])){
						imgArr[j]=null;
						notFound=false;
					}
				}
			}
			if(notFound){
				msg.setCode("101");
				msg.setMsg("图片已不存在");
				return msg;
			}

			// The survivors are re-joined, each followed by ';'. Example: stored "a;b;c;" with
			// request "b" becomes [a, null, c], which becomes "a;c;".
			String  tempUrl="";
			for(int i=0;i<imgArr.length;i++){
				if(null!=imgArr[i]){
					tempUrl=tempUrl+imgArr[i]+";";
				}
			}

			Map<String,Object>  paramMap=new HashMap<>(2);
			paramMap.put("loginPhoto", tempUrl);
			paramMap.put("domainName", domainName);

			int  res=configMapper.updateLoginPhoto(paramMap);
			if(res>0){
				// The list is re-parsed from the config read before the update, so only requested
				// URLs that were actually stored have their files deleted.
				List<String> stored=Arrays.asList(StringUtils.split(StringUtil.checkBlank(config.getLoginPhoto()), ";"));
				for (String string : imgUrl) {
					if(!stored.contains(string)){
						continue;
					}
					string=configParam.getSystemPhotoUrl()+string.substring(string.lastIndexOf("/"));
					File  file=new File(string);
					if(file.exists()){
						file.delete();
						logger.info("  图片删除成功!   操作人:"+user.getId()+"_"+user.getUserName());
					}
				}
				msg.setCode("100");
				msg.setMsg("图片删除成功");
			}else{
				logger.error("  图片删除失败!    操作人:"+user.getId()+"_"+user.getUserName());
				msg.setCode("101");
				msg.setMsg("图片已不存在");
				return msg;
			}
		}
		//上传新图片
		String uploadPath=configParam.getSystemPhotoUrl();
		List<String>  path=DownloadUtils.uploadPhoto(request, uploadPath,configParam.getSystemPhotoRequestUrl());
		if(!Util.isNotBlank(path)){
			if(Util.isNotBlank(imgUrls)){
				msg.setCode("100");
				msg.setMsg("图片删除成功");
			}else{
				msg.setCode("100");
			}
		}else{
			SysConfig  config=configMapper.getInfoByDomainName(domainName);
			String loginPhoto=config.getLoginPhoto();
			Map<String,String>  map=new HashMap<>(2);
			StringBuffer  buffer=new StringBuffer();
			// At most three photos are allowed. Example: two stored plus two uploaded gives 4 > 3,
			// which returns code 101 without writing; with nothing stored, more than three uploads
			// are rejected the same way.
			if(Util.isNotBlank(loginPhoto)){
				String[] arr=loginPhoto.split(";");
				int num=arr.length + path.size();
				if(num>3){
					msg.setCode("101");
					msg.setMsg("只能上传3张图片，请核实后上传");
					return msg;
				}
				// Existing text is kept first and each new path is appended with a trailing ';',
				// which keeps the list in the same ';'-terminated form.
				buffer.append(loginPhoto);
			}else if(path.size()>3){
				msg.setCode("101");
				msg.setMsg("只能上传3张图片，请核实后上传");
				return msg;
			}
			for(int i=0;i<path.size();i++){
				buffer.append(path.get(i)).append(";");
			}
			map.put("loginPhoto",buffer.toString());
			map.put("domainName",domainName);
			int res=configMapper.updateLoginPhoto(map);
			if(res==0){
				logger.error(StringUtil.appendStr(" 电站图片上传失败! 操作者:",logUserName));
				throw new ServiceException("上传失败");
			}
			logger.info(StringUtil.appendStr(" 电站图片上传成功! 操作者:",logUserName));
			msg.setMsg("上传成功");
		}
		//保存系统名称
		Map<String,String>  map=new HashMap<>(2);
		String  systemName=request.getParameter("systemName");
		map.put("systemName", systemName);
		map.put("domainName", domainName);
		configMapper.updateSystemName(map);
		msg.setCode("100");
		return msg;
	}

	/**
	 * Same two-phase, one-image flow as updateSystemLogo, but on the loginLogo column of the
	 * SysConfig row chosen by domainName rather than on an org.
	 */
	@Override
	@Transactional(propagation=Propagation.REQUIRED,rollbackFor = ServiceException.class)
	public MessageBean updateLoginLogo(HttpServletRequest request, Session session)
			throws SessionException, SessionTimeoutException, ServiceException {
		MessageBean msg = new MessageBean();
		User user=session.getAttribute(request.getParameter("tokenId"));
		String logUserName = StringUtil.appendStrNoBlank(user.getId(),"_",user.getUserName());
		//先判断旧的是否存在，如果存在先删除原来logo信息，删除数据库logo数据，删除成功会在删除部分路径
		String imgUrl=request.getParameter("imgUrl");
		String  domainName=request.getParameter("domainName");
		if(null != imgUrl && !"null".equals(imgUrl) && !"".equals(imgUrl)){
			SysConfig oldConfig=configMapper.getInfoByDomainName(domainName);
			int result=oldConfig!=null && imgUrl.equals(oldConfig.getLoginLogo()) ? configMapper.updateLoginLogoNull(domainName) : 0;
			if(result==0){
				logger.error(StringUtil.appendStr(" logo置空失败! 操作者:",logUserName));
				msg.setCode("101");
				msg.setMsg("图片置空失败");
				return msg;
			}
			String pathRoot=configParam.getSystemPhotoUrl();
			imgUrl=pathRoot+imgUrl.substring(imgUrl.lastIndexOf("/"));
			File destFile = new File(imgUrl);
			if(destFile.exists()){
				logger.info(StringUtil.appendStr(" logo文件删除成功! 操作者:",logUserName));
				destFile.delete();
			}else{
				logger.error(StringUtil.appendStr(" logo文件删除失败! 操作者:",logUserName));
			}
		}
		//上传新图片
		String pathDir=configParam.getSystemPhotoUrl();
		String iconRequestUrl=configParam.getSystemPhotoRequestUrl();
		List<String>  path=DownloadUtils.uploadPhoto(request, pathDir,iconRequestUrl);
		if(!Util.isNotBlank(path)){
			if(Util.isNotBlank(imgUrl)){
				msg.setCode("100");
				msg.setMsg("图片删除成功");
			}else{
				msg.setCode("100");
			}
		}else{
			StringBuffer  buffer=new StringBuffer();
			SysConfig  config=configMapper.getInfoByDomainName(domainName);
			if(Util.isNotBlank(config.getLoginLogo())){
				msg.setCode("101");
				msg.setMsg("只能上传一张图片，请核实后上传");
				return msg;
			}
			for(int i=0;i<path.size();i++){
				buffer.append(path.get(i));
			}
			Map<String,Object>  parameterMap=new HashMap<>();
			parameterMap.put("domainName", domainName);
			parameterMap.put("loginLogo", buffer.toString());
			int updateCount=configMapper.updateLoginLogo(parameterMap);
			if(updateCount==0){
				logger.error(StringUtil.appendStr(" logo上传失败! 操作者:",logUserName));
				throw new ServiceException("上传失败");
			}
			logger.info(StringUtil.appendStr(" logo上传成功! 操作者:",logUserName));
			msg.setCode("100");
			msg.setMsg("上传成功");
		}
		return msg;
	}

	/**
	 * Only deletes: it clears the QR code of the caller's own org, ignoring any orgId parameter,
	 * and signals each failure by throwing ServiceException rather than returning code 101.
	 */
	@Override
	@Transactional(propagation=Propagation.REQUIRED,rollbackFor = ServiceException.class)
	public MessageBean updateQrCode(HttpServletRequest request, Session session)
			throws SessionException, SessionTimeoutException, ServiceException {
		MessageBean msg=new MessageBean();
		User user=session.getAttribute(request.getParameter("tokenId"));
		//先判断旧的是否存在，如果存在先删除原来logo信息，删除数据库logo数据，删除成功会在删除部分路径
		String imgUrl=request.getParameter("imgUrl");
		if(null!=imgUrl && !"null".equals(imgUrl) && !"".equals(imgUrl)){
			int result=screenMapper.updateQrCodeNull(((SysOrg)user.getUserOrg()).getId()+"");
			if(result==0){
				throw new ServiceException("图片删除失败");
			}
			// The file is resolved under the web application's real root path rather than the
			// configured photo directory.
			String  pathRoot=request.getSession().getServletContext().getRealPath("/");
			File  destFile=new File(pathRoot,imgUrl);
			// When getRealPath returns null, destFile resolves from imgUrl alone and baseDir is
			// the empty path, whose canonical form is the working directory.
			File  baseDir=new File(pathRoot==null?"":pathRoot);
			// A path that resolves outside the root throws, which rolls back the QR code clearing.
			if(!isWithinDir(baseDir,destFile)){
				throw new ServiceException("图片已不存在");
			}
			if(!destFile.exists()){
				throw new ServiceException("图片已不存在");
			}else{
				destFile.delete();
			}
		}
		return msg;
	}

	/**
	 * Compares canonical paths, with ".." and links resolved, and appends a separator to the base.
	 * Example: base /web and file /web2/x.png fail, because "/web2/x.png" does not start with
	 * "/web/". A file equal to the base itself also returns false, and so does any IOException.
	 */
	private static boolean isWithinDir(File baseDir, File file){
		try {
			String basePath = baseDir.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return filePath.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Inserts a SysConfig row for an unseen domainName, then reads it back and returns its photo
	 * list, logo and system name. The result map is empty only if the second read still finds no
	 * row.
	 */
	@Override
	@Transactional(propagation = Propagation.REQUIRED)
	public MessageBean getSystemContent(String query, Session session)
			throws SessionException, SessionTimeoutException, ServiceException {
		MessageBean msg = new MessageBean();
		Map<String,Object> map=Util.parseURL(query);
		String  domainName=String.valueOf(map.get("domainName"));

		SysConfig  tempConfig=configMapper.getInfoByDomainName(domainName);
		if(tempConfig==null){
			configMapper.insertInfo(domainName);
		}

		Map<String,Object>  resultMap=new HashMap<>(3);
		SysConfig  config=configMapper.getInfoByDomainName(domainName);
		if(config!=null){
			List<String>  loginPhotos=new ArrayList<>();
			String  loginPhoto=config.getLoginPhoto();
			if(Util.isNotBlank(loginPhoto)){
				String[] tempPhoto=loginPhoto.split(";");
				loginPhotos=Arrays.asList(tempPhoto);
			}
			resultMap.put("loginPhoto", loginPhotos);
			resultMap.put("loginLogo", config.getLoginLogo());
			resultMap.put("systemName", config.getSystemName());
		}
		msg.setCode("100");
		msg.setBody(resultMap);
		return msg;
	}
	
	/**
	 * Like the capacity part of getSystemInfo, except that the mode comes from the
	 * automaticCalculation parameter; the stored mode only has to be non-blank for any calculation
	 * to run.
	 */
	@Override
	public MessageBean getAutomaticCalculation(String query, Session session)
			throws SessionException, SessionTimeoutException, ServiceException {
		MessageBean msg = new MessageBean();
		Map<String,Object> map = Util.parseURL(query);
		String automaticCalculation = String.valueOf(map.get("automaticCalculation"));
		Map<String,Object>  resultMap = new HashMap<>(2);
		String  orgId = String.valueOf(map.get("orgId"));
		SysScreen  screen = screenMapper.getScreenByOrgId(orgId);
	    List<SysOrg>  orgList = orgMapper.getAllOrg();
	    List<String>  reList = new ArrayList<>(10);
	    reList.add(orgId);
	    reList = ServiceUtil.getTree(orgList, orgId,reList);
        Map<String, Object>  paramMap = new HashMap<>(1);
        paramMap.put("reList", reList);
        String totalCapacity = null;
        if (screen != null) {
        	if (screen.getPlantAutomaticCalculation() != null && !screen.getPlantAutomaticCalculation().equals("null") && !screen.getPlantAutomaticCalculation().equals("")) {
    			// An absent parameter is the text "null", so it matches neither branch and the
    			// body is an empty map.
    			if (automaticCalculation.equals("0")) {
    				totalCapacity = screen.getPlantArtificialCapacity() + "";
    				totalCapacity = Util.roundDouble(totalCapacity);
    				resultMap.put("totalCapacity", totalCapacity);
    				resultMap.put("unit", screen.getCapacityUnit());
    			} else if (automaticCalculation.equals("1")) {
    				List<PlantInfo>  list = plantMapper.getPlantByOrgIds(paramMap);
    				List<Double>  capacityList = new ArrayList<>();
    				if(Util.isNotBlank(list)) {
    					for (PlantInfo plantInfo : list) {
    						if (plantInfo.getUnit().equalsIgnoreCase("MW")) {
        						capacityList.add(Double.valueOf(Util.multFloat(plantInfo.getCapacity().doubleValue(),1000.0F,0)));
    						} else if (plantInfo.getUnit().equalsIgnoreCase("GW")) {
        						capacityList.add(Double.valueOf(Util.multFloat(plantInfo.getCapacity().doubleValue(),1E06F,0)));
    						} else {
    							capacityList.add(plantInfo.getCapacity());
    						}
    					}
    				}
    				Double totalCapacityD = 0.00;
    				for (Double num : capacityList) {
    					totalCapacityD = Util.addFloat(totalCapacityD.doubleValue(), num.doubleValue(), 0);
    				}
    				totalCapacityD = Util.roundDouble(totalCapacityD.doubleValue());
    				Map<String, Object> changeMap = ServiceUtil.changeUnit(new String[]{"kW","MW","GW"}, totalCapacityD, 1000);
    				resultMap.put("totalCapacity", changeMap.get("value"));
    				resultMap.put("unit", changeMap.get("unit"));
    			}
    		}
            msg.setCode("100");
            msg.setBody(resultMap);
            return msg;
        } else {
        	// A missing screen row ends in ServiceException instead of a MessageBean.
        	throw new ServiceException("贵公司大屏信息为空");
        }
	}

	/**
	 * Same lazy insert and read as getSystemContent, but the domain comes from the path parameter
	 * and the values are returned under scrollPic, logoPic and logoTxt.
	 */
	@Override
	public MessageBean getSysInfo(String query, Session session)
			throws SessionException, SessionTimeoutException, ServiceException {
		MessageBean msg = new MessageBean();
		Map<String,Object> map=Util.parseURL(query);
		String  domainName=String.valueOf(map.get("path"));
		SysConfig  tempConfig=configMapper.getInfoByDomainName(domainName);
		if(tempConfig==null){
			configMapper.insertInfo(domainName);
		}
		Map<String,Object>  resultMap=new HashMap<>(3);
		SysConfig config=configMapper.getInfoByDomainName(domainName);
		if(config!=null){
			List<String>  loginPhotos=new ArrayList<>();
			String  loginPhoto=config.getLoginPhoto();
			if(Util.isNotBlank(loginPhoto)){
				String[] tempPhoto=loginPhoto.split(";");
				loginPhotos=Arrays.asList(tempPhoto);
			}
			resultMap.put("scrollPic", loginPhotos);
			resultMap.put("logoPic", config.getLoginLogo());
			resultMap.put("logoTxt", config.getSystemName());
		}
		msg.setCode("100");
		msg.setBody(resultMap);
		return msg;
	}

	/**
	 * Same remove-then-append flow as updateLoginPhoto, with the same three-photo limit, applied
	 * to the org's propagandaPhoto column; orgId falls back to the caller's own org when blank.
	 */
	@Override
	@Transactional(propagation = Propagation.REQUIRED,rollbackFor = ServiceException.class)
	public MessageBean updatePropagandaPhoto(HttpServletRequest request, Session session)
			throws SessionException, SessionTimeoutException, ServiceException {
		MessageBean msg=new MessageBean();
		String imgUrls=request.getParameter("imgUrl");//图片路径
		User user=session.getAttribute(request.getParameter("tokenId"));
		String logUserName = StringUtil.appendStrNoBlank(user.getId(),"_",user.getUserName());
		String orgId = request.getParameter("orgId");
		if(!Util.isNotBlank(orgId)){
			orgId = ((SysOrg)user.getUserOrg()).getId()+"";
		}
		//删除图片
		if(null!=imgUrls && !"".equals(imgUrls) && !"null".equals(imgUrls)){
			SysOrg sysOrg=orgMapper.getOrgById(orgId);
			// The org row must exist, because its propagandaPhoto is read without a null check.
			String[] imgArr=StringUtils.split(StringUtil.checkBlank(sysOrg.getPropagandaPhoto()), ";");
			String[] imgUrl=imgUrls.split(";");
			if(imgArr.length==0){
				msg.setCode("101");
				msg.setMsg("图片已不存在");
				return msg;
			}
			boolean  notFound=true;
			for(int i=0;i<imgUrl.length;i++){
				for(int j=0;j<imgArr.length;j++){
					if(imgArr[j]!=null && imgArr[j].equals(imgUrl[i])){
						imgArr[j]=null;
						notFound=false;
					}
				}
			}
			if(notFound){
				msg.setCode("101");
				msg.setMsg("图片已不存在");
				return msg;
			}

			String  tempUrl="";
			for(int i=0;i<imgArr.length;i++){
				if(null!=imgArr[i]){
					tempUrl=tempUrl+imgArr[i]+";";
				}
			}
			Map<String,Object>  paramMap=new HashMap<>(2);
			paramMap.put("propagandaPhoto", tempUrl);
			paramMap.put("orgId", orgId);

			int  res=orgMapper.updatePropagandaPhoto(paramMap);
			if(res>0){
				// Files are deleted only for requested URLs present in the pre-update list, as in
				// updateLoginPhoto.
				List<String> stored=Arrays.asList(StringUtils.split(StringUtil.checkBlank(sysOrg.getPropagandaPhoto()), ";"));
				for (String string : imgUrl) {
					if(!stored.contains(string)){
						continue;
					}
					string=configParam.getSystemPhotoUrl()+string.substring(string.lastIndexOf("/"));
					File  file=new File(string);
					if(file.exists()){
						file.delete();
						logger.info("  图片删除成功!   操作人:"+user.getId()+"_"+user.getUserName());
					}
				}
				msg.setCode("100");
				msg.setMsg("图片删除成功");
			}else{
				logger.error("  图片删除失败!    操作人:"+user.getId()+"_"+user.getUserName());
				msg.setCode("101");
				msg.setMsg("图片已不存在");
				return msg;
			}
		}
		//上传新图片
		String uploadPath=configParam.getSystemPhotoUrl();
		List<String>  path=DownloadUtils.uploadPhoto(request, uploadPath,configParam.getSystemPhotoRequestUrl());
		if(!Util.isNotBlank(path)){
			if(Util.isNotBlank(imgUrls)){
				msg.setCode("100");
				msg.setMsg("图片删除成功");
			}else{
				msg.setCode("100");
			}
		}else{
			SysOrg sysOrg=orgMapper.getOrgById(orgId);
			String propagandaPhoto=sysOrg.getPropagandaPhoto();
			Map<String,String>  map=new HashMap<>(2);
			StringBuffer  buffer=new StringBuffer();
			if(Util.isNotBlank(propagandaPhoto)){
				String[] arr=propagandaPhoto.split(";");
				// Example: one stored photo plus three new ones is 4 > 3, which returns code 101
				// before anything is written.
				int num=arr.length + path.size();
				if(num>3){
					msg.setCode("101");
					msg.setMsg("只能上传3张图片，请核实后上传");
					return msg;
				}
				buffer.append(propagandaPhoto);
			}else if(path.size()>3){
				msg.setCode("101");
				msg.setMsg("只能上传3张图片，请核实后上传");
				return msg;
			}
			for(int i=0;i<path.size();i++){
				buffer.append(path.get(i)).append(";");
			}
			map.put("propagandaPhoto",buffer.toString());
			map.put("orgId",orgId);
			int  res=orgMapper.updatePropagandaPhoto(map);
			if(res==0){
				logger.error(StringUtil.appendStr(" 宣传图片上传失败! 操作者:",logUserName));
				throw new ServiceException("上传失败");
			}
			logger.info(StringUtil.appendStr(" 宣传图片上传成功! 操作者:",logUserName));
			msg.setMsg("上传成功");
		}
		// Code 100 is set on every path that reaches this point, after a deletion, an upload or
		// neither.
		msg.setCode("100");
		return msg;
	}

	/**
	 * Returns the caller's own org photos, ignoring any orgId parameter; an unknown org gives an
	 * empty list.
	 */
	@Override
	public MessageBean getPropagandaPhoto(String query, Session session)
			throws SessionException, SessionTimeoutException, ServiceException {
		Map<String,Object> map=Util.parseURL(query);
	    User user=session.getAttribute(map.get("tokenId")+"");
	    String orgId=((SysOrg)user.getUserOrg()).getId()+"";
	   
	    List<String>  resultList=new ArrayList<>();
		SysOrg org = orgMapper.getOrgById(orgId);
		if(org !=null) {
			String propagandaPhoto=org.getPropagandaPhoto();
			if(Util.isNotBlank(propagandaPhoto)){
				String[] array=propagandaPhoto.split(";");
				resultList=Arrays.asList(array);
			} else {//如果自己没有宣传图片向上递归给宣传图片赋值 
				// A blank value inherits the nearest ancestor's list through findPropagandaPhoto,
				// starting at the father.
				propagandaPhoto=findPropagandaPhoto(org.getFatherId());
				if(Util.isNotBlank(propagandaPhoto)){
					String[] array=propagandaPhoto.split(";");
					resultList=Arrays.asList(array);
				}
			}
		}
		 MessageBean msg=new MessageBean();
		 msg.setCode("100");
		 msg.setBody(resultList);
		 msg.setMsg("查询成功");
		 return msg;
	}

	/**
	 * Same two-phase, one-image flow as updateSystemLogo, applied to the orgPhoto column; orgId
	 * falls back to the caller's own org when blank.
	 */
	@Override
	@Transactional(propagation = Propagation.REQUIRED,rollbackFor = ServiceException.class)
	public MessageBean updateOrgPhoto(HttpServletRequest request, Session session)
			throws SessionException, SessionTimeoutException, ServiceException {
		MessageBean msg = new MessageBean();
		User user=session.getAttribute(request.getParameter("tokenId"));
		String logUserName = StringUtil.appendStrNoBlank(user.getId(),"_",user.getUserName());
		//先判断旧的是否存在，如果存在先删除原来logo信息，删除数据库logo数据，删除成功会在删除部分路径
		String imgUrl=request.getParameter("imgUrl");
		String orgId=request.getParameter("orgId");
		if(!Util.isNotBlank(orgId)){
			orgId = ((SysOrg)user.getUserOrg()).getId()+"";
		}
		if(Util.isNotBlank(imgUrl)){
			SysOrg oldOrg=orgMapper.getOrgById(orgId);
			int result=oldOrg!=null && imgUrl.equals(oldOrg.getOrgPhoto()) ? orgMapper.updateOrgPhotoNull(orgId) : 0;
			if(result==0){
				logger.error(StringUtil.appendStr(" logo置空失败! 操作者:",logUserName));
				msg.setCode("101");
				msg.setMsg("图片置空失败");
				return msg;
			}
			String pathRoot=configParam.getSystemPhotoUrl();
			imgUrl=pathRoot+imgUrl.substring(imgUrl.lastIndexOf("/"));
			File destFile = new File(imgUrl);
			if(destFile.exists()){
				logger.info(StringUtil.appendStr(" logo文件删除成功! 操作者:",logUserName));
				destFile.delete();
			}else{
				logger.error(StringUtil.appendStr(" logo文件删除失败! 操作者:",logUserName));
			}
		}
		//上传新图片
		String pathDir=configParam.getSystemPhotoUrl();
		String iconRequestUrl=configParam.getSystemPhotoRequestUrl();
		List<String>  path=DownloadUtils.uploadPhoto(request, pathDir,iconRequestUrl);
		if(!Util.isNotBlank(path)){
			if(Util.isNotBlank(imgUrl)){
				msg.setCode("100");
				msg.setMsg("图片删除成功");
			}else{
				msg.setCode("100");
			}
		}else{
			StringBuffer  buffer=new StringBuffer();
			//先判断是否已存在图片，只能存在一张
			SysOrg sysOrg = orgMapper.getOrgById(orgId);
			if(Util.isNotBlank(sysOrg.getOrgPhoto())){
				msg.setCode("101");
				msg.setMsg("只能上传一张图片，请核实后上传");
				return msg;
			}
			for(int i=0;i<path.size();i++){
				buffer.append(path.get(i));
			}
			Map<String,Object>  parameterMap=new HashMap<>();
			parameterMap.put("orgId", orgId);
			parameterMap.put("orgPhoto", buffer.toString());
			int updateCount=orgMapper.updateOrgPhoto(parameterMap);
			if(updateCount==0){
				logger.error(StringUtil.appendStr(" 组织图片上传失败! 操作者:",logUserName));
				throw new ServiceException("上传失败");
			}
			// The log line names the stored path, which is built the same way as the value written
			// to the column.
			logger.info(StringUtil.appendStr(" 组织图片上传成功! 操作者:",logUserName,"图片名称",buffer.toString()));
			msg.setCode("100");
			msg.setMsg("上传成功");
		}
		return msg;
	}

}
