package com.dallanex.platform2.service.filter;

import com.dallanex.platform2.controller.DataContext;
import com.dallanex.platform2.service.Chain;
import com.dallanex.platform2.service.Component;
import com.dallanex.platform2.service.chain.ChainException;

/**
 * 执行业务处理的接口
 */
public interface Filter extends Component {
	/**
	 * 执行业务处理，用于链路回调方式
	 * 
	 * @param dc
	 * @param chain
	 */
	public void doFilter(DataContext dc, Chain chain) throws ChainException;
}
