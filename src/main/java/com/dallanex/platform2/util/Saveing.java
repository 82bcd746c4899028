/*
 * Keeps a file-backed queue of byte-array records, with one shared instance per file name through
 * getInstance. The file starts with an 8-byte long holding the record count, followed by records
 * stored as a 4-byte length and then their bytes. append adds records at the end, and appendHead
 * inserts them in front by shifting the data with rightMove. load takes records from the front and
 * closes the gap with leftMove, while loadAll drains everything. The in-memory number mirrors the
 * header and is rewritten after each change.
 */
package com.dallanex.platform2.util;

import com.bs2.core.Util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Saveing {
	private static Log log = LogFactory.getLog(Saveing.class);
	/**
	 * Size of the count header; records start at this offset.
	 */
	public static final long FIRST_POS = 8L;
	public static final int BLOCK_SIZE = 1024 * 8;
	String name;
	RandomAccessFile raf;
	long number = 0L;
	private static ConcurrentHashMap<String,Saveing> insts = 
		new ConcurrentHashMap<String,Saveing>();
	
	/**
	 * A name that StringUtil.isEmpty accepts throws NullPointerException. Otherwise the method
	 * returns the cached instance for that name or opens a new one.
	 */
	public static synchronized Saveing getInstance(String name){
		if(StringUtil.isEmpty(name))
			throw new NullPointerException("name==null");
		// Synchronized, so two threads asking for a new name at once get the same instance.
		if(insts.containsKey(name))
			return insts.get(name);
		else{
			log.info("新建Saving..."+name);
			Saveing inst = new Saveing(name);
			insts.putIfAbsent(name, inst);
			return inst;
		}
	}
	
	/**
	 * An existing file resumes with its stored count; a new one, or one shorter than the header,
	 * gets a zeroed header. On failure raf is closed and left set, so later calls fail.
	 */
	private Saveing(String name){
		this.name = name;
		try{
			File file = new File(this.name);
			if(file.length()>=FIRST_POS){
				raf = new RandomAccessFile(this.name,"rw");
				init();
			}else{
				raf = new RandomAccessFile(this.name,"rw");
				clear();
			}
		}catch(Exception e){
			log.warn(e.getMessage(),e);
			Util.close(raf);
		}
	}
	/**
	 * Truncates the file to zero and writes a zero count, leaving an 8-byte file with the pointer
	 * at FIRST_POS.
	 */
	public void clear() throws IOException{
		raf.setLength(0L);
		number = 0L;
		raf.writeLong(0L);
	}
	protected void init()throws IOException{
		raf.seek(0L);
		number = raf.readLong();
	}
	protected void increseCounter(int num) throws IOException{
		number += num;
		raf.seek(0L);
		raf.writeLong(number);
	}
	protected void reduceNumber(int num)throws IOException{
		number -= num;
		raf.seek(0L);
		raf.writeLong(number);
	}
	protected void clearNumber()throws IOException{
		number = 0L;
		raf.seek(0L);
		raf.writeLong(0L);	
	}
	public boolean hasContent(){
		if(number > 0){
			return true;
		}
		return false;		
	}
	/**
	 * Writes a 4-byte length and then the bytes at the file end, so a 5-byte message adds 9 bytes,
	 * then raises the count by one. Errors, including a null msg, are logged and return false.
	 */
	public boolean append(byte[] msg){
		try{
			if(raf==null) raf = new RandomAccessFile(name,"rw");
			raf.seek(raf.length());
			raf.writeInt(msg.length);
			raf.write(msg);
			increseCounter(1);
			return true;
		}catch(Exception e){
			System.out.println("Exception from Saveing");
			log.warn(e.getMessage(),e);
			return false;
		}
	}
	/**
	 * The shift size adds 4 plus the length of each record, so records of 3 and 5 bytes move the
	 * existing data by 16 bytes. When the file holds only the header, rightMove returns at once
	 * and the records are written from FIRST_POS. The new records land in list order before the
	 * old ones, and any failure returns false without logging.
	 */
	public boolean appendHead(List<byte[]> msgs){	
		long len = 0L;
		for(int i=0;i<msgs.size();i++){
			byte[] b = msgs.get(i);
			if(b != null) len += (4 + b.length);
		}
		try{
			this.rightMove(FIRST_POS, len);
			raf.seek(FIRST_POS);
			for(int i=0;i<msgs.size();i++){
				byte[] msg = msgs.get(i);
				raf.writeInt(msg.length);
				raf.write(msg);
			}
			increseCounter(msgs.size());
			return true;
		}catch(Exception e){
			return false;
		}
	}
	/**
	 * Returns null when the file holds only the header. Otherwise it reads every record front to
	 * back, then truncates the file to the header and zeroes the count.
	 */
	public List<byte[]> loadAll(){
		try{
			if(raf == null||raf.length()==FIRST_POS) return null;
			List<byte[]> msgs = new ArrayList<byte[]>();
			raf.seek(FIRST_POS);
			while(raf.getFilePointer()<raf.length()){
				int len = raf.readInt();
				byte[] msg = new byte[len];
				raf.read(msg);
				msgs.add(msg);
			}
			this.raf.setLength(FIRST_POS);
			clearNumber();
			return msgs;
		}catch(IOException e){
			log.warn(e.getMessage(),e);
			return null;
		}
	}
	
	/**
	 * Reads up to num records from the front. If that empties the data, the file is cut to the
	 * header; otherwise leftMove pulls the rest down to FIRST_POS. Example: three 9-byte records
	 * make a 35-byte file; load(2) stops at 26, leftMove(26, 18) copies bytes 26-34 to 8-16 and
	 * cuts the length to 17, leaving a count of 1. A num of zero or less returns an empty list and
	 * leaves the file unchanged.
	 */
	public List<byte[]> load(int num){
		try{
			if(raf == null||raf.length()==FIRST_POS) return null;
			List<byte[]> msgs = new ArrayList<byte[]>();
			raf.seek(FIRST_POS);
			int counter = 0;
			while(raf.getFilePointer()<raf.length()&&counter<num){
				int len = raf.readInt();
				byte[] msg = new byte[len];
				raf.read(msg);
				msgs.add(msg);
				counter++;
			}
			if(raf.getFilePointer()==raf.length()){
				raf.setLength(FIRST_POS);
			}else{
				leftMove(raf.getFilePointer(),
						 raf.getFilePointer()-FIRST_POS);
			}
			reduceNumber(counter);
			return msgs;
		}catch(Exception e){
			log.warn(e.getMessage(),e);
			return null;
		}
	}

	/*
	 *   +----------fromPointer
	 *   |0  1  2  3  4  5  6  7  8  9  10 11 12 13 14 15 16 17 18 19
	 *   |*- *- *- *- *- *- *- *- *- *-
	 *          --► [make space to here~~~~~~~~~~~~~~~]
	 *   *- *- - * - * - * - * - * - * - *-
	 *   oldLength      old end         newLength
	 *
	 * @param fromPointer 从哪开始右移
	 * @param distance 右移多少
	 * */
	protected void rightMove(long fromPointer,long distance)throws Exception{
		// Grows the file by distance with zero bytes, then moves the data from fromPointer up by
		// distance in blocks of at most BLOCK_SIZE. It works backwards from the end so that no
		// byte is overwritten before it is read, then zero-fills the gap. Example: length 30,
		// fromPointer 8 and distance 16 give length 46, with bytes 8-29 moved to 24-45 in one
		// 22-byte block.
		Date start = new Date();
		// No-op when fromPointer is negative or at or past the end, or when distance is not
		// positive.
		if(fromPointer>=raf.length()||fromPointer<0) return;
		if(distance<=0) return;
		long oldLength = raf.length();
		long newLength = raf.length()+distance;
		byte[] fills = new byte[new Long(distance).intValue()];
		raf.seek(raf.length());
		raf.write(fills);// 让文件变长distance，产生空间
		long readPointer = oldLength;
		long writePointer = newLength;
		while(readPointer>fromPointer){
			//增大缓冲块(将readPointer和writePointer之间的数据填充空缺的部分）
			long howFar = readPointer-fromPointer;
			long moveSize = 0L;
			if(howFar<BLOCK_SIZE){
				moveSize = howFar;
			}else{
				moveSize = BLOCK_SIZE;
			}
			readPointer -= moveSize;
			writePointer -= moveSize;
			byte[] b = new byte[new Long(moveSize).intValue()];
			raf.seek(readPointer);
			raf.read(b);
			raf.seek(writePointer);
			raf.write(b);
		}
		raf.seek(fromPointer);//最后，指针到要填入的地方填写该填入的部分
		raf.write(fills);
		Date end = new Date();
		System.out.println("rightMove："+(end.getTime()-start.getTime())+"毫秒");
	}
	
	/*
	 *   +----------fromPointer
	 *   |0  1  2  3  4  5  6  7  8  9  10 11 12 13 14 15 16 17 18 19
	 *   *- *- *- - * - * - * - * * * * * * * *
	 *                <-- merge data from here
	 *   *- *- *- * * * * * * *
	 *       final end 
	 */
	protected void leftMove(long fromPointer, long distance)throws Exception{
		// Copies everything from fromPointer to the end down by distance in forward blocks, which
		// works because the write position trails the read position. It then truncates the file at
		// the last write position. distance is capped at fromPointer so writes never go below
		// offset 0.
		Date start = new Date();
		// fromPointer equal to the length is allowed: nothing is copied and the file just shrinks
		// by distance.
		if(fromPointer>raf.length()||fromPointer<=0) return;
		if(distance<=0) return;
		if(distance>fromPointer) distance = fromPointer;
		long readPointer = fromPointer;
		long writePointer = fromPointer - distance;
		while(readPointer<raf.length()){
			//增大缓冲块(将readPointer和writePointer之间的数据填充空缺的部分）
			long howFar = raf.length()-readPointer;
			long moveSize = 0L;
			if(howFar>BLOCK_SIZE){
				moveSize = BLOCK_SIZE;
			}else{
				moveSize = howFar;
			}
			byte[] b = new byte[new Long(moveSize).intValue()];
			raf.seek(readPointer);
			raf.read(b);
			raf.seek(writePointer);
			raf.write(b);
			readPointer += moveSize;
			writePointer += moveSize;
		}
		//最后，文件长度应该去掉一段
		raf.setLength(writePointer);
		Date end = new Date();
		System.out.println("leftMove："+(end.getTime()-start.getTime())+"毫秒");
	}
	
	public long getNumber(){return number;}
	/**
	 * Changes only the in-memory count; the header keeps its old value until the next counter
	 * update.
	 */
	public void setNumber(long newNum){number = newNum;}
			
	/**
	 * Benchmark: fills a file named sample-test with 100000 records and times load(1), which
	 * shifts almost the whole file with leftMove. It uses the private constructor, so the instance
	 * is not stored in insts.
	 */
	public static void main(String[] args){
		Saveing s = new Saveing("sample-test");
		readyFile(s,100000);
		Date start = new Date();
		s.load(1);
		Date end = new Date();
		System.out.println("毫秒："+(end.getTime()-start.getTime()));
		System.out.println("秒秒："+(end.getTime()-start.getTime())/1000);
	}
	
	public static void main1(String[] args){
		Saveing s = new Saveing("hello");
		readyFile(s,10);
		
		List<byte[]> list = s.load(3);
		printList(list);
		System.out.println("看文件..."+s.getNumber());
		
		s.appendHead(list.subList(1, list.size()));
		System.out.println("看文件..."+s.getNumber());
		
		s.append("again1".getBytes());
		s.append("again2".getBytes());
		s.append("again3".getBytes());
		s.append("again4".getBytes());
		s.append("again5".getBytes());
		System.out.println("看文件..."+s.getNumber());
		
		list = s.load(11);
		printList(list);
		System.out.println("看文件..."+s.getNumber());
		
		list = s.loadAll();
		printList(list);
		System.out.println("看文件..."+s.getNumber());
		
		s.appendHead(list.subList(1, list.size()));
		System.out.println("看文件..."+s.getNumber());
	}

	public static void readyFile(Saveing s,int num){
		Date start = new Date();
		try {
			s.clear();
		} catch (IOException e) {
			log.warn(e.getMessage(),e);
		}
		for(int i=1;i<=num;i++){
			s.append(("20071212,163527,Q11974485235000,Q,NEST,0000,," +
					"13900001111,10021,,,,,,,106154,NEST_"+i).getBytes());
		}
		Date end = new Date();
		System.out.println("存"+num+"笔交易日志用时："+(end.getTime()-start.getTime())/1000+"秒");
	}
	
	
	public static void printList(List<byte[]> list){
		for(int i=0;i<list.size();i++){
			System.out.println(new String(list.get(i)));
		}
	}
	
	/**
	 * Instances from getInstance stay referenced by insts, so this close can run only for
	 * instances built directly, as in the main methods.
	 */
	@Override
	protected void finalize()throws Throwable{
		Util.close(raf);
		log.info("Saving finalize,close raf!");
    }

}
