/*
 * Builds and prepares the model of one <service> configuration element read through JDOM. init
 * copies the id, open and accessTypes attributes and builds the child part-define, group-define,
 * flowId and flow definitions. It rejects a missing id, duplicate names or ids, and any number of
 * flowId children other than one. handleService then checks and normalizes these raw values and
 * asks each child definition to process itself. replaceService afterwards resolves references
 * inside the local groups and flows. The calls must come in this order, because handleService uses
 * the flowId and flows that init creates and replaceService walks the index maps that init fills.
 */
package com.dallanex.platform2.config.service;

import com.dallanex.platform2.controller.DataContext;
import com.dallanex.platform2.controller.LogManager;
import com.dallanex.platform2.exception.InitException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.jdom.Element;

/**
 * 描述<service/>的java类.
 */
public class ServiceDef implements Serializable {
    private static final long serialVersionUID = -7230077665747144109L;

    /**
     * Raw id attribute; handleService checks its characters and replaces it with its uppercase
     * form.
     */
    String id;

    /**
     * Raw open attribute text; openBool holds its parsed value.
     */
    String open;
    
    /**
     * Raw comma-separated accessTypes attribute; accessTypeList holds the parsed codes.
     */
    String accessTypes;
    
    List accessTypeList;

    /**
     * Stays false until handleService parses open, so it is meaningful only after that call.
     */
    boolean openBool;

    List partDefines;

    List groupDefines;

    FlowIdDef flowId;

    /**
     * Maps each flow's id attribute to its FlowDef; handleService requires at least one entry.
     */
    Map flows;

    /**
     * 同时指向上级ServicesDef类
     */
    private ServicesDef servicesDef;

    /**
     * Index of part-defines by name, used to reject duplicates; created lazily, so it stays null
     * when the service has no part-define children.
     */
    private Map<String, PartDefineDef> idToPartDefine;

    /**
     * Index of group-defines by id; besides the duplicate check, replaceService walks these
     * entries. Null when there are no group-define children.
     */
    private Map<String, GroupDefineDef> idToGroupDefine;

    /**
     * Static, so it is shared by all instances and is not written when an instance is serialized.
     */
    private static transient Log log = LogManager.getInstance()
            .getLog_init();

    public FlowIdDef getFlowId() {
        return flowId;
    }

    public void setFlowId(FlowIdDef flowId) {
        this.flowId = flowId;
    }

    public List getGroupDefines() {
        return groupDefines;
    }

    public void setGroupDefines(List groupDefines) {
        this.groupDefines = groupDefines;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOpen() {
        return open;
    }

    public void setOpen(String open) {
        this.open = open;
    }

    public List getPartDefines() {
        return partDefines;
    }

    public void setPartDefines(List partDefines) {
        this.partDefines = partDefines;
    }

    public boolean isOpenBool() {
        return openBool;
    }

    public void setOpenBool(boolean openBool) {
        this.openBool = openBool;
    }

	public Map getFlows() {
        return flows;
    }

    public void setFlows(Map flows) {
        this.flows = flows;
    }

	public List getAccessTypeList() {
		return accessTypeList;
	}

	public void setAccessTypeList(List accessTypeList) {
		this.accessTypeList = accessTypeList;
	}

	public String getAccessTypes() {
		return accessTypes;
	}

	public void setAccessTypes(String accessTypes) {
		this.accessTypes = accessTypes;
	}

	
	protected void init(Element ele) throws InitException {
		String id = ele.getAttributeValue("id");
		// The id is checked before any child is read, so a service without an id fails before its
		// children are parsed.
		if (id == null || "".equals(id)) {
			throw new InitException("service元素的id属性必须填写");
		}
        setId(ele.getAttributeValue("id"));
        setOpen(ele.getAttributeValue("open"));
		setAccessTypes(ele.getAttributeValue("accessTypes"));
		log.debug("┣━━━━━━ a.本地<part-define>集合");
		setPartDefines(createPartDefineList(ele));
		log.debug("┣━━━━━━ b.本地<group-define>集合");
		setGroupDefines(createGroupDefineList(ele));
		log.debug("┣━━━━━━ c.<flowId>元素");
		List flowIds = ele.getChildren("flowId");
		// Exactly one flowId child is accepted: none, or two or more, throws with different
		// messages, and flows are built only after flowId succeeds.
		if(flowIds == null || flowIds.size()==0){
			throw new InitException("没找到FlowId元素，这个元素必须要配置，且仅能配置一个");
		}else if(flowIds.size()!=1){
			throw new InitException("FlowId元素仅能配置一个");
		}else{
			FlowIdDef flowIdDef = new FlowIdDef();
			flowIdDef.init((Element) flowIds.get(0));
			flowIdDef.setServiceDef(this);
	        setFlowId(flowIdDef);
	        log.debug("┣━━━━━━ d.<flow>集合");
			setFlows(createFlowList(ele));
		}	
	}

    /**
     * Keys are the id attributes as written, before any uppercasing. A second flow with the same
     * id throws; two flows without an id both map to the null key, so the second also counts as a
     * duplicate. No flow children give an empty map here; the minimum of one flow is enforced only
     * in handleService.
     */
    protected Map createFlowList(Element ele) throws InitException {
        List tmp = ele.getChildren("flow");
        Map flows = new HashMap();
        for (int i = 0; i < tmp.size(); i++) {
            Element tmpEle = (Element) tmp.get(i);
            String id = tmpEle.getAttributeValue("id");
            log.debug("┣━━━━━━━━━ 读取<flow id=" + id + ">元素");
            if (flows.containsKey(id)) {
                throw new InitException("ID为[" + id + "]的flow元素重复配置");
            }
            FlowDef flowDef = new FlowDef();
            // The back reference to this service is set on each flow before its init runs.
            flowDef.setServiceDef(this);
            flowDef.init(tmpEle);
            flows.put(id, flowDef);
        }
        return flows;
    }

    /**
     * Duplicates are detected by the name PartDefineDef reports after its own init, so a clash is
     * found only after the second element is parsed. These children get no back reference to the
     * service.
     */
    protected List createPartDefineList(Element ele) throws InitException {
        List tmp = ele.getChildren("part-define");
        List partDefines = new ArrayList();
        for (int i = 0; i < tmp.size(); i++) {
            Element tmpEle = (Element) tmp.get(i);
            log.debug("┣━━━━━━━━━ <part-define name=" + tmpEle.getAttributeValue("name") + ">");
            PartDefineDef partDefineDef = new PartDefineDef();
            partDefineDef.init(tmpEle);
            if (idToPartDefine == null) {
                idToPartDefine = new HashMap();
            }
            if (idToPartDefine.containsKey(partDefineDef.getName())) {
                String mes = "name为[" + partDefineDef.getName() + "]的<part-define/>元素重复配置";
                throw new InitException(mes);
            }
            partDefines.add(partDefineDef);
            idToPartDefine.put(partDefineDef.getName(), partDefineDef);
        }

        return partDefines;
    }

    protected List createGroupDefineList(Element ele) throws InitException {
        List tmp = ele.getChildren("group-define");
        List groupDefines = new ArrayList();
        for (int i = 0; i < tmp.size(); i++) {
            Element tmpEle = (Element) tmp.get(i);
            log.debug("┣━━━━━━━━━ <group-define name=" + tmpEle.getAttributeValue("id") + ">");
            GroupDefineDef groupDefineDef = new GroupDefineDef();
            groupDefineDef.init(tmpEle);

            if (idToGroupDefine == null) {
                idToGroupDefine = new HashMap();
            }
            // The duplicate key is the id reported by the parsed GroupDefineDef; the back
            // reference is set only after this check passes.
            if (idToGroupDefine.containsKey(groupDefineDef.getId())) {
                String mes = "id为[" + groupDefineDef.getId()
                        + "]的<group-define/>元素重复配置";
                throw new InitException(mes);
            }
            groupDefineDef.setServiceDef(this);
            groupDefines.add(groupDefineDef);
            idToGroupDefine.put(groupDefineDef.getId(), groupDefineDef);
        }
        
        return groupDefines;
    }


    /**
     * id and flows are compared directly. open, accessTypes, partDefines, groupDefines and flowId
     * are compared only when this object's value is non-null; a null here matches any value on the
     * other side.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof ServiceDef)) {
            return false;
        }

        ServiceDef serviceDef = (ServiceDef) obj;
        if (!this.id.equals(serviceDef.getId())) {
            return false;
        }
        //检查用户设置的开关
        if (this.open != null ? !this.open.equals(serviceDef.getOpen())
                : false) {
            return false;
        }
        if (this.accessTypes != null ? !this.accessTypes.equals(serviceDef
				.getAccessTypes()) : false) {
			return false;
		}
        if (this.openBool != serviceDef.openBool) {
            return false;
        }
        if (this.partDefines != null ? !this.partDefines
                .equals(serviceDef.getPartDefines()) : false) {
            return false;
        }


        if (this.groupDefines != null ? !this.groupDefines
                .equals(serviceDef.getGroupDefines()) : false) {
            return false;
        }
        
        if (this.flowId != null ? !this.flowId
                .equals(serviceDef.getFlowId()) : false) {
            return false;
        }

        if (!this.flows.equals(serviceDef.getFlows())) {
            return false;
        }
        return true;
    }

    /**********************************
     * 处理数据
     * 
     **********************************/
    public ServiceDef handleService() throws InitException {
        // Normalizes this object in place and returns it. For example, id "query_1" passes the
        // format check and becomes "QUERY_1", while "query.1" throws.
        String id = this.getId();
        if (!checkIDFmt(id)) {
            String mes = "<service id=" + id + "/>元素,ID不符合要求（ID由英文字母大小写、数字、下划线、减号组成）";
            throw new InitException(mes);
        }
        id = id.toUpperCase();
        this.setId(id);
        boolean open = ServiceDef.getAttr_Open(this.getOpen());
        this.setOpenBool(open);
        List accessTypes = ServiceDef.getAttr_AccessTypes(this.getAccessTypes());
        this.setAccessTypeList(accessTypes);
        // 处理part-define们
        List partDefines = this.getPartDefines();
        partDefines = handlePartDefines(partDefines);
        this.setPartDefines(partDefines);

        // 处理group-define们
        List groupDefines = this.getGroupDefines();
        groupDefines = handleGroupDefines(groupDefines);
        this.setGroupDefines(groupDefines);
        // init always stores lists, so both are normally non-null; the guard matters only if the
        // setters replaced them with null.
        if (partDefines != null && groupDefines != null) {
            log.debug("┣━━━━━━ id=" + id + ",open=" + open + ",PartDef="
                    + partDefines.size() + ",GrpDef=" + groupDefines.size());
        }


        // 再者，处理其下的flowId 子元素
        FlowIdDef flowId = this.getFlowId();
        // The result of handleFlowId replaces the stored flowId. A non-empty class attribute
        // selects the first debug message; otherwise depends is reported.
        flowId = flowId.handleFlowId();
        if (flowId.getClazz() != null && !"".equals(flowId.getClazz())) {
            log.debug("┣━━━━━━ <flowId>由[class=" + flowId.getClazz() + "]属性确定");
        } else {
            log
                    .debug("┣━━━━━━ <flowId>由[depends=" + flowId.getDepends()
                            + "]属性确定");
        }
        this.setFlowId(flowId);

        // 最后，处理其下的flow子元素
        Map flows = this.getFlows();
        log.debug("┣━━━━━━ <flow>集合:共配置" + flows.keySet().size() + "个flow");
        // A map built by init is never null, so only its size is checked here.
        if (flows.keySet().size() <= 0) {
            throw new InitException("没找到flow元素，至少需要一个flow元素");
        }
        // Putting a value back under a key the map already holds is not a structural change to a
        // HashMap, so replacing each flow while iterating keySet does not raise
        // ConcurrentModificationException.
        Iterator iter = flows.keySet().iterator();
        while (iter.hasNext()) {
            Object key = iter.next();
            FlowDef flow = (FlowDef) flows.get(key);
            flow = flow.handleFlow();
            flows.put(key, flow);
        }

        this.setFlows(flows);
        return this;
    }

    static boolean checkIDFmt(String name) {
        if (name == null || "".equals(name)) {
            return false;
        }
        // matches() requires the whole string to fit the class: letters, digits, underscore and
        // hyphen. "Order-01_a" passes and "order 1" fails on the space. The explicit null and
        // empty check is needed because * alone would accept an empty string.
        Pattern pattern = Pattern.compile("[a-zA-Z0-9_-]*");

        return pattern.matcher(name).matches();
    }

    static boolean getAttr_Open(String open) throws InitException {
        if (open == null || "".equals(open)) {
            return true;
        }
        // Comparison is trimmed and case-insensitive. TRUE, T and Y give true, FALSE, F and N give
        // false, and a missing or empty attribute means open. " y " gives true, and "yes" throws.
        if ("TRUE".equals(open.trim().toUpperCase())) {
            return true;
        }
        if ("FALSE".equals(open.trim().toUpperCase())) {
            return false;
        }
        if ("T".equals(open.trim().toUpperCase())) {
            return true;
        }
        if ("F".equals(open.trim().toUpperCase())) {
            return false;
        }
        if ("Y".equals(open.trim().toUpperCase())) {
            return true;
        }
        if ("N".equals(open.trim().toUpperCase())) {
            return false;
        }
        throw new InitException("open属性为[" + open
                + "]配置错误，请选择[TRUE][FALSE][Y][N][T][F]填写，或不配置open属性");

    }
    
    static List getAttr_AccessTypes(String accessTypes) throws  InitException{
    	// Leading commas are stripped first, so ",,," becomes empty and yields the full default
    	// list of ten access types.
    	accessTypes = getRidOfStartComma(accessTypes);
    	
    	List tmpList = new ArrayList();
    	if (accessTypes == null || "".equals(accessTypes)) {
    		tmpList.add(DataContext.ACCESSTYPE_SMS);
    		tmpList.add(DataContext.ACCESSTYPE_WAP);
    		tmpList.add(DataContext.ACCESSTYPE_WEB);
    		tmpList.add(DataContext.ACCESSTYPE_IVR);
    		tmpList.add(DataContext.ACCESSTYPE_STK);
    		tmpList.add(DataContext.ACCESSTYPE_GPRS);
    		tmpList.add(DataContext.ACCESSTYPE_USSD);
    		tmpList.add(DataContext.ACCESSTYPE_POS);
    		tmpList.add(DataContext.ACCESSTYPE_ORG);
    		tmpList.add(DataContext.ACCESSTYPE_CHANNEL);
			return tmpList;
		}else{
			// Each item is trimmed and uppercased and must pass DataContext.isLegalAccessType; the
			// first illegal item throws, quoting the whole attribute. ",m, w" gives ["M","W"] when
			// both are legal. String.split drops trailing empty items, so "M," behaves like "M",
			// and duplicates such as "M,M" are kept.
			String[] ats = accessTypes.split(",");
			for (int i = 0; i < ats.length; i++) {
				String type = ats[i].trim().toUpperCase();
				if (DataContext.isLegalAccessType(type)) {
					tmpList.add(type);
				}else{
					StringBuffer sb = new StringBuffer();
					sb.append("accessTypes属性[");
					sb.append(accessTypes);
					sb.append("]配置错误，接入方式用单字母表示，不同的接入方式之间用逗号分隔");
					sb.append("（M -- sms, Q -- wap, W -- web, V -- ivr,");
					sb.append(" T -- 来自STK卡中的请求, G -- GPRS/KJAVA, U -- USSD, P -- Pos机, B -- 组织）");
					throw new InitException(sb.toString());
					
				}
			}
			return tmpList;
		}
    }
    /**
     * Removes commas only at the very start, one per recursive call. A leading space stops it, so
     * " ,M" is returned unchanged. Null and empty are returned as they are.
     */
    static String getRidOfStartComma(String source){
    	if (source == null || source.length() == 0) {
			return source;
		}
    	if (source.charAt(0) == ',') {
			return getRidOfStartComma(source.substring(1));
		}else{
			return source;
		}
    }
    /**
     * Replaces each element in place with what its handlePartDefine returns, so the caller gets
     * the same list object back; null passes through untouched.
     */
    static List handlePartDefines(List list) throws InitException {
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                PartDefineDef tmp = (PartDefineDef) list.get(i);
                list.set(i, tmp.handlePartDefine());
            }
        }
        return list;
    }

    /**
     * Same in-place replacement for group-defines, each swapped for the result of its
     * handleGroupDefine.
     */
    static List handleGroupDefines(List list) throws InitException {
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                GroupDefineDef tmp = (GroupDefineDef) list.get(i);
                list.set(i, tmp.handleGroupDefine());
            }
        }
        return list;
    }

    /********************************
     * 处理纵向依赖关系，只处理本地
     * 
     ********************************/

    protected void replaceService() throws InitException {
        // 先处理本地group
        log.debug("┣━━━━━━ 替换本地group中的ref");
        // Works on the objects indexed during init, not on the groupDefines list. Each group's
        // replaceRef starts from a fresh empty list, and putting an existing key back does not
        // change the map's structure.
        if (this.idToGroupDefine != null) {
            for (String key : this.idToGroupDefine.keySet()) {
            	log.debug("┣━━━━━━━━━━━━ 正在替换组对象：" + key);
            	GroupDefineDef gDef = this.idToGroupDefine.get(key);
            	gDef.replaceRef(new ArrayList());
            	this.idToGroupDefine.put(key, gDef);
            }
        }
        // 再处理本地flow
        log.debug("┣━━━━━━ 替换flow中的ref");
        // Flows are handled after the local groups.
        Map localFlows = this.getFlows();
        replaceFlow(localFlows);
        this.setFlows(localFlows);
    }

    private void replaceFlow(Map targetFlows) throws InitException {
        Iterator iter = targetFlows.keySet().iterator();
        while (iter.hasNext()) {
            Object key = iter.next();
            FlowDef fDef = (FlowDef) targetFlows.get(key);
            // Each flow gets its own empty refIdChain, so entries gathered for one flow never
            // carry into the next.
            List refIdChain = new ArrayList();
            fDef.replaceRef(refIdChain);
            targetFlows.put(key, fDef);
        }
    }

    /**
     * Back reference to the parent; these package-private accessors are reachable only from this
     * package.
     */
    ServicesDef getServicesDef() {
        return servicesDef;
    }

    void setServicesDef(ServicesDef servicesDef) {
        this.servicesDef = servicesDef;
    }

}
