/*
 * Contract for a pluggable condition class that decides from a DataContext whether it holds.
 */
package com.dallanex.platform2.service.cond;

import com.dallanex.platform2.controller.DataContext;
import com.dallanex.platform2.service.Component;

public interface Cond extends Component {

	/**
	 * 判断条件是否成立
	 * @return
	 */
	boolean judge(DataContext dc);

}
