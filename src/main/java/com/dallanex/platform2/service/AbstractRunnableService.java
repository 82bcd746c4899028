/*
 * Base class for worker threads that pop items from a MessageQueue and pass each one to service,
 * with pools that grow and shrink. The first instance constructed for each pool (service, filter,
 * out, monitor or other) becomes that pool's main instance. The main instance never terminates and
 * adds a thread to its pool whenever items remain after a pop. Other instances remove themselves
 * through the thread manager on an empty queue, or after MAX_COUNTER handled items, when they also
 * call onTerminate. While an item is processed, the thread name carries its rpid. response
 * completes a DataContext reply and routes it to the out, monitor and other queues.
 */
package com.dallanex.platform2.service;

import com.dallanex.platform2.controller.Controller;
import com.dallanex.platform2.controller.DataContext;
import com.dallanex.platform2.controller.Wrapper;
import com.dallanex.platform2.queue.MessageQueue;
import com.dallanex.platform2.service.chain.ChildChain;
import com.dallanex.platform2.util.StringUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.logging.Log;

public abstract class AbstractRunnableService extends Thread implements Service {

    /**
     * 新增线程的阀值，当待处理的数据不小于这个值时，新增线程
     */
    private static final int THRESHOLD_OF_ADD_THREAD = 1;
    /**
     * 线程终止控制
     */
    protected volatile boolean isStop = false;
    /* 日志收集器 */
    protected Log log;
    /* 控制中心引用 */
    Wrapper wrapper;
    /* 消息队列引用 */
    MessageQueue queue;
    
    /**
     * 当前线程处理请求的次数，如果达到指定次数，则终止当前线程。
     */
    protected int counter = 0;
    
    /**
     * 最大计数，当counter到达此值时，线程终止生命周期
     */
    public static int MAX_COUNTER = 0;
    /**
     * 服务超时时间
     */
    public static int SERVICETIMEOUTPERIOD = 0;
    
    /**
     * Maps pool name to true once that pool has a main instance, and is shared by every instance.
     * clearMainInstanceTag empties it, so the next thread built for each pool becomes main again.
     */
    private static Map<String, Boolean> mainStated = new HashMap<String, Boolean>();
    
    /**
     * 
     * 清除主实例标志。
     */
    public static void clearMainInstanceTag() {
        mainStated.clear();
    }
    
    private boolean mainInstance = false;
    
    /**
     * 
     * 构造函数：设置线程名称，确定当前线程是否为所在线程池的主实例
     * 
     * @param name
     * 线程名称
     * @param wrapper
     * 控制中心引用
     */
    public AbstractRunnableService(String name, Wrapper wrapper) {
        super(name);
        this.wrapper = wrapper;
        
        // Defaults to the service pool, which covers BusiServiceImpl and any subclass not listed
        // below.
        String n = this.wrapper.getThreadManager().getServicePool().getName();
        if (this instanceof FilterServiceImpl) {
            n = this.wrapper.getThreadManager().getFilterPool().getName();
        } else if (this instanceof OutServiceImpl) {
            n = this.wrapper.getThreadManager().getOutPool().getName();
        } else if (this instanceof MonitorServiceImpl) {
            n = this.wrapper.getThreadManager().getMonitorPool().getName();
        } else if (this instanceof OtherServiceImpl) {
            n = this.wrapper.getThreadManager().getOtherPool().getName();
        }
        
        // Only the first thread constructed for a pool name finds no true entry and becomes main.
        Boolean b = mainStated.get(n);
        if (b == null || b == false){
            mainStated.put(n, true);
            mainInstance = true;
        }
    }
    
    /**
     * 该处判断当前线程是否是该类型的主实例，如果是，直接返回false，表示不需要退出。
     * 如果不是主实例，返回当前线程的计数器是否达到了设定的阀值（最大计数）。
     */
    public boolean shouldTerminate() {
        // Example with MAX_COUNTER 3: the first three calls raise counter to 3 and return false,
        // and the fourth and every later call return true. With the default 0, a non-main thread
        // finishes after its first handled item.
        if (mainInstance) {
            return false;
        }
        if (counter < MAX_COUNTER) {    // 如果没有达到最大计数，counter计数器加1，返回不需要终止标志
            counter++;
            return false;
        }
        return true;
    }
    
    protected boolean isServiceTimeOut(DataContext dc) {
        // Elapsed milliseconds since the context began. With SERVICETIMEOUTPERIOD left at 0, every
        // context counts as timed out.
        if (System.currentTimeMillis() - dc.getBeginDate().getTime() >= SERVICETIMEOUTPERIOD) {
            return true;
        }
        return false;
    }
    
    /**
     * 线程生命周期完成后执行的处理。
     * 该动作不在synchronize内操作。
     */
    public abstract void onTerminate();
    /**
     * 清除，各个子类在该方法中进行自定义的清理工作
     */
    public abstract void clear();
    
    public void run() {
        // Neither log nor queue has a default, so both must be assigned before the thread starts.
        log.info("★ 线程[" + this.getName() + "]:启动");
        
        // 队列处理
        while (isStop == false) {
            try {
                Object tmp = queue.popUp();
                if (tmp == null) {
                    doEmpty(); // 执行队列为空时的操作
                    // A non-main thread that finds the queue empty removes itself. The exception
                    // is a business thread while the service pool is below its configured initial
                    // count, which keeps polling.
                    if (!mainInstance) {
                        // 获取业务服务的初始线程数
                        int initServThread = Controller.getInstance().getConfig().getThreads().getService().getInit_num();
                        if (this instanceof BusiServiceImpl) {
                            if (wrapper.getThreadManager().getServicePoolSize() < initServThread) {
                                continue;
                            }
                        }
                        log.info("★ 线程[" + this.getName() + "]:超时");
                        wrapper.getThreadManager().removeThread(this);
                    }
					// Skips renaming and shouldTerminate, so empty polls neither count toward
					// MAX_COUNTER nor trigger onTerminate.
					continue;
                }
                /*
                 * 判断是否是主任务线程，如果是主任务线程并且主队列不为空，则新增线程
                 */
                if (mainInstance && queue.size() >= THRESHOLD_OF_ADD_THREAD) {
                    /*
                     * 判断是哪个任务
                     */
                    if (this instanceof BusiServiceImpl) {
                        // queue.size is read after this item was popped, so the pool grows only
                        // when at least one more item is waiting.
                        wrapper.getThreadManager().addServiceThread(THRESHOLD_OF_ADD_THREAD);
                    } else if (this instanceof FilterServiceImpl) {
                        wrapper.getThreadManager().addFilterThread(THRESHOLD_OF_ADD_THREAD);
                    } else if (this instanceof OutServiceImpl) {
                        wrapper.getThreadManager().addOutThread(THRESHOLD_OF_ADD_THREAD);
                    } else if (this instanceof MonitorServiceImpl) {
                        wrapper.getThreadManager().addMonitorThread(THRESHOLD_OF_ADD_THREAD);
                    } else if (this instanceof OtherServiceImpl) {
                        wrapper.getThreadManager().addOtherThread(THRESHOLD_OF_ADD_THREAD);
                    }
                }

                
                // 修改线程名，添加当前任务的rpid
                if (DataContext.class.equals(tmp.getClass())) {
                    // Matching is by exact class, so subclasses of DataContext or IO keep the
                    // plain name. A missing rpid appears as the text null.
                    String rpid = (String)((DataContext)tmp).getIn().get("rpid");
                	chgThreadName(rpid);
                } else if (IO.class.equals(tmp.getClass())) {
                	String rpid = (String)((IO)tmp).get("rpid");
                	chgThreadName(rpid);
                }

                log.info("★ 线程[" + this.getName() + "]:获取了请求");
                service(tmp);
            } catch (Exception e) {
                log.error(e.getMessage(), e);
            }
            // Runs after every non-empty pass, including passes where service threw, so the rpid
            // suffix never carries over to the next item.
            recoverThreadName();
            
            // 判断是否执行完成后终止退出，如果当前线程不是主要实例，需要判断
            boolean lifeFinished = shouldTerminate();
            // Once the limit is hit, removeThread and onTerminate run again on every later pass,
            // because the loop itself exits only when isStop becomes true.
            if (lifeFinished) {
                log.info("★ 线程[" + this.getName() + "]:生命周期完成");
                wrapper.getThreadManager().removeThread(this);
                onTerminate();
            }
        }

        log.info("★ 线程[" + this.getName() + "]:结束");
    }
    
    /**
     * 
     * 如果队列为空时，执行的操作
     * 各子类在此方法中实现对应的队列为空时的操作，不论业务如何，线程调度的执行模块的任务不改变。
     * 
     */
    protected void doEmpty() {
    	
    }
    
    public static final String _Separator_ThreadName_Rpid = "_";
    
    public void chgThreadName(String rpid) {
        // Example: thread "serv" with id 42 handling rpid R9 becomes "serv_42_R9".
        setName(
            String.format("%s%s%d%s%s", this.getName(), _Separator_ThreadName_Rpid, this.getId(), _Separator_ThreadName_Rpid, rpid)
            );
    }
    
    /**
     * 根据线程名中特殊符代，恢复初始名
     */
    public void recoverThreadName() {
        // Keeps the first piece of the name split on the separator, so "serv_42_R9" returns to
        // "serv".
        String[] names = StringUtil.split(getName(), _Separator_ThreadName_Rpid);
        setName(names[0]);
    }
    
    /**
     * 
     * 构造1个响应事件：在chain中不存在响应服务时，需要回送给前端响应的。
     * 
     */
    public void response(DataContext dc, ChildChain chain, String from) {
        log.info("触发响应：" + from);
        // Returns early on a null context, on a chain that has already responded, or on a blank
        // retCode. In those cases nothing is queued.
        if (dc == null) {
            log.warn("!!! 需要响应的DC是null，无法继续处理 !!!");
            return;
        }
        
        if (chain != null && chain.isResponsed()) {
            log.info("业务处理完毕，流程中已经回送响应，不再处理响应事件。");
            return;
        }
        
        // 获取返回码
        String retCode = (String) dc.getOut().get("retCode");
        if (isEmpty(retCode)) {
            log.warn("!!! 返回码不存在，无法继续处理 !!!");
            return;
        }
        
        // 存在，进行进一步处理
        // 获取获取返回信息
        String retMsg = (String) dc.getOut().get("retMsg");
        // A blank retMsg is looked up from the message handler by function, province, area and
        // return code, and it also fills Memo when Memo is blank. A non-blank retMsg is kept as
        // set.
        if (retMsg == null || "".equals(retMsg.trim())) {
            // 获取后续处理信息
            String funCode   = (String) dc.getIn().get("funCode");
            String provCode  = (String) dc.get("provCode");
            String areaCode  = (String) dc.get("areaCode");
            retMsg   = wrapper.getMessageHandler().getMessage(funCode, provCode, areaCode, retCode, dc);
            
            log.info("[功能/省/地区/码/消息]:" + funCode + "/" + provCode + "/" + areaCode + "/" + retCode + "/" + retMsg);
            
            // 拼装修改Out和响应属性值
            dc.getOut().put("retMsg", retMsg);
            if (isEmpty((String) dc.getOut().get("Memo"))) {
                dc.getOut().put("Memo", retMsg);
            }
        } else {
            log.info("[消息（非平台配置，开发人员填写）：]" + retMsg );
        }
        
        // On failure, every input field not already in the output is echoed, minus passwd. On
        // success, only rpid and accessType are copied.
        if (DataContext.CODE_SUCC.equals(retCode) == false) {
            copyIn2Out(dc.getOut(), dc.getIn());
        } else {
            dc.getOut().put("rpid", dc.getIn().get("rpid"));
            dc.getOut().put("accessType", dc.getIn().get("accessType"));
        }
        
        
        /* 修改DC中out，使得最终响应实现 */
        dc.getOut().setReq(false);
        dc.getOut().setMessage(dc.getIn().getMessage());
        
        // 结束时间
        dc.setEndDate(new Date());
        
        /*
         * 发响应
         */
        if (dc.isResFlag()) {
            // The out queue gets the reply only when the context's response flag is set, while the
            // monitor and other queues receive it every time.
            if (chain == null ||(chain != null && !chain.isResponsed())) {
                getWrapper().getOutQueue().push(dc);
            }
        }
        /* 移交监控模块以及其它模块 */
        wrapper.getMonitorQueue().push(dc);
        wrapper.getOtherQueue().push(dc);
        
    }
    
    protected void copyIn2Out(IO out, IO in) {
        // Keys already present in out keep their values. passwd is removed afterwards, even if out
        // had its own.
        Iterator<String> iter = in.keySet().iterator();
        while (iter.hasNext()) {
            String key = iter.next();
            if (out.containsKey(key) == false) {
                out.put(key, in.get(key));
            }
        }
        out.remove("passwd"); // 去除out中message的password项
    }
    
    /**
     * 
     * 延迟线程的执行
     * 
     */
    protected void delay() {
       try {
           // An interruption just ends the sleep early, and the exception is dropped.
           Thread.sleep(50); 
       } catch (InterruptedException e) {
       }
    }
    
    /**
     * 
     * 判断字符串是否为空
     * 
     * @param str
     * 判断的字符串
     * @return 是否为空
     */
    public boolean isEmpty(String str) {
        boolean isEmpty = false;
        // Null and whitespace-only strings both count as empty.
        if (null == str || "".equals(str.trim())) {
            isEmpty = true;
        }
        return isEmpty;
    }

    public AbstractRunnableService() {
    }

    public AbstractRunnableService(Runnable target, String name) {
        super(target, name);
    }

    public AbstractRunnableService(Runnable target) {
        super(target);
    }

    public AbstractRunnableService(String name) {
        super(name);
    }

    public AbstractRunnableService(ThreadGroup group, Runnable target, String name, long stackSize) {
        super(group, target, name, stackSize);
    }

    public AbstractRunnableService(ThreadGroup group, Runnable target, String name) {
        super(group, target, name);
    }

    public AbstractRunnableService(ThreadGroup group, Runnable target) {
        super(group, target);
    }

    public AbstractRunnableService(ThreadGroup group, String name) {
        super(group, name);
    }

    public boolean isStop() {
        return isStop;
    }

    public void setStop(boolean isStop) {
        this.isStop = isStop;
    }

    public Log getLog() {
        return log;
    }

    public void setLog(Log log) {
        this.log = log;
    }

    public Wrapper getWrapper() {
        return wrapper;
    }

    public void setWrapper(Wrapper wrapper) {
        this.wrapper = wrapper;
    }
    
    
}
