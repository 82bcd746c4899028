/*
 * Parses every service config file under a path into one per-file ServicesDef each, then merges
 * them into static maps of part-defines, group-defines and services. loadConfig runs the steps in
 * a fixed order: parse each file, handle each file on its own, merge into the global maps while
 * rejecting duplicate ids across files, resolve refs in groups and then services, check for call
 * loops, and persist the result. The static maps are shared by every instance. recover restores
 * only the services map from storage, and loadService or loadFlow later re-read one service's file
 * from disk and replace that single entry.
 */
package com.dallanex.platform2.config.service;

import com.dallanex.platform2.config.Loader;
import com.dallanex.platform2.exception.InitException;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;

/**
 * 资源Loader类
 * 负责对每一个Config文件进行解析，产生相关的资源Def对象，
 * 并根据依赖关系，对各个Def对象间进行组装
 */
public class ServiceLoader extends Loader{

    private static final long serialVersionUID = -673122000707810628L;
    /**
     * Storage name under which save records the services map and recover reads it back through
     * objManager.
     */
    public static final String SAVE_NAME_SERVICES = "service_services";
    /**
     * 最终合并好的services集合
     */
    static Map<String, ServiceDef> services;
    /**
     * 所有文件中的<group-define id="..." ...>组对象（全局）
     */
    static Map<String, GroupDefineDef> allGroupDefines = new HashMap<String, GroupDefineDef>( );
    /**
     *所有文件中的<part-define name="..." ...>部件对象（全局）
     */
    static Map<String, PartDefineDef> allPartDefines = new HashMap<String, PartDefineDef>( );
    /**
     * ServicesDef路径和ServicesDef对象的映射集合
     */
    List paths;
    /**
     * Maps a file's absolute path, as recorded by loadFileConfig, to its ServicesDef. paths holds
     * the same keys in load order, and analyseLoneValidity and checkDuplicateDefinition both walk
     * files in that order.
     */
    Map path_servicesDef_mapping;
    
    /**
     * 构造方法
     * 
     * @param log
     */
    public ServiceLoader(Log log) {
        super(log);
    }
    
    /**
     * 恢复方法
     * 
     * @throws Exception
     */
    @Override
    public void recover() throws Exception {
        // Only the services map is restored; allGroupDefines and allPartDefines keep whatever they
        // held. A null read, meaning nothing was recorded, becomes an InitException.
        Object loaded = objManager.read(SAVE_NAME_SERVICES);
        if (loaded == null) {
            throw new InitException("恢复Service配置失败");
        }
        services = (Map) loaded;
    }

    /**
     * 保存方法
     * 
     * @throws Exception
     */
    @Override
    public void save() throws Exception {
        // Records the current static services map; a false result from objManager is turned into
        // an InitException.
        boolean succ = objManager.record(services, SAVE_NAME_SERVICES);
        if (!succ)
            throw new InitException("保存Service配置失败");
    }
    
    /**
     * 加载指定路径下的服务配置文件
     * 
     * @param path
     *            指定路径
     * @throws Exception
     */
    @Override
    public void loadConfig(String path) throws Exception {
        // Each map is replaced rather than cleared, so a repeated load starts empty. These fields
        // are static, so any other ServiceLoader and any caller of getServices see the new maps.
        services = new HashMap<String, ServiceDef>( );
        allGroupDefines = new HashMap<String, GroupDefineDef>( );
        allPartDefines = new HashMap<String, PartDefineDef>( );
        paths = new ArrayList( );
        path_servicesDef_mapping = new HashMap( );
        
        log.debug("█ 正在预读业务配置文件");
        load(path);
        log.debug("█ 正在分析配置的孤立正确性");
        analyseLoneValidity();
        log.debug("█ 正在分析配置的整体正确性");
        // Must run after analyseLoneValidity and before analyseUnitaryValidity, because the latter
        // iterates the merged services and allGroupDefines filled here.
        checkDuplicateDefinition();
        analyseUnitaryValidity();
        
        save();
    }
    
    /**
     * 加载指定的服务
     * 
     * @param serviceId
     *            指定的服务ID
     * @throws InitException
     */
    public void loadService(String serviceId) throws InitException {
        loadFlow(serviceId, null);
    }
    
    /**
     * 加载指定的服务的指定的流程
     * 
     * @param serviceId
     *            指定的服务ID
     * @param flowId
     *            指定的流程ID
     * @throws InitException
     */
    public void loadFlow(String serviceId, String flowId) throws InitException {
        // Service keys are upper-cased ids, so for example "order" is looked up as "ORDER". The
        // stored entry is used only to find which file it came from.
        ServiceDef originalService = services.get(serviceId.toUpperCase( ));
        if (originalService == null) {
            throw new InitException("指定的service[" + serviceId + "]未被加载");
        }
        ServicesDef servicesDef = originalService.getServicesDef( );
        String filePath = servicesDef.getFilePath( );
        ServicesDef def = new ServicesDef( );
        // The file is parsed again from disk, so edits made since loadConfig are picked up. The
        // new ServicesDef is separate from the one built during loadConfig.
        def.init(new File(filePath));
        List<ServiceDef> serviceDefs = def.getServices( );
        ServiceDef toBeLoad = null;
        for (ServiceDef serviceDef : serviceDefs) {
            // Ids are compared case-insensitively. ServicesDef.init already rejects two services
            // with the same upper-cased id in one file, so at most one matches.
            if (serviceId.toUpperCase( ).equals(serviceDef.getId( ).toUpperCase( ))) {
                toBeLoad = serviceDef;
            }
        }
        if (toBeLoad == null) {
          throw new InitException("指定的service[" + serviceId + "]在配置文件中没有配置");
        }
        if (flowId == null) {
            // flow为null，代表重新加载整个service，直接处理并替换service以及内部的各个ref引用
            toBeLoad.handleService( );
            // 替换service中所有ref
            toBeLoad.replaceService( );
            // Replaces only this key in the shared map; other services and the global group and
            // part maps are left as they are.
            services.put(toBeLoad.getId( ).toUpperCase( ), toBeLoad);
            return;
        }
        
        Map<String, FlowDef> idToFlow = toBeLoad.getFlows( );
        // The flow id is looked up exactly as given, with no upper-casing, unlike the service id.
        if (!idToFlow.containsKey(flowId)) {
            throw new InitException("指定的flow[" + flowId + "]在service[" + serviceId + "]中没有配置");
        }
        // The whole reparsed service is put back, so it is handled as loadConfig does: open,
        // access types and every flow, the chosen one included.
        toBeLoad.handleService( );
        // 替换service中所有ref
        toBeLoad.replaceService( );
        services.put(toBeLoad.getId( ).toUpperCase( ), toBeLoad);
    }

    /**
     * 加载指定路径下的所有配置文件
     * 
     * @param path
     *            指定路径
     * @throws InitException
     */
    protected void load(String path) throws InitException {
        File file = new File(path);
        // A missing path raises a RuntimeException rather than the declared InitException, so it
        // is not caught as a config error by callers that catch only InitException.
        if (!file.exists( ))
            throw new RuntimeException("FATAL:业务配置路径" + path + "不存在！");
        if (file.isDirectory( )) {
            loadDirConfig(file);
        } else {
            loadFileConfig(file);
        }
    }

    /**
     * 加载目录下的所有配置文件
     * 
     * @param dir
     *            指定目录路径
     * @throws InitException
     */
    protected void loadDirConfig(File dir) throws InitException {
        FileFilter fileFilter = new ServiceFileFilter( );
        // Only entries accepted by ServiceFileFilter are loaded, and File.listFiles gives no
        // guaranteed order, so the load order of files can vary.
        File[] files = dir.listFiles(fileFilter);
        for (int i = 0; i < files.length; i++) {
            loadFileConfig(files[i]);
        }
    }

    /**
     * 加载单一的配置文件，并根据每一个配置文件，生成相应的ServicesDef对象
     * 
     * @param file
     *            指定文件
     * @throws InitException
     */
    protected void loadFileConfig(File file) throws InitException {
        ServicesDef def = new ServicesDef( );
        def.init(file);
        // The absolute path set by ServicesDef.init is used both in the ordered list and as the
        // mapping key.
        paths.add(def.getFilePath( ));
        path_servicesDef_mapping.put(def.getFilePath( ), def);
    }
    /**
     * 集中单一ServicesDef对象的数据处理功能，最终目的是去除xml元素文件灵活配置的影响
     * 
     * @throws InitException
     */
    protected void analyseLoneValidity( ) throws InitException{
        for( int i=0; i<paths.size(); i++ ){
            String path = (String)paths.get( i );
            log.debug("┣━ √ 文件["+path+"]");
            
            ServicesDef def = (ServicesDef)path_servicesDef_mapping.get( path );
            // handleServices rewrites the file's part, group and service lists in place and
            // returns the same object, which is stored back under its path.
            def = def.handleServices( );
            path_servicesDef_mapping.put( path, def );
        }
    }
    /**
     * 集中分析多个配置文件的正确性，目标包括：
     * 1）替换全局groupDefines里面依赖的ref
     * 2）替换所有service中各自依赖的ref
     * 3）检查服务中的Call是否调用自身
     *
     * @throws InitException 
     */
    protected void analyseUnitaryValidity( ) throws InitException {
        // 首先,替换全局group中的ref
        log.debug("┣━━ 替换全局group中的ref");
        // Every group define is processed before any service, and each replaceRef call gets its
        // own fresh empty list.
        for(String key:allGroupDefines.keySet( )){
            log.debug("┣━━━━━━━━━━ 正在替换组对象："+key);
            GroupDefineDef gDef = allGroupDefines.get( key );
            gDef.replaceRef( new ArrayList() );
            // Putting back under an existing key does not change the HashMap's structure, so it
            // does not trigger a ConcurrentModificationException during this keySet loop. The same
            // holds at the services loop below.
            allGroupDefines.put( key, gDef );
        }
        // 其次,替换service中的ref
        log.debug("┣━━ 替换所有service中的ref");
        for (String key : services.keySet( )) {
            ServiceDef sDef = services.get(key);
            log.debug("┣━━━━ <service id="+key+" ...>");
            // Runs only after all group refs above are replaced.
            sDef.replaceService( );
            services.put(key, sDef);
        }
        // 最后,检查Call的死循环问题
        log.debug("┣━━ 检查Call的死循环调用");
        // The static log must be set before checkDeath so its messages go to this loader's log.
        // checkDeath throws on a direct self-call or a loop through other services, for example A
        // calls B and B calls A.
        Step_callDeath.log = log;
        Step_callDeath.checkDeath( services );
    }
    /**
     * 验证配置资源文件中必须全局唯一的对象之间是否存在重复的id或name
     * <p>
     * 此服务验证：
     * 1) 检查是否没有重复的 <part-define>元素
     * 2) 检查是否没有重复的 <group-define>元素
     * 3) 检查是否没有重复的 <service>元素
     * 
     * @throws InitException
     */
    void checkDuplicateDefinition( )throws InitException{
        // A null map means the file had no element of that kind, because ServicesDef creates each
        // map only on its first element. Every key of one file is checked before putAll, so a
        // failing file adds nothing to that map. Service keys are upper-cased, so "order" in one
        // file and "ORDER" in another also collide. For groups and services, the message names
        // both the current file and the file of the earlier definition, found through its
        // ServicesDef back-reference.
        log.debug("┣━━ 集中全局part-define/全局group-define/service对象");
        for( int i=0; i<paths.size(); i++ ){
            String path = (String)paths.get( i );
            ServicesDef def = (ServicesDef)path_servicesDef_mapping.get( path );
            
            // a、判断是否有重复的part-define覆盖，并放入全局对象
            Map<String,PartDefineDef> idToPartDefine = def.getIdToPartDefine();
            if( idToPartDefine == null ){
                // 没有部件定义
            }else{
                // 遍历所有新来的部件对象，判断是否有重复、重名的对象
                for(String key:idToPartDefine.keySet( )){
                    if( allPartDefines.containsKey(key) ){
                        // 全局配置中不能定义重复的part
                        String mes = "id为["+key+"]的<part-define/>元素重复配置";
                        throw new InitException( mes );
                    }
                }
                // 配置中无重复part定义，放入全局对象
                allPartDefines.putAll( idToPartDefine );
            }
            
            // b、判断是否有重复的group-define覆盖，并放入全局对象
            Map<String, GroupDefineDef> idToGroupDefine = def.getIdToGroupDefine();
            if( idToGroupDefine == null ){
                // 没有组定义
            }else{
                // 遍历所有新来的组对象，判断是否有重复、重名的对象
                for(String key:idToGroupDefine.keySet( )){
                    if( allGroupDefines.containsKey(key) ){
                        // 检查出重名组
                        GroupDefineDef groupDefine = allGroupDefines.get(key);
                        String filePath  = groupDefine.getServicesDef().getFilePath( );
                        String mes = "id为["+key+"]的<group-define/>元素重复配置,"
                                +"冲突路径["+path + "]和["+ filePath+"]";
                        throw new InitException( mes );
                    }
                }
                // 配置中无重复group定义，放入全局对象
                allGroupDefines.putAll( idToGroupDefine );
            }
            
            // c、判断是否有重复的service覆盖，并放入全局对象
            Map<String, ServiceDef> idToSerivceDef = def.getIdToserviceDef();
            if( idToSerivceDef == null ){
                // 没有服务定义
            }else{
                // 遍历所有新来的服务对象，判断是否有重复、重名的对象
                for(String key:idToSerivceDef.keySet( )){
                    if( services.containsKey(key) ){
                        // 检查出重名服务
                        ServiceDef serviceDef = services.get(key);
                        String filePath  = serviceDef.getServicesDef().getFilePath( );
                        String mes = "id为["+key+"]的<service/>元素重复配置,"
                                +"冲突路径["+path + "]和["+ filePath+"]";
                        throw new InitException( mes );
                    }
                }
                // 配置中无重复service定义，放入全局对象
                services.putAll( idToSerivceDef );
            }
        }
    }
    
    /**
     * Returns the live static map itself, so later calls to loadConfig, recover or loadFlow change
     * what a holder of this reference sees.
     */
    public Map getServices( ){
        return services;
    }
}
