/*
 * Holds a Properties table read from one file and keeps it current while the program runs. The
 * constructors check the file and the timer values. Then load reads the file, keeps its
 * modification time as a baseline and starts a FileMonitor, whose daemon Timer checks the file at
 * a fixed rate. Each check reloads through update once the timestamp has moved forward and
 * settled, or writes the in-memory table back if the file is gone. The timer thread and callers
 * share the volatile property field, which update replaces whole instead of editing.
 */
package com.dallanex.platform2.util;

import com.bs2.core.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>
 * 能够实时读取，并更新的Properties文件类，对于配置文件的更新能够自动获取并且实时生效，而不需要重启应用服务器。
 * </p>
 * <p>
 * 一般用于系统参数文件，统一配置
 * <p>
 */
public class DynProps
{
    private Log _log = LogFactory.getLog(DynProps.class);
    private File file;
    private long delay;
    private long period;
    private volatile java.util.Properties property;
    private FileMonitor monitor;

    /**
     * 指定文件创建一个DynProps对象，并指定定时器延时启动时间和更新周期
     * 
     * @param file
     *            文件名
     * @param delay
     *            延时，毫秒数
     * @param period
     *            周期，毫秒数
     * @exception IOException
     *                文件读取错误
     * @exception IllegalArgumentException
     *                文件不存在，或是延时<0、周期<=0
     */
    public DynProps(File file, long delay, long period) throws IOException
    {
        this.file = file;
        // The file must exist and hold at least one byte; a zero-length file is refused with
        // IllegalArgumentException before any timer starts.
        if (file.exists() == false || file.length() == 0)
            throw new IllegalArgumentException("动态配置文件 " + file.getAbsolutePath() + " 不存在,或是空文件！");

        this.delay = delay;
        if (delay < 0)
            throw new IllegalArgumentException("定时器延时时间不能为负数！");

        this.period = period;
        // Period must be strictly positive, so 0 is refused as well as negatives, because
        // Timer.scheduleAtFixedRate needs a positive repeat interval.
        if (period <= 0)
			throw new IllegalArgumentException("定时器更新周期不能为负数！");
		property = new java.util.Properties();
        load();
    }

    /**
     * 指定文件创建一个DynProps对象，并指定定时器延时启动时间和更新周期
     * 
     * @param fileName
     *            文件名
     * @param delay
     *            延时，毫秒数
     * @param period
     *            周期，毫秒数
     * @exception IOException
     *                文件读取错误
     * @exception IllegalArgumentException
     *                文件不存在，或是延时<0、周期<=0
     */
    public DynProps(String fileName, long delay, long period) throws IOException
    {
        this(new java.io.File(fileName), delay, period);
    }

    /**
     * 指定文件创建一个DynProps对象，并指定定时器更新周期,每次更新相隔period毫秒，首次立即启动
     * 
     * @param file
     *            文件名
     * @param period
     *            周期，即正常检查和更新的时间间隔
     * @exception IOException
     *                文件读取错误
     * @exception IllegalArgumentException
     *                文件不存在
     */
    public DynProps(File file, long period) throws IOException
    {
        this(file, 0, period);
    }

    /**
     * 指定文件创建一个DynProps对象，并直接根据文件内容装载Properties属性
     * 
     * @param fileName
     *            文件名
     * @exception IOException
     *                文件读取错误
     * @exception IllegalArgumentException
     *                文件不存在
     */
    public DynProps(String fileName, long period) throws IOException
    {
        this(new java.io.File(fileName), period);
    }

    public DynProps()
    {
    }

    /**
     * 装载Properties属性，并启动属性文件监控服务。
     * 
     * @exception IOException
     *                属性文件错误
     */
    protected void load() throws IOException
    {
        // The file is read first and only then does its timestamp become the monitor's baseline,
        // so the monitor reloads only for changes made after this point; a read failure propagates
        // and no timer is started.
        update();
        long lastModify = file.lastModified();
        monitor = new FileMonitor(lastModify);
        monitor.doTask();
    }

    /**
     * 更新Properties属性
     * 
     * @exception IOException
     *                属性文件错误
     */
    protected void update() throws IOException
    {
        InputStream in = null;
        try
        {
            in = new FileInputStream(file);
            // Parsing into a fresh table and assigning it only after load succeeds means readers
            // see either the old table or the complete new one, and a parse error keeps the old
            // table.
            java.util.Properties loaded = new java.util.Properties();
            loaded.load(in);
            property = loaded;
        }
        catch (Exception e)
        {
            throw new IOException(e.getMessage(), e);
        }
        finally
        {
            if (in != null)
                in.close();
        }
    }

    /**
     * 根据属性文件属性关键字返回对应的值
     * 
     * @param key
     *            属性文件属性关键字
     * @param def
     *            缺省值
     * @return 属性对应的值
     */
    public String getProperty(String key, String def)
    {
        // Values are trimmed, so " 8080 " returns "8080"; the default is returned as given,
        // untrimmed.
        String val = property.getProperty(key);
        if (val == null)
            return def;
        return val.trim();
    }

    /**
     * 根据属性文件属性关键字返回对应的值
     * 
     * @param key
     *            属性文件属性关键字
     * @return 属性对应的值
     */
    public String getProperty(String key)
    {
        String val = property.getProperty(key);
        if (val == null)
            return null;
        return val.trim();
    }

    /**
     * 根据属性文件属性关键字设置对应的值
     * 
     * @param key
     *            属性文件属性关键字
     * @param value
     *            new value
     */
    public void setProperty(String key, String value)
    {
        // Writes only to the in-memory table; the next reload swaps in a table read from the file,
        // and the value reaches disk only if the monitor restores a deleted file.
        property.setProperty(key, value);
    }

    /**
     * 根据属性文件属性关键字返回对应的值，并转换为整数
     * 
     * @param key
     *            属性关键字
     * @param def
     *            缺省值
     * @return 整数值
     * @exception NumberFormatException
     *                整数转换失败
     */
    public int getInt(String key, int def) throws NumberFormatException
    {
        String val = getProperty(key);
        if (val == null)
            return def;
        // getProperty has already trimmed the value, so " 42 " parses to 42; a non-numeric value
        // such as "abc" throws NumberFormatException instead of returning the default.
        return Integer.parseInt(val);
    }

    /**
     * 根据属性文件属性关键字返回对应的值，并转换为整数，缺省值为0
     * 
     * @param key
     *            属性关键字
     * @return 整数值
     * @exception NumberFormatException
     *                整数转换失败
     */
    public int getInt(String key) throws NumberFormatException
    {
        return getInt(key, 0);
    }

    private class FileMonitor
    {
        private long lastModifiedTime;
        private Timer timer;

        private FileMonitor(long lastMonitorTime)
        {
            timer = new Timer(true);
            lastModifiedTime = lastMonitorTime;
        }

        private void doTask()
        {
            if (delay < 0)
                delay = 0;
            if (period <= 0)
                return;
            // Runs first after delay ms and then every period ms; each run checks for a missing
            // file first, then for a newer timestamp.
            timer.scheduleAtFixedRate(new TimerTask()
            {
                public void run()
                {
                    long t = file.lastModified();
                    // File.lastModified returns 0 when the file does not exist, so the current
                    // table is written back to a newly created file; the rewritten file's newer
                    // timestamp triggers a reload on a later run.
                    if (t == 0)
                    {
                        try
                        {
                            if (file.createNewFile())
                            {
                                try (java.io.OutputStream fos = new java.io.FileOutputStream(file))
                                {
                                    property.store(fos, "文件被删除，自动恢复．");
                                }
                            }
                        }
                        catch (IOException ioe)
                        {
                            _log.error(ioe.getMessage(), ioe);
                        }
                        return;
                    }

                    if (t > lastModifiedTime)
                    {
                        // Stored before the settling check; if that check fails, the file's
                        // timestamp has moved past t, so the next run sees it as newer and tries
                        // again.
                        lastModifiedTime = t;
                        Util.sleepSec(2);
                        // Util.sleepSec(2) is followed by a second timestamp read; a different
                        // value means the file changed during the pause and may be half-written,
                        // so this run keeps the old table.
                        if (t != file.lastModified())
                        {
                            _log.info("文件可能未更新完成，本次不更新！");
                        }
                        else
                        {
                            try
                            {
                                // A failed reload is logged and the old table stays; since
                                // lastModifiedTime already equals t, the same file is not retried
                                // until it changes again.
                                update();
                                _log.info("更新 " + file.getAbsolutePath());
                            }
                            catch (IOException ioe)
                            {
                                _log.error(ioe.getMessage(), ioe);
                            }
                        }
                    }
                }
            }, delay, period);
        }
    }
}
