/*
 * Creates one shared Timer and schedules one AbstractScanner for each configured ScannerDef. Each
 * scanner is loaded by class name and given the wrapper, its name, description and period, plus
 * this manager's log in place of the wrapper's scanner log. Each fires at once and then every
 * period seconds. Scanners and wrapper must be set before start, and stop cancels all scanners
 * together.
 */
package com.dallanex.platform2.scan;

import com.dallanex.platform2.config.scan.ScannerDef;
import com.dallanex.platform2.controller.Wrapper;
import com.dallanex.platform2.loader.LoaderUtil;

import java.util.List;
import java.util.Timer;

import org.apache.commons.logging.Log;

/**
 * 
 * 定时任务管理类，启动定时任务
 *
 */
public class ScannerManager {
  
  private Log log;// 消息日志
  /* 单实例模式 */
  private static ScannerManager scanManager;
  /* 定时器 */
  Timer timer;
  /* 定时器列表 */
  List scanners;
  /* 控制中心引用*/
  Wrapper wrapper;
  
  /**
   * 
   * 构造函数
   *
   */
  private ScannerManager(Log log) {
    this.log = log;
  }
  
  /**
   * 
   * 单例模式获取扫描管理类
   * 
   * @return 扫描管理类
   */
  public static ScannerManager getInstance(Log log) {
    // Lazy singleton. Once the instance exists, the log passed on later calls is ignored.
    if (scanManager == null) {
      scanManager = new ScannerManager(log);
    }
    return scanManager;
  }
  
  /**
   * 
   * 启动定时器：启动所有开启的定时器
   * 
   */
  public void start() {
    
    timer= new Timer();

    // A scanner whose class fails to load or instantiate is logged and skipped, and the remaining
    // scanners are still scheduled.
    for (int i=0;i<scanners.size();i++){
        ScannerDef scan = (ScannerDef) scanners.get(i);
        try {
          @SuppressWarnings("rawtypes")
          Class cl = LoaderUtil.load(scan.getClazz());
          AbstractScanner as = (AbstractScanner) cl.newInstance();
          
          as.setWrapper(wrapper);
          as.setName(scan.getName());
          as.setDesc(scan.getDesc());
          as.setLog(log);
          
          int sec = scan.getPeriod();
          as.setPeriod(sec);
          
          // The period is in seconds: 5 schedules runs at 0 ms, then every 5000 ms. A period of
          // zero or less makes Timer.schedule throw IllegalArgumentException, which none of the
          // catch blocks handle.
          timer.schedule(as, 0, sec * 1000);
    
        } catch (NumberFormatException e) {
          log.error(e.getMessage());
        } catch (InstantiationException e) {
          log.error(e.getMessage());
        } catch (IllegalAccessException e) {
          log.error(e.getMessage());
        } catch (ClassNotFoundException e) {
          log.error(e.getMessage());
        }
    }
  }

  /**
   * 
   * 停止定时器：停止所有开启的定时器
   * 
   */
  public void stop() {
    // Cancelling drops every scheduled scanner. start builds a fresh Timer, so the manager can be
    // started again afterwards.
    timer.cancel();
  }

  public Log getLog() {
    return log;
  }

  public void setLog(Log log) {
    this.log = log;
  }

  public List getScanners() {
    return scanners;
  }

  public void setScanners(List scanners) {
    this.scanners = scanners;
  }

  public Wrapper getWrapper() {
    return wrapper;
  }

  public void setWrapper(Wrapper wrapper) {
    this.wrapper = wrapper;
  }
}
