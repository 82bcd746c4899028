/*
 * Stops the flow unless dc's retCode equals CODE_SUCC: a blank code raises a business exception
 * with CODE_EXCEPTION, and any other code is raised as itself.
 */
package com.dallanex.platform2.service.part;

import com.dallanex.platform2.controller.DataContext;
import com.dallanex.platform2.service.Chain;

public class StopFlowByRetCode extends AbstractServicePart {

    @Override
    protected void doService(DataContext dc, Chain chain) throws Exception {
        String retCode = (String) dc.get("retCode");
        if (isEmpty(retCode)) {
            throw ec.createBusinessException(DataContext.CODE_EXCEPTION);
        } else if (!DataContext.CODE_SUCC.equals(retCode)) {
            throw ec.createBusinessException(retCode);
        }
    }

}
