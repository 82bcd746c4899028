package com.dallanex.platform2.config.service;

import com.dallanex.platform2.exception.InitException;
import com.dallanex.platform2.service.chain.ChildConfig;

import java.util.List;

import org.jdom.Element;

/**
 * 代表xml元素call/part/ref/condition的bean。
 * 
 */
public interface ChildDef {
    /**
     * 用于处理该Object自身的逻辑，继承后可以自定义。
     * 例如ConditionDef需要在这里做
     * cond与class的验证，它的子节点遍历要在traverse里做
     * @return 返回处理后的ChildDef
     * @throws InitException 处理过程中可能抛出异常
     */
    public ChildDef handleChild() throws InitException;
    /**
     * 遍历验证，用于子节点验证其ref是否完整，
     * Part组的循环依赖是否出现，以及当子节点是容器时
     * 负责处理自己的子节点，并将处理后生成的列表添加到target里。
     * 例如call需要对被调用的service进行验证，
     * part要验证其被引用的组是否存在与被依赖
     * @param target 指定的列表
     * @param refIdChain 用于验证ref的情况
     * @throws InitException 验证过程中可能抛出异常
     */
    public void traverse(List target, List refIdChain)
    throws InitException;
    /**
     * 用于初始化本节点
     *
     * @param ele 指定的Element元素
     * @throws InitException 初始化异常
     */
    public void init(Element ele) throws InitException;
    /**
     * 设置父节点
     *
     * @param containerDef 父节点
     */
    public void setContainerDef(ContainerDef containerDef);
    /**
     * 当遍历验证正确完成后，得到该节点的ChildConfig对象，以供ServiceChain使用
     *
     * @return ChildConfig对象
     * @throws Exception 异常
     */
    public ChildConfig getChildConfig() throws Exception;
}
