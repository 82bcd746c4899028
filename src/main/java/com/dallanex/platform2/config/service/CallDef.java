/*
 * Represents a call element that points at another service by id. init reads and normalizes the
 * id, traverse confirms the target exists in ServiceLoader.services and adds this object to the
 * result list, and getChildConfig turns it into an ApplicationCallConfig. handleChild needs no
 * processing and returns the same object.
 */
package com.dallanex.platform2.config.service;

import com.dallanex.platform2.exception.InitException;
import com.dallanex.platform2.service.call.ApplicationCallConfig;
import com.dallanex.platform2.service.chain.ChildConfig;

import java.io.Serializable;
import java.util.List;

import org.jdom.Element;

/**
 * 代表service/config.xml文件中的xml元素call的bean。
 * 
 */
public class CallDef implements ChildDef, Serializable {

    private static final long serialVersionUID = -2947519711336872492L;
    /**
     * 调用的服务的id
     */
    String id;
    /**
     * 父定义，用于执行时得到所用的part、group等信息
     */
    private ContainerDef containerDef;
    /**
     * @return 调用的服务的id
     */
    public String getId() {
        return id;
    }

    /**
     * @param id 调用的服务的id
     */
    public void setId(String id) {
        this.id = id;
    }
    
    /**
     * @see com.dallanex.platform2.config.service.ChildDef#handleChild()
     */
    public ChildDef handleChild() {
        return this;
    }
	@SuppressWarnings("unchecked")
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		} else if (!(obj instanceof CallDef)) {
			return false;
		} else {
			CallDef callDef = (CallDef) obj;
			// Equality depends on id alone, so two calls to the same service are equal whatever
			// their parent container; ConditionDef compares its child lists with this method.
			if (this.id.equals(callDef.getId())) {
				return true;
			} else {
				return false;
			}
		}
	}
    
    public void traverse(List target, List refIdChain)
    throws InitException {
        // The lookup uses the id in the form produced by init, not the raw attribute text.
        if(!ServiceLoader.services.containsKey(getId())){
            throw new InitException("被call的service["+getId()+"]不存在");
        }
        target.add(this);
    }
    /**
     * @see com.dallanex.platform2.config.service.ChildDef#init(org.jdom.Element)
     * @param element jdom的Element对象
     * @throws InitException 初始化异常
     */
    public void init(Element element) throws InitException {
        String id = element.getAttributeValue("id");
        // The emptiness check sees the raw attribute value; trimming and upper-casing happen only
        // afterwards.
        if (null == id || "".equals(id)) {
            throw new InitException("call元素的id属性必须填写");
        }
        // For example, " svcA " is stored as "SVCA"; equals and the service lookup in traverse
        // both compare ids in this form.
        this.setId(id.trim().toUpperCase());
    }
    /**
     * @see com.dallanex.platform2.config.service.ChildDef#setContainerDef(
     * com.dallanex.platform2.config.service.ContainerDef)
     */
    public void setContainerDef(ContainerDef containerDef) {
        this.containerDef = containerDef;
    }
    /**
     * @see com.dallanex.platform2.config.service.ChildDef#getChildConfig()
     */
    public ChildConfig getChildConfig() throws Exception {
        return new ApplicationCallConfig(this);
        
    }
}
