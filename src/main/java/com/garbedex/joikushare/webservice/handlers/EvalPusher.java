/*
 * Bridges one WebSocket connection to one eval Session. Incoming text is passed to the session,
 * and a background thread started in the constructor drains queued results and sends each one as a
 * line. The thread sleeps 5 s between passes, and onResultsReady interrupts it so it drains at
 * once. onClose clears the running flag, detaches from the session and nulls it, which makes the
 * loop exit.
 */
package com.garbedex.joikushare.webservice.handlers;

import com.garbedex.joikushare.webservice.session.Notifier;
import com.garbedex.joikushare.webservice.session.Session;
import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

class EvalPusher implements org.eclipse.jetty.websocket.WebSocket.OnTextMessage, Notifier, Runnable{

	final EvalStreamHandler owner;
	private Thread thread;
	/**
	 * Written by the WebSocket callbacks and read by the pusher thread, hence volatile.
	 */
	private volatile boolean running;
	private volatile Session session;
	private org.eclipse.jetty.websocket.WebSocket.Connection writer;

	@Override
	public void onResultsReady() {
		thread.interrupt();
	}
	
	@Override
	public void onClose(int code, String reason) {
		running = false;
		thread.interrupt();
		session.clearNotifier(this);
		session.release();
		session = null;
	}

	@Override
	public void onOpen(org.eclipse.jetty.websocket.WebSocket.Connection httpWriter) {
		this.writer = httpWriter;
		session.setNotifier(this);
		writeLine("deviceready();");
	}

	@Override
	public void onMessage(String json) {
		session.dispatchJson(json);
	}

	/**
	 * Appends the platform line separator, and returns false when there is no open connection or
	 * the send throws.
	 */
	public boolean writeLine(String line) {
		boolean wrote = false;
		if(writer != null && writer.isOpen()) {
			try {
				writer.sendMessage(line + EvalStreamHandler.LINE_SEPARATOR);
				wrote = true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return wrote;
	}
	
	@Override
	protected void finalize() {
	}

	@Override
	public void run() {
		while(running && session != null) {
			// The inner loop keeps draining until the queue is empty, in case results arrive
			// mid-drain.
			// The session is read once per pass, as onClose may null it on another thread.
			Session current;
			while((current = session) != null && current.hasResults()) {
				Vector recv = current.takeResults();
				for(Iterator iter = recv.iterator(); iter.hasNext();) {
					String json = (String) iter.next();
					writeLine(json);
				}
			}
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {
			}			
		}
	}

	public EvalPusher(EvalStreamHandler owner, Session session) {
		this.owner = owner;
		thread = null;
		running = false;
		this.session = session;
		thread = new Thread(this);
		running = true;
		thread.start();
	}	

}
