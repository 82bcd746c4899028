package com.dallanex.platform2.config.service;

import java.util.List;

/**
 * 代表xml元素service、condition的bean。
 * @suppress AllDocumentedType
 * 
 */
public interface ContainerDef {

    /**
     * 返回本容器的GroupDefineDef组成的列表
     *
     * @return 包含的Group列表
     */
    public List<GroupDefineDef> getGroupDefines();

    /**
     * 返回本容器的PartDefineDef组成的列表
     *
     * @return 包含的Part列表
     */
    public List<PartDefineDef> getPartDefines();
}
