/*
 * Parses one XML service config file with JDOM into lists of part-define, group-define and service
 * definitions. It also fills lookup maps keyed by trimmed part name, trimmed group id and
 * upper-cased service id, and it rejects duplicates within the file. init(File) has to run first:
 * it records the absolute path and builds everything from the root element, parts first, then
 * groups, then services. Group and service definitions keep a back-reference to this object, which
 * ServiceLoader reads for the file path. handleServices later replaces each list element with its
 * handled form.
 */
package com.dallanex.platform2.config.service;

import com.dallanex.platform2.controller.LogManager;
import com.dallanex.platform2.exception.InitException;

import java.io.File;
import java.io.FileInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * services文件下的单一config文件对象
 */
public class ServicesDef implements Serializable{
    private static final long serialVersionUID = -2002117539502563138L;
    List<PartDefineDef> partDefines = new ArrayList<PartDefineDef>( );
    List<GroupDefineDef> groupDefines = new ArrayList<GroupDefineDef>( );
    List<ServiceDef> services = new ArrayList<ServiceDef>( );
    /**
     * The three lookup maps stay null until the first matching element is parsed, so callers of
     * their getters must handle null for a file without such elements.
     */
    private Map<String, PartDefineDef> idToPartDefine;
    private Map<String, GroupDefineDef> idToGroupDefine;
    private Map<String, ServiceDef> idToserviceDef;
    private String filePath;
    /**
     * A static field is never serialized, so transient adds nothing; every instance shares the
     * init log.
     */
    private static transient Log log = LogManager.getInstance().getLog_init( );

    public List<GroupDefineDef> getGroupDefines( ){
        return groupDefines;
    }
    public void setGroupDefines( List<GroupDefineDef> groupDefines ){
        this.groupDefines = groupDefines;
    }
    public List<PartDefineDef> getPartDefines( ){
        return partDefines;
    }
    public void setPartDefines( List<PartDefineDef> partDefines ){
        this.partDefines = partDefines;
    }
    public List<ServiceDef> getServices( ){
        return services;
    }
    public void setServices( List<ServiceDef> services ){
        this.services = services;
    }
    /**
     * 根据文件所在的路径生成ServicesDef集合类
     * 
     * @param file:代表每一个需要配置的TRANSACTION文件
     * @throws InitException
     */
    protected void init( File file) throws InitException{
        // The absolute path is what ServiceLoader uses as this file's key and in its conflict
        // messages.
        filePath = file.getAbsolutePath( );
        log.debug("┣━ √ 文件["+filePath+"]");
        SAXBuilder sb = new SAXBuilder( );
        // 不解析外部实体
        sb.setFeature("http://xml.org/sax/features/external-general-entities", false);
        sb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        Document doc = null;
        // Try-with-resources closes the stream even when parsing or init(root) fails.
        try( FileInputStream in = new FileInputStream( file ) ){
            doc = sb.build( in );
            Element root = doc.getRootElement();
            init( root );
        }catch( Exception e ){
            // Every failure, including an InitException from init(root) and JDOM parse errors, is
            // rethrown as a new InitException that carries only the original message.
            throw new InitException( e.getMessage( ) );
        }
    }
    /**
     * 转载指定根elements节点为对象
     * 
     * @param root
     * @throws InitException
     */
    protected void init( Element root )throws InitException{
        log.debug("┣━━ A.全局<part-define>集合");
        setPartDefines( createPartDefineList(root) );
        log.debug("┣━━ B.全局<group-define>集合");
        setGroupDefines( createGroupDefineList(root) );
        log.debug("┣━━ C.<service>集合");
        List tmpList = root.getChildren( "service" );
        List services = new ArrayList( );
        for( int i=0; i<tmpList.size(); i++ ){
            Element tmp = (Element)tmpList.get( i );
            String id = tmp.getAttributeValue( "id" );
            log.debug("┣━━━━ ["+i+"]<service id="+id+">元素");
            ServiceDef serviceDef = new ServiceDef();
            serviceDef.init( tmp );
            // Created here rather than at the declaration, so the map stays null when the file has
            // no service element.
            if( idToserviceDef == null ){
                idToserviceDef = new HashMap( );
            }
            // Duplicates are judged on the upper-cased id, so "Order" and "ORDER" in one file are
            // rejected.
            if( idToserviceDef.containsKey( serviceDef.getId( ).toUpperCase( ) )){
                String mes = "id为["+serviceDef.getId( ).toUpperCase( )+"]的<service/>"
                    +"元素在文件["+filePath+"]中重复配置";
                throw new InitException( mes );
            }
            // The back-reference is set only after the duplicate check passes.
            serviceDef.setServicesDef( this );
            services.add( serviceDef );
            idToserviceDef.put( serviceDef.getId( ).toUpperCase( ), serviceDef );
        }
        setServices( services );
    }
    /**
     * 通过下级根节点得到全局partDefineDef配置对象
     * 
     * @param ele
     * @return
     * @throws InitException
     */
    protected List createPartDefineList(Element ele) throws InitException {
        // Part-defines are keyed by trimmed name, so "a " and "a" count as duplicates. Unlike
        // groups and services, no ServicesDef back-reference is set on them.
        List tmp = ele.getChildren( "part-define" );
        List partDefines = new ArrayList( );
        for( int i=0; i<tmp.size(); i++ ){
            Element tmpEle = (Element)tmp.get( i );
            log.debug("┣━━━━━━━━ <part-define name="+tmpEle.getAttributeValue( "name" )+">");

            PartDefineDef partDefineDef = new PartDefineDef( );
            partDefineDef.init( tmpEle );
            if( idToPartDefine == null ){
                idToPartDefine = new HashMap( );
            }
            if( idToPartDefine.containsKey(partDefineDef.getName().trim()) ){
                String mes = "name为["+partDefineDef.getName().trim()
                    +"]的<part-define/>元素在文件["+filePath+"]中重复配置";
                throw new InitException( mes );
            }
            partDefines.add( partDefineDef );
            idToPartDefine.put( partDefineDef.getName().trim(), partDefineDef );
        }
        
        return partDefines;
    }
    /**
     * 通过下级根节点得到全局groupDefineDef配置对象
     * 
     * @param ele
     * @return
     * @throws InitException
     */
    protected List createGroupDefineList(Element ele) throws InitException {
        // Group-defines are keyed by their trimmed id attribute, and the log label "name" prints
        // that id.
        List tmp = ele.getChildren( "group-define" );
        List groupDefines = new ArrayList( );
        for( int i=0; i<tmp.size(); i++ ){
            Element tmpEle = (Element)tmp.get( i );
            log.debug("┣━━━━━━━━ <group-define name="
                    +tmpEle.getAttributeValue( "id" )+">");

            GroupDefineDef groupDefineDef = new GroupDefineDef( );
            groupDefineDef.init( tmpEle );
            if( idToGroupDefine == null ){
                idToGroupDefine = new HashMap( );
            }
            if( idToGroupDefine.containsKey(groupDefineDef.getId().trim()) ){
                String mes = "id为["+groupDefineDef.getId().trim()
                    +"]的<group-define/>元素在文件["+filePath+"]中重复配置";
                throw new InitException( mes );
            }
            groupDefineDef.setServicesDef( this );
            groupDefines.add( groupDefineDef );
            idToGroupDefine.put( groupDefineDef.getId().trim(), groupDefineDef );
        }
        
        return groupDefines;
    }
    /**
     * 判断当前对象是否在逻辑上相同，主要比较 对象相同包括：
     * 1) groupDefines 部件组定义集合 2) partDefines 部件定义集合 3) services 服务集合
     * <p>
     * 若不满足三者条件，则认为不相同，返回false
     */
    @Override
    public boolean equals( Object obj ){
        // Equality compares only the three lists through List.equals, so it depends on each
        // element's equals. The file path and the lookup maps are not compared.
        if( !(obj instanceof ServicesDef )){
            return false;
        }
        ServicesDef servicesDef = (ServicesDef)obj;
        if( this.groupDefines.equals( servicesDef.getGroupDefines() )
             && this.partDefines.equals( servicesDef.getPartDefines() )
             && this.services.equals( servicesDef.getServices() )){
            return true;
        }
        return false;
    }
    /**
     * 集中<part-define>,<group-define>,<service>数据处理，目的是让数据便于机器理解
     * 
     * @throws InitException
     */
    public ServicesDef handleServices( )throws InitException{
        // Each list is mutated in place, with each element replaced by the object its handle
        // method returns. Returning this lets ServiceLoader store the result back under the same
        // path.
        log.debug("┣━━ A.全局<part-define>集合");
        List partDefines = getPartDefines( );
        partDefines = handlePartDefines( partDefines );
        setPartDefines( partDefines );
        
        log.debug("┣━━ B.全局<group-define>集合");
        List groupDefines = getGroupDefines( );
        groupDefines = handleGroupDefines( groupDefines );
        setGroupDefines( groupDefines );
        
        log.debug("┣━━ C.<service>集合");
        List services = getServices( );
        for( int i=0; i<services.size(); i++ ){
            ServiceDef tmp = (ServiceDef)services.get( i );
            String id = tmp.getId( );
            log.debug("┣━━━━ ["+i+"]<service id="+id+">元素");
            services.set( i, tmp.handleService( ) );
        }
        setServices( services );
        
        return this;
    }
    /**
     * 处理全局part列表
     * 
     * @param list
     * @return
     * @throws InitException
     */
    static List handlePartDefines( List list )throws InitException{
        // A null list is passed through unchanged instead of raising an error.
        if( list != null ){
            for( int i=0; i<list.size(); i++ ){
                PartDefineDef tmp = (PartDefineDef)list.get( i );
                list.set( i, tmp.handlePartDefine( ) );
            }
        }
        
        return list;
    }
    /**
     * 处理全局group的ref定义列表
     * 
     * @param list
     * @return
     * @throws InitException
     */
    static List handleGroupDefines( List list )throws InitException{
        if( list != null ){
            for( int i=0; i<list.size(); i++ ){
                GroupDefineDef tmp = (GroupDefineDef)list.get( i );
                list.set( i, tmp.handleGroupDefine( ) );
            }
        }
        
        return list;
    }
    void setFilePath( String filePath ){
        this.filePath = filePath;
    }
    String getFilePath( ){
        return this.filePath;
    }
    /**
     * These three getters return the maps built during init, or null when the file had no element
     * of that kind.
     */
    Map<String, PartDefineDef> getIdToPartDefine( ) {
        return idToPartDefine;
    }
    Map<String, GroupDefineDef> getIdToGroupDefine( ) {
        return idToGroupDefine;
    }
    Map<String, ServiceDef> getIdToserviceDef( ) {
        return idToserviceDef;
    }
}
