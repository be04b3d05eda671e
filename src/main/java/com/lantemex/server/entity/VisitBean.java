/*
 * Holds one visit record with a start point and a finish point, and builds lists of such records
 * from a server JSON reply. parseJsonArray reads the array under "offWorkList" and creates one
 * bean per element through the setters. For each of the two points it picks an address text and
 * decides whether the coordinates pass through GPSTool. Getters and setters are plain field access
 * with no checks, so fields the parser does not fill keep their defaults: null for objects and 0
 * for status. Any parsing failure discards the whole list and yields null rather than a partial
 * result.
 */
package com.lantemex.server.entity;

import com.lantemex.server.util.GPSTool;
import com.lantemex.server.util.UtilTool;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class VisitBean implements Serializable{
    private String id;
    private String customerId;
    private String visitTime;
    private String visitGPS;
    private String visitRemark;
    private String visitPhone;
    private Double longitude;	//百度地图经度坐标
    private Double latitude;	//百度地图纬度坐标
    private String locateTime;
    private String detailInfo;
    /**
     * After parseJsonArray this holds the start point's display address: the "baiduAddr" text when
     * present, else the "locateInfo" text.
     */
    private String locateInfo;
    private String visitNames;
    private String baiduAddr;

    private String title;
    private String remark;
    private String addTime;
    /**
     * Primitive, so it reads 0 when never set.
     */
    private int status;
    private String visitOverTime;
    private String visitOverRemark;
    private String visitOverGPS;
    private Double overlongitude;	//百度地图经度坐标
    private Double overlatitude;	//百度地图纬度坐标
    private String overlocateTime;
    /**
     * Finish-point counterpart of locateInfo: the "overbaiduAddr" text when present, else
     * "overlocateInfo".
     */
    private String overlocateInfo;
    private String overlocateChannel;
    private String overbaiduAddr;

    /**
     * Returns an empty list for an empty array and null on any exception, so callers must check
     * for null before iterating. Every key read with getString or getInt is required: one missing
     * key in one element aborts the whole call.
     */
    public static  ArrayList<VisitBean> parseJsonArray(String json){
        try{
            ArrayList<VisitBean> list=new ArrayList<VisitBean>();
            JSONObject object=new JSONObject(json);
            // The value under "offWorkList" is read as a string and then parsed a second time into
            // a JSONArray.
            JSONArray array=new JSONArray(object.getString("offWorkList"));
            for(int i=0;i<array.length();i++){
                VisitBean visit=new VisitBean();
                JSONObject obj=array.getJSONObject(i);
                visit.setId(obj.getString("id"));
                visit.setVisitTime(obj.getString("visitTime"));
                visit.setVisitPhone(obj.getString("visitPhone"));
                visit.setVisitRemark(obj.getString("visitRemark"));
                visit.setVisitGPS(obj.getString("visitGPS"));
                visit.setCustomerId(obj.getString("customerId"));
                visit.setVisitNames(obj.getString("visitNames"));

                // Coordinates are stored before the address check because the fallback branch
                // reads them back through the getters to convert them in place.
                visit.setLatitude(UtilTool.str2double(obj.getString("latitude")));
                visit.setLongitude(UtilTool.str2double(obj.getString("longitude")));
                visit.setLocateTime(obj.getString("locateTime"));

                String baiduAddr=obj.getString("baiduAddr");//百度地图位置信息
                // A Baidu address counts as missing when it is the literal text "null" or empty.
                // With a usable address the parsed coordinates are kept as received; otherwise
                // both pass through GPSTool. Unlike the finish point below, this fallback reads
                // "locateInfo" with getString, so a missing key there throws and the whole list is
                // lost.
                if(baiduAddr==null ||baiduAddr.equals("null") || baiduAddr.equals("")){
                     // 无百度地址时使用GPS定位信息，并将坐标转换为百度坐标
                     baiduAddr=obj.getString("locateInfo");
                     // Latitude goes through gpsWd2Baidu and longitude through gpsJd2Baidu, each
                     // reading the value just stored above.
                     visit.setLatitude(GPSTool.gpsWd2Baidu(visit.getLatitude()));
                     visit.setLongitude(GPSTool.gpsJd2Baidu(visit.getLongitude()));
                }
                visit.setLocateInfo(baiduAddr);

                visit.setTitle(obj.getString("title"));
                visit.setRemark(obj.getString("remark"));
                visit.setAddTime(obj.getString("addTime"));
                // getInt fails the whole parse if "status" is absent or cannot be read as an
                // integer.
                visit.setStatus(obj.getInt("status"));
                visit.setVisitOverTime(obj.getString("visitOverTime"));
                visit.setVisitOverRemark(obj.getString("visitOverRemark"));
                visit.setVisitOverGPS(obj.getString("visitOverGPS"));

                // Same order as the start point: store first so the fallback branch can read and
                // convert these values.
                visit.setOverlatitude(UtilTool.str2double(obj.getString("overlatitude")));
                visit.setOverlongitude(UtilTool.str2double(obj.getString("overlongitude")));
                visit.setOverlocateTime(obj.getString("overlocateTime"));
                String overbaiduAddr=obj.getString("overbaiduAddr");//百度地图位置信息
                // Same missing-address test as the start point, applied to "overbaiduAddr".
                if(overbaiduAddr==null ||overbaiduAddr.equals("null") || overbaiduAddr.equals("")){
                     // The finish point falls back to its own GPS text, "overlocateInfo" (empty
                     // when the reply has none), never to the start point's "locateInfo".
                     overbaiduAddr=obj.optString("overlocateInfo");
                     visit.setOverlatitude(GPSTool.gpsWd2Baidu(visit.getOverlatitude()));
                     visit.setOverlongitude(GPSTool.gpsJd2Baidu(visit.getOverlongitude()));
                }
                // Likewise the overbaiduAddr field stays null; only overlocateInfo receives the chosen text.
                visit.setOverlocateInfo(overbaiduAddr);
                list.add(visit);
            }
            return list;
        }
        catch(Exception e){
            // The exception is dropped without logging, so a caller cannot tell which element or
            // key caused the null result.
            return null;
        }

    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getVisitTime() {
        return visitTime;
    }

    public void setVisitTime(String visitTime) {
        this.visitTime = visitTime;
    }

    public String getVisitGPS() {
        return visitGPS;
    }

    public void setVisitGPS(String visitGPS) {
        this.visitGPS = visitGPS;
    }

    public String getVisitRemark() {
        return visitRemark;
    }

    public void setVisitRemark(String visitRemark) {
        this.visitRemark = visitRemark;
    }

    public String getVisitPhone() {
        return visitPhone;
    }

    public void setVisitPhone(String visitPhone) {
        this.visitPhone = visitPhone;
    }



    /**
     * For beans from parseJsonArray this is the value as received when baiduAddr was usable, or
     * the GPSTool-converted value otherwise; null for a bean whose setter was never called.
     */
    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public String getLocateTime() {
        return locateTime;
    }

    public void setLocateTime(String locateTime) {
        this.locateTime = locateTime;
    }

    /**
     * parseJsonArray does not fill this, so it stays null unless a caller sets it.
     */
    public String getDetailInfo() {
        return detailInfo;
    }

    public void setDetailInfo(String detailInfo) {
        this.detailInfo = detailInfo;
    }

    public String getLocateInfo() {
        return locateInfo;
    }

    public void setLocateInfo(String locateInfo) {
        this.locateInfo = locateInfo;
    }

    /**
     * Beans from parseJsonArray return null here, since the parser puts the chosen start address
     * into locateInfo instead.
     */
    public String getBaiduAddr() {
        return baiduAddr;
    }

    public void setBaiduAddr(String baiduAddr) {
        this.baiduAddr = baiduAddr;
    }

    public String getVisitOverTime() {
        return visitOverTime;
    }

    public void setVisitOverTime(String visitOverTime) {
        this.visitOverTime = visitOverTime;
    }

    public String getVisitOverGPS() {
        return visitOverGPS;
    }

    public void setVisitOverGPS(String visitOverGPS) {
        this.visitOverGPS = visitOverGPS;
    }

    public String getVisitOverRemark() {
        return visitOverRemark;
    }

    public void setVisitOverRemark(String visitOverRemark) {
        this.visitOverRemark = visitOverRemark;
    }

    /**
     * Follows the same rule as getLatitude, but the conversion is decided by overbaiduAddr.
     */
    public Double getOverlatitude() {
        return overlatitude;
    }

    public void setOverlatitude(Double overlatitude) {
        this.overlatitude = overlatitude;
    }

    public Double getOverlongitude() {
        return overlongitude;
    }

    public void setOverlongitude(Double overlongitude) {
        this.overlongitude = overlongitude;
    }

    public String getOverlocateTime() {
        return overlocateTime;
    }

    public void setOverlocateTime(String overlocateTime) {
        this.overlocateTime = overlocateTime;
    }

    public String getOverlocateInfo() {
        return overlocateInfo;
    }

    public void setOverlocateInfo(String overlocateInfo) {
        this.overlocateInfo = overlocateInfo;
    }

    /**
     * parseJsonArray does not fill this, so it stays null unless a caller sets it.
     */
    public String getOverlocateChannel() {
        return overlocateChannel;
    }

    public void setOverlocateChannel(String overlocateChannel) {
        this.overlocateChannel = overlocateChannel;
    }

    public String getOverbaiduAddr() {
        return overbaiduAddr;
    }

    public void setOverbaiduAddr(String overbaiduAddr) {
        this.overbaiduAddr = overbaiduAddr;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    /**
     * Returns 0 for a bean that was never given a status, which callers cannot tell apart from a
     * status of 0 sent by the server.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getVisitNames() {
        return visitNames;
    }

    public void setVisitNames(String visitNames) {
        this.visitNames = visitNames;
    }
}
