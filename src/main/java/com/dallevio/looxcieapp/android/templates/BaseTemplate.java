/*
 * Abstract base for step-by-step command flows. It holds the current state, a service executor, a
 * headset executor and an event listener. Subclasses define start, prepare and stop, and decide
 * how each incoming Message moves the flow forward.
 */
package com.dallevio.looxcieapp.android.templates;

import android.os.Message;

import com.dallevio.looxcieapp.android.streaming.ICommandExecutor;

import org.json.JSONException;

public abstract class BaseTemplate {


	/**
	 * Subclasses set this to the event code of the reply they are waiting for and compare it with
	 * Message.what.
	 */
	protected int currentState;
	protected ICommandExecutor serviceExecutor;
	protected ICommandExecutor headsetExecutor;
	protected ITemplateEvents listener;

	public BaseTemplate(ICommandExecutor serviceExecutor,
			ICommandExecutor headsetExecutor, ITemplateEvents listener) {
		this.serviceExecutor = serviceExecutor;
		this.headsetExecutor = headsetExecutor;
		this.listener = listener;
	}
	
	/**
	 * Rebinds the executors and listener without touching currentState, so a reused instance keeps
	 * its place in the flow.
	 */
	public void reset(ICommandExecutor serviceExecutor,
			ICommandExecutor headsetExecutor, ITemplateEvents listener) {
		this.serviceExecutor = serviceExecutor;
		this.headsetExecutor = headsetExecutor;
		this.listener = listener;
	}
	
	public int getState() {
		return currentState;
	}

	public abstract void start();
	public abstract void prepare();
	public abstract void stop();
	
	public interface ITemplateEvents {
		public void onStateChanged(BaseTemplate template);

		public void onFlowBegin(BaseTemplate template);

		public void onFlowEnd(BaseTemplate template);

		public void onFlowError(BaseTemplate template, Result errorResult);
	}

	public abstract Result handleResponse(Message message)
			throws JSONException;

}
