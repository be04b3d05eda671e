/*
 * Seeds two shared static lists with fixed sample tasks and notices. taskInit adds six TaskBean
 * entries: ids 1 to 3 carry a text time range and stay unfinished, while ids 4 to 6 carry a Date
 * and an address and are marked finished. initNotice adds three NoticeBean entries stamped with
 * the current time. Neither method clears its list first, so each extra call appends another full
 * set with repeated ids.
 */
package com.lantemex.server.init;

import com.lantemex.server.entity.NoticeBean;
import com.lantemex.server.entity.TaskBean;
import com.lantemex.server.util.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BaseInit {

    /**
     * Both lists start empty and grow only by appending; code that reads them before the init
     * methods run sees no entries.
     */
    public static List<TaskBean> taskList=new ArrayList<TaskBean>();
    public static List<NoticeBean> noticeList=new ArrayList<NoticeBean>();

    public static void taskInit(){
        TaskBean task=new TaskBean();
        task.setTaskId(1);
        task.setTaskName("启动项目");
        task.setTaskSetTime("03-12 11:20:11至03-13 11:20:11");
        task.setOver(false);
        taskList.add(task);

        task=new TaskBean();
        task.setTaskId(2);
        task.setTaskName("了解项目进展");
        task.setTaskSetTime("03-12 11:20:11至03-13 11:20:11");
        task.setOver(false);
        taskList.add(task);

        task=new TaskBean();
        task.setTaskId(3);
        task.setTaskName("泉州市工商局了解项目进展");
        task.setTaskSetTime("03-12 11:20:11至03-13 11:20:11");
        task.setOver(false);
        taskList.add(task);


        // Tasks 4 and 5 take their date from DateUtils.getYesterday and task 6 uses the moment of
        // the call, so which day they show depends on when taskInit runs.
        task=new TaskBean();
        task.setTaskId(4);
        task.setTaskName("任务测试1");
        task.setTaskDate(DateUtils.getYesterday());
        task.setOver(true);
        task.setTaskAddr("泉州市区刺桐路西路中段");
        taskList.add(task);

        task=new TaskBean();
        task.setTaskId(5);
        task.setTaskName("任务测试2");
        task.setTaskDate(DateUtils.getYesterday());
        task.setOver(true);
        task.setTaskAddr("泉州市区刺桐路西路中段");
        taskList.add(task);

        task=new TaskBean();
        task.setTaskId(6);
        task.setTaskName("任务测试3");
        task.setTaskDate(new Date());
        task.setOver(true);
        task.setTaskAddr("泉州市区刺桐路西路中段");
        taskList.add(task);
    }

    public static void initNotice(){
        NoticeBean noticeBean=new NoticeBean();
        noticeBean.setId(1l);
        noticeBean.setNoticeContent("为保障用户权益和保护用户信息，根据全国人大常委会《关于加强网络信息保护的决定》与工业和信息化部《电话用户真实身份信息登记规定》的要求，现对相关事宜公告如下");
        // Each notice's date is the current time in milliseconds since the epoch from
        // Date.getTime, taken separately per notice, so the three stamps may differ slightly.
        noticeBean.setNoticeDate(new Date().getTime());
        noticeBean.setNoticeStatus(0);
        noticeBean.setNoticeName("关于进一步落实电话用户真实身份信息登记规定的公告");
        noticeList.add(noticeBean);
        //second
        noticeBean=new NoticeBean();
        noticeBean.setId(2l);
        noticeBean.setNoticeContent("若贵公司是增值税一般纳税人且需要接受增值税专用发票的，请于2013年5月1日起持填妥的《开具增值税专用发票申请表》（见附件），并提供下列文件的复印件（注明与原件一致并加盖公章），给您的客户经理或至指定营业厅（受理时间：9：30—16：00）办理登记（同一客户名称若有多个设备仅需办理一次）： ");
        noticeBean.setNoticeDate(new Date().getTime());
        noticeBean.setNoticeStatus(0);
        noticeBean.setNoticeName("2013年营业税发票转增值税发票通知函");
        noticeList.add(noticeBean);
        //third
        noticeBean=new NoticeBean();
        noticeBean.setId(3l);
        noticeBean.setNoticeContent("为更好提供上网服务，上海电信公司青浦电信局于2014年4月1日0：00时----5：00时进行网络升级，届时将影响：青浦城厢地区（夏阳街道、盈浦街道、香花桥街道）、白鹤、赵屯、大盈地区所有所有FTTH用户、上海政法学院青浦地区校园网帐号、城厢地区部分FTTB用户、部分ADSL用户。 ");
        noticeBean.setNoticeDate(new Date().getTime());
        noticeBean.setNoticeStatus(0);
        noticeBean.setNoticeName("网络升级公告公告");
        noticeList.add(noticeBean);

    }
}
