/*
 * Derives one dc value from part parameters. getParaKeys joins the dc values named in srcKey into
 * a dotted key. getParaValue looks that key up with prefix and suffix, first exactly and then
 * through blurSearch with more and more positions set to "*", and fills the {} placeholders in the
 * text it finds from dc. checkPara reloads every summary_ field from params at the start of each
 * doService, and the later steps read those fields.
 */
package com.dallanex.platform2.service.part;

import com.dallanex.platform2.controller.DataContext;
import com.dallanex.platform2.exception.BusinessException;
import com.dallanex.platform2.service.Chain;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*****
 * desc:<br>
 * 为业务处理提供可配置的参数读取、组装等功能。<br>
 * 
 * 参数使用样例: <br>
 * SummaryInfo.retCode: 抛出异常的retCode,默认为00009999;<br>
 * SummaryInfo.srcKey:原始参数组合来源;<br>
 * SummaryInfo.destKey:最终放入dc的key;<br>
 * SummaryInfo.prefix:配置参数key前面的固定值,默认为空;<br>
 * SummaryInfo.suffix:配置参数key后面的固定值,默认为空;<br>
 * SummaryInfo.mustFlag:是否为空值时报错,默认为false;<br>
 * 
 * part在map文件中配置样例: <br>
 * part.UNP_TS.name =根据交易流水号为Response报文计算tranId;<br>
 * part.UNP_TS.class=com.dallanex.platform2.service.part.ConfigurableParameters;<br>
 * part.UNP_TS.params.SummaryInfo.srcKey=transFlowId|*|operateCode;<br>
 * part.UNP_TS.params.SummaryInfo.destKey=tranId;<br>
 * part.UNP_TS.params.SummaryInfo.retCode=00001705;<br>
 * part.UNP_TS.params.SummaryInfo.mustFlag=true;<br>
 *
 */
public class ConfigurableParameters extends AbstractServicePart{
	
	private static final String SYS_BUSY = "00009999";
	
	/*for part configuration*/
	protected String summary_prefix;
	protected String summary_suffix;
	protected boolean summary_mustFlag;
	protected String summary_retCode;
	protected String summary_srcKey;
	protected String summary_destKey;

	/**
	 * A null lookup result throws with summary_retCode only when mustFlag is set; otherwise only a
	 * log line is written and dc is left unchanged.
	 */
	@Override
	public void doService(DataContext dc, Chain chain) throws Exception {
		checkPara();
		String paraKeys = getParaKeys(dc, summary_srcKey);
		String value = getParaValue(paraKeys, dc);
		if(value == null){
			if(summary_mustFlag){
				log.warn(String.format("parameter[%s] should not be null!", summary_prefix + paraKeys + summary_suffix));
				throw new BusinessException(summary_retCode);
			}else{
				log.info(String.format("parameter[%s] value is null!", summary_prefix + paraKeys + summary_suffix));
			}
		}else{
			dc.put(summary_destKey, value.trim()); 
		}
	}
	
	/**
	 * A missing srcKey or destKey throws with the retCode resolved just before, which is why
	 * retCode is read first.
	 */
	protected void checkPara() throws BusinessException{
		summary_retCode = trim(params.get("SummaryInfo.retCode"));
		summary_retCode = isEmpty(summary_retCode)? SYS_BUSY : summary_retCode;
		summary_srcKey = params.get("SummaryInfo.srcKey");
		if(isEmpty(summary_srcKey)){
			log.warn("SummaryInfo.srcKey is null");
			throw new BusinessException(summary_retCode);
		}
		summary_destKey = params.get("SummaryInfo.destKey");
		if(isEmpty(summary_destKey)){
			log.warn("SummaryInfo.destKey is null");
			throw new BusinessException(summary_retCode);
		}
		summary_prefix = trim(params.get("SummaryInfo.prefix"));
		summary_suffix = trim(params.get("SummaryInfo.suffix"));
		try{
			// parseBoolean gives true only for "true" in any letter case; an absent or other value
			// gives false.
			summary_mustFlag = Boolean.parseBoolean(params.get("SummaryInfo.mustFlag"));
		}catch(Exception e){
			//ignore
		}
	}
	
	protected String getParaValue(String paraKeys, DataContext dc){
		//获得精确匹配查找key
		String fullKey = summary_prefix + paraKeys + summary_suffix;
		//精确查找
		String value = params.get(fullKey); 
		if(value == null){
			//模糊查找
			value = blurSearch(paraKeys, dc);
		}else{
			//替换{}中的占位符
			value = getRegexValue(value, dc);
			log.info(String.format("get parameter[%s] accurately, put into dc[%s=%s]", fullKey, summary_destKey, value));
		}
		return value;
	}
	
	//对{}中的占位符进行解析,{key[format]}按format格式化dc中的值
	protected String getRegexValue(String regexValue, DataContext dc){
		String result = regexValue;
		// Matches {key} or {key[fmt]}; for {amt[%08d]}, dc's amt value is passed to String.format
		// with %08d, as a number for an integer or decimal conversion.
		String patternStr = "\\{[\\w.]*(\\[.+?\\])?\\}";
		Pattern pattern = Pattern.compile(patternStr);
		Matcher matcher = pattern.matcher(result);		
		// The matcher scans the original template while result is rewritten, and replace changes
		// every copy of the same placeholder at once.
		while(matcher.find()){
			String group = matcher.group();
			String key = group.substring(1,group.length()-1);
			String value = null;
			// For name[fmt], key0 is the text before the first "[" and keyRegex is the text from
			// there up to the closing bracket.
			if(key.matches(".+\\[.+\\]")){
				String key0 = key.substring(0, key.indexOf("["));
				String keyRegex = key.substring(key.indexOf("[")+1, key.length()-1);
				value = trim(dc.get(key0));
				// An empty dc value skips formatting and erases the placeholder; a non-numeric
				// value under an integer or floating conversion makes BigInteger or BigDecimal
				// throw NumberFormatException.
				if(!value.equals("")){
					value = String.format(keyRegex, keyRegex.matches(".*%[-#+ 0,(\\d]*[doxX].*") ? new BigInteger(value)
							: keyRegex.matches(".*%[-#+ 0,(\\d.]*[eEfgG].*") ? (Object) new BigDecimal(value) : value);
				}
				
			}else{
				value = trim(dc.get(key));
			}
			result = result.replace(group, value);
		}
		return result;
	}
	
	//模糊查找
	protected String blurSearch(String paraKeys, DataContext dc){
		// For paraKeys "A.B.C" the keys tried, with prefix and suffix, are "A.B.*", "A.*.C",
		// "*.B.C", then "A.*.*", "*.B.*", "*.*.C", and last "*.*.*". The first key found in params
		// wins and has its placeholders filled; null is returned when no key is found.
		String result = null;
		String[] keys = paraKeys.split("\\.", -1);
		//模糊查找深度
		//1(最浅)~keys.length(包含全match)
		for(int i=1; i <= keys.length; i++){
			//列举key出现的可能性
			//C(i,keys.length)
			List<int[]> list = combination(keys.length, i);
			for(int j=list.size()-1; j>=0; j--){
				//key[*]位置
				int[] is = list.get(j);
				//数据中实际存在的匹配key[*]值
				String[] tmp = new String[keys.length];
				//拷贝源数据
				System.arraycopy(keys, 0, tmp, 0, keys.length);
				//数据匹配设置
				for(int k=0; k<is.length;k++){
					// Positions from combination are 1-based, hence the minus one.
					tmp[is[k]-1] = "*";
				}
				String fullKey = summary_prefix + concatArray(tmp) + summary_suffix;
				result = params.get(fullKey); 
				if(result!=null){
					result = getRegexValue(result, dc);
					log.info(String.format("get parameter[%s] blur-level[%s], put into dc[%s=%s]", summary_prefix + paraKeys + summary_suffix, is.length, summary_destKey, result));
					return result;
				}
			}
		}
		return result;
	}
	
	/**
	 * For srcKey "a|b", with a=X and b holding an empty string in dc, the result is "X.*"; empty
	 * values become "*" so they line up with wildcard entries.
	 */
	protected String getParaKeys(DataContext dc, String srcKey){
		//解析源数据组合
		String[] keys = srcKey.split("\\|", -1);
		for(int i=0; i<keys.length; i++){
			//以源数据作为组合key参数
			String paraVal = trim(dc.get(keys[i].trim()));
			if(paraVal.equals("")){
				paraVal = "*";
			}
			keys[i] = paraVal;
		}
		return concatArray(keys);	
	}

	/**
	 * 排列组合
	 * 取其中m个，有多少种可能？
	 * @param elements 取自数组源
	 * @param m 列举长度(m个)
	 */
	protected List<int[]> combination(int[] elements, int m){
		// Lists every m-element subset of elements: it starts with the first m bits set, then
		// moves the first set bit that is followed by a clear one a step right, and packs the set
		// bits to the left of it to the far left. For n=3 and m=1 this gives [1], [2], [3]. An m
		// greater than n throws IllegalArgumentException.
		int n = elements.length;
		if(m>n)
			throw new IllegalArgumentException("错误!数组a中只有"+n+"个元素。"+m+"大于"+2+"!!!");
		List<int[]> list = new ArrayList<int[]>();
		
		BitSet bitset= new BitSet(n);
		//初始选中前m个元素
		bitset.set(0,m,true);
		boolean flag = true,tempFlag = false;
		int pos = 0,sum=0;
		do{
			sum = 0;pos = 0;tempFlag = true;
			list.add(printVlaue(bitset,elements,m));
			//将第一个"10"改为"01"
			for(int i=0;i<n-1;i++){
				if(bitset.get(i) == true&&bitset.get(i+1)==false){
					bitset.set(i,false);
					bitset.set(i+1,true);
					pos = i;
					break;
				}
			}
			//统计pos左侧选中的个数
			for(int i=0;i<pos;i++){
				if(bitset.get(i))
					sum++;
			}
			//把pos左侧选中的元素全部移到最左边
			for(int i=0;i<pos;i++){
				if(i<sum)
					bitset.set(i,true);
				else
					bitset.set(i,false);
			}
			//选中的元素全部移到最右端时结束
			for(int i=n-m;i<n;i++){
				if(!bitset.get(i)){
					tempFlag = false;
					break;
				}
			}
			flag = !tempFlag;
		}while(flag);
		list.add(printVlaue(bitset,elements,m));
		return list;
	}
	
	/**
	 * 排列组合
	 * @param n 取n个元素的集合
	 * @param m 需要列出m个数值
	 */
	protected List<int[]> combination(int n, int m) {
		// Uses the elements 1..n, the 1-based positions that blurSearch expects.
		int[] array = new int[n];
		for(int i=0; i<array.length; i++){
			array[i] = i+1;
		}
		return combination(array, m);
	}

	/**
	 * 字符串数组以'.'拼接成字符串
	 */
	protected String concatArray(String[] array){
		StringBuilder sb = new StringBuilder();
		for(int i=0; i<array.length; i++){
			sb.append(trim(array[i]));
			if(i!=array.length-1)
				sb.append('.');
		}
		return sb.toString();
	}

	/**
	 * bitset.length() is one past the highest set bit, so the scan stops there; combination keeps
	 * exactly m bits set, so the array is always full.
	 */
	int[] printVlaue(BitSet bitset, int[] elements, int m){
		int[] result = new int[m];
		int pos = 0;
		for(int i=0;i<bitset.length();i++){
			//only print hit's elements value
			if(bitset.get(i))
				result[pos++] = elements[i];
		}
		return result;
	}
}
