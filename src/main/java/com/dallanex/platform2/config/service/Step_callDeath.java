package com.dallanex.platform2.config.service;

import com.dallanex.platform2.exception.InitException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;

/**
 * service的依赖链必须要做一次死循环的判断
 */
public abstract class Step_callDeath {
    public static Log log;
    /**
     * 循环分析每一个ServiceDef的每一个flow中的call设置是否有死循环
     * <p>
     * 1)每一个service可能有多个flow，每一个flow的call应该查看是否有死循环
     * 2)如果有死循环，直接抛异常
     * <p>
     * 前提：每一个ServiceDef对象已经具有替换完整ref的完整数据
     * 
     * @param services，ServiceDef对应的service对象
     *                 每个Service中又有多个flow
     *                 
     * @throws InitException 
     */
    public static void checkDeath( Map services) throws InitException{
        // 结果集合
        Map sid_calls_mapping = new HashMap();

        Iterator iter = services.keySet( ).iterator( );
        while (iter.hasNext( )) {
            Object key = iter.next( );
            ServiceDef def = (ServiceDef) services.get(key);
            String id = def.getId( );
            // Self-calls fail inside createChildrenCalls; the per-service call sets are collected
            // for the loop check below.
            List serviceEveryFlowCalls = createServiceCalls( def );
            // The map key is the id as written, not the upper-cased key used in services.
            sid_calls_mapping.put( id, serviceEveryFlowCalls );
            
        }
        // A call that comes back through other services, such as A to B to A, is a loop too: the
        // services reached from each one are followed until it is reached again or none are left.
        iter = sid_calls_mapping.keySet( ).iterator( );
        while (iter.hasNext( )) {
            Object sid = iter.next( );
            List reached = new ArrayList( );
            reached.add( sid );
            for (int i = 0; i < reached.size( ); i++) {
                List flowCalls = (List) sid_calls_mapping.get( reached.get( i ) );
                for (int j = 0; flowCalls != null && j < flowCalls.size( ); j++) {
                    Iterator calls = ((Set) flowCalls.get( j )).iterator( );
                    while (calls.hasNext( )) {
                        Object callId = calls.next( );
                        if( sid.equals( callId ) ){
                            throw new InitException( "元素<service id="+sid+"/>经<service id="+reached.get( i )+"/>中的Call["+callId+"]发生死循环" );
                        }
                        if( !reached.contains( callId ) ){
                            reached.add( callId );
                        }
                    }
                }
            }
        }
    }
    /**
     * 产生对应服务的所有的FlowDef下具有的Call集合
     * <p>
     * 1)查看服务内部的flow下是否有Call对象
     * 2)递归查找Flow中是否有条件Condition，用来递归出call
     * @param def
     * @return
     * @throws InitException 
     */
    protected static List createServiceCalls( ServiceDef def)
            throws InitException {
        List flowCalls = new ArrayList( );
        String sid = def.getId( );
        
        Iterator iter = def.getFlows( ).keySet( ).iterator( );
        while (iter.hasNext( )) {
            // 遍历每个flow
            Object key = iter.next( );
            FlowDef fDef = (FlowDef) def.getFlows().get(key);
            
            // 每个flow内有若干个call
            Set calls = createFlowCalls(sid, fDef);
            // 返回该service下每个flow的call集合
            flowCalls.add( calls );
        }
        
        return flowCalls;
    }

    /**
     * 获取当前service下的单个flow的所有Call子对象
     * 
     * @param sid
     * @param def
     * @return
     * @throws InitException
     */
    protected static Set createFlowCalls( String sid, FlowDef def) throws InitException{
        List children = def.getChildren();

        Set calls = new HashSet();
        createChildrenCalls(sid, children, calls);

        return calls;
    }

    /**
     * 完成对flow的孩子递归查询call
     * 
     * @param sid
     *            – 当前服务ID
     * @param children
     *            – 子对象列表
     * @param calls
     *            – 聚类集合
     * @throws InitException
     */
    protected static void createChildrenCalls( String sid, List children, Set calls)
            throws InitException {
        for (int i = 0; i < children.size( ); i++) {
            Object obj = children.get(i);

            // Exact class equality is used, not instanceof, so a subclass of any of these types
            // ends up in the unknown-type branch and throws.
            if (PartDef.class.equals(obj.getClass( ))
                    || PartDefineDef.class.equals(obj.getClass( ))) {
                continue;
            } else if (ConditionDef.class.equals(obj.getClass( ))) {
                ConditionDef cDef = (ConditionDef) obj;
                List subChildren = cDef.getChildren( );
                // Conditions are searched recursively, so a call nested at any depth inside
                // conditions is still found.
                createChildrenCalls( sid, subChildren, calls );
            } else if (CallDef.class.equals(obj.getClass( ))) {
                CallDef cDef = (CallDef) obj;
                // Direct self-calls are caught here, with exact, case-sensitive id matching; calls
                // that go round through other services are found by checkDeath from the call sets.
                if( sid.equals( cDef.getId( ) ) ){
                    // 当前service调用自身，是为死循环错误
                    throw new InitException( "元素<service id="+sid+"/>中的Call["+cDef.getId( )+"]发生死循环" );
                }
                calls.add( cDef.getId( ) );
            } else {
                // Any child type not listed here stops the whole load, so a new element type has
                // to be added to this chain.
                throw new InitException("WARNNING!!! 无法识别类型：" + obj.getClass( ));
            }
        }
    }
}
