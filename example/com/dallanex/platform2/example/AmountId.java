package com.dallanex.platform2.example;

import com.dallanex.platform2.controller.DataContext;
import com.dallanex.platform2.service.ComponentConfig;
import com.dallanex.platform2.service.ID;
import com.dallanex.platform2.service.IDWidget;

import java.util.HashMap;
import java.util.Map;

/**
 * Example flow id: the "big" flow for an amount of 1000 or more, else "small"; an amount that
 * is not a number is refused with 1003.
 */
public class AmountId implements ID {
	public IDWidget getId(Map<Object, Object> request) {
		try {
			// A missing amt becomes the text "null", which parseLong refuses, so it also answers
			// 1003.
			long amt = Long.parseLong(String.valueOf(request.get("amt")));
			Map<String, String> data = new HashMap<String, String>();
			// The amount times 100, as text: amt=12 gives "1200".
			data.put("amtFen", String.valueOf(amt * 100));
			// 1000 itself already takes the "big" flow.
			return new IDWidget(DataContext.CODE_SUCC, amt >= 1000 ? "big" : "small", data);
		} catch (NumberFormatException e) {
			return new IDWidget("1003", null, null);
		}
	}

	public void init(ComponentConfig config) {
	}

	public void destroy() {
	}
}
