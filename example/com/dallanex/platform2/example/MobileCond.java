package com.dallanex.platform2.example;

import com.dallanex.platform2.controller.DataContext;
import com.dallanex.platform2.service.ComponentConfig;
import com.dallanex.platform2.service.cond.Cond;

/**
 * Example condition: holds for a request with a mobile number.
 */
public class MobileCond implements Cond {
	public boolean judge(DataContext dc) {
		// Presence is enough here; the number's format is not checked.
		return dc.get("mobile") != null;
	}

	public void init(ComponentConfig config) {
	}

	public void destroy() {
	}
}
