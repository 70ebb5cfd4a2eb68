/*
 * Polls a set of source URLs on a background thread and keeps the latest payload in memory and in
 * a file cache. On the first pass it publishes the cached or already-held data by running the
 * named task and the ready command. On each pass when the interval has elapsed, it downloads from
 * the URL chosen by the client's state variable, and it publishes again only when the payload's
 * CRC32 changes. startLoader and stopLoader control the thread. addInitTarget sets the interval
 * and makes the first-pass publish happen again.
 */
package com.garvavex.appever;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;
import java.util.zip.CRC32;

public class AsyncLoader implements Runnable{

	volatile Thread loaderThread;
	volatile boolean run = false;
	String stateVar = null;
	byte[] data = null;
	String key = null;
	int updateInterval;
	long lastUpdateTime = 0;
	long lastWriteTime = 0;
	/**
	 * CRC32 of the last published payload. A download with the same value is ignored.
	 */
	long lastcsum;
	Vector<String> urls = new Vector<String>();
	String initTarget;
	String readyCommand;
	String requestReadyCommand;
	String name;
	
	public AsyncLoader(String stateVar, String srcUrl1, String srcUrl2, String srcUrl3, String readyCommand, String requestReadyCommand, String name)
	{
		if(srcUrl1 != null)
		urls.add(srcUrl1);
		if(srcUrl2 != null)
		urls.add(srcUrl2);
		if(srcUrl3 != null)
		urls.add(srcUrl3);
		// The key is built by string concatenation, so a null URL adds the text "null". The key
		// keeps that text even though urls skips nulls.
		key = srcUrl1+srcUrl2+srcUrl3;
		this.stateVar = stateVar;
		this.readyCommand = readyCommand;
		this.requestReadyCommand = requestReadyCommand;
		this.name = name;
	}
	
	public void addInitTarget(String initTarget, int interval)
	{
		this.initTarget = initTarget;
		updateInterval = interval;
		lastUpdateTime = 0;
	}
	
	
	public void startLoader()
	{
		if(!run)
		{
			// run stays true while a loader is active, so repeated calls start no second thread.
			loaderThread = new Thread(this);
			run = true;
			if(!loaderThread.isAlive())
				loaderThread.start();
		}
	}
	
	public void stopLoader()
	{
		run = false;
		// Clearing loaderThread lets the running thread see that it is no longer current, so it
		// leaves its loop after its present step.
		loaderThread = null;
	}
	
	public void run()
	{
		int state = 0;
		while(run && Thread.currentThread() == loaderThread)
		{
			if(stateVar != null)
			{
				String stateStr = MIDClient.client.getState(stateVar);
				if(stateStr != null)
				{
					// The state picks the URL index, and only positive values replace it. So "2"
					// selects the third URL, while "0" keeps the last choice.
					int tmpState = Integer.parseInt(stateStr);
					if(tmpState > 0) state = tmpState;
				}
			}
			// The interval is in seconds. For example, 30 means a pass every 30000 ms.
			if(System.currentTimeMillis() - lastUpdateTime >= updateInterval*1000)
			{
				if(lastUpdateTime == 0)
				{
					// Moving lastUpdateTime off zero makes this first-pass publish happen once,
					// until addInitTarget resets it.
					lastUpdateTime += 1;
					if(data == null )
					{
					     byte[] cachedData = getCachedData(key);
					     if(cachedData != null)
					     {
							CRC32 csum = new CRC32();
							csum.update(cachedData);
							lastcsum = csum.getValue();
							data = cachedData;
							MIDClient.client.tryRunTask(name);
							if(readyCommand != null && readyCommand.length() > 0 )
								{
								MIDClient.client.tryRunCommand(readyCommand);
								}
					     }
					}
					else
					{
						MIDClient.client.tryRunTask(name);
						if(readyCommand != null && readyCommand.length() > 0 )
							{
							MIDClient.client.tryRunCommand(readyCommand);
							}
					}
				}
				if(System.currentTimeMillis() - lastWriteTime >= updateInterval*1000)
				{
					byte[] tmpData = MIDClient.client.loaderLoad(urls.elementAt(state));	
					// A download that finishes after stopLoader, or after a restart, is dropped.
					if(tmpData != null && run && Thread.currentThread() == loaderThread)
					{
						CRC32 csum = new CRC32();
						csum.update(tmpData);

						if(csum.getValue() != lastcsum)
						{
							lastcsum = csum.getValue();
							writeDataToCache(key, tmpData);
							data = tmpData;
							MIDClient.client.tryRunTask(name);
							if(requestReadyCommand != null && requestReadyCommand.length() > 0 )
								{
								MIDClient.client.tryRunCommand(requestReadyCommand);
								}
						}
					}
					lastUpdateTime = System.currentTimeMillis();
					lastWriteTime = lastUpdateTime;
				}
			}
			
			// A negative interval makes the loader do a single pass.
			if(updateInterval < 0) break;
			if(!(run && Thread.currentThread() == loaderThread)) break;
			try
			{
				Thread.sleep(updateInterval*1000);
			}
			catch(InterruptedException e)
			{
				
			}
		}
	}
	
	void writeDataToCache(String name, byte[] data)
	{
		if(data ==null || name ==null) return;
		CRC32 csum = new CRC32();
		csum.update(name.getBytes());
		// The file name is the decimal CRC32 of the key's bytes. getCachedData derives the name
		// the same way, so both find the same file. Write errors are printed, not thrown.
		String s = String.valueOf(csum.getValue());
		
		File cacheDir = MIDClient.client.getCacheDir();
		if(cacheDir != null)
		{
			File dst = new File(cacheDir, s);
			if(dst == null) return;
			FileOutputStream fw = null;
			//write to that file
			try 
			{
				fw = new FileOutputStream(dst, false);
			} 
			catch (IOException e)
			{
				e.printStackTrace();
			}
			if(fw != null)
			{
				try {
					fw.write(data);
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					fw.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					fw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	
	}
	
	byte[] getCachedData(String name)
	{
		if(name == null) return null;
		CRC32 csum = new CRC32();
		csum.update(name.getBytes());
		String s = String.valueOf(csum.getValue());
		
		byte[] data = null;
		File cacheDir = MIDClient.client.getCacheDir();
		if(cacheDir != null)
		{
			File src = new File(cacheDir, s);
			if(src == null) return null;
			FileInputStream fis = null;
			//read from that file
			try 
			{
				fis = new FileInputStream(src);
			} 
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
			}
			
			if(fis != null)
			{
				try {
					
					do{
						// Reads in 10 KB chunks and grows the result by copying. A missing or
						// empty file leaves data null.
						byte[] tmpdata= new byte[1024*10];
						int len = fis.read(tmpdata);
						if(len <= 0) break;
						if(data == null)
						{
							data= new byte[len];
							System.arraycopy(tmpdata, 0, data, 0, len);
						}
						else
						{
							byte[] tmp  = new byte[data.length+len];
							System.arraycopy(data, 0, tmp, 0, data.length);
							System.arraycopy(tmpdata, 0, tmp, data.length, len);
							data = tmp;
						}
					}while (true);
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	    return data;
	
	}
}
