/*
 * Talks to a camera cloud API whose base URL, app key and secret come from config.properties.
 * updateYS7Token posts the key and secret to the token endpoint and stores the returned
 * accessToken in the static SystemCache.accessToken. cameraListInfo reads that token, so it needs
 * a prior successful token fetch, and pages through the camera list to build CollDevice entries.
 * Both methods send form-encoded POSTs with a fresh HTTP client, print and swallow I/O errors, and
 * close the response and client in finally blocks.
 */
package com.fenrador.quartz;

import com.alibaba.fastjson.JSONObject;
import com.fenrador.bean.CollDevice;
import com.fenrador.dao.PlantInfoMapper;
import com.fenrador.dao.SysWeatherMapper;
import com.fenrador.lang.ConfigParam;
import com.fenrador.lang.ServiceException;
import com.fenrador.util.PropertiesUtil;
import com.fenrador.util.SystemCache;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;

public class UpdateYSToken {

    private Logger logger = Logger.getLogger(UpdateYSToken.class);
    @Autowired
    private PlantInfoMapper plantMapper;
    @Autowired
    private ConfigParam configParam;
    @Autowired
    private SysWeatherMapper weatherMapper;

    /*
     * 获取萤石云token,存入系统缓存
     */
    public void updateYS7Token() throws ServiceException{
        String key=PropertiesUtil.getValue("config.properties", "YS_APP_KEY");
        String secret=PropertiesUtil.getValue("config.properties", "YS_APP_SECRET");
        CloseableHttpClient httpclient = HttpClients.createDefault();
        HttpPost httppost = new HttpPost(PropertiesUtil.getValue("config.properties", "YS_BASE_URL") + "/api/lapp/token/get");
        List <NameValuePair> formparams = new ArrayList <NameValuePair>();
        // Host and Content-Type travel as form fields in the body, not as HTTP headers; the
        // request's content type header comes from UrlEncodedFormEntity.
        formparams.add(new BasicNameValuePair("Host", "open.ys7.com"));
        formparams.add(new BasicNameValuePair("Content-Type", "application/x-www-form-urlencoded"));
        formparams.add(new BasicNameValuePair("appKey", key));
        formparams.add(new BasicNameValuePair("appSecret", secret));
        try
        {
            UrlEncodedFormEntity uefEntity;
            uefEntity = new UrlEncodedFormEntity(formparams,
                    "UTF-8");
            httppost.setEntity(uefEntity);
            CloseableHttpResponse response = httpclient.execute(httppost);
            try
            {
                HttpEntity entity = response.getEntity();
                // With no entity, the cached token stays unchanged and no error is raised.
                if (entity != null)
                {
                    String resultStr=EntityUtils.toString(entity, "UTF-8");
                    JSONObject jsonData=(JSONObject) JSONObject.parse(resultStr);
                    // The reply's data object is read as a map; only its accessToken value is
                    // kept, replacing any earlier token in the shared cache.
                    Map<String,String> data=(Map<String, String>) jsonData.get("data");
                    SystemCache.accessToken=new String(data.get("accessToken"));
                }
            }
            finally
            {
                response.close();
            }
        }
        catch (ClientProtocolException e)
        {
            e.printStackTrace();
        }
        catch (UnsupportedEncodingException e1)
        {
            e1.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                httpclient.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    /*
     * 获取萤石云账号下所有设备
     */
    public static List<CollDevice> cameraListInfo() throws ServiceException{
        CloseableHttpClient httpclient = HttpClients.createDefault();
        HttpPost httppost = new HttpPost(PropertiesUtil.getValue("config.properties", "YS_BASE_URL") + "/api/lapp/camera/list");
        List <NameValuePair> formparams = new ArrayList <NameValuePair>();
        formparams.add(new BasicNameValuePair("Host", "open.ys7.com"));
        formparams.add(new BasicNameValuePair("Content-Type", "application/x-www-form-urlencoded"));
        // Copies the cached token; if updateYS7Token has never stored one, new String(null) throws
        // a NullPointerException here, before the try block.
        String token=new String(SystemCache.accessToken);
        formparams.add(new BasicNameValuePair("accessToken", token));
        formparams.add(new BasicNameValuePair("pageStart", "0"));
        formparams.add(new BasicNameValuePair("pageSize", "10"));
        List <CollDevice> list = new ArrayList <CollDevice>();
        try
        {
            // 按页取完: 一页取满10个才再取下一页
            for (int page = 0; list.size() == page * 10; page++)
            {
                // Index 3 is the pageStart pair, after Host, Content-Type and accessToken; the
                // page index, not an item offset, is sent, with pageSize fixed at 10.
                formparams.set(3, new BasicNameValuePair("pageStart", String.valueOf(page)));
                UrlEncodedFormEntity uefEntity;
                uefEntity = new UrlEncodedFormEntity(formparams,
                        "UTF-8");
                // The same HttpPost is reused, with a new body for each page.
                httppost.setEntity(uefEntity);
                CloseableHttpResponse response = httpclient.execute(httppost);
                try
                {
                    HttpEntity entity = response.getEntity();
                    if (entity != null)
                    {
                        String resultStr=EntityUtils.toString(entity, "UTF-8");
                        JSONObject jsonData=(JSONObject) JSONObject.parse(resultStr);
                        List<Map<String,String>> data=(List<Map<String, String>>) jsonData.get("data");
                        for (Map<String,String> map : data) {
                            CollDevice ci=new CollDevice();
                            ci.setDeviceName(map.get("deviceName"));
                            // status and deviceSerial go through String.valueOf because the parsed
                            // JSON may hold non-string values; each device is recorded with one
                            // channel.
                            ci.setDeviceStatus(String.valueOf(map.get("status")));
                            ci.setDeviceSn(String.valueOf(map.get("deviceSerial")));
                            ci.setChannelNum(1);
                            list.add(ci);
                        }
                    }
                }
                finally
                {
                    response.close();
                }
            }
        }
        catch (ClientProtocolException e)
        {
            e.printStackTrace();
        }
        catch (UnsupportedEncodingException e1)
        {
            e1.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                httpclient.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        // After an I/O or protocol error, the list holds whatever pages were read before the
        // failure.
        return list;
    }
}
