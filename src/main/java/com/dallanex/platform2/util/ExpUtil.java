/*
 * Evaluates an MVEL expression against a map of variables and returns its boolean result; main
 * runs one sample expression.
 */
package com.dallanex.platform2.util;

import java.util.HashMap;
import java.util.Map;

import org.mvel.MVEL;

public class ExpUtil
{

    /**
     * 表达式：Mvel语法表达式 如：nullCount > 0 || system=='rest' 说明：data中的var可直接在exp中计算
     * 返回：true or false
     */
    public static boolean get(String exp, Map data)
    {
        // A non-Boolean result fails the cast, and a null result fails on unboxing.
        return (Boolean) MVEL.eval(exp, data);
    }

    public static void main(String[] args)
    {
        Map data = new HashMap();
        data.put("A", "wer'8'");
        data.put("SER_CARDTYPE", "false");
        data.put("USER_CARDTYPE", "TRUE");

        get("SER_CARDTYPE=='MZ'||USER_CARDTYPE=='SZ'", data);
    }
}
