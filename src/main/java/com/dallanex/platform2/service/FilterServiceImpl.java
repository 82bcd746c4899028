/*
 * Runs the filter chain on each context from the filter queue. Contexts that pass go to the
 * service queue, and those that fail or throw are answered at once.
 */
package com.dallanex.platform2.service;

import com.dallanex.platform2.controller.DataContext;
import com.dallanex.platform2.controller.Wrapper;
import com.dallanex.platform2.service.chain.ApplicationFilterChainFactory;

/**
 * 过滤服务线程</p>
 * 全包括：从过滤相关队列中提要。<br>
 */
public class FilterServiceImpl extends AbstractRunnableService {
	
	/**
	 * Built on first use and reused for later contexts; clear() drops it so that the next call
	 * rebuilds it from the factory.
	 */
	Chain filterChain;
	public FilterServiceImpl(String name,Wrapper wrapper) {
		super(name,wrapper);
		this.log = wrapper.getLog_filter();
		this.queue = this.wrapper.getFilterQueue();
	}
	
	public void service(Object currentObj) throws Exception	{
		DataContext dc = (DataContext) currentObj;
		log.info("==============Filter START=================");
		if(filterChain==null){
			filterChain = ApplicationFilterChainFactory.getInstance().createFilterChain(wrapper);
		}
		
		// A chain failure answers the caller with 9999, and the pass check below is skipped.
		try {
			// release in finally runs after success and failure alike, and on failure it runs
			// before the early return completes.
			filterChain.doChain(dc);
		}catch (Throwable e) {
			log.error(e.getMessage(), e);
			dc.getOut().put("retCode", DataContext.CODE_EXCEPTION);
			dc.getOut().put("Memo", e.getMessage());
			dc.getOut().setThrowable(e);
			response(dc,null,"filter-Throwable");
			return;
		}finally{
			/** 回收资源： 销毁过滤链上过的filter */
			filterChain.release();
		}
		
		// A context that fails the filters is answered here.
		if(dc.isFilterPass()){
			/** 过滤通过：放进服务队列*/
			log.info("√ 过滤通过");
			// A passing context is not answered here; BusiServiceImpl takes it from the service
			// queue and replies later.
			wrapper.getServiceQueue().push(dc);
		}else{
			/** 过滤未通过：出错响应*/
			log.info("× 过滤未通过，直接响应。");
			response(dc,null,"filter-Fail");
		}
		
		log.info("==============Filter  END=================");
	}

	@Override
	public void onTerminate() {		
		wrapper.getThreadManager().addFilterThread(1);
	}

	@Override
	public void clear() {
		filterChain = null;
	}

}
