/*
 * Dumps service configuration trees and runtime figures as readable text. printServiceDef walks a
 * ServiceDef down to its flows, and printFlow prints one flow and hands its child list to
 * printChildren. printChildren recurses into nested conditions, adding indentation at each level.
 * The timestamp, DataContext and BlackBoard printers each send their lines to a commons-logging
 * Log or to standard output by their own rule. printMessage builds one framed debug entry with the
 * instance's sdf formatter, the only state the class holds.
 */
package com.dallanex.platform2.util;

import com.dallanex.platform2.config.service.CallDef;
import com.dallanex.platform2.config.service.ConditionDef;
import com.dallanex.platform2.config.service.FlowDef;
import com.dallanex.platform2.config.service.FlowIdDef;
import com.dallanex.platform2.config.service.PartDef;
import com.dallanex.platform2.config.service.PartDefineDef;
import com.dallanex.platform2.config.service.ServiceDef;
import com.dallanex.platform2.controller.BlackBoard;
import com.dallanex.platform2.controller.DataContext;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;

public class PrintUtil {

    public PrintUtil(){};
    
    /**
     * Prints the service header and the flow-id settings, then passes every value of the flows map
     * to printFlow in the map's own key iteration order.
     */
    public static void printServiceDef(ServiceDef sDef){
        System.out.println("┌                                        ┐");
        System.out.println("  查看ServiceDef对象");
        System.out.println("  对象标识：" + sDef.getId());
        System.out.println("└                                        ┘");
        System.out.println("-------------------------------------------------");
        System.out.println("业务标识：" + sDef.getId());
        System.out.println("开放状态：" + sDef.getOpen() + "/"
                 + sDef.isOpenBool());
        System.out.println("允许接入：" + sDef.getAccessTypes() + "/"
                + sDef.getAccessTypeList());
         
        FlowIdDef idDef = sDef.getFlowId();
        System.out.println("-> FlowID");
        System.out.println("┏依赖depends进行判断吗：" + idDef.isUseDepends());
        System.out.println("┣依赖属性：" + idDef.getDepends() + "/"
                 + idDef.getDependList());
        System.out.println("┣分隔符号：" + idDef.getSeprator());
        System.out.println("┗自定义类：" + idDef.getClazz());
         
        // Raw map: each value is cast to FlowDef, so a value of any other type throws
        // ClassCastException.
        Map flows = sDef.getFlows();
        Iterator fIter = flows.keySet().iterator();
        System.out.println("-> Flows(数量：" + flows.keySet().size() + ")");
        while (fIter.hasNext()) {
            Object fKey = fIter.next();
            FlowDef fDef = (FlowDef) flows.get(fKey);
            printFlow(fDef);
        }
    }

    public static void printFlow(FlowDef fDef){
        System.out.println("┏流程标识：" + fDef.getId());
        System.out.println("┣开放状态：" + fDef.getOpen() + "/"
                 + fDef.isOpenBool());
        System.out.println("┣允许接入：" + fDef.getAccessTypes() + "/"
                + fDef.getAccessTypeList());
        
        // Top-level children start at indent 2, which is eight spaces; each nested condition adds
        // four more.
        printChildren(2,fDef.getChildren());
        
        System.out.println("┗Flow=" + fDef.getId() + "结束");
    }
    
    /**
     * Picks a branch by the child's exact runtime class with equals, not instanceof, so a subclass
     * of CallDef or ConditionDef falls into the warning branch. Recursion depth matches the
     * nesting depth of conditions. An empty list prints only the count line, and a null list
     * throws NullPointerException at size().
     */
    public static void printChildren(int indent,List children){
        
        String space = createArrow(indent);
    
        System.out.println(space + "孩子(数量：" + children.size() + ")");
        
        for (int i = 0; i < children.size(); i++) {
            Object child = children.get(i);
            if (PartDef.class.equals(child.getClass())||PartDefineDef.class.equals(child.getClass())) {
                PartDef pDef = (PartDef) child;
                System.out.println(space + "┏part名称：" + pDef.getName());
                System.out.println(space + "┣part类：" + pDef.getClazz());
                System.out.println(space + "┗part参数：" + pDef.getParams());
            } else if (CallDef.class.equals(child.getClass())) {
               
                CallDef cDef = (CallDef) child;
                
                System.out.println(space + "┏");
                System.out.println(space + "┣call标识：" + cDef.getId());
                System.out.println(space + "┗");
                
            } else if (ConditionDef.class.equals(child.getClass())) {
                ConditionDef cDef = (ConditionDef) child;
                
                System.out.println(space + "┏condition名称：" + cDef.getId());
                System.out.println(space + "┣condition条件：" + cDef.getCond());
                System.out.println(space + "┣condition类：" + cDef.getClazz());
                // Nested children go one level deeper: indent 2 becomes 3, which gives twelve
                // spaces.
                printChildren(indent+1,cDef.getChildren());
                System.out.println(space + "┗condition=" +  cDef.getId() + "结束");
                
            } else {
                // The warning line has no indentation and does not stop the loop; the remaining
                // children are still printed.
                System.out.println("WARNNING!!! 无法识别的孩子:" + child.getClass());
            }
        }
    }
    
    /**
     * Returns four spaces per count, so 3 gives twelve spaces; zero or a negative count gives an
     * empty string.
     */
    protected static String createArrow(int count){
        StringBuffer sb = new StringBuffer();
        for(int i=0;i<count;i++){
            sb.append("    ");
        }
        return sb.toString();
    }
    
    /**
     * With a null Log, or one whose debug level is off, the banner goes to standard output instead
     * of being dropped. Otherwise each of the four lines becomes a separate debug entry.
     */
    public static void printDateStamp(Log log,String mes){
    	if(log == null || (log != null && !log.isDebugEnabled()) ){
    		System.out.println("┌                                        ┐");
        	System.out.println("  Time:    " + new Date());
        	System.out.println("  Message: " + mes);
        	System.out.println("└                                        ┘");
    	}else{
    		log.debug("┌                                        ┐");
    		log.debug("  Time:    " + new Date());
    		log.debug("  Message: " + mes);
    		log.debug("└                                        ┘");
    	}
    }
    
    /**
     * Entries are numbered from zero, so a two-item list prints "  0: " and "  1: " lines. On the
     * Log branch all the parts are joined into a single debug entry with no line breaks between
     * them. A null list throws NullPointerException.
     */
    public static void printDateStamp(Log log,List<String> mes){
    	if(log == null || (log != null && !log.isDebugEnabled()) ){
	    	System.out.println("┌                                                ┐");
	    	System.out.println("  Time:    " + new Date());
	    	for(int i=0;i<mes.size();i++){   		
	    		System.out.println("  " + i + ": " + mes.get(i));
	    	}
	    	System.out.println("└                                                ┘");
    	}else{
    		StringBuilder buf = new StringBuilder();
    		buf.append("┌                                                ┐");
    		buf.append("  Time:    " + new Date());
    		for(int i=0;i<mes.size();i++){   		
    			buf.append("  " + i + ": " + mes.get(i));
	    	}
    		buf.append("└                                                ┘");
    		log.debug(buf.toString());
    	}
    }
    
    /**
     * Unlike printDateStamp, only a null Log routes to standard output; a Log whose debug level is
     * off shows nothing. The middle line prints dc through its toString.
     */
    public static void printDataContext(Log log,DataContext dc){
    	if(log != null){
    		log.debug("DataContext数据:");
    		log.debug("接入消息:"+dc.getIn());
    		log.debug("运行数据:"+dc);
    		log.debug("发送消息:"+dc.getOut());
    	}else{
    		System.out.println("DataContext数据:");
    		System.out.println("接入消息:"+dc.getIn());
    		System.out.println("运行数据:"+dc);
    		System.out.println("发送消息:"+dc.getOut());
    	}
    }
    
    /**
     * Uses the same routing as printDataContext, but at info level: the timing figures in
     * milliseconds, then the business, success, failure and exception counts as the BlackBoard
     * returns them.
     */
    public static void printBoard(Log log,BlackBoard bb){
    	if(log != null){
    		log.info("处理情况（速度、笔数）");
    		log.info("Total  (ms) : " + bb.getTotalMilliSecond());
    		log.info("Average(ms) : " + bb.getAverageMilliSecond());
    		log.info("Maximum(ms) : " + bb.getMaximumMilliSecond());
    		log.info("Minimum(ms) : " + bb.getMinimumMilliSecond());
    		log.info("total(num)  : " + bb.getBusiNumber());
    		log.info("succ (num)  : " + bb.getSuccNumber());
    		log.info("fail (num)  : " + bb.getFailNumber());
    		log.info("exce (num)  : " + bb.getExceNumber());
    	}else{
    		System.out.println("处理情况（速度、笔数）");
    		System.out.println("Total  (ms) : " + bb.getTotalMilliSecond());
    		System.out.println("Average(ms) : " + bb.getAverageMilliSecond());
    		System.out.println("Maximum(ms) : " + bb.getMaximumMilliSecond());
    		System.out.println("Minimum(ms) : " + bb.getMinimumMilliSecond());
    		System.out.println("total(num)  : " + bb.getBusiNumber());
    		System.out.println("succ (num)  : " + bb.getSuccNumber());
    		System.out.println("fail (num)  : " + bb.getFailNumber());
    		System.out.println("exce (num)  : " + bb.getExceNumber());
    	}
    }
    
    /**
     * Pattern is year/month/day hour:minute:second milliseconds. Because it is an instance field,
     * printMessage is an instance method while the rest of the class is static.
     */
    public SimpleDateFormat sdf = 
        new SimpleDateFormat("yyyy/MM/dd HH:mm:ss SSS");
    
    /**
     * Does nothing unless log is non-null with debug enabled; otherwise it builds the whole entry
     * in one StringBuilder and logs it once. isIn picks the arrow and isReq the REQ/ANS tag, so
     * isIn=false with isReq=true gives "<<<<< REQ". A null d1 or d2 just leaves out that time
     * line.
     */
    public void printMessage(Log log,boolean isIn,boolean isReq,String title,Date d1,Date d2,String message){
    	if(log != null && log.isDebugEnabled()){
    		String direction = null;
    		if(isIn){
    			direction = ">>>>> ";
    		}else{
    			direction = "<<<<< ";
    		}
    		String type = null;
    		if(isReq){
    			type = "REQ";
    		}else{
    			type = "ANS";
    		}
    		StringBuilder str = new StringBuilder();
    		
    		str.append("\n-  \u250f\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2513");
    		str.append("\n-    " + direction + type);
    		str.append("\n-    标题："+title);
    		if(d1!=null) str.append("\n-    时间1："+sdf.format(d1));
    		if(d2!=null) str.append("\n-    时间2："+sdf.format(d2));
    		str.append("\n-  \u2517\u2501\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u2501\u251b");
    		
    		str.append("\n-  \u250f\u2501\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u62a5\u6587\u5185\u5bb9\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u2501\u2513");
    		// The body is inserted verbatim between the second frame's top and bottom lines; a
    		// null message shows as the text null.
    		str.append("\n" + message);
    		str.append("\n-  \u2517\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u251b");
    		log.debug(str);
    	}
    
    }
}
