/*
 * Base class for periodic timer tasks. Each run copies the wrapper's six thread-pool lists, six
 * message queues and cache size into the protected fields, logs the scanner's name, period and
 * description, and then calls the subclass's doAfterScan. The first run only logs startup. The
 * wrapper and log must be set before the task is scheduled, because run reads both without null
 * checks.
 */
package com.dallanex.platform2.scan;

import com.dallanex.platform2.controller.Wrapper;
import com.dallanex.platform2.queue.MessageQueue;

import java.util.List;
import java.util.TimerTask;

import org.apache.commons.logging.Log;

/**
 * 
 * 定时扫描抽象
 *
 */
public abstract class AbstractScanner extends TimerTask{

  /**
   * These fields are refreshed at the start of every run, so subclasses see the wrapper's current
   * pools and queues rather than values captured at construction.
   */
  protected List inThreadPool;
  protected List filterThreadPool;
  protected List serviceThreadPool;
  protected List outThreadPool;
  protected List monitorThreadPool;
  protected List otherThreadPool;
  
  protected MessageQueue inQueue;
  protected MessageQueue filterQueue;
  protected MessageQueue serviceQueue;
  protected MessageQueue outQueue;
  protected MessageQueue monitorQueue;
  protected MessageQueue otherQueue;
  
  protected int cacheSize;
  
  protected Wrapper wrapper;
  
  String name;
  String desc;
  /**
   * Copied from the scanner definition. ScannerManager schedules the task every period * 1000 ms.
   */
  int period;
  
  protected Log log;
  
  /**
   * Cleared on the first run. With ScannerManager's zero start delay, doAfterScan first runs one
   * period after scheduling.
   */
  boolean isFirstRun = true;

  public  AbstractScanner(){
    
  }
  
  /**
   * The no-argument constructor leaves wrapper and log null, so setWrapper and setLog must be
   * called before run.
   */
  public  AbstractScanner(Wrapper wrapper){
      this.wrapper = wrapper;
      this.log = wrapper.getLog_scanner();
  }
  
  /*
   * 消息扫描执行：首次运行只记录启动，之后每次执行 doAfterScan
   * @see java.lang.Runnable#run()
   */
  public void run() {
    inThreadPool = wrapper.getThreadManager().getInPool();
    filterThreadPool = wrapper.getThreadManager().getFilterPool();
    serviceThreadPool = wrapper.getThreadManager().getServicePool();
    outThreadPool = wrapper.getThreadManager().getOutPool();
    monitorThreadPool = wrapper.getThreadManager().getMonitorPool();
    otherThreadPool = wrapper.getThreadManager().getOtherPool();
    cacheSize = wrapper.getServiceSuiteManager().getCacheSize();

    inQueue = wrapper.getInQueue();
    filterQueue = wrapper.getFilterQueue();
    serviceQueue = wrapper.getServiceQueue();
    outQueue = wrapper.getOutQueue();
    monitorQueue = wrapper.getMonitorQueue();
    otherQueue = wrapper.getOtherQueue();
    
    log.info("[Scanner][名称/" + this.name + "，频率(ms)/" + this.period + "]:" + this.desc);
    if (isFirstRun) {
      log.info("启动");
      isFirstRun = false;
    } else {
      doAfterScan();
    }
  }
  
  /**
   * 
   * 扫描一次以后执行的分析操作
   * 留给子类实现该方法，用以实现不同的扫描逻辑
   * 
   *
   */
  public abstract void doAfterScan();


  public Wrapper getWrapper() {
    return wrapper;
  }
  
  public void setWrapper(Wrapper wrapper){
    this.wrapper = wrapper;
  }
  
  public String getName() {
    return name;
  }
  
  public void setName(String name) {
    this.name = name;
  }
  
  public int getPeriod() {
    return period;
  }
  
  public void setPeriod(int period) {
  this.period = period;
  }

  public String getDesc() {
    return desc;
  }

  public void setDesc(String desc) {
    this.desc = desc;
  }

  public Log getLog() {
    return log;
  }

  public void setLog(Log log) {
    this.log = log;
  }
}
