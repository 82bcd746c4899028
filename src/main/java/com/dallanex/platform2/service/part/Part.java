package com.dallanex.platform2.service.part;

import com.dallanex.platform2.controller.DataContext;
import com.dallanex.platform2.service.Chain;
import com.dallanex.platform2.service.Component;
import com.dallanex.platform2.service.chain.ChainException;

/**
 * 业务组件实现
 * 由编程者实现，通过内部活动来完成app要求的处理
 */
public interface Part extends Component {
	/**
	 * 业务组件的业务处理方法
	 * @param dc 数据上下文
	 * @param chain 子链
	 * @throws ChainException 业务异常
	 */
	void doPart(DataContext dc, Chain chain) throws ChainException;

}
