/*
 * Models a condition element: a container of child definitions governed by either a cond
 * expression or a Cond class. It works in three stages. init builds child definitions recursively
 * through ChildDefFactory, with this object as their container. handleCondition, reached through
 * handleChild, checks the cond/class choice and replaces each child with its handled form.
 * traverse flattens the children's own traverse results and rejects duplicate part names. Group
 * and part definitions are not held here but fetched from the parent container, and getChildConfig
 * wraps the object in ApplicationCondConfig.
 */
package com.dallanex.platform2.config.service;

import com.dallanex.platform2.controller.LogManager;
import com.dallanex.platform2.exception.InitException;
import com.dallanex.platform2.loader.LoaderUtil;
import com.dallanex.platform2.service.chain.ChildConfig;
import com.dallanex.platform2.service.cond.ApplicationCondConfig;
import com.dallanex.platform2.service.cond.Cond;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.jdom.Element;

/**
 * 代表service/config.xml文件中的xml元素condition的bean。
 * 
 */
public class ConditionDef implements ChildDef, ContainerDef, Serializable, Cloneable{

    private static final long serialVersionUID = -5880467705872441425L;
    /**
     * condition的id属性
     */
    String id;

    /**
     * condition的cond属性
     */
    String cond;

    /**
     * condition的class属性
     */
    String clazz;

    /**
     * condition元素下的子元素列表，列表的元素类型是ChildDef。
     */
    List<ChildDef> children;

    /**
     * condition的父容器
     */
    private ContainerDef containerDef;

    /**
     * 日志记录对象
     */
    private static transient Log log =
        LogManager.getInstance().getLog_init();

    /**
     * @return condition的id属性
     */
    public String getId() {
        return id;
    }

    /**
     * @param id condition的id属性
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * @return condition的子元素列表
     */
    public List getChildren() {
        return children;
    }

    /**
     * @param children condition的子元素列表
     */
    public void setChildren(List children) {
        this.children = children;
    }

    /**
     * @return condition的class属性
     */
    public String getClazz() {
        return clazz;
    }

    /**
     * @param clazz condition的class属性
     */
    public void setClazz(String clazz) {
        this.clazz = clazz;
    }

    /**
     * @return condition的cond属性
     */
    public String getCond() {
        return cond;
    }

    /**
     * @param cond condition的cond属性
     */
    public void setCond(String cond) {
        this.cond = cond;
    }
    /**
     * 实现对象克隆
     * @return Object 原子对象的副本
     * @throws CloneNotSupportedException
     */
    protected Object clone() throws CloneNotSupportedException {
        // Object.clone copies fields shallowly, so the copy shares the children list and the
        // parent container with the original.
        return super.clone();
    }
    /**
     * @see com.dallanex.platform2.config.service.ChildDef#init(org.jdom.Element)
     *
     * @param ele 指定的Element元素
     * @throws InitException 初始化异常
     */
    public void init(Element ele) throws InitException {

        String id = ele.getAttributeValue("id");
        // The check runs on the raw value; the id is trimmed and stored only after all children
        // have been built.
        if (null == id || "".equals(id)) {
            throw new InitException("condition元素的id属性必须填写");
        }

        // Each child element becomes a ChildDef with this object as its container; an unrecognized
        // element name makes the factory throw, which aborts this condition.
        List<Element> children = ele.getChildren();
        for (int i = 0; i < children.size(); i++) {
            ChildDef childDef =
                ChildDefFactory.createChildDef(children.get(i), this);
            // The list stays null when the element has no children; handleCondition then refuses
            // the condition.
            if (null == this.children) {
                this.children = new ArrayList<ChildDef>();
            }
            this.children.add(childDef);
        }

        this.setId(id.trim());
        // cond and class are stored as read, possibly null or empty; they are validated later in
        // handleCondition, not here.
        this.setCond(ele.getAttributeValue("cond"));
        this.setClazz(ele.getAttributeValue("class"));
    }
    /**
     * 验证本condition元素的cond与class属性，并处理其子元素
     * @throws InitException
     * @return 处理后的本condition
     */
    public ConditionDef handleCondition() throws InitException {
        String cond = this.getCond();
        String clazz = this.getClazz();

        boolean emptyCond = null == cond || ("").equals(cond);
        boolean emptyClass = null == clazz || ("").equals(clazz);
        // cond set with class missing or empty selects expression mode, and class set with cond
        // missing or empty selects class mode; both present or both absent throws.
        boolean isAllEmpty = emptyCond && emptyClass;
        boolean isAllFull = !emptyCond && !emptyClass;

        //两个属性不能同时为空或者同时不为空
        if (isAllEmpty) {
            throw new InitException("condition元素的cond和class"
                    + "属性至少要配置一项");
        } else if (isAllFull) {
            throw new InitException("condition元素的cond和class"
                    + "属性不能同时配置");
        }

        if (emptyCond) { //判断是属于类判断方式还是表达式计算方式
            //使用类判断方式，检测class值是否合法
            log.debug("\u2523\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501"
                    + " <condition id="+this.getId()
                    +" .../>由"
                    +"[class:"+clazz+"]"
                    +"决定");

            // Only class mode is verified at this point; the text of a cond expression is not
            // checked at this stage.
            checkCondClassTrueAndValid(this.getId(), clazz);
        } else {
            //使用表达式计算的方式
            log.debug("\u2523\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501"
                   + " <condition id="+this.getId()
                   +" .../>由"
                   +"[cond:"+cond+"]"
                   +"决定");
        }
        if (null == children) {
            throw new InitException("<condition id="+this.getId()+"/>元素至少要配置一个子元素");
        }
        // A new list is built in the original order from each child's handleChild result, because
        // a child may return a different object than itself.
        List ch = new ArrayList();
        for (int i=0; i<children.size(); i++) {
            ChildDef childDef = children.get(i);
            ChildDef child = childDef.handleChild();
            ch.add(i, child);
        }
        children = ch;
        return this;
    }

    /**
     * 检查该cond类是否存在，是否有默认构造器，是否可以实例化，是否是预期的类型。
     * @param id  condition的ID属性
     * @param clazzStr  cond判断类的全名
     * @throws InitException  如果该类不存在、无法实例化、无法访问或不是Cond的实现，抛出InitException异常
     */
    static void checkCondClassTrueAndValid(String id, String clazzStr)
            throws InitException {
        try {
            // A trial instance is created to prove the class has an accessible no-argument
            // constructor and implements Cond, then destroyed at once; it is not kept.
            Class clazz = LoaderUtil.load(clazzStr);
            // Exceptions thrown by the Cond constructor itself are not among the four caught types
            // and are not translated into InitException.
            Cond cond = (Cond) clazz.newInstance();
            cond.destroy();
            cond = null;
        } catch (ClassNotFoundException e) {
            throw new InitException(
                    "<condition id="+id
                    +"/>元素的class配置错误：类不存在。\n"
                      + e.getMessage());
        } catch (InstantiationException e) {
            throw new InitException(
                    "<condition id="+id
                    +"/>元素的class配置错误：无法实例化。\n"
                      + e.getMessage());
        } catch (IllegalAccessException e) {
            throw new InitException(
                    "<condition id="+id
                    +"/>元素的class配置错误：访问非法。\n"
                      + e.getMessage());
        } catch (ClassCastException e) {
            throw new InitException(
                    "<condition id="+id
                    +"/>元素的class配置错误：不是"
                    +"com.dallanex.platform2.service.Cond"
                    +"接口的实现。\n"
                      + e.getMessage());
        }
    }

    /**
     * @see com.dallanex.platform2.config.service.ChildDef#handleChild()
     */
    public ChildDef handleChild() throws InitException {
        // Because this only delegates, a nested condition is validated when its parent condition
        // handles its own children.
        return this.handleCondition();
    }

	@SuppressWarnings("unchecked")
	@Override
	public boolean equals(Object obj) {
		ConditionDef conditionDef = null;
		if (!(obj instanceof ConditionDef)) {
			return false;
		} else {
			conditionDef = (ConditionDef) obj;
			boolean propertiesNoChild = false;
			// Ids must match. In addition, if this condition has no class the cond values must be
			// equal, or if it has no cond the class values must be equal.
			if (this.id.equals(conditionDef.getId())
					&& (((this.clazz == null) && (this.cond
							.equals(conditionDef.getCond()))) || ((this.cond == null) && (this.clazz
							.equals(conditionDef.getClazz()))))) {
				propertiesNoChild = true;
			}
			// List.equals compares children with their own equals, so CallDef entries match by id
			// and nested conditions are compared recursively.
			if (propertiesNoChild
					&& this.getChildren().equals(conditionDef.getChildren())) {
				return true;
			}
			return false;
		}
	}
    
	/**
	 * 
	 * @param target 指定的列表
	 * @param refIdChain 用于验证ref
	 * @throws com.dallanex.platform2.exception.InitException 验证过程中可能抛出
     */
	@Override
	public void traverse(List target, List refIdChain)
			throws InitException {
		List cList = getChildren();

		//该列表用于condition的children的合并
		List newChildren = new ArrayList();

		//假定condition的children都是part或者另一个condition
		//调用children的traverse函数分别做后续处理
		for(int i=0; i<cList.size(); i++) {
			// Each child writes into a fresh list, so one child may contribute zero or more
			// entries, which are appended in child order.
			List innerConObj = new ArrayList();

			//如果是另一个condition，则里面的obj元素是一个ConditionDef
			//如果是part，则obj元素仍是一个PartDef
			ChildDef childDef = (ChildDef)cList.get(i);
			childDef.traverse(innerConObj, refIdChain);

			//把处理后的子元素列表加进列表里
			newChildren.addAll(innerConObj);
		}

		//把处理后的子元素列表加进列表里后，需要验证最终的列表中
		//是否有同名的part，如果有，则抛出异常
		List tmpList = new ArrayList();
		for(int i=0; i<newChildren.size(); i++) {
			Object child = newChildren.get(i);
			// The class must be exactly PartDef or PartDefineDef. Nested ConditionDef entries are
			// skipped, so a part name inside an inner condition is not compared with names at this
			// level.
			if(PartDef.class.equals(
					child.getClass())
					||PartDefineDef.class.equals(
							child.getClass())) {
				String name = ((PartDef)child).getName();
				// For example, two part entries at this level both named "A" throw on the second
				// one.
				if(tmpList.contains(name)) {
					throw new InitException(
							"name为["+name+"]的part"
							+"元素重复配置");
				} else {
					tmpList.add(name);
				}
			}
		}

		//将最终处理完成的列表赋给该condition
		setChildren(newChildren);
		// The children are replaced by the flattened list before the condition adds itself to
		// target, so the parent receives this single object rather than its children.
		target.add(this);
	}


    /**
     * @see com.dallanex.platform2.config.service.ChildDef#setContainerDef
     * (com.dallanex.platform2.config.service.ContainerDef)
     */
    public void setContainerDef(ContainerDef containerDef) {
        this.containerDef = containerDef;
    }

    /**
     * @see com.dallanex.platform2.config.service.ContainerDef#getGroupDefines()
     */
    public List<GroupDefineDef> getGroupDefines() {
        // This delegates to the parent, so setContainerDef must have run first; ChildDefFactory
        // sets it right after init.
        return containerDef.getGroupDefines();
    }

    /**
     * @see com.dallanex.platform2.config.service.ContainerDef#getPartDefines()
     */
    public List<PartDefineDef> getPartDefines() {
        return containerDef.getPartDefines();
    }
    /**
     * @see com.dallanex.platform2.config.service.ChildDef#getChildConfig()
     */
    public ChildConfig getChildConfig() throws Exception {
        return new ApplicationCondConfig(this);
    }
}
