/*
 * Reads the core platform configuration from an XML file, checks each required element and
 * attribute against fixed ranges, and keeps the result as six definition objects that can be
 * persisted and later restored. loadConfig parses the file with external entities and external DTD
 * loading turned off, hands the root element to analyseDom, then calls save. analyseDom handles
 * the root attributes and then the threads, queues, timeout, monitors and configs children in that
 * order. Each goes through its own analyse method, which builds a definition object or throws
 * InitException with a message naming the faulty value. save writes the six objects through the
 * inherited objManager under the SAVE_NAME keys, and recover reads them back by the same keys
 * instead of parsing the file again.
 */
package com.dallanex.platform2.config.core;

import com.dallanex.platform2.config.Loader;
import com.dallanex.platform2.controller.Controller;
import com.dallanex.platform2.exception.InitException;
import com.dallanex.platform2.loader.LoaderUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * Uses the log, objManager and isEmpty members inherited from Loader; the section fields below are
 * filled by analyseDom or by recover.
 */
public class CoreLoader extends Loader {
    
    /**
     * 序列化标识
     */
    private static final long serialVersionUID = 5089633983105871919L;
    /**
     * core子配置的保存ID
     * 
     */
    public static final String SAVE_NAME_ROOT ="core_root";
    /**
     * Keys under which save records and recover reads each section through objManager; a key
     * changed here must stay the same in both methods, or recover finds nothing and fails.
     */
    public static final String SAVE_NAME_THREADS = "core_threads";
    public static final String SAVE_NAME_QUEUES = "core_queues";
    public static final String SAVE_NAME_TIMEOUT = "core_timeout";
    public static final String SAVE_NAME_CONFIGS = "core_configs";
    public static final String SAVE_NAME_ROUTERS = "core_routers";
    public static final String SAVE_NAME_MONITORS = "core_monitors";
    
    /**
     * core配置的根元素包含：
     * <threads>...</threads>
     * <queues/>
     * <timeout/>
     * <monitors>...</monitors>
     * <configs/>
     */
    private RootDef root;
    /**
     * Like root, each of these stays null until analyseDom or recover sets it, so the getters
     * return null before either has run.
     */
    private ThreadsDef threads;
    private QueuesDef queues;
    private TimeoutDef timeout;
    private ConfigsDef configs;
    private MonitorsDef monitors;
    

    /**
     * Only passes the log to Loader; no configuration is read until loadConfig or recover is
     * called.
     */
    public CoreLoader(Log log) {
        super(log);
    }


    /**
     * 从恢复器中恢复运行状态。
     * 
     * @throws InitException
     */
    @Override
    public void recover() throws InitException {
        // All sections are read before any check, so one missing key fails the whole recovery and
        // leaves the current fields untouched.
        Object root = objManager.read(SAVE_NAME_ROOT);
        Object threads = objManager.read(SAVE_NAME_THREADS);
        Object queues = objManager.read(SAVE_NAME_QUEUES);
        Object timeout = objManager.read(SAVE_NAME_TIMEOUT);
        Object configs = objManager.read(SAVE_NAME_CONFIGS);
        Object routers = objManager.read(SAVE_NAME_ROUTERS);
        Object monitors = objManager.read(SAVE_NAME_MONITORS);
        if (root == null || threads == null || queues == null || timeout == null || configs == null || monitors == null) {
            throw new InitException("恢复Core配置失败");
        }
        else {
            // The casts assume each key holds the type save wrote for it; an object of another
            // type raises ClassCastException, and since the casts run one by one, the fields
            // before it are already replaced.
            this.root = (RootDef)root;
            this.threads = (ThreadsDef)threads;
            this.queues = (QueuesDef)queues;
            this.timeout = (TimeoutDef)timeout;
            this.configs = (ConfigsDef) configs;
            this.monitors = (MonitorsDef)monitors;
        }   
    }
    /**
     * 将得到的配置保存到恢复器中
     * 
     * @throws
     * InitException
     */
    @Override
    public void save() throws
    InitException {
        // Sections are recorded one at a time in a fixed order and the first false result stops
        // the method, so on failure the earlier sections are already recorded and the later ones
        // are not.
        boolean succ;
        succ = objManager.record(root, SAVE_NAME_ROOT);
        if (!succ) {
            throw new InitException("保存root配置失败");
        }
        succ = objManager.record(threads, SAVE_NAME_THREADS);
        if (!succ) {
            throw new InitException("保存threads配置失败");
        }
        succ = objManager.record(queues, SAVE_NAME_QUEUES);
        if (!succ) {
            throw new InitException("保存queues配置失败");
        }  
        succ = objManager.record(timeout, SAVE_NAME_TIMEOUT);
        if (!succ) {
            throw new InitException("保存timeout配置失败");
        } 
        succ = objManager.record(configs, SAVE_NAME_CONFIGS);
        if (!succ) {
            throw new InitException("保存configs配置失败");
        }
        succ = objManager.record(monitors, SAVE_NAME_MONITORS);
        if (!succ) {
            throw new InitException("保存monitors配置失败");
        }
    }
    
    
    
    /**
     * 加载配置方法。
     * 
     * @param path
     *            配置文件路径
     * @throws IOException
     *             加载配置时文件读取错误
     * @throws JDOMException
     *             根据配置生成DOM对象时发生解析错误
     * @throws InitException
     *             初始化失败
     */
    @Override
    public void loadConfig(String path) throws
    IOException,
    JDOMException,
    InitException {
        SAXBuilder sb = new SAXBuilder();
        // 禁止解析外部实体
        sb.setFeature("http://xml.org/sax/features/external-general-entities", false);
        sb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        // Also keeps the parser from fetching an outside DTD named in a DOCTYPE declaration.
        sb.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        Document doc = null;
        // SAXBuilder.build(String) takes the argument as a system ID, so it may be a plain file
        // path or a URI; read and parse errors surface as IOException or JDOMException.
        doc = sb.build(path);
        Element root = doc.getRootElement();
        // analyseDom replaces the fields section by section; if it throws, the save below is
        // skipped and any fields already replaced keep their new values.
        analyseDom(root);
        // Saving right after a successful parse lets a later recover restore this same
        // configuration without reading the file.
        this.save();
    }
    /**
     * 分析元素并加载
     * 
     * @param root
     * @throws
     * InitException
     */
    void analyseDom(Element root) throws
    InitException {
        // The first missing element or bad value stops the load, so later sections are not
        // examined once one fails.
        log.debug("┏ 加载平台定义");
        this.root = analyseRoot(root);
        log.debug("┗ ok");
        
        log.debug("┏ 加载线程定义");
        // getChild returns only the first direct child with this name, so extra copies of the
        // element are ignored.
        Element threads = root.getChild("threads");
        if (threads == null) {
            throw new InitException("必须要配置<threads/>元素！");
        }
        else {
            this.threads = analyseThreads(threads);
        }
        log.debug("┗ ok");
        
        log.debug("┏ 加载队列定义");
        Element queues = root.getChild("queues");
        if (queues == null) {
            throw new InitException("必须要配置<queues/>元素！");
        }
        else {
            this.queues = analyseQueues(queues);
        }
        log.debug("┗ ok");
        
        log.debug("┏ 加载超时定义");
        Element timeout = root.getChild("timeout");
        if (timeout == null) {
            throw new InitException("必须要配置<timeout/>元素！");
        }
        else {
            this.timeout = analyseTimeout(timeout);
        }
        log.debug("┗ ok");
        
        log.debug("┏ 加载监控平台定义");
        Element monitors = root.getChild("monitors");
        if (monitors == null) {
            throw new InitException("必须要配置<monitors/>元素！");
        }
        else {
            this.monitors = analyseMonitors(monitors);
        }
        log.debug("┗ ok");
        
        log.debug("┏ 加载其他配置定义");
        Element configs = root.getChild("configs");
        if (configs == null) {
            throw new InitException("必须要配置<configs/>元素！");
        }
        else {
            this.configs = analyseConfigs(configs);
        }
        log.debug("┗ ok");
    }
    
    /**
     * 分析<root>元素
     * 
     * @param root
     * @throws
     * InitException
     */
    RootDef analyseRoot(Element root) throws
    InitException {
        // nodeId is stored as read, without trimming, while mode and viewOpen are trimmed and
        // upper-cased before they are checked.
        String id = root.getAttributeValue("nodeId");
        String mode = root.getAttributeValue("mode");
        String viewOpen = root.getAttributeValue("viewOpen");
        
        if (isEmpty(id)) {
            throw new InitException("根元素节点的nodeId属性不能为空！");
        }
        
        if (isEmpty(mode)) {
            throw new InitException("根元素节点的mode属性不能为空！");
        }
        else {
            // Normalising first turns ' debug ' into 'DEBUG', which the mode check below then
            // compares with the Controller constants.
            mode = mode.trim().toUpperCase();
        }
        
        if (isEmpty(viewOpen)) {
            throw new InitException("根元素节点的viewOpen属性不能为空！");
        }
        else {
            viewOpen = viewOpen.trim().toUpperCase();
        }
        
        if (!Controller.MODE_DEBUG.equals(mode) && !Controller.MODE_FASTER.equals(mode)) {
            throw new InitException("根元素节点的mode属性应该为：'DEBUG' 或者 'FASTER'");
        }
        
        boolean opened = false;
        // Only four spellings are accepted, in any letter case because of the earlier
        // upper-casing: 'true' or 't' gives true, 'F' or 'False' gives false, and a value such as
        // 'yes' reaches the exception.
        if ("T".equals(viewOpen) || "TRUE".equals(viewOpen)) {
            opened = true;
        }
        else if ("F".equals(viewOpen) || "FALSE".equals(viewOpen)) {
            opened = false;
        }
        else {
            throw new InitException("根元素节点的viewOpen属性应该为：'T'/'TRUE' 或者 'F'/'FALSE'");
        }
        
        RootDef rootDef = new RootDef();
        rootDef.setNodeId(id);
        rootDef.setMode(mode);
        rootDef.setViewOpen(opened);
        
        return rootDef;
    }
    
    /**
     * 分析<threads>元素,返回THREADS对象
     * 
     * @param threads
     * @throws
     * InitException
     */
    ThreadsDef analyseThreads(Element threads) throws
    InitException {
        // All six thread-type children must be present before any of them is parsed, so a missing
        // child is reported ahead of any bad attribute value.
        Element in = threads.getChild("in");
        Element filter = threads.getChild("filter");
        Element service = threads.getChild("service");
        Element out = threads.getChild("out");
        Element other = threads.getChild("other");
        Element monitor = threads.getChild("monitor");
        if (in == null) {
            throw new InitException("<threads/>元素必须配置孩子<in/>！");
        }
        if (filter == null) {
            throw new InitException("<threads/>元素必须配置孩子<filter/>！");
        }
        if (service == null) {
            throw new InitException("<threads/>元素必须配置孩子<service/>！");
        }
        if (out == null) {
            throw new InitException("<threads/>元素必须配置孩子<out/>！");
        }
        if (other == null) {
            throw new InitException("<threads/>元素必须配置孩子<other/>！");
        }
        if (monitor == null) {
            throw new InitException("<threads/>元素必须配置孩子<monitor/>！");
        }
        // Each child is validated by analyseThread, so every init_num here is already between 1
        // and 30 and every max_num between its init_num and 100.
        ThreadDef threadIn = analyseThread(in);
        ThreadDef threadFilter = analyseThread(filter);
        ThreadDef threadService = analyseThread(service);
        ThreadDef threadOther = analyseThread(other);
        ThreadDef threadOut = analyseThread(out);
        ThreadDef threadMonitor = analyseThread(monitor);
        
        // thread_handle_unit_limit must be an integer from 1 to 1000000 inclusive; a value such as
        // '1e6' fails parseInt and is reported as not an integer.
        String unitLimit = threads.getAttributeValue("thread_handle_unit_limit");
        if (isEmpty(unitLimit)) {
            throw new InitException("线程的生命周期处理笔数限制定义不能为空！（thread_handle_unit_limit）");
        }
        int ul = 0;
        try {
            ul = Integer.parseInt(unitLimit);
        }
        catch (NumberFormatException e) {
            throw new InitException("线程的生命周期处理笔数限制定义必须是整数！（" + unitLimit + "）");
        }
        if (ul <= 0) {
            throw new InitException("线程的生命周期处理笔数限制定义必须大于零！（" + unitLimit + "）");
        }
        if (ul > 1000000) {
            throw new InitException("线程的生命周期处理笔数限制定义不能大于一百万！（" + unitLimit + "）");
        }
        
        String sumLimit = threads.getAttributeValue("threads_num_sum_limit");
        if (isEmpty(sumLimit)) {
            throw new InitException("线程的数量总和限制定义不能为空！（threads_num_sum_limit）");
        }
        int sl = 0;
        try {
            sl = Integer.parseInt(sumLimit);
        }
        catch (NumberFormatException e) {
            throw new InitException("线程的数量总和限制定义必须是整数！（"
                    + sumLimit
                    + "）");
        }
        // The total limit must be strictly greater than the sum of the six initial counts and at
        // most 300. For example, six children with init_num 5 give 30, so threads_num_sum_limit
        // must be 31 to 300. Each init_num is at most 30, so the sum is at most 180 and a valid
        // limit always exists.
        int init_num_sum = threadIn.getInit_num()
                + threadFilter.getInit_num()
                + threadService.getInit_num()
                + threadOut.getInit_num()
                + threadOther.getInit_num()
                + threadMonitor.getInit_num();
        if (sl <= init_num_sum) {
            throw new InitException("线程的数量总和限制定义必须大于所有线程的初始数量总和：" + init_num_sum + "！（" + sumLimit + "）");
        }
        if (sl > 300) {
            throw new InitException("线程的数量总和限制定义不能大于三百！（" + sumLimit + "）");
        }
        
        ThreadsDef def = new ThreadsDef();
        def.setThread_handle_unit_limit(ul);
        def.setThreads_num_sum_limit(sl);
        def.setIn(threadIn);
        def.setFilter(threadFilter);
        def.setService(threadService);
        def.setOut(threadOut);
        def.setOther(threadOther);
        def.setMonitor(threadMonitor);
        return def;
    }
    
    /**
     * 分析通用线程,返回Thread对象
     * 
     * @param thread
     * @return Thread
     * @throws
     * InitException
     */
    ThreadDef analyseThread(Element thread) throws
    InitException {
        // The element name (in, filter, service, out, other or monitor) becomes the ThreadDef name
        // and appears in every error message, which lets one method serve all six children.
        String name = thread.getName();
        String init_num = thread.getAttributeValue("init_num");
        if (isEmpty(init_num)) {
            throw new InitException("<" + name + "/>元素的初始数量定义不能为空！（init_num）");
        }
        int init_num_int = 0;
        try {
            init_num_int = Integer.parseInt(init_num);
        }
        catch (NumberFormatException e) {
            throw new InitException("<" + name + "/>元素的初始数量定义必须是整数！（"
                    + init_num
                    + "）");
        }
        // init_num must be 1 to 30 inclusive.
        if (init_num_int <= 0) {
            throw new InitException("<" + name + "/>元素的初始数量定义必须大于零！（"
                    + init_num
                    + "）");
        }
        if (init_num_int > 30) {
            throw new InitException("<" + name + "/>元素的初始数量定义不能大于三十！（" + init_num + "）");
        }
        
        String max_num = thread.getAttributeValue("max_num");
        if (isEmpty(max_num)) {
            throw new InitException("<" + name + "/>元素的最大数量定义不能为空！（max_num）");
        }
        int max_num_int = 0;
        try {
            max_num_int = Integer.parseInt(max_num);
        }
        catch (NumberFormatException e) {
            throw new InitException("<" + name + "/>元素的最大数量定义必须是整数！（" + max_num + "）");
        }
        // max_num may equal init_num but not be smaller: init_num 5 with max_num 3 is rejected and
        // with max_num 5 accepted; the upper bound is 100.
        if (max_num_int < init_num_int) {
            throw new InitException("<"
                    + name
                    + "/>元素的最大数量定义必须大于等于初始数量："
                    + init_num_int
                    + "！（"
                    + max_num
                    + "）");
        }
        if (max_num_int > 100) {
            throw new InitException("<" + name + "/>元素的最大数量定义不能大于一百！（" + max_num + "）");
        }
        
        ThreadDef def = new ThreadDef();
        def.setName(name);
        def.setInit_num(init_num_int);
        def.setMax_num(max_num_int);
        return def;
    }
    
    /**
     * 分析<queues>元素
     * 
     * @param queues
     * @throws
     * InitException
     */
    QueuesDef analyseQueues(Element queues) throws
    InitException {
        // max_size must lie between 1000 and 50000 inclusive; 999 and 50001 are both rejected.
        String max_size = queues.getAttributeValue("max_size");
        if (isEmpty(max_size)) {
            throw new InitException("队列的最大存储阀值定义不能为空！（max_size）");
        }
        int max_size_int = 0;
        try {
            max_size_int = Integer.parseInt(max_size);
        }
        catch (NumberFormatException e) {
            throw new InitException("队列的最大存储阀值定义必须是整数！（" + max_size + "）");
        }
        if (max_size_int < 1000) {
            throw new InitException("队列的最大存储阀值定义必须大于等于一千！（"
                    + max_size
                    + "）");
        }
        if (max_size_int > 50000) {
            throw new InitException("队列的最大存储阀值定义必须小于等于五万！（"
                    + max_size
                    + "）");
        }
        
        // pop_waiting and work_delay below follow the same pattern, each an integer number of
        // seconds from 1 to 60.
        String pop_waiting = queues.getAttributeValue("pop_waiting");
        if (isEmpty(pop_waiting)) {
            throw new InitException("队列的弹出等待时间定义不能为空！（pop_waiting）");
        }
        int pop_waiting_int = 0;
        try {
            pop_waiting_int = Integer.parseInt(pop_waiting);
        }
        catch (NumberFormatException e) {
            throw new InitException("队列的弹出等待时间定义必须是整数（单位：秒）！（"
                    + pop_waiting
                    + "）");
        }
        if (pop_waiting_int <= 0) {
            throw new InitException("队列的弹出等待时间定义必须大于零（单位：秒）！（"
                    + pop_waiting
                    + "）");
        }
        if (pop_waiting_int > 60) {
            throw new InitException("队列的弹出等待时间定义不能大于一分钟（单位：秒）！（"
                    + pop_waiting
                    + "）");
        }
        
        String work_delay = queues.getAttributeValue("work_delay");
        if (isEmpty(work_delay)) {
            throw new InitException("队列的延迟重试时间定义不能为空！（work_delay）");
        }
        int work_delay_int = 0;
        try {
            work_delay_int = Integer.parseInt(work_delay);
        }
        catch (NumberFormatException e) {
            throw new InitException("队列的延迟重试时间定义必须是整数（单位：秒）！（"
                    + work_delay
                    + "）");
        }
        if (work_delay_int <= 0) {
            throw new InitException("队列的延迟重试时间定义必须大于零（单位：秒）！（"
                    + work_delay
                    + "）");
        }
        if (work_delay_int > 60) {
            throw new InitException("队列的延迟重试时间定义不能大于一分钟（单位：秒）！（"
                    + work_delay
                    + "）");
        }
        
        QueuesDef def = new QueuesDef();
        def.setMax_size(max_size_int);
        def.setPop_waiting(pop_waiting_int);
        def.setWork_delay(work_delay_int);
        
        return def;
    }
    
    /**
     * 分析<timeout>元素
     * 
     * @param timeout
     * @throws
     * InitException
     */
    TimeoutDef analyseTimeout(Element timeout) throws
    InitException {
        // async and service are each whole seconds from 1 to 600, checked separately before they
        // are compared.
        String async = timeout.getAttributeValue("async");
        if (isEmpty(async)) {
            throw new InitException("异步通讯超时定义不能为空！（async）");
        }
        int async_int = 0;
        try {
            async_int = Integer.parseInt(async);
        }
        catch (NumberFormatException e) {
            throw new InitException("异步通讯超时定义必须是整数！（" + async + "）");
        }
        if (async_int <= 0) {
            throw new InitException("异步通讯超时定义必须大于零（单位：秒）！（"
                    + async
                    + "）");
        }
        if (async_int > 600) {
            throw new InitException("异步通讯超时定义不能大于十分钟（单位：秒）！（"
                    + async
                    + "）");
        }
        
        String service = timeout.getAttributeValue("service");
        if (isEmpty(service)) {
            throw new InitException("业务超时定义不能为空！（service）");
        }
        int service_int = 0;
        try {
            service_int = Integer.parseInt(service);
        }
        catch (NumberFormatException e) {
            throw new InitException("业务超时定义必须是整数！（" + service + "）");
        }
        if (service_int <= 0) {
            throw new InitException("业务超时定义必须大于零（单位：秒）！（"
                    + service
                    + "）");
        }
        if (service_int > 600) {
            throw new InitException("业务超时定义不能大于十分钟（单位：秒）！（"
                    + service
                    + "）");
        }
        
        // async must be strictly smaller than service: async 30 with service 30 is rejected, so in
        // practice async is at most 599 and service at least 2.
        if (async_int >= service_int) {
            throw new InitException("异步通信超时时间应该小于业务超时时间！");
        }
        
        TimeoutDef def = new TimeoutDef();
        def.setAsync(async_int);
        def.setService(service_int);
        
        return def;
    }
    
    /**
     * 分析<monitors>元素
     * 
     * @param monitors
     * @throws
     * InitException
     */
    MonitorsDef analyseMonitors(Element monitors) throws
    InitException {
        // getChildren collects every direct target child in document order; at least one is
        // required.
        List children = monitors.getChildren("target");
        List targets = new ArrayList();
        if (children.size() == 0) {
            throw new InitException("<monitors/>元素至少要配置一个<target/>子元素！");
        }
        for (int i = 0; i < children.size(); i++) {
            Element target = (Element)children.get(i);
            TargetDef targetDef = null;
            // Errors from analyseTarget and from the HTTP check are caught here and rethrown with
            // the one-based position, so a blank url on the second target is reported as the 2nd
            // <target/>.
            try {
                targetDef = analyseTarget(target);
                // The url checked here has already been trimmed by analyseTarget, so surrounding
                // spaces do not cause a rejection.
                if (!isHttpUrl(targetDef.getUrl())) {
                    throw new InitException("请填写以<http://>开头的HTTP地址！（" + targetDef.getUrl() + "）");
                }
            }
            catch (InitException e) {
                throw new InitException("<monitors/>第" + (i + 1) + "个<target/>错误：" + e.getMessage());
            }
            targets.add(targetDef);
        }
        
        // The sendRule attribute goes to LoaderUtil.load, and only a ClassNotFoundException from
        // that call becomes an InitException. The definition stores the name string, not a loaded
        // object.
        String sendRule = monitors.getAttributeValue("sendRule");
        try {
            LoaderUtil.load(sendRule);
        }
        catch (ClassNotFoundException e) {
            throw new InitException("监控规则类不存在：" + sendRule);
        }
        
        // sendNum must be a positive integer; no upper bound is applied.
        String sendNum = monitors.getAttributeValue("sendNum");
        if (isEmpty(sendNum)) {
            throw new InitException("业务超时定义不能为空！（sendNum）");
        }
        int sendNum_int = 0;
        try {
            sendNum_int = Integer.parseInt(sendNum);
        }
        catch (NumberFormatException e) {
            throw new InitException("每次向监控平台发送的笔数必须是整数！（" + sendNum + "）");
        }
        if (sendNum_int <= 0) {
            throw new InitException("每次向监控平台发送的笔数必须大于零（单位：秒）！（"
                    + sendNum
                    + "）");
        }
        
        MonitorsDef def = new MonitorsDef();
        def.setTargets(targets);
        def.setSendNum(sendNum_int);
        def.setSendRule(sendRule);
        return def;
    }
    
    /**
     * 判断是否为合法的HTTP地址
     * 
     * @param url
     * @return boolean
     */
    boolean isHttpUrl(String url) {
        if (!url.startsWith("http://")) {
            return false;
        }
        if (url.startsWith("http:///")) {
            return false;
        }
        return true;
    }
    
    /**
     * 判断是否为合法的RMI地址
     * 
     * @param url
     * @return boolean
     */
    boolean isRmiUrl(String url) {
        // Same rule as isHttpUrl for the '//host/name' form: the address must start with two
        // slashes and not with three.
        if (!url.startsWith("//")) {
            return false;
        }
        if (url.startsWith("///")) {
            return false;
        }
        return true;
    }
    
    /**
     * 分析<target>元素,返回Target对象
     * 
     * @param target
     * @return Target
     * @throws
     * InitException
     */
    TargetDef analyseTarget(Element target) throws
    InitException {
        // Only emptiness is checked here; the caller checks the URL form, and the value is trimmed
        // before it is stored.
        String url = target.getAttributeValue("url");
        if (isEmpty(url)) {
            throw new InitException("目标地址不能为空。（url）");
        }
        
        TargetDef def = new TargetDef();
        def.setUrl(url.trim());
        return def;
    }
    
    /**
     * 分析<configs>元素
     * 
     * @param configs
     * @throws
     * InitException
     */
    ConfigsDef analyseConfigs(Element configs) throws
    InitException {
        // All five children must exist before any path is checked, so a missing element is
        // reported ahead of a bad path.
        Element eFilter = configs.getChild("filter");
        Element eScanner = configs.getChild("scanner");
        Element eService = configs.getChild("service");
        Element eMessage = configs.getChild("message");
        Element eParam = configs.getChild("param");
        
        if (eFilter == null) {
            throw new InitException("<configs/>元素必须配置孩子<filter/>！");
        }
        if (eScanner == null) {
            throw new InitException("<configs/>元素必须配置孩子<scanner/>！");
        }
        if (eService == null) {
            throw new InitException("<configs/>元素必须配置孩子<service/>！");
        }
        if (eMessage == null) {
            throw new InitException("<configs/>元素必须配置孩子<message/>！");
        }
        if (eParam == null) {
            throw new InitException("<configs/>元素必须配置孩子<param/>！");
        }
        
        // analyseConfig already guarantees the path exists, so the directory test narrows filter
        // and scanner to files, while service, message and param may name either a file or a
        // directory.
        String filter = analyseConfig(eFilter);
        File tmp = new File(filter);
        if (tmp.isDirectory()) {
            throw new InitException("<configs>的孩子<filter/>元素的配置的路径必须是文件！（"
                    + filter
                    + "）");
        }
        String scanner = analyseConfig(eScanner);
        tmp = new File(scanner);
        if (tmp.isDirectory()) {
            throw new InitException("<configs>的孩子<scanner/>元素的配置的路径必须是文件！（"
                    + scanner
                    + "）");
        }
        String service = analyseConfig(eService);
        String message = analyseConfig(eMessage);
        
        String param = analyseConfig(eParam);
        
        ConfigsDef def = new ConfigsDef();
        def.setFilter(filter);
        def.setScanner(scanner);
        def.setService(service);
        def.setMessage(message);
        def.setParam(param);
        return def;
    }
    
    /**
     * 分析通用配置,返回字符串
     * 
     * @param config
     *            配置元素(filter/scanner/service/message/param)
     * @return String
     * @throws
     * InitException
     */
    String analyseConfig(Element config) throws
    InitException {
        // Shared by all five configs children; the element name only feeds the error messages.
        String name = config.getName(); // 配置类型
        String path = config.getAttributeValue("path");
        if (isEmpty(path)) {
            throw new InitException("<"
                    + name
                    + "/>元素的配置路径不能为空！（path）");
        }
        // The path is trimmed before the existence check, so ' conf/a.xml ' is looked up as
        // 'conf/a.xml'; a relative path resolves against the process working directory.
        path = path.trim();
        
        File tmp = new File(path);
        // exists accepts files and directories alike; whether a directory is allowed is decided by
        // the caller.
        if (!tmp.exists()) {
            throw new InitException("<"
                    + name
                    + "/>元素的配置的路径不存在！（"
                    + path
                    + "）");
        }
        
        return path.trim();
    }

    /**
     * Getters return whatever loadConfig, recover or a setter last stored; setters only assign, do
     * no validation and record nothing until save is called.
     */
    public RootDef getRoot() {
        return root;
    }


    public void setRoot(RootDef root) {
        this.root = root;
    }


    public ThreadsDef getThreads() {
        return threads;
    }


    public void setThreads(ThreadsDef threads) {
        this.threads = threads;
    }


    public QueuesDef getQueues() {
        return queues;
    }


    public void setQueues(QueuesDef queues) {
        this.queues = queues;
    }


    public TimeoutDef getTimeout() {
        return timeout;
    }


    public void setTimeout(TimeoutDef timeout) {
        this.timeout = timeout;
    }


    public ConfigsDef getConfigs() {
        return configs;
    }


    public void setConfigs(ConfigsDef configs) {
        this.configs = configs;
    }


    public MonitorsDef getMonitors() {
        return monitors;
    }


    public void setMonitors(MonitorsDef monitors) {
        this.monitors = monitors;
    }

}
