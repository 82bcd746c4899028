/*
 * Turns one JDOM child element of a service or condition into the matching ChildDef chosen by
 * element name. It initializes that ChildDef from the element and then attaches its parent
 * container. ConditionDef.init calls back into this factory for its own children, so nested
 * conditions are built recursively and the debug lines logged here appear in nesting order.
 */
package com.dallanex.platform2.config.service;

import com.dallanex.platform2.controller.LogManager;
import com.dallanex.platform2.exception.InitException;

import org.apache.commons.logging.Log;
import org.jdom.Element;

public class ChildDefFactory {
    /**
     * 日志对象
     */
    private static transient Log log =
        LogManager.getInstance().getLog_init();
    /**
     * 根据元素名生成对应类型的ChildDef对象，目前系统使用如下四种xml元素：
     * <br>part
     * <br>ref
     * <br>condition
     * <br>call
     *
     * @param ele 指定的Element元素
     * @param containerDef 父容器
     * @return 返回生成的ChildDef对象
     * @throws InitException 如果当前的Element元素不是上述四种类型元素，抛出InitException异常
     */
    public static ChildDef createChildDef(Element ele,
            ContainerDef containerDef) throws InitException {
        String eleName = ele.getName();
        ChildDef child;
        if ("part".equals(eleName)) {
            log.debug("\u2523\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501"
                    + " <part name=" + ele.getAttributeValue("name")
                    + " .../>");
            child = new PartDef();
            // The container is attached only after init returns, so it is not yet set on the child
            // while init runs.
            child.init(ele);
        } else if ("ref".equals(eleName)) {
            log.debug("\u2523\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501"
                    + " <ref ref=" + ele.getAttributeValue("ref")
                    + " .../>");
            child = new RefDef();
            child.init(ele);
        } else if ("condition".equals(eleName)) {
            // The condition logs once before and once after init, so the debug lines of its nested
            // children, which are created during init, appear between the two.
            log.debug("\u2523\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2197"
                    + " <condition id=" + ele.getAttributeValue("id")
                    + " .../>");
            child = new ConditionDef();
            child.init(ele);
            log.debug("\u2523\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2198"
                    + " <condition id=" + ele.getAttributeValue("id")
                    + " .../>");
        } else if ("call".equals(eleName)) {
            log.debug("\u2523\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501"
                    + " <call id=" + ele.getAttributeValue("id")
                    + " .../>");
            child = new CallDef();
            child.init(ele);
        } else {
            // Any other element name under a container aborts the whole load, with that name in
            // the message.
            throw new InitException("元素["+eleName+"]无法识别");
        }
        child.setContainerDef(containerDef);
        return child;
    }
}
