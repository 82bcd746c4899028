/*
 * Reads key=value text lines from one file, or from every file in a directory that a
 * MessageFileFilter accepts, into one map and saves that map through objManager; recover restores
 * the saved map instead. Bad lines are logged and skipped, but an I/O error aborts the load.
 */
package com.dallanex.platform2.config.message;

import com.dallanex.platform2.config.Loader;
import com.dallanex.platform2.exception.InitException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;

/**
 * 报文载入器，读取指定目录下或者文件下的所有符合规范的文本<br>
 * 首次读取完毕后，loader会通过java序列化机制，将加载到的值保存到文件中；<br>
 * OBJManager会维护该文件，保证保存数据的一致性；<br>
 * 当系统需要再次启动时，则从序列化文件中反序列化数据，来恢复配置。
 *
 */
public class MessageLoader extends Loader {

	private static final long serialVersionUID = 4198864660167615495L;

	public static final String SAVE_NAME_MESSAGES = "message_messages";
	
	public static final char param_indent = '^';
	
	public static final String indent = "=";
	
	public static final String note_symbol = "#";
	
	public static final String pointIndent = ".";
	
	
	/**
	 * Keys are the trimmed, upper-cased text before the first =, and values are trimmed strings;
	 * the first definition of a key wins.
	 */
	Map messages = new HashMap();

	public MessageLoader(Log log) {
		super(log);
	}
	
	/* (non-Javadoc)
	 * @see com.dallanex.platform2.config.Loader#recover()
	 */
	public void recover() throws Exception {
		Object messagesObj = objManager.read(SAVE_NAME_MESSAGES);
		if (messagesObj == null) {
			throw new InitException("恢复Message配置失败");
		}else{
			this.messages = (Map)messagesObj;
		}

	}
	
	/* (non-Javadoc)
	 * @see com.dallanex.platform2.config.Loader#save()
	 */
	public void save() throws Exception {
		boolean succ = objManager.record(messages, SAVE_NAME_MESSAGES);
		if(!succ){
			throw new InitException("保存Message配置失败");
		}
	}
	
	/* (non-Javadoc)
	 * @see com.dallanex.platform2.config.Loader#loadConfig(java.lang.String)
	 */
	public void loadConfig(String path) throws Exception {
		// Starting from a fresh map means a reload drops keys left from earlier loads, and
		// duplicates are judged only within this load.
		messages = new HashMap();
        File dir = new File(path);
        if(dir.isDirectory()){
        	// listFiles gives no guaranteed order, so when two files define the same key, which
        	// value survives can vary between runs.
        	File[] files = dir.listFiles(new MessageFileFilter());
        	for(int i=0;i<files.length;i++){
        		cacheOneFile(files[i]);
        	}
        } else {
        	cacheOneFile(dir);
        }
        this.save();
	}

	/**
	 * I/O errors are logged and thrown, so loadConfig stops before it saves a partial map.
	 */
	protected void cacheOneFile(File file) throws IOException{
		log.debug("┣━ 正在读取mesg文件："+file.getAbsolutePath());
		try (FileReader fr = new FileReader(file);
				BufferedReader br = new BufferedReader(fr)) {
			int errCount = 0;
			int lineNum = 0;
			String line;
			while( (line=br.readLine())!=null) {
				lineNum++;
				boolean isAcceptable = appendLine(line);
				if(!isAcceptable){
					errCount++;
					log.warn("┣━ 文件"+file.getName()+"第"+lineNum+"行未被接受；");
				}
			}
			log.debug("┣━ 文件"+file.getName()+"行数为："+lineNum);
			if(errCount>0){
				log.warn("┣━ 文件"+file.getName()+"有"+errCount+"处未被接受；");
			}
		} catch (FileNotFoundException e) {
			log.error(e.getMessage());
			throw e;
		} catch (IOException e) {
			log.error(e.getMessage());
			throw e;
		}
	}
	
	/**
	 * Returns true for accepted, blank and # comment lines and false for rejected ones; a
	 * rejection only adds to the caller's warning count.
	 */
	protected boolean appendLine(String rawLine){
		if(rawLine==null) {
			log.warn("┣━━ Null值不予追加");
			return false;
		}
		String line = rawLine.trim();
		if("".equals(line)) {
			return true;
		}
		//过滤掉空行和注释行
		if(line.startsWith(note_symbol)) {
			return true;
		}
		//确保有=分隔符，并且不能在首字符
		if(line.indexOf(indent)<0) {
			log.warn("┣━━ 未发现分隔符"+indent);
			return false;
		}
		if(line.startsWith(indent)) {
			log.warn("┣━━ 首字符不能是分隔符"+indent);
			return false;
		}
		// The line is split at the first =, so " name = a=b " gives key NAME and value a=b.
		int idx = line.indexOf(indent);
		//忽略Key的大小写
		String key = line.substring(0,idx).trim().toUpperCase();
		//忽略行尾空格
		String value = line.substring(idx+1).trim();
		// The duplicate check runs after upper-casing, so Name=x after NAME=y is rejected and y is
		// kept.
		if(messages.containsKey(key)) {
			log.warn("┣━━ key值["+key+"]重复配置");
			return false;
		}
		// A line like KEY= passes the separator checks but is rejected here because its value
		// trims to empty.
		if("".equals(value)) {	
			log.warn("┣━━ key值为["+key+"]的value值为空");
			return false;
		}
		messages.put(key, value);
		return true;
	}

	/**
	 * @return Returns the map.
	 */
	public Map getMessages() {
		return messages;
	}
	/**
	 * @param messages The messages to set.
	 */
	public void setMessages(Map messages) {
		this.messages = messages;
	}
}
